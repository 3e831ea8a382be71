package cn.garmevio.tianutils;

import android.app.Activity;
import android.view.View;

/** The keyboard watch of {@link KeyboardHelper} with the callback names the web page uses. */
public class KeyboardMgr {

    public interface Callback {
        void OnShowKeyboard(KeyboardMgr keyboardMgr);

        void OnHideKeyboard(KeyboardMgr keyboardMgr);
    }

    private final KeyboardHelper helper;

    public KeyboardMgr(Activity activity, View root, final Callback callback) {
        helper = new KeyboardHelper(activity, root, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onShow(KeyboardHelper keyboard) {
                if (callback != null) {
                    callback.OnShowKeyboard(KeyboardMgr.this);
                }
            }

            @Override
            public void onHide(KeyboardHelper keyboard) {
                if (callback != null) {
                    callback.OnHideKeyboard(KeyboardMgr.this);
                }
            }
        });
    }

    public int GetKeyboardHeight() {
        return helper.getHeight();
    }

    public void ClearAll() {
        helper.release();
    }
}
