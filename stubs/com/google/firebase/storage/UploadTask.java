// Stand-in for Firebase Storage (not served here): keeps uploaded files in a local folder and answers file: URLs.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** An upload: a Task that hands everything to the Task of the copy. */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** The state of a finished upload; nothing in it is read. */
    public static class TaskSnapshot {
        /**
         * Unlike Firebase's snapshot, which reports bytes transferred, total byte count and
         * metadata, this one carries nothing.
         */
        TaskSnapshot() {
        }
    }

    /**
     * Every method forwards to this task; unlike Firebase's UploadTask, there is no pause, resume,
     * cancel or progress listener.
     */
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) {
        return task.continueWithTask(continuation);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return task.addOnFailureListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return task.addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(executor, listener);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
