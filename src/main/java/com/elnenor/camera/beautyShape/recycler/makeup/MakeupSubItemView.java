/*
 * Draws one sub item of an expanded makeup group: a circle-cropped logo, a title and a tips dot,
 * all taken from the group's ItemInfo arrays at the item's position. Depending on the bound uri,
 * select either tints the logo or shows a ring around it, and it also sets the pressed text
 * styling; deselect undoes both. The tips dot shows only while the item is selected and its entry
 * asks for it.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class MakeupSubItemView extends BaseItem {
    public TextView title;
    public MakeupCircleView circleView;
    private boolean checked = false;
    private ImageView tipsDot;
    /**
     * Holds -1 until bind runs; select and deselect read the bound uri to choose between tinting
     * and the ring.
     */
    private int uri = -1;

    public MakeupSubItemView(@NonNull Context context, MakeupParams lc) {
        super(context, lc);

        initViews(context);
    }

    @ColorInt
    private int getTintColor(boolean isClick) {
        // Unlike the group version, the pressed tint is always the hint colour whatever the
        // selected mode.
        int color = 0xFFFFFFFF;
        if (config instanceof MakeupParams) {
            MakeupParams params = (MakeupParams) config;
            if (isClick) {
                color = ThemeColors.getHintColor();
            } else {
                color = params.getSelected() ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return color;
    }

    @ColorInt
    private int getTextColor(boolean isClick) {
        int color = 0xFFFFFFFF;
        if (config instanceof MakeupParams) {
            MakeupParams params = (MakeupParams) config;
            if (isClick) {
                color = ThemeColors.getMutedColor();
            } else {
                color = params.getSelected() ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return color;
    }

    private void initViews(@NonNull Context context) {

        RelativeLayout root = new RelativeLayout(getContext());
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // tips dot
        tipsDot = new ImageView(getContext());
        tipsDot.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        tipsDot.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams tipsDotParams = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(15),
                DimensionScaler.fitHeight1920Ratio(15));
        tipsDotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipsDotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipsDotParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(16);
        root.addView(tipsDot, tipsDotParams);

        // title
        title = new TextView(getContext());
        title.setId(View.generateViewId());
        title.setTextColor(ColorUtils.setAlphaComponent(0xFFFFFFFF, 204));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        title.setSingleLine();
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(40);
        root.addView(title, titleParams);

        // circleView
        circleView = new MakeupCircleView(getContext());
        circleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams circleViewParams = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(108),
                DimensionScaler.fitHeight1920Ratio(108));
        circleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleViewParams.addRule(RelativeLayout.ABOVE, title.getId());
        // The logo sits 9 scaled px above the title, closer than the 15 px used in MakeupItemView.
        circleViewParams.bottomMargin = DimensionScaler.fitHeight1080(9);
        root.addView(circleView, circleViewParams);
    }

    @Override
    public void onPressStart() {

    }

    @Override
    public void deselect() {
        if (uri == 35) {
            BitmapUtils.setTintColor(getContext(), circleView, getTintColor(false));
            circleView.hideRing();
        } else {
            circleView.hideRing();
        }
        circleView.invalidate();
        title.setTextColor(getTextColor(false));
        title.getPaint().setFakeBoldText(false);

        setTipsVisible(false);
    }

    @Override
    public void select() {
        // uri 35 is tinted instead of showing the ring
        if (uri == 35) {
            BitmapUtils.setTintColor(getContext(), circleView, getTintColor(true));
            circleView.hideRing();
        } else {
            // Clearing the filter removes a tint left over from an earlier binding of this
            // recycled view as the uri 35 entry.
            circleView.clearColorFilter();
            circleView.showRing();
        }
        // Forces a redraw so that the change in ring and tint becomes visible.
        circleView.invalidate();
        title.setTextColor(getTextColor(true));
        title.getPaint().setFakeBoldText(true);

        // The dot reappears only for entries whose m_isShowTips flag was set at bind.
        setTipsVisible(checked);
    }

    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        if (info instanceof MakeupAdapter.ItemInfo) {
            MakeupAdapter.ItemInfo itemInfo = (MakeupAdapter.ItemInfo) info;
            uri = itemInfo.m_uris[position];
            title.setText(itemInfo.m_names[position]);
            checked = itemInfo.m_isShowTips[position];
            Glide.with(getContext()).asBitmap().load(itemInfo.m_logos[position]).transform(new CircleCrop()).into(circleView);
        }
    }

    public void setTipsVisible(boolean state) {
        tipsDot.setVisibility(state ? View.VISIBLE : View.GONE);
    }
}
