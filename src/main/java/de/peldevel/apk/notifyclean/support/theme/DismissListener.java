/*
 * When the dialog is dismissed, calls VibrationSettings.enableVibrate and then calls dismiss
 * again, ignoring any exception from that second call.
 */
package de.peldevel.apk.notifyclean.support.theme;

import android.content.Context;
import android.content.DialogInterface;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DismissListener implements DialogInterface.OnDismissListener 
{
	private final Context context;

	DismissListener(Context n_context)
	{
		super();
		context = n_context;
	}


	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		VibrationSettings.enableVibrate(context);
		
		try
		{
			dialog.dismiss();
		}
		catch (Throwable e)
		{
		}
	}
	
}
