/*
 * Click handler for the licence entry. It uses owner.context, assigned in About.onCreate, for the
 * vibration and the dialog, and creates a new LicenseDialog on each click.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.dialog.LicenseDialog;

/**
 * Gives haptic feedback, then opens the license dialog.
 */
class AboutLicenseClickListener implements View.OnClickListener {


	// constructor
	final About owner;

	AboutLicenseClickListener(About owner) {
		this.owner = owner;
	}


	// listener
	@Override
	public void onClick(View v) {
		VibrationSettings.enableVibrate(owner.context);
		LicenseDialog licenseDialog = new LicenseDialog(owner.context);
		licenseDialog.showLicense();
	}

}
