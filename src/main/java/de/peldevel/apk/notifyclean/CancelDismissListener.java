/*
 * Cancel handler for dialogs owned by Main. When the dialog is cancelled, it calls
 * VibrationSettings.enableVibrate with Main.appContext and then dismisses the dialog.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Main owner;

    CancelDismissListener(Main owner) { this.owner = owner; }

    @Override
    public void onCancel(DialogInterface dialog) {
        VibrationSettings.enableVibrate(Main.appContext);
        dialog.dismiss();
    }
}
