/*
 * Caches a row's two text views and its inversed-logic flag.
 */
package de.peldevel.apk.notifyclean.pattern;

import android.widget.TextView;

class RowHolder
{
	TextView headView;
	TextView textView;
	boolean inversed = false;
}
