/*
 * Content center site for screens hosted by SocialGateActivity. Back is handed to that activity's
 * own site instead of starting the default site as ContentCenterSite does. openSite and
 * openShowUrl keep the parent's behavior: they start the given site, or start CommonWebSite with
 * the URL.
 */
package com.elnenor.content.site;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.sociality.activity.SocialGateActivity;

import java.util.HashMap;

public class SocialGateSite extends ContentCenterSite
{

    /**
     * 返回
     */
    @Override
    public void goBack(Context context)
    {
        // For a context that is not a SocialGateActivity nothing happens; the parent's
        // default-site start is skipped too, because super is not called.
        if (context instanceof SocialGateActivity) {
            SocialGateActivity activity = (SocialGateActivity)context;
            activity.getSite().onBack(context);
        }
    }

    /**
     * 打开其它界面
     */
    @Override
    public void openSite(Context context, int type, @Nullable Class<? extends BaseSite> actionSite, @Nullable HashMap<String, Object> params)
    {
        // With a null actionSite nothing is started, and params go to the started site unchanged.
        if (actionSite != null) {
            ActivityProvider.startSite(context, actionSite, params, 0);
        }
    }

    @Override
    public void openShowUrl(Context context, String url, HashMap<String, Object> params) {
        // A null or empty URL opens nothing; a params map the caller gave is changed in place to
        // carry key_show_url.
        if (!TextUtils.isEmpty(url)) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("key_show_url", url);
            ActivityProvider.startSite(context, CommonWebSite.class, params, 0);
        }
    }
}
