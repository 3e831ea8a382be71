/*
 * Shows a list of ActivitySetInfoBeen entries as ActivityItemView rows. createItemView gives each
 * row a square cover as wide as the screen and a mask of height DimenUtils.scaleWidth(546), then
 * builds the row's children. bindItem loads the cover image and sets the read count, like count
 * and title text.
 */
package com.elnenor.home.adapter;

import android.content.Context;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.home.customview.ActivityItemView;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.utils.DimenUtils;

import java.util.List;

public class ActivitySetAdapter extends BaseRecyclerAdapter<ActivitySetInfoBeen,BaseRecyclerAdapter.BaseViewHolder> {

    private Context context;

    public ActivitySetAdapter(Context context, List<ActivitySetInfoBeen> bens) {
        super(bens);
        this.context = context;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, ActivitySetInfoBeen ben, int p) {
        // The cast needs holder.itemView to be an ActivityItemView, the type createItemView
        // returns; any other view type would throw ClassCastException.
        ActivityItemView holderTmp = (ActivityItemView) holder.itemView;
        holder.loadCroppedImage(context,holderTmp.coverView,ben.getCover_img_url());
        holder.bindText(holderTmp.readCountView, String.valueOf(ben.getReadNum()));
        holder.bindText(holderTmp.likeCountView, String.valueOf(ben.getLike_num()));
        holder.bindText(holderTmp.titleView,ben.getTitle());
    }

    @Override
    protected View createItemView() {
        ActivityItemView view = new ActivityItemView(context);
        view.imageWidth = ShareData.getScreenW();
        view.imageHeight = ShareData.getScreenW();
        view.maskWidth = view.imageWidth;
        view.maskHeight = DimenUtils.scaleWidth(546);
        // initViews copies the four size fields into its layout params, so they must be set before
        // this call; otherwise the cover and mask would be sized 0.
        view.initViews();
        return view;
    }
}
