/*
 * Logs any failed task's exception message at debug level, or an empty message when it is null.
 */
package ru.lanlatix.diary.presenter

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

internal object LogFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.d("presenter", e.message?:"")
    }
}
