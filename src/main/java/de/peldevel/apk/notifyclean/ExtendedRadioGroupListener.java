/*
 * Calls Extended.refreshAppView whenever the checked radio button in the group changes; the group
 * and checkedId are not read.
 */
package de.peldevel.apk.notifyclean;

import android.widget.RadioGroup;

class ExtendedRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    final Extended extended;

    ExtendedRadioGroupListener(Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        extended.refreshAppView();
    }
}
