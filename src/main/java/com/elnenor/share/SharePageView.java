/*
 * Builds a share panel as one FrameLayout holding a vertical column. The column contains seven
 * share buttons and a close icon. When usable ads exist and ads are not disabled, it also holds a
 * paged ad banner with a page indicator. initView filters and sorts the ads, fixes the column
 * height and lays out the rows; its flag decides whether the share rows come before or after the
 * ad block. A tap stores a numeric type in shareType and reports it through ShareActionListener,
 * and share later switches on that type to pick a ShareManager call, with network, install and
 * login checks first. Results go to ShareSendCompletedListener, or to a dialog when none is set.
 */
package com.elnenor.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.model.ShareHelper;
import app.stat.StatHelper;
import app.ids.touch.ScaleViewBase;

import app.ads.ShareAdLoader;
import app.theme.ThemeColors;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.RouterHub;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.album.ui.ResultDialog;
import com.elnenor.camera21.R;
import com.elnenor.edit.adapter.ClickAdItemView;
import com.elnenor.edit.customView.PagerIndicator;
import com.elnenor.edit.customView.SharePageButton;
import com.elnenor.home.customview.MZBannerView;
import com.elnenor.home.holder.ViewHolderFactory;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.garmevio.blogcore.ShareUtils;

/**
 * Expected call order: construct, optionally disableAds and hideSaveTitle, optionally
 * setShareSendCompletedListener, then initView, and share after the user has tapped a target.
 * onActivityResult forwards results while the ShareManager is alive, and release drops the ad list
 * and the ShareManager. All child views are created in code; nothing is inflated from layout
 * resources.
 */
public class SharePageView extends FrameLayout {

    /**
     * Column height with no banner, in pixels scaled from 755 design units by DimensionScaler;
     * both heights are computed once when the view is constructed.
     */
    private final int defaultHeight = DimensionScaler.fitHeight1920Ratio(755); //默认高度，无广告
    /**
     * Column height when the banner is shown: the same 755 units plus 695 more for the ad header,
     * banner and indicator, scaled the same way.
     */
    private final int adHeight = DimensionScaler.fitHeight1920Ratio(755 + 695); //有广告高度
    /**
     * Set only by initView, to defaultHeight or adHeight, less the title row when that is hidden;
     * it reads 0 until initView has run.
     */
    private int viewHeight; //当前view的高度

    /**
     * The share buttons are created in initView and buttonClickListener tells them apart by
     * reference, so a button built elsewhere and added to a row would fire nothing.
     */
    private SharePageButton momentsButton; //朋友圈
    private SharePageButton wechatButton; //微信
    private SharePageButton qqZoneButton; //qq空间
    private SharePageButton qqButton; //qq好友
    private SharePageButton sinaButton; //新浪微博
    private SharePageButton instagramButton; //ins
    private SharePageButton twitterButton; //twitter
    /**
     * Its tap calls ShareActionListener.close instead of choosing a share type.
     */
    private ImageView closeButton; //关闭图标

    /**
     * Receives the chosen type and the close request; it may be null, and every call through it is
     * guarded.
     */
    private ShareActionListener actionListener;

    /**
     * Supplies the ad records that initView reads once with getShareAds; the constructor sets its
     * callback to null.
     */
    private ShareAdLoader adManager; //广告管理
    /**
     * Ads kept for display after initView filters and sorts them; the banner pages, the page-click
     * handler and the indicator count all index into this same list, and release sets it to null.
     */
    private List<ClickAdRes> adList = new ArrayList<>(); //广告集
    /**
     * Created in both layouts but attached to the column and given pages only when ads are shown.
     */
    private MZBannerView<ClickAdRes> bannerView; //广告显示
    /**
     * Header row above the banner, set to GONE when no banner follows it.
     */
    private LinearLayout takeActivityLayout; //广告布局
    /**
     * Tracks the banner's selected page; it is null before ads are shown and after release, which
     * the page listener checks.
     */
    private PagerIndicator pagerIndicator; //指示器

    /**
     * Carries out the sharing and the logins; release sets it to null, and onActivityResult checks
     * for that.
     */
    private ShareManager shareHelper; //分享管理
    /**
     * Last path accepted by share; the login callbacks read this field, so they use whatever path
     * was stored when they fire.
     */
    private String photoPath; //图片路径
    /**
     * Holds 1 to 7 from the last accepted button tap and stays 0 before any tap; share switches on
     * it.
     */
    private int shareType; //分享类型
    /**
     * Optional; when null, notifySendResult falls back to showPermissionDialog.
     */
    private ShareSendCompletedListener sendCompletedListener; //分享状态监听

    /**
     * Set on each accepted tap and cleared by a task posted for one second later; while it is set,
     * every tap on any button is dropped.
     */
    private boolean clickLocked = false; //防止快速点击
    /**
     * Read only inside initView, so disableAds has no effect once the view is built.
     */
    private boolean adsDisabled = false; //取消活动
    /**
     * Read only inside initView, where it both skips the title row and shortens viewHeight.
     */
    private boolean saveTitleHidden = false; //隐藏“保存到手机并分享”
    /**
     * Passed to RouterHub.launch together with a tapped ad's click target.
     */
    private String sourceTag = ""; //入口标记

