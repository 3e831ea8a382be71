/*
 * Singleton that turns the wallet home data and the recommendation list into the home RecyclerView
 * and handles the taps from the binders it registers. init stores the view, activity, user strings
 * and host fragment; setupAdapter then wires a two-column grid, and buildItems fills the shared
 * items list in a fixed order. Taps route by title to activities, fragment swaps, intents or
 * EventBus posts, so init must run before any click arrives. walletType must be set beforehand
 * because it decides both the recharge cell and banner routing. release drops the view, activity
 * and fragment but keeps the data fields.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.resources.AnimIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.advertise.AdvertiseActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.coupon.fragment.CouponBasicFragment;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.UrlChecker;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.integration.WalletIntegrationActivity;
import com.elnenor.datingwalletlib.mall.activity.MallEarningsActivity;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.constant.TrackingPages;
import com.elnenor.datingwalletlib.wallet.api.TokenHolder;
import com.elnenor.datingwalletlib.wallet.customViews.GridItemDividerDecoration;
import com.elnenor.datingwalletlib.wallet.fragments.RemainingFragment;
import com.elnenor.datingwalletlib.wallet.fragments.WalletHomepageFragment;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.RecommendResultBean;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.WalletHomeResultBean;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：钱包首页交互管理类
 */
public class WalletHomeManager implements EnterClickListener,
        BannerClickListener,
        RemainingClickListener,
        RechargeClickListener {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile WalletHomeManager instance;

    private WalletHomeManager() {
    }

    public static WalletHomeManager getInstance() {
        if (instance == null) {
            synchronized (WalletHomeManager.class) {
                if (instance == null) {
                    instance = new WalletHomeManager();
                }
            }
        }
        return instance;
    }

    private RecyclerView recyclerView;
    private Activity activity;

    private String userId;
    private String appName;
    private String appVersion;

    private WalletHomeResultBean                  homeResult;// 钱包首页数据
    private List<RecommendResultBean.DataBean>    recommendList;// 推荐列表
    private List<WalletEnterItem>                 enterItems;
    private WalletHomepageFragment                fragment;
    @VisibleForTesting MultiTypeAdapter           adapter;
    @VisibleForTesting List<Object>               items;
    private GridLayoutManager.SpanSizeLookup      spanSizeLookup;

    /**
     * These fields keep their values from the last buildItems call; each is overwritten only when
     * the matching block of the new data is non-null.
     */
    WalletHomeResultBean.DataBean.WBalanceVOBean balanceVO;// 余额信息
    WalletHomeResultBean.DataBean.WVirtualMoneyNumVOBean virtualMoneyVO;// 花蕾信息
    WalletHomeResultBean.DataBean.WEarningsVOBean earningsVO;// 收益信息
    WalletHomeResultBean.DataBean.WIntegralVOBean integralVO;// 积分信息
    WalletHomeResultBean.DataBean.WcouponNumVOBean couponVO; // 优惠券
    WalletHomeResultBean.DataBean.WDstbVO dstbVO;// 商城收益
    /**
     * Mall earnings amount handed to MallEarningsActivity through buildBundle(2). It stays 0 until
     * an open mall earnings block is seen, and it is set even when ThemeApplier.isCamhommeTheme()
     * hides that cell.
     */
    private double earnings;

    /**
     * Static and read during buildItems and onBannerClick. Only TWENTY_ONE adds the recharge cell,
     * and a type outside the four checked ones makes banner titles 3 and 4 do nothing.
     */
    public static WalletType walletType;

    {
        // Created once per singleton and cleared in setupAdapter, so its size matches the entry
        // cells of the latest build.
        enterItems = new ArrayList<>();
    }

    /**
     * Can be called again for a new screen; each call replaces the adapter and the items list and
     * rebuilds from the given data.
     */
    public void init(RecyclerView recyclerView, Activity activity, String userId, String appName, String appVersion, WalletHomeResultBean resultBean, List<RecommendResultBean.DataBean> recommendList, WalletHomepageFragment fragment) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.userId = userId;
        this.appName = appName;
        this.appVersion = appVersion;
        homeResult = resultBean;
        this.recommendList = recommendList;
        this.fragment = fragment;
        setupAdapter(activity);
    }

    /**
     * Only view-related references are cleared. After this, startIntent ignores requests, and
     * paths that use the fragment field need init to run again before they are used.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (activity != null) {
            activity = null;
        }
        fragment = null;
    }

    @Override
    public void onEnterClick(WalletEnterItem item) {
        // Titles must match the strings that buildItems creates and WalletEnterBindView switches
        // on; an empty title ends handling here.
        String title = item.getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        switch (title) {
            case "花蕾":
                EventTracker.trackEvent(TrackingKeys.level1Feature1Id);
                // buildBundle(0) carries only userId, appName and appVersion. The 收益 case passes 1
                // to add the wallet_to_budsearning marker, and 商城收益 passes 2 to add the earnings
                // amount.
                launchActivity(FlowerBudsRechargingActivity.class, buildBundle(0));
                break;
            case "收益":
                EventTracker.trackEvent(TrackingKeys.level1Feature2Id);
                launchActivity(FlowerBudsEarningsActivity.class, buildBundle(1));
                break;
            case "积分":
                EventTracker.trackEvent(TrackingKeys.level1Feature3Id);
                launchActivity(WalletIntegrationActivity.class, buildBundle(0));
                break;
            case "优惠券":
                // 优惠券点击
                EventTracker.trackEvent(TrackingKeys.level1Feature4Id);
                // 跳转到优惠券基础页
                CouponBasicFragment fragment = new CouponBasicFragment();
                // this.fragment is needed because the local variable named fragment shadows the
                // host fragment field.
                this.fragment.replaceFragment(ViewIds.fragmentContainer, fragment, 6661, CouponBasicFragment.class.getSimpleName());
                EventTracker.trackPage(TrackingPages.couponViewKey, TrackingPages.couponViewId);
                break;
            case "商城收益":
                launchActivity(MallEarningsActivity.class, buildBundle(2));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRechargeClick() {
        // Same tracking key and destination as the 花蕾 entry, so both cells lead to the same
        // recharge screen.
        EventTracker.trackEvent(TrackingKeys.level1Feature1Id);
        launchActivity(FlowerBudsRechargingActivity.class, buildBundle(0));
    }

    @Override
    public void onBannerClick(WalletPictureBean item) {
        // Tracked for every banner tap, including titles that match no case below.
        EventTracker.trackEvent(TrackingKeys.level1Feature5Id);
        String title = item.getTitle();
        // The title must be non-null, because a switch on a null String throws
        // NullPointerException. Titles 1 and 2 both open the jump URL through openLink.
        switch (title) {
            case "1":
                openLink(item.getJumpUrl());
                break;
            case "2":
                openLink(item.getJumpUrl());
                break;
            case "5":
                openAdvertise(item.getJumpUrl());
                break;
            case "4":
                // Two wallet types post a TokenHolder holding a deep-link string on the default
                // EventBus and start nothing here. The other two go through openLink, whose
                // non-URL branch fires the string as an intent action.
                if (walletType == WalletType.TWENTY_ONE) {
                    EventBus.getDefault()
                            .post(new TokenHolder("beautymallfortwentyone://jumpToCouponCenterPage?CouponCenterPageIdentify=1"));
                } else if (walletType == WalletType.CAMHOMME) {
                    EventBus.getDefault()
                            .post(new TokenHolder("beautymallforcamhomme://jumpToCouponCenterPage?CouponCenterPageIdentify=1"));
                } else if (walletType == WalletType.BEAUTY) {
                    openLink("beautymallForBeautyCameraCouponCenterPage");
                } else if (walletType == WalletType.JANE) {
                    openLink("BeautyMallForJaneCouponCenterPage");
                }
                break;
            case "3":
                // The sort order serves as the topic id. For example, 12 becomes topicId=12 in the
                // posted link, or a long extra named topicId inside the data bundle for the two
                // openAction types.
                int topicId = item.getSortOrder();
                Bundle bundle = new Bundle();
                bundle.putLong("topicId", topicId);

                if (walletType == WalletType.TWENTY_ONE) {
                    EventBus.getDefault()
                            .post(new TokenHolder("beautymallfortwentyone://jumpTospecialtopic?topicId=" + topicId));
                } else if (walletType == WalletType.CAMHOMME) {
                    EventBus.getDefault()
                            .post(new TokenHolder("beautymallforcamhomme://jumpTospecialtopic?topicId=" + topicId));
                } else if (walletType == WalletType.BEAUTY) {
                    openAction("beautymallForBeautyCameraProjectDetailsPage", bundle);
                } else if (walletType == WalletType.JANE) {
                    openAction("beautymallForJaneProjectDetailsPage", bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemainingClick() {
        // 打开余额页
        EventTracker.trackPage(TrackingPages.withdrawPageKey, TrackingPages.withdrawPageId);
        // The previous-fragment name is set before the swap; like the coupon case, this uses the
        // host fragment from init.
        HallBaseFragment remainingFragment = new RemainingFragment();
        remainingFragment.setPreviousFragmentName("WalletHomepageFragment");
        fragment.replaceFragment(ViewIds.fragmentContainer, remainingFragment, 6661, "RemainingFragment");
    }

    private void setupAdapter(Context context) {
        // A fresh adapter and list are made each time, so the span lookup and binders never see
        // items from an earlier init.
        adapter = new MultiTypeAdapter();

        items = new ArrayList<>();
        enterItems.clear();

        // Each item class is mapped to its binder, and the manager passes itself to the four
        // binders that take a constructor argument.
        adapter.register(WalletTextBean.class, new WalletTextBinder(this));
        adapter.register(WalletEnterItem.class, new WalletEnterBindView(this));
        adapter.register(SpacerItem.class, new WalletRechargeBindView(this));
        adapter.register(WalletTitleBean.class, new WalletTitleBinder());
        adapter.register(WalletPictureBean.class, new WalletPictureBinder(this));

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);

        // Full-width types take both spans and every other item, which here means entry cells,
        // takes one, so entries pair up. Items [balance, 花蕾, 收益, 积分] give a balance row, a 花蕾 and
        // 收益 row, and 积分 alone in the left half.
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Reads the items field at layout time, so it follows whatever list buildItems has
                // filled.
                Object item = items.get(position);

                if (item instanceof SpacerItem
                        || item instanceof WalletTitleBean
                        || item instanceof WalletPictureBean
                        || item instanceof WalletTextBean
                ) {
                    return 2;
                }
                return 1;
            }
        };

        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(layoutManager);

        // buildItems attaches the adapter, so the grid and span lookup are already in place before
        // the first layout.
        buildItems(homeResult, context);
    }

    /**
     * The order in items is the balance text, then the entries 花蕾, 收益, 商城收益, 积分 and 优惠券, then the
     * recharge cell, the recommendation title and the pictures. Each entry appears only when its
     * block is non-null and open. A null result or null data skips straight to the recharge and
     * recommendation parts.
     */
    private void buildItems(WalletHomeResultBean resultBean, Context context) {
        // 余额
        if (resultBean != null && resultBean.getData() != null) {
            WalletHomeResultBean.DataBean data = resultBean.getData();
            if (data == null) {
                return;
            }
            // The balance text is added whenever its block exists, with no open check, unlike the
            // entries below.
            if (data.getWBalanceVO() != null) {
                balanceVO = data.getWBalanceVO();
                WalletTextBean balanceItem = new WalletTextBean(NumberFormatter.formatMoney(resultBean.getData()
                        .getWBalanceVO().getAmount()));
                items.add(balanceItem);
            }
            if (data.getWVirtualMoneyNumVO() != null) {
                virtualMoneyVO = data.getWVirtualMoneyNumVO();
                if (virtualMoneyVO != null && virtualMoneyVO.isOpen()) {
                    // Counts go through formatInt and money amounts through formatMoney, so each
                    // cell gets its final text here.
                    WalletEnterItem item = new WalletEnterItem("花蕾", NumberFormatter.formatInt(virtualMoneyVO.getAmount()), virtualMoneyVO.isOpen());
                    items.add(item);
                    // Entries also go into enterItems, whose size is passed to the divider
                    // decoration.
                    enterItems.add(item);
                }
            }
            if (data.getWEarningsVO() != null) {
                earningsVO = data.getWEarningsVO();
                if (earningsVO != null && earningsVO.isOpen()) {
                    WalletEnterItem item = new WalletEnterItem("收益", NumberFormatter.formatMoney(earningsVO.getAmount()), earningsVO.isOpen());
                    items.add(item);
                    enterItems.add(item);
                }
            }
            if (data.getwDstbVO() != null) {
                dstbVO = data.getwDstbVO();
                if (dstbVO != null && dstbVO.isOpen()) {
                    earnings = dstbVO.getAmount();
                    WalletEnterItem item = new WalletEnterItem("商城收益", NumberFormatter.formatMoney(dstbVO
                            .getAmount()), dstbVO.isOpen());
                    // Under ThemeApplier.isCamhommeTheme() the mall earnings cell is left out of
                    // both lists, though earnings and dstbVO are still recorded.
                    if (!ThemeApplier.isCamhommeTheme()) {
                        items.add(item);
                        enterItems.add(item);
                    }
                }
            }
            if (data.getWIntegralVO() != null) {
                integralVO = data.getWIntegralVO();
                if (integralVO != null && integralVO.isOpen()) {
                    WalletEnterItem item = new WalletEnterItem("积分", NumberFormatter.formatInt(integralVO.getAmount()), integralVO.isOpen());
                    items.add(item);
                    enterItems.add(item);
                }
            }
            if (data.getWcouponNumVO() != null) {
                couponVO = data.getWcouponNumVO();
                if (couponVO != null && couponVO.isOpen()) {
                    WalletEnterItem item = new WalletEnterItem("优惠券", NumberFormatter.formatInt(couponVO.getAmount()), couponVO.isOpen());
                    items.add(item);
                    enterItems.add(item);
                }
            }
        }
        // 充值入口
        if (walletType == WalletType.TWENTY_ONE) {
            // The recharge cell is a data-less SpacerItem, bound by WalletRechargeBindView, and it
            // spans the full row.
            items.add(new SpacerItem());
        }
        // 约会服务标题
        if (recommendList != null && recommendList.size() > 0) {
            items.add(new WalletTitleBean("约会服务"));
        }
        // 约会服务
        if (recommendList != null && recommendList.size() > 0) {
            for (int i = 0; i < recommendList.size(); i++) {
                // Only the last picture gets 1 as its fourth argument and all earlier ones get 0,
                // so three recommendations give 0, 0, 1.
                if (i < recommendList.size() - 1) {
                    items.add(new WalletPictureBean(recommendList.get(i).getImgUrl(), recommendList.get(i)
                            .getType(), recommendList.get(i).getUrl(), 0, recommendList.get(i).getTopicId()));
                } else {
                    items.add(new WalletPictureBean(recommendList.get(i).getImgUrl(), recommendList.get(i)
                            .getType(), recommendList.get(i).getUrl(), 1, recommendList.get(i).getTopicId()));
                }
            }
        }
        // When ThemeApplier.isInterphotoTheme() is false a divider is always added; when it is
        // true, only if the list holds more than one item.
        if (!ThemeApplier.isInterphotoTheme()) {
            recyclerView.addItemDecoration(new GridItemDividerDecoration(context, 1, 0xffebebeb, enterItems.size(), items));
        } else if (items.size() > 1) {
            recyclerView.addItemDecoration(new GridItemDividerDecoration(context, 1, 0xffebebeb, enterItems.size(), items));
        }
        // The adapter is attached before its items are set, and notifyDataSetChanged then forces
        // the first full bind.
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Links that UrlChecker accepts as URLs open with ACTION_VIEW. Anything else is used as an
     * intent action with the default category and the enter and exit animations. Failures such as
     * no matching activity are printed and ignored.
     */
    private void openLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        if (UrlChecker.isUrl(link)) {// 网址
            try {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent actionIntent = new Intent();
                actionIntent.setAction(link);
                actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivity(actionIntent);
                activity.overridePendingTransition(AnimIds.animEnter, AnimIds.animExit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the action branch of openLink, but a non-empty bundle is nested under the data
     * extra.
     */
    private void openAction(String link, Bundle bundle) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        try {
            Intent actionIntent = new Intent();
            if (bundle != null && bundle.size() > 0) {
                actionIntent.putExtra("data", bundle);
            }
            actionIntent.setAction(link);
            actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(actionIntent);
            activity.overridePendingTransition(AnimIds.animEnter, AnimIds.animExit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always holds the three user strings, even when they are null, so its size is at least 3 and
     * launchActivity always nests it under data. Flag 1 adds wallet_to_budsearning=1, flag 2 adds
     * earnings, and any other flag adds nothing more.
     */
    public Bundle buildBundle(int flag) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("appName", appName);
        bundle.putString("appVersion", appVersion);
        if (flag == 1) {
            bundle.putInt("wallet_to_budsearning", flag);
        }
        if (flag == 2) {
            bundle.putDouble("earnings", earnings);
        }
        return bundle;
    }

    /**
     * Targets an explicit class and nests the bundle under the data extra; exceptions from
     * building or starting the intent are printed and dropped.
     */
    public void launchActivity(Class activityClass, Bundle bundle) {
        try {
            Intent intent = new Intent(activity, activityClass);
            if (bundle != null && bundle.size() > 0) {
                intent.putExtra("data", bundle);
            }
            startIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startIntent(Intent intent) {
        // A null activity, as after release, makes this a silent no-op.
        if (intent != null && activity != null) {
            activity.startActivity(intent);
            activity.overridePendingTransition(AnimIds.animEnter, AnimIds.animExit);
        }
    }

    /**
     * Unlike launchActivity, this puts the URL straight into the intent's extras under
     * AdvertiseUrl rather than into a nested data bundle; an empty URL opens nothing.
     */
    public void openAdvertise(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent advertiseUrlIntent = new Intent(activity, AdvertiseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("AdvertiseUrl", url);
            advertiseUrlIntent.putExtras(bundle);
            startIntent(advertiseUrlIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
