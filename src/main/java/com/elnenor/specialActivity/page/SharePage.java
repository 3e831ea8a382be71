/*
 * Bottom share sheet drawn over its parent: a dimmed full-size backdrop holds a panel of share
 * buttons in two rows and a cancel row, and the panel starts pushed below the bottom edge by a
 * negative margin. animatePanel slides the panel in or out while fading the whole view, and it
 * toggles the parent's slide gesture. Every button tap goes to the ShareClickListener given to
 * setShareViewOnClickListener, and tapping the backdrop or cancel also calls the parent's onBack.
 * getParent() is cast to MaleSolicitationOrderPage2 in several places, so this view must be added
 * directly to one.
 */
package com.elnenor.specialActivity.page;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.content.widget.MyButtons;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;

public class SharePage extends FrameLayout {
    private Context context;

    //分享到朋友圈
    private MyButtons wechatButton;
    //分享到微信好友
    private MyButtons wechatButton2;
    //分享到QQ空间
    private MyButtons qqZoneButton;
    //分享到qq
    private MyButtons qqButton;
    //分享到微博
    private MyButtons sinaButton;
    //分享到instagram
    private MyButtons instagramButton;
    //分享到Twitter
    private MyButtons twitterButton;

    private RelativeLayout cancelLayout;
    private LinearLayout panel;

    /**
     * True from the start of a show animation until the final frame of a hide animation.
     */
    private boolean isShowing;

