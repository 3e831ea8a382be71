/*
 * Builds the wallet home list from two chained requests. Recommendation slots load first, then the
 * home data, and WalletHomeManager is then initialised with the RecyclerView, user and app
 * details, home result and recommendation list. Each onResume re-finds the views, shows a loading
 * view and, if the network is up, posts loadRecommend 400 ms later on a main-looper Handler that
 * onPause clears. Pull-to-refresh reuses the stored userId, appName, appVersion and recommendList
 * and fetches only the home data again. The toolbar gives a back button and a bottom-sheet menu
 * for settings, help and bill records. onDestroy releases the manager and the views.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.accountbill.activity.BillRecordActivity;
import com.elnenor.datingwalletlib.accountbill.customview.refresh.JanefreshLayout;
import com.elnenor.datingwalletlib.explain.HelpTextActivity;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.data.home.WalletEnterBindView;
import com.elnenor.datingwalletlib.wallet.data.home.WalletHomeManager;
import com.elnenor.datingwalletlib.wallet.data.home.WalletPictureBinder;
import com.elnenor.datingwalletlib.wallet.dialog.BottomSheetMenuDialog;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.RecommendResultBean;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.WalletHomeResultBean;
import com.elnenor.datingwalletlib.wallet.api.home.RecommendApi;
import com.elnenor.datingwalletlib.wallet.api.home.WalletHomeApi;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.List;

/**
 * 钱包首页界面
 */
public class WalletHomepageFragment extends HallBaseFragment implements View.OnClickListener, JanefreshLayout.OnRefreshListener {

    // region 常量与变量

    public static final String TAG = WalletHomepageFragment.class.getSimpleName();

    // 控件
    private FrameLayout statusBarContainer;
    private RelativeLayout menuLayout;
    private RelativeLayout contentLayout;
    private ImageView moreIcon;
    private ImageView backButton;
    private TextView titleView;
    private JanefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;

    // 数据
    /** 用户ID */
    private String userId;
    /** 版本号 */
    private String appVersion;
    private String appName;
    /**
     * Set only when the recommendation response has data. While it is null, both home loaders skip
     * WalletHomeManager.init.
     */
    private List<RecommendResultBean.DataBean> recommendList;
    /**
     * Held as a field on the main looper so that onPause can drop a pending delayed load with
     * removeCallbacksAndMessages(null).
     */
    private final Handler loadHandler = new Handler(Looper.getMainLooper());

    // endregion

    // region 首页装配

    /** 重置首页条目的可点击状态 */
    private void resetEnterBindState() {
        // Called on both classes on every resume, so clicks on home entries and pictures are
        // turned back on each time the page returns.
        WalletEnterBindView.setClickable(true);
        WalletPictureBinder.setClickEnabled(true);
    }

    /**
     * 加载钱包首页数据
     * @param userId          用户ID
     * @param appName         产品
     * @param appVersion      版本号
     * @param recommendList   推荐位列表
     */
    private void loadHomeData(String userId, String appName, String appVersion, List<RecommendResultBean.DataBean> recommendList) {
        // Used by pull-to-refresh. A result with data sets the refresh layout to state 0, while a
        // null or empty result sets state 1. The loading view is not touched here.
        WalletHomeApi.fetchHomeData(userId, appName, appVersion, new WalletHomeApi.HomeCallback() {
            @Override
            public void onHomeLoaded(WalletHomeResultBean bean) {
                if (bean != null && bean.getData() != null) {
                    refreshLayout.setState(0);
                    // If recommendations never loaded, fresh home data arrives but the list is not
                    // rebuilt.
                    if (recommendList != null) {
                        WalletHomeManager.getInstance().init(recyclerView, getActivity(), userId, appName, appVersion, bean, recommendList, WalletHomepageFragment.this);
                    }
                } else {
                    refreshLayout.setState(1);
                }
            }
        });
    }

