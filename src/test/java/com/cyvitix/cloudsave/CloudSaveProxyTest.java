package com.cyvitix.cloudsave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Cloud-save jobs through CloudSaveProxy as the game calls it, against the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveProxyTest {
    private final List<String> events = new ArrayList<>();
    private final CloudSaveProxy proxy = new CloudSaveProxy();

    private final ICloudSaveCallback callback = new ICloudSaveCallback() {
        public void OnServiceAvailable() { events.add("OnServiceAvailable"); }
        public void OnServiceUnavailable() { events.add("OnServiceUnavailable"); }
        public void OnSaveComplete(boolean success) { events.add("OnSaveComplete " + success); }
        public void OnLoadComplete(boolean success, String data) { events.add("OnLoadComplete " + success + " " + data); }
    };

    /** Initializes the proxy, lets the main looper deliver, and answers the events so far. */
    private List<String> initialize() {
        proxy.Initialize(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        return idle();
    }

    private List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before clearing, since the returned list would otherwise be emptied too.
        List<String> answered = new ArrayList<>(events);
        events.clear();
        return answered;
    }

    @Test
    public void signInEndsInOneOnServiceAvailable() {
        assertEquals(List.of("OnServiceAvailable"), initialize());
        // A second Initialize, with the player already signed in, still gives exactly one
        // OnServiceAvailable.
        assertEquals(List.of("OnServiceAvailable"), initialize());
    }

    @Test
    public void downloadWithoutSaveFailsThenUploadedSaveComesBack() {
        initialize();
        proxy.DownloadSave();
        // The trailing space shows that a failed load passes an empty string as data, since null
        // would print as null.
        assertEquals(List.of("OnLoadComplete false "), idle());
        // Non-ASCII text checks that the save comes back unchanged after its round trip as bytes.
        String json = "{\"rooms\":[\"Küche\",\"客厅\"],\"coins\":12}";
        proxy.UploadSave(json);
        assertEquals(List.of("OnSaveComplete true"), idle());
        proxy.DownloadSave();
        assertEquals(List.of("OnLoadComplete true " + json), idle());
    }
}