    public SharePage(Context context) {
        super(context);
        // Being clickable lets backdrop taps reach the listener below and keeps touches from
        // passing through the sheet.
        setClickable(true);
        this.context = context;
        setBackgroundColor(getResources().getColor(R.color.black_20));
        buildUi();
        // A tap on the backdrop closes the sheet through the parent. The panel is clickable too,
        // so taps inside it do not land here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaleSolicitationOrderPage2) getParent()).onBack();
            }
        });
    }

    /**
     * Called for every button tap without a null check, so it has to be set before the sheet can
     * be tapped.
     */
    private ShareClickListener shareClickListener;

    public interface ShareClickListener {
        void onShareClick(View view);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildUi() {
        // The panel is 832 scaled units tall, and an equal negative bottom margin places it just
        // below the visible area. animatePanel moves the margin between this value and 0.
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleV(832));
        panelParams.gravity = Gravity.BOTTOM;
        panelParams.bottomMargin = -DimenUtils.scaleV(832);
        panel = new LinearLayout(context);
        panel.setClickable(true);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#f5f5f5"));
        addView(panel, panelParams);

        LinearLayout.LayoutParams shareToTxtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareToTxtParams.topMargin = DimenUtils.scaleV(54);
        TextView shareToTxt = new TextView(context);
        shareToTxt.setTextColor(Color.parseColor("#767676"));
        shareToTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        shareToTxt.setText(getResources().getString(R.string.share_to));
        shareToTxtParams.leftMargin = DimenUtils.scale(50);
        panel.addView(shareToTxt, shareToTxtParams);

        LinearLayout.LayoutParams marketParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        marketParam.setMargins(0, ShareData.PxToDpi_xxhdpi(54), 0, 0);

        LinearLayout market = new LinearLayout(context);
        market.setOrientation(LinearLayout.VERTICAL);
        market.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        market.setBackgroundColor(Color.parseColor("#f5f5f5"));
        panel.addView(market, marketParam);
        //朋友圈
        wechatButton = new MyButtons(context, R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend);
        wechatButton.setId(R.id.btn_shareWeixinFriend);
        wechatButton.setLabel(getResources().getString(R.string.Moments));
        wechatButton.setTipVisible(false);
        wechatButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        wechatButton.setOnTouchListener(buttonClickListener);
        //微信好友
        wechatButton2 = new MyButtons(context, R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin);
        wechatButton2.setId(R.id.btn_shareWeixin);
        wechatButton2.setLabel(getResources().getString(R.string.Wechat2));
        wechatButton2.setTipVisible(false);
        wechatButton2.setOnTouchListener(buttonClickListener);
        wechatButton2.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        //微博
        sinaButton = new MyButtons(context, R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina);
        sinaButton.setId(R.id.btn_shareSina);
        sinaButton.setLabel(getResources().getString(R.string.Sina));
        sinaButton.setTipVisible(false);
        sinaButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        sinaButton.setOnTouchListener(buttonClickListener);

        //QQ空间
        qqZoneButton = new MyButtons(context, R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone);
        qqZoneButton.setId(R.id.btn_shareQQzone);
        qqZoneButton.setLabel(getResources().getString(R.string.QQZone));
        qqZoneButton.setTipVisible(false);
        qqZoneButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        qqZoneButton.setOnTouchListener(buttonClickListener);
        //QQ
        qqButton = new MyButtons(context, R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq);
        qqButton.setId(R.id.btn_shareQQ);
        qqButton.setLabel(getResources().getString(R.string.QQFriend));
        qqButton.setTipVisible(false);
        qqButton.setOnTouchListener(buttonClickListener);

        LinearLayout linear_btns = new LinearLayout(context);
        linear_btns.setId(R.id.share_linear_btns);
        // A weight sum of 5 with weight 1 on each of the five buttons splits the row into five
        // equal columns.
        linear_btns.setWeightSum(5.0f);
        LinearLayout.LayoutParams firstRowParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        firstRowParam.gravity = Gravity.CENTER_HORIZONTAL;
        market.addView(linear_btns, firstRowParam);

        LinearLayout.LayoutParams firstRowButtonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstRowButtonParam.weight = 1f;
        linear_btns.setOrientation(LinearLayout.HORIZONTAL);
        linear_btns.addView(qqButton, firstRowButtonParam);
        linear_btns.addView(wechatButton, firstRowButtonParam);
        linear_btns.addView(wechatButton2, firstRowButtonParam);
        linear_btns.addView(sinaButton, firstRowButtonParam);
        linear_btns.addView(qqZoneButton, firstRowButtonParam);

        instagramButton = new MyButtons(context, R.drawable.ic_save_pic_instagram, R.drawable.ic_save_pic_instagram);
        instagramButton.setLabel(getResources().getString(R.string.Instagram));
        instagramButton.setTipVisible(false);
        instagramButton.setId(R.id.btn_shareinstagram);
        instagramButton.setOnTouchListener(buttonClickListener);
        twitterButton = new MyButtons(context, R.drawable.ic_save_pic_twitter, R.drawable.ic_save_pic_twitter);
        twitterButton.setId(R.id.btn_shareTwitter);
        twitterButton.setLabel(getResources().getString(R.string.Twitter));
        twitterButton.setTipVisible(false);
        twitterButton.setOnTouchListener(buttonClickListener);
        LinearLayout linear_btnstra = new LinearLayout(context);
        linear_btnstra.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams secondRowParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        secondRowParam.gravity = Gravity.CENTER_HORIZONTAL;
        secondRowParam.setMargins(0, ShareData.PxToDpi_xxhdpi(50), 0, 0);
        market.addView(linear_btnstra, secondRowParam);
        // Each second-row button gets a fixed fifth of the screen width, for example 216 px on a
        // 1080 px screen.
        LinearLayout.LayoutParams secondRowButtonParam = new LinearLayout.LayoutParams(ShareData.getScreenW() / 5, LayoutParams.WRAP_CONTENT);
        linear_btnstra.addView(instagramButton, secondRowButtonParam);
        linear_btnstra.addView(twitterButton, secondRowButtonParam);


        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleV(2));
        lineParam.topMargin = DimenUtils.scaleV(72);
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.black_10));
        panel.addView(line, lineParam);

        LinearLayout.LayoutParams cancelLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleV(150));
        cancelLayout = new RelativeLayout(context);
        panel.addView(cancelLayout, cancelLayoutParam);


        RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView cancelTxt = new TextView(context);
        cancelTxt.setText(getResources().getString(R.string.cancel));
        cancelTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelTxt.setTextColor(Color.parseColor("#000000"));
        cancelParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancelLayout.addView(cancelTxt, cancelParam);
        // Cancel taps go through the same listener as the share buttons, so the share listener
        // also sees them before the sheet closes.
        cancelLayout.setOnTouchListener(buttonClickListener);
    }

    private AnimationClickListener buttonClickListener = new AnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // The share listener is called first for every view, including cancelLayout; only
            // cancel then also closes through the parent.
            shareClickListener.onShareClick(v);
            if (v == cancelLayout) {
                ((MaleSolicitationOrderPage2) getParent()).onBack();
            }
        }
    };

    public void setShareViewOnClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Runs a 300 ms animation from 0 to 1. On show, the margin moves from -832 scaled to 0 and
     * alpha goes from 0 to 1. At fraction 0.5 with a scaled height of 832, the margin is (1 - 0.5)
     * * -832 = -416.
     */
    public void animatePanel(Boolean visible) {
        int start = 0;
        int end = 0;
        if (visible) {
            // Made visible before animating, so the fade-in can be seen from the first frame.
            this.setVisibility(View.VISIBLE);
            isShowing = true;
            start = -DimenUtils.scaleV(832);
        } else {
            end = -DimenUtils.scaleV(832);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300).start();
        final int s = start;
        final int e = end;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams params = (LayoutParams) panel.getLayoutParams();
                if (visible) {
                    params.bottomMargin = (int) ((1 - (Float) animation.getAnimatedValue()) * s);
                    SharePage.this.setAlpha((Float) animation.getAnimatedValue());
                } else {
                    params.bottomMargin = (int) ((Float) animation.getAnimatedValue() * e);
                    SharePage.this.setAlpha(1 - (Float) animation.getAnimatedValue());
                }
                panel.setLayoutParams(params);
                ((MaleSolicitationOrderPage2) getParent()).setIsSlideEnable(false);
                // Only the final hide frame, at fraction exactly 1, removes the view from layout
                // and clears isShowing.
                if (!visible && (Float) animation.getAnimatedValue() == 1) {
                    SharePage.this.setVisibility(GONE);
                    isShowing = false;
                    ((MaleSolicitationOrderPage2) getParent()).setIsSlideEnable(true);
                }
            }
        });
        valueAnimator.start();
    }

    public Boolean getIsShowing() {
        // Reflects the animation state rather than the current visibility, so it turns true as
        // soon as a show starts.
        return isShowing;
    }
}
