// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one database of the app. Documents are kept by path ("users/u1/messages/u2") as nested
 * Maps. Writes change it at once; their Tasks and the listener events they cause are posted to
 * the main thread, as the real client delivers them.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    /** Guarded by itself; writes may come from any thread. */
    static final Map<String, Map<String, Object>> docs = new HashMap<>();
    private static final List<Watch> watchers = new CopyOnWriteArrayList<>();
    private static final Random random = new Random();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        // Any path is taken; the real call throws for a path with an even number of segments.
        return new CollectionReference(path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Empties the database and drops its listeners, as on a fresh install. */
    public Task<Void> clearPersistence() {
        // Always succeeds and drops listeners; the real call fails unless the instance is
        // terminated or not yet started.
        synchronized (docs) {
            docs.clear();
        }
        for (Watch w : watchers) w.remove();
        return done(null, null);
    }

    /** A fresh copy of the document's data, or null if it does not exist. */
    static Map<String, Object> read(String path) {
        synchronized (docs) {
            return Mapper.copyMap(docs.get(path));
        }
    }

    /** Snapshots of every document directly in the collection. */
    static List<DocumentSnapshot> list(String collection) {
        List<DocumentSnapshot> out = new ArrayList<>();
        synchronized (docs) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                String p = e.getKey();
                int slash = p.lastIndexOf('/');
                if (p.substring(0, slash).equals(collection)) out.add(new DocumentSnapshot(p, Mapper.copyMap(e.getValue())));
            }
        }
        return out;
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A Task that completes on the main thread after the caller returns. */
    static <T> Task<T> done(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    /** After a write: lets every listener look for changes, and answers a successful Task. */
    static <T> Task<T> changed(T result) {
        for (Watch w : watchers) post(w);
        return done(result, null);
    }

    static ListenerRegistration watch(Watch w) {
        watchers.add(w);
        post(w);
        return w;
    }

    /** A snapshot listener: fire() runs on the main thread, first at once, then after writes. */
    abstract static class Watch implements Runnable, ListenerRegistration {
        private volatile boolean on = true;

        abstract void fire();

        @Override
        public void run() {
            if (on) fire();
        }

        @Override
        public void remove() {
            on = false;
            watchers.remove(this);
        }
    }
}
