/*
 * Reacts to a button of a dialog owned by the Import activity; only the positive button acts, and
 * every other button falls through with nothing done.
 */
package de.peldevel.apk.notifyclean.donate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DialogClickListener implements DialogInterface.OnClickListener {
    final Import activity;
    private final Context context;
    private final Intent intent;

    DialogClickListener(Import importActivity, Context context, Intent intent) {
        this.activity = importActivity;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:

                // Vibration is re-enabled through the activity's application context, while the
                // import and restart below use the stored context.
                VibrationSettings.enableVibrate(activity.getApplicationContext());

                // The import runs to completion before the app is restarted, so its result is in
                // place when the app comes back up.
                this.activity.runImport(this.context, this.intent);
                AndroidUtils.restartApp(this.context);
                break;

            default:
                break;
        }
    }
}
