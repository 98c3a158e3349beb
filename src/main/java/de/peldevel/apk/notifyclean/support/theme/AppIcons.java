/*
 * Keeps the selectable app icons and which one is active, and stores that index and an Xposed flag
 * in the default shared preferences. State is loaded lazily from preferences by the first public
 * call that needs it. setActive and setXposed write preferences and then enable or disable the
 * matching Launch and Xposed components. showDialog lists the icons and wires click, long-click
 * and dismiss listeners that call back into this class. applyActionBarIcon puts the active icon on
 * the activity's action bar by reflection.
 */
package de.peldevel.apk.notifyclean.support.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ListView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class AppIcons
{
	/**
	 * The order of entries matters: an entry's index is what is stored as active and what is
	 * appended to component names, so index 0 maps to Launch0 and Xposed0.
	 */
	final static ArrayList icons;

	static 
	{
		icons = new ArrayList(Arrays.asList(new IconEntry[] {
			new IconEntry(R.drawable.appicon0, "icon_author", null),
			new IconEntry(R.drawable.appicon1, "icon_artist", null)
		}));
	}
	
	static int active = 0;
	static private boolean xposedEnabled = false;
	
	static private boolean loaded = false;
	
	static public int count()
	{
		return icons.size();
	}
	
	static public void showDialog(Context context)
	{
		ensureLoaded(context);
		
		Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.icons_dialog);
		dialog.setTitle(context.getString(R.string.settings_change_icon_get));
		// The title icon comes from the stored choice, which ensureLoaded has read just above.
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getActiveIconRes(context));
		ListView listView = (ListView)dialog.findViewById(R.id.list);
		
	    listView.setAdapter(new IconAdapter(context, R.layout.icons_items, icons));
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new IconLongClickListener(context));
		listView.setOnItemClickListener(new IconClickListener(context, dialog));
		
		dialog.setOnDismissListener(new DismissListener(context));
		dialog.show();
	}

	static public void setXposed(Context context, boolean enable)
	{
		ensureLoaded(context);
		
		xposedEnabled = enable;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("appicons__xposed", xposedEnabled).commit();
		
		updateComponents(context);
	}
	
	private static Method getActionBarMethod = null;
	private static Method setIconMethod = null;
	
	static public int getActiveIconRes(Context context)
	{
		ensureLoaded(context);
		
		return ((IconEntry)icons.get(active)).iconRes;
	}
	
	static void setActive(Context context, int index)
	{
		// The click listener gets here after showDialog has already loaded state, so a later lazy
		// load cannot overwrite this value.
		active = index;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("appicons__active", active).commit();
		
		updateComponents(context);
		
	}

	static public boolean isXposedEnabled(Context context)
	{
		ensureLoaded(context);
		return xposedEnabled;
	}
	
	static public void applyActionBarIcon(Context context)
	{
		// the action bar only exists above API level 10, so it is reached via reflection
		if (AndroidUtils.getSdkVersion() > 10)
		{	
			ensureLoaded(context);
			
			try
			{
				// Both Method objects are cached in static fields after the first lookup. Any
				// failure, including a null action bar, is swallowed and leaves the icon
				// unchanged.
				if (getActionBarMethod == null)
					getActionBarMethod = Activity.class.getDeclaredMethod("getActionBar");
				
				Object actionBar = getActionBarMethod.invoke(context);
				
				if (setIconMethod == null)
					setIconMethod = actionBar.getClass().getDeclaredMethod("setIcon", int.class);
				
				setIconMethod.invoke(actionBar, getActiveIconRes(context));
			}
			catch (Throwable ignored)
			{
			}
		}
	}
	
	
	private static void ensureLoaded(Context context)
	{
		if (loaded)
			return;
		
		// The flag is set first, so a repeat call never rereads preferences, even when the reads
		// below throw.
		loaded = true;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		active = prefs.getInt("appicons__active", 0);
		xposedEnabled = prefs.getBoolean("appicons__xposed", false);
	}
	
	private static void updateComponents(Context context)
	{
		String pkg = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		
		// only the active icon's components stay enabled; the Launch one also needs Xposed mode off
		for (int n=0; n<icons.size(); n++)
		{
			// For example, with active 1 and Xposed off, Launch1 and Xposed1 are enabled and
			// Launch0 and Xposed0 are disabled; with Xposed on, Launch1 is disabled as well.
			int state = (n == active && xposedEnabled == false) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			
			try
			{				
				// A failing call is ignored so the loop goes on with the remaining components.
				pm.setComponentEnabledSetting(new ComponentName(pkg, pkg+".Launch"+n), state, PackageManager.DONT_KILL_APP);
			}
			catch (Throwable ignored)
			{
			}
			
			state = (n == active) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

			try
			{				
				pm.setComponentEnabledSetting(new ComponentName(pkg, pkg+".Xposed"+n), state, PackageManager.DONT_KILL_APP);
			}
			catch (Throwable ignored)
			{
			}
		}
	}
}