    /**
     * Only the helpers are created here: the ShareManager and the ad loader both take the view's
     * context; no child views exist until initView.
     */
    public SharePageView(Context context, String sourceTag) {
        super(context);
        this.sourceTag = sourceTag;
        shareHelper = new ShareManager(getContext());
        adManager = new ShareAdLoader(getContext());
        // The loader needs no callback because initView pulls its ads synchronously through
        // getShareAds.
        adManager.setCallback(null);
    }

    /**
     * 无网络时显示提示弹窗
     */
    private void showPermissionDialog(int type) {
        // Maps the caller's code to a dialog type: 2 gives 4 and any other value gives 3. The
        // dialog shows only when NetworkUtils reports no network, so with a working network this
        // method shows nothing.
        int dialogType = 3;
        if (type == 2) {
            dialogType = 4;
        }

        Context context = getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // The view's context is cast to Activity, so reaching this line requires the view to
            // have been created with an Activity context.
            ResultDialog.create((Activity) context, dialogType).show();
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * 通知分享结果，无监听时显示提示弹窗
     */
    private void notifySendResult(int type, int res) {
        // With a listener set, the type and result pass through unchanged. Without one, result 1
        // calls showPermissionDialog(0), so dialog type 3, and any other result calls
        // showPermissionDialog(2), so dialog type 4; in both cases the dialog appears only when
        // offline.
        if (sendCompletedListener != null) {
            sendCompletedListener.onShareCompleted(type, res);
        } else {
            if (res == 1) {
                showPermissionDialog(0);
            } else {
                showPermissionDialog(2);
            }
        }
    }

    /**
     * 设置分享状态监听
     */
    public void setShareSendCompletedListener(ShareSendCompletedListener l) {
        sendCompletedListener = l;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After this, adList and shareHelper are null: initView would show no ads,
        // onActivityResult forwards nothing, and share, which calls shareHelper without a null
        // check, should not run.
        if (adList != null) {
            adList.clear();
            adList = null;
        }
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }

        // Dropping the indicator makes the banner's page listener skip its update, since that
        // listener checks for null.
        pagerIndicator = null;
    }

    /**
     * 取消活动，仅仅保留分享
     */
    public void disableAds() {
        // Ads are still loaded and filtered in initView, but with this flag viewHeight uses
        // defaultHeight, the ad header is hidden and the banner is never attached.
        adsDisabled = true;
    }

    /**
     * 隐藏“保存到手机并分享”
     */
    public void hideSaveTitle() {
        // initView then skips the title row and takes 108 scaled units (88 + 20) off viewHeight.
        saveTitleHidden = true;
    }

