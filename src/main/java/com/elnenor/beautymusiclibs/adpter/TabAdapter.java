/*
 * Shows category names as a horizontal strip of text tabs, with at most one tab selected and drawn
 * bold. Selection lives in selectedStates together with selectedPosition, which selectTab keeps in
 * step and which start on the first tab. A tap goes through a throttled click listener that reads
 * the tab's position from its view tag, moves the selection and reports the new position and name
 * to OnTabSelectListener. Selecting from code through selectTab does not call that listener.
 */
package com.elnenor.beautymusiclibs.adpter;

import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.beautymusiclibs.ColorIds;
import com.elnenor.beautymusiclibs.ViewIds;
import com.elnenor.beautymusiclibs.imp.BaseViewHolder;
import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;

public class TabAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private ArrayList<String> tabNames;
    /**
     * Keyed by position; SparseBooleanArray.get returns false for keys never stored, so positions
     * added to the list later bind as unselected.
     */
    private final SparseBooleanArray selectedStates = new SparseBooleanArray();
    private OnTabSelectListener tabSelectListener;
    /**
     * -1 means nothing is selected, which persists only for an empty name list.
     */
    private int selectedPosition = -1;

    public TabAdapter(ArrayList<String> names) {
        // A null list becomes an empty one, so getItemCount and initSelection need no null checks;
        // a non-null list is kept by reference, not copied.
        this.tabNames = names == null ? new ArrayList<>() : names;
        initSelection();
    }

    private void initSelection() {
        // With no names, no tab is selected and selectedPosition stays -1.
        if (tabNames.isEmpty()) return;

        for (int i = 0; i < tabNames.size(); i++) {
            if (i == 0) {
                selectedStates.put(i, true);
                selectedPosition = 0;
            } else {
                selectedStates.put(i, false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tabNames.size();
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout container = new RelativeLayout(parent.getContext());
        // Each tab is as wide as its text and as tall
        // as the strip.
        container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));

        TextView tabText = new TextView(parent.getContext());
        tabText.setGravity(Gravity.CENTER_VERTICAL);
        tabText.setTextColor(parent.getResources().getColorStateList(ColorIds.tabTextColor));
        tabText.setId(ViewIds.tabText);
        tabText.setText("音乐类别");
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tabParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tabParams.leftMargin = DimenUtils.toPx(16);
        tabParams.rightMargin = DimenUtils.toPx(16);
        container.addView(tabText, tabParams);
        return new BaseViewHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        TextView tabView = holder.findTextView(ViewIds.tabText);
        // The selected flag also picks the text color from the tabTextColor state list, alongside
        // the bold typeface below.
        boolean isSelected = selectedStates.get(position);

        tabView.setSelected(isSelected);
        tabView.setTypeface(isSelected ?
                Typeface.defaultFromStyle(Typeface.BOLD) :
                Typeface.defaultFromStyle(Typeface.NORMAL));
        tabView.setText(tabNames.get(position));
        // The position is stored on the view so the shared click listener knows which tab was
        // tapped; it is rewritten on every bind because holders are reused across positions.
        tabView.setTag(position);
        tabView.setOnClickListener(itemClickListener);

        // The indicator is looked up by id and toggled only if the holder's layout contains one.
        ImageView indicator = holder.findImageView(ViewIds.tabIndicator);
        if (indicator != null) {
            indicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    private ThrottledClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Re-tapping the current tab does nothing, and no callback fires.
            int position = (int) view.getTag();
            if (position == selectedPosition) return;

            selectTab(position);
            if (tabSelectListener != null) {
                String tabName = tabNames.get(position);
                tabSelectListener.onTabSelected(position, tabName);
            }
        }
    };

    public void selectTab(int position) {
        // Clears and redraws the old tab before marking the new one, so only one tab stays
        // selected. For example, moving from 0 to 2 refreshes items 0 and 2.
        if (position == selectedPosition) return;
        if (selectedPosition != -1) {
            selectedStates.put(selectedPosition, false);
            notifyItemChanged(selectedPosition);
        }
        selectedStates.put(position, true);
        notifyItemChanged(position);
        selectedPosition = position;
    }

    public String getTabName(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            return tabNames.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position, String tabName);
    }
}
