/*
 * Button handler for a dialog owned by Main. Only the positive button acts: it calls the vibrate
 * call, logs a debug marker and passes owner.activity to AndroidUtils.applyChanges. Every other
 * button falls through to the empty default.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class ClearDialogClickListener implements DialogInterface.OnClickListener {
    final Main owner;

    ClearDialogClickListener(Main owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                VibrationSettings.enableVibrate(owner.getApplicationContext());
                Main.logDebug("[GONE]");
                AndroidUtils.applyChanges(owner.activity);
                break;

            default:
                break;
        }
    }
}
