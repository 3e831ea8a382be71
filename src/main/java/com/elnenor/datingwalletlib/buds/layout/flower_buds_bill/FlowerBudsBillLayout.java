/*
 * Builds a two-page bill screen: an inflated toolbar and tab row, then a tab strip and a ViewPager
 * whose page 0 is an income list and page 1 is a spent list. The constructor wires pages, views,
 * listeners and the adapter in a fixed order, then loads the first page of both lists when the
 * network is available and shows a loading state on both otherwise. Each list has three signed
 * POST flows that share one page counter: first load and refresh reset it to 1, and load-more
 * advances it and rolls it back on failure. Tab clicks and swipes keep the pager and tab strip in
 * step, and every clicked view id is passed on to the IndexCallback.
 */
package com.elnenor.datingwalletlib.buds.layout.flower_buds_bill;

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

import app.core.lib.LayoutIds;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;
import app.callbacks.dialog.touch.ResetListener;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.adapter.BudsBillViewPagerAdapter;
import com.elnenor.datingwalletlib.buds.customview.BudsBillTabView;
import com.elnenor.datingwalletlib.buds.customview.FixedDurationScroller;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill.BudsBillIncome;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill.BudsBillIncomeReq;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill.BudsBillOutput;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.json.JsonUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 虚拟金的账单页
 */
public class FlowerBudsBillLayout extends LinearLayout implements View.OnClickListener {

    private WalletToolbar toolbar;

    /**
     * Set through setIViewOnClickListener and told the id of every view clicked, including the
     * back button.
     */
    private IndexCallback listener;
    private BudsBillTabView tabView;
    private TextView incomeTab, spentTab;
    private ViewPager viewPager;
    /**
     * Pager pages in display order: the income content at index 0 and the spent content at index
     * 1, matching the indices that onClick and onPageSelected use.
     */
    private ArrayList<ViewGroup> pages;
    private FlowerBudsBillIncomeContentLayout incomeContent;
    private FlowerBudsBillSpentContentLayout spentContent;
    /**
     * Filled in bindListeners and read on every scroll to turn pixel offsets into a 0 to 1
     * indicator position.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Sent as the "size" parameter in every request, so each page asks for 10 rows.
     */
    private final long pageSize = 10;
    /**
     * Last page number requested for each list, counting from 1; first load and refresh set it to
     * 1, and load-more advances it.
     */
    private long incomePage = 1;
    private long spentPage = 1;


    public FlowerBudsBillLayout(@NonNull Context context) {
        this(context, null);
    }

    public FlowerBudsBillLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    public FlowerBudsBillLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // The inflated layout supplies the toolbar and the two tab TextViews that findViews looks
        // up later; the tab strip and pager below are appended after them, so they sit underneath
        // in this vertical layout.
        LinearLayout.inflate(context, LayoutIds.layout_flower_buds_bill, this);

        tabView = new BudsBillTabView(context);
        addView(tabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(getContext());
        addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initPages();
    }

