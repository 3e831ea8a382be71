/*
 * Lists thirteen watermark thumbnails in a RecyclerView, marks the selected one with a bar beneath
 * it, and stores the choice under the tag "cmr_watermark" when watermarking is on. Adapter
 * positions and stored tag values differ by one: toTagIndex adds one when saving, and fromTagIndex
 * subtracts one when restoring. The watermark switch is read once in the constructor, so later
 * changes to it are not seen here. A click updates the selection, saves the tag, reports a
 * material-choice stat, rebinds every row and then calls OnWaterSelectListener.
 */
package com.elnenor.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.system.TagMgr;

import com.elnenor.camera21.R;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.DimenUtils;

public class WaterMarkRecyclerAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    private Context context;

    /**
     * Receives the clicked position and item view after the adapter has already saved and redrawn.
     */
    public static interface OnWaterSelectListener {
        void onSelect(int pos, View view);
    }

    /**
     * Captured from NoticeSettings at construction; when false, a click changes only the on-screen
     * selection and nothing is saved.
     */
    private boolean watermarkEnabled = false;
    /**
     * Adapter position of the highlighted item, 0 by default.
     */
    private int selectedPosition = 0;

    private int[] smallIcons = new int[]{
            R.drawable.ic_watermark_small_1,
            R.drawable.ic_watermark_small_2,
            R.drawable.ic_watermark_small_3,
            R.drawable.ic_watermark_small_4,
            R.drawable.ic_watermark_small_5,
            R.drawable.ic_watermark_small_6,
            R.drawable.ic_watermark_small_7,
            R.drawable.ic_watermark_small_8,
            R.drawable.ic_watermark_small_9,
            R.drawable.ic_watermark_small_10,
            R.drawable.ic_watermark_small_11,
            R.drawable.ic_watermark_small_12,
            R.drawable.ic_watermark_small_13
    };

    private int[] bigIcons = new int[]{
            R.drawable.ic_watermark_big_1,
            R.drawable.ic_watermark_big_2,
            R.drawable.ic_watermark_big_3,
            R.drawable.ic_watermark_big_4,
            R.drawable.ic_watermark_big_5,
            R.drawable.ic_watermark_big_6,
            R.drawable.ic_watermark_big_7,
            R.drawable.ic_watermark_big_8,
            R.drawable.ic_watermark_big_9,
            R.drawable.ic_watermark_big_10,
            R.drawable.ic_watermark_big_11,
            R.drawable.ic_watermark_big_12,
            R.drawable.ic_watermark_big_13
    };

    /**
     * Indexed by tag index, which is position plus one, so position 12 reads entry 13, the last
     * one. Each entry equals its own index, so the saved string equals the tag index.
     */
    private int[] tagValues = new int[]{
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13
    };

    /**
     * With initFromTags, the saved tag restores the selection: a saved "3" gives position 2. When
     * watermarking is off, or the mapped position is negative (a saved "0" gives -1), position 0
     * is used. An empty tag, or initFromTags false, keeps the default 0.
     */
    public WaterMarkRecyclerAdapter(Context context, boolean initFromTags) {
        this.context = context;
        watermarkEnabled = NoticeSettings.getInstance(context).isWatermarkOn();

        if (initFromTags) {
            String tagValue = TagMgr.GetTagValue(context, "cmr_watermark");
            if (!TextUtils.isEmpty(tagValue)) {
                if (watermarkEnabled) {
                    int tagIndex = ResourceUtils.parseInt(tagValue);
                    selectedPosition = fromTagIndex(tagIndex);
                } else {
                    selectedPosition = 0;
                }
                if (selectedPosition < 0) {
                    selectedPosition = 0;
                }
            }
        }
    }

    /**
     * No range check and no redraw; the divider moves only after the caller triggers a rebind.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Built in code as a 240 by 240 image centred in the row, with a 144 by 9 bar 18 below it as
     * the selection mark; all sizes go through DimenUtils scaling.
     */
    static class ItemView extends RelativeLayout {
        public ImageView imageView;
        public View divider;

        public ItemView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            imageView = new ImageView(getContext());
            ThemeColors.applyTheme(getContext(), imageView);
            imageView.setId(R.id.item_water_mark);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams imageParams = new LayoutParams(DimenUtils.scaleWidth(240), DimenUtils.scaleHeight(240));
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(imageView, imageParams);


            LayoutParams viewParams = new LayoutParams(DimenUtils.scaleWidth(144), DimenUtils.scaleHeight(9));
            divider = new View(getContext());
            viewParams.addRule(RelativeLayout.BELOW, R.id.item_water_mark);
            viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewParams.setMargins(0, DimenUtils.scaleHeight(18), 0, 0);
            divider.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
            addView(divider, viewParams);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the adapter position written in bindItemHolder; the Integer cast relies
            // on that.
            final Object pos = view.getTag();
            int newPos = (Integer) pos;
            selectedPosition = newPos;
            if (watermarkEnabled) {
                int tagIndex = toTagIndex(selectedPosition);
                // A tag index out of the table's range saves "0" instead; Save then persists the
                // tag.
                if (tagValues.length > tagIndex && tagIndex >= 0) {
                    TagMgr.SetTagValue(context, "cmr_watermark", Integer.toString(tagValues[tagIndex]));
                } else {
                    TagMgr.SetTagValue(context, "cmr_watermark", Integer.toString(0));
                }
                TagMgr.getInstance().Save(context);
            }
            // Positions with no name resource return -1 and skip the stat.
            int nameStringRes = getNameStringRes(selectedPosition);
            if (nameStringRes != -1) {
                MyBeautyStat.onChooseMaterial(MyBeautyStat.MaterialType.水印, null,
                        context.getResources().getString(nameStringRes));
            }
            // A full rebind moves the divider from the old item to the new one.
            notifyDataSetChanged();

            if (selectListener != null) {
                selectListener.onSelect(selectedPosition, view);
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemHolder((ItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(new ItemView(context));
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {
        final ItemView itemView = (ItemView) holder.itemView;
        // INVISIBLE rather than GONE keeps the bar's space, so every row keeps the same layout.
        if (position == selectedPosition) {
            itemView.divider.setVisibility(View.VISIBLE);
        } else {
            itemView.divider.setVisibility(View.INVISIBLE);
        }
        final int smallIconRes = getSmallIconRes(position);
        if (smallIconRes != 0) {
            itemView.imageView.setImageResource(smallIconRes);
        }
        // Holders are recycled, so the filter is cleared first; position 12 stays without the
        // theme, while every other position gets the theme applied again.
        itemView.imageView.clearColorFilter();
        if (position != 12) {
            ThemeColors.applyTheme(context, itemView.imageView);
        }
        // The adapter position is stored so that the shared click listener knows which item was
        // tapped.
        holder.itemView.setTag(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private OnWaterSelectListener selectListener;

    public void setWaterSelectListener(OnWaterSelectListener listener) {
        selectListener = listener;
    }


    @Override
    public int getItemCount() {
        return smallIcons.length;
    }

    private int getSmallIconRes(int index) {
        if (smallIcons.length > index && index >= 0) {
            return smallIcons[index];
        }
        return 0;
    }

    /**
     * Maps positions to stat names that do not follow position order: position 0 gets the name
     * ending in 8 and position 12 the one ending in 1. Any other position returns -1.
     */
    public static int getNameStringRes(int pos) {
        switch (pos) {
            case 0:
                return R.string.设置页_水印logo页_完成选择水印8;
            case 1:
                return R.string.设置页_水印logo页_完成选择水印3;
            case 2:
                return R.string.设置页_水印logo页_完成选择水印4;
            case 3:
                return R.string.设置页_水印logo页_完成选择水印5;
            case 4:
                return R.string.设置页_水印logo页_完成选择水印7;
            case 5:
                return R.string.设置页_水印logo页_完成选择水印6;
            case 6:
                return R.string.设置页_水印logo页_完成选择水印2;
            case 7:
                return R.string.设置页_水印logo页_完成选择水印9;
            case 8:
                return R.string.设置页_水印logo页_完成选择水印10;
            case 9:
                return R.string.设置页_水印logo页_完成选择水印11;
            case 10:
                return R.string.设置页_水印logo页_完成选择水印12;
            case 11:
                return R.string.设置页_水印logo页_完成选择水印13;

            case 12:
                return R.string.设置页_水印logo页_完成选择水印1;
            default:
                return -1;
        }
    }

    /**
     * Position 0 becomes tag index 1.
     */
    public static int toTagIndex(int selectedIndex) {
        return selectedIndex + 1;
    }

    /**
     * Inverse of toTagIndex; tag 0 maps to -1, which the constructor raises to 0.
     */
    public static int fromTagIndex(int tagValue) {
        return tagValue - 1;
    }
}
