/*
 * Handles cancellation of a dialog owned by the Import activity: vibration is switched back on in
 * the shared settings, then the activity is finished, then the dialog is dismissed.
 */
package de.peldevel.apk.notifyclean.donate;

import android.content.Context;
import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Import activity;
    private final Context context;

    DialogCancelListener(Import importActivity, Context context) {
        this.activity = importActivity;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VibrationSettings.enableVibrate(this.context);

        this.activity.finish();
        dialog.dismiss();
    }
}
