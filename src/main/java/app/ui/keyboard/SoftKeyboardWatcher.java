/*
 * Detects the soft keyboard by watching the visible display height of a root view on every global
 * layout pass. A drop of more than 200 pixels reports a shown keyboard and a rise of more than 200
 * a hidden one, each resetting the baseline. detach unregisters the layout listener.
 */
package app.ui.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher {

    public interface SoftKeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int height);

        void onLayoutRestored();
    }

    private SoftKeyboardListener listener;
    private int initialHeight = 0, baseHeight;
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SoftKeyboardWatcher(View rootView){
        this.rootView = rootView;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect lastRootVisibleLayoutBounds = new Rect();
                SoftKeyboardWatcher.this.rootView.getWindowVisibleDisplayFrame(lastRootVisibleLayoutBounds);
                int h = lastRootVisibleLayoutBounds.height();
                // The first pass only records the baseline and reports nothing.
                if(baseHeight == 0){
                    baseHeight = h;
                    return;
                }
                // initialHeight is fixed on the second pass and never reset.
                if(initialHeight == 0){
                    initialHeight = h;
                }
                // E.g. baseline 1800 and new height 1000 reports shown with 800 and moves the
                // baseline to 1000; a later 1800 reports hidden with 800.
                if(baseHeight - h > 200){
                    if(listener != null) {
                        listener.onKeyboardShown(baseHeight - h);
                    }
                    baseHeight = h;
                }else if(h - baseHeight > 200){
                    if(listener != null) {
                        listener.onKeyboardHidden(h - baseHeight);
                    }
                    baseHeight = h;
                }else if(baseHeight == initialHeight){
                    if(listener != null) {
                        listener.onLayoutRestored();
                    }
                }
            }
        };
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setOnSoftKeyBoardChangeListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    public void detach() {
        // A second call does nothing, and after detach the watcher cannot be attached again.
        if (null != layoutListener) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
            listener = null;
            rootView = null;
        }
    }

    public void setListener(SoftKeyboardListener listener){
        setOnSoftKeyBoardChangeListener(listener);
    }

}
