/*
 * When run, closes all drawers of the main screen; the side-menu click listener posts it with a
 * delay.
 */
package de.peldevel.apk.notifyclean;

class DelayedHideRunnable implements Runnable {
  final SideMenuClickListener parent;

  DelayedHideRunnable(SideMenuClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.main.drawerLayout.closeDrawers();
  }
}
