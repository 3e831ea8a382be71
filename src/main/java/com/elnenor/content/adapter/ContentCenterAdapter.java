/*
 * Builds and fills the content center's list rows. The constructor works out sizes once from the
 * screen width and from dimensions scaled by DimensionScaler. createItemView hands those sizes to
 * each new ThemeItemView before calling initViews. bindItem then puts a bean's cover image and
 * title into that row, and clearImageMemory drops Glide's in-memory image cache for the app
 * context.
 */
package com.elnenor.content.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.content.module.ContentCenterBean;
import com.elnenor.content.widget.ThemeItemView;
import com.elnenor.framework.AppCore;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;

import java.util.List;

public class ContentCenterAdapter extends BaseRecyclerAdapter<ContentCenterBean, BaseRecyclerAdapter.BaseViewHolder>
{
    private Context context;
    private int itemPaddingLeft;
    private int itemPaddingRight;
    private int coverWidth;
    private int coverHeight;
    private int itemHeight;


    public ContentCenterAdapter(Context context, List<ContentCenterBean> dataList)
    {
        super(dataList);
        this.context = context;

        // The cover is a square as wide as the screen, so a 1080-pixel-wide screen gives a 1080 by
        // 1080 cover.
        int screenWidth = DisplayUtils.screenWidth;
        this.coverWidth = screenWidth;
        this.coverHeight = screenWidth;
        // Left and right padding are always equal, both from 80 scaled through fitHeight1080; the
        // row height comes from 546 scaled the same way.
        this.itemPaddingLeft = DimensionScaler.fitHeight1080(80);
        this.itemPaddingRight = this.itemPaddingLeft;
        this.itemHeight = DimensionScaler.fitHeight1080(546);
    }

    @Override
    protected View createItemView()
    {
        // The view is built on the app context, not the adapter's context. overlayHeight takes the
        // row height rather than the cover height, and extraOffset and extraSize receive the right
        // and left padding.
        ThemeItemView themeItemView = new ThemeItemView(AppCore.getInstance().getContext());
        themeItemView.imageWidth = this.coverWidth;
        themeItemView.imageHeight = this.coverHeight;
        themeItemView.overlayWidth = coverWidth;
        themeItemView.overlayHeight = itemHeight;
        themeItemView.extraOffset = this.itemPaddingRight;
        themeItemView.extraSize = this.itemPaddingLeft;
        themeItemView.initViews();

        return themeItemView;
    }

    public void clearImageMemory(){
        Glide.get(AppCore.getInstance().getContext()).clearMemory();
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, ContentCenterBean bean, int position)
    {
        // A null bean binds nothing, so the row keeps whatever its views already show.
        if (bean != null)
        {
            // An empty cover URL is passed on as null, and an empty or null title becomes "", so
            // bindText never receives null.
            String imgUrl = !TextUtils.isEmpty(bean.getCover_url()) ? bean.getCover_url() : null;
            holder.loadCroppedImage(context, ((ThemeItemView) holder.itemView).imageView, imgUrl);
            String title = !TextUtils.isEmpty(bean.getTitle()) ? bean.getTitle() : "";
            holder.bindText(((ThemeItemView) holder.itemView).titleView, title);

        }
    }
}
