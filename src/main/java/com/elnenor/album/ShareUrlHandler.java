/*
 * Turns a share request passed in by UrlSchemeHandler into a background share. onShare parses
 * key=value strings, fills defaults, URL-decodes the fields, shows the sending progress and hands
 * a ShareDataTask to the thread pool. ShareDataTask and ShareResultTask then reach the page
 * through this object's page field. openUrl and openPage do nothing.
 */
package com.elnenor.album;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.garmevio.framework.TempFileCache;

import com.elnenor.account.util.UrlSchemeHandler;
import com.elnenor.utils.ThreadPoolManager2;

import io.agora.rtc.R;

import java.net.URLDecoder;
import java.util.HashMap;

class ShareUrlHandler implements UrlSchemeHandler.UrlActionCallback {
    final CommonWebViewPage page;

    ShareUrlHandler(CommonWebViewPage page){
        this.page=page;
    }

    @Override
    public void onShare(Context context, String... values) {

        if (values != null && values.length > 0) {
            String image_url = "";
            String link_url = "";
            String share_txt = "";
            String share_title = "";
            String share_platform = "";
            String isWeiXinUser = "";
            String tjId = "";
            for (String str : values) {
                // A value must split into exactly two parts. "sharetxt=" gives one part, because
                // split drops trailing empty strings, and a value holding its own "=" gives three;
                // both are skipped, as are unknown keys, and a later duplicate key overwrites an
                // earlier one.
                String[] s1 = str.split("=");
                if (s1.length == 2) {

                    switch (s1[0]) {
                        case "shareplatform":
                            share_platform = s1[1];
                            break;
                        case "weixinuser":
                            isWeiXinUser = s1[1];
                            break;
                        case "sharetitle":
                            share_title = s1[1];
                            break;
                        case "sharetxt":
                            share_txt = s1[1];
                            break;
                        case "sharelink":
                            link_url = s1[1];
                            break;
                        case "shareimg":
                            image_url = s1[1];
                            break;
                        case "tj_id":
                            tjId = s1[1];
                            break;
                    }

                }
            }
            // weixin together with weixinuser=1 becomes the separate weixinuser platform, which
            // ShareResultTask shares with the true flag.
            if (share_platform.equals("weixin") && isWeiXinUser.equals("1")) {
                share_platform = "weixinuser";
            }

            // An empty title falls back to the app name. URL-decoding turns "%20" and "+" into
            // spaces.
            if (share_title.length() > 0) {
                share_title = URLDecoder.decode(share_title);
            } else {
                share_title = context.getResources().getString(R.string.app_name);
            }

            if (share_txt != null) share_txt = URLDecoder.decode(share_txt);
            
            String img_url = URLDecoder.decode(image_url);
            final String link_uri = URLDecoder.decode(link_url);

            // Each share gets a new temporary .jpg path, and ShareDataTask downloads the image
            // into it.
            final String file_path = TempFileCache.obtainNamedPath(".jpg");

            if (page.loadingDialog != null) page.loadingDialog.showProgress(page.context.getString(com.elnenor.camera21.R.string.inSending));

            final String defailt_txt = share_txt;
            final String defailt_title = share_title;
            final String platform = share_platform;
            ShareDataTask shareDataTask=new ShareDataTask(this,img_url,file_path,platform,defailt_txt,defailt_title,link_uri);
            ThreadPoolManager2.getInstance().execute(shareDataTask);
        }
    }

    @Override
    public void openUrl(Context context, @Nullable String name, @Nullable HashMap<String, Object> params) {

    }

    @Override
    public void openPage(Context context, int pageId, String... values) {

    }
}
