/*
 * Reacts to a compound button's checked change by asking the held Extended screen to refresh its
 * app view, whatever the new state.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Extended extended;

	ExtendedCheckedListener( Extended extended ) {
		this.extended = extended;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		extended.refreshAppView();
	}
}
