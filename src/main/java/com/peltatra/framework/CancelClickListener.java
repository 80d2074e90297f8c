/*
 * Closes the exit dialog for its no button, then calls the ExitAdHelper cancel hook.
 */
package com.peltatra.framework;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final Dialog dialog;

    CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ExitAdHelper.onExitCancelled();
    }
}
