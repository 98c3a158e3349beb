/*
 * Answer handler for the clear dialog. Only BUTTON_POSITIVE acts: it vibrates and then calls
 * notes.returnToMain. Other buttons do nothing here, and AlertDialog closes itself after any
 * button.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Yes to clearing the notes of the shown package: prunes its records and leaves the screen.
 */
class NotesConfirmClickListener implements DialogInterface.OnClickListener {
	final Notes notes;

	NotesConfirmClickListener(final Notes notes) {
		this.notes = notes;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			VibrationSettings.enableVibrate(this.notes.context);
			this.notes.returnToMain();
		}
	}
}
