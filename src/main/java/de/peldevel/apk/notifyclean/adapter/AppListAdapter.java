/*
 * Backs a filterable, fast-scrollable list of AppEntry rows. filter() writes the indices of
 * matching entries into the shared IntBuffer while holding its lock. getCount, getItemId, getEntry
 * and getView then read that buffer to turn a visible row number into an index in items, so filter
 * must run before the list is drawn, as the constructor does. The section index is built once,
 * over the whole items list. getView colours each row from the app's state held in Main's static
 * maps and in Constants.markedRow.
 */
package de.peldevel.apk.notifyclean.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.Main;
import de.peldevel.apk.notifyclean.R;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.IntBuffer;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

public class AppListAdapter extends ArrayAdapter implements SectionIndexer {
    Context context;
    int layoutResId;
    ArrayList items = null;
    /**
     * Maps a section number to the first items index whose label starts with that section's
     * letter.
     */
    LinkedHashMap sectionToPosition;
    /**
     * Maps every items index to the section number it falls in.
     */
    LinkedHashMap positionToSection;
    /**
     * Uppercased first letters in order of first appearance, returned as the fast-scroll labels.
     */
    Object[] sections;

    public AppListAdapter(final Context context, final int layoutResourceId, final ArrayList items) {
        super(context, layoutResourceId, items);
        this.context = context;
        layoutResId = layoutResourceId;
        this.items = items;

        filter(null);

        buildSectionIndex(items);
    }

    /**
     * Builds the fast-scroll index over the full items list, not the filtered view. Section
     * numbers start at 0, one per first letter, and each item records the section number current
     * at its index.
     */
    private void buildSectionIndex(final ArrayList items) {
        final LinkedHashSet sectionList = new LinkedHashSet();
        sectionToPosition = new LinkedHashMap();
        positionToSection = new LinkedHashMap();
        int sectionPos = -1;
        for (int i = 0; i < items.size(); i++) {
            // Labels "apple", "Avocado", "banana" give sections [A, B], sectionToPosition {0=0,
            // 1=2} and positionToSection {0=0, 1=0, 2=1}. A letter seen again later starts no new
            // section, so with "a", "b", "a2" the last index stays in section 1. A label must be
            // non-empty, or substring(0, 1) throws.
            if (sectionList.add(((AppEntry) items.get(i)).label.substring(0, 1).toUpperCase(Locale.ENGLISH))) {
                sectionToPosition.put(++sectionPos, i);
            }
            positionToSection.put(i, sectionPos);
        }
        sections = sectionList.toArray();
    }

    /**
     * id is a visible row number, and IntBuffer maps it to the items index.
     */
    public AppEntry getEntry(final int id) {
        return (AppEntry) items.get(IntBuffer.get(id));
    }

    public void filter(final String filter) {
        synchronized (IntBuffer.lock) {
            // A blank or whitespace-only filter counts as no filter.
            if (filter != null && filter.trim().length() != 0) {
                IntBuffer.reset(items.size());
                // Matching ignores case: the filter and every compared field are lowercased with
                // Locale.ENGLISH.
                final String filterLower = filter.toLowerCase(Locale.ENGLISH);
                all:
                for (int pos = 0; pos < items.size(); pos++) {
                    // check label and package name
                    if (((AppEntry) items.get(pos)).label.toLowerCase(Locale.ENGLISH).contains(filterLower) || ((AppEntry) items.get(pos)).packageName.toLowerCase(Locale.ENGLISH).contains(filterLower)) {
                        // A label or package match adds the entry once and skips the slower search
                        // through its texts.
                        IntBuffer.add(pos);
                        continue;
                    }

                    // get all texts for this package and search there
                    final ArrayList texts = Main.recordMap.get(((AppEntry) items.get(pos)).packageName);
                    // skip when no texts or too many
                    if (texts == null || texts.size() > 69) {
                        continue;
                    }

                    // search all texts and add if found
                    for (final Object entry : texts) {
                        final NotifyItem text = (NotifyItem) entry;
                        // skip the every-notification entry and compare everything else
                        if (!text.key.equals(Constants.everyNotificationKey)) {
                            if (text.key.toLowerCase(Locale.ENGLISH).contains(filterLower) || text.label.toLowerCase(Locale.ENGLISH).contains(filterLower)) {
                                IntBuffer.add(pos);
                                // continue all moves on to the next app, so an app with several
                                // matching texts is added only once.
                                continue all;
                            }
                        }
                    }
                }
            } else {
                // With no filter, only the fallback size is set to the full list length, and
                // nothing is added.
                IntBuffer.setFallbackSize(items.size());
            }
        }
    }

