/*
 * Wraps MenuItem.setShowAsAction behind the API level given at construction and exposes the
 * platform's show-as-action constants as instance fields for callers to combine.
 */
package de.peldevel.apk.ui.support;

import android.view.MenuItem;

/**
 * Places menu items in the action bar, which exists from API level 11.
 */
public class ActionMenuHelper {

	public final int showNever = MenuItem.SHOW_AS_ACTION_NEVER;
	public final int showIfRoom = MenuItem.SHOW_AS_ACTION_IF_ROOM;
	public final int showAlways = MenuItem.SHOW_AS_ACTION_ALWAYS;
	public final int showWithText = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	/** Mode of a screen's single action item. */
	public final int actionFlags = showIfRoom;

	private final int apiLevel;

	public ActionMenuHelper(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public void setShowAsAction(MenuItem item, int flags) {
		// Below level 11 the item is left untouched; the flags are passed on as given, without any
		// check.
		if (apiLevel >= 11)
			item.setShowAsAction(flags);
	}
}
