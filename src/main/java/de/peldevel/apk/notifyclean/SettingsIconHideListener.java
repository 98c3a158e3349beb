package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Switch handler for hiding the icon. It vibrates first and then passes the new state to
 * AppIcons.setXposed with the Settings context. Any storing or icon change happens in AppIcons.
 */
class SettingsIconHideListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;

	SettingsIconHideListener( Settings settings ) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		VibrationSettings.enableVibrate( this.settings.context );
		// The switch state goes straight to AppIcons.setXposed; nothing is stored here.
		AppIcons.setXposed( this.settings.context, isChecked );
	}
}
