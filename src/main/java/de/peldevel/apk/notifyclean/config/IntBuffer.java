/*
 * Maps row positions of the filtered list to indexes in the full list, with all state static.
 * reset must run before add, and setFallbackSize switches to identity mode until the next reset.
 * Nothing here takes lock; it is there for callers.
 */
package de.peldevel.apk.notifyclean.config;

/**
 * The rows of the filtered app list: position in the view -> index into the full list. In
 * identity mode (no filter) every index is shown.
 */
public class IntBuffer {

	public static final Object lock = new Object();

	private static int[] indexes = new int[0];
	private static int count = 0;
	/** Size in identity mode; -1 while the list of indexes is used. */
	private static int fallbackSize = -1;

	/**
	 * Capacity fixes how many add calls fit; one more than that throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void reset(int capacity) {
		indexes = new int[capacity];
		count = 0;
		fallbackSize = -1;
	}

	public static void add(int index) {
		indexes[count++] = index;
	}

	public static void setFallbackSize(int size) {
		fallbackSize = size;
	}

	public static int size() {
		return fallbackSize >= 0 ? fallbackSize : count;
	}

	public static int get(int position) {
		// Example: after reset(3), add(7), add(2), get(1) is 2; after setFallbackSize(5), get(4)
		// is 4.
		return fallbackSize >= 0 ? position : indexes[position];
	}
}
