/*
 * Makes every check change on the attached button, on or off, refresh the app view of the owning
 * Extended screen; the state itself is not stored here.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedToggleListener3 implements CompoundButton.OnCheckedChangeListener {

    final Extended extended;

    ExtendedToggleListener3(final Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        extended.refreshAppView();
    }
}
