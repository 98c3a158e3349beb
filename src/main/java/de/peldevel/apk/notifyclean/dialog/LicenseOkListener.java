/*
 * OK handler for the license dialog: it calls VibrationSettings.enableVibrate with the dialog's
 * context, then dismisses the dialog.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class LicenseOkListener implements DialogInterface.OnClickListener {
	final LicenseDialog outer;

	LicenseOkListener(final LicenseDialog outer) {
		this.outer = outer;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		VibrationSettings.enableVibrate(outer.context);

		dialog.dismiss();
	}
}
