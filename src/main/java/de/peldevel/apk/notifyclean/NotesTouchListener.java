/*
 * Passes each touch event to the Notes gesture detector and reports it as consumed exactly when
 * the detector does.
 */
package de.peldevel.apk.notifyclean;

import android.view.MotionEvent;
import android.view.View;

class NotesTouchListener implements View.OnTouchListener {
	final Notes notes;

	NotesTouchListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		return this.notes.gestureDetector.onTouchEvent( event );
	}
}
