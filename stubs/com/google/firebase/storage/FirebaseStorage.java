// Stand-in for Firebase Storage (not served here): keeps uploaded files in a local folder and answers file: URLs.
package com.google.firebase.storage;

/** The one storage of the app; its files live under the app's files dir, in "firebase-storage". */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
