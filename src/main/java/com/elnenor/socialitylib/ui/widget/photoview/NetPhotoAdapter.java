/*
 * A pager adapter whose pages are NewPhotoView instances. It passes each item to its page
 * unchanged, carries a save-permission flag to new and existing pages, and adds a selection
 * callback that reports the primary page, its item and its position. The flag is read in
 * createPage, so changing it later goes through setCanSaveImage2.
 */
package com.elnenor.socialitylib.ui.widget.photoview;

import android.content.Context;
import android.view.ViewGroup;

import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;

import java.util.Map;

public class NetPhotoAdapter extends AbsPhotoAdapter<Object> {
    public NetPhotoAdapter(PhotosViewPager pager, int pageW, int pageH) {
        super(pager, pageW, pageH);
    }


    @Override
    protected AbsPhotoPage createPage(Context context) {
        // New pages take the flag value current at creation time.
        NewPhotoView tmp = new NewPhotoView(context);
        tmp.setCanSaveImage(canSaveImage);
        return tmp;
    }

    @Override
    protected Object convertData(Object data) {
        // Items are passed as they are; NewPhotoView.setData interprets a Bitmap, a String or a
        // String[].
        return data;
    }


    private boolean canSaveImage = true;

    public void setCanSaveImage2(boolean whether) {
        this.canSaveImage = whether;
        // The cast relies on every page in the map having come from createPage.
        for (Map.Entry<Integer, AbsPhotoPage> entry : pages.entrySet()) {
            NewPhotoView page = (NewPhotoView) entry.getValue();
            if (page != null) {
                page.setCanSaveImage(canSaveImage);
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (this.pageListener == null) return;
        // The size check avoids reading past the items; pages.get may still return null when no
        // page exists at that position, and ImageBroser checks for this.
        if (this.pageListener instanceof PageSelectListener && items.size() > position) {
            ((PageSelectListener) this.pageListener).onPageSelected(pages.get(position), items.get(position), position);
        }
    }


    public interface PageSelectListener extends PageListener<Object> {
        void onPageSelected(AbsPhotoPage view, Object object, int position);
    }
}
