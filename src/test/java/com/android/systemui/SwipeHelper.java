/*
 * Declares only the nested callback interface, so test code that uses the type compiles and runs.
 */
package com.android.systemui;

import android.view.View;

/** Test input: SystemUI's long-press interface, which the Android jar lacks. */
public class SwipeHelper {
	public interface LongPressListener {
		boolean onLongPress(View v, int x, int y);
	}
}
