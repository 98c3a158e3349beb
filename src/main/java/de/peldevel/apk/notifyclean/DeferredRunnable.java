package de.peldevel.apk.notifyclean;

class DeferredRunnable implements Runnable {
  final TaskOwner target;

  DeferredRunnable(TaskOwner target) {
    this.target = target;
  }

  @Override
  public void run() {
    // Starts the owner's task once this runnable is run.
    target.task.start();
  }
}
