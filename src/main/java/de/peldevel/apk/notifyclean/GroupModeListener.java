/*
 * Maps the chosen button of an icon-grouping radio group to an integer 1 to 4, stored as
 * "settings__groupys", and keeps a linked check box in step. The fourth choice stores 4, unchecks
 * the box and disables it; any other choice re-enables it. Preferences are then synced and
 * Main.startTask(1) is called.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class GroupModeListener implements RadioGroup.OnCheckedChangeListener {

    final Settings settings;
    private final RadioGroup group;
    private final CheckBox checkBox;

    GroupModeListener(final Settings settings, final RadioGroup group, final CheckBox checkBox) {
        this.settings = settings;
        this.group = group;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The selection is read from the group given at construction, not from the callback's
        // argument; each branch compares it with the id of a view looked up in the Settings
        // layout.
        final int rButtonId = this.group.getCheckedRadioButtonId();

        if (rButtonId == (settings.findViewById(R.id.radioNotify__icogrouper_enabled).getId())) {
            settings.prefs.edit().putInt("settings__groupys", 1).commit();
        }
        // Values 2 and 3 are stored only while Constants.dismissOnClick is true; otherwise the
        // previous value stays, though the box is still re-enabled and the task still started.
        if (rButtonId == (settings.findViewById(R.id.radioNotify__icogrouper_everybut).getId())) {
            if (Constants.dismissOnClick) {
                settings.prefs.edit().putInt("settings__groupys", 2).commit();
            }
        }
        if (rButtonId == (settings.findViewById(R.id.radioNotify__icogrouper_nonexcpt).getId())) {
            if (Constants.dismissOnClick) {
                settings.prefs.edit().putInt("settings__groupys", 3).commit();
            }
        }
        if (rButtonId == (settings.findViewById(R.id.radioNotify__icogrouper_disabled).getId())) {

            settings.prefs.edit().putInt("settings__groupys", 4).commit();

            // enableVibrate is called here only when the box was already unchecked; a checked box
            // is unchecked instead.
            if (this.checkBox.isChecked()) {
                this.checkBox.setChecked(false);
            } else {
                VibrationSettings.enableVibrate(settings.context);
            }
            this.checkBox.setEnabled(false);

        } else {
            this.checkBox.setEnabled(true);
            VibrationSettings.enableVibrate(settings.context);
        }

        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        Main.startTask(1);

    }
}
