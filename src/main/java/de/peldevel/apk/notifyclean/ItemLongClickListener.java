package de.peldevel.apk.notifyclean;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.IntBuffer;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

import java.util.ArrayList;

/**
 * Long-press handler. It consumes the event only when dismissOnClick is set; otherwise it returns
 * false so normal handling continues.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final ArrayList items;
    final Main main;

    ItemLongClickListener (Main main, ArrayList items) {
        this.main = main;
        this.items = items;
    }

    @Override
    public boolean onItemLongClick (AdapterView adapterView, View view, int position, long id) {
        // position is the visible row and IntBuffer maps it to the index into items. Both are
        // stored in Constants before Extended starts: the index in selectedIndex and the row in
        // selectedPosition.
        int arrayIndex = IntBuffer.get (position);
        if (Constants.dismissOnClick) {
            VibrationSettings.enableVibrate (Main.appContext);
            Constants.markedRow = -1;
            Main.logIfEnabled ("[CHOICER] touchedL r"+arrayIndex+" '"+((AppEntry) items.get (arrayIndex)).label+"' ("+((AppEntry) items.get (arrayIndex)).packageName+")", Constants.choiceLogging);
            main.openedRestore = true;
            Constants.selectedIndex = arrayIndex;
            Constants.selectedPosition = position;
            Intent sintent = new Intent (main.getApplicationContext (), Extended.class);
            main.startActivity (sintent);
            return true;
        }
        return false;
    }
}
