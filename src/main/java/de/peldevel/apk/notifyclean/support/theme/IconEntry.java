/*
 * Holds an icon drawable resource id, its display label and an optional url.
 */
package de.peldevel.apk.notifyclean.support.theme;

public class IconEntry
{
	public String label;
	public int iconRes;
	public String url;

	public IconEntry(int n_iconRes, String n_label, String n_url) 
	{
		label = n_label;
		iconRes = n_iconRes;
		url = n_url;
	}

}
