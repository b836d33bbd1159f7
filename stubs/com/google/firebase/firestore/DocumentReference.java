// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

/** A document, at a path such as "users/{id}". */
public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(path + "/" + id);
    }

    public Task<Void> set(Object data) {
        Map<String, Object> doc = Mapper.encodeDocument(data);
        synchronized (FirebaseFirestore.docs) {
            FirebaseFirestore.docs.put(path, doc);
        }
        return FirebaseFirestore.changed(null);
    }

    /** Only SetOptions.merge() exists: nested maps are merged, other fields replaced. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> doc = Mapper.encodeDocument(data);
        synchronized (FirebaseFirestore.docs) {
            Map<String, Object> old = FirebaseFirestore.docs.get(path);
            if (old == null) FirebaseFirestore.docs.put(path, doc);
            else Mapper.merge(old, doc);
        }
        return FirebaseFirestore.changed(null);
    }

    /** Sets one or more fields (dotted paths reach into nested maps); fails if there is no document. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Date now = new Date();
        synchronized (FirebaseFirestore.docs) {
            Map<String, Object> doc = FirebaseFirestore.docs.get(path);
            if (doc == null) {
                return FirebaseFirestore.done(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            Mapper.put(doc, field, updated(doc, field, value, now));
            // An odd count of extra arguments leaves the last one unused here, whereas Firestore
            // rejects it with an IllegalArgumentException.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                String more = (String) moreFieldsAndValues[i];
                Mapper.put(doc, more, updated(doc, more, moreFieldsAndValues[i + 1], now));
            }
        }
        return FirebaseFirestore.changed(null);
    }

    private static Object updated(Map<String, Object> doc, String field, Object value, Date now) {
        if (value instanceof FieldValue && ((FieldValue) value).increment != null) {
            Object old = Mapper.get(doc, field);
            // The old number is cut to a long here, so incrementing a stored double such as 2.5 by
            // 1 gives 3, while Firestore keeps a double field a double and gives 3.5.
            return (old instanceof Number ? ((Number) old).longValue() : 0) + ((FieldValue) value).increment;
        }
        return Mapper.encode(value, now);
    }

    public Task<Void> delete() {
        synchronized (FirebaseFirestore.docs) {
            FirebaseFirestore.docs.remove(path);
        }
        return FirebaseFirestore.changed(null);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.done(snapshot(), null);
    }

    /** Fires first with the current state, then after each write that changes this document. */
    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.watch(new FirebaseFirestore.Watch() {
            DocumentSnapshot last;

            @Override
            void fire() {
                DocumentSnapshot now = snapshot();
                if (last != null && Objects.equals(last.data, now.data)) return;
                last = now;
                listener.onEvent(now, null);
            }
        });
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(path, FirebaseFirestore.read(path));
    }
}
