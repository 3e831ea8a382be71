/*
 * Builds one filter tile as stacked FrameLayout children: thumbnail, color mask, an optional name
 * label, an adjust icon and a star icon. The shared FilterLayoutConfig decides which children
 * exist and how they are laid out. bind fills the tile from the FilterAdapter.ItemInfo arrays at
 * the given position and loads the thumbnail with Glide. select and deselect toggle the mask and
 * the adjust icon.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.bumptech.glide.Glide;

public class FilterSubItem extends AbsRoundFilterItem {
    private FilterLayoutConfig config;

    private ImageView thumbImage;
    private TextView nameText;
    private View maskView;
    private ImageView adjustIcon;
    private ImageView starIcon;


    public FilterSubItem(@NonNull Context context, @NonNull FilterLayoutConfig config) {
        super(context);
        // The config must be assigned before initViews, because initViews reads displayStyle to
        // decide the margins and whether nameText is created.
        this.config = config;
        initViews();
    }

    private void initViews() {
        thumbImage = new ImageView(getContext());
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams thumbImageParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
       // Outside style 2, the bottom 70dp is kept free for the name label, which is added with
       // exactly that height.
       if(config.displayStyle != 2) {
            thumbImageParams.bottomMargin = DisplayUtils.dpToPx(70f);
        }
        thumbImageParams.gravity = Gravity.TOP;
        addView(thumbImage, thumbImageParams);

        // The mask is added after the thumbnail so it draws on top of it, and it gets the same
        // margin so it covers only the image area.
        maskView = new View(getContext());
        maskView.setVisibility(GONE);
        FrameLayout.LayoutParams maskViewParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        maskViewParams.gravity = Gravity.TOP;
        if(config.displayStyle != 2) {
            maskViewParams.bottomMargin = DisplayUtils.dpToPx(70f);
        }
        addView(maskView, maskViewParams);

        // nameText stays null in style 2, so bind repeats this same check before every use of it.
        if(config.displayStyle != 2) {
            nameText = new TextView(getContext());
            nameText.setGravity(Gravity.CENTER);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            nameText.setTextColor(0xffffffff);
            FrameLayout.LayoutParams nameTextParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(70f));
            nameTextParams.gravity = Gravity.BOTTOM;
            addView(nameText, nameTextParams);
        }

        // Hidden until select; its image is chosen in bind and its visibility in select.
        adjustIcon = new ImageView(getContext());
        adjustIcon.setImageResource(R.drawable.ic_filter_adjust);
        adjustIcon.setVisibility(GONE);
        FrameLayout.LayoutParams adjustIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adjustIconParams.gravity = Gravity.CENTER;
        adjustIconParams.bottomMargin = DisplayUtils.dpToPx(20f);
        addView(adjustIcon, adjustIconParams);

        starIcon = new ImageView(getContext());
        starIcon.setImageResource(R.drawable.ic_filter_star);
        starIcon.setVisibility(GONE);
        FrameLayout.LayoutParams starIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        starIconParams.gravity = Gravity.RIGHT|Gravity.TOP;
        starIconParams.topMargin = DisplayUtils.dpToPx(6f);
        starIconParams.rightMargin = DisplayUtils.dpToPx(6f);
        addView(starIcon, starIconParams);
    }

    /**
     * False when the config is missing or marks the strip as not adjustable.
     */
    private boolean isAdjustEnabled(){
        return config != null && !config.isNotAdjustable;
    }
    @Override
    public void onPressStart() {

    }

    @Override
    public void deselect() {
        maskView.setVisibility(GONE);
        adjustIcon.setVisibility(GONE);
    }

    @Override
    public void select() {
        // The mask always shows on select, but the adjust icon shows only when adjusting is
        // enabled; deselect hides both unconditionally.
        maskView.setVisibility(VISIBLE);
        if(isAdjustEnabled()) {
            adjustIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {

        if (info instanceof FilterAdapter.ItemInfo) {
            FilterAdapter.ItemInfo itemInfo = (FilterAdapter.ItemInfo) info;
            if(config.displayStyle != 2) {
                // m_names and m_logos are indexed directly by position, so they must have at least
                // position+1 entries; only m_notAdjustAlpha is length-checked.
                nameText.setText(itemInfo.m_names[position]);
                nameText.setBackgroundColor(itemInfo.m_bkColor);

                // Defaults to adjustable when the array is absent or too short; for example, with
                // a length-3 array and position 5, the value stays true.
                boolean isAdjustable = true;
                if(itemInfo.m_notAdjustAlpha != null && itemInfo.m_notAdjustAlpha.length > position){
                    isAdjustable = !itemInfo.m_notAdjustAlpha[position];
                }
                if(isAdjustEnabled()) {
                    if (isAdjustable) {
                        adjustIcon.setImageResource(R.drawable.ic_filter_adjust);
                    } else {
                        adjustIcon.setImageResource(R.drawable.ic_filter_original_camera_sel);
                    }
                }
            }
            // Style 0 gets a mask at 0.9 alpha of the label background color, and every other
            // style gets 0.8.
            if(config.displayStyle == 0) {
                maskView.setBackgroundColor(BitmapUtils.withAlpha(itemInfo.m_bkColor, 0.9f));
            }else{
                maskView.setBackgroundColor(BitmapUtils.withAlpha(itemInfo.m_bkColor, 0.8f));
            }
            // Glide loads the logo asynchronously, so the thumbnail can show after bind returns.
            Glide.with(getContext()).load(itemInfo.m_logos[position]).into(thumbImage);
        }
    }
}
