/*
 * Base AsyncTask that shows a progress dialog only when the work outlasts a delay. onPreExecute
 * posts a ShowProgressRunnable to the handler; if finishDialog has already set done by then, no
 * dialog appears. Progress goes through publishProgress to updateProgress, where 100 or more
 * closes the dialog, and onPostExecute closes it too.
 */
package com.altavan.common.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Abstract task for displaying progress dialog in background during lengthy operation.
 */
public abstract class ProgressTask extends AsyncTask {
    private Handler handler;

    boolean done;

    private boolean determinate;
    private Context context;
    private ProgressDialog dialog;

    /**
     * Half a second: tasks that finish sooner never show a dialog.
     */
    private long delayMillis = 500;

    public ProgressTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    final void showDialog() {
        dialog = new ProgressDialog(context);
        if (determinate) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * Progress is dropped while no dialog is showing.
     */
    protected void reportProgress(int progress) {
        if (dialog != null) {
            publishProgress(new Integer[]{progress});
        }
    }

    protected void updateProgress(Integer... values) {
        if (dialog != null) {
            int progress = values[0];
            if (progress >= 100) {
                finishDialog();
            } else {
                dialog.setProgress(progress);
            }
        }
    }

    /**
     * Setting done first stops a still-pending ShowProgressRunnable from opening the dialog; a
     * second call finds dialog null and only sets done again.
     */
    protected void finishDialog() {
        done = true;
        if (dialog != null) {
            dialog.setProgress(100);
            dialog.hide();
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        finishDialog();
    }

    /**
     * Shows delayed dialog.
     */
    @Override
    protected void onPreExecute() {
        handler.postDelayed(new ShowProgressRunnable(this), delayMillis);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgress((Integer[]) values);
    }
}
