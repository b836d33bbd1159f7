// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** Deletes gathered and applied together on commit(). */
public class WriteBatch {
    private final List<DocumentReference> deletes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch delete(DocumentReference ref) {
        deletes.add(ref);
        return this;
    }

    /**
     * Can be committed again, unlike Firestore's WriteBatch, which throws.
     */
    public Task<Void> commit() {
        synchronized (FirebaseFirestore.docs) {
            for (DocumentReference ref : deletes) FirebaseFirestore.docs.remove(ref.path);
        }
        return FirebaseFirestore.changed(null);
    }
}
