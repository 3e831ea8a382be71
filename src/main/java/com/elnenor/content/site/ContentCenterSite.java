/*
 * Navigation for the content center. The site passes 11 to BaseSite, creates ContentCenterPage,
 * and gives that page ways to go back and to open other screens. openShowUrl places the URL in the
 * params under "key_show_url" and starts CommonWebSite with them.
 */
package com.elnenor.content.site;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.content.ContentCenterPage;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ContentCenterSite extends BaseSite
{

    public ContentCenterSite()
    {
        super(11);
    }

    @Override
    public IPage createPage(Context context)
    {
        return new ContentCenterPage(context, this);
    }

    /**
     * 返回
     */
    public void goBack(Context context)
    {
        // Back starts the default site through ActivityProvider; subclasses replace this with a
        // hand-off to their host activity.
        ActivityProvider.startDefaultSite(context, null, 1);
    }

    /**
     * 打开其它界面
     */
    public void openSite(Context context, int type, @Nullable Class<? extends BaseSite> actionSite, @Nullable HashMap<String, Object> params)
    {
        // A null actionSite does nothing; otherwise the params map is passed to the started site
        // as given.
        if (actionSite != null){
            ActivityProvider.startSite(context, actionSite, params, 0);
        }
    }

    public void openShowUrl(Context context, String url, HashMap<String, Object> params) {
        // An empty or null URL opens nothing. A caller's params map gains the key_show_url entry
        // in place, and a new map is created only when none was given.
        if (!TextUtils.isEmpty(url)) {
            if (null == params) {
                params = new HashMap<>();
            }
            params.put("key_show_url", url);
            ActivityProvider.startSite(context, CommonWebSite.class, params, 0);
        }
    }

}
