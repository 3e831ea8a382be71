/*
 * Supplies the items of one horizontal tool strip in the photo editor and tracks which of them is
 * selected. The constructor picks one fixed item list from layoutStyle and the user mode, and
 * bindItem draws each item's icon, title and selection tint. A click on an item reports the item's
 * id, not its position, through OnItemActionListener. Selection is kept as a position in
 * selectedIndex, so removeItem and onItemMoved, which the drag helper calls, shift it to keep it
 * on the same item. selectItem moves the selection by id and redraws only the old and new rows.
 */
package com.elnenor.edit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.recyclerView.ItemDragHelperCallback;
import com.elnenor.camera21.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;

public class EditRecyclerViewAdapter extends RecyclerView.Adapter<EditRecyclerViewAdapter.ItemViewHolder> implements ItemDragHelperCallback.ItemActionListener {
    @NonNull
    private AppUserMode userMode = AppUserMode.female;
    private Context context;
    private ArrayList<EditItem> items;
    private OnItemActionListener listener;
    private int layoutStyle;
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AnimUtils.scaleView(v, 1.0f, 0.85f, 80, true, null);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                v.clearAnimation();
                break;
        }
        return false;
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the item id that bindItem set, so the listener gets an id that stays
            // the same when items are moved or removed.
            int tag = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(v, tag);
            }
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int tag = (int) v.getTag();
                listener.onItemLongClick(v, tag);
            }
            return false;
        }
    };
    //当前选中下标
    private int selectedIndex = -1;

    public EditRecyclerViewAdapter(@NonNull Context context, @NonNull AppUserMode userMode, int layoutStyle) {
        this.context = context;
        this.layoutStyle = layoutStyle;
        this.userMode = userMode;
        // Only styles 0 to 3 build a list. Any other value leaves items null, and getItemCount
        // then reports zero rows.
        if (layoutStyle == 0) {
            initEditItems();
        } else if (layoutStyle == 1) {
            initAdjustItems();
        } else if (layoutStyle == 2) {
            initBeautyItems();
        } else if (layoutStyle == 3) {
            initFaceTypeItems();
        }
    }

    /**
     * Linear search returning the position of the first item with the given id, or -1 when none
     * matches or the list is null. For example, in the male beauty list id 1 is at position 1 but
     * id 5 is at position 0.
     */
    private int findPositionById(int id) {
        if (items != null) {
            int pos = 0;
            for (EditItem item : items) {
                if (item.getId() == id) return pos;
                pos++;
            }
        }
        return -1;
    }

    private String getStringOrEmpty(@StringRes int id) {
        // With a null context the title becomes empty rather than failing, as with the private
        // no-argument constructor below.
        return context != null ? context.getResources().getString(id) : "";
    }

    private void initAdjustItems() {
        items = new ArrayList<>();
        // Ids 0 to 13 follow the list order, so here id and position agree. Items built with the
        // seven-argument constructor pass enabled false; the rest keep the default true.
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_brightness), R.drawable.ic_brightness_adjust,
                13, 0, false, 0, true));//亮度
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_contrast), R.drawable.ic_contrast_adjust,
                13, 0, false, 1, true));//对比
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_clarity), R.drawable.ic_clarity_adjust,
                13, 0, 2, true));//清晰度
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_warm_tones), R.drawable.ic_warmtone_adjust,
                13, 0, false, 3, true));//暖色调
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_saturation), R.drawable.ic_saturation_adjust,
                13, 0, false, 4, true));//饱和度
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_highlight_color), R.drawable.ic_highlightcolor,
                9, 0, 5, true));//高光颜色
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_shadow_color), R.drawable.ic_shadowcolor,
                9, 0, 6, true));//阴影颜色
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_fade), R.drawable.ic_desalination_adjust,
                13, 0, 7, true));//褪色
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_highlight), R.drawable.ic_highlight_adjust,
                13, 0, false, 8, true));//高光
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_shadow), R.drawable.ic_shadow_adjust,
                13, 0, false, 9, true));//阴影
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_vignette), R.drawable.ic_darkcorners_adjust,
                13, 0, 10, true));// 暗角
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_blur), R.drawable.ic_liquefaction_adjust,
                0, 0, 11, true));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_sharpness), R.drawable.ic_sharpness_adjust,
                13, 0, 12, true));//锐化
        items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_particles), R.drawable.ic_particles_adjust,
                13, 0, 13, true));//粒子
    }

    private void initBeautyItems() {
        items = new ArrayList<>();
        // Female mode gets five items with ids 0 to 4. Male mode gets three, starting with id 5,
        // and shares ids 1 and 2 with the female list. Any other mode leaves the list empty.
        if (userMode == AppUserMode.female) {
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_beauty), R.drawable.beauty_mei_fu, 11, 0, 0, true));
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_skin_white), R.drawable.beauty_fu_se, 11, 0, 1, true));
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_acne), R.drawable.beauty_qu_dou, 5, 0, 2, true));
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_slim), R.drawable.beauty_slim, 5, 0, 3, true));
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_bigeye), R.drawable.beauty_big_eye, 11, 0, 4, true));
        } else if (userMode == AppUserMode.male) {
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_face_clean), R.drawable.beauty_male_qing_jie, 11, 0, 5, true));
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_skin_white), R.drawable.beauty_male_fu_se, 11, 0, 1, true));
            items.add(new EditItem(getStringOrEmpty(R.string.edit_adjust_acne), R.drawable.beauty_qu_dou, 5, 0, 2, true));
        }
    }

    private void initEditItems() {
        items = new ArrayList<>();
        items.add(new EditItem(getStringOrEmpty(R.string.edit_clip), R.drawable.ic_clip, 0, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face), R.drawable.ic_modified_face, 1, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_filter), R.drawable.ic_set_filter, 2, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_edit), R.drawable.ic_adjustment, 3, false));
        // Same icon and id in both modes; only the title string depends on the user mode.
        items.add(new EditItem(getStringOrEmpty(userMode == AppUserMode.female ? R.string.edit_heighten : R.string.edit_heighten_male), R.drawable.ic_heighten, 4, false));
    }

    private void initFaceTypeItems() {
        items = new ArrayList<>();
        // All eight face-type entries share one icon and differ only in title and id, which runs 0
        // to 7.
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_none), R.drawable.beauty_slim, 0, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_tuoyuan), R.drawable.beauty_slim, 1, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_xinxing), R.drawable.beauty_slim, 2, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_fangxing), R.drawable.beauty_slim, 3, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_changfang), R.drawable.beauty_slim, 4, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_lingxing), R.drawable.beauty_slim, 5, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_yuanxing), R.drawable.beauty_slim, 6, false));
        items.add(new EditItem(getStringOrEmpty(R.string.edit_face_type_jiaoxing), R.drawable.beauty_slim, 7, false));
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout rootLayout = new LinearLayout(parent.getContext());
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Item width is at least 120 units on a 1080-high reference screen, scaled to the device,
        // and wide enough for its title on one line. The height fills the list.
        RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setMinimumWidth(DimensionScaler.fitHeight1080(120));
        rootLayout.setLayoutParams(rootParams);

        // The icon and title get fixed view ids because ItemViewHolder finds them by those ids.
        // The clip icon and title set here are placeholders that bindItem replaces.
        ImageView ivIcon = new ImageView(parent.getContext());
        ivIcon.setId(R.id.iv_icon);
        ThemeColors.applyShadowColor(context, ivIcon);
        ivIcon.setImageResource(R.drawable.ic_clip);
        // Adjust items (style 1) get a 90-unit icon; every other style gets 108 units, both on the
        // 1080-high reference scale.
        LinearLayout.LayoutParams ivParams = layoutStyle == 1 ? new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(90), DimensionScaler.fitHeight1080(90)) :
                new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(108), DimensionScaler.fitHeight1080(108));
        rootLayout.addView(ivIcon, ivParams);

        TextView tvTitle = new TextView(parent.getContext());
        tvTitle.setId(R.id.tv_title);
        tvTitle.setTextColor(ThemeColors.getBlackColor());
        tvTitle.setText(context.getResources().getString(R.string.edit_clip));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(tvTitle, tvParams);
        return new ItemViewHolder(rootLayout);

    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItem(position, holder);
        //设置View
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        // The press animation is attached only if a listener exists at bind time. A listener set
        // later reaches only rows that are bound again.
        if (listener != null) holder.itemView.setOnTouchListener(touchListener);
    }

    private void bindItem(int position, @NonNull ItemViewHolder holder) {
        EditItem item = items.get(position);
        //设置View
        holder.itemView.setTag(item.getId());
        // The icon resource is reset on every bind before the tint, because recycled rows still
        // carry the previous item's image and colour.
        holder.icon.setImageResource(item.getIconRes());
        if (selectedIndex == position) {
            // 设置选中颜色
            BitmapUtils.setTintColor(context, holder.icon, ThemeColors.getHintColor());
        } else {
            ThemeColors.applyShadowColor(context, holder.icon);
        }
        holder.title.setText(item.getTitle());
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
        // Each style sets one spacing: styles 0 and 1 use the title's top margin, style 2 uses the
        // icon's top margin, and style 3 keeps the defaults. Since layoutStyle never changes,
        // recycled rows always get the same value.
        if (layoutStyle == 0) {
            tvParams.topMargin = DisplayUtils.toPx(12.0F);
        } else if (layoutStyle == 1) {
            tvParams.topMargin = DisplayUtils.toPx(17.0F);
        } else if (layoutStyle == 2) {
            ((LinearLayout.LayoutParams)holder.icon.getLayoutParams()).topMargin = DisplayUtils.toPx(20.0F);
        }
        if (selectedIndex == position) {
            // 设置选中颜色
            holder.title.setTextColor(ThemeColors.getHintColor());
            // An item is shown in bold only while it is selected and only if it was built with
            // bold true, which holds for the adjust and beauty items.
            holder.title.setTypeface(item.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        } else {
            holder.title.setTextColor(ThemeColors.getBlackColor());
            holder.title.setTypeface(Typeface.DEFAULT);
        }
        holder.title.setLayoutParams(tvParams);

    }

    private void removeItem(int position) {
        // Keeps selectedIndex on the same item: removing the selected row clears it, and removing
        // a row above shifts it up by one. For example, with 4 selected, removing 2 leaves the
        // item at 3.
        items.remove(position);
        if (selectedIndex == position) {
            selectedIndex = -1;
        } else if (position < selectedIndex) {
            selectedIndex--;
        }
        notifyItemRemoved(position);
    }

    @Override
    public void onItemSwiped(int position) {
        removeItem(position);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the items in between by one, so selectedIndex
        // follows. For example, with 3 selected, moving 1 to 5 leaves the selected item at 2. A
        // move from below that lands on or after it shifts it down; a move from above that lands
        // on or before it shifts it up.
        EditItem item = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, item);
        if (selectedIndex == fromPosition) {
            selectedIndex = toPosition;
        } else if (fromPosition < selectedIndex && toPosition >= selectedIndex) {
            selectedIndex--;
        } else if (fromPosition > selectedIndex && toPosition <= selectedIndex) {
            selectedIndex++;
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        // The null check covers layoutStyle values that build no list.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the first item with the given id, or null when none has it. Callers can read or
     * change that item's progress and then call refreshItem with its position to redraw it.
     */
    public EditItem findItemById(int id) {
        for (EditItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void refreshItem(int index) {
        notifyItemChanged(index);
    }

    public void selectItem(int id) {
        // The old position is kept so both the old and new rows are redrawn. An id not in the list
        // sets selectedIndex to -1, which clears the selection.
        int last = selectedIndex;
        selectedIndex = findPositionById(id);
        if (last != -1) refreshItem(last);
        if (selectedIndex != -1) refreshItem(selectedIndex);
    }

    /**
     * Both callbacks receive the item id stored in the view's tag, not the adapter position.
     */
    public interface OnItemActionListener {

        void onItemClick(View itemView, int id);

        void onItemLongClick(View itemView, int id);
    }

    /**
     * Looks up the icon and title once by the view ids set in onCreateViewHolder, so bindItem
     * needs no further searches.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemDragHelperCallback.ItemViewHolderCallback {
        ImageView icon;
        TextView title;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onDragSelected() {
        }

        @Override
        public void onDragCleared() {
        }
    }

    /**
     * One strip entry. title, iconRes, id and bold are fixed at construction. progress and
     * defaultProgress can change through their setters, while value and subType stay as built.
     */
    public static class EditItem {
        /**
         * Only the slider constructors set these; items from the four-argument constructor keep 0
         * for both.
         */
        int subType, value;
        String title;
        @DrawableRes
        int iconRes;
        int id;
        boolean bold;
        boolean enabled = true;
        float progress;
        float defaultProgress;

        EditItem(String title, @DrawableRes int iconRes, int id, boolean bold) {
            this.title = title;
            this.iconRes = iconRes;
            this.id = id;
            this.bold = bold;
        }

        /**
         * progress starts as value, widened to float. defaultProgress is progress minus itself,
         * which is 0 for any int value. enabled stays true.
         */
        EditItem(String title, @DrawableRes int iconRes, int subType, int value, int id, boolean bold) {
            this.title = title;
            this.iconRes = iconRes;
            this.subType = subType;
            this.value = value;
            progress = value;
            defaultProgress = progress - progress;
            this.id = id;
            this.bold = bold;
        }

        /**
         * Same as the six-argument constructor, but enabled is given by the caller.
         */
        EditItem(String title, @DrawableRes int iconRes, int subType, int value, boolean enabled, int id, boolean bold) {
            this.title = title;
            this.iconRes = iconRes;
            this.subType = subType;
            this.value = value;
            this.enabled = enabled;
            progress = value;
            defaultProgress = progress - progress;
            this.id = id;
            this.bold = bold;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getSubType() {
            return subType;
        }

        public float getProgress() {
            return progress;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setDefaultProgress(float defaultProgress) {
            this.defaultProgress = defaultProgress;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }
    }

    /**
     * Set this before the rows are bound so that every row gets the press animation as well as the
     * click callbacks.
     */
    public void setOnItemLitener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Private no-argument constructor, so code outside this class must use the public one that
     * takes a context, user mode and style.
     */
    private EditRecyclerViewAdapter() {
    }
}
