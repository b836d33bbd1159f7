// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/** A collection, at a path such as "forum" or "forum/{id}/comments". */
public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }

    /** Stores the object as a new document with a new unique id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document(FirebaseFirestore.newId());
        ref.set(data);
        return FirebaseFirestore.done(ref, null);
    }
}
