/*
 * Change handler for the Tasker-allowed box. It sends a Tasker notification for
 * extended.appPackage with Main.appLabel, the tasker_allowd_changed text and true; the denied
 * listener sends false in the same place. A send that returns false writes a log message.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedTaskerAllowedListener implements CompoundButton.OnCheckedChangeListener {
  final Extended extended;

  ExtendedTaskerAllowedListener(Extended extended) {
    this.extended = extended;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // A failed send is only logged. The app view is redrawn either way.
    if (!TaskerNotifier.sendTaskerNotification(extended.context, extended.appPackage, Main.appLabel, extended.getString(R.string.tasker_allowd_changed), true)) {
      extended.logMessage("TASKER is not ready!");
    }
    extended.refreshAppView();
  }
}
