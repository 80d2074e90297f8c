/*
 * Runs on the Timer's thread after the ad duration and hands the finish to the UI thread.
 */
package com.peltatra.framework;

import java.util.TimerTask;

final class HideTimerTask extends TimerTask {
    final ImageAdView view;

    HideTimerTask(ImageAdView view) {
        this.view = view;
    }

    public void run() {
        view.activity.runOnUiThread(new FinishOnUiRunnable(this));
    }
}