    /**
     * 初始化视图
     *
     * @param isPhotoTaken true 时分享按钮在上、关闭图标在下，否则关闭图标在上
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView(boolean isPhotoTaken, ShareActionListener listener) {
        // Stored before any button exists, so the first accepted tap already reaches the listener.
        actionListener = listener;

        setBackgroundColor(Color.parseColor("#f4f4f4"));

        //初始化广告数据
        ArrayList<AbsAdRes> datas = adManager.getShareAds(getContext());
        // getShareAds may return null, leaving adList empty. Each record is cast to ClickAdRes and
        // kept only when mAdm is non-null, non-empty and its first entry names an existing file.
        // For example, three records where only the second one's file exists leave a single ad.
        if (datas != null) {
            ClickAdRes res = null; List<ClickAdRes> list;
            for (AbsAdRes absRes : datas) {
                res = (ClickAdRes) absRes;
                if (res.mAdm != null && res.mAdm.length > 0) {
                    if (FileUtil.isExistingFile(res.mAdm[0])) {
                        // Read through a local so that a list nulled by an earlier release is
                        // skipped instead of being added to.
                        list = adList;
                        if (list != null) {
                            list.add(res);
                        }
                    }
                }
            }
        }

        //根据有无广告设置高度
        if (adList == null || adList.size() <= 0 || adsDisabled) {
            // The taller height is used only when at least one ad survived filtering and ads are
            // not disabled; the same three-part test is repeated later to decide whether the
            // banner is built.
            viewHeight = defaultHeight;
        } else {
            //排序
            Collections.sort(adList, new Comparator<ClickAdRes>() {
                @Override
                public int compare(ClickAdRes o1, ClickAdRes o2) {
                    // Sorts ascending by mOrderNum, so orders 3, 1, 2 display as 1, 2, 3; page
                    // positions, click handling and the indicator all assume this sorted order.
                    return o1.mOrderNum - o2.mOrderNum;
                }
            });

            viewHeight = adHeight;
        }

        if (saveTitleHidden) {
            // Removes the title row's height: at a scale of 1, 755 becomes 647 and 1450 becomes
            // 1342.
            viewHeight -= DimensionScaler.fitHeight1920Ratio(88 + 20);
        }

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The column gets the computed height and is pinned to the top-left of the frame.
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        contentParams.gravity = Gravity.TOP | Gravity.START;
        addView(linearLayout, contentParams);


        // When true, the order is title, two share rows, ad header, banner, indicator and close
        // icon last. When false, the close icon comes first, then the ad block, title and rows.
        // Both branches create the same widgets; only the order, the close drawable and a few
        // margins differ.
        if (isPhotoTaken) {
            if (!saveTitleHidden) {
                //保存到手机并分享
                LinearLayout titleRow = new LinearLayout(getContext());
                // weightSum 1 with the divider at weight 1 lets the divider take all the width
                // left after the title text.
                titleRow.setWeightSum(1f);
                titleRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleRowParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(58), 0, 0);
                linearLayout.addView(titleRow, titleRowParams);

                TextView titleText = new TextView(getContext());
                titleText.setText(getResources().getString(R.string.share_and_save));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                titleText.setTextColor(Color.parseColor("#737373"));
                LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleTextParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
                titleTextParams.gravity = Gravity.CENTER_VERTICAL;
                titleRow.addView(titleText, titleTextParams);

                RelativeLayout titleLine = new RelativeLayout(getContext());
                // 0x1a000000 is black with alpha 0x1a, drawn as a faint 2-unit-high divider line.
                titleLine.setBackgroundColor(0x1a000000);
                LinearLayout.LayoutParams titleLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1920Ratio(2));
                titleLineParams.setMargins(DimensionScaler.fitHeight1080(28), 0, DimensionScaler.fitHeight1080(45), 0);
                titleLineParams.gravity = Gravity.CENTER_VERTICAL;
                titleLineParams.weight = 1;
                titleRow.addView(titleLine, titleLineParams);
            }

            //朋友圈
            LinearLayout.LayoutParams itemParams = null;
            // A fresh params object is made for each child, so margins and weights set for one
            // view never carry over to another.
            LinearLayout.LayoutParams groupItemParams = null;
            // Every share button is built the same way: the icon drawable passed twice, a 20-unit
            // scaled value, a label, highlighting off and the shared touch listener. Only the
            // drawable and label differ from button to button.
            momentsButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend, DimensionScaler.fitHeight1920Ratio(20));
            momentsButton.setLabel(getResources().getString(R.string.Moments));
            momentsButton.setHighlighted(false);
            momentsButton.setOnTouchListener(buttonClickListener);

            //微信
            wechatButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin, DimensionScaler.fitHeight1920Ratio(20));
            wechatButton.setLabel(getResources().getString(R.string.Wechat2));
            wechatButton.setHighlighted(false);
            wechatButton.setOnTouchListener(buttonClickListener);

            //新浪微博
            sinaButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina, DimensionScaler.fitHeight1920Ratio(20));
            sinaButton.setLabel(getResources().getString(R.string.Sina));
            sinaButton.setHighlighted(false);
            sinaButton.setOnTouchListener(buttonClickListener);

            //qq空间
            qqZoneButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone, DimensionScaler.fitHeight1920Ratio(20));
            qqZoneButton.setLabel(getResources().getString(R.string.QQZone));
            qqZoneButton.setHighlighted(false);
            qqZoneButton.setOnTouchListener(buttonClickListener);

            //qq好友
            qqButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq, DimensionScaler.fitHeight1920Ratio(20));
            qqButton.setLabel(getResources().getString(R.string.QQFriend));
            qqButton.setHighlighted(false);
            qqButton.setOnTouchListener(buttonClickListener);

            LinearLayout firstShareRow = new LinearLayout(getContext());
            // The first share row is the only view in this panel that receives a resource id.
            firstShareRow.setId(R.id.share_linear_btns);
            firstShareRow.setWeightSum(1f);

            LinearLayout.LayoutParams firstShareRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstShareRowParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(62), 0, 0);
            linearLayout.addView(firstShareRow, firstShareRowParams);

            //中间：微信、新浪微博、qq空间
            LinearLayout firstMiddleGroup = new LinearLayout(getContext());
            // In the middle group, wechatButton and qqZoneButton each carry weight 1 of 2 and
            // sinaButton none. Leftover width is split equally between the two outer cells, and
            // sinaButton keeps its natural width between them.
            firstMiddleGroup.setWeightSum(2f);
            firstMiddleGroup.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wechatParams.weight = 1;
            firstMiddleGroup.addView(wechatButton, wechatParams);

            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstMiddleGroup.addView(sinaButton, groupItemParams);

            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupItemParams.weight = 1;
            firstMiddleGroup.addView(qqZoneButton, groupItemParams);


            firstShareRow.setOrientation(LinearLayout.HORIZONTAL);

            // momentsButton and qqButton have weight 0 and 45-unit margins at the outer edges; the
            // middle group takes all remaining width through weight 1.
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
            firstShareRow.addView(momentsButton, itemParams);

            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1;
            firstShareRow.addView(firstMiddleGroup, itemParams);

            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(0, 0, DimensionScaler.fitHeight1080(45), 0);
            firstShareRow.addView(qqButton, itemParams);


            //ins
            instagramButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_instagram, R.drawable.ic_save_pic_instagram, DimensionScaler.fitHeight1920Ratio(20));
            instagramButton.setLabel(getResources().getString(R.string.Instagram));
            instagramButton.setHighlighted(false);
            instagramButton.setOnTouchListener(buttonClickListener);

            //twitter
            twitterButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_twitter, R.drawable.ic_save_pic_twitter, DimensionScaler.fitHeight1920Ratio(20));
            twitterButton.setLabel(getResources().getString(R.string.Twitter));
            twitterButton.setHighlighted(false);
            twitterButton.setOnTouchListener(buttonClickListener);

            // The three blank buttons below use the empty icon and label and get no touch listener. Taps on them
            // do nothing, and they only keep the second row aligned with the first.
            SharePageButton middleBlankButton = new SharePageButton(getContext(), R.drawable.ic_share_null, R.drawable.ic_share_null, DimensionScaler.fitHeight1920Ratio(20));
            middleBlankButton.setLabel("");
            middleBlankButton.setHighlighted(false);

            SharePageButton middleEndBlankButton = new SharePageButton(getContext(), R.drawable.ic_share_null, R.drawable.ic_share_null, DimensionScaler.fitHeight1920Ratio(20));
            middleEndBlankButton.setLabel("");
            middleEndBlankButton.setHighlighted(false);

            SharePageButton rowEndBlankButton = new SharePageButton(getContext(), R.drawable.ic_share_null, R.drawable.ic_share_null, DimensionScaler.fitHeight1920Ratio(20));
            rowEndBlankButton.setLabel("");
            rowEndBlankButton.setHighlighted(false);

            // The second row repeats the first row's weights and margins, so instagramButton takes
            // momentsButton's slot, twitterButton takes wechatButton's slot and the blanks fill
            // the others.
            LinearLayout secondShareRow = new LinearLayout(getContext());
            secondShareRow.setWeightSum(1f);
            LinearLayout.LayoutParams secondShareRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondShareRowParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(52), 0, 0);
            linearLayout.addView(secondShareRow, secondShareRowParams);

            //中间：twitter、空、空
            LinearLayout secondMiddleGroup = new LinearLayout(getContext());
            secondMiddleGroup.setWeightSum(2f);
            secondMiddleGroup.setOrientation(LinearLayout.HORIZONTAL);
            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupItemParams.weight = 1;
            secondMiddleGroup.addView(twitterButton, groupItemParams);
            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondMiddleGroup.addView(middleBlankButton, groupItemParams);
            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupItemParams.weight = 1;
            secondMiddleGroup.addView(middleEndBlankButton, groupItemParams);


            secondShareRow.setOrientation(LinearLayout.HORIZONTAL);
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
            secondShareRow.addView(instagramButton, itemParams);
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1;
            secondShareRow.addView(secondMiddleGroup, itemParams);
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(0, 0, DimensionScaler.fitHeight1080(45), 0);
            secondShareRow.addView(rowEndBlankButton, itemParams);


            //活动广告
            takeActivityLayout = new LinearLayout(getContext());
            // The ad header is built like the title row; it is always added and is hidden further
            // down when no banner follows.
            takeActivityLayout.setWeightSum(1f);
            takeActivityLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams activityLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activityLayoutParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(58), 0, 0);
            linearLayout.addView(takeActivityLayout, activityLayoutParams);

            TextView activityTitleText = new TextView(getContext());
            activityTitleText.setText(getResources().getString(R.string.take_activity));
            activityTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            activityTitleText.setTextColor(Color.parseColor("#737373"));
            LinearLayout.LayoutParams activityTitleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activityTitleTextParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
            activityTitleTextParams.gravity = Gravity.CENTER_VERTICAL;
            takeActivityLayout.addView(activityTitleText, activityTitleTextParams);

            RelativeLayout activityTitleLine = new RelativeLayout(getContext());
            activityTitleLine.setBackgroundColor(0x1a000000);
            LinearLayout.LayoutParams activityTitleLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1920Ratio(2));
            activityTitleLineParams.setMargins(DimensionScaler.fitHeight1080(28), 0, DimensionScaler.fitHeight1080(45), 0);
            activityTitleLineParams.gravity = Gravity.CENTER_VERTICAL;
            activityTitleLineParams.weight = 1;
            takeActivityLayout.addView(activityTitleLine, activityTitleLineParams);

            // Banner height is the scaled 969-unit value divided by a fixed factor; the int cast
            // truncates any fraction.
            int bannerHeight = (int) (DimensionScaler.fitHeight1080(969) / 2.1677852f);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
            bannerParams.topMargin = DimensionScaler.fitHeight1920Ratio(60);

            bannerView = new MZBannerView<ClickAdRes>(getContext());
            // Looping is switched off before any pages are set.
            bannerView.setCanLoop(false);
            // Same test as the height choice, so the banner is attached exactly when adHeight was
            // chosen.
            if (adList == null || adList.size() <= 0 || adsDisabled) {
                takeActivityLayout.setVisibility(View.GONE);
            } else {
                bannerParams.gravity = Gravity.TOP;
                // Only here does the banner join the column; otherwise it stays detached and gets
                // no pages or listeners.
                linearLayout.addView(bannerView, bannerParams);
                bannerView.setBannerPageClickListener(new MZBannerView.OnBannerPageClickListener() {
                    @Override
                    public void onPageClick(View view, int position) {
                        // The bounds check keeps a position outside adList from throwing; with two
                        // ads, only positions 0 and 1 pass. Click-tracking urls in mClickTjs are
                        // reported first, and only when that array is non-empty.
                        if (position >= 0 && position <= adList.size() - 1) {
                            ClickAdRes res = adList.get(position);
                            if (res != null) {
                                if (res.mClickTjs != null && res.mClickTjs.length > 0) {
                                    NetworkUtils.reportTracking(getContext(), res.mClickTjs);
                                }

                                // Opens the ad's mClick target, passing sourceTag along with it.
                                RouterHub.launch(getContext(), sourceTag, res.mClick);
                            }
                        }
                    }
                });
                bannerView.addPageChangeLisnter(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the selected indicator dot in step with the banner; the null check
                        // covers a page change after release.
                        if (pagerIndicator != null) {
                            pagerIndicator.setCurrentSelectPos(position);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // Pages come straight from adList, so page i shows adList.get(i), the same index
                // the click handler uses; the factory builds a new ClickAdItemView for each page.
                bannerView.setPages(adList, new ViewHolderFactory() {
                    @Override
                    public ClickAdItemView createHolder() {
                        return new ClickAdItemView();
                    }
                });

                pagerIndicator = new PagerIndicator(getContext());
                // One dot per ad, taken from the same list size as the pages, so dot and page
                // positions match.
                pagerIndicator.setNums(adList.size());
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                indicatorParams.gravity = Gravity.CENTER;
                indicatorParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(40), 0, 0);
                linearLayout.addView(pagerIndicator, indicatorParams);
            }


            //关闭图标
            closeButton = new ImageView(getContext());
            // Only this layout tints the close icon through ThemeColors; the other layout uses a
            // different drawable without the tint.
            ThemeColors.applyShadowColor(getContext(), closeButton);
            closeButton.setImageResource(R.drawable.ic_share_close);
            closeButton.setOnTouchListener(buttonClickListener);

            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.gravity = Gravity.CENTER;
            itemParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(38), 0, 0);
            linearLayout.addView(closeButton, itemParams);

        } else {
            // In this layout the close icon sits at the top of the column with a 10-unit margin.
            closeButton = new ImageView(getContext());
            closeButton.setImageResource(R.drawable.ic_share_close_down);
            closeButton.setOnTouchListener(buttonClickListener);

            LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeButtonParams.gravity = Gravity.CENTER;
            closeButtonParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(10), 0, 0);
            linearLayout.addView(closeButton, closeButtonParams);

            //活动广告
            takeActivityLayout = new LinearLayout(getContext());
            // Unlike the other layout, the ad header gets no top margin here and directly follows
            // the close icon.
            takeActivityLayout.setWeightSum(1f);
            takeActivityLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams activityLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(takeActivityLayout, activityLayoutParams);

            TextView activityTitleText = new TextView(getContext());
            activityTitleText.setText(getResources().getString(R.string.take_activity));
            activityTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            activityTitleText.setTextColor(Color.parseColor("#737373"));
            LinearLayout.LayoutParams activityTitleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activityTitleTextParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
            activityTitleTextParams.gravity = Gravity.CENTER_VERTICAL;
            takeActivityLayout.addView(activityTitleText, activityTitleTextParams);

            RelativeLayout activityTitleLine = new RelativeLayout(getContext());
            activityTitleLine.setBackgroundColor(0x1a000000);
            LinearLayout.LayoutParams activityTitleLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1920Ratio(2));
            activityTitleLineParams.setMargins(DimensionScaler.fitHeight1080(28), 0, DimensionScaler.fitHeight1080(45), 0);
            activityTitleLineParams.gravity = Gravity.CENTER_VERTICAL;
            activityTitleLineParams.weight = 1;
            takeActivityLayout.addView(activityTitleLine, activityTitleLineParams);

            // Banner sizing and setup match the other layout; only the indicator margin below
            // differs.
            int bannerHeight = (int) (DimensionScaler.fitHeight1080(969) / 2.1677852f);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
            bannerParams.topMargin = DimensionScaler.fitHeight1920Ratio(60);

            bannerView = new MZBannerView<ClickAdRes>(getContext());
            bannerView.setCanLoop(false);
            // Same test as the height choice, so the banner and indicator appear only when
            // adHeight was chosen.
            if (adList == null || adList.size() <= 0 || adsDisabled) {
                takeActivityLayout.setVisibility(View.GONE);
            } else {
                bannerParams.gravity = Gravity.TOP;
                linearLayout.addView(bannerView, bannerParams);

                bannerView.setBannerPageClickListener(new MZBannerView.OnBannerPageClickListener() {
                    @Override
                    public void onPageClick(View view, int position) {
                        if (position >= 0 && position <= adList.size() - 1) {
                            ClickAdRes res = adList.get(position);
                            if (res != null) {
                                if (res.mClickTjs != null && res.mClickTjs.length > 0) {
                                    NetworkUtils.reportTracking(getContext(), res.mClickTjs);
                                }

                                RouterHub.launch(getContext(), sourceTag, res.mClick);
                            }
                        }
                    }
                });
                bannerView.addPageChangeLisnter(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (pagerIndicator != null) {
                            pagerIndicator.setCurrentSelectPos(position);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                bannerView.setPages(adList, new ViewHolderFactory() {
                    @Override
                    public ClickAdItemView createHolder() {
                        return new ClickAdItemView();
                    }
                });

                pagerIndicator = new PagerIndicator(getContext());
                pagerIndicator.setNums(adList.size());
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                indicatorParams.gravity = Gravity.CENTER;
                // The indicator's top margin is 44 scaled units here, versus 40 in the other
                // layout.
                indicatorParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(44), 0, 0);
                linearLayout.addView(pagerIndicator, indicatorParams);
            }

            // Here the title row comes after the ad block and before the share rows.
            if (!saveTitleHidden) {
                //保存到手机并分享
                LinearLayout titleRow = new LinearLayout(getContext());
                titleRow.setWeightSum(1f);
                titleRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleRowParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(58), 0, 0);
                linearLayout.addView(titleRow, titleRowParams);

                TextView titleText = new TextView(getContext());
                titleText.setText(getResources().getString(R.string.share_and_save));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                titleText.setTextColor(Color.parseColor("#737373"));
                LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleTextParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
                titleTextParams.gravity = Gravity.CENTER_VERTICAL;
                titleRow.addView(titleText, titleTextParams);

                RelativeLayout titleLine = new RelativeLayout(getContext());
                titleLine.setBackgroundColor(0x1a000000);
                LinearLayout.LayoutParams titleLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1920Ratio(2));
                titleLineParams.setMargins(DimensionScaler.fitHeight1080(28), 0, DimensionScaler.fitHeight1080(45), 0);
                titleLineParams.gravity = Gravity.CENTER_VERTICAL;
                titleLineParams.weight = 1;
                titleRow.addView(titleLine, titleLineParams);
            }

            // From here on, the rows repeat the other layout exactly, including the row id and the
            // unlistened blank fillers, so a change to one branch needs the same change in the
            // other.
            LinearLayout.LayoutParams itemParams = null;
            LinearLayout.LayoutParams groupItemParams = null;
            //朋友圈
            momentsButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend, DimensionScaler.fitHeight1920Ratio(20));
            momentsButton.setLabel(getResources().getString(R.string.Moments));
            momentsButton.setHighlighted(false);
            momentsButton.setOnTouchListener(buttonClickListener);

            //微信
            wechatButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin, DimensionScaler.fitHeight1920Ratio(20));
            wechatButton.setLabel(getResources().getString(R.string.Wechat2));
            wechatButton.setHighlighted(false);
            wechatButton.setOnTouchListener(buttonClickListener);

            //新浪微博
            sinaButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina, DimensionScaler.fitHeight1920Ratio(20));
            sinaButton.setLabel(getResources().getString(R.string.Sina));
            sinaButton.setHighlighted(false);
            sinaButton.setOnTouchListener(buttonClickListener);

            //qq空间
            qqZoneButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone, DimensionScaler.fitHeight1920Ratio(20));
            qqZoneButton.setLabel(getResources().getString(R.string.QQZone));
            qqZoneButton.setHighlighted(false);
            qqZoneButton.setOnTouchListener(buttonClickListener);

            //qq好友
            qqButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq, DimensionScaler.fitHeight1920Ratio(20));
            qqButton.setLabel(getResources().getString(R.string.QQFriend));
            qqButton.setHighlighted(false);
            qqButton.setOnTouchListener(buttonClickListener);

            LinearLayout firstShareRow = new LinearLayout(getContext());
            firstShareRow.setId(R.id.share_linear_btns);
            firstShareRow.setWeightSum(1f);

            LinearLayout.LayoutParams firstShareRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstShareRowParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(62), 0, 0);
            linearLayout.addView(firstShareRow, firstShareRowParams);

            //中间：微信、新浪微博、qq空间
            LinearLayout firstMiddleGroup = new LinearLayout(getContext());
            firstMiddleGroup.setWeightSum(2f);
            firstMiddleGroup.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wechatParams.weight = 1;
            firstMiddleGroup.addView(wechatButton, wechatParams);

            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstMiddleGroup.addView(sinaButton, groupItemParams);

            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupItemParams.weight = 1;
            firstMiddleGroup.addView(qqZoneButton, groupItemParams);


            firstShareRow.setOrientation(LinearLayout.HORIZONTAL);

            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
            firstShareRow.addView(momentsButton, itemParams);

            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1;
            firstShareRow.addView(firstMiddleGroup, itemParams);

            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(0, 0, DimensionScaler.fitHeight1080(45), 0);
            firstShareRow.addView(qqButton, itemParams);


            //ins
            instagramButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_instagram, R.drawable.ic_save_pic_instagram, DimensionScaler.fitHeight1920Ratio(20));
            instagramButton.setLabel(getResources().getString(R.string.Instagram));
            instagramButton.setHighlighted(false);
            instagramButton.setOnTouchListener(buttonClickListener);

            //twitter
            twitterButton = new SharePageButton(getContext(), R.drawable.ic_save_pic_twitter, R.drawable.ic_save_pic_twitter, DimensionScaler.fitHeight1920Ratio(20));
            twitterButton.setLabel(getResources().getString(R.string.Twitter));
            twitterButton.setHighlighted(false);
            twitterButton.setOnTouchListener(buttonClickListener);

            SharePageButton middleBlankButton = new SharePageButton(getContext(), R.drawable.ic_share_null, R.drawable.ic_share_null, DimensionScaler.fitHeight1920Ratio(20));
            middleBlankButton.setLabel("");
            middleBlankButton.setHighlighted(false);

            SharePageButton middleEndBlankButton = new SharePageButton(getContext(), R.drawable.ic_share_null, R.drawable.ic_share_null, DimensionScaler.fitHeight1920Ratio(20));
            middleEndBlankButton.setLabel("");
            middleEndBlankButton.setHighlighted(false);

            SharePageButton rowEndBlankButton = new SharePageButton(getContext(), R.drawable.ic_share_null, R.drawable.ic_share_null, DimensionScaler.fitHeight1920Ratio(20));
            rowEndBlankButton.setLabel("");
            rowEndBlankButton.setHighlighted(false);

            LinearLayout secondShareRow = new LinearLayout(getContext());
            secondShareRow.setWeightSum(1f);
            LinearLayout.LayoutParams secondShareRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondShareRowParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(52), 0, 0);
            linearLayout.addView(secondShareRow, secondShareRowParams);

            //中间：twitter、空、空
            LinearLayout secondMiddleGroup = new LinearLayout(getContext());
            secondMiddleGroup.setWeightSum(2f);
            secondMiddleGroup.setOrientation(LinearLayout.HORIZONTAL);
            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupItemParams.weight = 1;
            secondMiddleGroup.addView(twitterButton, groupItemParams);
            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondMiddleGroup.addView(middleBlankButton, groupItemParams);
            groupItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupItemParams.weight = 1;
            secondMiddleGroup.addView(middleEndBlankButton, groupItemParams);


            secondShareRow.setOrientation(LinearLayout.HORIZONTAL);
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(DimensionScaler.fitHeight1080(45), 0, 0, 0);
            secondShareRow.addView(instagramButton, itemParams);
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1;
            secondShareRow.addView(secondMiddleGroup, itemParams);
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 0;
            itemParams.setMargins(0, 0, DimensionScaler.fitHeight1080(45), 0);
            secondShareRow.addView(rowEndBlankButton, itemParams);
        }
    }

    /**
     * 点击视图监听
     */
    private ScaleViewBase buttonClickListener = new ScaleViewBase() {
        // Registered as the touch listener on every share button and the close icon; onClick
        // receives the tapped view and dispatches on which field it is.
        @Override
        public void onClick(View v) {
            // Any tap within one second of an accepted tap returns here, whichever button it hits.
            // For example, a tap at 0 ms is handled, one at 600 ms is dropped and one at 1100 ms
            // is handled.
            if (clickLocked) {
                return;
            }

            clickLocked = true;
            // A no-argument Handler uses the current thread's Looper, which for view events is the
            // UI thread, so the reset runs there. The lock is set before dispatch, so it clears
            // itself even if the listener throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);

            // Type codes: momentsButton 1, wechatButton 2, sinaButton 3, qqZoneButton 4, qqButton
            // 5, instagramButton 6, twitterButton 7; share switches on the same numbers. shareType
            // is stored even when no listener is set.
            if (v == momentsButton) {
                shareType = 1;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == wechatButton) {
                shareType = 2;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == sinaButton) {
                shareType = 3;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == qqZoneButton) {
                shareType = 4;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == qqButton) {
                shareType = 5;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == instagramButton) {
                shareType = 6;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == twitterButton) {
                shareType = 7;
                if (actionListener != null) {
                    actionListener.onShareTypeSelected(shareType);
                }
            } else if (v == closeButton) {
                // Closing leaves shareType as it was, so a later share call still uses the last
                // chosen type.
                if (actionListener != null) {
                    actionListener.close();
                }
            }
        }
    };

