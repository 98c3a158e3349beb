/*
 * OK handler for the donate dialog. It enables vibration and records the donation through
 * AndroidUtils, but only if the constructor found a donator app. It then dismisses the dialog and
 * ignores any error from the dismissal.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DonateOkListener implements DialogInterface.OnClickListener {
    final DonateDialog outer;

    DonateOkListener(DonateDialog outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        VibrationSettings.enableVibrate(outer.context);
        if (outer.donated) {
            AndroidUtils.markDonated(outer.context);
        }

        try {
            dialog.dismiss();
        } catch (final Throwable ignored) {
        }
    }
}
