// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

/** Answered by addSnapshotListener; remove() stops the events. */
public interface ListenerRegistration {
    void remove();
}
