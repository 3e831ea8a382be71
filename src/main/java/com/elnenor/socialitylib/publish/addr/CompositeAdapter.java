/*
 * Presents several list adapters as one list, placing each adapter's rows after the rows of the
 * adapters added before it. Each position-based call walks the active adapters in order and
 * subtracts each child's count until the position falls inside one child, then forwards the local
 * position to that child. View types and section numbers are offset the same way, so values from
 * different children do not collide. A data-set observer registered on each added child relays its
 * change and invalidation events to this adapter's own observers.
 */
package com.elnenor.socialitylib.publish.addr;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Holds every added adapter with its enabled flag, and all lookups read from here.
     */
    protected AdapterList adapterList = new AdapterList();

    public CompositeAdapter() {
    }

    /**
     * Children start enabled. The observer makes a child's notifyDataSetChanged refresh the
     * combined list as well.
     */
    public void addAdapter(ListAdapter adapter) {
        adapterList.addAdapter(adapter);
        adapter.registerDataSetObserver(new ChildDataSetObserver());
    }

    protected List<ListAdapter> getAdapters() {
        return adapterList.getActiveAdapters();
    }

    /**
     * Returning false makes the list ask isEnabled for each row, and that call is passed to the
     * child that owns the row.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Sums the counts of the active children, so counts of 3 and 5 give 8.
     */
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : getAdapters()) {
            count += adapter.getCount();
        }
        return count;
    }

    /**
     * Example: with child counts 3 and 5, position 4 skips the first child (4 >= 3), becomes 1,
     * and returns item 1 of the second child. A position past the end returns null.
     */
    public Object getItem(int position) {
        for (ListAdapter adapter : getAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return adapter.getItem(position);
            }

            position -= size;
        }

        return null;
    }

    /**
     * Uses the same walk as getItem and returns -1 when no child holds the position.
     */
    public long getItemId(int position) {
        for (ListAdapter adapter : getAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return adapter.getItemId(position);
            }

            position -= size;
        }

        return -1;
    }

    /**
     * Walks every entry, not only the active ones, so type ids stay inside the ranges that
     * getViewTypeCount reserves. Example: child A has 2 types and child B has 3, so a row in B
     * with local type 1 gets type 3. Returns -1 when no child holds the position.
     */
    public int getItemViewType(int position) {
        int typeOffset = 0;
        int result = -1;
        for (AdapterEntry entry : adapterList.getEntries()) {
            if (entry.enabled) {
                int size = entry.adapter.getCount();
                if (position < size) {
                    result = typeOffset + entry.adapter.getItemViewType(position);
                    break;
                }
                position -= size;
            }
            // Added even for disabled entries so the offset matches the total in getViewTypeCount.
            typeOffset += entry.adapter.getViewTypeCount();
        }
        return result;
    }

    /**
     * Global section numbers run through each indexing child's sections in turn. The section is
     * reduced by each child's section count, and the returned position is offset by the rows of
     * all earlier children, whether they index or not. Returns 0 when no child holds the section.
     */
    public int getPositionForSection(int section) {

        int position = 0;
        for (ListAdapter adapter : getAdapters()) {
            if (adapter instanceof SectionIndexer) {
                SectionIndexer index = (SectionIndexer) adapter;

                Object[] sections = index.getSections();
                int numSections = 0;
                if (sections != null) {
                    numSections = sections.length;
                }

                if (section < numSections) {
                    return position + index.getPositionForSection(section);
                }

                else if (sections != null) {
                    section -= numSections;
                }
            }

            position += adapter.getCount();
        }
        return 0;
    }

    /**
     * Example: child A has 10 rows and 3 sections, then child B follows. Position 12 is row 2 of
     * B, so the result is 3 plus B's own section for row 2. A row in a child that is not a
     * SectionIndexer maps to 0.
     */
    public int getSectionForPosition(int position) {
        int section = 0;
        for (ListAdapter adapter : getAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter instanceof SectionIndexer) ?

                        section + ((SectionIndexer) adapter).getSectionForPosition(
                                position) : 0;
            }

            if (adapter instanceof SectionIndexer) {
                Object[] sections = ((SectionIndexer) adapter).getSections();

                if (sections != null) {
                    section += sections.length;
                }
            }

            position -= size;
        }

        return 0;
    }

    /**
     * Joins the children's sections in the same order that the two lookups above count them.
     */
    public Object[] getSections() {
        ArrayList<Object> sections = new ArrayList<Object>();

        for (ListAdapter adapter : getAdapters()) {
            if (adapter instanceof SectionIndexer) {
                Object[] objects = ((SectionIndexer) adapter).getSections();
                if (objects != null) {
                    Collections.addAll(sections, objects);
                }
            }
        }

        // An empty result is returned as a zero-length String array.
        if (sections.size() == 0) {
            return new String[0];
        } else {
            return sections.toArray(new Object[0]);
        }
    }

    /**
     * The convertView is passed to the child unchanged, and the type offsets from getItemViewType
     * keep recycled views of different children apart.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : getAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return adapter.getView(position, convertView, parent);
            }

            position -= size;
        }

        return null;
    }

    /**
     * Counts disabled entries too. The result is at least 1 because a list view rejects a
     * view-type count below one.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (AdapterEntry entry : adapterList.getEntries()) {
            count += entry.adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter adapter : getAdapters()) {
            int size = adapter.getCount();
            if (position < size) {
                return adapter.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    /**
     * One instance is registered per added child, and it forwards both callbacks to this adapter's
     * observers.
     */
    private class ChildDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    private static class AdapterList {
        protected ArrayList<AdapterEntry> entries = new ArrayList<AdapterEntry>();
        protected ArrayList<ListAdapter> activeAdapters = null;

        void addAdapter(ListAdapter adapter) {
            entries.add(new AdapterEntry(adapter, true));
        }

        /**
         * Built from the enabled entries on the first call and then reused.
         */
        List<ListAdapter> getActiveAdapters() {
            if (activeAdapters == null) {
                activeAdapters = new ArrayList<ListAdapter>();
                for (AdapterEntry entry : entries) {
                    if (entry.enabled)
                        activeAdapters.add(entry.adapter);
                }
            }

            return activeAdapters;
        }

        List<AdapterEntry> getEntries() {
            return entries;
        }

    }

    private static class AdapterEntry {
        ListAdapter adapter;
        boolean enabled = true;
        AdapterEntry(ListAdapter adapter, boolean enabled) {
            this.adapter = adapter;
            this.enabled = enabled;
        }
    }
}
