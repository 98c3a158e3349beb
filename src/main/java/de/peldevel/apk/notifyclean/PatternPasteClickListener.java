package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Answer handler for the paste dialog on the pattern editor. On the positive button it reads the
 * head and text last stored under settings__clip_head and settings__clip_text in the default
 * preferences. It writes them into the editHead and editText fields as whole-line patterns.
 * Vibration uses the application context and the preferences use pattEdit.context, which resolve
 * to the same default preference file.
 */
class PatternPasteClickListener implements DialogInterface.OnClickListener {
  final PattEdit pattEdit;

  PatternPasteClickListener(PattEdit pattEdit) {
    this.pattEdit = pattEdit;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {

      // Only the positive button acts. Negative and neutral leave the fields unchanged.
      case DialogInterface.BUTTON_POSITIVE:
        VibrationSettings.enableVibrate(pattEdit.getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pattEdit.context);
        // A missing key gives "", so an empty clip still writes ^$, a pattern that matches only
        // empty text.
        String headPattern = prefs.getString("settings__clip_head", "");
        // Stored patterns become anchored regexes with dots escaped: a.b turns into ^a\.b$, and an
        // empty pattern into ^$.
        String textPattern = prefs.getString("settings__clip_text", "");
        ((TextView) pattEdit.findViewById(R.id.editHead)).setText("^" + headPattern.replace(".", "\\.") + "$");
        ((TextView) pattEdit.findViewById(R.id.editText)).setText("^" + textPattern.replace(".", "\\.") + "$");
        break;

      case DialogInterface.BUTTON_NEGATIVE:
        break;

      case DialogInterface.BUTTON_NEUTRAL:
        break;
    }
  }
}
