/*
 * Text watcher on the priority field that saves all Extended settings after every change through
 * the static Extended.saveSettings. afterTextChanged also fires when code calls setText on the
 * field, so loading a value saves again.
 */
package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit of the priority number saves it; the typed text stays as it is (no live write-back).
 */
class PriorityTextWatcher implements TextWatcher {
	final Extended extended;

	PriorityTextWatcher(Extended extended) {
		this.extended = extended;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs once per keystroke: typing 12 causes two saves. The meaning of the false argument
		// is defined in Extended.
		Extended.saveSettings(extended, false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
