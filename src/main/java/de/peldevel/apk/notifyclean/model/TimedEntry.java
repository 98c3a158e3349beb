/*
 * Serializable record that pairs a title, a text and a tag with the time the constructor ran.
 */
package de.peldevel.apk.notifyclean.model;

import java.io.Serializable;
import java.util.Date;

public class TimedEntry implements Serializable
{
	public Date created = null;
	public String title = null;
	public String text = null;
	public String tag = null;
	
	public TimedEntry(String n_title, String n_text, String n_tag)
	{
		created = new Date();
		title = n_title;
		text = n_text;
		tag = n_tag;
	}
}
