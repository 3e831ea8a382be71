package com.elnenor.video.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.resourceShop.site.ThemeIntroDefaultSite;
import com.elnenor.resourceShop.site.ThemePageDefaultSite;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.page.VideoBeautifyPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The video editor for a recorded or imported clip (cut, portrait, filter, canvas). It opens the
 * filter theme pages (their results come back as 73 and 74) and hands the edited clip on.
 */
public class VideoSite extends BaseSite {

    public VideoSite() {
        super(0x29);
    }

    @Override
    public IPage createPage(Context context) {
        return new VideoBeautifyPage(context, this);
    }

    public void openThemeArt(Context context, HashMap<String, Object> params) {
        ActivityProvider.open(context, ThemeIntroDefaultSite.class, params, 1);
    }

    public void openFilterManage(Context context, HashMap<String, Object> params) {
        ActivityProvider.open(context, ThemePageDefaultSite.class, params, 1);
    }

    public void onBack(Context context) {
        ActivityProvider.back(context, null, 0);
    }

    /**
     * The edited clip ("key_video_bean") goes back to the camera that recorded it, or on to the
     * video preview, which takes its clips as a list.
     */
    public void onNext(Context context, HashMap<String, Object> params, boolean fromCamera) {
        if (fromCamera) {
            ActivityProvider.back(context, params, 0);
            return;
        }
        Object bean = params.get("key_video_bean");
        if (bean instanceof VideoBean) {
            ArrayList<VideoBean> list = new ArrayList<>();
            list.add((VideoBean) bean);
            params.put("key_video_bean", list);
        }
        ActivityProvider.open(context, CameraVideoPageSite.class, params, 0);
    }
}
