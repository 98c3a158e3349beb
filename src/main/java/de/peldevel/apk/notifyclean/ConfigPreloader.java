/*
 * Runnable that calls ConfigLoader.loadConfig once and discards any Throwable, so the lookup can
 * run on a background thread.
 */
package de.peldevel.apk.notifyclean;

/**
 * preload service configuration
 */
class ConfigPreloader implements Runnable {

	@Override
    public void run () {
        try {
            ConfigLoader.loadConfig ();
        } catch (Throwable t) {
            // ignored
        }
    }

}
