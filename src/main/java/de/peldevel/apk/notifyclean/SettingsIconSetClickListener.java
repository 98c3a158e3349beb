package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Click handler for the icon set entry. It vibrates through settings.context and then opens the
 * AppIcons dialog with the same context, which a dialog needs to be an Activity.
 */
class SettingsIconSetClickListener implements View.OnClickListener {
	final Settings settings;

	SettingsIconSetClickListener( Settings settings ) {
		this.settings = settings;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.settings.context );

		// Opens the AppIcons dialog with the settings context; no preference is written here.
		AppIcons.showDialog( this.settings.context );
	}
}
