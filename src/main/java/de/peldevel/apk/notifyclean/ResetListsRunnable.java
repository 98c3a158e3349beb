package de.peldevel.apk.notifyclean;

class ResetListsRunnable implements Runnable {
  final Main main;

  ResetListsRunnable(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    // Closes the drawers first, then unlocks the left and the right list.
    main.drawerLayout.closeDrawers();
    main.drawerLayout.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED, main.leftMenuList);
    main.drawerLayout.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED, main.rightMenuList);
  }
}
