package com.elnenor.specialActivity.weight;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The composition line (the material picture) of an article, laid over its cover in the detail
 * page.
 */
public class ShowCompositionLineView extends ImageView
{
    public ShowCompositionLineView(Context context, String materialImgUrl)
    {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        Glide.with(context).load(materialImgUrl).into(this);
    }
}
