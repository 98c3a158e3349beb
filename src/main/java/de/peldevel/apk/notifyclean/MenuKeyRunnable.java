package de.peldevel.apk.notifyclean;

import android.view.Gravity;

class MenuKeyRunnable implements Runnable {
  final Main main;

  MenuKeyRunnable(Main main) {
    this.main = main;
  }

  @Override
  public void run() {
    // Checks both LEFT and RIGHT. Only when neither holds is e called with LEFT.
    if ((main.drawerLayout.g(Gravity.LEFT)) || (main.drawerLayout.g(Gravity.RIGHT))) {
      main.drawerLayout.b();
    } else {
      main.drawerLayout.e(Gravity.LEFT);
    }
  }
}
