package de.peldevel.apk.notifyclean;

import android.view.Gravity;

class MenuKeyRunnable implements Runnable {
  final Main main;

  MenuKeyRunnable(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    // Checks both LEFT and RIGHT. Only when neither is open is the LEFT drawer opened.
    if ((main.drawerLayout.isDrawerOpen(Gravity.LEFT)) || (main.drawerLayout.isDrawerOpen(Gravity.RIGHT))) {
      main.drawerLayout.closeDrawers();
    } else {
      main.drawerLayout.openDrawer(Gravity.LEFT);
    }
  }
}
