/*
 * Turns a list of plain objects, such as media items or a bitmap, into NewPhotoView pages for a
 * PhotosViewPager, passing each entry to its page unchanged. The save-image setting and listener
 * are given to pages as they are created, and setCanSaveImage also pushes them to pages already
 * held in pageMap. Each time the pager sets its primary item, a PageListener is told which page
 * and data entry are now at that position, so the owner can attach click handling to it.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

import android.content.Context;
import android.view.ViewGroup;

import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;

import java.util.Map;

public class NetPhotoAdapter extends AbsPhotoAdapter<Object> {

    private boolean canSaveImage = true;
    /**
     * Only stored here; pages get it in createPage or on the next setCanSaveImage call.
     */
    SaveImageListener saveListener;

    public NetPhotoAdapter(PhotosViewPager pager, int defaultWidth, int defaultHeight) {
        super(pager, defaultWidth, defaultHeight);
    }

    @Override
    protected Object convertData(Object res) {
        return res;
    }

    @Override
    protected AbsPhotoPage createPage(Context context) {
        NewPhotoView page = new NewPhotoView(context);
        page.setCanSaveImage(canSaveImage);
        page.setOnSaveImageListener(saveListener);
        return page;
    }

    /**
     * Existing pages are updated here as well, because createPage only applies the flag to pages
     * made later; the current listener is pushed along with it.
     */
    public void setCanSaveImage(boolean can) {
        this.canSaveImage = can;
        for (Map.Entry<Integer, AbsPhotoPage> entry : pageMap.entrySet()) {
            NewPhotoView page = (NewPhotoView) entry.getValue();
            if (page != null) {
                page.setCanSaveImage(canSaveImage);
                page.setOnSaveImageListener(saveListener);
            }
        }
    }

    public void setOnSaveImageListener(SaveImageListener listener) {
        saveListener = listener;
    }

    /**
     * Adds a bound-page callback to the base paging listener; only listeners of this type receive
     * it.
     */
    public interface PageListener extends AbsPhotoAdapter.OnPageChangeListener<Object> {
        void onPageBound(AbsPhotoPage data, Object res, int index);
    }

    /**
     * This can run several times for the same position. The size check avoids reading past
     * dataList, and a position missing from pageMap passes a null page, which ImageBrowserLayout
     * checks for.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (pageListener != null && pageListener instanceof PageListener && dataList.size() > position) {
            ((PageListener) pageListener).onPageBound(pageMap.get(position), dataList.get(position), position);
        }
    }
}
