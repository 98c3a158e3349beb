package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

/**
 * Calls refreshAppView on the held Extended each time a compound button toggles; the new checked
 * state itself is ignored.
 */
class ExtendedToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Extended extended;

	ExtendedToggleListener( Extended extended ) {
		this.extended = extended;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		extended.refreshAppView();
	}
}
