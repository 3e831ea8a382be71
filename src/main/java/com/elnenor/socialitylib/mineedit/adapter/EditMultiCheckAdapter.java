/*
 * Shows a multi-select list over either hot chat topics or pets, with topics taking precedence
 * when both are set. A selection is keyed by its display string (topic_content or pet_name) in
 * selectedValues. checkedStates is rebuilt per position on each bind from that list. At most
 * maxSelect values can be chosen, and a click beyond the limit shows a toast and changes nothing.
 * Set the data with setTopics or setPets, seed existing choices with loadTopicValues or
 * loadPetValues, then notify the adapter. After release the adapter cannot bind or handle clicks.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;

import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;

import java.util.ArrayList;

public class EditMultiCheckAdapter extends RecyclerView.Adapter<EditMultiCheckAdapter.MultiCheckViewHolder> {
    /**********************************************
    field statement
    **********************************************/
    private Context context;
    /**
     * Only one source is shown: topics whenever it is non-null, otherwise pets.
     */
    private ArrayList<HotChatTopic> topics;
    private ArrayList<EditPetList> pets;
    private OnMultiCheckListener itemCheckListener;
    /**
     * Per-position checked flag, set during bind and flipped by clicks.
     */
    private SparseArray<Boolean> checkedStates;
    /**
     * Selections are matched by equals on the text, so rows with identical text share one
     * selection, and remove drops only the first match.
     */
    private ArrayList<String> selectedValues;
    /**
     * Upper limit on chosen values; it is also the number shown in the limit toast.
     */
    private int maxSelect =3;

    /**
     * Affects only the text colour of unselected rows.
     */
    private boolean checkable;
    /**
     * Mirrors selectedValues.size(); it is resynced on every bind and adjusted on each accepted
     * click.
     */
    private int selectedCount;

    /**********************************************
    function statement
    **********************************************/
    public EditMultiCheckAdapter(Context context) {
        this.context = context;
        this.checkedStates = new SparseArray();
        this.selectedValues = new ArrayList();
    }

    @NonNull
    @Override
    public MultiCheckViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.item_edit_check, parent, false);

        return new MultiCheckViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiCheckViewHolder holder, final int position) {
        // Neither list set: the row is left unbound.
        if(null == topics && null == pets) return;
        String value = topics != null ? topics.get(position).topic_content : pets.get(position).pet_name;
        holder.label.setText(value);
        // ARGB ints for the same dark grey: alpha 0x66 for unselected rows in checkable mode,
        // fully opaque otherwise. Selected rows are always opaque.
        final int textNor = checkable ? 0x66222222 : 0xff222222;
        int textSel = 0xff222222;
        holder.checkIcon.setVisibility(View.GONE);
        checkedStates.put(position, false);

        if(selectedValues.contains(value)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            checkedStates.put(position, true);
        } else {
            textSel = textNor;
        }
        holder.label.setTextColor(textSel);

        selectedCount = selectedValues.size();
        final String finalValue = value;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isSelected = checkedStates.get(position);
                //not selected,select
                if(isSelected == null || !isSelected){
                    // For example, with 3 values chosen, clicking a fourth shows the toast with 3
                    // and returns before the listener is called.
                    if(selectedCount >= maxSelect){
                        ToastUtils.show(context, String.format(context.getString(StringRes2.select_limit_tip), maxSelect), Toast.LENGTH_SHORT, 0);
                        return;
                    }
                    selectedCount += 1;
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    checkedStates.put(position, true);
                    selectedValues.add(finalValue);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                    checkedStates.put(position, false);
                    selectedCount -= 1;
                    // The text colour is not changed here; it updates when the row is next bound.
                    selectedValues.remove(finalValue);
                }

                if(null != itemCheckListener) {
                    itemCheckListener.onItemChecked(v, position, checkedStates.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : (pets != null ? pets.size() : 0);
    }

    /**
     * Nulls the context and both collections, so any later bind or click throws; call it only once
     * the list is no longer shown.
     */
    public void release() {
        this.context = null;
        this.checkedStates = null;
        this.selectedValues = null;
    }

    /**
     * Replaces the selection with the given topics' contents; null leaves the current selection in
     * place. It neither notifies the adapter nor touches checkedStates.
     */
    public void loadTopicValues(ArrayList<HotChatTopic> topics) {
        if(null == topics) return;
        selectedValues.clear();
        for (int i = 0; i < topics.size(); i ++) {
            selectedValues.add(topics.get(i).topic_content);
        }
    }

    /**
     * Puts the value first in the selection. Position 0's flag is recomputed from selectedValues
     * when that row is next bound.
     */
    public void prependSelected(String value){
        selectedValues.add(0, value);
        checkedStates.put(0,true);
    }

    /**
     * Pet counterpart of loadTopicValues, keyed by pet_name.
     */
    public void loadPetValues(ArrayList<EditPetList> pets) {
        if(null == pets) return;
        selectedValues.clear();
        for (int i = 0; i < pets.size(); i ++) {
            selectedValues.add(pets.get(i).pet_name);
        }
    }

    public void setCheckable(boolean checkable){
        this.checkable=checkable;
    }

    public void setOnItemClickListener(OnMultiCheckListener itemClickListener) {
        this.itemCheckListener = itemClickListener;
    }

    public void setTopics(ArrayList<HotChatTopic> topics) {
        this.topics = topics;
    }

    public void setPets(ArrayList<EditPetList> pets) {
        this.pets = pets;
    }

    class MultiCheckViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView label;
        ImageView checkIcon;

        MultiCheckViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;

            label = (TextView) rootView.findViewById(IdRes2.tv_label);
            checkIcon=(ImageView)rootView.findViewById(IdRes2.iv_check);
        }
    }

    public interface OnMultiCheckListener {
        void onItemChecked(View view, int position,boolean isChecked);
    }
}
