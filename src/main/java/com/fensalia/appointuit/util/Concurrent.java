package com.fensalia.appointuit.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs an AsyncExecute: onPreExecute on the calling thread, runInBackground on a new thread, and
 * onPostExecute or onException back on the main thread.
 */
public class Concurrent {

    public static <T> void execute(AsyncExecute<T> task) {
        // The main looper's handler delivers the result even with no activity at hand.
        run(task, new Handler(Looper.getMainLooper())::post);
    }

    /**
     * The result is delivered through the activity's runOnUiThread.
     */
    public static <T> void execute(AsyncExecute<T> task, Activity activity) {
        run(task, activity::runOnUiThread);
    }

    public static <T> void executeProgress(ProgressAsyncExecute<T> task) {
        // Delivered through the task's own activity.
        execute(task, task.mActivity);
    }

    private interface Poster {
        void post(Runnable runnable);
    }

    private static <T> void run(final AsyncExecute<T> task, final Poster poster) {
        task.onPreExecute();
        // A new thread for every call, with no cancellation. The result callback always runs once
        // the work ends.
        new Thread(() -> {
            try {
                final T result = task.runInBackground();
                poster.post(() -> task.onPostExecute(result));
            } catch (final Exception e) {
                // Any exception, checked or not, reaches onException instead of the post callback.
                poster.post(() -> task.onException(e));
            }
        }).start();
    }
}
