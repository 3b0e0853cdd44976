/* Stand-in for Play Games' Snapshot: a named save opened by the stand-in SnapshotsClient. */
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    public final String name;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] bytes) {
        this.name = name;
        contents = new SnapshotContents(bytes);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
