/*
 * Turns a mostly horizontal fling into app navigation on the Extended screen. A leftward swipe of
 * more than 120 pixels passes 1 to Extended.navigateApp, and a rightward one passes -1. Any other
 * fling, or one that throws, goes to the default handler.
 */
package de.peldevel.apk.notifyclean;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ExtendedFlingListener extends GestureDetector.SimpleOnGestureListener {
	final Extended extended;

	ExtendedFlingListener(final Extended extended) {
		super();
		this.extended = extended;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A fling that drifts more than 255 pixels vertically, or whose horizontal velocity is
			// below 99, is left to the default handler.
			if (Math.abs(e1.getY() - e2.getY()) > 255)
				return super.onFling(e1, e2, velocityX, velocityY);
			if (Math.abs(velocityX) < 99)
				return super.onFling(e1, e2, velocityX, velocityY);
			if (e1.getX() - e2.getX() > 120) {
				Extended.navigateApp(this.extended, 1);
				return true;
			} else if (e2.getX() - e1.getX() > 120) {
				Extended.navigateApp(this.extended, -1);
				return true;
			}
		} catch (Exception e) { /*ignore*/ }
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
}
