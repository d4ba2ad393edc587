package com.miritix.camera.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background task: execute runs onPreExecute at once, doInBackground on a pool thread,
 * then onPostExecute (or onCancelled after cancel) on the main thread. Tasks run side by side.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            onCancelled(result);
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * The result of a cancelled task goes to onCancelled instead of onPostExecute.
     */
    public final void cancel() {
        cancelled = true;
    }
}
