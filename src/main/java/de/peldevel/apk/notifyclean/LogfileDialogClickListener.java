/*
 * Handles a Logfile dialog button press: only the positive button acts, giving vibration feedback
 * and then clearing and reloading the log.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class LogfileDialogClickListener implements DialogInterface.OnClickListener {
	final Logfile logfile;

	LogfileDialogClickListener( Logfile logfile ) {
		this.logfile = logfile;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				VibrationSettings.enableVibrate( this.logfile.getApplicationContext() );
				this.logfile.clearLog();
				// Reload comes after clearLog so the screen shows the emptied log.
				this.logfile.reload();
				break;
			default:
				break;
		}
	}
}