    @Override
    public int getCount() {
        // The row count follows the last filter() result, not items.size().
        return IntBuffer.size();
    }

    @Override
    public Object getItem(final int id) {
        return getEntry(id);
    }

    @Override
    public long getItemId(final int id) {
        // Ids are items indices, so an app keeps the same id when the filter changes.
        return IntBuffer.get(id);
    }

    @Override
    public int getPositionForSection(int section) {
        // Negative sections are clamped at 0. The index must exist in sectionToPosition, or
        // unboxing the null result throws.
        return (Integer) sectionToPosition.get(section < 0 ? 0 : section);
    }

    @Override
    public int getSectionForPosition(final int position) {
        int section = 0;
        try {
            // A position missing from the map yields null, and unboxing it throws. The exception
            // is caught, so section 0 is returned.
            section = (Integer) positionToSection.get(position);
        } catch (final Exception ignored) {
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(final int pos, View row, final ViewGroup parent) {
        // pos is the visible row. position is the index into items, and markedRow is compared with
        // it below.
        final int position = IntBuffer.get(pos);
        ViewHolder holder;
        // Recycled rows carry their ViewHolder in the tag, so the view lookups run only when a row
        // is first inflated.
        if (row == null) {
            // context must be an Activity here, or the cast throws.
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.icn);
            holder.title = (TextView) row.findViewById(R.id.txt);
            holder.excludeIcon = (ImageView) row.findViewById(R.id.exc);
            holder.countText = (TextView) row.findViewById(R.id.cld);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final AppEntry app = (AppEntry) items.get(position);
        // The exclude icon is always set, to the empty icon when the app is not excluded, so a
        // recycled row loses an earlier app's marker.
        holder.excludeIcon.setImageDrawable(Main.dontTrackMap.contains(app.packageName) ? Main.dontTrackIcon : Main.emptyIcon);
        holder.icon.setImageDrawable(app.icon);
        holder.title.setText(app.label);

        // A zero count clears the text, so a recycled row shows no stale number.
        if (app.notificationCount > 0) {
            holder.countText.setText(String.valueOf(app.notificationCount));
        } else {
            holder.countText.setText("");
        }

        // background color and pattern marker
        final ArrayList configuredItems = Main.configuredApps.get(app.packageName);
        // The background is decided in layers, and later calls override earlier ones. The base is
        // red for apps with configured items or a pattern, or a lighter red resource if any
        // configured item uses the every-notification key; otherwise it is transparent. Teal
        // follows if the extended flags hold "inversed_logic", then blue for the marked row. The
        // base layer always sets a colour, so a recycled row never keeps an old one.
        if ((configuredItems != null && configuredItems.size() > 0) || Main.patternMap.containsKey(app.packageName)) {
            boolean strictMode = false;
            if (configuredItems != null) {
                for (final Object configuredItem : configuredItems) {
                    if (((NotifyItem) configuredItem).key.equals(Constants.everyNotificationKey)) {
                        strictMode = true;
                        break;
                    }
                }
            }
            if (strictMode) {
                row.setBackgroundColor(context.getResources().getColor(R.color.lred));
            } else {
                row.setBackgroundColor(Color.RED);
            }
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        // Any failure while reading the extended flags leaves the earlier colour in place.
        try {
            final HashSet extendedFlags = Main.extendedMap.get(app.packageName);
            if (extendedFlags != null && extendedFlags.contains("inversed_logic")) {
                row.setBackgroundColor(context.getResources().getColor(R.color.teal));
            }
        } catch (Throwable t) {
            // ignore
        }

        // mark the entry at Constants.markedRow
        if (Constants.markedRow >= 0) {
            // A negative markedRow marks nothing. The comparison uses the items index, so the mark
            // stays with the app through filtering.
            if (Constants.markedRow == position) {
                row.setBackgroundColor(Color.BLUE);
            }
        }
        return row;
    }
}
