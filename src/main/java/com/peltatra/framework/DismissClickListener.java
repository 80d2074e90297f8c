/*
 * Closes the exit dialog when its ok button is tapped, then calls ExitAdHelper.onExitCancelled, as
 * the no button does.
 */
package com.peltatra.framework;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ExitAdHelper.onExitCancelled();
    }
}
