/*
 * Runs compute on an AsyncTask background thread and stores either its result or its
 * ParseException. It then hands both to the callback from onPostExecute, on the thread AsyncTask
 * posts results to. At most one of result and error is set by a run. The callback may be null, in
 * which case the outcome is dropped.
 */
package com.parse;

import android.os.AsyncTask;

abstract class CallbackTask extends AsyncTask<Void, Void, Void> {

    private ParseCallback2 callback = null;
    private Object result = null;
    private ParseException error = null;

    CallbackTask(ParseCallback2 callback) {
        this.callback = callback;
    }

    static int startTask(CallbackTask task) {
        // An AsyncTask instance can be executed only once, so each task object is started only
        // once.
        task.execute();
        return 0;
    }

    public abstract Object compute() throws ParseException;

    protected Void computeResult(Void... params) {
        try {
            // A ParseException is stored rather than thrown, so the callback receives it as the
            // error while result stays null.
            result = compute();
        } catch (ParseException exception) {
            this.error = exception;
        }

        return null;
    }

    protected void notifyCallback(Void noData) {
        if (callback != null) {
            callback.done(result, error);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return computeResult(params);
    }

    @Override
    protected void onPostExecute(Void noData) {
        notifyCallback(noData);
    }
}
