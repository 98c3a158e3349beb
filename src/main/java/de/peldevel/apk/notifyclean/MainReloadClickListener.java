/*
 * Handles the reload confirmation dialog. The positive button calls enableVibrate, logs the
 * reload, clears the cache directory, resets app data and restarts the app. Any other button does
 * nothing.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

import java.io.File;

class MainReloadClickListener implements DialogInterface.OnClickListener {

    final Main main;

    MainReloadClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                VibrationSettings.enableVibrate(main.getApplicationContext());
                // reset
                Main.logDebug("[RELOAD]");
                // restartApp comes last, after the cache files are cleared and the data reset.
                Main.clearFiles(main, new File(Main.appContext.getCacheDir().getAbsolutePath()));
                AndroidUtils.resetData(Main.appContext);
                AndroidUtils.restartApp(Main.appContext);
                break;
            default:
                break;
        }
    }

}
