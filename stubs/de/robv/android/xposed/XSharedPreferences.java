// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Xposed framework API (no registry serves it): read-only access to another
 * package's shared preferences, without that package's Context. The file is
 * {@code <data dir of the package>/shared_prefs/<name>.xml}; the data dir comes from the package
 * manager of this process (under Robolectric the app and the module share one process), else it is
 * /data/data/<package>. The file is read through Android's own SharedPreferences. When nothing can
 * be read, every getter returns its default.
 */
public final class XSharedPreferences {
    private final SharedPreferences preferences;

    public XSharedPreferences(String packageName, String prefFileName) {
        SharedPreferences found = null;
        try {
            Context context = ActivityThread.currentApplication();
            String dataDir = null;
            try {
                dataDir = context.getPackageManager().getApplicationInfo(packageName, 0).dataDir;
            } catch (Throwable t) {
                // not installed here: the standard place
            }
            if (dataDir == null) {
                dataDir = new File(new File(Environment.getDataDirectory(), "data"), packageName).getPath();
            }
            File file = new File(new File(dataDir, "shared_prefs"), prefFileName + ".xml");
            found = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        } catch (Throwable t) {
            // no context to read with: defaults only
        }
        preferences = found;
    }

    /**
     * Only three getters exist here; Xposed's class implements SharedPreferences, with getLong,
     * contains, getAll and reload as well.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }
}
