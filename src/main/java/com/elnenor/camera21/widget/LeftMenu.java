/*
 * Side menu panel that inflates one layout, shows the user's nickname and head icon when logged
 * in, and routes taps on its areas to `HomePageSite` navigation along with statistics events.
 * Every area shares one animated click listener that branches on view id and does nothing while
 * `uiEnabled` is false. `setHomePageSite` must be called before any tap, because the listener
 * dereferences `homePageSite` without a check. The share dialog is guarded by `shareDlgShowing`,
 * which `shareDialogListener` clears when the dialog is dismissed or a share completes.
 * `refreshHeadIcon` updates the user-related views after the login state changes.
 */
package com.elnenor.camera21.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.util.AccountConstant;
import com.elnenor.album.PreJobUtil;
import com.elnenor.album.ui.FakeGlassDlg;
import com.elnenor.album.ui.FakeGlassShare;
import com.elnenor.camera21.R;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.SettingInfoMgr;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.OnMainAnimationClickListener;
import com.baidu.mobstat.StatService;

public class LeftMenu extends RelativeLayout {
    private Context context;
    private HomePageSite homePageSite;
    private ImageView strategyRedPoint;

    /*************************分享**********************************/
    private boolean shareDlgShowing;
    private FakeGlassShare shareDialog;
    private LinearLayout recommendArea;
    private LinearLayout strategyArea;
    private LinearLayout settingArea;
    private LinearLayout pkActivityArea;
    private ImageView headIcon;
    private ImageView modifiedIcon;
    /**
     * When false, the click listener ignores every tap. Taps still reach the listener, because
     * this flag is checked inside it rather than disabling the views.
     */
    private boolean uiEnabled = true;
    private String headUrl;
    private TextView nickNameText;

    public LeftMenu(Context context) {
        this(context, null);
    }

