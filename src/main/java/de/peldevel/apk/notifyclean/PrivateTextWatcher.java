/*
 * Text watcher on the private-text field that writes the whole current text on every change. It
 * then reopens the preference file to the hook and marks Settings so Main restarts later.
 */
package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

/**
 * Stores the private-mode replacement text ("settings__prvtext") as it is typed.
 */
class PrivateTextWatcher implements TextWatcher {
	final Settings settings;
	private final EditText text;

	PrivateTextWatcher( Settings settings, EditText text ) {
		this.settings = settings;
		this.text = text;
	}

	@Override
	public void afterTextChanged( Editable s ) {
		// commit writes synchronously, so the file exists in its new form before syncPreferences
		// sets its read bits.
		settings.prefs.edit().putString( "settings__prvtext", text.getText().toString() ).commit();
		AndroidUtils.syncPreferences( Constants.PREFERENCES_NAME, settings.context );

		// Only a flag is set here; Settings decides when the restart happens.
		settings.pendingMainRestart = true;
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
	}
}
