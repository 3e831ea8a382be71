/*
 * Shows a vertical Android screen that loads recharge products, lets the user pick one, shows the
 * price still owed after an optional balance deduction, and runs the purchase through signed JSON
 * POST requests. The constructor inflates the frame, puts a page-state view showing a loading
 * animation into it, and requests the product list; the real content appears once a response with
 * code 200 arrives. Adapter callbacks for selection and the balance switch recompute totalSpending
 * and payableAmount, which the pay button and createOrder then read. A purchase runs createOrder,
 * then requestPay, then onPaySignResult, which either finishes a balance payment or passes control
 * to the host's SignPayRequester; failed orders go to reportRechargeFailed, which reloads the
 * list. The host wires its listeners through the setters and reports the chosen payment channel by
 * calling onIndexSelected.
 */
package com.elnenor.datingwalletlib.buds.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dating.wallet.LayoutIds;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.IndexListener;
import app.callbacks.dialog.PayDialogListener;
import app.callbacks.dialog.RechargeItemListener;
import app.callbacks.dialog.SignPayRequester;
import app.callbacks.dialog.SimpleListener;
import app.callbacks.dialog.ToggleListener;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.adapter.BudsRechargingAdapter;
import com.elnenor.datingwalletlib.buds.customview.BudsRechargingItemDecoration;
import com.elnenor.datingwalletlib.buds.customview.PageStatesSwitchLayout;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingFailed;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingFailedReq;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingList;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingListReq;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingOrderCreate;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingOrderCreateReq;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingReqSecretSignPay;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingReqSecretSignPayReq;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.json.JsonUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FlowerBudsRechargingLayout extends LinearLayout implements View.OnClickListener, IndexListener {
    /**
     * Inflated separately and not attached; it becomes visible only when
     * pageStateLayout.showContent is given it after the list loads.
     */
    private View contentView;
    private WalletToolbar toolbar;
    private TextView ruleTextView;
    private RecyclerView recyclerView;
    private BudsRechargingAdapter adapter;
    private TextView totalPriceText;
    private TextView payButton;
    /**
     * Receives clicked view ids from onClick and item indexes from the adapter, so the host can
     * react to them.
     */
    private IndexCallback viewClickListener;
    /**
     * Triggered at the very start of createOrder, before any request is built.
     */
    private SimpleListener payListener;
    /**
     * Host callback for payment outcomes: onSelect is called with the payment type when order
     * creation or the pay request fails, and onShow after a balance-only payment succeeds; it is
     * also passed on to the third-party requester.
     */
    private PayDialogListener payStateListener;
    /**
     * Payment channel used by requestPay; set by onIndexSelected and forced to 0 in createOrder
     * when the balance covers the whole order.
     */
    private int payType;
    private PageStatesSwitchLayout pageStateLayout;
    /**
     * Holds at most one product, because onItemSelected clears the list before adding; it is
     * created only in initContent's online branch.
     */
    private ArrayList<BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean> selectedItems;
    /**
     * Whether the balance is deducted from the price; starts false and is set to true in
     * initContent after the first total is computed.
     */
    private boolean isBalanceConsume;
    /**
     * Sum of the selected products' prices, before any balance deduction.
     */
    private double totalSpending;
    /**
     * Part of totalSpending not covered by the balance, which is what the price label shows.
     */
    private double payableAmount;
    private SignPayRequester thirdPayWakeUpListener;
    /**
     * Latest product-list response; it supplies firstFlag, which picks discount or regular prices,
     * and the user's balance.
     */
    private BudsRechargingList rechargeList;

    public FlowerBudsRechargingLayout(@NonNull Context context) {
        this(context, null);
    }

    public FlowerBudsRechargingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The two-argument constructor passes -1 as defStyleAttr, and the one-argument form chains
        // into it, so every constructor ends in the full setup below.
        this(context, attrs, -1);
    }

    public FlowerBudsRechargingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Puts the frame layout (toolbar, rule text, bill button) into this view first, so
        // findViews can look those ids up on this.
        inflate(context, LayoutIds.budsRechargingLayout, this);
        pageStateLayout = new PageStatesSwitchLayout(getContext());
        // Added after the inflated frame, so in this vertical layout it fills the space below it
        // and holds the loading, error and content states.
        addView(pageStateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageStateLayout.showAnimatedLoading();
        initViews();
    }

    /**
     * 更新选中的花骨朵更新后的总价格
     */
    private void updateTotalSpending(){
        /** 1. 计算选中的商品总价格: 总商品费用 totalSpending */
        totalSpending = 0d;
        // Defaults to regular prices when no list has arrived yet, because firstFlag stays false.
        boolean firstFlag = false;
        if (rechargeList != null && rechargeList.getData() != null) {
            BudsRechargingList.DataBean data = rechargeList.getData();
            firstFlag = data.isFirstFlag();
        }
        // Null entries are skipped. With firstFlag true and one item whose discount price is 30,
        // totalSpending becomes 30; with firstFlag false, its regular price is used instead.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) != null) {
                if (firstFlag) {
                    // 如果是首冲
                    totalSpending = NumberFormatter.add(totalSpending, selectedItems.get(i).getDiscountPrice());
                }else{
                    // 如果是非首冲
                    totalSpending = NumberFormatter.add(totalSpending, selectedItems.get(i).getPrice());
                }
            }
        }
        Logger2.e("FlowerBudsRechargingLay", "updateTotalSpending: mTotalSpending A = "+totalSpending);
        // Without the balance deduction, the amount owed equals the full total.
        payableAmount = totalSpending;
        // Reads rechargeList.getData() without a null check, so this branch depends on
        // isBalanceConsume becoming true only after initContent's first call, and on a list
        // response arriving before the user flips the switch.
        if(isBalanceConsume){
            /** 2.1 开启了余额抵用，且需要支付的总金额大于余额 */
            double balance = rechargeList.getData().getBalance();
            // Example: total 30 and balance 12 give payableAmount 18; balance 50 (or exactly 30)
            // gives 0, because an equal balance takes the else branch.
            if(totalSpending > balance) {
                payableAmount = NumberFormatter.subtract(totalSpending, balance);
                Logger2.e("FlowerBudsRechargingLay", "updateTotalSpending: sub B = " + payableAmount);
                Logger2.e("FlowerBudsRechargingLay", "updateTotalSpending: mThirdSpending C = "+payableAmount);
            }else{
                /** 2.2 开启了余额抵用，但是余额大于等于需支付的总金额 */
                payableAmount = 0d;
            }
        }
        final  String priceText = (char) 165 + NumberFormatter.format(payableAmount) + "元";
        // The label is updated through a main-looper Handler, so the TextView is only touched on
        // the main thread no matter which thread ran the calculation, such as a network callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                totalPriceText.setText(priceText);
            }
        });
    }
    private void initViews() {
        // Must run before findViews, which looks up the list, price label and pay button inside
        // this view; attachToRoot is false, so it only appears through pageStateLayout.
        contentView = LayoutInflater.from(getContext()).inflate(LayoutIds.budsRechargingContent, this, false);
        findViews();
        bindListeners();
        // Runs last because it needs the views and listeners in place before the list request goes
        // out.
        initContent();
    }

    /**
     * 数据加载成功，设置适配器
     * @param data
     */
    private void onRechargeListLoaded(BudsRechargingList data) {
        rechargeList = data;
        // Content replaces the loading state whenever this is called, even if isSuccess is false;
        // the adapter only gets the list on success.
        pageStateLayout.showContent(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        if (rechargeList != null) {
            if (rechargeList.isSuccess()) {
                adapter.setRechargingList(rechargeList);
            } else {
                // On failure, nothing but the code read happens, so the adapter keeps whatever it
                // showed before.
                rechargeList.getCode();
            }
        }
    }

    private void initContent() {
        toolbar.setTitle("购买花蕾");
        initRecyclerView();
        // Offline, the page stays in a loading state and no request is made, so selectedItems and
        // isBalanceConsume keep their defaults.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        if (networkAvailable) {
            reqDataFromNet();
            // Created after the request is sent; this callback only swaps in content, and the list
            // is needed only once the user selects items.
            selectedItems = new ArrayList<>();
            // Sets the label to zero; because isBalanceConsume is still false here, the balance
            // branch that reads rechargeList is skipped.
            updateTotalSpending();
            // Balance deduction starts on; the adapter switch can later turn it off through
            // onToggled.
            isBalanceConsume = true;
        }else{
            pageStateLayout.showLoading(0);
        }
    }

    private void bindListeners() {
        toolbar.setBackImageClick(this);
        ruleTextView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // The bill button is found on this view, not contentView, so it belongs to the inflated
        // frame; its click is only forwarded to the host through onClick.
        findViewById(ViewIds.billButton).setOnClickListener(this);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new BudsRechargingItemDecoration());
        adapter = new BudsRechargingAdapter();
        recyclerView.setAdapter(adapter);
        // Item index clicks in the adapter go straight to the host's click listener, which must be
        // set beforehand.
        adapter.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int index) {
                viewClickListener.onIndexChanged(index);
            }

        });
        adapter.setProductSelectListener(new RechargeItemListener() {
            @Override
            public void onItemDeselected(BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean item) {
                // Only recomputes when the item was actually selected, so a duplicate deselect
                // changes nothing.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                    updateTotalSpending();
                }
            }

            @Override
            public void onItemSelected(BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean item) {
                // Clearing first keeps selection to one product: selecting B after A leaves only
                // B, and the total becomes B's price.
                selectedItems.clear();
                selectedItems.add(item);
                updateTotalSpending();
            }
        });
        adapter.setBalanceSwitchListener(new ToggleListener() {

            @Override
            public void onToggled(boolean b) {
                // Recomputing right away keeps payableAmount and the label matched to the switch.
                isBalanceConsume = b;
                Logger2.e("FlowerBudsRechargingLay", "isBalanceConsume: isBalanceConsume = "+b);
                updateTotalSpending();
            }

        });
    }

    private void findViews() {
        // Toolbar and rule text come from the frame inflated into this view; the rest come from
        // contentView.
        toolbar = (WalletToolbar) findViewById(ViewIds.walletToolbar);
        ruleTextView = findViewById(ViewIds.ruleText);
        ThemeApplier.styleTextColorPrimary(ruleTextView);

        recyclerView = contentView.findViewById(ViewIds.rechargingList);
        totalPriceText = contentView.findViewById(ViewIds.totalPrice);
        // The price text and pay button take the wallet theme color, so they follow whatever
        // WalletTheme holds at construction time.
        totalPriceText.setTextColor(WalletTheme.color);
        payButton = contentView.findViewById(ViewIds.payButton);
        ThemeApplier.styleTextViewBackground(payButton);
    }


    /**
     * 进入函数： 上报充值失败，并且刷新商品列表
     * @param payType
     * @param orderId
     */
    private void reportRechargeFailed(final String payType, String orderId) {
        // The signed map has timestamp, userId and orderId, the same values put into the request
        // body, so the server can check the sign against them.
        HashMap<String, String> map = new HashMap<>();
        String timestamp = System.currentTimeMillis() + "";
        map.put("timestamp", timestamp);
        map.put("userId", ParamKeys.userId);
        map.put("orderId", orderId);
        String sign = RequestSigner.sign(map);
        BudsRechargingFailedReq req = new BudsRechargingFailedReq();
        req.setTimestamp(timestamp);
        // Long.valueOf throws NumberFormatException if userId or orderId is not a decimal number;
        // that exception escapes this method, since the try below catches only IOException.
        req.setUserId(Long.valueOf(ParamKeys.userId));
        req.setOrderId(Long.valueOf(orderId));
        req.setSign(sign);
        String json = JSON.toJSONString(req);
        Logger2.e("FlowerBudsRechargingLay", "onBudsRechargingFailed: req json = " + json);
        Logger2.e("FlowerBudsRechargingLay", "onBudsRechargingFailed: api " + ApiUrls.abandonDepositUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.abandonDepositUrl, json, new JsonCallback<BudsRechargingFailed>() {
                @Override
                public void onSuccess(BudsRechargingFailed data) {
                    if (data != null) {
                        // Only a successful report reloads the product list; a failed report or
                        // transport error is just logged.
                        if (data.isSuccess()) {
                            // 刷新商品列表
                            refreshRechargeList();
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Logger2.e("FlowerBudsRechargingLay", "onError: 解冻余额失败");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 进入函数： 跟新充值商品列表
     */
    private void refreshRechargeList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        String timeStamp = System.currentTimeMillis()+"";
        // Same parameters and sign as reqDataFromNet, but a different success path that keeps the
        // current page state.
        String appSystem = "2";
        String userId = ParamKeys.userId;
        paramsMap.put("timestamp", timeStamp);
        paramsMap.put("appSystem", appSystem);
        paramsMap.put("userId", userId);
        String sign = RequestSigner.sign(paramsMap);
        BudsRechargingListReq req = new BudsRechargingListReq(timeStamp, appSystem, userId, sign);
        String json = JsonUtils.toJson(req);
        Logger2.e("FlowerBudsRechargingLay", "onThirdPaySuccessful: req json = "+json);
        Logger2.e("FlowerBudsRechargingLay", "onThirdPaySuccessful: api = " + ApiUrls.socialRechargeUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.socialRechargeUrl, json, new JsonCallback<BudsRechargingList>() {
                @Override
                public void onSuccess(BudsRechargingList data) {
                    if (data != null) {
                        // Updates only when isSuccess is true and data is present; the adapter
                        // gets the new list before rechargeList is replaced, and totals are then
                        // recomputed so a firstFlag change reprices the kept selection.
                        if (data.isSuccess()) {
                            BudsRechargingList.DataBean dataBean = data.getData();
                            if (dataBean != null) {
                                Logger2.e("FlowerBudsRechargingLay", "onSuccess: A 支付成功， 刷新商品列表啦");
                                adapter.setRechargingList(data);
                                rechargeList = data;
                                updateTotalSpending();
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // A transport error here shows a system Toast, while the initial load uses
                    // ToastHelper.
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 网络请求初始化数据，花骨朵充值列表
     */
    private void reqDataFromNet() {
        HashMap<String, String> paramsMap = new HashMap<>();
        String timeStamp = System.currentTimeMillis()+"";
        String appSystem = "2";
        String userId = ParamKeys.userId;
        paramsMap.put("timestamp", timeStamp);
        paramsMap.put("appSystem", appSystem);
        paramsMap.put("userId", userId);
        // The sign covers timestamp, appSystem and userId, the same three values passed to the
        // request object.
        String sign = RequestSigner.sign(paramsMap);
        BudsRechargingListReq req = new BudsRechargingListReq(timeStamp, appSystem, userId, sign);
        String json = JsonUtils.toJson(req);
        Logger2.e("FlowerBudsRechargingLay", "reqDataFromNet: req json = "+json);
        Logger2.e("FlowerBudsRechargingLay", "reqDataFromNet: api = " + ApiUrls.socialRechargeUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.socialRechargeUrl, json, new JsonCallback<BudsRechargingList>() {
                @Override
                public void onSuccess(BudsRechargingList data) {
                    if (data != null) {
                        int code = data.getCode();
                        // Only code 200 shows content; any other code, or a null response, leaves
                        // the animated loading state on screen.
                        if (code == 200) {
                            onRechargeListLoaded(data);
                        }

                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    ToastHelper.showToast(getContext(), "数据加载失败");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建花骨朵订单
     * @param paymentType
     */
    private void createOrder(final int paymentType) {
        // The host is told before the request is built, so it learns of the attempt even if the
        // request later fails.
        if (payListener != null) {
            payListener.onTrigger();
        }
        BudsRechargingOrderCreateReq createReq = new BudsRechargingOrderCreateReq();
        HashMap<String, String> stringHashMap = new HashMap<>();
        String timeStamp = System.currentTimeMillis()+"";
        String appSystem = "2";
        String appChannel = SwitchConfig.appName;
        String userId = ParamKeys.userId;
        stringHashMap.put("timestamp", timeStamp);
        stringHashMap.put("appSystem", appSystem);
        stringHashMap.put("appChannel", appChannel);
        stringHashMap.put("userId", userId);
        // firstFlag is signed and sent only when a list has loaded; otherwise the request carries
        // neither.
        if (rechargeList != null && rechargeList.getData() != null) {
            stringHashMap.put("firstFlag", rechargeList.getData().isFirstFlag()+"");
            createReq.setFirstFlag(rechargeList.getData().isFirstFlag());
        }
        ArrayList<BudsRechargingOrderCreateReq.ProductListBean> l = new ArrayList<>();
        // Each selected product becomes one entry with number 1, its id and its reward count; this
        // list is also put into the signed map as a JSON string.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) != null) {
                BudsRechargingOrderCreateReq.ProductListBean p  = new BudsRechargingOrderCreateReq.ProductListBean();
                BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean b = selectedItems.get(i);
                p.setNumber(1);
                p.setProductId(b.getId());
                p.setRewardNumber(b.getRewardNumber());
                l.add(p);
            }
        }
        String productListJson = JsonUtils.toJson(l);
        Logger2.e("FlowerBudsRechargingLay", "createOrder: productListJson = "+productListJson);
        stringHashMap.put("productList", productListJson);
        createReq.setTimestamp(timeStamp);
        createReq.setAppChannel(appChannel);
        createReq.setAppSystem(Integer.valueOf(appSystem));
        createReq.setUserId(userId);
        createReq.setProductList(l);
        double balance ;
        double thirdAmount;
        // With rechargeList or its data null, none of the balance, thirdAmount, paymentSystem or
        // sign fields are filled in this branch.
        if(isBalanceConsume){
            /** 2. 如果开启了余额抵扣 */
            if(rechargeList != null && rechargeList.getData() != null){
                balance = rechargeList.getData().getBalance();
                // Example: total 30, balance 50 sends balance 30 and thirdAmount 0; balance 12
                // sends balance 12 and thirdAmount 18; balance 30 takes the else branch and sends
                // balance 30 and thirdAmount 0.
                if(balance > totalSpending){
                    /** 2.1 开启了余额抵用，且需要支付的总金额小于于余额 */
                    // 余额 （扣款） 大于 （总费用） 不需要使用第三方支付，但是请求参数里要填写
                    stringHashMap.put("balance", String.valueOf(totalSpending));
                    stringHashMap.put("thirdAmount", String.valueOf(0d));
                    createReq.setBalance(totalSpending);
                    createReq.setThirdAmount(0d);
                    thirdAmount = 0d;
                }else{
                    /** 2.2 开启了余额抵用，但是余额小于等于需支付的总金额 */
                    thirdAmount = NumberFormatter.subtract(totalSpending, balance);
                    stringHashMap.put("balance", String.valueOf(balance));
                    stringHashMap.put("thirdAmount", String.valueOf(thirdAmount));
                    createReq.setBalance(balance);
                    createReq.setThirdAmount(thirdAmount);
                }
                // When nothing is left for a third party, payment system 0 is sent and payType is
                // reset to 0, so requestPay and onPaySignResult follow the balance path whatever
                // channel was passed in.
                if(thirdAmount <= 0){
                    stringHashMap.put("paymentSystem", String.valueOf(0));
                    createReq.setPaymentSystem(0);
                    payType = 0;
                }else{
                    stringHashMap.put("paymentSystem", String.valueOf(paymentType));
                    createReq.setPaymentSystem(paymentType);
                }
                // Signing has to come after balance, thirdAmount and paymentSystem are put into
                // the map; signing earlier would leave them out of the signed set.
                String sign = RequestSigner.sign(stringHashMap);
                createReq.setSign(sign);
            }
        }else{
            // Without the deduction, the whole total goes to the third party and balance 0 is
            // sent, so the sign is made only after all three amount fields are put into the map.
            balance = 0d;
            stringHashMap.put("paymentSystem", String.valueOf(paymentType));
            stringHashMap.put("balance", String.valueOf(balance));
            stringHashMap.put("thirdAmount", String.valueOf(totalSpending));
            String sign = RequestSigner.sign(stringHashMap);
            createReq.setBalance(0d);
            createReq.setThirdAmount(totalSpending);
            /** 3. 没有开启余额抵扣 */
            createReq.setPaymentSystem(paymentType);
            createReq.setSign(sign);
        }
        String json = JsonUtils.toJson(createReq);
        Logger2.e("FlowerBudsRechargingLay", "createOrder: reqJson = "+json);
        Logger2.e("FlowerBudsRechargingLay", "createOrder: api = " + ApiUrls.socialOrderUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.socialOrderUrl, json, new JsonCallback<BudsRechargingOrderCreate>() {
                @Override
                public void onSuccess(BudsRechargingOrderCreate data) {
                    if (data != null) {
                        // Success passes the payType field, not paymentType, to requestPay; they
                        // differ when the balance branch reset payType to 0.
                        if (data.isSuccess()) {
                            // 申请付款流水
                            requestPay(data, payType);
                        } else {
                            int code = data.getCode();
                            // A refused order or a transport error both report the requested
                            // payment type back to the host through onSelect.
                            if (payStateListener != null) {
                                payStateListener.onSelect(paymentType);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (payStateListener != null) {
                        payStateListener.onSelect(paymentType);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付成功
     * @param data
     * @param type
     * @param orderId
     */
    private void onPaySignResult(BudsRechargingReqSecretSignPay data, final int type, long orderId) {
        if (data != null) {
            boolean success = data.isSuccess();
            if (success) {
                // Type 0 means the balance paid in full: the wallet is told to refresh, the host's
                // onShow runs, and the list reloads so prices and balance update.
                if (type == 0) {
                    /** 余额支付成功 */
                    // 通知刷新花骨朵
                    notifyWalletRefresh();
                    if (payStateListener != null) {
                        payStateListener.onShow();
                    }
                    // 刷新商品列表
                    refreshRechargeList();

                } else {
                    /** 第三方支付 */
                    if (thirdPayWakeUpListener != null) {
                        // The host starts the third-party payment; the listener built here turns
                        // its outcome into a reload on onShow, or into a failure report for this
                        // orderId on dismiss, cancel or select.
                        thirdPayWakeUpListener.requestSignPay(data, type, payStateListener, new PayDialogListener() {
                            @Override
                            public void onShow() {
                                // 刷新商品列表
                                refreshRechargeList();
                            }

                            @Override
                            public void onDismiss() {
                                reportRechargeFailed(String.valueOf(type), String.valueOf(orderId));
                            }

                            @Override
                            public void onSelect(int type1) {
                                // Reports with the type given by the requester instead of the
                                // original one.
                                reportRechargeFailed(String.valueOf(type1), String.valueOf(orderId));
                            }

                            @Override
                            public void onCancel() {
                                // 支付取消，则授权失败
                                reportRechargeFailed(String.valueOf(type), String.valueOf(orderId));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 申请签约支付
     * @param ordreCreateBean
     * @param paymentSystem
     */
    private void requestPay(final BudsRechargingOrderCreate ordreCreateBean, final int paymentSystem) {
        if (ordreCreateBean != null) {
            BudsRechargingOrderCreate.DataBean data = ordreCreateBean.getData();
            if (data != null) {
                // Kept so that a failure report still has an order id when the response has no
                // data.
                final long orderId = data.getId();
                HashMap<String, String> stringHashMap = new HashMap<>();
                String timeStamp = System.currentTimeMillis()+"";
                String userId = ParamKeys.userId;
                stringHashMap.put("timestamp", timeStamp);
                stringHashMap.put("userId", userId);
                // orderId is signed and sent as a string, matching the timestamp and userId fields
                // set on the request.
                stringHashMap.put("orderId", String.valueOf(orderId));
                String sign = RequestSigner.sign(stringHashMap);
                BudsRechargingReqSecretSignPayReq req = new BudsRechargingReqSecretSignPayReq();
                req.setOrderId(String.valueOf(orderId));
                req.setSign(sign);
                req.setTimestamp(timeStamp);
                req.setUserId(userId);
                String reqJson = JsonUtils.toJson(req);
                Logger2.e("FlowerBudsRechargingLay", "reqPay: reqJson = "+reqJson);
                Logger2.e("FlowerBudsRechargingLay", "reqPay: api = " + ApiUrls.socialDepositUrl);
                try {
                    HttpClient.getInstance().post(ApiUrls.socialDepositUrl, reqJson, new JsonCallback<BudsRechargingReqSecretSignPay>() {
                        @Override
                        public void onSuccess(BudsRechargingReqSecretSignPay data) {
                            if (data != null) {
                                if (data.isSuccess()) {
                                    // Repeats the isSuccess check already made above, so it is
                                    // always true here.
                                    boolean success = data.isSuccess();
                                    if (success) {
                                        BudsRechargingReqSecretSignPay.DataBean dataBean = data.getData();
                                        if (dataBean == null) {
                                            // A successful response without data is treated as a
                                            // failed recharge for the order created earlier.
                                            reportRechargeFailed(String.valueOf(paymentSystem), String.valueOf(orderId));
                                        }else{
                                            // 请求签约支付成功
                                            long orderId = dataBean.getOrderId();
                                            // The order id in the response shadows the outer one,
                                            // so onPaySignResult and its failure reports use the
                                            // server's value.
                                            onPaySignResult(data, paymentSystem, orderId);
                                        }
                                    }

                                } else {
                                    data.getCode();
                                    if (payStateListener != null) {
                                        // A refused pay request or a transport error reports the
                                        // payment type to the host, with no failure report to the
                                        // server.
                                        payStateListener.onSelect(paymentSystem);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            if (payStateListener != null) {
                                payStateListener.onSelect(paymentSystem);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and rule clicks do nothing here; they fall through to the forwarding at the end, so
        // the host handles them.
        int id = v.getId();
        if (id == ViewIds.backImage) {
            // 返回按钮，不予处理
        } else if (id == ViewIds.ruleText) {
            // 充值说明按钮，返回调用方处理
        } else if (id == ViewIds.payButton) {
            // 购买按钮
            EventTracker.track(TrackingKeys.budsPayClick);
            if (totalSpending < 0) {
                ToastHelper.showToast(getContext(), "请选择要购买的花蕾");
                return;
            }
            // A positive amount owed falls through to forwarding the pay button id, and the host
            // is expected to answer through onIndexSelected with a channel.
            if(payableAmount > 0){
                /** 1. 需要支付的金额大于0，交由调用方选择支付方式，
                 *  选择结果回调到onIndexSelected方法中
                 */
            }else{
                // 2. 需要支付的金额小于等于0，采用余额方式支付，payType = 0
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                // With nothing owed, a balance-only order is created directly and the method
                // returns, so the host never sees this click.
                if(networkAvailable)
                    createOrder(0);
                else
                    ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
                return;
            }
        }
        // Reached for back, rule, bill and pay-with-amount-owed clicks; nothing is forwarded when
        // no listener is set.
        if (viewClickListener != null)
            viewClickListener.onIndexChanged(id);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 提供接口, 发起支付请求之前调用
     *
     * @param listener
     */
    public void setIPayListener(SimpleListener listener) {
        payListener = listener;
    }

    /**
     * 提供接口, 用户支付完成之后，刷新支付状态
     *
     * @param listener
     */
    public void setIPayStateListener(PayDialogListener listener) {
        payStateListener = listener;
    }

    /**
     * 提供接口, 点击事件回调
     *
     * @param listener
     */
    public void setIViewOnClickListener(IndexCallback listener) {
        viewClickListener = listener;
    }

    /**
     * 提供接口, 唤起第三方支付时调用
     *
     * @param listener
     */
    public void setIWakeUpThirdPayListener(SignPayRequester listener) {
        thirdPayWakeUpListener = listener;
    }

    public void setIntent(Intent intent) {
        if (intent != null) {
            // Reads userId and appVersion from the "data" bundle only to log them; neither is
            // stored, and ParamKeys.userId used by the requests is not changed.
            Bundle bundleExtra = intent.getBundleExtra("data");
            if (bundleExtra != null) {
                String userId = bundleExtra.getString("userId");
                String appVersion = bundleExtra.getString("appVersion");
                Logger2.e("FlowerBudsRechargingLay", "setIntent: userId = "
                        + userId + " ; appVersion = " + appVersion);

            }
        }
    }

    /**
     * 库调用者，收到支付成功的消息，通知钱包模块刷新钱包
     */
    public void notifyWalletRefresh() {
        try {
            WalletManager.getInstance();
            // The listener is read from a static field on WalletManager; when it is null nothing
            // happens, and any exception thrown here is caught and printed.
            WalletManager.BudsCountChangeClickListener r = WalletManager.budsCountChangeClickListener;
            if (r != null) {
                r.onBudsCountChangeClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Stored before branching, so payType also keeps -1 after a cancel; any other index is
        // sent on as the payment system for a new order.
        payType = index;
        if (payType == -1) {
            /** 选择取消支付 */
            ToastHelper.showToast(getContext(), "支付取消");
        }else{
            /** 选择支付渠道后，本库调用发起支付请求 */
            createOrder(index);
        }
    }
}
