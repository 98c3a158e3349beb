/*
 * Raw Comparator that orders AppEntry objects by their label strings, ignoring case.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.notifyclean.adapter.AppEntry;

import java.util.Comparator;

/**
 * Perform alphabetical comparison of application entry objects.
 */
public class NameComparator implements Comparator {
    final Main owner;
    public NameComparator(Main owner) {
        this.owner = owner;
    }
    public final int compareNames(AppEntry object1, AppEntry object2) {
        return object1.label.compareToIgnoreCase(object2.label);
    }
    @Override
    public final int compare(Object object1, Object object2) {
        // Arguments that are not AppEntry instances throw ClassCastException. A null label throws
        // NullPointerException from compareToIgnoreCase.
        return compareNames((AppEntry)object1, (AppEntry) object2);
    }
}
