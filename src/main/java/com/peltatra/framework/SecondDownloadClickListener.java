/*
 * Handles the exit dialog's second download button: it dismisses the dialog, then asks the system
 * to show the market details page for that ad's package.
 */
package com.peltatra.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peltatra.framework.moreexchange.model.AdItem;

/**
 * Same as DownloadClickListener but for the second ad slot.
 */
final class SecondDownloadClickListener implements View.OnClickListener {
    final Dialog dialog;
    final AdItem game;
    final Activity activity;

    SecondDownloadClickListener(Dialog dialog, AdItem game, Activity activity) {
        this.dialog = dialog;
        this.game = game;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + game.packageName));
        // NEW_TASK lets the market app start in its own task; if no app handles market links, the
        // exception is swallowed and the tap only closes the dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
        }
    }
}
