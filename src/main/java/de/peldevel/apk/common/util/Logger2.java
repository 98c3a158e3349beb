/*
 * The hook side's log setup; init accepts a tag and keeps no state.
 */
package de.peldevel.apk.common.util;

/**
 * Log setup of the hook side. The hook writes its own log file, so there is nothing to set up.
 */
public class Logger2 {

	public static void init(String tag) {
	}
}
