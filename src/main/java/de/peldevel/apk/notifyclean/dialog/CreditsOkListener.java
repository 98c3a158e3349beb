/*
 * OK handler for the credits dialog: it calls VibrationSettings.enableVibrate with the dialog's
 * context, then dismisses the dialog.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class CreditsOkListener implements DialogInterface.OnClickListener {
    final CreditsDialog creditsDialog;

    CreditsOkListener(final CreditsDialog creditsDialog) {
        this.creditsDialog = creditsDialog;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        VibrationSettings.enableVibrate(creditsDialog.context);

        dialog.dismiss();
    }
}
