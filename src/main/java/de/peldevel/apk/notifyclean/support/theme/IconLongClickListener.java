package de.peldevel.apk.notifyclean.support.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class IconLongClickListener implements AdapterView.OnItemLongClickListener 
{
	private final Context context;

	IconLongClickListener(Context n_context)
	{
		super();
		context = n_context;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		VibrationSettings.enableVibrate(context);
		
		String url = ((IconEntry)AppIcons.icons.get(position)).url;
		
		// A null url returns false and leaves the long press unconsumed; both entries defined in
		// AppIcons have a null url, so they end here.
		boolean result = false;
		if (url != null)
		{
			if (url.contains("://") == false)
				url = "http://" + url;
			
		    context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url) ));
		    result = true;
		}
	    
		return result;
	}
	
}
