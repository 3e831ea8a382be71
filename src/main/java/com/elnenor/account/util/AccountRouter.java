/*
 * Adapts RouteHandler calls onto the AbstractPageListener given to setRouter. Most calls are
 * passed straight to that listener. openUrl also hands the URL to UrlSchemeHandler.openActivity,
 * and openWebPage stores the placeholder-resolved URL under key_show_url. A content center request
 * that carries a strategy id is diverted into ContentCenterRequest.requestDetail instead. Its
 * lazily built callback reports start and stop to the listener, then opens page type 3 with the
 * result. The context, main-looper Handler, listener and callback are shared fields that release
 * clears, so later calls skip the listener until setRouter is called again.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.content.ContentRequestCallback;
import com.elnenor.content.network.ContentCenterRequest;
import com.elnenor.content.site.ContentCenterSite;

import java.util.HashMap;

import app.stats2.StatsUploader;

public class AccountRouter implements RouteHandler {
    private Context context;
    private AbstractPageListener router;
    /**
     * Created on the main looper and passed to requestDetail as the Handler for the content
     * request.
     */
    private Handler mainHandler;
    private ContentRequestCallback contentCallback;

    public AccountRouter(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Built on first use and cached for later requests; release nulls it, so the next request
     * after that builds a new one.
     */
    private ContentRequestCallback getContentCallback() {
        if (contentCallback == null) {
            contentCallback = new ContentRequestCallback() {
                @Override
                public void onPreRequest() {
                    if (router != null) {
                        router.onStart();
                    }
                }

                @Override
                public void onSuccess(@Nullable Object data) {
                    if (router != null) {
                        router.onStop();
                        //跳转到内容中心页面
                        HashMap<String,Object> params;
                        // A HashMap result is reused as the page params and flagged true. Any
                        // other result, including null, opens the page with a new map flagged
                        // false.
                        if (data != null && data instanceof HashMap) {
                            params = (HashMap<String, Object>) data;
                            params.put("key_content_center_is_detial", Boolean.TRUE);
                        } else {
                            params = new HashMap<>();
                            params.put("key_content_center_is_detial", Boolean.FALSE);
                        }
                        // Type 3 is the same number UrlActionHandler passes for its content center
                        // action.
                        router.openPage(context, 3, ContentCenterSite.class, params);
                    }
                }

                @Override
                public void networkInvalid() {
                    if (router != null) {
                        router.onStop();
                    }
                    // The context field is null after release, so the dialog is skipped then.
                    if (context != null) {
                        showNetworkError(context);
                    }
                }
            };
        }
        return contentCallback;
    }

    private void showNetworkError(Context context){
        AlbumTipDialog dialog = AlbumTipDialog.obtain(context,2);
        dialog.setTipText(context.getResources().getString(R.string.network_worse));
        dialog.show();
    }

    @Override
    public void openUrl(Context context, @Nullable String schemeUrl, @Nullable HashMap<String, Object> paramsMap) {
        if (router != null) {
            router.openUrl(context, schemeUrl, paramsMap);
        }
        // Runs whether or not a listener is set, so the scheme URL is still acted on before
        // setRouter or after release.
        UrlSchemeHandler.openActivity(context, schemeUrl, paramsMap);
    }

    @Override
    public void openWithParams(Context context, @Nullable String... args) {
        if (router != null) {
            router.openWithParams(context, args);
        }
    }

    @Override
    public void openPage(Context context, int type, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> paramsMap, @Nullable String... args) {
        Class<?> siteClass = site;
        // 内容中心页带攻略 id 时先请求数据，成功后再跳转
        if (siteClass != null && ContentCenterSite.class.isAssignableFrom(siteClass) && paramsMap != null && paramsMap.containsKey("key_content_center_strategy_id")) {
            ContentCenterRequest.requestDetail(context, (Integer) paramsMap.get("key_content_center_strategy_id"), mainHandler, getContentCallback());
        } else {
            if (router != null) {
                router.openPage(context, type, site, paramsMap, args);
            }
        }
    }

    @Override
    public void openWebPage(Context context, @Nullable String webUrl, @Nullable HashMap<String, Object> params) {
        // A null or empty URL skips the placeholder rewrite and the key_show_url entry, and params
        // is forwarded as given, possibly null.
        if (!TextUtils.isEmpty(webUrl)) {
            if (params == null) {
                params = new HashMap<>();
            }
            webUrl = StatsUploader.replacePlaceholders(context, webUrl);
            params.put("key_show_url", webUrl);
        }
        if (router != null) {
            router.openWebPage(context, webUrl, params);
        }
    }

    /**
     * onFinish is called before the references are dropped, since the listener is unreachable
     * afterwards.
     */
    public void release() {
        if (router != null) {
            router.onFinish();
        }
        mainHandler = null;
        router = null;
        contentCallback = null;
        context = null;
    }

    public void setRouter(AbstractPageListener pageListener) {
        this.router = pageListener;
    }
}
