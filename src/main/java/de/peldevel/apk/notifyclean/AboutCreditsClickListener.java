/*
 * Click handler for the credits entry that reads the About screen's context at click time, so
 * onCreate has assigned it by then. Each click builds a fresh CreditsDialog.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.dialog.CreditsDialog;

/**
 * Opens the credits dialog after VibrationSettings.enableVibrate, as other click handlers here do.
 */
class AboutCreditsClickListener implements View.OnClickListener {
	final About about;
	
	AboutCreditsClickListener(final About about) {
		this.about = about;
	}
	
	@Override
	public void onClick(View v) {
		VibrationSettings.enableVibrate(this.about.context);
		new CreditsDialog(this.about.context).showCredits();
	}
}
