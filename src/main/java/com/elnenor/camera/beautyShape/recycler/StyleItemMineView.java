/*
 * Shows one style entry as a title plus an icon picked by the item's selected flag, loaded through
 * Glide. An ImageTransformation applies only to loads made after setTransformation. release
 * cancels any held animator set and drops the transformation.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.animation.AnimatorSet;
import android.support.annotation.DrawableRes;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnenor.beauty.data.StyleData;
import com.elnenor.camera21.R;
import com.bumptech.glide.Glide;

public class StyleItemMineView extends FrameLayout {

    private TextView titleView;
    private StyleCircleView iconView;

    private boolean selected;// 是否被选中
    private ImageTransformation transformation;// 图片转换

    private AnimatorSet animatorSet;

    public void setTransformation(ImageTransformation transformation) {
        this.transformation = transformation;
    }

    public void setData(StyleData.StyleItem data) {
        // A null item is ignored, so the view keeps its previous title and icon.
        if (data != null) {
            selected = data.selected;
            loadIcon(selected ? R.drawable.ic_mine_icon_bg : R.drawable.ic_mine_icon_bg_normal);
            titleView.setText(data.title);
        }
    }

    private void loadIcon(@DrawableRes int res) {
        // With a transformation, the drawable is loaded as a bitmap and transformed. Without one,
        // Glide loads it as is.
        if (transformation != null) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(res)
                    .transform(transformation)
                    .into(iconView); // 加载图标
        } else {
            Glide.with(getContext())
                    .load(res)
                    .into(iconView); // 加载图标
        }
    }

    public void release() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = null;
        this.transformation = null;
    }

    public void onRecycle() {

    }

    protected StyleItemMineView() {
        super(null);
    }
}
