/*
 * Dismisses the exit dialog, runs the configured exit action (which also sets
 * GameApplication.killOnStop), then finishes the activity.
 */
package com.peltatra.framework;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;

    ExitClickListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ExitAdHelper.runExitAction(activity);
        activity.finish();
    }
}
