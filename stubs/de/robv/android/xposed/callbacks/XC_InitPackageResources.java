// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

/** Stand-in for the Xposed framework API (no registry serves it): the resources-loaded parameter. */
public abstract class XC_InitPackageResources {

    public static class InitPackageResourcesParam {
        public String packageName;
        public XResources res;
    }
}
