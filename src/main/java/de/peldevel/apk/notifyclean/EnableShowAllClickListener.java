/*
 * Button handler for a dialog owned by Main. On the positive button, it calls the vibrate call and
 * stores settings__showall_enabled as true in the default shared preferences. It then calls
 * AndroidUtils.applyChanges with Main.appContext.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class EnableShowAllClickListener implements DialogInterface.OnClickListener {

    final Main owner;

    EnableShowAllClickListener(Main owner) {this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                VibrationSettings.enableVibrate(owner.getApplicationContext());
                // commit() writes synchronously, so the flag is already stored when applyChanges
                // runs.
                PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit()
                        .putBoolean("settings__showall_enabled", true)
                        .commit();
                AndroidUtils.applyChanges(Main.appContext);
                break;
        }
    }
}
