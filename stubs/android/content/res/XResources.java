// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package android.content.res;

import android.graphics.drawable.Drawable;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Xposed framework API (no registry serves it): resources whose entries a module
 * can replace. It wraps a package's real Resources and records each replacement and layout hook
 * under "package:type/name"; it does not rewrite lookups.
 */
public class XResources extends Resources {
    /** Replacements for this package's resources. */
    public final Map<String, Object> replacements = new LinkedHashMap<>();
    /** Replacements that apply to every package. */
    public static final Map<String, Object> systemWideReplacements = new LinkedHashMap<>();
    /** Callbacks for layouts of every package. */
    public static final Map<String, List<XC_LayoutInflated>> systemWideLayoutHooks = new LinkedHashMap<>();

    @SuppressWarnings("deprecation")
    public XResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    static String key(String pkg, String type, String name) {
        return pkg + ":" + type + "/" + name;
    }

    public void setReplacement(String pkg, String type, String name, Object replacement) {
        replacements.put(key(pkg, type, name), replacement);
    }

    public static void setSystemWideReplacement(String pkg, String type, String name, Object replacement) {
        synchronized (systemWideReplacements) {
            systemWideReplacements.put(key(pkg, type, name), replacement);
        }
    }

    /**
     * Returns nothing in this stub, while Xposed's method returns an Unhook that removes the
     * callback again.
     */
    public static void hookSystemWideLayout(String pkg, String type, String name, XC_LayoutInflated callback) {
        synchronized (systemWideLayoutHooks) {
            String key = key(pkg, type, name);
            if (!systemWideLayoutHooks.containsKey(key)) {
                systemWideLayoutHooks.put(key, new ArrayList<XC_LayoutInflated>());
            }
            systemWideLayoutHooks.get(key).add(callback);
        }
    }

    /** Makes the drawable of a replaced resource on demand. */
    public abstract static class DrawableLoader {
        public DrawableLoader() {
        }

        public abstract Drawable newDrawable(XResources res, int id) throws Throwable;
    }
}
