package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Cancelling the dialog only vibrates and dismisses. No reset happens.
 */
class MainCancelListener2 implements DialogInterface.OnCancelListener {

    final Main main;

    MainCancelListener2(Main main) {
        this.main = main;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VibrationSettings.enableVibrate(Main.appContext);
        dialog.dismiss();
    }

}
