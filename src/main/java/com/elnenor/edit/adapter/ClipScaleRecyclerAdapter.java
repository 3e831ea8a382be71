/*
 * Lists crop-ratio options with an icon and label and keeps at most one selected. selectedPosition
 * is shared by the touch handler and setSelectedPosition. Both rebind the old and new rows and
 * then report the new choice to the listener. Each row stores its position as a tag so the single
 * touch handler knows which row was hit.
 */
package com.elnenor.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.touch.ScaleViewBase;
import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.edit.model.EditInfo;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.TintUtils;

import java.util.ArrayList;

public class ClipScaleRecyclerAdapter extends RecyclerView.Adapter
{
    /**
     * Opaque black, used for unselected labels.
     */
    private final static int unselectedColor = Color.parseColor("#ff000000");
    /**
     * Read once when the class is initialized; a later theme change does not update it.
     */
    private final static int selectedColor = ThemeColors.getHintColor();
    private ArrayList<EditInfo> items;
    /**
     * -1 means nothing selected, so no row is highlighted until a touch or setSelectedPosition.
     */
    private int selectedPosition = -1;
    private ScaleViewBase itemTouchListener = new ScaleViewBase()
    {
        @Override
        public void onTouchItem(View v)
        {
            // The position comes from the tag set in onBindViewHolder.
            int pos = (int) v.getTag();
            if (pos != selectedPosition)
            {
                int old = selectedPosition;
                selectedPosition = pos;
                // Both the old and the new rows must be rebound so the highlight moves, for
                // example from row 0 to row 3.
                if (old != -1)
                {
                    ClipScaleRecyclerAdapter.this.notifyItemChanged(old);
                }
                if (selectedPosition != -1)
                {
                    ClipScaleRecyclerAdapter.this.notifyItemChanged(selectedPosition);
                }
                // The size check keeps a stale tag from indexing past the list; the listener is
                // then skipped.
                if (selectionListener != null && items != null && items.size() > selectedPosition)
                {
                    selectionListener.onScaleSelected(selectedPosition, items.get(selectedPosition));
                }
            }
        }
    };
    private OnScaleSelectedListener selectionListener;

    public ClipScaleRecyclerAdapter(ArrayList<EditInfo> items)
    {
        this.items = items;
    }

    private EditInfo getItem(int pos)
    {
        return items != null && items.size() > pos && pos >= 0 ? items.get(pos) : null;
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ScaleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        ScaleItemView view = new ScaleItemView(parent.getContext());

        return new ScaleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Tag and touch listener are set on every bind, so recycled rows carry their current
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnTouchListener(itemTouchListener);
        ((ScaleItemView) holder.itemView).bind(getItem(position), position == selectedPosition);
    }

    public void setSelectedPosition(int position)
    {
        // Out-of-range positions and the already selected position are ignored, with no rebind and
        // no listener call.
        if (position >= 0 && items != null && items.size() > position && selectedPosition != position)
        {
            int old = selectedPosition;
            selectedPosition = position;
            if (old != -1)
            {
                notifyItemChanged(old);
            }
            if (selectedPosition != -1)
            {
                notifyItemChanged(selectedPosition);
            }
            if (selectionListener != null)
            {
                selectionListener.onScaleSelected(selectedPosition, getItem(selectedPosition));
            }
        }
    }

    public void setOnScaleSelectedListener(OnScaleSelectedListener listener)
    {
        selectionListener = listener;
    }

    public interface OnScaleSelectedListener
    {
        void onScaleSelected(int pos, EditInfo info);
    }

    private static class ScaleViewHolder extends RecyclerView.ViewHolder
    {

        ScaleViewHolder(View itemView)
        {
            super(itemView);
        }
    }
    /**
     * Declared as an inner, non-static class, so an instance needs an enclosing adapter.
     */
    class ScaleItemView extends RelativeLayout
    {
        private ImageView imageView;
        private TextView labelView;

        public ScaleItemView(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The id lets the label be placed below the icon with RelativeLayout.BELOW.
            imageView.setId(R.id.item_iv);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimensionScaler.fitWidth1920(90), DimensionScaler.fitWidth1920(90));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(imageView, params);
            labelView = new TextView(getContext());
            labelView.setTextColor(ThemeColors.getBlackColor());
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            labelView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD); // the thin strokes of 1:1 drew grey at this size (1.9 on white)
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DimensionScaler.fitWidth1920(16), 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.item_iv);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(labelView, params);
        }

        /**
         * A null item leaves the row untouched, so a recycled row keeps its previous image and
         * text.
         */
        public void bind(EditInfo info, boolean selected)
        {
            if (info == null)
            {
                return;
            }
            if (selected)
            {
                // For the selected row this shows the drawable held in the height slot, which
                // ClipUtils fills with the "out" icon.
                imageView.setImageResource(info.getHeight());
                TintUtils.setTintColor(getContext(), imageView, selectedColor);
                labelView.setTextColor(selectedColor);
            }
            else
            {
                // For unselected rows this shows the width-slot drawable, the "over" icon in
                // ClipUtils' list.
                imageView.setImageResource(info.getWidth());
                ThemeColors.applyShadowColor(getContext(), imageView);
                labelView.setTextColor(unselectedColor);
            }
            labelView.setText(info.getPath());
        }
    }
}
