package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

/**
 * Change handler for the Tasker-denied box. It sends a notification for extended.appPackage with
 * Main.appLabel, the tasker_denied_changed text and false as its last argument, which is true in
 * the allowed listener. A false result is logged as "TASKER is not ready!".
 */
class ExtendedTaskerDeniedListener implements CompoundButton.OnCheckedChangeListener {

    final Extended extended;

    ExtendedTaskerDeniedListener(Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The toggle state is not passed on. The view is refreshed even when sending to Tasker
        // fails.
        if (!TaskerNotifier.sendTaskerNotification(extended.context,
                extended.appPackage, Main.appLabel, extended.getString(R.string.tasker_denied_changed), false)) {
            extended.logMessage("TASKER is not ready!");
        }
        extended.refreshAppView();
    }
}
