/*
 * Builds and fills a list item that shows an ad image with an optional white title centred over
 * it. createView lays out a horizontal LinearLayout holding a fixed-width RelativeLayout, in which
 * a full-size ImageView sits under a centred TextView. It also creates the rounded-corner
 * transformation that bind reuses, so createView must run before bind. bind sets the title,
 * switches the transformation's shelter flag to match, then loads the item's first image.
 */
package com.elnenor.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.customview.RoundCornerTransformation;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.home.holder.ItemViewHolder;
import com.elnenor.utils.PercentUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ActiviTySetHolder  implements ItemViewHolder<ClickAdRes> {
    private  ImageView image;
    private TextView title;
    private RoundCornerTransformation cornerTransformation;
    @Override
    public View createView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setClickable(true);
        view.setOrientation(LinearLayout.HORIZONTAL);
        int dst_width = PercentUtil.WidthPxxToPercent(932);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PercentUtil.WidthPxxToPercent(932), LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout real_view = new RelativeLayout(context);
        view.addView(real_view, params);
        RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        image = new ImageView(context);
        real_view.addView(image, image_params);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        real_view.addView(title, title_params);
        // One transformation is kept per holder so bind can flip its shelter flag for each item
        // before passing it to Glide; the corner value comes from ShareData.PxToDpi_xxhdpi(12).
        cornerTransformation = new RoundCornerTransformation(context, ShareData.PxToDpi_xxhdpi(12), 0);
        return view;
    }

    @Override
    public void bind(Context context, int position, ClickAdRes data) {
        // A null or empty title clears any text left from an earlier item and turns the shelter
        // off; any other title turns it on.
        if (TextUtils.isEmpty(data.mTitle)) {
            title.setText("");
            cornerTransformation.setIsNeedShelter(false);
        } else {
            title.setText(data.mTitle);
            cornerTransformation.setIsNeedShelter(true);
        }
        // mAdm must hold at least one entry, since only index 0 is read. The bitmap is
        // centre-cropped first, then the corners are rounded, and the disk cache is skipped.
        Glide.with(context).asBitmap().load(data.mAdm[0])
                .transform(new CenterCrop(), cornerTransformation)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
    }
}
