/*
 * Receives clicks from page JavaScript through clickWeb, parses the string id with Integer.valueOf
 * and passes the number to the registered listener; with no listener set the call does nothing.
 */
package com.elnenor.socialitylib.toolspage;

import android.webkit.JavascriptInterface;

public class JsClickBridge {

    public interface OnWebClickListener {
        void onItemClick(int id);
    }

    private OnWebClickListener listener;

    public void setOnClickListener(OnWebClickListener listener) {
        this.listener = listener;
    }

    @Deprecated
    JsClickBridge() {
    }

    @JavascriptInterface
    public void clickWeb(String id) {
        if (listener != null) {
            listener.onItemClick(Integer.valueOf(id));
        }
    }
}
