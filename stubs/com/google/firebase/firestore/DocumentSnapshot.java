// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import java.util.Map;

/** A document as it was when read; every getData() and toObject() gives fresh objects. */
public class DocumentSnapshot {
    private final String path;
    /** Null if the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(path);
    }

    public Map<String, Object> getData() {
        return Mapper.copyMap(data);
    }

    /** Fills a new object by its setters and public fields; null if the document does not exist. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : type.cast(Mapper.decode(data, type));
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{" + path + ", " + data + "}";
    }
}
