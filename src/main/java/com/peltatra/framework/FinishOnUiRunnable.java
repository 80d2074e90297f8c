/*
 * Finishes the image-ad activity; HideTimerTask posts it so the finish runs on the UI thread.
 */
package com.peltatra.framework;

final class FinishOnUiRunnable implements Runnable {
    final HideTimerTask task;

    FinishOnUiRunnable(HideTimerTask task) {
        this.task = task;
    }

    public void run() {
        task.view.activity.finish();
    }
}
