package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Click handler that vibrates through pattEdit.context and then calls savePattern. PattEdit does
 * the saving itself.
 */
class PattEditSaveButtonListener implements View.OnClickListener {
	final PattEdit pattEdit;

	PattEditSaveButtonListener( PattEdit pattEdit ) {
		this.pattEdit = pattEdit;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.pattEdit.context );
		// The second button gives feedback, then has PattEdit save the pattern.
		this.pattEdit.savePattern();
	}
}
