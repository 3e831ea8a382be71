/*
 * Shows a single-choice list of (Integer, String) pairs, displaying and matching only the String
 * label. The checked row is recognised by its label equalling selectedText, so a selection
 * survives rebinding and list changes. checkedStates records per position whether a row is
 * checked, and checkedView holds the icon of the checked row so that a click can hide it directly
 * without notifying the adapter. Clicking an unchecked row makes it the only checked one; clicking
 * the checked row unchecks it only when setCheckable(true) was called. The listener hears each
 * click with the row's state after the click.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;

import java.util.ArrayList;

public class EditCheckAdapter extends RecyclerView.Adapter<EditCheckAdapter.EditTradeViewHolder> {
    /**********************************************
    field statement
    **********************************************/
    private Context context;
    /**
     * Only the second element of each pair is used here, as both label text and selection key.
     */
    private ArrayList<Pair<Integer, String>> items;
    private OnItemCheckListener itemClickListener;
    /**
     * The icon view of the checked row, or null when no row is checked.
     */
    private ImageView checkedView;
    private int selectMode = 1;
    /**
     * Index of the checked row; a click uses it to clear the old row's entry in checkedStates.
     */
    private int selectedPosition;
    private String selectedText;
    /**
     * Maps position to checked; positions never stored read as false.
     */
    private SparseBooleanArray checkedStates;
    /**
     * When true, clicking the checked row toggles it off; when false, such a click only reports
     * the unchanged state.
     */
    private boolean checkable;

    /**********************************************
    function statement
    **********************************************/
    public EditCheckAdapter(Context context, ArrayList<Pair<Integer, String>> items) {
        this.context = context;
        this.items = items;
        this.checkedStates = new SparseBooleanArray();
    }

    @Override
    public EditCheckAdapter.EditTradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(this.context).inflate(ResourceIds.item_edit_check, parent, false);
        return new EditCheckAdapter.EditTradeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(EditCheckAdapter.EditTradeViewHolder holder, int position) {
        if(null != items && items.size() > 0) {
            // The tag stores the latest bound position, so a recycled holder's click handler reads
            // the position it currently shows.
            holder.rootView.setTag(position);
            //reInit the views
            holder.checkIcon.setVisibility(View.GONE);
            // Reset first, because a recycled holder may still carry the previous row's checked
            // icon and state.
            checkedStates.put(position, false);
            // If two labels equal selectedText, both show the icon, but checkedView and
            // selectedPosition end up pointing at the one bound last.
            if(!TextUtils.isEmpty(selectedText)
                        && selectedText.equals(items.get(position).second)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                checkedView = holder.checkIcon;
                selectedPosition = position;
                checkedStates.put(position, true);
            }

            holder.label.setText(items.get(position).second);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int)holder.rootView.getTag();
                    Boolean isSelected = checkedStates.get(p);
                    //not selected,select
                    if(isSelected == null || !isSelected){
                        // Hide the previous row's icon and clear its state, so only one row is
                        // ever marked by a click.
                        if(null != checkedView) {
                            checkedView.setVisibility(View.GONE);
                            checkedStates.put(selectedPosition, false);
                            checkedView = null;
                        }
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        checkedStates.put(p, true);
                        checkedView = holder.checkIcon;
                        selectedPosition = p;
                        // Storing the label lets later binds check this row again after it scrolls
                        // off and back.
                        selectedText = items.get(p).second;
                    }else if(checkable){
                        //toggle the check icon
                        if(holder.checkIcon.getVisibility() == View.VISIBLE) {
                            holder.checkIcon.setVisibility(View.GONE);
                            checkedView = null;
                            checkedStates.put(p, false);
                            // With selectedText cleared, no row is marked on the next bind.
                            selectedText = null;
                        }else {
                            holder.checkIcon.setVisibility(View.VISIBLE);
                            checkedView = holder.checkIcon;
                            selectedPosition = p;
                            checkedStates.put(p, true);
                        }
                    }

                    if(null != itemClickListener) {
                        // When checkable is false, clicking the checked row reaches this line with
                        // its state still true.
                        itemClickListener.onItemChecked(v, p, checkedStates.get(p));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public void setCheckable(boolean checkable){
        this.checkable=checkable;
    }

    /**
     * Takes effect only when rows are next bound, so the caller must notify the adapter
     * afterwards.
     */
    public void setSelectedText(String selectedText){
        this.selectedText=selectedText;
    }

    public void setOnItemClickListener(OnItemCheckListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class EditTradeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView label;
        ImageView checkIcon;

        EditTradeViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            label = (TextView) rootView.findViewById(IdRes2.tv_label);
            checkIcon=(ImageView)rootView.findViewById(IdRes2.iv_check);
        }
    }

    public interface OnItemCheckListener {
        void onItemChecked(View view, int position,boolean isChecked);
    }
}
