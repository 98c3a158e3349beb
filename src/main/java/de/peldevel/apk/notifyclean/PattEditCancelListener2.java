/*
 * When the pattern edit dialog is cancelled, enableVibrate is called with the PattEdit context and
 * the dialog is dismissed; nothing else is changed.
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class PattEditCancelListener2 implements DialogInterface.OnCancelListener {

    final PattEdit pattEdit;

    PattEditCancelListener2(PattEdit pattEdit) {
        this.pattEdit = pattEdit;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        VibrationSettings.enableVibrate(pattEdit.context);
        dialog.dismiss();
    }

}
