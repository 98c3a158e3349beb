package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * The OK button only dismisses the dialog.
 */
class CreditsOkListener implements DialogInterface.OnClickListener {
    final CreditsDialog outer;

    CreditsOkListener(final CreditsDialog outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        VibrationSettings.enableVibrate(outer.context);

        dialog.dismiss();
    }
}
