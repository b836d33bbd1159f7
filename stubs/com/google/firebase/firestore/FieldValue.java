// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

/** The server timestamp marker, stored as the write time (a java.util.Date), and increments. */
public final class FieldValue {
    /**
     * No arrayUnion, arrayRemove or delete here.
     */
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue(null);

    /** The amount an update adds to the stored number; null for the timestamp. */
    final Long increment;

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
