package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Click handler that vibrates through pattEdit.context and then calls confirmDelete. Any
 * confirmation is up to PattEdit.
 */
class PattEditDeleteButtonListener implements View.OnClickListener {
	final PattEdit pattEdit;

	PattEditDeleteButtonListener( PattEdit pattEdit ) {
		this.pattEdit = pattEdit;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.pattEdit.context );
		// The first button gives feedback, then asks PattEdit to confirm deletion.
		this.pattEdit.confirmDelete();
	}
}
