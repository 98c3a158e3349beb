/*
 * Handles a tap in the icon dialog: calls VibrationSettings.enableVibrate, stores the tapped index
 * as the active icon, refreshes only if the choice changed, then closes the dialog.
 */
package de.peldevel.apk.notifyclean.support.theme;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class IconClickListener implements AdapterView.OnItemClickListener 
{
	private final Context context;
	private final Dialog dialog;

	IconClickListener(Context n_context, Dialog n_dialog)
	{
		super();
		context = n_context;
		dialog = n_dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		VibrationSettings.enableVibrate(context);
		
		// This must be computed before setActive overwrites AppIcons.active, or it would always be
		// false.
		boolean changed = position != AppIcons.active;
		
		AppIcons.setActive(context, position);

		if (changed)
			AndroidUtils.refresh(context);

		try
		{
			dialog.dismiss();
		}
		catch (Throwable e)
		{
		}
	}
	
}
