package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Click handler that vibrates through pattEdit.context and then calls confirmBack. Any
 * confirmation is up to PattEdit.
 */
class PattEditBackButtonListener implements View.OnClickListener {
	final PattEdit pattEdit;

	PattEditBackButtonListener( PattEdit pattEdit ) {
		this.pattEdit = pattEdit;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.pattEdit.context );
		// The third button gives feedback, then asks PattEdit to confirm going back.
		this.pattEdit.confirmBack();
	}
}
