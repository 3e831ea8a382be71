/*
 * Builds a list row in code from stacked layers: a cover image, a half-transparent black mask, a
 * centered white title, and a bottom-right strip of read and like icons with their counts. None of
 * the constructors create children. The caller sets imageWidth, imageHeight, maskWidth and
 * maskHeight and then calls initViews once, so the public view fields stay null until then.
 * onMeasure fixes the row's height at maskHeight and measures the cover at its full image size.
 * The cover can therefore be taller than the row, and its negative top margin decides which band
 * of it shows.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.content.widget.RecylerViewV2;
import com.elnenor.utils.DimenUtils;

public class ActivityItemView extends FrameLayout {

    /**
     * Public so an adapter can bind into it directly.
     */
    public ImageView coverView;

    public TextView titleView;
    public TextView readCountView;
    public TextView likeCountView;

    /**
     * Pixel sizes set by the caller; initViews copies them into layout params, and onMeasure reads
     * imageWidth, imageHeight and maskHeight again on every pass.
     */
    public int imageWidth;
    public int imageHeight;
    public int maskWidth;
    public int maskHeight;

    public ActivityItemView(@NonNull Context context) {
        super(context);
    }

    public ActivityItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are added in drawing order (cover, mask, title, count strip), so each later layer
     * draws over the earlier ones; a second call would add a second full set.
     */
    public void initViews() {
        setPadding(0,0,0,0);
        //图片区域

        coverView = new ImageView(getContext());
        // FIT_END scales the image to fit inside the cover area and aligns it to that area's
        // bottom-right.
        coverView.setScaleType(ImageView.ScaleType.FIT_END);
        LayoutParams coverViewLayoutParams = new LayoutParams(imageWidth, imageHeight);
        coverViewLayoutParams.gravity = Gravity.TOP;
        // The negative margin lifts the square cover so its middle lines up with the shorter mask.
        // It then lifts it a further 6% of edgeOffset. With a 1080 screen width and a scaled
        // mask height of 546, this gives -(534/2) = -267, minus 0.06 * edgeOffset. The offset
        // is read only once, here.
        coverViewLayoutParams.topMargin = (int) ((int) (-(ShareData.m_screenWidth - DimenUtils.scaleWidth(546)) / 2f) - ((RecylerViewV2.edgeOffset * 0.06f))) ;
        coverView.setLayoutParams(coverViewLayoutParams);
        addView(coverView);

        //mask
        ImageView maskView = new ImageView(getContext());
        // Alpha 127 of 255 lays about 50% black over the cover; with no gravity set, the mask sits
        // at the row's top-left.
        maskView.setBackgroundColor(Color.argb(127,0,0,0));
        maskView.setLayoutParams(new LayoutParams(maskWidth,maskHeight));
        addView(maskView);

        //文字层
        //titleTV
        LayoutParams titleTVLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // CENTER places the title in the middle of the row, whose height onMeasure fixes at
        // maskHeight, so the title lands in the middle of the mask band.
        titleTVLayoutParams.gravity = Gravity.CENTER;
        titleView = new TextView(getContext());
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(titleView,titleTVLayoutParams);

        //countLayout
        LayoutParams countLayoutLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Anchors the count strip to the row's bottom-right corner, inset by the right and bottom
        // margins set next.
        countLayoutLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        countLayoutLayoutParams.rightMargin = DimenUtils.scaleWidth(40);
        countLayoutLayoutParams.bottomMargin = DimenUtils.scaleHeight(16);
        LinearLayout countLayout = new LinearLayout(getContext());
        addView(countLayout,countLayoutLayoutParams);
        // Orientation and gravity can be set after addView because the strip is only laid out on a
        // later layout pass.
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        countLayout.setGravity(Gravity.CENTER);

        //阅读量
        ImageView readCountIcon = new ImageView(getContext());
        LinearLayout.LayoutParams readCountIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        readCountIcon.setImageResource(R.drawable.ic_readcount);
        countLayout.addView(readCountIcon,readCountIconLayoutParams);

        LinearLayout.LayoutParams readCountTVLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        readCountView = new TextView(getContext());
        readCountView.setTextColor(0xffffffff);
        readCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Leaves a small gap between the read icon and its count.
        readCountTVLayoutParams.leftMargin = DimenUtils.scaleWidth(4);
        countLayout.addView(readCountView,readCountTVLayoutParams);

        //点赞量
        ImageView likeCountIcon = new ImageView(getContext());
        LinearLayout.LayoutParams likeCountIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        likeCountIcon.setImageResource(R.drawable.ic_activity_like);
        // The wider left margin separates the like group from the read group; the smaller margin
        // on the like count matches the read count's gap.
        likeCountIconLayoutParams.leftMargin = DimenUtils.scaleWidth(36);
        countLayout.addView(likeCountIcon,likeCountIconLayoutParams);

        LinearLayout.LayoutParams likeCountTVLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        likeCountTVLayoutParams.leftMargin = DimenUtils.scaleWidth(4);
        likeCountView = new TextView(getContext());
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        likeCountView.setTextColor(0xffffffff);
        countLayout.addView(likeCountView,likeCountTVLayoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is replaced by exactly maskHeight, so the row is always as tall
        // as the mask. Child 0 is taken to be the cover only because initViews adds it first. It
        // is measured again at exactly imageWidth by imageHeight, whatever the row's own specs
        // are.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maskHeight,MeasureSpec.EXACTLY));
        View child = getChildAt(0);
        if (child != null) {
            int height = imageHeight;
            int heightExactly = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            int widthExactly = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            child.measure(widthExactly, heightExactly);
        }
    }
}
