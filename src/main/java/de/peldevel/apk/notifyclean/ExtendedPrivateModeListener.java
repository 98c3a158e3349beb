/*
 * Change handler of the private-mode box on the Extended screen, where view is the linked box it
 * may switch on. Example: on API 23, checking while view is unchecked calls setChecked(true). On
 * API 19, or when unchecking, only refreshAppView runs.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;

class ExtendedPrivateModeListener implements CompoundButton.OnCheckedChangeListener {
	final Extended extended;
	private final CheckBox view;

	ExtendedPrivateModeListener( Extended extended, CheckBox view ) {
		this.extended = extended;
		this.view = view;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		// from API 21 on, turning this on also turns on the linked box
		if (AndroidUtils.getSdkVersion() >= 21 &&
				isChecked &&
				!view.isChecked()) {
			// This branch skips the refresh; setChecked fires the linked box's own change listener
			// instead.
			view.setChecked( true );
		} else
			extended.refreshAppView();
	}
}
