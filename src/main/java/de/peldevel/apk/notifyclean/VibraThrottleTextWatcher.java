/*
 * After each edit of the vibration throttle field, parses its text as an int and stores it under
 * settings__throttv. It then syncs the named preferences and marks Settings for a pending main
 * restart.
 */
package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

class VibraThrottleTextWatcher implements TextWatcher {
	final Settings settings;

	VibraThrottleTextWatcher(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void afterTextChanged( Editable s ) {
		int throttle = 0;
		try {
			// Reads the EditText by id, not the Editable argument: "250" stores 250, "-5" stores
			// -5, and "" or "abc" makes parseInt throw, leaving 0.
			throttle = Integer.parseInt( ((EditText) settings.findViewById( R.id.editText__throttle_vibra )).getText().toString() );
		} catch (Exception e) {
			// invalid input is stored as 0
		}

		settings.prefs.edit().putInt( "settings__throttv", throttle ).commit();
		// The sync comes after commit, so it sees the value just written.
		AndroidUtils.syncPreferences( Constants.PREFERENCES_NAME, settings.context );

		// Set on every change, even when the stored number stays the same.
		settings.pendingMainRestart = true;
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {

	}
}
