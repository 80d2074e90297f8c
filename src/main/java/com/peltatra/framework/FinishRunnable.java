/*
 * Finishes the image-ad activity when posted after a tap on the close area.
 */
package com.peltatra.framework;

final class FinishRunnable implements Runnable {
    final ImageAdView view;

    FinishRunnable(ImageAdView view) {
        this.view = view;
    }

    public void run() {
        view.activity.finish();
    }
}
