/*
 * Handles a tap on a row of the main list. The row position is mapped through IntBuffer to an
 * index into the app entry list, the chosen entry is logged when choice logging is on, the choice
 * is recorded in Constants, and the Notes activity is opened.
 */
package de.peldevel.apk.notifyclean;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.IntBuffer;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

import java.util.ArrayList;

class MainItemClickListener implements AdapterView.OnItemClickListener {

    final Main main;
    private final ArrayList list;

    MainItemClickListener(final Main main, final ArrayList list) {
        this.main = main;
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        int touchedShown;
        int touchedSaved;
        // touchedShown and touchedSaved hold the same index; list is raw, so each get is cast to
        // AppEntry, and an index outside the list throws here.
        touchedShown = IntBuffer.get(position);
        touchedSaved = touchedShown;

        VibrationSettings.enableVibrate(Main.appContext);

        // Clears any marked row before the new choice is recorded.
        Constants.markedRow = -1;

        Main.logIfEnabled("[CHOICER] touchedS r" + touchedShown + " '" + ((AppEntry) list.get(touchedSaved)).label + "' (" +
                ((AppEntry) list.get(touchedSaved)).packageName + ")", Constants.choiceLogging);

        main.openedDialog = true;

        // Set info for events after choicer opened
        Constants.selectedIndex = touchedSaved;
        // The mapped index and the raw row position are stored separately; they are equal only if
        // IntBuffer.get maps the position to itself.
        Constants.selectedPosition = position;

        // Launch Notes activity
        Intent intent = new Intent(main.getApplicationContext(), Notes.class);
        main.startActivity(intent);

    }

}
