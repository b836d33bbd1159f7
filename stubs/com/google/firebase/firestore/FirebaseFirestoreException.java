// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

/** The failure of a Firestore call, e.g. an update of a missing document. */
public class FirebaseFirestoreException extends Exception {
    /**
     * No getCode() here.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
