/*
 * Button handler for a dialog owned by Main. Only the positive button acts: it calls the vibrate
 * call and then owner.reloadAll(). Every other button is ignored.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class RefreshClickListener implements DialogInterface.OnClickListener {
    final Main owner;

    RefreshClickListener(Main owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                VibrationSettings.enableVibrate(owner.getApplicationContext());
                owner.reloadAll();
                break;
        }
    }
}
