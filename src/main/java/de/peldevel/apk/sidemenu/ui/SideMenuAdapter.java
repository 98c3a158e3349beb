/*
 * Extends ArrayAdapter so each title row also shows the icon at the same position, placed at the
 * start or end of the text depending on the flag given at construction.
 */
package de.peldevel.apk.sidemenu.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Side menu rows: the title with its icon, on the left for the left list and on the right for the
 * right list.
 */
public class SideMenuAdapter extends ArrayAdapter<String> {

	private final int[] icons;
	private final boolean left;

	public SideMenuAdapter(Context context, int layoutRes, String[] titles, int[] icons, boolean left) {
		super(context, layoutRes, titles);
		this.icons = icons;
		this.left = left;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs layoutRes to be a bare TextView layout; ArrayAdapter's default getView
		// requires that too when no text view id is given.
		TextView row = (TextView) super.getView(position, convertView, parent);
		// Positions past the end of icons get 0, which means no drawable.
		int icon = position < icons.length ? icons[position] : 0;
		// All four drawable slots are set on every call, so a recycled row never keeps the icon it
		// showed before.
		if (left) {
			row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		} else {
			row.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
		}
		return row;
	}
}
