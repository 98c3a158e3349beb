/*
 * Caches an icon row's image and text views for reuse.
 */
package de.peldevel.apk.notifyclean.support.theme;

import android.widget.ImageView;
import android.widget.TextView;

class IconViewHolder
{
	ImageView icon;
	TextView text;
}
