/*
 * Orders NotifyItem objects by key and, when the keys are equal, by label; both comparisons ignore
 * case.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import java.util.Comparator;

public class PatternsComparator implements Comparator {
	final Patterns patterns;

	public PatternsComparator( Patterns patterns ) {
		this.patterns = patterns;
	}

	public int comparePatterns( NotifyItem a, NotifyItem b ) {
		// For keys "Mail" and "mail", equals fails, so compareToIgnoreCase on the keys decides and
		// returns 0 without comparing labels.
		return !a.key.equals( b.key ) ?
				a.key.compareToIgnoreCase( b.key ) :
				a.label.compareToIgnoreCase( b.label );
	}

	@Override
	public int compare( Object o1, Object o2 ) {
		return comparePatterns( (NotifyItem) o1, (NotifyItem) o2 );
	}
}
