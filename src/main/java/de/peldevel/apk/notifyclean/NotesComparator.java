package de.peldevel.apk.notifyclean;

import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import java.util.Comparator;

/**
 * Sorts notes by key and, for equal keys, by label, both ignoring case.
 */
public class NotesComparator implements Comparator {
	final Notes notes;

	public NotesComparator( Notes notes ) {
		this.notes = notes;
	}

	public int compareNotes( NotifyItem a, NotifyItem b ) {
		// Keys differing only in case, e.g. "Mail" and "mail", count as equal and go on to the labels.
		int byKey = a.key.compareToIgnoreCase( b.key );
		return byKey != 0 ? byKey : a.label.compareToIgnoreCase( b.label );
	}

	@Override
	public int compare( Object o1, Object o2 ) {
		return compareNotes( (NotifyItem) o1, (NotifyItem) o2 );
	}
}
