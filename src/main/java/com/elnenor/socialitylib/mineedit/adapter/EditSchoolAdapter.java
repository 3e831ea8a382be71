/*
 * Shows a single-choice list of school names, each with a check icon. Binding always hides the
 * icon, so the only record of the visible choice is checkedView, the icon of the last clicked row.
 * A click hides that icon, toggles the clicked row's icon, records the name, and calls the
 * listener with the holder's current adapter position. The listener must be set before any row is
 * clicked, since it is called without a null check.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class EditSchoolAdapter extends RecyclerView.Adapter<EditSchoolAdapter.EditSchoolViewHolder> {
    /**********************************************
    field statement
    **********************************************/
    private Context context;
    private List<String> items;
    private OnItemClickListener itemClickListener;
    /**
     * Icon of the most recently clicked row, hidden at the start of the next click.
     */
    private ImageView checkedView;
    /**
     * Name at the clicked row's adapter position when it was last clicked.
     */
    private String selectedText;

    /**********************************************
    function statement
    **********************************************/
    public EditSchoolAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public EditSchoolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.item_edit_school, parent, false);
        return new EditSchoolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditSchoolViewHolder holder, final int position) {
        // A null or empty list leaves the holder unbound.
        if(null != items && items.size() > 0) {
            final String text = items.get(position);
            holder.label.setText(text);
            // Every bind starts unchecked, so rebinding or scrolling clears the visible mark.
            holder.checkIcon.setVisibility(View.GONE);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != checkedView) {
                        checkedView.setVisibility(View.GONE);
                    }
                    // Clicking B after A hides A's icon, then shows B's. Clicking A again first
                    // hides A's own icon through checkedView, so this reads GONE and shows it once
                    // more, and the row stays checked.
                    int visibility = holder.checkIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                    holder.checkIcon.setVisibility(visibility);
                    checkedView = holder.checkIcon;
                    // Uses the holder's current adapter position rather than the bind-time one,
                    // while text below is the name captured at bind.
                    selectedText = items.get(holder.getAdapterPosition());
                    holder.text=text;

                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class EditSchoolViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView label;
        ImageView checkIcon;
        /**
         * Null until the row is clicked, then the name it was bound with.
         */
        String text=null;

        public EditSchoolViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;

            label = (TextView) rootView.findViewById(IdRes2.tv_school);
            checkIcon=(ImageView)rootView.findViewById(IdRes2.iv_check);
        }
    }
}
