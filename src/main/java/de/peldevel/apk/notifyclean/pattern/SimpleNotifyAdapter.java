/*
 * Fills list rows from NotifyItem entries with their key and label, and gives every row the same
 * color: teal under inversed logic, red otherwise. Views are reused through a RowHolder tag, so
 * inflation and the flag lookup run once per new view.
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

import java.util.ArrayList;

public class SimpleNotifyAdapter extends ArrayAdapter 
{
	Context context;
	int layoutRes;
	ArrayList items = null;
	String listKey;

	public SimpleNotifyAdapter(Context n_context, int n_layoutRes, ArrayList n_items, String n_listKey) 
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
		RowHolder holder;
		
		if (convertView == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutRes, parent, false);

			holder = new RowHolder();
			holder.headView = (TextView)convertView.findViewById(R.id.head);
			holder.textView = (TextView)convertView.findViewById(R.id.text);
			
			try
			{
				// A null map entry throws into the catch, which leaves the flag false.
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
			holder = (RowHolder)convertView.getTag();
		}

    	NotifyItem item = (NotifyItem)items.get(position);
		holder.headView.setText(item.key);
		holder.textView.setText(item.label);
        	
      	// There is no match check here; the holder's flag alone picks the color, so every row of
      	// one list looks the same.
      	convertView.setBackgroundColor(holder.inversed ? context.getResources().getColor(R.color.teal) : Color.RED);
		
		return convertView;
	}

}
