/*
 * Lists entries as rows built from ChoooseCountryItem views, each showing the entry's title2, its
 * title after a plus sign, and a header holding the code when a new group starts. getView decides
 * where headers go by combining the two SectionIndexer methods. The first four rows form a fixed
 * group headed only at position 0. Grouping from position 4 on relies on entries that share a
 * first code letter sitting next to each other.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * Held by reference; updateListView swaps in a new list and redraws.
     */
    private List<SortEntry> models = null;

    public SortAdapter(Context context, List<SortEntry> models) {
        this.context = context;
        this.models = models;
    }

    public void updateListView(List<SortEntry> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        // Recycled views keep their holder in the view tag, so the child views are looked up only
        // once per view.
        ViewHolder viewHolder = null;
        SortEntry sortModel = models.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = new ChoooseCountryItem(this.context);
            viewHolder.divider = ((ChoooseCountryItem) view).dividerTop;
            viewHolder.country = ((ChoooseCountryItem) view).countryName;
            viewHolder.tag = ((ChoooseCountryItem) view).titleText;
            viewHolder.phone = ((ChoooseCountryItem) view).codeText;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // getPositionForSection returns either -1 or an index of 4 or more, so positions 1 to 3
        // never get a header. For example, with codes "A", "A", "B" at positions 4 to 6, position
        // 4 finds itself and shows a header, position 5 finds 4 and shows a divider, and position
        // 6 finds itself and shows a header.
        int section = 0;
        if (position > 3) section = getSectionForPosition(position);
        int sectionPosition = getPositionForSection(section);
        if (position == sectionPosition || position == 0) {
            ((RelativeLayout)viewHolder.tag.getParent()).setVisibility(View.VISIBLE);
            // The header shows the entry's whole code, not only its first letter.
            viewHolder.tag.setText(sortModel.getCode());
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            ((RelativeLayout)viewHolder.tag.getParent()).setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.country.setText(this.models.get(position).getTitle2());
        // The title is shown with a plus sign in front of it.
        viewHolder.phone.setText("+" + this.models.get(position).getTitle());
        return view;

    }

    final static class ViewHolder {
        View divider;           //分割线
        TextView country;       //国家名称
        TextView tag;           //大分类信息
        TextView phone;         //国家区号
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character value of the code's first letter without case change; for example,
        // a code starting with "B" gives 66.
        return models.get(position).getCode().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Starts at index 4 so that the first four rows are never returned. Each code's first
        // letter is uppercased before it is compared, and -1 means no row matches.
        for (int i = 4; i < getCount(); i++) {
            String sortStr = models.get(i).getCode();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
