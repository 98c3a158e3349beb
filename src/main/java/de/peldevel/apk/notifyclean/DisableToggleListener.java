/*
 * Handles the disable switch. It vibrates, stores the checked state under settings__disable, syncs
 * the preferences file and recolors the label. Then it starts task 1 and shows the dialog asking
 * to restart the system UI.
 */
package de.peldevel.apk.notifyclean;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DisableToggleListener implements CompoundButton.OnCheckedChangeListener {
  final Settings settings;
  private final ColorStateList colors;

  DisableToggleListener(Settings settings, ColorStateList colors) {
    this.settings = settings;
    this.colors = colors;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    VibrationSettings.enableVibrate(settings.context);
    // commit() writes synchronously, so the value is stored before the preferences are synced on
    // the next line.
    settings.prefs.edit().putBoolean("settings__disable", isChecked).commit();
    AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);
    // Checked shows red text; unchecked restores the color list captured at construction.
    if (isChecked) {
      buttonView.setTextColor(Color.RED);
    } else {
      buttonView.setTextColor(colors);
    }
    Main.startTask(1);
    Main.showRestartSystemUiDialog(settings.context);
  }
}
