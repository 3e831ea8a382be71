package com.elnenor.account.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Runs the app's own links (camera21://page, camera21://openapp, action_share) through
 * UrlSchemeHandler for the older web pages: a page to open, a web link (an app to open or its
 * download page goes to the system, other links stay inside the app) or a share.
 */
public class CommandUtils {

    public interface CommandListener {
        void OpenPage(Context context, int pageID, String... arg);

        void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> map);

        void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> map);

        void GoToShare(Context context, String... args);
    }

    public static void ExecuteCommand(Context context, String url, final CommandListener listener) {
        if (listener == null) {
            return;
        }
        UrlSchemeHandler.handleUrl(context, url, new UrlSchemeHandler.UrlActionCallback() {
            @Override
            public void openUrl(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                // Only camera21://openapp hands params (the app's link or download page).
                if (params != null) {
                    listener.OpenSystemWeb(context, url, params);
                } else {
                    listener.OpenInnerWeb(context, url, null);
                }
            }

            @Override
            public void onShare(Context context, @Nullable String... platform) {
                listener.GoToShare(context, platform);
            }

            @Override
            public void openPage(Context context, int pageId, @Nullable String... params) {
                listener.OpenPage(context, pageId, params);
            }
        });
    }
}
