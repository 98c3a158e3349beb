/*
 * When this Notes dialog is cancelled, calls VibrationSettings.enableVibrate with the Notes
 * context and then dismisses the dialog.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NotesDialogCancelListener implements DialogInterface.OnCancelListener {
	final Notes notes;

	NotesDialogCancelListener(final Notes notes) {
		this.notes = notes;
	}
	
	public void onCancel(DialogInterface dialog) {
		VibrationSettings.enableVibrate(this.notes.context);
		dialog.dismiss();
	}		
}
