package de.peldevel.apk.notifyclean;

class DeferredRunnable implements Runnable {
  final LogfileRefreshListener target;

  DeferredRunnable(LogfileRefreshListener target) {
    this.target = target;
  }

  @Override
  public void run() {
    // Reloads the owner's log once this runnable is run.
    target.logfile.reload();
  }
}
