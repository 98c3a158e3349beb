/*
 * An activity that shows a confirm dialog on create. Its yes button gets a DialogClickListener
 * holding the starting intent, and cancelling goes to a DialogCancelListener; both receive this
 * activity twice, as context and as itself. runImport copies every Boolean, Integer, Long, Float
 * or String extra into the private "import" preferences, keyed by the extra's name, and then
 * finishes the activity.
 */
package de.peldevel.apk.notifyclean.donate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.peldevel.apk.notifyclean.R;

/**
 * Started by another app. Asks first; yes stores the extras that the starting intent hands over
 * in preferences of their own, cancel closes. They stay apart from the settings, so no import
 * reaches a setting that the screens offer only in full mode.
 */
public class Import extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.import_question));
        // The intent is read here, at create time, and handed on, so the listener works with the
        // extras the activity was started with.
        dialog.setPositiveButton(getString(R.string.yes), new DialogClickListener(this, this, getIntent()));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogCancelListener(this, this));
        dialog.create().show();
    }

    // each extra of a plain type is stored under its own name
    void runImport(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Other extra types, such as Double, arrays or bundles, are skipped, and so is a null
            // value, which matches no instanceof.
            SharedPreferences.Editor editor = context.getSharedPreferences("import", Context.MODE_PRIVATE).edit();
            // Keys already stored are overwritten; keys missing from the intent keep their old
            // values, since nothing is cleared.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                }
            }
            // commit writes synchronously, so the values are on disk before finish.
            editor.commit();
        }
        // finish runs even when there are no extras, so the activity always closes after
        // runImport.
        finish();
    }
}
