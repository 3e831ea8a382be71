/*
 * A full-screen dialog that offers sharing to WeChat Moments or to a WeChat friend, with a centred
 * panel over a tinted backdrop. show() waits until the view has a measured size, then slides the
 * panel up while fading the backdrop in. dismiss() runs the reverse animation and reports
 * onDismissed after the same 300 ms. Share buttons log a statistic picked by the Type, notify
 * ShareClickListener, then hand the send to a lazily created ShareTools whose result index is
 * forwarded to ShareActionListener. The share buttons and the cancel icon share a one-second click
 * lock, and after destroy() all of them are ignored.
 */
package com.elnenor.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.edit.customView.SharePageButton;
import com.elnenor.home.data.HomeStrings;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;

/**
 * 解锁/引导分享弹框
 */
public class UnlockShareView extends FrameLayout {

    private LinearLayout contentLayout;
    private FrameLayout overlay;
    private SharePageButton momentsButton;
    private SharePageButton wechatButton;
    private ImageView cancelView;

    /**
     * Set when show() runs before the view has a measured size, so that onSizeChanged can run
     * show() again.
     */
    private boolean pendingShow;
    /**
     * True while a show or hide AnimatorSet runs; animateSheet drops any call made in that time.
     */
    private boolean animating;
    private boolean destroyed;
    /**
     * Shared by the share buttons and the cancel icon, so one tap blocks all of them for one
     * second.
     */
    private boolean clickLocked;

    private Handler handler;
    private AnimationClickListener touchListener;

    /**
     * Created on the first share tap and released in destroy(); handleActivityResult forwards
     * results only while it exists.
     */
    private ShareTools sharePopup;
    private ShareActionListener actionListener;
    private ShareClickListener clickListener;

    /**
     * Fixed by the constructor; it only picks which statistics string each share tap logs.
     */
    private Type mode;

    public enum Type {
        share_type, unlock_type;
    }

    public UnlockShareView(@NonNull Context context, Type type) {
        super(context);
        // The mode is assigned before the listeners are built, although they read it only when a
        // click arrives.
        mode = type;
        initListeners();
        initViews();
    }

