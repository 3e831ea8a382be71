/*
 * Static helpers that build PopupWindows for an Activity and show them over a dimmed window. Every
 * creation method ends in createPopupWindow(Activity, View, ...), whether it starts from a layout
 * id or a view. That method sets the background, outside touch and animation, then adds a dismiss
 * listener that resets the window alpha to 1 and forwards to the PopupListener. The show methods
 * set the window alpha first and then show the popup, either as a drop-down under an anchor or at
 * a gravity over the content root. Dimming therefore starts at show and ends at dismiss. The final
 * group holds alias names that only delegate.
 */
package com.elnenor.socialitylib.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import app.res.StyleIds;

public class PopupHelper {
    /**
     * onShow gets the content view when the popup is built; onDismiss runs after the window alpha
     * is back at 1.
     */
    public interface PopupListener {
        void onShow(View v);
        void onDismiss();
    }

    /**
     * Style resource id that callers can pass as animationStyle.
     */
    public static final int defaultAnimStyle = StyleIds.popup_anim;

    /**
     * Copies the window's attributes, changes only alpha and writes them back; 1f is opaque and
     * lower values make the whole Activity window translucent.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
        wlp.alpha = alpha;
        activity.getWindow().setAttributes(wlp);
    }

    public static PopupWindow createPopupFromLayout(final Activity activity,
                                                    @LayoutRes int layoutResId,
                                                    int width,
                                                    int height,
                                                    final boolean focusable,
                                                    int animationStyle,
                                                    final PopupListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a null parent the layout's root size attributes are ignored, so the popup size
        // comes from width and height.
        View contentView = inflater.inflate(layoutResId, null);
        return createPopupWindow(activity, contentView, width, height, focusable, animationStyle, listener);
    }

    /** A popup as large as its layout. */
    public static PopupWindow createPopupWindow(final Activity activity,
                                                int layoutResId,
                                                final boolean focusable,
                                                int animationStyle,
                                                final PopupListener listener) {
        // Same result as createPopupFromLayoutWrap.
        return createPopupFromLayout(activity, layoutResId, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, focusable, animationStyle, listener);
    }

    public static PopupWindow createPopupWindow(final Activity activity,
                                                View contentView,
                                                int width,
                                                int height,
                                                final boolean focusable,
                                                int animationStyle,
                                                final PopupListener listener) {
        System.out.println();
        final PopupWindow pop = new PopupWindow(contentView, width, height, focusable);

        // An empty ColorDrawable gives a transparent background; because outside touch follows
        // focusable, touches outside dismiss the popup only when focusable is true.
        pop.setBackgroundDrawable(new ColorDrawable());
        pop.setOutsideTouchable(focusable);
        pop.setAnimationStyle(animationStyle);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Always resets to 1f, whatever alpha the show call used.
                setWindowAlpha(activity, 1f);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        if (listener != null) {
            // Called here at creation, before any show, so the listener can bind the content view;
            // it runs even if the popup is never shown.
            listener.onShow(contentView);
        }
        return pop;
    }

    public static PopupWindow createPopupFromLayoutWrap(final Activity activity,
                                                        @LayoutRes int layoutResId,
                                                        final boolean focusable,
                                                        int animationStyle,
                                                        final PopupListener listener) {
        return createPopupFromLayout(activity, layoutResId,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                focusable, animationStyle, listener);
    }

    public static PopupWindow createPopupWrap(final Activity activity,
                                              View contentView,
                                              final boolean focusable,
                                              int animationStyle,
                                              final PopupListener listener) {
        return createPopupWindow(activity, contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                focusable, animationStyle, listener);
    }

    public static void showPopupAsDropDown(Activity activity, PopupWindow popupWindow, View anchor,
                                           float alpha, int xOffset, int yOffset) {
        // A value of 1f shows the popup without dimming.
        setWindowAlpha(activity, alpha);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public static void showPopupAtGravity(Activity activity, PopupWindow popupWindow, int gravity,
                                          float alpha) {
        // Gravity alone, with zero offsets.
        showPopupAtLocation(activity, popupWindow, gravity, alpha, 0, 0);
    }

    public static void showPopupAtLocation(Activity activity, final PopupWindow popupWindow,
                                           final int gravity, float alpha,
                                           final int xOffset, final int yOffset) {
        setWindowAlpha(activity, alpha);
        final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of the content frame is the Activity's layout root; it only serves as
        // the anchor for showAtLocation.
        final View anchor = rootView.getChildAt(0);
        // The dim applies at once, while the show is posted on the anchor; a view not yet attached
        // runs posted work after it attaches, so this can be called early in the Activity's setup.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(anchor, gravity, xOffset, yOffset);
            }
        });
    }


    // ---- Other names callers use for the helpers above. ----
    public static PopupWindow createPopup(Activity activity, @LayoutRes int layoutResId, boolean focusable,
                                          int animationStyle, PopupListener listener) {
        // The two createPopup overloads differ only by a layout id or a View as the second
        // argument, and both wrap content.
        return createPopupFromLayoutWrap(activity, layoutResId, focusable, animationStyle, listener);
    }

    public static PopupWindow createPopup(Activity activity, View contentView, boolean focusable,
                                          int animationStyle, PopupListener listener) {
        return createPopupWrap(activity, contentView, focusable, animationStyle, listener);
    }

    public static void showPopup(Activity activity, PopupWindow popupWindow, View anchor,
                                 float alpha, int xOffset, int yOffset) {
        // Drop-down under the anchor, offset by xOffset and yOffset.
        showPopupAsDropDown(activity, popupWindow, anchor, alpha, xOffset, yOffset);
    }

    public static void showPopup(Activity activity, PopupWindow popupWindow, int gravity, float alpha) {
        // Shown at a gravity over the content root.
        showPopupAtGravity(activity, popupWindow, gravity, alpha);
    }

    public static void showPopupWindow(Activity activity, PopupWindow popupWindow, View anchor,
                                       float alpha, int xOffset, int yOffset) {
        // Same as showPopup with an anchor.
        showPopupAsDropDown(activity, popupWindow, anchor, alpha, xOffset, yOffset);
    }
}
