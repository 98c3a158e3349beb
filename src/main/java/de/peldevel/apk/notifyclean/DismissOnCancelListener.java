/*
 * Cancel handler for dialogs owned by Main. On cancel, it calls VibrationSettings.enableVibrate
 * with Main.appContext and then dismisses the dialog.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Main owner;

    DismissOnCancelListener(Main owner) { this.owner = owner; }

    @Override
    public void onCancel(DialogInterface dialog) {
        VibrationSettings.enableVibrate(Main.appContext);
        dialog.dismiss();
    }
}
