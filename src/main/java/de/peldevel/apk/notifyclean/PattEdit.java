/*
 * Edits one notification pattern, a key and label pair, for the app picked by position in
 * Main.pendingList, reading and writing that app's list in the shared Main.patternMap. onCreate
 * resolves the app and pattern from intent extras into static fields, fills both edit fields with
 * the stored values or defaults, and closes itself when no app is found. Menu items, and on SDK 10
 * and below the button row, lead to savePattern or to confirmation dialogs whose listeners act
 * back on this activity. Saving replaces the edited entry, skips exact duplicates, persists
 * through Main.flushClient, requests a refresh and finishes.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.peldevel.apk.ui.support.ActionMenuHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class PattEdit extends Activity
{
	/**
	 * Menu item ids, all offsets from Menu.FIRST; ITEM_DELETE is added only when an existing
	 * pattern is edited.
	 */
	final int ITEM_DELETE = Menu.FIRST;
	final int ITEM_BACK   = Menu.FIRST + 1;
	final int ITEM_SAVE   = Menu.FIRST + 2;
	final int ITEM_PASTE  = Menu.FIRST + 3;
	
	/**
	 * Static, so shared by every instance; onCreate overwrites all three from the intent. A
	 * patternPosition below zero marks a new pattern.
	 */
	static	int     appPosition = -1;
	static	int     patternPosition = -1;
	static AppEntry app = null;
	Context context;
	
	/**
	 * Lets onPrepareOptionsMenu skip vibration on its first call only.
	 */
	boolean firstMenuPrepare = true;
	
	/**
	 * Key comes from the editHead field and label from editText, in that order, matching how
	 * onCreate filled them.
	 */
	final void savePattern()
	{
		NotifyItem newItem = new NotifyItem( ((TextView) findViewById(R.id.editHead)).getText().toString(),
				                             ((TextView) findViewById(R.id.editText)).getText().toString() ); 

		// --- retrieve pattern ArrayList from map
		ArrayList entries;
		// Null when the package has no patterns yet; a fresh list is then used and stored by the
		// put below.
		entries = Main.patternMap.get(app.packageName);
		if(entries == null)
			entries = new ArrayList();
		// --- remove the old pattern, the new one is added below
		if( patternPosition >= 0 )
			entries.remove( patternPosition );
		
		// An identical key and label pair is never stored twice. Example: editing entry 2 to equal
		// entry 0 removes entry 2 first, finds entry 0, and adds nothing, so the list shrinks by
		// one.
		boolean known = false;
		for(Iterator it = entries.iterator() ; it.hasNext();)
		{
			NotifyItem element=(NotifyItem) it.next();
			if( element.key.equals(newItem.key) &&
				element.label.equals(newItem.label) )
			{
					known = true;
					break;
			}
		}
		if( !known )
			entries.add(newItem);
		
		// Needed for the new-list case; for an existing list it stores the same object again.
		Main.patternMap.put(app.packageName, entries);
		// Persist first, then ask for the package to be refreshed, then leave the editor.
		Main.flushClient();
		Main.requestRefresh(app.packageName);
		finish();
	}
	
	/**
	 * Only a Yes button is set; saying no means cancelling the dialog, for example with the back
	 * key, which PattEditCancelListener2 handles.
	 */
	final void confirmDelete()
	{
	    PattEditDeleteClickListener patternDeleteListener = new PattEditDeleteClickListener(this);
		PattEditCancelListener2 dismissListener = new PattEditCancelListener2(this);
		
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle(getString(R.string.app_name));
		alertBox.setMessage(getString(R.string.patterns_butt_del)+"?");
		
		// set a positive/yes button and create a listener
		alertBox.setPositiveButton(getString(R.string.yes), patternDeleteListener);
		alertBox.setCancelable(true);
		alertBox.setOnCancelListener(dismissListener);
		alertBox.create().show();
	}
	
	/**
	 * Same dialog shape as confirmDelete; the paste itself happens in PatternPasteClickListener on
	 * Yes.
	 */
	private void confirmPaste()
	{
		PatternPasteClickListener patternPasteListener = new PatternPasteClickListener(this);
		PattEditCancelListener   dismissListener = new PattEditCancelListener(this);

		AlertDialog.Builder pasteBox = new AlertDialog.Builder(this);
		pasteBox.setTitle(getString(R.string.app_name));
		pasteBox.setMessage(getString(R.string.clipboard_menu_paste)+"?");

		pasteBox.setPositiveButton(getString(R.string.yes), patternPasteListener);
		pasteBox.setCancelable(true);
		pasteBox.setOnCancelListener(dismissListener);
		pasteBox.create().show();

	}
	
	/**
	 * Leaving needs a Yes; cancelling the dialog goes to PattEditDismissListener and keeps the
	 * editor open.
	 */
	final void confirmBack()
	{
	    PattEditExitListener patternListener = new PattEditExitListener(this);
		PattEditDismissListener dismissListener = new PattEditDismissListener(this);
		
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle(getString(R.string.app_name));
		alertBox.setMessage(getString(R.string.patterns_butt_back)+"?");
		
		// set a positive/yes button and create a listener
	    alertBox.setPositiveButton(getString(R.string.yes), patternListener);
		alertBox.setCancelable(true);
		alertBox.setOnCancelListener(dismissListener);
		alertBox.create().show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		ActionMenuHelper amh = new ActionMenuHelper(AndroidUtils.getSdkVersion());

		MenuItem menuItem;

		// A new pattern has nothing stored to delete, so its menu gets no delete entry.
		if( patternPosition >= 0 )
		{
			menuItem = menu.add(0, ITEM_DELETE, 0, getString(R.string.patterns_butt_del));
			amh.setShowAsAction(menuItem, amh.showNever);
			menuItem.setIcon(R.drawable.ic_delete_white_24dp);
		}

		menuItem = menu.add(0, ITEM_BACK,   0, getString(R.string.patterns_butt_back));
		amh.setShowAsAction(menuItem, amh.showNever);
		menuItem.setIcon(R.drawable.ic_close_white_24dp);

		menuItem = menu.add(0, ITEM_SAVE,   0, getString(R.string.patterns_butt_save));
		// Save is the only item asking to show its text in the action bar; delete and back ask
		// never to be shown there.
		amh.setShowAsAction(menuItem, amh.showIfRoom | amh.showWithText);
		menuItem.setIcon(R.drawable.ic_done_white_24dp);

		menuItem = menu.add(0, ITEM_PASTE, 0, getString(R.string.clipboard_menu_paste));
		amh.setShowAsAction(menuItem, amh.showIfRoom);
		menuItem.setIcon(R.drawable.ic_content_paste_white_24dp);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The first preparation only clears the flag; later ones call enableVibrate.
		if (firstMenuPrepare)
		{
			firstMenuPrepare = false;
		}
		else
		{
			VibrationSettings.enableVibrate(context);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Vibration is enabled for every selection, even ids passed on to super.
		VibrationSettings.enableVibrate(getApplicationContext());
		switch (item.getItemId())
		{
			case ITEM_DELETE:
			{
				confirmDelete();
				break;
			}
			case ITEM_SAVE:
			{
				savePattern();
				break;
			}
			case ITEM_BACK:
			{
				confirmBack();
				break;
			}
			case ITEM_PASTE:
			{
				confirmPaste();
				break;
			}
			// The action bar home or up button goes through the same confirmation as Back.
			case android.R.id.home:
			{
				confirmBack();
				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	void logDebug(String dMsg, Boolean enabled)
	{
		if( enabled )
			Log.v(getString(R.string.app_name), dMsg);
	}
	
	/**
	 * The back key never leaves directly; it asks first.
	 */
	@Override
	public void onBackPressed()
	{
		confirmBack();
	}
	
    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        AppIcons.applyActionBarIcon(this);
        setContentView(R.layout.pattedit);
        
        context = this;

        // --- get the ID we check for the pattern and the app
        appPosition = getIntent().getExtras().getInt("position_app");
        // Index into the package's pattern list in Main.patternMap.
        patternPosition = getIntent().getExtras().getInt("position_pat");

        // --- retrieve application entry from the pending list
        app = null;
        try
        {
        	// An out-of-range position throws and is swallowed, which leaves app null. The editor
        	// then closes, as it has no app to edit.
        	app = Main.pendingList.get(appPosition);
        }
        catch (Exception e) { }
        // finish plus return keeps the rest of onCreate from using a null app.
        if(app == null)
        {
        	System.out.println("[NotifyClean] app is null !!!");
        	finish();
        	return;
        }

		// --- check for pattern ID: set default values or fill gui with previous values
		// if -1, means no previous values:
		// FYI the pattern ID is the index in the ArrayList from the map with all patterns per application (package name)
        String key;
        String label;
        // Decides the defaults below, whether the delete button is enabled and, via
        // patternPosition, whether the menu has a delete entry.
        boolean isNew = (patternPosition < 0)?true:false;
		if(isNew)
		{
			key = "^.*$";
			label = "^.*$";
		} else {
			// Requires the package to have a list holding at least patternPosition + 1 entries.
			key =   Main.patternMap.get(app.packageName).get(patternPosition).key;
			label = Main.patternMap.get(app.packageName).get(patternPosition).label;
		}
		
		// --- disable delete button in case its a pattern with default values
		((Button)findViewById(R.id.buttonDel)).setEnabled( !isNew );
		
		// --- put values into gui components
		((TextView)findViewById(R.id.editHead)).setText(key);
		((TextView)findViewById(R.id.editText)).setText(label);

		// Above SDK 10 the same actions are in the options menu, so the on-screen button row is
		// hidden.
		if ( AndroidUtils.getSdkVersion() > 10 )
		{
			((LinearLayout) findViewById(R.id.buttonRow)).setVisibility(View.GONE);
		}
    }

	/**
	 * Button listeners are attached anew on each resume; each wraps this activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
        
        // --- debug info
        logDebug("[PATTEDIT] app: "+app.packageName, Constants.patternLogging);
        // --- attach listeners to buttons
        ((Button)findViewById(R.id.buttonDel)).setOnClickListener( new PattEditDeleteButtonListener(this) );
        ((Button)findViewById(R.id.buttonSave)).setOnClickListener( new PattEditSaveButtonListener(this) );
        ((Button)findViewById(R.id.buttonBack)).setOnClickListener( new PattEditBackButtonListener(this) );		
	}
}
