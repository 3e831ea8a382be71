/*
 * Builds a two-page bill screen: a toolbar from an inflated layout, then a tab strip and a
 * ViewPager added below it, holding an income list page and a withdrawal list page. Each page's
 * load-more and refresh hooks call back into this layout. The layout signs a request built from
 * the user id, the current timestamp and a page counter, posts it as JSON to the income or
 * withdrawal endpoint, and hands the parsed list back to that page. The two page counters are the
 * only paging state: initial load and refresh set them to 1, and load-more advances them and steps
 * back on failure. Swiping moves the tab indicator, tab clicks switch pages, and clicks are also
 * passed to an optional index callback.
 */
package com.elnenor.datingwalletlib.buds.layout.flower_buds_earnings_bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.dating.wallet.Layouts;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;
import app.callbacks.dialog.touch.ResetListener;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.adapter.BudsBillViewPagerAdapter;
import com.elnenor.datingwalletlib.buds.customview.BudsToRMBBillTabView;
import com.elnenor.datingwalletlib.buds.customview.FixedDurationScroller;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillList;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillListReq;
import com.elnenor.datingwalletlib.frame.util.json.JsonUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 花蕾收益账单主界面
 */
public class FlowerBudsEarningsBillLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up in the inflated layout by findViews, so it is null until initViews has run;
     * setupListeners depends on that order.
     */
    private WalletToolbar toolbar;
    private TextView incomeTab, withdrawTab;
    /**
     * Created in code and added below the inflated layout; its indicator follows the swipe
     * fraction computed in onPageScrolled and its highlighted tab follows the selected page index.
     */
    private BudsToRMBBillTabView tabView;
    private ViewPager viewPager;
    /**
     * Filled in setupListeners; its screen width in pixels stands in for the page width when
     * onPageScrolled turns scroll pixels into a 0..1 fraction.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Optional; when set, onClick passes it the view id of each click handled there, the back
     * image included.
     */
    private IndexCallback clickListener;

    /**
     * Sent as "size" in every request, both in the signed map and in the posted body.
     */
    private final long pageSize = 10L;  // 每次分页获取的条数
    /**
     * Last page requested for each list: set to 1 by initial load and refresh, incremented before
     * each load-more request, and decremented when that request fails while it is still the latest
     * one.
     */
    private long incomePage = 1L, withdrawPage = 1L;    // 收益账单、提现账单 的页码

    private FlowerBudsEarningsBillIncomeContentLayout incomeContent;    // 收益账单
    private FlowerBudsEarningsBillWithdrawContentLayout withdrawContent;    // 提现账单

    /**
     * Pages in pager order, income at index 0 and withdrawal at index 1 because of the order
     * initViews adds them; onClick and onPageScrolled rely on these indexes.
     */
    private ArrayList<ViewGroup> pages;

    public FlowerBudsEarningsBillLayout(@NonNull Context context) {
        this(context, null);
    }

    public FlowerBudsEarningsBillLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FlowerBudsEarningsBillLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The inflated children come first, so the tab strip and pager added next stack below them
        // in this vertical layout.
        inflate(context, Layouts.flowerBudsEarningsBill, this);

        tabView = new BudsToRMBBillTabView(context);
        addView(tabView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(getContext());
        // In a vertical LinearLayout, MATCH_PARENT height lets the pager take the space left below
        // the toolbar and tabs.
        addView(viewPager, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Runs last because findViews needs the inflated ids and the listener and adapter setup
        // need the pager created just above.
        initViews();
    }

    /**
     * 添加收益账单页
     */
    private void addIncomePage() {
        // The content view is created only once, but the hooks below are set again and the view is
        // appended to pages on every call, so this is meant to run once from initViews.
        if (incomeContent == null) {
            incomeContent = new FlowerBudsEarningsBillIncomeContentLayout(getContext());
            incomeContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Load-more on the income page goes to loadMoreIncomeBills, which requests the next page
        // number.
        incomeContent.setIRecyclerViewLoadMoreData(new DismissListener() {
            @Override
            public void onDismissed() {
                loadMoreIncomeBills();
            }
        });

        // Refresh on the income page goes to refreshIncomeBills, which restarts from page 1.
        incomeContent.setIRecyclerViewRefreshData(new ResetListener() {
            @Override
            public void onReset() {
                refreshIncomeBills();
            }
        });

        pages.add(incomeContent);
    }

    /**
     * 添加提现账单页
     */
    private void addWithdrawPage() {
        // Same wiring as the income page, for the withdrawal list, which becomes pager index 1
        // because it is added second.
        if (withdrawContent == null) {
            withdrawContent = new FlowerBudsEarningsBillWithdrawContentLayout(getContext());
            withdrawContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        withdrawContent.setIRecyclerViewLoadMoreData(new DismissListener() {
            @Override
            public void onDismissed() {
                loadMoreWithdrawBills();
            }
        });

        withdrawContent.setIRecyclerViewRefreshData(new ResetListener() {
            @Override
            public void onReset() {
                refreshWithdrawBills();
            }
        });

        pages.add(withdrawContent);
    }

    private void initViews() {
        // The list must exist before the two add methods append to it.
        pages = new ArrayList<>();
        addIncomePage();
        addWithdrawPage();

        // Views are found before listeners are attached, and listeners before the adapter, because
        // each step uses what the one before set up.
        findViews();
        setupListeners();
        setupViewPager();
    }

    /**
     * 初始化 ViewPager 控件
     */
    private void setupViewPager() {
        BudsBillViewPagerAdapter adapter = new BudsBillViewPagerAdapter();
        // The adapter gets the list already holding both pages, in tab order.
        adapter.setPages(pages);
        viewPager.setAdapter(adapter);

        setupScroller();

        // When online, both lists are requested at once, each starting from page 1. When offline,
        // no request is sent; both pages only get showLoading, and later data comes only through
        // their own refresh or load-more hooks.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadIncomeBills();

            loadWithdrawBills();
        } else {
            if (incomeContent != null) {
                incomeContent.showLoading();
            }

            if (withdrawContent != null) {
                withdrawContent.showLoading();
            }
        }
    }

    /**
     * 获取收益账单数据
     */
    private void loadIncomeBills() {
        // Setting the counter to 1 here means the first load-more asks for page 2.
        incomePage = 1L;

        // The signed map holds the same fields as the body below except the sign itself; income
        // requests also carry subject "EARNINGS" and type 1.
        HashMap<String, String> map = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        final String subject = "EARNINGS";
        map.put("subject", subject);
        map.put("page", String.valueOf(incomePage));
        map.put("size", String.valueOf(pageSize));
        map.put("userId", ParamKeys.userId);
        map.put("type", String.valueOf(1));
        // The signature covers the map fields; the body carries it separately as "sign".
        String sign = RequestSigner.sign(map);

        BudsEarningsBillListReq budsEarningsBillListReq = new BudsEarningsBillListReq();
        budsEarningsBillListReq.setTimestamp(timestamp);
        budsEarningsBillListReq.setSubject(subject);
        budsEarningsBillListReq.setPage(incomePage);
        budsEarningsBillListReq.setSize(pageSize);
        budsEarningsBillListReq.setUserId(ParamKeys.userId);
        budsEarningsBillListReq.setSign(sign);
        budsEarningsBillListReq.setType(1);
        String reqJson = JsonUtils.toJson(budsEarningsBillListReq);
        Logger2.e("FlowerBudsEarningsBill", "initDataBillIncome: reqJson = " + reqJson);
        Logger2.e("FlowerBudsEarningsBill", "initDataBillIncome: api  = " + ApiUrls.pageTraceInUrl);
        try {
            HttpClient.getInstance().postJson(ApiUrls.pageTraceInUrl, reqJson, new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList budsEarningsBillList) {
                    // A null or unsuccessful response leaves the page as it is, with no toast;
                    // only a network error reaches onError.
                    if (budsEarningsBillList != null && budsEarningsBillList.isSuccess()) {
                        if (incomeContent != null) {
                            incomeContent.showData(budsEarningsBillList);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取提现账单数据
     */
    private void loadWithdrawBills() {
        // Same reset as the income load, for the withdrawal counter.
        withdrawPage = 1L;

        // Withdrawal requests sign and send only timestamp, page, size and userId, with no subject
        // or type.
        HashMap<String, String> map = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("page", String.valueOf(withdrawPage));
        map.put("size", String.valueOf(pageSize));
        map.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(map);

        // The body is built by hand, with page and size put as strings, unlike the income request,
        // which fills a bean and serializes it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("page", String.valueOf(withdrawPage));
            jsonObject.put("size", String.valueOf(pageSize));
            jsonObject.put("userId", ParamKeys.userId);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.e("FlowerBudsEarningsBill", "initData exchange : reqJson = " + jsonObject.toString());
        Logger2.e("FlowerBudsEarningsBill", "initData exchange: api  = " + ApiUrls.pageTraceOutUrl);
        try {
            HttpClient.getInstance().postJson(ApiUrls.pageTraceOutUrl, jsonObject.toString(), new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList budsEarningsBillList) {
                    if (budsEarningsBillList != null && budsEarningsBillList.isSuccess()) {
                        if (withdrawContent != null) {
                            withdrawContent.showData(budsEarningsBillList);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置控件监听事件
     */
    private void setupListeners() {
        // This layout handles the back image and both tab clicks in onClick.
        toolbar.setBackImageClick(this);
        incomeTab.setOnClickListener(this);
        withdrawTab.setOnClickListener(this);
        // Read here so the width is ready before the first scroll event.
        displayMetrics = getResources().getDisplayMetrics();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float mPositionOffset, int postionOffsetPixels) {
                Logger2.e("FlowerBudsEarningsBill", "onPageScrolled: position = " + position);
                Logger2.e("FlowerBudsEarningsBill", "onPageScrolled: mPositionOffset = " + mPositionOffset);
                Logger2.e("FlowerBudsEarningsBill", "onPageScrolled: postionOffsetPixels = " + postionOffsetPixels);
                // Adding 0.1 marks the resting case: when the pager sits exactly on a page the
                // offset is 0 and becomes exactly 0.1f, which the next checks compare against.
                mPositionOffset = mPositionOffset + 0.1f;
                float newScrolling = 1.0f;
                try {
                    // Resting on the first page puts the indicator at 0; resting on the second
                    // leaves newScrolling at 1.0.
                    if (position == 0 && mPositionOffset == 0.1f) {
                        newScrolling = 0.0f;
                    } else if (position == 1 && mPositionOffset == 0.1f) {
                        // resting on the second page: the indicator stays at full offset
                    } else {
                        // Mid-swipe the fraction is pixel offset over screen width; for example
                        // 540 px on a 1080 px wide screen gives 0.5. Swiping from page 0 to 1
                        // reports position 0 with pixels growing toward the width, so the
                        // indicator moves from 0 toward 1.
                        newScrolling = ((postionOffsetPixels * 1.0f) / (displayMetrics.widthPixels * 1.0f));
                    }

                    // Any exception from the tab view is caught and printed, so a scroll event
                    // cannot crash the pager.
                    tabView.moveIndicator(newScrolling);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page highlights the tab with the same index, matching the order of
                // pages.
                tabView.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findViews() {
        // The ids resolve inside the inflated layout; the casts assume those views are a
        // WalletToolbar and TextViews.
        toolbar = (WalletToolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle("花瓣收支明细");

        incomeTab = (TextView) findViewById(ViewIds.incomeTab);
        withdrawTab = (TextView) findViewById(ViewIds.withdrawTab);
    }

    /**
     * 获取更多收益账单数据
     */
    private void loadMoreIncomeBills() {
        // The counter is advanced before the request so the next page is sent. requestedPage keeps
        // that number, so the failure paths can tell whether a refresh or a later load-more has
        // moved the counter since.
        incomePage++;
        final long requestedPage = incomePage;

        HashMap<String, String> map = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        final String subject = "EARNINGS";
        map.put("subject", subject);
        map.put("page", String.valueOf(incomePage));
        map.put("size", String.valueOf(pageSize));
        map.put("userId", ParamKeys.userId);
        map.put("type", String.valueOf(1));
        String sign = RequestSigner.sign(map);

        BudsEarningsBillListReq budsEarningsBillListReq = new BudsEarningsBillListReq();
        budsEarningsBillListReq.setTimestamp(timestamp);
        budsEarningsBillListReq.setSubject(subject);
        budsEarningsBillListReq.setPage(incomePage);
        budsEarningsBillListReq.setSize(pageSize);
        budsEarningsBillListReq.setUserId(ParamKeys.userId);
        budsEarningsBillListReq.setSign(sign);
        budsEarningsBillListReq.setType(1);
        String reqJson = JsonUtils.toJson(budsEarningsBillListReq);
        Logger2.e("FlowerBudsEarningsBill", "initDataBillIncome: reqJson = " + reqJson);
        Logger2.e("FlowerBudsEarningsBill", "initDataBillIncome: api  = " + ApiUrls.pageTraceInUrl);
        try {
            HttpClient.getInstance().postJson(ApiUrls.pageTraceInUrl, reqJson, new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList budsEarningsBillList) {
                    if (budsEarningsBillList != null && budsEarningsBillList.isSuccess()) {
                        if (incomeContent != null) {
                            // A successful next page is handed to the content view's load-more
                            // handler, not to showData.
                            incomeContent.onLoadMoreData(budsEarningsBillList);
                        }
                    } else {
                        // A null or unsuccessful response steps the counter back, so the next
                        // load-more asks for the same page again.
                        stepBackIncomePage(requestedPage);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // A network error steps back the same way and also shows a toast.
                    stepBackIncomePage(requestedPage);
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            // When postJson throws right away, the counter is stepped back too, so the failed page
            // number is not skipped.
            e.printStackTrace();
            stepBackIncomePage(requestedPage);
        }
    }

    /**
     * 获取更多提现账单数据
     */
    private void loadMoreWithdrawBills() {
        // Mirrors loadMoreIncomeBills for the withdrawal list, with the withdrawal counter and a
        // hand-built JSON body.
        withdrawPage++;
        final long requestedPage = withdrawPage;

        HashMap<String, String> map = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("page", String.valueOf(withdrawPage));
        map.put("size", String.valueOf(pageSize));
        map.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("page", String.valueOf(withdrawPage));
            jsonObject.put("size", String.valueOf(pageSize));
            jsonObject.put("userId", ParamKeys.userId);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.e("FlowerBudsEarningsBill", "initData exchange loadmore: reqJson = " + jsonObject.toString());
        Logger2.e("FlowerBudsEarningsBill", "initData exchange loadmore: api  = " + ApiUrls.pageTraceOutUrl);
        try {
            HttpClient.getInstance().postJson(ApiUrls.pageTraceOutUrl, jsonObject.toString(), new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList budsEarningsBillList) {
                    if (budsEarningsBillList != null && budsEarningsBillList.isSuccess()) {
                        if (withdrawContent != null) {
                            withdrawContent.onLoadMoreData(budsEarningsBillList);
                        }
                    } else {
                        // A null or unsuccessful withdrawal page rolls the counter back so that
                        // page is asked for again.
                        stepBackWithdrawPage(requestedPage);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    stepBackWithdrawPage(requestedPage);
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The counter is also rolled back when postJson throws before any callback.
            stepBackWithdrawPage(requestedPage);
        }
    }

    /**
     * The counter goes down only if it still equals the failed page. For example, load-more sends
     * page 3, the user refreshes and the counter becomes 1, then page 3 fails: 1 is not 3, so the
     * counter stays 1 instead of dropping to 0.
     */
    private void stepBackIncomePage(long requestedPage) {
        if (incomePage == requestedPage) {
            incomePage--;
        }
    }

    /**
     * Same guard as stepBackIncomePage, for the withdrawal counter.
     */
    private void stepBackWithdrawPage(long requestedPage) {
        if (withdrawPage == requestedPage) {
            withdrawPage--;
        }
    }

    /**
     * 刷新收益账单数据
     */
    private void refreshIncomeBills() {
        // Refresh restarts paging, so a later load-more asks for page 2.
        incomePage = 1L;

        HashMap<String, String> map = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        final String subject = "EARNINGS";
        map.put("subject", subject);
        map.put("page", String.valueOf(incomePage));
        map.put("size", String.valueOf(pageSize));
        map.put("userId", ParamKeys.userId);
        map.put("type", String.valueOf(1));
        String sign = RequestSigner.sign(map);

        BudsEarningsBillListReq budsEarningsBillListReq = new BudsEarningsBillListReq();
        budsEarningsBillListReq.setTimestamp(timestamp);
        budsEarningsBillListReq.setSubject(subject);
        budsEarningsBillListReq.setPage(incomePage);
        budsEarningsBillListReq.setSize(pageSize);
        budsEarningsBillListReq.setUserId(ParamKeys.userId);
        budsEarningsBillListReq.setSign(sign);
        budsEarningsBillListReq.setType(1);
        String reqJson = JsonUtils.toJson(budsEarningsBillListReq);
        try {
            HttpClient.getInstance().postJson(ApiUrls.pageTraceInUrl, reqJson, new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList budsEarningsBillList) {
                    // On success the list goes to onRefreshData; a null or unsuccessful response
                    // and a network error both pass null, so the page gets a refresh result either
                    // way.
                    if (budsEarningsBillList != null && budsEarningsBillList.isSuccess()) {
                        if (incomeContent != null) {
                            incomeContent.onRefreshData(budsEarningsBillList);
                        }
                    } else if (incomeContent != null) {
                        incomeContent.onRefreshData(null);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (incomeContent != null) {
                        incomeContent.onRefreshData(null);
                    }
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新提现账单数据
     */
    private void refreshWithdrawBills() {
        // Mirrors refreshIncomeBills for the withdrawal list and its endpoint.
        withdrawPage = 1L;

        HashMap<String, String> map = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("page", String.valueOf(withdrawPage));
        map.put("size", String.valueOf(pageSize));
        map.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("page", String.valueOf(withdrawPage));
            jsonObject.put("size", String.valueOf(pageSize));
            jsonObject.put("userId", ParamKeys.userId);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.e("FlowerBudsEarningsBill", "initData exchange refresh: reqJson = " + jsonObject.toString());
        Logger2.e("FlowerBudsEarningsBill", "initData exchange refresh: api  = " + ApiUrls.pageTraceOutUrl);
        try {
            HttpClient.getInstance().postJson(ApiUrls.pageTraceOutUrl, jsonObject.toString(), new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList budsEarningsBillList) {
                    // As with income refresh, the page gets either the list or null from both
                    // callbacks.
                    if (budsEarningsBillList != null && budsEarningsBillList.isSuccess()) {
                        if (withdrawContent != null) {
                            withdrawContent.onRefreshData(budsEarningsBillList);
                        }
                    } else if (withdrawContent != null) {
                        withdrawContent.onRefreshData(null);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (withdrawContent != null) {
                        withdrawContent.onRefreshData(null);
                    }
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过反射替换 ViewPager 的 Scroller，使翻页时长固定
     */
    private void setupScroller() {
        // Replaces the private mScroller field of the androidx ViewPager through reflection. Any
        // failure, such as the field not being found or access being denied, is caught and
        // printed, and the pager keeps its default scroller.
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // LinearInterpolator gives constant speed; the value 300 set next is the scroll
            // duration passed to the replacement scroller.
            FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(viewPager.getContext(), new LinearInterpolator());
            fixedDurationScroller.setDuration(300);
            scroller.set(viewPager, fixedDurationScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The back image changes no page; its id still reaches the callback below.
        if (id == ViewIds.backImage) {
            // the back click is only passed on to the listener
        } else if (id == ViewIds.incomeTab) {
            // Tab index 0 is the income page and index 1 the withdrawal page, following the order
            // of pages.
            viewPager.setCurrentItem(0);
        } else if (id == ViewIds.withdrawTab) {
            viewPager.setCurrentItem(1);
        }

        // After any paging, the clicked view id is passed on if a callback is set, including ids
        // not matched above.
        if (clickListener != null) {
            clickListener.onIndexChanged(id);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Replaces any earlier callback; passing null stops click forwarding.
     */
    public void setIViewOnClickListener(IndexCallback clickedListener) {
        this.clickListener = clickedListener;
    }

    /**
     * 传参进来
     */
    public void setIntent(Intent intent) {
        // A null intent or a missing "data" bundle is ignored; the two values read are only
        // logged.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                String userId = bundle.getString("userId");
                String appVersion = bundle.getString("appVersion");
                Logger2.e("FlowerBudsEarningsBill", "setIntent: userId = " + userId + " ; appVersion = " + appVersion);
            }
        }
    }

}
