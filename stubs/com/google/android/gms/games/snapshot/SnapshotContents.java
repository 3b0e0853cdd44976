/* Stand-in for Play Games' SnapshotContents: the bytes of an open snapshot. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    public byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** Replaces the whole contents. */
    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
