/*
 * Shows a full-screen share sheet over a frosted snapshot of the top page, with five targets that
 * each start an app-info share through SettingShare. Touching a target checks the network, records
 * a statistic and starts the share. A completion listener registered under a fixed key shows a
 * toast, closes the sheet on success and reports the outcome to an optional OnDialogListener. show
 * and dismiss animate the sheet in and out and bracket a Baidu page-timing pair. The real dismiss
 * runs only when the closing animation ends, which also unregisters the listener.
 */
package com.elnenor.album.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.tianutils.FullScreenDlg;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.util.AccountConstant;
import com.elnenor.album.AlbumUtil;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.setting.CustomView.SettingShare;
import com.elnenor.share.ShareTools;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;
import com.elnenor.utils.ToastUtil;
import com.baidu.mobstat.StatService;

/**
 * 分享弹窗
 */

public class FakeGlassShare extends FullScreenDlg implements  View.OnClickListener{

    private View shareContainer;
    private TextView titleView;
    private View contentView;

    private LinearLayout circleLayout;
    private LinearLayout friendLayout;
    private LinearLayout weiboLayout;
    private LinearLayout qqZoneLayout;
    private LinearLayout qqLayout;


    /**
     * Optional; each use checks it for null.
     */
    private FakeGlassDlg.OnDialogListener dialogListener;
    protected RelativeLayout mRl_Back;
    protected Activity mActivity;

    protected Bitmap mGasBitMap;



    /**
     * Target code (1 to 5) of the share in progress. The completion listener resets it to -1 on
     * any result.
     */
    private int shareType = -1;

    /** True while the closing animation runs, so a second dismiss() does nothing. */
    private boolean mDismissing = false;


    /**
     * Result codes 0, 1 and 2 each toast and notify the listener, and any other code does nothing.
     * Only success closes the sheet, so after a cancel or failure the user can pick a target
     * again.
     */
    private ShareTools.SendCompletedListener sendCompletedListener = new ShareTools.SendCompletedListener() {
        @Override
        public void result(int result) {
            shareType = -1;
            switch (result){
                case 0://成功
                    ToastUtil.show(mActivity,"分享成功");
                    // This only starts the closing animation, so onShare(true) is delivered before
                    // onDlgDismiss, which fires when the animation ends.
                    dismiss();
                    if (dialogListener!=null){
                        dialogListener.onShare(true);
                    }
                    break;
                case 1://取消
                    ToastUtil.show(mActivity,"取消分享");
                    if (dialogListener!=null){
                        dialogListener.onShare(false);
                    }
                    break;
                case 2://失败
                    ToastUtil.show(mActivity,"分享失败");
                    if (dialogListener!=null){
                        dialogListener.onShare(false);
                    }
                    break;
            }
        }
    };

    private FakeGlassShare(Activity activity) {
        this(activity, R.style.Man_MyTheme_Dialog_Transparent_Fullscreen);
    }

    private FakeGlassShare(Activity activity, int themeStyleResId) {
        super(activity, themeStyleResId);
        mActivity = activity;
        initView();
    }

    public void setDlgListener(FakeGlassDlg.OnDialogListener dlgListener){
        dialogListener=dlgListener;
    }

    private void initView() {
        mRl_Back = new RelativeLayout(getContext());
        // The clickable root receives taps that no child handles, and onClick turns a tap on the
        // root itself into dismiss.
        mRl_Back.setClickable(true);
        mRl_Back.setOnClickListener(this);
        mRl_Back.setBackgroundColor(mActivity.getResources().getColor(R.color.black_70));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.AddView(mRl_Back, lp);

        contentView = LayoutInflater.from(mActivity).inflate(R.layout.home_page_share, null);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRl_Back.addView(contentView, relParams);
        shareContainer=contentView.findViewById(R.id.ll_share_view);
        titleView=contentView.findViewById(R.id.tv_share_title);

        circleLayout=contentView.findViewById(R.id.ll_weixin_circle);
        // One OnAnimationClickListener is attached as a touch listener to all five rows, and
        // onAnimationClick tells them apart by view id.
        circleLayout.setOnTouchListener(clickListener);
        friendLayout=contentView.findViewById(R.id.ll_weinxin_friend);
        friendLayout.setOnTouchListener(clickListener);
        weiboLayout=contentView.findViewById(R.id.ll_weibo);
        weiboLayout.setOnTouchListener(clickListener);
        qqZoneLayout=contentView.findViewById(R.id.ll_qq_zone);
        qqZoneLayout.setOnTouchListener(clickListener);
        qqLayout=contentView.findViewById(R.id.ll_qq);
        qqLayout.setOnTouchListener(clickListener);


        // Runs from the constructor, before show, so the snapshot is of the page beneath; a null
        // capture keeps the plain fill.
        applyFakeGlassBg();
        setCancelable(true);

        // Registered under a fixed key and removed under the same key when the closing animation
        // ends.
        SettingShare.addCompleteListener("key_fake_glass_share",sendCompletedListener);
    }

