/*
 * Handles side-menu item clicks. It vibrates, marks the position in both the left and right lists,
 * maps it to a command id and runs the matching action on the main screen. On layouts that are not
 * tablet layouts, the drawers close 250 ms later.
 */
package de.peldevel.apk.notifyclean;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.ui.support.ScreenUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SideMenuClickListener implements AdapterView.OnItemClickListener {
  final Main main;

  SideMenuClickListener(Main main) {
    this.main = main;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    VibrationSettings.enableVibrate(Main.appContext);
    main.leftMenuList.setItemChecked(position, true);
    main.rightMenuList.setItemChecked(position, true);
    int command = -1;
    try {
      // menuIds is indexed from position minus 1, e.g. position 3 reads menuIds[2]. Position 0 or
      // past the end throws, so command stays -1, which matches no case.
      command = main.menuIds[position - 1];
    } catch (Exception ex) {}
    switch (command) {
      case 1:
        main.confirmClose();
        break;
      case 2:
        main.confirmReload();
        break;
      case 3:
        main.openSettings();
        break;
      case 4:
        main.confirmAllApps();
        break;
      case 5:
        // Clear notes dialog
        main.confirmClearNotes();
        break;
      case 6:
        main.openAbout();
        break;
      case 7:
        main.openHelp();
        break;
      case 8:
        main.showLogfile();
        break;
      default:
        break;
    }
    // if it's PHONE close it slowly
    if (!ScreenUtils.usesTabletLayout(Main.appContext)) {
      // A new Handler on the calling thread delays the drawer close by 250 ms.
      new Handler().postDelayed(new DelayedHideRunnable(this), 250);
    }
  }
}
