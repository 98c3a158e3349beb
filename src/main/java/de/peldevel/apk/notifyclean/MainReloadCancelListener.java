/*
 * Runs when the dialog is cancelled, for example by back or a tap outside it, not on a button
 * press. The static Main.appContext is used for the vibration.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Cancelling the dialog only vibrates and dismisses. No reset happens.
 */
class MainReloadCancelListener implements DialogInterface.OnCancelListener {

    final Main main;

    MainReloadCancelListener(Main main) {
        this.main = main;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VibrationSettings.enableVibrate(Main.appContext);
        dialog.dismiss();
    }

}
