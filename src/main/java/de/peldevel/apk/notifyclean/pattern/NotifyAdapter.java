/*
 * Fills list rows from NotifyItem entries and marks each row whose key and label both match an
 * item in the configured list for listKey. Row views are reused through a MarkedRowHolder tag, so
 * inflation and the inversed-logic lookup run once per new view. Matching rows turn teal under
 * inversed logic and red otherwise; all other rows get no background.
 */
package de.peldevel.apk.notifyclean.pattern;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.Main;
import de.peldevel.apk.notifyclean.R;
import de.peldevel.apk.notifyclean.config.Constants;

import java.util.ArrayList;

public class NotifyAdapter extends ArrayAdapter 
{
	Context context;
	int layoutRes;
	ArrayList items = null;
	String listKey;

	public NotifyAdapter(Context n_context, int n_layoutRes, ArrayList n_items, String n_listKey) 
	{
		super(n_context, n_layoutRes, n_items);
		context = n_context;
		layoutRes = n_layoutRes;
		items = n_items;
		listKey = n_listKey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MarkedRowHolder holder;
		
		if (convertView == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutRes, parent, false);

			holder = new MarkedRowHolder();
			holder.headView = (TextView)convertView.findViewById(R.id.head);
			holder.textView = (TextView)convertView.findViewById(R.id.text);
			
			try
			{
				// A missing extendedMap entry throws here, and the catch turns that into plain
				// logic.
				holder.inversed = Main.extendedMap.get(listKey).contains("inversed_logic");
			}
			catch (Throwable e)
			{
				holder.inversed = false;
			}

			
			convertView.setTag(holder);
		}
		else
		{
			holder = (MarkedRowHolder)convertView.getTag();
		}

		NotifyItem item = (NotifyItem)items.get(position);
		// The self-notification entry shows the localized label in angle brackets, with an empty
		// second line, instead of its raw key and label.
		if (item.key.equals(Constants.selfNotificationKey))
		{
			String selfLabel = context.getString(R.string.selfm_notify);
			
			holder.headView.setText("<" + selfLabel + ">");
			holder.textView.setText("");
		}
		else
		{
			holder.headView.setText(item.key);
			holder.textView.setText(item.label);
		}
		
		boolean contained = false;

		if (Main.configuredApps.get(listKey) != null)
		{			
			ArrayList list = Main.configuredApps.get(listKey);
			                       
			// A match needs both key and label to be equal, so the same key under a different
			// label stays unmarked.
			for (int n=0; n<list.size(); n++)
			{
				NotifyItem configuredItem = (NotifyItem)list.get(n);
				if (configuredItem.key.equals(item.key) && configuredItem.label.equals(item.label))
					contained = true;
			}							
		}
			   
		if (contained)
		{
        	convertView.setBackgroundColor(holder.inversed ? context.getResources().getColor(R.color.teal) : Color.RED);
		}
		else
		{
        	// Zero clears the color, which a reused view needs because it may still carry the
        	// previous row's highlight.
        	convertView.setBackgroundColor(0);			
		}
		
		return convertView;
	}

}
