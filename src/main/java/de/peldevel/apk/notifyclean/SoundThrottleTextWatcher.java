/*
 * Saves the sound throttle setting on every edit: afterTextChanged parses the field, commits the
 * int to the preferences, shares the preference file and sets settings.pendingMainRestart. The
 * other two callbacks do nothing.
 */
package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

class SoundThrottleTextWatcher implements TextWatcher {
	final Settings settings;

	SoundThrottleTextWatcher( Settings settings ) {
		this.settings = settings;
	}

	@Override
	public void afterTextChanged( Editable editable ) {
		// The text comes from the view found by id, not from the editable argument, so the stored
		// value is always that field's content.
		int throttle = 0;
		try {
			// Reads the sound field; empty, non-numeric or out-of-int-range text, e.g. "" or
			// "99999999999", leaves throttle at 0.
			throttle = Integer.parseInt( ((EditText) settings.findViewById( R.id.editText__throttle_sound )).getText().toString() );
		} catch (Exception e) {
			// invalid input is stored as 0
		}

		settings.prefs.edit().putInt( "settings__throtts", throttle ).commit();
		// Shared right after the synchronous commit so the stored value is what gets shared.
		AndroidUtils.syncPreferences( Constants.PREFERENCES_NAME, settings.context );

		// Set on every edit, even when the value is unchanged.
		settings.pendingMainRestart = true;
	}

	@Override
	public void beforeTextChanged( CharSequence
										   charSequence, int start, int count, int after ) {

	}

	@Override
	public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {

	}
}
