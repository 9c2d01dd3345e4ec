/*
 * Opens the task's dialog after the delay unless the task has already finished.
 */
package com.altavan.common.android.ui;

class ShowProgressRunnable implements Runnable {
    final ProgressTask task;

    ShowProgressRunnable(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.done) {
            return;
        }
        task.showDialog();
    }
}
