/*
 * Serializable key and label pair shown in list rows and compared as a pair.
 */
package de.peldevel.apk.notifyclean.pattern;

import java.io.Serializable;

public class NotifyItem implements Serializable {
	public String key;
	public String label;
	
	public NotifyItem(String n_key, String n_label) {
		key = n_key;
		label = n_label;
	}
}