    /**
     * Implemented by the host: onShareTypeSelected gets the 1-to-7 code from buttonClickListener,
     * and close is called for the close icon.
     */
    public interface ShareActionListener {
        void onShareTypeSelected(int type);

        void close();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null) {
            // Activity results reach the ShareManager only through this method, and only until
            // release clears shareHelper.
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 分享图片
     *
     * @param photoPath 图片路径
     */
    public void share(Context context, String photoPath) {

        //文件不存在
        if (!FileUtil.isExistingFile(photoPath)) {
            // A missing file ends the call here with a toast, before photoPath is stored or any
            // share starts.
            ToastUtils.showToast(getContext(), getResources().getString(R.string.PhotoNotExist), Toast.LENGTH_SHORT);
            return;
        }

        // Stored before the switch so the login callbacks, which run later, can read it through
        // SharePageView.this.
        this.photoPath = photoPath;

        // If shareType is still 0 or falls outside 1 to 7, no case matches and nothing happens
        // after the file check.
        switch (shareType) {
            //朋友圈
            case 1:
                // Each case first checks the cached network state; on failure it shows a network
                // error and returns without reporting anything to the listener.
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // Both branches of the callback forward type 1 and the result unchanged to
                // notifySendResult.
                shareHelper.shareImageWithFlag(getContext(), photoPath, false, new ShareManager.ShareCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            notifySendResult(1, result);
                        } else {
                            notifySendResult(1, result);
                        }
                    }
                });

