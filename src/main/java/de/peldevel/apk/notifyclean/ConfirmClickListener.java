/*
 * Button handler for a dialog owned by Main. It reacts only to the positive button, by calling
 * VibrationSettings.enableVibrate with Main.appContext. Other buttons do nothing.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final Main owner;

    ConfirmClickListener(Main owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                VibrationSettings.enableVibrate(Main.appContext);
                break;
        }
    }
}