    /** 加载推荐位后再加载首页内容 */
    private void loadHomeContent(String userId, String appName, String appVersion, List<RecommendResultBean.DataBean> recommendList) {
        // Used after recommendations load. Either outcome removes the loading view, but only a
        // result with data and a non-null list initialises WalletHomeManager. An empty result
        // leaves the area blank and shows no empty view.
        WalletHomeApi.fetchHomeData(userId, appName, appVersion, new WalletHomeApi.HomeCallback() {
            @Override
            public void onHomeLoaded(WalletHomeResultBean bean) {
                if (bean != null && bean.getData() != null) {
                    removeLoadingView(contentLayout);
                    if (recommendList != null) {
                        WalletHomeManager.getInstance().init(recyclerView, getActivity(), userId, appName, appVersion, bean, recommendList, WalletHomepageFragment.this);
                    }
                } else {
                    removeLoadingView(contentLayout);
                }
            }
        });
    }

    // endregion

    // region UI

    /** 应用状态栏样式 */
    private void applyStatusBarStyle() {
        // Checks run in order: isJaneTheme gives white; isInterphotoTheme leaves the bar alone;
        // isCamhommeTheme gives a black tint; otherwise WalletTheme.colorHex is used when
        // non-empty. Color.parseColor throws IllegalArgumentException for a malformed colour
        // string.
        if (ThemeApplier.isJaneTheme()) {
            StatusBarHelper.setStatusBarColor(getActivity(), Color.WHITE);
        } else if (!ThemeApplier.isInterphotoTheme()) {
            if (ThemeApplier.isCamhommeTheme()) {
                StatusBarHelper.setStatusBarTint(getActivity(), Color.BLACK);
            } else if (!TextUtils.isEmpty(WalletTheme.colorHex)) {
                StatusBarHelper.setStatusBarTintColor(getActivity(), Color.parseColor(WalletTheme.colorHex));
            }
        }
    }

