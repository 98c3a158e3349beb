/*
 * Caches a list row's four views so getView can skip repeated lookups.
 */
package de.peldevel.apk.notifyclean.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView icon;
    ImageView excludeIcon;
    TextView title;
    TextView countText;
}
