/*
 * A single instance, created when the class loads and reached through getInstance, keeps three
 * public strings that start null and that callers overwrite directly.
 */
package de.peldevel.apk.receiver.bean;

/**
 * Holds the last notification intent that opened the app.
 */
public class ReceiverState {

	private static final ReceiverState instance = new ReceiverState();

	public String action = null;
	public String extraName = null;
	public String packageName = null;

	public static ReceiverState getInstance() {
		return instance;
	}
}
