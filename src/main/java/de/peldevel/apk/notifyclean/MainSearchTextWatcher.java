/*
 * Filters the current app list as the user types in the search field. Only afterTextChanged acts;
 * the other two TextWatcher callbacks are empty.
 */
package de.peldevel.apk.notifyclean;

import android.text.Editable;
import android.text.TextWatcher;

import de.peldevel.apk.notifyclean.adapter.AppListAdapter;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

import java.util.Locale;

class MainSearchTextWatcher implements TextWatcher {
    final Main main;

    MainSearchTextWatcher(Main main) {
        this.main = main;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // enableVibrate is called on every edit, even when there is no adapter to filter.
        VibrationSettings.enableVibrate(Main.appContext);
        AppListAdapter adapter = (AppListAdapter) main.currentAdapter();
        // A null adapter means the edit is ignored. Otherwise the adapter filters by the
        // lowercased text, and notifyDataSetChanged redraws the list.
        if (adapter != null) {
            // The filter text is read from myFilterEdit rather than s, lowercased with the default
            // locale. notifyDataSetChanged then redraws the list.
            adapter.filter(main.myFilterEdit.getText().toString().toLowerCase(Locale.getDefault()));
            adapter.notifyDataSetChanged();
        }
    }
}
