/*
 * Handles the buttons of the Notes delete confirmation dialog. Only the positive button acts; the
 * negative button and any other button do nothing.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NotesDeleteConfirmListener implements DialogInterface.OnClickListener {
	final Notes notes;

	NotesDeleteConfirmListener(final Notes notes) {
		super();
		this.notes = notes;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: // Yes
			VibrationSettings.enableVibrate(this.notes.getApplicationContext());
			// The package is removed from Main's records first. Then the background task and the
			// refresh request run for the same name, and the Notes screen goes back last.
			Main.removePackage(this.notes.packageName);
			Main.startBackgroundTask(2, this.notes.packageName);
			Main.requestRefresh(this.notes.packageName);
			this.notes.onBackPressed();
		case DialogInterface.BUTTON_NEGATIVE: // No
			break;
		}
	}
}
