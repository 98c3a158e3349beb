// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package android.content.res;

import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Xposed framework API (no registry serves it): the resources of the module's own
 * APK, found as the installed package whose source path is the module path, so that the module's R
 * ids resolve inside another package.
 */
public class XModuleResources extends Resources {
    @SuppressWarnings("deprecation")
    private XModuleResources(Resources module) {
        super(module.getAssets(), module.getDisplayMetrics(), module.getConfiguration());
    }

    /**
     * origRes is ignored here and only an installed package's path is found; Xposed loads the APK
     * at modulePath itself and takes display metrics and configuration from origRes.
     */
    public static XModuleResources createInstance(String modulePath, XResources origRes) {
        PackageManager manager = ActivityThread.currentApplication().getPackageManager();
        for (ApplicationInfo info : manager.getInstalledApplications(0)) {
            if (modulePath != null && modulePath.equals(info.sourceDir)) {
                try {
                    return new XModuleResources(manager.getResourcesForApplication(info));
                } catch (PackageManager.NameNotFoundException e) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("no module at " + modulePath);
    }

    /** A reference to module resource {@code id}, usable as a replacement in the original resources. */
    public Forward fwd(int id) {
        return new Forward(this, id);
    }

    public static final class Forward {
        public final Resources resources;
        public final int id;

        Forward(Resources resources, int id) {
            this.resources = resources;
            this.id = id;
        }
    }
}
