/*
 * A frame holding one centered ImageView whose drawable is built by IconLoader.createStateDrawable
 * from two resource ids. setSelected passes the selection down to the image, so the drawable can
 * switch between its states.
 */
package com.elnenor.videosupportlibs.videosplit.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.ClipResIds;
import com.elnenor.videosupportlibs.utils.IconLoader;

public class SplitIcon extends FrameLayout {
    private Context context;
    private ImageView icon;

    public SplitIcon(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        icon = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        icon.setLayoutParams(layoutParams);
        addView(icon);
        // The horizontal padding of 10 scaled units widens the image's box without changing its
        // height.
        icon.setPadding(DisplayUtils.scaleSizeInt(10), 0, DisplayUtils.scaleSizeInt(10), 0);
        icon.setImageDrawable(IconLoader.createStateDrawable(context, ClipResIds.drawableResId3, ClipResIds.drawableResId2));
    }

    @Override
    public void setSelected(boolean selected) {
        // This keeps the image's selected state equal to the frame's, which the state drawable
        // depends on.
        super.setSelected(selected);
        icon.setSelected(selected);
    }
}
