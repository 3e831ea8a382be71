/*
 * Lists three fixed effect entries (an off entry and two others) in a RecyclerView and reports
 * taps to a listener. Each item view stores its bound position as its tag. One shared touch
 * handler reads that tag, looks up the item and passes it, with the adapter, to the listener. The
 * adapter itself changes no selection on tap; selection lives in each item's selected flag, which
 * clearSelection resets.
 */
package com.elnenor.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.touch.ScaleViewBase;
import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;

public class MicroEffectAdapter extends RecyclerView.Adapter
{
    /**
     * Index order is display order: the off entry first, selected at start, then the two other
     * modes.
     */
    private ArrayList<EffectItem> items;
    private OnItemClickListener itemClickListener;
    private ScaleViewBase touchListener;

    public MicroEffectAdapter()
    {
        this.items = new ArrayList<>();
        EffectItem item = new EffectItem();
        item.name = "关闭";
        // Mode values are not in list order: the first entry uses 2, the second 0, the third 1.
        item.mode = 2;
        item.iconRes = R.drawable.ic_liquefaction_close;
        item.selected = true;
        this.items.add(item);
        item = new EffectItem();
        item.name = "辐射";
        item.mode = 0;
        item.iconRes = R.drawable.ic_liquefaction_radiation;
        item.selected = false;
        this.items.add(item);
        item = new EffectItem();
        item.name = "线状";
        item.mode = 1;
        item.iconRes = R.drawable.ic_liquefaction_linear;
        item.selected = false;
        this.items.add(item);
        // One handler serves every item view; it needs the position tag written in
        // onBindViewHolder.
        this.touchListener = new ScaleViewBase()
        {
            @Override
            public void onTouchItem(View view)
            {
                // The tag is unboxed to int, so a view reaching this before any bind would throw
                // on the null tag.
                int index = (int) view.getTag();
                EffectItem item = MicroEffectAdapter.this.getItem(index);
                if (MicroEffectAdapter.this.itemClickListener != null)
                {
                    // The item may be null if the tag falls outside the list; getItem returns null
                    // rather than throwing.
                    MicroEffectAdapter.this.itemClickListener.onItemClick(item, MicroEffectAdapter.this);
                }
            }
        };
    }

    private EffectItem getItem(int pos)
    {
        // Returns null for any out-of-range position instead of throwing.
        return (this.items != null && pos >= 0 && pos < this.items.size()) ? this.items.get(pos) : null;
    }

    @Override
    public int getItemCount()
    {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Only clears the flags; the views change only when they are bound again, for example after a
     * notify call.
     */
    public void clearSelection()
    {
        if (this.items != null)
        {
            for (EffectItem item : this.items)
            {
                if (item != null)
                {
                    item.selected = false;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Every holder from onCreateViewHolder is an EffectViewHolder, so this check passes for
        // all items of this adapter.
        if (holder instanceof EffectViewHolder)
        {
            MicroEffectItemView itemView = (MicroEffectItemView) holder.itemView;
            if (itemView != null)
            {
                // The tag is refreshed on every bind, so a recycled view reports its new position
                // when touched.
                itemView.setTag(Integer.valueOf(position));
                EffectItem item = getItem(position);
                if (item != null)
                {
                    itemView.setTitle(item.name);
                    itemView.setIcon(item.iconRes);
                    itemView.setSelectedState(item.selected);
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        MicroEffectItemView itemView = new MicroEffectItemView(parent.getContext());
        itemView.setOnTouchListener(this.touchListener);
        // Each cell is as wide as its content and as tall as the list.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new EffectViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    static class MicroEffectItemView extends FrameLayout
    {
        private TextView titleText;
        private ImageView iconView;

        public MicroEffectItemView(@NonNull Context context)
        {
            super(context);
            init(context);
        }

        private void init(Context context)
        {
            this.titleText = new TextView(context);
            this.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
            this.titleText.setTextColor(ThemeColors.getBlackColor());
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            textParams.topMargin = DimensionScaler.fitWidth1920(18);
            addView(this.titleText, textParams);
            this.iconView = new ImageView(context);
            // The icon starts at 0.4 alpha, the unselected look, until setSelectedState runs at
            // bind time.
            ThemeColors.applyShadowColor(getContext(), this.iconView);
            this.iconView.setAlpha(0.4f);
            // A square icon whose side is scaled from 90 on a 1080-tall reference.
            LayoutParams iconParams = new LayoutParams(DimensionScaler.fitHeight1080(90), DimensionScaler.fitHeight1080(90));
            iconParams.gravity = Gravity.CENTER;
            addView(this.iconView, iconParams);
        }

        public void setSelectedState(boolean selected)
        {
            if (this.titleText != null)
            {
                // Every entry shows its name; the selected one at full strength, as its icon.
                this.titleText.setAlpha(selected ? 1.0f : 0.4f);
            }
            if (this.iconView != null)
            {
                this.iconView.setAlpha(selected ? 1.0f : 0.4f);
            }
        }

        public void setTitle(String title)
        {
            if (this.titleText != null)
            {
                this.titleText.setText(title);
            }
        }

        public void setIcon(int iconRes)
        {
            if (this.iconView != null)
            {
                this.iconView.setImageResource(iconRes);
            }
        }
    }

    /**
     * Receives the adapter too, so the handler can update selection flags and refresh the list.
     */
    public interface OnItemClickListener
    {
        void onItemClick(EffectItem effectItem, MicroEffectAdapter microEffectAdapter);
    }

    /**
     * Plain data holder; selected is the only field the adapter changes after construction,
     * through clearSelection.
     */
    static class EffectItem
    {
        public String name;
        public int iconRes;
        public boolean selected;
        public int mode;
    }

    static class EffectViewHolder extends RecyclerView.ViewHolder
    {
        public EffectViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
