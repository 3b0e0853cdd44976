/* Stand-in for Play Games' SnapshotMetadata: what a commit answers, read by no caller. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
}
