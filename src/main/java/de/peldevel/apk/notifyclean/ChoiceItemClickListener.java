/*
 * Toggles one notification entry of the owning Notes screen in Main.configuredApps, which maps a
 * package name to its selected NotifyItem list, and repaints the tapped row to match. Tapping a
 * stored entry removes it. Tapping a new entry appends it, unless the list already holds the
 * everyNotificationKey entry; then the list is replaced by the tapped item alone and the anynote
 * view is reset. Both paths end by calling Main.requestRefresh for the package.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import java.util.ArrayList;

class ChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final Notes owner;

    ChoiceItemClickListener(Notes owner) {this.owner = owner; }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        VibrationSettings.enableVibrate(owner.context);

        NotifyItem item = owner.appNotifications.get(position);
        // Creates the package's list on first use, so the get calls below always find a list.
        if (Main.configuredApps.get(owner.packageName) == null)
            Main.configuredApps.put(owner.packageName, new ArrayList<NotifyItem>());

        // An entry matches only when both key and label are equal. item is swapped for the stored
        // instance so remove() drops that exact object.
        boolean remove=false;
        if (Main.configuredApps.get(owner.packageName) != null)
            for (NotifyItem entry : Main.configuredApps.get(owner.packageName))
                if ((entry.key.equals(item.key))&&(entry.label.equals(item.label))) {
                        remove=true;
                    item = entry;
                }

        if (remove) { // remove
            ArrayList<NotifyItem> selected = Main.configuredApps.get(owner.packageName);
            selected.remove(item);
            Main.configuredApps.put(owner.packageName, selected);
            v.setBackgroundColor(Color.TRANSPARENT);
            owner.logIfEnabled("[CHOICER] remove r" + position + " '" + item.key + " -- " + item.label + "'", Constants.choiceLogging);
        } else {
            boolean anyMarked = false;
            if (Main.configuredApps.get(owner.packageName) != null)
                for (NotifyItem entry : Main.configuredApps.get(owner.packageName))
                    if (entry.key.equals(Constants.everyNotificationKey))
                        anyMarked = true;
            // Example: with [X, Y] stored and neither keyed everyNotificationKey, tapping Z gives
            // [X, Y, Z]. If X were the everyNotificationKey entry, the list would become [Z]
            // instead.
            if (!anyMarked) { // insert
                ArrayList<NotifyItem> selected = Main.configuredApps.get(owner.packageName);
                selected.add(item); // put at the end
                Main.configuredApps.put(owner.packageName, selected);
            } else {
                ArrayList<NotifyItem> selected = new ArrayList<>();
                selected.add(item);
                Main.configuredApps.put(owner.packageName, selected);
                ((TextView) owner.findViewById(R.id.anynote)).setBackgroundColor(Color.TRANSPARENT);
                ((TextView) owner.findViewById(R.id.anynote)).setBackgroundDrawable(Main.itemBackground);
                ((TextView) owner.findViewById(R.id.anynote)).setPadding(8, 22, 8, 23);
            }
            // Selected rows are painted teal when owner.inversedLogic is set and red otherwise.
            v.setBackgroundColor(owner.inversedLogic?owner.getResources().getColor(R.color.teal):Color.RED);
            owner.logIfEnabled("[CHOICER] select r" + position + " '" + item.key + " -- " + item.label + "'", Constants.choiceLogging);
            Main.flushClient();
        }

        Main.requestRefresh(owner.packageName);
    }
}
