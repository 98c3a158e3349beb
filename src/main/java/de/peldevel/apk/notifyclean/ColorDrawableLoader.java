/*
 * Supplies a resource replacement that ignores the resources and id it is given and returns a new
 * ColorDrawable of the color fixed at construction on every request.
 */
package de.peldevel.apk.notifyclean;

import android.content.res.XResources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

class ColorDrawableLoader extends XResources.DrawableLoader {


	// constructor
	final Xreszs owner;
	private final int color;

	ColorDrawableLoader(Xreszs owner, int color) {
		this.owner = owner;
		this.color = color;
	}


	// loader
	@Override
	public Drawable newDrawable(XResources res, int id) {
		return new ColorDrawable(color);
	}

}
