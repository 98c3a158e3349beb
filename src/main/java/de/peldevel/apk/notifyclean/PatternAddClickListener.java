/*
 * On click, gives vibration feedback and opens PattEdit for the app at patterns.appPosition with
 * position_pat set to -1. A real list position is 0 or more, so -1 sets this apart from editing an
 * existing row.
 */
package de.peldevel.apk.notifyclean;

import android.content.Intent;
import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class PatternAddClickListener implements View.OnClickListener {
	final Patterns patterns;

	PatternAddClickListener( Patterns patterns ) {
		this.patterns = patterns;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.patterns.context );

		Intent intent = new Intent( this.patterns.getApplicationContext(), PattEdit.class );
		intent.putExtra( "position_app", this.patterns.appPosition );
		intent.putExtra( "position_pat", -1 );
		this.patterns.startActivity( intent );
	}
}
