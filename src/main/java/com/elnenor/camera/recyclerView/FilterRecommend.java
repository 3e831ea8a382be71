/*
 * Recommended-filter tile. It shows a Glide-loaded cover, a bottom title band tinted from the
 * item's background colour, and a star badge at the top-right that stays visible. The image area
 * above the band also holds an overlay and a centred close icon, which reset hides. bind resets
 * the tile, then fills the title, colours and cover from a FilterAdapter.RecommendItemInfo; any
 * other info type leaves the tile as it was. The selection and press callbacks change nothing, so
 * the overlay and close icon stay hidden after the first bind. Sizes are 70dp bands and 6dp
 * margins in portrait, replaced by DimensionScaler values in landscape.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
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
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;

public class FilterRecommend extends AbsRoundFilterItem {
    private ImageView cover;
    private FilterLayoutConfig filterConfig;
    private TextView title;
    private ImageView closeIcon;
    private ImageView starIcon;
    private View overlay;
    private FilterAdapter.RecommendItemInfo currentInfo;
    private boolean selected = false;
    private boolean checked = false;

    public FilterRecommend(@NonNull Context context, FilterLayoutConfig config) {
        super(context,config);
        this.filterConfig = config;
        initViews();
    }

    private void initViews() {
        cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        addView(cover, layoutParams);

        overlay = new View(getContext());
        overlay.setVisibility(GONE);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overlayParams.gravity = Gravity.TOP;
        // The overlay ends at the same height as the title band, so it covers only the image area.
        overlayParams.bottomMargin = filterConfig.isLandscape ? DimensionScaler.fitHeight1920Ratio(70) : DisplayUtils.dpToPx(70);
        addView(overlay, overlayParams);

        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        title.setTextColor(Color.WHITE);
        int titleHeight = DisplayUtils.dpToPx(70);
        if (filterConfig.isLandscape) {
            titleHeight = DimensionScaler.fitHeight1920Ratio(70);
        }
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleHeight);
        textViewParams.gravity = Gravity.BOTTOM;
        addView(title, textViewParams);

        FrameLayout middleLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // middleLayout covers only the image area, so CENTER puts the close icon in the middle of
        // the cover rather than the middle of the tile.
        frameLayoutParams.bottomMargin = titleHeight;
        addView(middleLayout, frameLayoutParams);

        closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_filter_close);
        FrameLayout.LayoutParams closeIconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeIconParams.gravity = Gravity.CENTER;
        middleLayout.addView(closeIcon, closeIconParams);

        starIcon = new ImageView(getContext());
        starIcon.setImageResource(R.drawable.ic_recommend_star);
        FrameLayout.LayoutParams starLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        starLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        starLayoutParams.topMargin = filterConfig.isLandscape ? DimensionScaler.fitHeight1920Ratio(6) : DisplayUtils.dpToPx(6);
        // The landscape top margin and right margin come from two different DimensionScaler
        // methods.
        starLayoutParams.rightMargin = filterConfig.isLandscape ? DimensionScaler.fitHeight1080(6) : DisplayUtils.dpToPx(6);
        addView(starIcon, starLayoutParams);
    }

    @Override
    public void select() {

    }

    @Override
    public void deselect() {
    }

    @Override
    public void bind(AbsAdapter.ItemInfo itemInfo, int position) {
        if (itemInfo instanceof FilterAdapter.RecommendItemInfo) {
            reset();
            currentInfo = (FilterAdapter.RecommendItemInfo) itemInfo;
            // Only the first entry of m_names and of m_logos is used. Both arrays need at least
            // one element, or bind throws.
            title.setText(currentInfo.m_names[0]);
            title.setBackgroundColor(BitmapUtils.withAlpha(currentInfo.m_bkColor, 0.6f));
            overlay.setBackgroundColor(BitmapUtils.withAlpha(currentInfo.m_bkColor, 0.6f));
            // m_logos[0] goes to Glide unchanged, with no android_asset path to Uri conversion of
            // the kind FilterGroup does.
            Glide.with(getContext()).load(currentInfo.m_logos[0]).into(cover);
        }
    }

    @Override
    public void onPressStart() {

    }

    /**
     * reset clears both flags and hides the overlay and close icon, but it leaves the star badge
     * as it is.
     */
    public void reset() {
        selected = false;
        checked = false;
        closeIcon.setVisibility(GONE);
        overlay.setVisibility(GONE);
    }
}