    private void initListeners() {
        handler = new Handler(Looper.getMainLooper());
        touchListener = new AnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (destroyed)
                    return;
                if (clickLocked)
                    return;
                clickLocked = true;
                // The lock is released after 1000 ms on the main looper, whether or not the share
                // finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
                // The buttons are told apart by identity, because the same listener is set on both
                // SharePageButtons.
                if (v == momentsButton) {

                    if (mode == Type.unlock_type) {
                        MyBeautyStat.onClickByRes(R.string.解锁与好评页_解锁弹框_分享至微信朋友圈);
                    } else if (mode == Type.share_type) {
                        MyBeautyStat.onClickByRes(R.string.解锁与好评页_引导弹框_分享至微信朋友圈);
                    }

                    if (clickListener != null) {
                        // false marks the Moments button; the friend button below passes true.
                        clickListener.onShareClick(false);
                    }

                    if (sharePopup == null)
                        sharePopup = new ShareTools(getContext());
                    // Moments sends an empty URL with the flag false. Result index 0, 1 or 2 maps
                    // to the first, second or third choice and then dismisses the dialog; any
                    // other index does nothing.
                    sharePopup.sendUrlToWeiXin(R.drawable.ic_share_small_pic, "", HomeStrings.shareTitle, HomeStrings.shareContent, false, new ShareTools.SendCompletedListener() {
                        @Override
                        public void result(int index) {
                            switch (index) {
                                case 0:
                                    if (actionListener != null) {
                                        actionListener.onFirstChoice();
                                    }
                                    dismiss();
                                    break;

                                case 1:
                                    if (actionListener != null) {
                                        actionListener.onSecondChoice();
                                    }
                                    dismiss();
                                    break;
                                case 2:
                                    if (actionListener != null) {
                                        actionListener.onThirdChoice();
                                    }
                                    dismiss();
                                    break;
                            }
                        }
                    });

                } else if (v == wechatButton) {

                    if (mode == Type.unlock_type) {
                        MyBeautyStat.onClickByRes(R.string.解锁与好评页_解锁弹框_分享至微信好友);
                    } else if (mode == Type.share_type) {
                        MyBeautyStat.onClickByRes(R.string.解锁与好评页_引导弹框_分享至微信好友);
                    }
                    if (clickListener != null) {
                        clickListener.onShareClick(true);
                    }
                    // 分享给好友
                    if (sharePopup == null)
                        sharePopup = new ShareTools(getContext());
                    // The friend share passes HomeConfig.shareUrl with the flag true. Unlike the
                    // Moments branch, the result here only notifies actionListener and does not
                    // dismiss the dialog.
                    sharePopup.sendUrlToWeiXin(R.drawable.ic_share_small_pic, HomeConfig.shareUrl, HomeStrings.shareTitle, HomeStrings.shareContent, true, new ShareTools.SendCompletedListener() {
                        @Override
                        public void result(int index) {
                            switch (index) {
                                case 0:
                                    if (actionListener != null) {
                                        actionListener.onFirstChoice();
                                    }
                                    break;

                                case 1:
                                    if (actionListener != null) {
                                        actionListener.onSecondChoice();
                                    }
                                    break;
                                case 2:
                                    if (actionListener != null) {
                                        actionListener.onThirdChoice();
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // background
        overlay = new FrameLayout(getContext());
        // The backdrop is clickable, so a tap on it outside the panel and the cancel icon
        // dismisses the dialog.
        overlay.setClickable(true);
        overlay.setVisibility(GONE);
        overlay.setBackgroundColor(getContext().getResources().getColor(com.elnenor.certify.R.color.transparent));
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The backdrop is sized to ShareData's real screen width and height, not to match this
        // view's parent.
        LayoutParams lp = new LayoutParams(ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
        addView(overlay, lp);

        // 内容面板
        contentLayout = new LinearLayout(getContext());
        contentLayout.setVisibility(GONE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // The panel starts at translationY 0; animateSheet sets the real starting offset each
        // time.
        contentLayout.setTranslationY(0);
        lp = new LayoutParams(DimenUtils.scaleWidth(870), LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // The panel sits inside the backdrop, so the backdrop's alpha fade also fades the panel
        // and the cancel icon.
        overlay.addView(contentLayout, lp);

        // 标题
        ImageView topImage = new ImageView(getContext());
        topImage.setImageResource(R.drawable.ic_unlock_head);
        topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(870), DimenUtils.scaleHeight(290));
        topParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(topImage, topParams);

        // 内容
        TextView contentTv = new TextView(getContext());
        contentTv.setLineSpacing(DimenUtils.scaleHeight(12), 1.1f);
        contentTv.setGravity(Gravity.LEFT);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contentTv.setTextColor(Color.parseColor("#474747"));
        contentTv.setText(R.string.unlock_weixin_content1);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(700), LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAndRightM = DimenUtils.scaleWidth(85);
        // The left and right margins of 85 scaled units with a width of 700 fill the panel's width
        // of 870: 85 + 700 + 85 = 870.
        contentParams.setMargins(leftAndRightM, DimenUtils.scaleHeight(46), leftAndRightM, DimenUtils.scaleHeight(40));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(contentTv, contentParams);

        // 内容2
        TextView contentTv2 = new TextView(getContext());
        contentTv2.setLineSpacing(DimenUtils.scaleHeight(12), 1.1f);
        contentTv2.setGravity(Gravity.LEFT);
        contentTv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contentTv2.setTextColor(Color.parseColor("#474747"));
        contentTv2.setText(R.string.unlock_weixin_content2);
        LinearLayout.LayoutParams contentParams2 = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(700), LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams2.leftMargin = leftAndRightM;
        contentParams2.rightMargin = leftAndRightM;
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(contentTv2, contentParams2);

        // 分享按钮
        RelativeLayout btnLayout = new RelativeLayout(getContext());
        contentParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(700), LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(leftAndRightM, DimenUtils.scaleHeight(50), leftAndRightM, DimenUtils.scaleHeight(56));
        contentLayout.addView(btnLayout, contentParams);

        TextView shareTv = new TextView(getContext());
        // This id is the anchor for the Moments button's RIGHT_OF rule below, so it must stay
        // unique within btnLayout.
        shareTv.setId(R.id.tv_unlock_share);
        shareTv.setGravity(Gravity.CENTER);
        shareTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        shareTv.setTextColor(Color.parseColor("#474747"));
        shareTv.setText(R.string.share_to);
        RelativeLayout.LayoutParams shareTvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DimenUtils.scaleHeight(156));
        shareTvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLayout.addView(shareTv, shareTvLayoutParams);

        momentsButton = new SharePageButton(getContext(),
                R.drawable.ic_unlock_weixinzone, R.drawable.ic_unlock_weixinzone, DimenUtils.scaleHeight(16));
        // The friend button is positioned against this id, so removing it would make the two
        // buttons overlap.
        momentsButton.setId(R.id.tv_unlock_weixinzone);
        momentsButton.setLabel(getContext().getResources().getString(R.string.Moments));
        momentsButton.setLabelBold(false);
        momentsButton.setLabelColor(Color.parseColor("#B3000000"));
        momentsButton.setLabelSize(10);
        // Clicks arrive through AnimationClickListener.onAnimationClick set as a touch listener,
        // not through setOnClickListener.
        momentsButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams momentsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        momentsParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_unlock_share);
        momentsParams.setMargins(DimenUtils.scaleWidth(58), 0, 0, 0);
        btnLayout.addView(momentsButton, momentsParams);

        wechatButton = new SharePageButton(getContext(),
                R.drawable.ic_unlock_weixin, R.drawable.ic_unlock_weixin, DimenUtils.scaleHeight(16));
        wechatButton.setLabel(getContext().getResources().getString(R.string.Wechat));
        wechatButton.setLabelBold(false);
        wechatButton.setLabelColor(Color.parseColor("#B3000000"));
        wechatButton.setLabelSize(10);
        wechatButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams wechatParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wechatParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_unlock_weixinzone);
        wechatParams.setMargins(DimenUtils.scaleWidth(104), 0, 0, 0);
        btnLayout.addView(wechatButton, wechatParams);

        // 退出按钮
        cancelView = new ImageView(getContext());
        cancelView.setId(R.id.iv_unlock_weixinCancel);
        cancelView.setImageResource(R.drawable.ic_unlock_back);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The cancel icon is anchored 253 scaled units above the bottom of the backdrop, outside
        // the centred panel.
        lp.bottomMargin = DimenUtils.scaleHeight(253);
        cancelView.setOnTouchListener(new AnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                // cancelClickListener is a field initializer, which runs before the constructor
                // body, so it is already set when initViews installs this listener.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });
        overlay.addView(cancelView, lp);

        // The whole view starts hidden; only show() makes it visible.
        setVisibility(GONE);
    }

    /**
     * The parameter shadows the field, hence the this.overlay calls. A Bitmap or Drawable becomes
     * the backdrop image, an Integer is taken as a colour, and null or any other type leaves the
     * backdrop unchanged. The listener is replaced in every case except after destroy().
     */
    public void setOverlay(Object overlay, ShareActionListener listener) {
        if (destroyed)
            return;
        if (overlay != null) {
            if (overlay instanceof Bitmap) {
                this.overlay.setBackground(new BitmapDrawable(getResources(), (Bitmap) overlay));
            } else if (overlay instanceof Integer) {
                this.overlay.setBackgroundColor((int) overlay);
            } else if (overlay instanceof Drawable) {
                this.overlay.setBackground((Drawable) overlay);
            }
        }
        actionListener = listener;
    }

    public void setClickListener(ShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * After this call, share taps, cancel taps and setOverlay are ignored. Pending dismiss
     * callbacks find actionListener null and report nothing.
     */
    public void destroy() {
        destroyed = true;
        if (sharePopup != null) {
            sharePopup.clear();
            sharePopup = null;
        }
        actionListener = null;
        clickListener = null;
        System.gc();
    }

    /**
     * The result reaches the share helper only if a share button was tapped since creation or the
     * last destroy(); otherwise it is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sharePopup != null) {
            sharePopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The flag is cleared before posting, so one early show() leads to at most one retry.
        // Posting runs show() after the current layout pass, when getMeasuredHeight is valid.
        if (pendingShow) {
            pendingShow = false;
            post(this::show);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // The slide distance is derived from the measured height, so with a zero size the
        // animation would have no travel. In that case show() defers to onSizeChanged.
        if (getMeasuredHeight() != 0 && getMeasuredWidth() != 0) {
            overlay.setVisibility(VISIBLE);
            contentLayout.setVisibility(VISIBLE);
            animateSheet(true);
        } else {
            pendingShow = true;
        }
    }

    /**
     * This only animates and has no callback; dismiss() adds the onDismissed notification on top.
     */
    public void hide() {
        animateSheet(false);
    }

    public boolean isShowing() {
        // This turns true as soon as show() runs, even while the show is still deferred, and turns
        // false only when the hide animation ends.
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        hide();
        // The 300 ms delay equals the AnimatorSet duration, so onDismissed normally follows the
        // end of the hide. It is posted even when animateSheet drops the hide because another
        // animation is running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionListener != null) {
                    actionListener.onDismissed();
                }
            }
        }, 300);
    }

    private void animateSheet(final boolean show) {
        // A call made while an animation runs is dropped, so hide() during the 300 ms show
        // animation leaves the dialog open.
        if (animating)
            return;
        // For example, with a measured height of 1920 the panel slides from 1728 to 0 when showing
        // and from 0 to 1728 when hiding, since 1920 × 9 / 10 = 1728.
        float contentTransY = show ? (getMeasuredHeight() * 9f / 10) : 0;
        float contentTransYTo = show ? 0 : (getMeasuredHeight() * 9f / 10);
        float alphaForm = show ? 0 : 1;
        float alphaTo = show ? 1 : 0;
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", contentTransY, contentTransYTo);
        ObjectAnimator cancelAnim = ObjectAnimator.ofFloat(overlay, "alpha", alphaForm, alphaTo);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(contentAnim, cancelAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Children and this view are hidden only after a hide finishes. A show leaves them
                // visible, as show() set them.
                if (!show) {
                    contentLayout.setVisibility(GONE);
                    overlay.setVisibility(GONE);
                    setVisibility(GONE);
                }
            }
        });
        set.start();
    }

    /**
     * The cancel icon's handler uses the same destroyed check and one-second lock as the share
     * buttons.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (destroyed)
                return;
            if (clickLocked)
                return;
            clickLocked = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);
            if (v == cancelView) {
                dismiss();
            }
        }
    };

    public interface ShareClickListener {
        /**
         * true means the WeChat friend button was tapped; false means Moments.
         */
        void onShareClick(boolean isWechat);
    }

    public interface ShareActionListener {

        void onDismissed();

        /**
         * The three choice callbacks correspond to result indexes 0, 1 and 2 from the share
         * helper.
         */
        void onFirstChoice();

        void onSecondChoice();

        void onThirdChoice();
    }
}
