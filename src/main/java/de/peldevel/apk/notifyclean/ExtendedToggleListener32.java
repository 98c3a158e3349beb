/*
 * Refreshes the owning extended screen's app view on every toggle change, ignoring which button
 * changed and its new state.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

class ExtendedToggleListener32 implements CompoundButton.OnCheckedChangeListener {
  final Extended extended;

  ExtendedToggleListener32(Extended extended) {
    this.extended = extended;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    extended.refreshAppView();
  }
}
