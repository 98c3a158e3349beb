/*
 * Resource replacement that returns a new ColorDrawable of the color given at construction for
 * every request, whatever resources or id are passed in.
 */
package de.peldevel.apk.notifyclean;

import android.content.res.XResources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

class FillColorLoader extends XResources.DrawableLoader {


	// constructor
	final Xreszs owner;
	private final int color;

	FillColorLoader(Xreszs owner, int color) {
		this.owner = owner;
		this.color = color;
	}


	// loader
	@Override
	public Drawable newDrawable(XResources res, int id) {
		return new ColorDrawable(color);
	}

}
