/*
 * Runs a task in three phases: execute posts onPreExecute to the main thread, which then hands
 * doInBackground to this instance's single worker thread. The result is posted back for
 * onPostExecute on the main thread. publishProgress likewise posts onProgressUpdate to the main
 * thread from the worker.
 */
package com.hj.commonlib.HJ;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MyAsyncTask<Params, Progress, Result> {
    /**
     * One worker per instance, so tasks queued by repeated execute calls run one after another,
     * never in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true); //vlakno nebrani ukonceni aplikace
        return thread;
    });

    private Handler handler;

    protected MyAsyncTask() {
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (MyAsyncTask.class) {
                this.handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }

    public void publishProgress(Progress... values) {
        getHandler().post(() -> {
            onProgressUpdate(values);

        });
    }


    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void execute(Params... params) {
        getHandler().post(() -> {  //onPreExecute
            onPreExecute();
            executor.execute(() -> {   // doInBackground
                Result result = doInBackground(params);
                getHandler().post(() -> { // onPostExecute
                    onPostExecute(result);
                });
            });
        });
    }

    public void shutDown() {
        if (executor != null) executor.shutdownNow();
    }

    // kontroluje si v doInBackground vlakno zda potreba doinbjekt dal pouzivat nebo ukoncit
    public boolean isCancelled() {
        // True as soon as shutDown has run, even before the running task returns; shutdownNow also
        // interrupts the worker.
        return (executor == null || executor.isTerminated() || executor.isShutdown());
    }

}
