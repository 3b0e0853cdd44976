/*
 * Stand-in for Play Games' saved games. Saves are kept by name for the process, as the cloud
 * outlives the client. Answers are real Tasks, whose listeners run on the main looper.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public final class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, byte[]> saves = new HashMap<>();

    /** A missing snapshot is created empty when create is true, and fails the task otherwise. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (saves) {
            if (!saves.containsKey(fileName)) {
                if (!createIfNotFound) {
                    return Tasks.forException(new FileNotFoundException("No snapshot " + fileName));
                }
                saves.put(fileName, new byte[0]);
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, saves.get(fileName))));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        synchronized (saves) {
            saves.put(snapshot.name, snapshot.getSnapshotContents().bytes);
        }
        return Tasks.forResult(new SnapshotMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** The stand-in keeps one copy of each save, so there is never a conflict. */
    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }
}
