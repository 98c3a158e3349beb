/*
 * Dialog handler without state. Only BUTTON_POSITIVE is handled, and the other buttons fall
 * through the switch with no effect.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Positive button of the "restart SystemUI?" dialog: restarts SystemUI as root.
 */
class RootCommandClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                VibrationSettings.enableVibrate(Main.appContext);
                // without root the command fails and nothing happens
                try {
                    // The process is started and not waited for, so onClick returns at once and
                    // the exit code and output are never read.
                    Runtime.getRuntime().exec(new String[] { "su", "-c", "pkill com.android.systemui" });
                } catch (Throwable thr) {
                }
                break;
        }
    }
}
