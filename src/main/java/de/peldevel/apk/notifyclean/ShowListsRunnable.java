package de.peldevel.apk.notifyclean;

class ShowListsRunnable implements Runnable {
  final Main main;

  ShowListsRunnable(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    // Applies the same value, 2, to the left list and then the right list.
    main.drawerLayout.a(2, main.leftMenuList);
    main.drawerLayout.a(2, main.rightMenuList);
  }
}
