/*
 * Click handler that gives vibration feedback through notes.context and then hands over to
 * Notes.openPatterns.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NotesPatternsClickListener implements View.OnClickListener {
	final Notes notes;

	NotesPatternsClickListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.notes.context );

		notes.openPatterns();
	}
}
