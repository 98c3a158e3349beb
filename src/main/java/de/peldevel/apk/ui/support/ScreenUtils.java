/*
 * Reads the current configuration to decide screen classes by dp thresholds.
 */
package de.peldevel.apk.ui.support;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size classes: tablet from 600dp smallest width, compact below 360dp width.
 */
public class ScreenUtils {

	public static boolean usesTabletLayout(Context context) {
		return isTablet(context, context.getResources().getConfiguration());
	}

	public static boolean isTablet(Context context, Configuration config) {
		// A null config falls back to the context's current one.
		return (config != null ? config : context.getResources().getConfiguration()).smallestScreenWidthDp >= 600;
	}

	public static boolean isCompact(Context context) {
		// Uses the current width, not the smallest, so rotating a phone can change the result;
		// exactly 360dp is not compact.
		return context.getResources().getConfiguration().screenWidthDp < 360;
	}
}
