package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Confirms deleting the pattern at PattEdit.patternPosition for the app at
 * PattEdit.app.packageName. Any button other than positive does nothing.
 */
class PattEditDeleteClickListener implements DialogInterface.OnClickListener {

    final PattEdit pattEdit;

    PattEditDeleteClickListener(PattEdit pattEdit) {
        this.pattEdit = pattEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE -> {
                VibrationSettings.enableVibrate(pattEdit.getApplicationContext());
                // drop the pattern, or the whole entry when it is the last one
                if (Main.patternMap.get(PattEdit.app.packageName).size() > 1) {
                    Main.patternMap.get(PattEdit.app.packageName).remove(PattEdit.patternPosition);
                } else {
                    Main.patternMap.remove(PattEdit.app.packageName);
                }
                // The refresh runs in both branches, after the map has changed and before finish
                // closes the editor.
                Main.requestRefresh(PattEdit.app.packageName);
                pattEdit.finish();
            }
            default -> {
            }
        }
    }

}
