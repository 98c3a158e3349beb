/*
 * On cancel, triggers the vibration feedback helper with the log file's context and then dismisses
 * the dialog.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DialogCancelListener implements DialogInterface.OnCancelListener {
  final Logfile logfile;

  DialogCancelListener(Logfile logfile) {
    this.logfile = logfile;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    VibrationSettings.enableVibrate(logfile.context);
    dialog.dismiss();
  }
}