    /** 设置标题字号 */
    private void applyTitleTextSize(TextView titleTv) {
        // The JANE type uses 16 sp and every other type uses 18 sp.
        if (WalletTheme.currentType == WalletType.JANE) {
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    // endregion

    // region 导航

    /** 显示更多菜单 */
    private void showMoreMenu() {
        // The listener is attached after show(); each menu action dismisses the dialog after
        // starting its navigation.
        BottomSheetMenuDialog menuDialog = new BottomSheetMenuDialog(this.getActivity(), LayoutIds.walletMoreMenu);
        menuDialog.show();
        menuDialog.setOnBottomSheetListener(new BottomSheetMenuDialog.BottomSheetMenuListener() {
            @Override
            public void onSettingClick() {
                WalletSettingFragment walletSettingFragment = new WalletSettingFragment();
                replaceFragment(ViewIds.fragmentContainer, walletSettingFragment, 6661, "WalletSettingFragment");
                menuDialog.dismiss();
            }

            @Override
            public void onHelpClick() {
                openActivity(HelpTextActivity.class);
                menuDialog.dismiss();
            }

            @Override
            public void onBillClick() {
                Bundle bundle = new Bundle();
                // userId is added only when non-empty; otherwise BillRecordActivity receives an
                // empty bundle.
                if (!TextUtils.isEmpty(userId)) {
                    bundle.putString("userId", userId);
                }
                openActivityWithData(BillRecordActivity.class, bundle);
                menuDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                menuDialog.dismiss();
            }
        });
    }

    // endregion

    // region 数据加载

    /** 如果网络可用则延迟get，否则提示断网 */
    private void loadHomeOrRetry() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The posted runnable is removed in onPause, so leaving the page within the 400 ms
            // stops the load from starting.
            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecommend();
                }
            }, 400);
        } else {
            showNetOffView(contentLayout);
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    // Rerunning initViews shows loading and calls loadHomeOrRetry again, so each
                    // tap checks the network afresh.
                    initViews();
                    bindClickListeners();
                }
            });
        }
    }

    /**
     * 拉取推荐位数据
     */
    protected void loadRecommend() {
        // A failed cast or getter is logged, not thrown. The fields keep their earlier values,
        // null on a first load, and the request below still goes out with them.
        try {
            appName = ((WalletActivity) getActivity()).getAppName();
            userId = ((WalletActivity) getActivity()).getWalletUserId();
            appVersion = ((WalletActivity) getActivity()).getAppVersion();
        } catch (Exception e) {
            Logger2.logError("appName userId appVersion 为空");
        }
        // android.os.Build.MODEL sends the device model with the app name. On success the list is
        // stored and loadHomeContent is chained; otherwise the loading view is replaced by the
        // empty view.
        RecommendApi.fetchRecommend(appName, android.os.Build.MODEL, new RecommendApi.RecommendCallback() {
            @Override
            public void onRecommendLoaded(RecommendResultBean bean) {
                if (bean != null && bean.getData() != null) {
                    recommendList = bean.getData();
                    loadHomeContent(userId, appName, appVersion, recommendList);
                } else {
                    removeLoadingView(contentLayout);
                    showEmptyView(contentLayout);
                }
            }
        });
    }

    // endregion

    // region 初始化与事件绑定

    /** 初始化布局以及控件 */
    protected void initViews() {
        // initViews runs on every resume and after each net-off retry. Each pass shows loading
        // again and restarts the whole recommendation-then-home chain.
        statusBarContainer = rootView.findViewById(ViewIds.homeTopBar);
        ThemeApplier.styleFrameBackground(statusBarContainer);
        titleView = rootView.findViewById(ViewIds.homeTitleText);
        applyTitleTextSize(titleView);
        moreIcon = rootView.findViewById(ViewIds.homeMoreIcon);
        menuLayout = rootView.findViewById(ViewIds.homeMenuLayout);
        backButton = rootView.findViewById(ViewIds.homeBackButton);
        if (ThemeApplier.isInterphotoTheme()) {
            backButton.setBackgroundResource(DrawableIds.backIconThemed);
            moreIcon.setBackgroundResource(DrawableIds.moreIconThemed);
        } else {
            backButton.setBackgroundResource(DrawableIds.backIconDefault);
            moreIcon.setBackgroundResource(DrawableIds.moreIconDefault);
        }
        contentLayout = rootView.findViewById(ViewIds.homeContentLayout);
        refreshLayout = rootView.findViewById(ViewIds.homeRefreshLayout);
        recyclerView = rootView.findViewById(ViewIds.homeRecyclerView);
        showLoadingView(contentLayout);
        loadHomeOrRetry();
    }

    /** 绑定点击事件 */
    protected void bindClickListeners() {
        // The menu layout and back button share onClick, which tells them apart by view ID; this
        // fragment also receives refresh callbacks.
        menuLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    // endregion

    // region 事件

    @Override
    public void onRefresh(JanefreshLayout janeFreshLayout) {
        // Offline, the refresh ends at once through finishRefresh(0). Online, loadHomeData sets
        // the refresh state in its callback.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadHomeData(userId, appName, appVersion, recommendList);
        } else {
            refreshLayout.finishRefresh(0);
        }
    }

    @Override
    public void onLoadMore(JanefreshLayout janeFreshLayout) {
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == ViewIds.homeBackButton) {
            // The back button closes the page through finishWithAnimation.
            finishWithAnimation();
        } else if (clickId == ViewIds.homeMenuLayout) {
            showMoreMenu();
        }
    }

    // endregion

    // region 生命周期

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inflated only once and kept in the field, so a recreated view reuses the
        // same tree. The status bar style is applied again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragmentWalletHomepage, container, false);
        }
        applyStatusBarStyle();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending delayed loadRecommend stops it from running while paused; the next
        // onResume schedules a fresh one.
        loadHandler.removeCallbacksAndMessages(null);
        EventTracker.trackFragment(BaseEvent.Action.END, "", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackFragment(BaseEvent.Action.START, "", getContext(), BaseEvent.PagerProperty.FRAGMENT);
        initViews();
        resetEnterBindState();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared WalletHomeManager singleton is released before releaseViews runs.
        WalletHomeManager.getInstance().release();
        releaseViews();
    }

    // endregion
}