    private void initIncomePage() {
        // Each content view is created only if it is not already set, so a repeated call reuses
        // the same view but still registers new callbacks and adds it to pages again.
        if (incomeContent == null) {
            incomeContent = new FlowerBudsBillIncomeContentLayout(getContext());
            incomeContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The content view's load-more hook requests the next income page and appends it.
        incomeContent.setIRecyclerViewLoadMoreData(new DismissListener() {
            @Override
            public void onDismissed() {
                loadMoreIncome();
            }
        });
        // The content view's refresh hook reloads income page 1 and replaces the list.
        incomeContent.setIRecyclerViewRefreshData(new ResetListener() {
            @Override
            public void onReset() {
                refreshIncome();
            }
        });
        // Added first, so income is pager index 0.
        pages.add(incomeContent);
    }

    private void initSpentPage() {
        if (spentContent == null) {
            spentContent = new FlowerBudsBillSpentContentLayout(getContext());
            spentContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        spentContent.setIRecyclerViewLoadMoreData(new DismissListener() {
            @Override
            public void onDismissed() {
                loadMoreSpent();
            }
        });
        spentContent.setIRecyclerViewRefreshData(new ResetListener() {

            @Override
            public void onReset() {
                refreshSpent();
            }
        });
        // Added second, so spent is pager index 1.
        pages.add(spentContent);
    }

    private void initPages() {
        // The list must exist before the two init methods add to it.
        pages = new ArrayList<>();

        initIncomePage();
        initSpentPage();

        // findViews must run before bindListeners, which dereferences the toolbar and both tabs it
        // fills in.
        findViews();

        bindListeners();

        // Runs last because the adapter is handed the pages list, which must already hold both
        // content views.
        setupViewPager();
    }

    private void setupViewPager() {
        BudsBillViewPagerAdapter adapter = new BudsBillViewPagerAdapter();
        adapter.setPages(pages);
        viewPager.setAdapter(adapter);
        // Swaps in the fixed-duration scroller right after the adapter is set.
        setViewPagerScroller();

        // With a network, both first-page requests are sent at once and finish in either order;
        // with none, no request is sent.
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(getContext());
        if (hasNetwork) {
            loadSpent();
            loadIncome();
        } else {
            if (incomeContent != null) {
                incomeContent.showLoadingState();
            }

            if (spentContent != null) {
                spentContent.showLoadingState();
            }
        }
    }

    private void loadIncome() {
        // A first load always starts again from page 1.
        incomePage = 1;
        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("page", String.valueOf(incomePage));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("userId", ParamKeys.userId);
        // The signature covers the map, and the request object carries the same timestamp string,
        // page, size and userId plus the sign.
        String sign = RequestSigner.sign(paramsMap);

        BudsBillIncomeReq budsBillIncomeReq = new BudsBillIncomeReq();
        budsBillIncomeReq.setTimestamp(timestamp);
        budsBillIncomeReq.setPage(incomePage);
        budsBillIncomeReq.setSize(pageSize);
        budsBillIncomeReq.setUserId(ParamKeys.userId);
        budsBillIncomeReq.setSign(sign);

        String reqJson = JsonUtils.toJson(budsBillIncomeReq);
        Logger2.e("FlowerBudsBillLayout", "initDataBillIncome: reqJson = " + reqJson);
        Logger2.e("FlowerBudsBillLayout", "initDataBillIncome: api  = " + ApiUrls.virtualMoneyInComeUrl);

        try {
            // The response is parsed into BudsBillIncome; only a non-null result whose isSuccess
            // is true replaces the income list via showIncome, and anything else is ignored.
            HttpClient.getInstance().post(ApiUrls.virtualMoneyInComeUrl, reqJson, new JsonCallback<BudsBillIncome>() {
                @Override
                public void onSuccess(BudsBillIncome budsBillIncome) {
                    if (null != budsBillIncome) {
                        if (budsBillIncome.isSuccess()) {
                            if (incomeContent != null) {
                                incomeContent.showIncome(budsBillIncome);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // A network error only shows a toast; the page counter stays at 1.
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            // An IOException thrown straight from post is printed, and nothing is shown to the
            // user.
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as loadIncome but against the spent URL, with its results parsed as
     * BudsBillOutput and shown by showOutput.
     */
    private void loadSpent() {
        spentPage = 1;
        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("page", String.valueOf(spentPage));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(paramsMap);

        BudsBillIncomeReq budsBillIncomeReq = new BudsBillIncomeReq();
        budsBillIncomeReq.setTimestamp(timestamp);
        budsBillIncomeReq.setPage(spentPage);
        budsBillIncomeReq.setSize(pageSize);
        budsBillIncomeReq.setUserId(ParamKeys.userId);
        budsBillIncomeReq.setSign(sign);

        String reqJson = JsonUtils.toJson(budsBillIncomeReq);
        Logger2.e("FlowerBudsBillLayout", "initDataBillSpent: reqJson = " + reqJson);
        Logger2.e("FlowerBudsBillLayout", "initDataBillSpent: api  = " + ApiUrls.virtualMoneyOutPutUrl);

        try {
            HttpClient.getInstance().post(ApiUrls.virtualMoneyOutPutUrl, reqJson, new JsonCallback<BudsBillOutput>() {
                @Override
                public void onSuccess(BudsBillOutput budsBillOutput) {
                    if (null != budsBillOutput) {
                        if (budsBillOutput.isSuccess()) {
                            if (spentContent != null) {
                                spentContent.showOutput(budsBillOutput);
                            }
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

    private void bindListeners() {
        toolbar.setBackImageClick(this);
        incomeTab.setOnClickListener(this);
        spentTab.setOnClickListener(this);
        displayMetrics = getResources().getDisplayMetrics();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float mPositionOffset, int postionOffsetPixels) {
                Logger2.e("FlowerBudsBillLayout", "onPageScrolled: position = " + position);
                Logger2.e("FlowerBudsBillLayout", "onPageScrolled: mPositionOffset = " + mPositionOffset);
                Logger2.e("FlowerBudsBillLayout", "onPageScrolled: postionOffsetPixels = " + postionOffsetPixels);
                try {
                    // Adding 0.1 to the offset and comparing with 0.1 picks out a pager at rest:
                    // at rest on page 0 the indicator goes to 0, and at rest on page 1 it goes to
                    // 1.0.
                    float move = mPositionOffset + 0.1f;
                    if (position == 0 && move == 0.1f) {
                        //停在第一页，指示器回到起点
                        move = 0f;
                    } else if (position == 1 && move == 0.1f) {
                        //停在最后一页，指示器停在终点
                        move = 1.0f;
                    } else {
                        // While dragging, the position is the pixel offset over the screen width;
                        // for example, 540 px on a 1080 px wide screen gives 0.5.
                        move = postionOffsetPixels * 1.0f / (displayMetrics.widthPixels * 1.0f);
                    }
                    // Any exception while moving the indicator is caught and printed, so scrolling
                    // still goes on.
                    tabView.moveIndicator(move);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step with the page that a swipe or a tab click lands
                // on.
                tabView.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void findViews() {
        // The toolbar title is set here, as soon as the toolbar has been found.
        toolbar = findViewById(ViewIds.wallet_toolbar);
        toolbar.setTitle("花蕾账单");
        incomeTab = findViewById(ViewIds.te_income);
        spentTab = findViewById(ViewIds.te_spent);
    }


    private void loadMoreIncome() {
        // Moves to the next page before building the request, so the signed page number is the new
        // one.
        incomePage += 1;

        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("page", String.valueOf(incomePage));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(paramsMap);

        BudsBillIncomeReq budsBillIncomeReq = new BudsBillIncomeReq();
        budsBillIncomeReq.setTimestamp(timestamp);
        budsBillIncomeReq.setPage(incomePage);
        budsBillIncomeReq.setSize(pageSize);
        budsBillIncomeReq.setUserId(ParamKeys.userId);
        budsBillIncomeReq.setSign(sign);

        String reqJson = JsonUtils.toJson(budsBillIncomeReq);
        // Keeps the page this call asked for, so a late failure rolls back only its own step.
        final long requestedPage = incomePage;

        try {
            HttpClient.getInstance().post(ApiUrls.virtualMoneyInComeUrl, reqJson, new JsonCallback<BudsBillIncome>() {
                @Override
                public void onSuccess(BudsBillIncome budsBillIncome) {
                    // A null or unsuccessful reply rolls the counter back so the next load-more
                    // asks for the same page again; only a successful reply is appended.
                    if (null == budsBillIncome || !budsBillIncome.isSuccess()) {
                        stepBackIncomePage(requestedPage);
                    }
                    if (null != budsBillIncome) {
                        if (budsBillIncome.isSuccess()) {
                            if (incomeContent != null) {
                                incomeContent.appendIncome(budsBillIncome);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // A network error rolls back the same way as an unsuccessful reply, then shows
                    // a toast.
                    stepBackIncomePage(requestedPage);
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // post can throw before any callback runs, so the counter is rolled back here as well.
            stepBackIncomePage(requestedPage);
        }

    }

    private void loadMoreSpent() {
        // Same flow as loadMoreIncome, but it uses the spent counter and URL, and it appends
        // through appendOutput.
        spentPage += 1;

        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("page", String.valueOf(spentPage));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(paramsMap);

        BudsBillIncomeReq budsBillIncomeReq = new BudsBillIncomeReq();
        budsBillIncomeReq.setTimestamp(timestamp);
        budsBillIncomeReq.setPage(spentPage);
        budsBillIncomeReq.setSize(pageSize);
        budsBillIncomeReq.setUserId(ParamKeys.userId);
        budsBillIncomeReq.setSign(sign);

        String reqJson = JsonUtils.toJson(budsBillIncomeReq);
        final long requestedPage = spentPage;

        try {
            HttpClient.getInstance().post(ApiUrls.virtualMoneyOutPutUrl, reqJson, new JsonCallback<BudsBillOutput>() {
                @Override
                public void onSuccess(BudsBillOutput budsBillOutput) {
                    if (null == budsBillOutput || !budsBillOutput.isSuccess()) {
                        stepBackSpentPage(requestedPage);
                    }
                    if (null != budsBillOutput) {
                        if (budsBillOutput.isSuccess()) {
                            if (spentContent != null) {
                                spentContent.appendOutput(budsBillOutput);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    stepBackSpentPage(requestedPage);
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            stepBackSpentPage(requestedPage);
        }

    }

    /**
     * Rolls back only while the counter still equals the failed request's page. For example, after
     * load-more moves page 1 to 2, a failure sets it back to 1; but if a refresh has reset it to 1
     * or another load-more has moved it to 3 in the meantime, it stays unchanged.
     */
    private void stepBackIncomePage(long requestedPage) {
        if (incomePage == requestedPage) {
            incomePage = requestedPage - 1;
        }
    }

    private void stepBackSpentPage(long requestedPage) {
        if (spentPage == requestedPage) {
            spentPage = requestedPage - 1;
        }
    }

    private void refreshIncome() {
        // Matches loadIncome except that the reply goes to refreshIncome on the content view
        // rather than showIncome.
        incomePage = 1;

        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("page", String.valueOf(incomePage));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(paramsMap);
        BudsBillIncomeReq budsBillIncomeReq = new BudsBillIncomeReq();
        budsBillIncomeReq.setTimestamp(timestamp);
        budsBillIncomeReq.setPage(incomePage);
        budsBillIncomeReq.setSize(pageSize);
        budsBillIncomeReq.setUserId(ParamKeys.userId);
        budsBillIncomeReq.setSign(sign);
        String reqJson = JsonUtils.toJson(budsBillIncomeReq);
        Logger2.e("FlowerBudsBillLayout", "initDataBillIncome  1: reqJson = " + reqJson);
        Logger2.e("FlowerBudsBillLayout", "initDataBillIncome   1: api  = " + ApiUrls.virtualMoneyInComeUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.virtualMoneyInComeUrl, reqJson, new JsonCallback<BudsBillIncome>() {
                @Override
                public void onSuccess(BudsBillIncome budsBillIncome) {
                    if (null != budsBillIncome) {
                        if (budsBillIncome.isSuccess()) {
                            if (incomeContent != null) {
                                incomeContent.refreshIncome(budsBillIncome);
                            }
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
     * Resets the spent counter to 1, then hands the reply to refreshOutput on the spent view.
     */
    private void refreshSpent() {
        spentPage = 1;
        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("page", String.valueOf(spentPage));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(paramsMap);

        BudsBillIncomeReq budsBillIncomeReq = new BudsBillIncomeReq();
        budsBillIncomeReq.setTimestamp(timestamp);
        budsBillIncomeReq.setPage(spentPage);
        budsBillIncomeReq.setSize(pageSize);
        budsBillIncomeReq.setUserId(ParamKeys.userId);
        budsBillIncomeReq.setSign(sign);

        String reqJson = JsonUtils.toJson(budsBillIncomeReq);
        Logger2.e("FlowerBudsBillLayout", "initDataBillIncome: reqJson = " + reqJson);
        Logger2.e("FlowerBudsBillLayout", "initDataBillIncome: api  = " + ApiUrls.virtualMoneyOutPutUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.virtualMoneyOutPutUrl, reqJson, new JsonCallback<BudsBillOutput>() {
                @Override
                public void onSuccess(BudsBillOutput budsBillOutput) {
                    if (null != budsBillOutput) {
                        if (budsBillOutput.isSuccess()) {
                            if (spentContent != null) {
                                spentContent.refreshOutput(budsBillOutput);
                            }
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

    // 通过反射替换 ViewPager 的 Scroller，使翻页时长固定为 300ms
    private void setViewPagerScroller() {
        // Writes the private mScroller field of ViewPager by reflection, so it depends on that
        // field name existing.
        Field field = null;
        try {
            field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(), new LinearInterpolator());
            scroller.setDuration(300);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            // If the field lookup or write fails, the error is printed and the pager keeps its
            // default scroller.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The two tab ids select pages 0 and 1; the back button and any other id leave the pager
        // where it is.
        if (viewId != ViewIds.iv_back) {
            if (viewId == ViewIds.te_income) {
                viewPager.setCurrentItem(0);
            } else if (viewId == ViewIds.te_spent) {
                viewPager.setCurrentItem(1);
            }
        }
        // Runs for every click, back button included, so the host decides what the back id means.
        if (listener != null) {
            listener.onIndexChanged(viewId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setIViewOnClickListener(IndexCallback listener) {
        this.listener = listener;
    }

    /**
     * Reads the "data" bundle from the intent and returns early if the intent or the bundle is
     * null.
     */
    public void setIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        Bundle bundleData = intent.getBundleExtra("data");

        if (bundleData == null) {
            return;
        }

        String userId = bundleData.getString("userId");
        String appVersion = bundleData.getString("appVersion");
        // The two values are only logged; nothing is stored, and requests keep using
        // ParamKeys.userId.
        Logger2.e("FlowerBudsBillLayout", "setIntent: userId = " + userId + " ; appVersion = " + appVersion);
    }

}
