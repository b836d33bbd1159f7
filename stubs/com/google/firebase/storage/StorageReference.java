// Stand-in for Firebase Storage (not served here): keeps uploaded files in a local folder and answers file: URLs.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file at a path such as "avatars/{id}", kept in
 * ActivityThread.currentApplication().getFilesDir()/firebase-storage/{path}.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the file's bytes at once; the UploadTask completes on the main thread. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // The metadata is ignored, whereas Firebase Storage stores it with the object.
        Exception error = null;
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream in = open(uri); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        return new UploadTask(complete(new UploadTask.TaskSnapshot(), error));
    }

    /** A file: Uri of the stored copy; fails if nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return complete(Uri.fromFile(file), file.exists() ? null : new FileNotFoundException("Object does not exist at location " + path));
    }

    private File file() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage/" + path);
    }

    private static InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        return in;
    }

    private static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }
}
