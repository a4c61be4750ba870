package com.fensalia.appointuit.util;

/**
 * A task for Concurrent: onPreExecute runs on the calling thread, runInBackground off the main
 * thread, then either onPostExecute with its result or onException on the main thread.
 */
public abstract class AsyncExecute<T> {

    /**
     * Optional hook, empty by default. Concurrent calls it before the background thread starts.
     */
    public void onPreExecute() {
    }

    public abstract T runInBackground() throws Exception;

    public abstract void onPostExecute(T result);

    public abstract void onException(Exception e);
}
