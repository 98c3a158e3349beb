/*
 * On cancel, triggers the vibration feedback helper with the pattern editor's context, then
 * dismisses the dialog.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class PattEditCancelListener implements DialogInterface.OnCancelListener {
  final PattEdit pattEdit;

  PattEditCancelListener(PattEdit pattEdit) {
    this.pattEdit = pattEdit;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    VibrationSettings.enableVibrate(pattEdit.context);
    dialog.dismiss();
  }
}
