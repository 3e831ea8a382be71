/*
 * Page adapter for the media browser pager. It passes items through unchanged, builds every page
 * as a NewMediaView, and on each primary-item change tells an OnPageChangeListener which page,
 * item and position are current.
 */
package com.elnenor.vlog.album.browser;

import android.content.Context;
import android.view.ViewGroup;

import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;

public class NetMediaAdapter extends AbsPhotoAdapter<Object>
{

    public NetMediaAdapter(PhotosViewPager in_vp, int bitmapWidth, int bitmapHeight)
    {
        super(in_vp, bitmapWidth, bitmapHeight);
    }

    @Override
    protected Object toItem(Object o)
    {
        return o;
    }

    @Override
    protected AbsPhotoPage createPage(Context context)
    {
        return new NewMediaView(context);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        //页面切换事件
        if (photoListener != null && photoListener instanceof OnPageChangeListener)
        {
            // The callback is skipped when position lies outside the item list.
            if (items.size() > position)
            {
                ((OnPageChangeListener) photoListener).onPageSelected(pages.get(position), items.get(position), position);
            }
        }
    }

    /**
     * Listener type that adds the selected-page callback; setPrimaryItem calls it only when the
     * listener set on the adapter is of this type.
     */
    public interface OnPageChangeListener extends AbsPhotoAdapter.PhotoListener<Object>
    {
        /**
         * 页面被选中
         *
         * @param page 被选中的页面实例
         * @param item 页面对应的数据
         * @param curIndex 页面位置
         */
        void onPageSelected(AbsPhotoPage page, Object item, int curIndex);
    }
}
