/*
 * Reacts to each check change of its compound button by calling Extended.refreshAppView, whatever
 * the button or its new state.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedOptionListener8 implements CompoundButton.OnCheckedChangeListener{
    final Extended extended;

    ExtendedOptionListener8(Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        extended.refreshAppView();
    }
}
