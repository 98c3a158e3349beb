/*
 * Fills icon-picker rows from IconEntry items, showing each entry's drawable and a text. Views are
 * reused through an IconViewHolder tag, so inflation and view lookup happen only for new rows.
 */
package de.peldevel.apk.notifyclean.support.theme;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.R;

import java.util.ArrayList;

public class IconAdapter extends ArrayAdapter 
{
	Context context;
	int layoutRes;
	ArrayList items = null;

	public IconAdapter(Context n_context, int n_layoutRes, ArrayList n_items) 
	{
		super(n_context, n_layoutRes, n_items);
		context = n_context;
		layoutRes = n_layoutRes;
		items = n_items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		IconViewHolder holder;
		
		// A reused view was inflated by this adapter earlier, so its tag already holds the holder.
		if (convertView != null)
			holder = (IconViewHolder)convertView.getTag();
		else
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutRes, parent, false);

			holder = new IconViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.icn);
			holder.text = (TextView)convertView.findViewById(R.id.txt);

			convertView.setTag(holder);
		}

		holder.icon.setImageDrawable(context.getResources().getDrawable(((IconEntry)items.get(position)).iconRes));

		// Row 0 shows the app name instead of its stored label; every other row shows its
		// IconEntry label string as stored.
		if (position == 0)
			holder.text.setText(context.getString(R.string.app_name));
		else
			holder.text.setText(((IconEntry)items.get(position)).label);			
			
		return convertView;
	}

}
