/*
 * Dismisses the exit dialog and opens the more-games screen, which ExitAdHelper starts only when
 * the application has keyed ad actions.
 */
package com.peltatra.framework;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class MoreClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;

    MoreClickListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ExitAdHelper.openMoreGames(activity);
    }
}
