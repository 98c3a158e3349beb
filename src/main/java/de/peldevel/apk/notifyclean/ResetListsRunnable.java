package de.peldevel.apk.notifyclean;

class ResetListsRunnable implements Runnable {
  final Main main;

  ResetListsRunnable(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    // Calls b first, then applies 0 to the left and the right list.
    main.drawerLayout.b();
    main.drawerLayout.a(0, main.leftMenuList);
    main.drawerLayout.a(0, main.rightMenuList);
  }
}
