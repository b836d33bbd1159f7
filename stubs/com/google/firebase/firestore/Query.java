// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query on one collection. Each method answers a new Query. As in Firestore, documents that
 * lack an orderBy field are left out, and ties are ordered by document id.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> directions = new ArrayList<>();
    private final Map<String, Object> equals = new LinkedHashMap<>();
    private Object after;
    private int limit = -1;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderFields.addAll(orderFields);
        q.directions.addAll(directions);
        q.equals.putAll(equals);
        q.after = after;
        q.limit = limit;
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.directions.add(direction);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.equals.put(field, Mapper.encode(value, null));
        return q;
    }

    /** Starts after the given value of the first orderBy field. */
    public Query startAfter(Object value) {
        Query q = copy();
        q.after = Mapper.encode(value, null);
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // A limit of 0 yields no documents and a negative one means no limit here, while Firestore
        // throws IllegalArgumentException for any limit that is not positive.
        q.limit = (int) limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = find();
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot d : found) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
        return FirebaseFirestore.done(new QuerySnapshot(found, changes), null);
    }

    /**
     * The first event brings every match as ADDED; later ones the changes since the last event
     * (REMOVED first, then ADDED and MODIFIED in query order).
     */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.watch(new FirebaseFirestore.Watch() {
            Map<String, DocumentSnapshot> last;

            @Override
            void fire() {
                List<DocumentSnapshot> found = find();
                Map<String, DocumentSnapshot> next = new LinkedHashMap<>();
                for (DocumentSnapshot d : found) next.put(d.getId(), d);
                List<DocumentChange> changes = new ArrayList<>();
                if (last != null) {
                    for (DocumentSnapshot d : last.values()) {
                        if (!next.containsKey(d.getId())) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
                    }
                }
                for (DocumentSnapshot d : found) {
                    DocumentSnapshot old = last == null ? null : last.get(d.getId());
                    if (old == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
                    else if (!old.data.equals(d.data)) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
                }
                boolean first = last == null;
                last = next;
                if (first || !changes.isEmpty()) listener.onEvent(new QuerySnapshot(found, changes), null);
            }
        });
    }

    /** The matching documents, in query order. */
    List<DocumentSnapshot> find() {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot d : FirebaseFirestore.list(path)) {
            boolean match = true;
            for (Map.Entry<String, Object> e : equals.entrySet()) {
                match &= Mapper.same(Mapper.get(d.data, e.getKey()), e.getValue());
            }
            for (String field : orderFields) match &= Mapper.get(d.data, field) != Mapper.MISSING;
            // Without an orderBy the startAfter value is ignored here, while Firestore rejects a
            // cursor with more values than orderBy clauses.
            if (match && after != null && !orderFields.isEmpty()) {
                match = sign(0) * Mapper.compare(Mapper.get(d.data, orderFields.get(0)), after) > 0;
            }
            if (match) out.add(d);
        }
        out.sort((a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = Mapper.compare(Mapper.get(a.data, orderFields.get(i)), Mapper.get(b.data, orderFields.get(i)));
                if (c != 0) return sign(i) * c;
            }
            return sign(orderFields.size() - 1) * a.getId().compareTo(b.getId());
        });
        if (limit >= 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, limit));
        return out;
    }

    private int sign(int i) {
        return i >= 0 && directions.get(i) == Direction.DESCENDING ? -1 : 1;
    }
}
