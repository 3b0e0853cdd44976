/*
 * Keeps one fixed-name Play Games snapshot as the cloud copy of a JSON string and reports each
 * outcome through an ICloudSaveCallback. Initialize stores the activity and callback that
 * UploadSave and DownloadSave use later, and it signs the player in, trying an explicit sign-in
 * only when the player is not already authenticated. Upload opens the snapshot, creating it if
 * needed, writes the string as UTF-8 and commits it; download opens without creating, reads the
 * bytes and discards the open snapshot. Both paths use the most-recently-modified resolution
 * policy and treat a null snapshot after opening as a failure.
 */
package com.cyvitix.cloudsave;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CloudSaveProxy {

    private static final String TAG = "KGS_CloudSave";
    /**
     * Every save and load uses this one name, so there is a single cloud slot.
     */
    private static final String SNAPSHOT_NAME = "house_designer_save";

    private Activity _activity;
    private ICloudSaveCallback _callback;

    /**
     * Must run before UploadSave or DownloadSave, which dereference the activity and callback
     * stored here.
     */
    public void Initialize(Activity activity, ICloudSaveCallback callback) {
        _activity = activity;
        _callback = callback;

        PlayGames.getGamesSignInClient(activity)
            .isAuthenticated()
            .addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    _callback.OnServiceAvailable();
                } else {
                    // Reached when the check failed or the player is not authenticated; a failed
                    // sign-in is logged and reported as unavailable.
                    PlayGames.getGamesSignInClient(activity)
                        .signIn()
                        .addOnCompleteListener(signInTask -> {
                            if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                                _callback.OnServiceAvailable();
                            } else {
                                Log.w(TAG, "Sign-in failed", signInTask.getException());
                                _callback.OnServiceUnavailable();
                            }
                        });
                }
            });
    }

    public void UploadSave(String jsonData) {
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(_activity);
        // Passing true lets the open create the snapshot if none exists yet.
        snapshotsClient.open(SNAPSHOT_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
            .addOnSuccessListener(dataOrConflict -> {
                // A conflict is only logged; it counts as a failure only if the snapshot below
                // turns out to be null.
                if (dataOrConflict.isConflict()) {
                    Log.w(TAG, "Conflict on open for upload, using most recent");
                }

                Snapshot snapshot = dataOrConflict.getData();
                if (snapshot == null) {
                    Log.e(TAG, "Snapshot is null after open");
                    _callback.OnSaveComplete(false);
                    return;
                }

                // The new bytes are saved only once commitAndClose succeeds.
                snapshot.getSnapshotContents().writeBytes(jsonData.getBytes(StandardCharsets.UTF_8));
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setDescription("House Designer Save")
                    .build();

                snapshotsClient.commitAndClose(snapshot, metadataChange)
                    .addOnSuccessListener(meta -> _callback.OnSaveComplete(true))
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "commitAndClose failed", e);
                        _callback.OnSaveComplete(false);
                    });
            })
            .addOnFailureListener(e -> {
                Log.e(TAG, "open snapshot for upload failed", e);
                _callback.OnSaveComplete(false);
            });
    }

    public void DownloadSave() {
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(_activity);
        // Passing false means the open does not create a missing snapshot.
        snapshotsClient.open(SNAPSHOT_NAME, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
            .addOnSuccessListener(dataOrConflict -> {
                if (dataOrConflict.isConflict()) {
                    Log.w(TAG, "Conflict on open for download, using most recent");
                }

                Snapshot snapshot = dataOrConflict.getData();
                if (snapshot == null) {
                    Log.e(TAG, "Snapshot is null after open");
                    // Failures pass an empty string rather than null.
                    _callback.OnLoadComplete(false, "");
                    return;
                }

                try {
                    byte[] data = snapshot.getSnapshotContents().readFully();
                    String json = new String(data, StandardCharsets.UTF_8);
                    // Closes without committing because nothing was changed; the read-failure path
                    // closes the snapshot the same way.
                    snapshotsClient.discardAndClose(snapshot);
                    _callback.OnLoadComplete(true, json);
                } catch (IOException e) {
                    Log.e(TAG, "readFully failed", e);
                    snapshotsClient.discardAndClose(snapshot);
                    _callback.OnLoadComplete(false, "");
                }
            })
            .addOnFailureListener(e -> {
                Log.e(TAG, "open snapshot for download failed", e);
                _callback.OnLoadComplete(false, "");
            });
    }
}
