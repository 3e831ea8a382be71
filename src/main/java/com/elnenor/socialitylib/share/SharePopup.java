/*
 * Shows a ShareMoreView in a full-screen PopupWindow at the bottom of an anchor view and dims the
 * host window while it is open. One shareView is built in the constructor and kept across shows,
 * while each show call creates a fresh PopupWindow. The showing flag blocks a second show until
 * the dismiss callback clears it. Clicks on the close, backdrop and action views dismiss the popup
 * first and then go to the ShareActionListener, while channel taps reach it through onShare.
 */
package com.elnenor.socialitylib.share;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import app.stat.StatHelper;

import app.res.StringRes2;
import app.res.StyleIds;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.levelinfo.SharePicInfo;

/**
 * 分享更多窗口类
 */
public class SharePopup {
    public interface ShareActionListener {
        void onAction(boolean delete);

        void onSecondary();

        void onTertiary();

        void onReport();

        /**
         * 分享
         */
        void onShare();
    }

    public interface ShareDismissListener {
        void onDismiss();
    }

    private Context context;
    private String userId;
    private ShareMoreView shareView;
    private PopupWindow popupWindow;
    private boolean showing = false;

    ShareDismissListener dismissListener;
    private ShareActionListener actionListener;

    public SharePopup(Context context) {
        this.context = context;
        shareView = new ShareMoreView(context);
        // Replaces the listeners ShareMoreView set on close and backdrop, so these now only
        // dismiss instead of dispatching a share.
        shareView.closeView.setOnClickListener(clickListener);
        shareView.backdrop.setOnClickListener(clickListener);
        shareView.actionLabel.setOnClickListener(clickListener);
        shareView.secondaryAction.setOnClickListener(clickListener);
        shareView.tertiaryAction.setOnClickListener(clickListener);
        shareView.reportAction.setOnClickListener(clickListener);
        // Channel buttons keep ShareMoreView's own handler; this bridge forwards its onShare
        // callback to the action listener.
        shareView.setOnShareClickListener(new ShareMoreView.OnShareClickListener() {
            @Override
            public void onShare() {
                if (actionListener != null) {
                    actionListener.onShare();
                }
            }
        });
    }

    /**
     * Animates the host window alpha from 1.0 to 0.4 over 300 ms when opening and from 0.4 back to
     * 1.0 over 400 ms when closing, applying each frame through ViewUtils.setWindowAlpha.
     */
    private void fadeIn(boolean isShow) {
        ValueAnimator animator;
        if (isShow) {
            animator = ObjectAnimator.ofFloat(1.0f, 0.4f);
            animator.setDuration(300);
        } else {
            animator = ObjectAnimator.ofFloat(0.4f, 1.0f);
            animator.setDuration(400);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewUtils.setWindowAlpha((Float) animation.getAnimatedValue(), context);
            }
        });
        animator.start();
    }

    public void dismiss() {
        // Does nothing before the first show; otherwise the dismiss listener set in show resets
        // showing and restores the alpha.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before dispatching for every view, so close and backdrop taps only
            // dismiss.
            dismiss();
            if (v == shareView.actionLabel) {
                if (actionListener != null) {
                    // True when the logged-in user matches the id from setUserId; with no id set,
                    // equals(null) gives false.
                    boolean isOwner = UserPrefs.getUserId(context).equals(userId);
                    actionListener.onAction(isOwner);
                }
            } else if (v == shareView.secondaryAction) {
                if (actionListener != null) {
                    actionListener.onSecondary();
                }
            } else if (v == shareView.tertiaryAction) {
                if (actionListener != null) {
                    actionListener.onTertiary();
                }
            } else if (v == shareView.reportAction) {
                if (actionListener != null) {
                    // The report is logged to StatHelper only when a listener exists to handle it.
                    StatHelper.onEventRes(context, StringRes2.stat_report_action);
                    actionListener.onReport();
                }
            }
        }
    };

    public void setActionLabel(String label, int drawableRes) {
        // Changes the report view's text and top icon, not actionLabel's; bounds are set because
        // setCompoundDrawables uses them as given.
        shareView.reportAction.setText(label);
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        shareView.reportAction.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 设置分享信息，可将作品转换成分享信息
     *
     * @param shareInfo 作品信息
     */
    public void setShareInfo(OpusShareInfo shareInfo) {
        // Null is skipped, so the previous share info is kept instead of being replaced by the
        // empty ShareInfo that toShareInfo would return.
        if (shareInfo == null) return;
        shareView.setShareInfo(shareInfo);
    }

    public void setActionListener(ShareActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 设置弹窗的用户ID，并按是否为当前登录用户切换显示的操作项
     *
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        // Kept for the owner check in clickListener; the view switches its visible actions on the
        // same comparison.
        this.userId = userId;
        shareView.setUserId(userId);
    }

    public void show(final View anchor) {
        // Ignored while already shown or when there is no anchor.
        if (showing || anchor == null) return;
        showing = true;

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(shareView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup on older platform levels.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(StyleIds.share_popup_animation);
        // Posting defers showAtLocation until the anchor's queued work has run, and the dimming
        // starts only once the popup is placed.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                fadeIn(true);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // Clearing showing here rather than in dismiss() also covers dismissals by outside
                // touch or the back key.
                showing = false;
                fadeIn(false);
            }
        });
    }

    /**
     * 设置是否展示布局
     *
     * @param visible 是否可见
     */
    public void setContentVisible(boolean visible) {
        shareView.setContentVisible(visible);
    }

    /**
     * 设置弹窗退出监听器
     *
     * @param listener 监听器
     */
    public void setOnDialogDismissListener(ShareDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 设置图片分享信息
     *
     * @param picInfo 图片信息
     */
    public void setShareInfo(SharePicInfo picInfo) {
        // picInfo must be non-null, since ShareMoreView.prepareShareInfo reads its fields.
        shareView.setShareInfo(picInfo);
    }
}