    /** Frees the frosted background picture. */
    public void release() {
        // The background is cleared before recycling so the view no longer draws the freed bitmap.
        // The null check makes repeat calls do nothing.
        if (mGasBitMap != null) {
            mRl_Back.setBackground(null);
            mGasBitMap.recycle();
            mGasBitMap = null;
        }
    }

    /** Results of the share SDKs' own screens. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands results straight to SettingShare, so the hosting Activity has to forward its
        // results here for share callbacks that come back through onActivityResult.
        SettingShare.onActivityResult(requestCode, resultCode, data);
    }

    public static FakeGlassShare getInstance(Activity activity) {
        return new FakeGlassShare(activity);
    }


    private OnAnimationClickListener clickListener=new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // Each row maps to the target code listed in shareTo; ids not listed are ignored.
            switch (v.getId()){
                case R.id.ll_weixin_circle:
                    shareTo(1);
                    break;
                case R.id.ll_weinxin_friend:
                    shareTo(2);
                    break;
                case R.id.ll_weibo:
                    shareTo(3);
                    break;
                case R.id.ll_qq_zone:
                    shareTo(4);
                    break;
                case R.id.ll_qq:
                    shareTo(5);
                    break;
            }
        }
    };

    private void shareTo(int type){
        // When offline, it shows the bad-network dialog and leaves shareType unchanged, so no
        // statistic is recorded and no share starts.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            AccountConstant.showBadNetDlg(mActivity);
            return;
        }
        // Set before the statistic and the share call, since both read it.
        shareType=type;
        //微信朋友圈1,微信好友2,微博3,QQ空间4,QQ5
        MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.主页_侧边栏页_主页面);
        SettingShare.beginToShareAPPInfo(shareType);
    }


    @Override
    public void show() {
        // Starts Baidu page timing under the resource entry name; the matching onPageEnd runs when
        // the closing animation ends.
        StatService.onPageStart(mActivity, mActivity.getResources().getResourceEntryName(R.integer.分享页));
        super.show();
        // Reset so that a sheet shown again after closing can be dismissed again.
        mDismissing = false;
        // The set has a 40 ms start delay, so the sheet starts transparent; otherwise it would
        // show fully for that delay before fading in.
        shareContainer.setAlpha(0f);
        // Keyframes 0, then up by HeightPxxToPercent(40), then 0 give a small lift and settle over
        // the 300 ms while the alpha goes from 0 to 1.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(shareContainer, "translationY", 0, -PercentUtil.HeightPxxToPercent(40)*1f,0);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(shareContainer, "alpha", 0,1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorY).with(animatorA);
        animatorSet.setDuration(300);
        animatorSet.setStartDelay(40);
        animatorSet.start();

        // The title fades in on its own 200 ms animator, with no start delay.
        ObjectAnimator animator = ObjectAnimator.ofFloat(titleView, "alpha", 0, 1);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        // Slides the sheet down by HeightPxxToPercent(600) while fading it and the title out
        // together over 200 ms.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(shareContainer, "translationY", 0, PercentUtil.HeightPxxToPercent(600)*1f);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(shareContainer, "alpha", 1,0);
        ObjectAnimator animatorT = ObjectAnimator.ofFloat(titleView, "alpha", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorY).with(animatorA).with(animatorT);
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                StatService.onPageEnd(mActivity, mActivity.getResources().getResourceEntryName(R.integer.分享页));
                contentView =null;
                // The qualified super call reaches FullScreenDlg.dismiss from inside the anonymous
                // listener; a plain dismiss() would reach this override and return early because
                // mDismissing is set.
                FakeGlassShare.super.dismiss();
                if (dialogListener!=null){
                    dialogListener.onDlgDismiss();
                }
                SettingShare.removeCompleteListener("key_fake_glass_share");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void applyFakeGlassBg() {
        Bitmap gasBitMap = AlbumUtil.captureWithView(MyFramework.GetTopPage(mActivity));
        if (gasBitMap != null){
            // Tints with a different colour resource from the plain fill set in initView.
            mGasBitMap = filter.fakeGlass(gasBitMap, ResCompat.getColor(mActivity, R.color.black_50));
            BitmapDrawable drawable = new BitmapDrawable( mGasBitMap);
            mRl_Back.setBackground(drawable);
        }
    }


    @Override
    public void onClick(View v) {
        // Only a tap that reaches the root itself closes the sheet; taps that a child view handles
        // never reach here.
        if (v==mRl_Back){
            dismiss();
        }
    }
}
