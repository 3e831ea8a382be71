package com.elnenor.setting.CustomView;

import com.elnenor.framework.AppContext;
import com.elnenor.share.ShareTools;

import java.util.HashMap;

/**
 * Link shares of the web pages: beginToShareUrl shares a link with its picture, title and text, and
 * every listener added under a key gets the result (0 done, 1 cancelled, 2 failed). Share types:
 * 1 WeChat moments, 2 WeChat chat, 3 Weibo, 4 Qzone, 5 QQ, 8 Circle.
 */
public class ShareCallbacks {
    private static final HashMap<String, ShareTools.SendCompletedListener> listeners = new HashMap<>();
    private static final ShareTools.SendCompletedListener broadcast = new ShareTools.SendCompletedListener() {
        @Override
        public void result(int resultCode) {
            for (ShareTools.SendCompletedListener listener : listeners.values()) {
                listener.result(resultCode);
            }
        }
    };

    public static void addCompleteListener(String key, ShareTools.SendCompletedListener listener) {
        listeners.put(key, listener);
    }

    public static void removeCompleteListener(String key) {
        listeners.remove(key);
    }

    public static void beginToShareUrl(int shareType, String imagePath, String link, String title, String text) {
        ShareTools tools = new ShareTools(AppContext.getInstance());
        switch (shareType) {
            case 1:
                tools.sendUrlToWeiXin(link, title, text, imagePath, false, broadcast);
                break;
            case 2:
                tools.sendUrlToWeiXin(link, title, text, imagePath, true, broadcast);
                break;
            case 3:
                tools.sendToSina(imagePath, text + link, broadcast);
                break;
            case 4:
                tools.sendUrlToQzone(text, imagePath, title, link, broadcast);
                break;
            case 5:
                tools.sendUrlToQQ(title, text, imagePath, link, broadcast);
                break;
            case 8:
                tools.sendToCircle(imagePath, text + link, broadcast);
                break;
        }
    }
}
