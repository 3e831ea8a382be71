/*
 * Abstract FrameLayout base for album pages. The controller is fixed at construction, while the PK
 * beans and the page delegate are injected later through setters. Subclasses read them from the
 * public fields, which stay null until those setters run. Two public flags control the top
 * buttons, and no-op hooks let each subclass opt in to select and refresh behaviour.
 */
package com.elnenor.album.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.elnenor.album.AlbumPageForSlide;
import com.elnenor.album.site.IAlbumPageController;
import com.elnenor.specialActivity.bean.SpecialDetailBean;

public abstract class AbsAlbumView extends FrameLayout {

    /**
     * Codes that tell the two inner page kinds apart.
     */
    public static final int INNER_PAGE_SYSTEM = 0;
    public static final int INNER_PAGE_ALBUM = 1;

    public IAlbumPageController mController;
    public SpecialDetailBean.DataBean.ResultBean.DetailBean mDetailBean;
    public SpecialDetailBean.DataBean.ResultBean.ArticleListBean mArticleListBean;

    public AlbumPageForSlide.AlbumPageDelegate mDelegate;

    /**
     * Both start false, so neither top button shows until a caller or subclass sets it.
     */
    public boolean isShowTopCameraClickBtn = false;
    public boolean isShowTopMyAlbumSelectedBtn = false;

    public AbsAlbumView(@NonNull Context context, @NonNull IAlbumPageController controller) {
        super(context);
        this.mController = controller;
    }

    /**
     * Stores both beans together; passing null clears the earlier value.
     */
    public void setPKData(SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean, SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleListBean) {
        this.mDetailBean = detailBean;
        this.mArticleListBean = articleListBean;
    }

    public void setAlbumDelegate(AlbumPageForSlide.AlbumPageDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Select-mode and refresh hooks the album page calls; a view without select mode (the system
     * album) does nothing in them.
     */
    protected void updateEmptyView() {
    }

    public void backFromHome() {
    }

    public void beginSelect() {
    }

    public void existSelect() {
    }

    public void isSelectAllPhotos() {
    }
}
