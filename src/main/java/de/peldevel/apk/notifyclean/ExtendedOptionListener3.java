/*
 * Redraws the app view through Extended.refreshAppView on each check change, without reading which
 * button changed or its state.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedOptionListener3 implements CompoundButton.OnCheckedChangeListener {
    final Extended extended;

    ExtendedOptionListener3(Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        extended.refreshAppView();
    }

}
