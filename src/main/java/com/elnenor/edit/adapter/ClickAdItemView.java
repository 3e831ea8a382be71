/*
 * Builds and fills one horizontal ad card that shows an image with a white title centred over it.
 * createView builds the view tree and keeps the image and text views in fields, and bind later
 * writes one ClickAdRes into them. createView must therefore run on the same instance before bind,
 * or bind has no views to fill.
 */
package com.elnenor.edit.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.home.holder.ItemViewHolder;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ClickAdItemView implements ItemViewHolder<ClickAdRes> {

    private ImageView imageView;
    private TextView textView;

    @Override
    public View createView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setClickable(true);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        DimensionScaler.fitHeight1080(969);
        // The card is 969 units wide on a 1080-high reference screen, scaled to the device by
        // DimensionScaler, and as tall as the parent.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(969),ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout viewGroup = new RelativeLayout(context);

        linearLayout.addView(viewGroup,layoutParams);

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        viewGroup.addView(imageView,params);

        // The title wraps its text and is centred in the RelativeLayout, which draws it on top of
        // the full-size image added before it.
        RelativeLayout.LayoutParams textParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView = new TextView(context);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        viewGroup.addView(textView,textParams);
        return linearLayout;
    }

    @Override
    public void bind(Context context, int position, ClickAdRes dataBean) {
        textView.setText(dataBean.mTitle);
        // Only the first entry of mAdm is loaded, so the array must hold at least one element. The
        // image is centre-cropped first and then given 12 dp rounded corners, so the corners fall
        // on the cropped edge. It is not disk-cached, so each bind loads it again.
        Glide.with(context)
                .asBitmap()
                .load(dataBean.mAdm[0])
                .transform(new CenterCrop(),new RoundedCorners(DisplayUtils.toPx(12)))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

}
