/*
 * Runs when a hooked layout is inflated and applies one tint color to each view named in
 * targetIds. Each id is resolved with owner.idType and owner.resourcePackage. Views that are
 * missing are skipped, and each id is handled in its own try, so one failure does not stop the
 * others.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

class LayoutTintHook extends XC_LayoutInflated {


	// constructor
	final Xreszs owner;
	private final String[] targetIds;
	private final int tintColor;

	LayoutTintHook(Xreszs owner, String[] targetIds, int tintColor) {
		this.owner = owner;
		this.targetIds = targetIds;
		this.tintColor = tintColor;
	}


	// callback
	@Override
	public void handleLayoutInflated(final LayoutInflatedParam liparam) {
		for (String item : targetIds) try {
			// Position 14 of targetIds must name a progress bar and position 15 a button. Every
			// other id is treated as a TextView. With fewer than 16 entries this indexing throws
			// for each item and nothing is tinted.
			if (item.equals(targetIds[14])) {
				ProgressBar view = (ProgressBar) liparam.view.findViewById(liparam.res.getIdentifier(item, owner.idType, owner.resourcePackage));
				if (view == null) continue;
				Drawable drawable = view.getProgressDrawable();
				if (drawable == null) continue;
				// The filter is put on the existing progress drawable, which is then set back on
				// the bar.
				drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
				view.setProgressDrawable(drawable);
			}
			else if (item.equals(targetIds[15])) {
				Button view = (Button) liparam.view.findViewById(liparam.res.getIdentifier(item, owner.idType, owner.resourcePackage));
				if (view == null) continue;
				view.setTextColor(tintColor);
			} else {
				TextView view = (TextView) liparam.view.findViewById(liparam.res.getIdentifier(item, owner.idType, owner.resourcePackage));
				if (view == null) continue;
				view.setTextColor(tintColor);
			}
		} catch (Throwable ignored) { }
	}

}
