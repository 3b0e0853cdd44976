package com.cyvitix.cloudsave;

/**
 * Callback interface for cloud save operations.
 */
public interface ICloudSaveCallback {
    /**
     * Events from CloudSaveProxy; data is empty whenever success is false.
     */
    void OnServiceAvailable();
    void OnServiceUnavailable();
    void OnSaveComplete(boolean success);
    void OnLoadComplete(boolean success, String data);
}
