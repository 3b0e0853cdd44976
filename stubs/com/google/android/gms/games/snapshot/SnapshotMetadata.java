/* Stand-in for Play Games' SnapshotMetadata: what a commit answers. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
    public final String uniqueName;
    public final String description;

    public SnapshotMetadata(String uniqueName, String description) {
        this.uniqueName = uniqueName;
        this.description = description;
    }
}