                break;

            //微信
            case 2:
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // Same as type 1, except that the flag passed to shareImageWithFlag is true.
                shareHelper.shareImageWithFlag(getContext(), photoPath, true, new ShareManager.ShareCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            notifySendResult(2, result);
                        } else {
                            notifySendResult(2, result);
                        }
                    }
                });
                break;

            //新浪微博
            case 3:
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // With a stored user id the text share starts immediately; otherwise
                // loginSinaWeibo runs first and the share starts from its onSuccess.
                if (ShareManager.hasUserId(getContext())) {
                    shareHelper.shareText(getContext(), photoPath, new ShareManager.ShareCallback() {
                        @Override
                        public void onResult(int result) {
                            if (result == 1) {
                                notifySendResult(3, result);
                            } else {
                                notifySendResult(3, result);
                            }
                        }
                    });
                } else {
                    shareHelper.loginSinaWeibo(getContext(), new ShareHelper.AuthListener() {
                        @Override
                        public void onSuccess(String token, String tokenSecret, String userId, String expiresIn, String s4) {
                            // Reads the field rather than the parameter, so the path used is the
                            // one stored last when login succeeds.
                            shareHelper.shareText(getContext(), SharePageView.this.photoPath, new ShareManager.ShareCallback() {
                                @Override
                                public void onResult(int result) {
                                    if (result == 1) {
                                        notifySendResult(3, result);
                                    } else {
                                        notifySendResult(3, result);
                                    }
                                }
                            });
                        }

                        // A login error ends the flow here; neither the listener nor the fallback
                        // dialog hears about it.
                        @Override
                        public void onCode(int error) {
                        }
                    });
                }
                break;

            //qq空间
            case 4:
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // Same pattern as type 3, keyed on a stored access token, with loginQq running
                // first when there is none.
                if (ShareManager.hasAccessToken(getContext())) {
                    shareHelper.shareImageWithToken(getContext(), photoPath, new ShareManager.ShareCallback() {
                        @Override
                        public void onResult(int result) {
                            if (result == 1) {
                                notifySendResult(4, result);
                            } else {
                                notifySendResult(4, result);
                            }
                        }
                    });

                } else {
                    shareHelper.loginQq(getContext(), false, new ShareHelper.AuthListener() {
                        @Override
                        public void onSuccess(String token, String tokenSecret, String userId, String expiresIn, String s4) {
                            shareHelper.shareImageWithToken(getContext(), SharePageView.this.photoPath, new ShareManager.ShareCallback() {
                                @Override
                                public void onResult(int result) {
                                    if (result == 1) {
                                        notifySendResult(4, result);
                                    } else {
                                        notifySendResult(4, result);
                                    }
                                }
                            });
                        }

                        // As with the other login, an error code here produces no report.
                        @Override
                        public void onCode(int code) {
                        }
                    });
                }
                break;

            //qq好友
            case 5:
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // Type 5 needs no login or token check; the image is shared from its path and the
                // result is forwarded with type 5.
                shareHelper.shareImageFromPath(getContext(), photoPath, new ShareManager.ShareCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            notifySendResult(5, result);
                        } else {
                            notifySendResult(5, result);
                        }
                    }
                });
                break;

            //ins
            case 6:
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }
                // If the app package is not installed, a toast is shown, the listener receives
                // error code 2 and nothing is shared.
                if (!ShareUtils.isPackageInstalled(context, "com.instagram.android")) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.installInstagramTips));
                    if (sendCompletedListener != null) {
                        sendCompletedListener.onShareCompleted(7, 2);
                    }
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // No callback is passed, so success is reported as soon as this call returns
                // rather than when the share finishes, and the fallback dialog is never used on
                // this path.
                shareHelper.shareImage(getContext(), photoPath, null);

                if (sendCompletedListener != null) {
                    sendCompletedListener.onShareCompleted(6, 1);
                }
                break;

            //twitter
            case 7:
                if (!NetworkUtils.NetState.isCacheValid(getContext())) {
                    AccountHelper.showNetworkError(getContext());
                    return;
                }
                // Same install check as type 6, with its own toast text and error code 2.
                if (!ShareUtils.isPackageInstalled(context, "com.twitter.android")) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.installTwitterTips));
                    if (sendCompletedListener != null) {
                        sendCompletedListener.onShareCompleted(7, 2);
                    }
                    return;
                }

                //统计：保存与分享_分享
                StatHelper.onEventRes(getContext(), R.string.保存与分享_保存与分享_分享);

                // Shares the image together with a localized caption string, without a completion
                // callback.
                shareHelper.shareTextWithImage(getContext(), photoPath, getResources().getString(R.string.viaCamHomme), null);

                // As with type 6, result 1 is reported immediately after the call returns.
                if (sendCompletedListener != null) {
                    sendCompletedListener.onShareCompleted(7, 1);
                }
                break;
        }
    }

    //回调给外层
    public interface ShareSendCompletedListener {
        /**
         * shareType is the 1-to-7 code. errorCode is ShareManager's result for types 1 to 5, where
         * the fallback dialog treats 1 as success, and is 1 or 2 for types 6 and 7.
         */
        void onShareCompleted(int shareType, int errorCode);
    }
}
