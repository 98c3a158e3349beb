/*
 * Handles OK on the changelog dialog: it enables vibration feedback, saves the given version code
 * under the key ChangelogDialog reads, then dismisses the dialog.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class ChangelogOkListener implements DialogInterface.OnClickListener {
    final ChangelogDialog changelogDialog;
    private final SharedPreferences pref;
    private final int versionCode;

    ChangelogOkListener(final ChangelogDialog changelogDialog, final SharedPreferences pref, final int versionCode) {
        this.changelogDialog = changelogDialog;
        this.pref = pref;
        this.versionCode = versionCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        VibrationSettings.enableVibrate(changelogDialog.context);
        // commit() writes synchronously, so the stored code is in place before the dialog closes.
        pref.edit().putLong("settings__version_code", versionCode).commit();
        dialog.dismiss();
    }
}
