/*
 * Refreshes the Extended screen's app view whenever this toggle changes, whatever button fired it
 * and whatever its new state.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedToggleListenerB implements CompoundButton.OnCheckedChangeListener {
	final Extended extended;

	ExtendedToggleListenerB(final Extended extended) {
		this.extended = extended;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.extended.refreshAppView();
	}			
}
