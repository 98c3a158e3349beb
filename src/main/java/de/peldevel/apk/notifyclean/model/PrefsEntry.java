/*
 * Serializable record of strings: key starts as the self-notification key, head as the empty-head
 * constant, and all the others as empty strings.
 */
package de.peldevel.apk.notifyclean.model;

import de.peldevel.apk.notifyclean.config.Constants;

import java.io.Serializable;

public class PrefsEntry implements Serializable
{
	public String key = Constants.selfNotificationKey;
	public String label = "";
	public String url = "";
	public String note = "";
	public String head = Constants.EMPTY_HEAD;
	public String body = "";
	public String expa = "";
	public String line = "";
	
	public PrefsEntry()
	{
	}
}