    public LeftMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }

    public void setHomePageSite(HomePageSite site) {
        homePageSite = site;
    }

    /**
     * The inflated layout fills this view. User info is read once during construction, and a
     * page-start statistic is recorded at that point.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.home_left_menu2, null);
        bindViews(view);
        addView(view, contentParams);
        updateUserInfo();
        MyBeautyStat.onPageStartByRes(R.string.主页_侧边栏页_主页面);
    }

    /**
     * A null bitmap is ignored, so the previous background stays in place.
     */
    public void setGlassBitmap(Bitmap bmp) {
        if (bmp != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bmp);
            this.setBackground(bitmapDrawable);
        }
    }

    public void setUIEnable(boolean enable) {
        this.uiEnabled = enable;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View parent) {
        LinearLayout headIconArea = (LinearLayout) parent.findViewById(R.id.fr_head_icon_area);
        headIconArea.setOnTouchListener(menuClickListener);

        strategyArea = (LinearLayout) parent.findViewById(R.id.ll_strategy_area);
        strategyArea.setOnTouchListener(menuClickListener);
        strategyRedPoint = (ImageView) strategyArea.findViewById(R.id.iv_strategy_update);
        // The red point's initial visibility is copied from a static flag. It is only updated
        // again in `refreshHeadIcon`.
        strategyRedPoint.setVisibility(PreJobUtil.s_IsStrategyRedPointVisible ? VISIBLE : GONE);

        recommendArea = (LinearLayout) parent.findViewById(R.id.ll_tell_other_gays_area);
        recommendArea.setOnTouchListener(menuClickListener);

        settingArea = (LinearLayout) parent.findViewById(R.id.ll_setting_area);
        settingArea.setOnTouchListener(menuClickListener);

        pkActivityArea = (LinearLayout) parent.findViewById(R.id.ll_pk_activity_area);
        pkActivityArea.setOnTouchListener(menuClickListener);

        headIcon = (ImageView) parent.findViewById(R.id.iv_icon);
        nickNameText = (TextView) parent.findViewById(R.id.tv_nick_name);
        modifiedIcon = (ImageView) parent.findViewById(R.id.iv_modified_icon);
    }

    /**
     * When logged in, the nickname is set even if empty, and the head image loads only for a
     * non-empty URL. When logged out, only the modified icon is hidden, and the layout's default
     * icon and text remain.
     */
    private void updateUserInfo() {
        boolean isLogined = AccountConstant.isUserLogin(context);
        if (isLogined) {
            String userNickName = SettingInfoMgr.GetSettingInfo(context).GetPocoNick();
            nickNameText.setText(userNickName);//设置昵称
            headUrl = SettingInfoMgr.GetSettingInfo(context).GetPoco2HeadUrl();
            if (!TextUtils.isEmpty(headUrl)) {
                ImageLoaderUtils.displayCircleImg(getContext(), headIcon, headUrl, R.drawable.ic_home_left_un_login);
            }

            modifiedIcon.setVisibility(VISIBLE);
        } else {
            modifiedIcon.setVisibility(GONE);
        }
    }

    private OnAnimationClickListener menuClickListener = new OnMainAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            if (!uiEnabled) return;
            switch (v.getId()) {
                case R.id.fr_click_close_area:
                    // Closing happens only when the host reports the left page is open, so a stray
                    // tap does not trigger a second close.
                    if (homePageSite.mIsLeftPageOpen) {
                        homePageSite.closeLeftPage(getContext());
                    }
                    break;
                case R.id.fr_head_icon_area:
                    // Login state is read at tap time, not cached, so a tap after logging in or
                    // out goes to the right page.
                    boolean isLogined = AccountConstant.isUserLogin(context);
                    if (isLogined) {
                        MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_个人中心);
                        homePageSite.goToUsrInfoCenter(getContext(), null);
                    } else {
                        MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_打开登录注册);
                        homePageSite.gotoLoginPage(getContext(), null);
                    }
                    break;
                case R.id.ll_strategy_area:
                    homePageSite.toContentCenterPage(context);
                    MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_打开型男攻略);
                    break;
                case R.id.ll_tell_other_gays_area:

                    if (shareDlgShowing) return;
                    shareDlgShowing = true;
                    // This cast requires the menu to be built with an Activity context. Any other
                    // `Context` fails here at tap time.
                    Activity activity = (Activity) context;
                    shareDialog = FakeGlassShare.getInstance(activity);
                    shareDialog.setDlgListener(shareDialogListener);
                    shareDialog.show();

                    StatService.onEvent(context, String.valueOf(
                            getResources().getInteger(R.integer.首页菜单_推荐给好友)), getResources().
                            getResourceEntryName(R.integer.首页菜单_推荐给好友));
                    MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_打开推荐分享);
                    break;
                case R.id.ll_setting_area:
                    homePageSite.toSettingPage(context);
                    MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_打开设置);
                    break;
                case R.id.ll_pk_activity_area:
                    homePageSite.gotoActivitySetPage(getContext(), null);
                    StatService.onEvent(context,
                            String.valueOf(LeftMenu.this.getResources().
                                    getInteger(R.integer.首页菜单_PK活动)), LeftMenu.this.getResources().
                                    getResourceEntryName(R.integer.首页菜单_PK活动));
                    MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_打开构图挑战);
                    break;
            }
        }
    };

    private FakeGlassDlg.OnDialogListener shareDialogListener = new FakeGlassDlg.OnDialogListener() {
        @Override
        public void onDlgShow() {
        }

        @Override
        public void onDlgDismiss() {
            // Clearing both the flag and the reference lets the next tap create a new dialog.
            shareDlgShowing = false;
            shareDialog = null;
        }

        @Override
        public void onShare(boolean isFriendsShare) {
            // A finished share resets the same state as a dismissal, so the share entry works
            // again whether or not dismissal also fires.
            shareDialog = null;
            shareDlgShowing = false;
        }
    };

    /**
     * Unlike `updateUserInfo`, this also resets the view to its logged-out state, with the default
     * icon and login text. An empty URL or nickname leaves the currently shown value in place. It
     * also re-syncs the strategy red point from the static flag.
     */
    public void refreshHeadIcon() {
        boolean isLogined = AccountConstant.isUserLogin(context);
        if (isLogined) {
            String url = SettingInfoMgr.GetSettingInfo(context).GetPoco2HeadUrl();
            if (!TextUtils.isEmpty(url)) {
                this.headUrl = url;
                ImageLoaderUtils.displayCircleImg(getContext(), headIcon, headUrl, R.drawable.ic_home_left_un_login);
            }

            String userNickName = SettingInfoMgr.GetSettingInfo(context).GetPocoNick();
            if (!TextUtils.isEmpty(userNickName)) {
                nickNameText.setText(userNickName);//设置昵称
            }
            modifiedIcon.setVisibility(VISIBLE);
        } else {

            headIcon.setImageResource(R.drawable.ic_home_left_un_login);
            modifiedIcon.setVisibility(GONE);
            nickNameText.setText(context.getString(R.string.loginAndRegister));
        }

        strategyRedPoint.setVisibility(PreJobUtil.s_IsStrategyRedPointVisible ? VISIBLE : GONE);
    }
}
