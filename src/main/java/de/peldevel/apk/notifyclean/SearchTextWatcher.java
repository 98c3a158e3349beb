/*
 * Text watcher on Main's search field. After each edit, it lowercases the whole text, passes it to
 * the current AppListAdapter's filter and notifies the adapter. The other two watcher callbacks
 * are empty.
 */
package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.notifyclean.adapter.AppListAdapter;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

import java.util.Locale;

class SearchTextWatcher implements TextWatcher {
    final Main owner;
    private final EditText searchBox;

    SearchTextWatcher(Main owner, EditText search) {
        this.owner = owner;
        this.searchBox = search;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This call and the cursor reveal run on every change, including programmatic setText("")
        // calls.
        VibrationSettings.enableVibrate(Main.appContext);
        searchBox.setCursorVisible(true);
        // The adapter is skipped when currentAdapter() returns null, so edits before a list exists
        // only show the cursor.
        AppListAdapter adapter = ((AppListAdapter) owner.currentAdapter());
        if (adapter != null) {
            // Lowercasing uses the device's default locale. Example: "Mail" is filtered as "mail".
            adapter.filter(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
