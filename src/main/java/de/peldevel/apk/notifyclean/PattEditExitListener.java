/*
 * Handles the exit confirmation dialog. The positive button triggers vibration feedback with the
 * application context and finishes the pattern editor; negative and neutral buttons do nothing.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class PattEditExitListener implements DialogInterface.OnClickListener {
  final PattEdit pattEdit;

  PattEditExitListener(PattEdit pattEdit) {
    this.pattEdit = pattEdit;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {

      case DialogInterface.BUTTON_POSITIVE:
        VibrationSettings.enableVibrate(pattEdit.getApplicationContext());
        pattEdit.finish();
        break;

      case DialogInterface.BUTTON_NEGATIVE:
        break;

      case DialogInterface.BUTTON_NEUTRAL:
        break;
    }
  }
}
