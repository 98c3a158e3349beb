/*
 * Links the main screen's drawer layout to the action bar. On each open or close it sets
 * skipMenuVibration and then rebuilds the options menu through a reflected method. Opening also
 * resets the app filter.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.EditText;

import de.peldevel.apk.notifyclean.adapter.AppListAdapter;

// makes the Drawer react on specific actions
class DrawerToggle extends ActionBarDrawerToggle {
  final Main main;

  DrawerToggle(Main main, Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
    super(activity, drawerLayout, openDescription, closeDescription);
    this.main = main;
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);
    // Set before the rebuild call; reflection errors are swallowed and the flag stays set.
    main.skipMenuVibration = true;
    try {
      main.invalidateOptionsMenuMethod.invoke(main);
    } catch (Throwable ex) {/* SUPRESS */}
    // reset the filter EditText if filled
    EditText searchEdit = (EditText) main.findViewById(R.id.search_edittext);
    // Only one branch runs: text present is just cleared; with none, the current adapter's filter
    // is reset to null, and a null adapter is skipped.
    if (searchEdit.getText().length() > 0) {
      searchEdit.setText("");
    } else {
      // clear filter
      AppListAdapter listAdapter = (AppListAdapter) main.currentAdapter();
      if (listAdapter != null) {
        listAdapter.filter(null);
      }
    }
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);
    main.skipMenuVibration = true;
    try {
      main.invalidateOptionsMenuMethod.invoke(main);
    } catch (Throwable ex) {/* SUPRESS */}
  }

}
