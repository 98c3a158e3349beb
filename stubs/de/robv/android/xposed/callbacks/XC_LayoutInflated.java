// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;
import android.view.View;

/**
 * Stand-in for the Xposed framework API (no registry serves it): a callback for an inflated
 * layout. XResources records these; whoever inflates the layout calls handleLayoutInflated.
 */
public abstract class XC_LayoutInflated {

    public abstract void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable;

    /**
     * Xposed's param also carries resNames and variant.
     */
    public static class LayoutInflatedParam {
        public View view;
        public XResources res;
    }
}
