/*
 * Saves the configured apps by Java-serialising a map of package name to item list into
 * "<appLabel>.packages" in the app's files directory. It then saves the patterns and starts
 * background task 4 for Main.pendingPackageName. Main.refreshBlocked stays true from the start of
 * the run to its end.
 */
package de.peldevel.apk.notifyclean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

class MainSavePackagesRunnable implements Runnable{
    final Main main;

    MainSavePackagesRunnable(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        // refreshBlocked is cleared only at the very end, after the file write, savePatterns and
        // the background task start.
        Main.refreshBlocked = true;
        Main.logIfEnabled("[configed] save", false);
        // only apps with at least one entry are written
        HashMap<String, ArrayList<String>> writeMap = new HashMap<>();
        for (String packageName : Main.configuredApps.keySet()) {
            ArrayList items = Main.configuredApps.get(packageName);
            if (items != null) {
                // Packages whose list is null or empty are left out; for example {a:[x], b:[]} is
                // written as {a:[x]}.
                if (items.size() > 0) writeMap.put(packageName, items);
            }
        }
        ObjectOutputStream oos = null;
        OutputStream os = null;
        try {
            os =
                    new FileOutputStream(
                            Main.appContext.getFilesDir().getAbsolutePath()
                                    + File.separator + Main.appLabel + ".packages");
            oos = new ObjectOutputStream(os);
            oos.writeObject(writeMap);
            os.close();
        } catch (Exception e) {
            // If the write fails, the stream is closed and the exception is dropped. The patterns
            // are still saved and the task is still started.
            try {
                os.close();
            } catch (Exception e1) {
            }
        }
        Main.savePatterns();
        Main.startBackgroundTask(4, Main.pendingPackageName);
        Main.refreshBlocked = false;
    }
}
