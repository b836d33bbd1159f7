// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

/** Receives snapshot events on the main thread; error is always null here. */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
