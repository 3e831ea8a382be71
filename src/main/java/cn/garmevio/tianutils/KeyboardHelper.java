package cn.garmevio.tianutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard: the visible frame of the root view
 * shrinking by more than a fifth of the screen means the keyboard shows, its height being the
 * difference.
 */
public class KeyboardHelper {

    public interface KeyboardListener {
        void onShow(KeyboardHelper keyboard);

        void onHide(KeyboardHelper keyboard);
    }

    private final View root;
    private final KeyboardListener listener;
    private int height;
    private boolean showing;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            check();
        }
    };

    public KeyboardHelper(Activity activity, View root, KeyboardListener listener) {
        this.root = root != null ? root : activity.getWindow().getDecorView();
        this.listener = listener;
        this.root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void check() {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int screen = root.getRootView().getHeight();
        int diff = screen - r.bottom;
        if (diff > screen / 5) {
            height = diff;
            if (!showing) {
                showing = true;
                if (listener != null) {
                    listener.onShow(this);
                }
            }
        } else if (showing) {
            showing = false;
            height = 0;
            if (listener != null) {
                listener.onHide(this);
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public boolean isShowing() {
        return showing;
    }

    public void release() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
