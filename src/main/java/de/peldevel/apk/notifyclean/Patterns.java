/*
 * Lists the stored patterns of the app chosen by the "position" extra in Main.pendingList, sorted
 * by PatternsComparator and drawn by SimpleNotifyAdapter. onCreate only sets the layout and the
 * "<add>" row; onResume does the rest each time the screen comes back, so changes saved in
 * PattEdit show up on return. Item clicks and the add row go to listeners built with this
 * activity.
 */
package de.peldevel.apk.notifyclean;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.notifyclean.pattern.SimpleNotifyAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class Patterns extends ListActivity
{
	String appKey = "";
	/**
	 * When the package has patterns this is the same list object held in Main.patternMap, so
	 * sorting it reorders the shared list in place.
	 */
	ArrayList patterns;
	Context context;
	/**
	 * Filled from the intent on every resume.
	 */
	int appPosition = -1;
	void logDebug(String dMsg, Boolean dEnabled)
	{
		if( dEnabled )
			Log.v(getString(R.string.app_name), dMsg);
	}

    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        AppIcons.applyActionBarIcon(this);
        setContentView(R.layout.patterns);
        
        context = this;
        ((TextView)findViewById(R.id.pattern_add)).setText("<"+ context.getText(R.string.patterns_add) +">");
        ((TextView)findViewById(R.id.pattern_add)).setPadding(8, 22, 8, 23);
        
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	VibrationSettings.enableVibrate(getApplicationContext());
		switch( item.getItemId() )
		{
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

    @Override
	protected void onResume()
	{
		super.onResume();
       
       // --- check if started with parameter 
       appPosition = getIntent().getExtras().getInt("position");

       // --- get application entry from pending list
       AppEntry app = null;
       try
       {
    	   // An out-of-range position throws and is swallowed, leaving app null.
    	   app = Main.pendingList.get(appPosition);
       }
       catch (Exception e) { }
       // Unlike PattEdit, the screen stays open but gets no header or adapter.
       if(app == null)
       {
    	   	System.out.println("[NotifyClean] app is null !!!");
    	   	return;
       }
        
       appKey = app.packageName;

 		((TextView) findViewById(R.id.heeeader)).setText(app.label);
 		// A new drawable from the constant state, mutated, so the bounds set here leave app.icon
 		// itself unchanged; setCompoundDrawables draws using these 69 by 69 bounds.
 		Drawable ico = app.icon.getConstantState().newDrawable();
 		ico.mutate().setBounds(0, 0, 69, 69);
 		((TextView) findViewById(R.id.heeeader)).setCompoundDrawables(ico, null, null, null);

        // --- retrieve pattern ArrayList from map
        logDebug("[PATTERNS] app: "+appKey, Constants.patternLogging);
		patterns = Main.patternMap.get(appKey);
		// An empty list is shown but not stored in the map.
		if(patterns == null)
			patterns = new ArrayList();
		
        // --- sort patterns by pattern and use custom adapter to render patterns
		Collections.sort(patterns, new PatternsComparator(this));
		setListAdapter(new SimpleNotifyAdapter(context, R.layout.packg_items, patterns, appKey));

        // --- enable support for filtering
        final ListView listView = (ListView) findViewById(android.R.id.list);
        // Typing filters the list through the adapter's filter.
        listView.setTextFilterEnabled(true);
        
        // --- set event listeners for list and add pattern
        listView.setOnItemClickListener(new PatternItemClickListener(this));
		((TextView) findViewById(R.id.pattern_add)).setOnClickListener(new PatternAddClickListener(this));
	}
}
