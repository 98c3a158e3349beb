package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit of the priority number only redraws the app view, which saves it.
 */
class PriorityTextWatcher implements TextWatcher {
	final Extended extended;

	PriorityTextWatcher(Extended extended) {
		this.extended = extended;
	}

	@Override
	public void afterTextChanged(Editable s) {
		extended.refreshAppView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
