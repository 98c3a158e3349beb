package de.peldevel.apk.notifyclean;

class ShowListsRunnable implements Runnable {
  final Main main;

  ShowListsRunnable(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    // Applies the same lock mode, LOCKED_OPEN, to the left list and then the right list.
    main.drawerLayout.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.leftMenuList);
    main.drawerLayout.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.rightMenuList);
  }
}
