/*
 * Displays the detail of a single wallet bill record. onCreate reads the record id and channel
 * name from the intent, and initViews shows a loading view before sending a signed request after a
 * short delay. A successful reply with code 200 and a non-empty traceType goes to setDataToView.
 * There, subject picks which of three ViewStub layouts (withdraw, transfer or consume) is
 * inflated, and traceType sets the title, the amount sign and the colours. Any network failure
 * shows the net-off view, and its retry reruns initViews and bindListeners.
 */
package com.elnenor.datingwalletlib.accountbill.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.accountbill.data.BillListResultBean;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.frame.activity.BaseAppCompatActivity;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Registers itself with WalletManager as the page-exit listener in bindListeners, so an exit touch
 * from there closes this page.
 */
public class BillDetailActivity extends BaseWalletAppCompatActivity implements WalletManager.PageExitTouchListener {

    public static final String TAG = BillDetailActivity.class.getSimpleName();

    private WalletToolbar toolbar;
    private RelativeLayout contentLayout;
    /**
     * Each response inflates at most one of these stubs, chosen by the record's subject in
     * setDataToView; the other two stay uninflated.
     */
    private ViewStub withdrawStub, transferStub, consumeStub;//提现，转账，消费流水详情

    /**
     * Read from the intent's "data" bundle and sent as the "id" request parameter; stays null when
     * the bundle is missing or empty.
     */
    private String traceId;
    //流水详情通用控件
    private ImageView transferIcon;
    private TextView titleView, amountView, descView, timeView, tradeNoView, bizNoView;
    /**
     * In most transfer cases this view is hidden when the matching extend field is empty.
     */
    private TextView extraView;//收益信息、奖励来源或消费信息

    private TextView amountOutView;
    private TextView shopNameView, shopDescView, goodsView;
    private TextView consumeTimeView, consumeTradeNoView, consumeBizNoView;
    private ImageView shopIcon;


    //提现流水的特有控件
    private ImageView withdrawIcon;
    private TextView withdrawTitleView, withdrawAmountView, withdrawTypeView, withdrawAccountView,
            withdrawTimeView, withdrawStatusView, withdrawTradeNoView, withdrawBizNoView;
    private View dividerView;
    private RelativeLayout withdrawInfoLayout;

    private TextView reasonView;

    public static WalletType walletType;

    /**
     * Used as a prefix for titles and descriptions; when it is empty those TextViews keep whatever
     * text the layout gives them.
     */
    String appChannel;

    /**
     * Fields are set only when the "data" bundle exists and holds at least one entry, so a bare
     * intent leaves traceId and appChannel null.
     */
    private void loadIntentParams(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null && bundle.size() > 0) {
                traceId =  bundle.getString("walletTraceId");
                appChannel = bundle.getString("appChannel");
                Logger2.e(TAG, "getIntentParams: " + traceId);
            }
        }
    }


    /**
     * Builds the parameter map from the current time in milliseconds and traceId. The signature is
     * computed from that two-entry map and only then added to it, so "sign" is never part of its
     * own input.
     */
    private void requestBillDetail() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("id", traceId);
        params.put("sign", RequestSigner.sign(params));
        try {
            HttpClient.getInstance().request(ApiUrls.traceDetailUrl, params, new JsonCallback<BillListResultBean>() {
                @Override
                public void onSuccess(BillListResultBean result) {
                    // The loading view is removed before the result is checked, so the spinner
                    // disappears even when the reply carries no usable data.
                    removeLoadingView(contentLayout);
                    if (result == null) return;
                    // A non-200 code or an empty traceType leaves the content area blank, with no
                    // error view and no retry.
                    if (result.getCode() == 200) {
                        if (result.getData() != null && !TextUtils.isEmpty(result.getData().getTraceType())) {
                            setDataToView(result);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // Transport errors reported through the callback lead to the same retryable
                    // net-off view as having no network.
                    showRequestFailed();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            showRequestFailed();
        }

    }

    /**
     * The retry listener runs initViews again, which restores the loading view, rechecks the
     * network and schedules a new request. It also runs bindListeners again, which registers the
     * back click and exit listener anew.
     */
    private void showRequestFailed() {
        showNetOffView(contentLayout);
        setOnNetOffClickListener(new BaseAppCompatActivity.OnNetOffListener() {
            @Override
            public void onNetOff() {
                initViews();
                bindListeners();
            }
        });
    }

    private void bindListeners() {
        toolbar.setBackImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDetailActivity.this.finish();
                applyBackTransition();
            }
        });
        // Makes this activity the singleton's page-exit listener, so onPageExitTouch(true)
        // finishes the page.
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    private void initViews() {
        toolbar = (WalletToolbar) findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("账单详情");
        contentLayout = (RelativeLayout) findViewById(ViewIds.billDetailContent);
        withdrawStub = (ViewStub) findViewById(ViewIds.withdrawDetailStub);
        transferStub = (ViewStub) findViewById(ViewIds.transferDetailStub);
        consumeStub = (ViewStub) findViewById(ViewIds.consumeDetailStub);
        // The loading view covers the content area until onSuccess removes it or a failure
        // replaces it with the net-off view.
        showLoadingView(contentLayout);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The no-argument Handler binds to the calling thread's looper; here that is the UI
            // thread, because this runs from onCreate or the retry listener. So the request starts
            // 400 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestBillDetail();
                }
            }, 400);
        } else {
            showRequestFailed();
        }
    }

    /**
     * Uses two levels of switch. subject chooses the layout to inflate, and traceType chooses the
     * wording and amount sign within it. An unknown subject inflates nothing. An unknown traceType
     * still fills time, trade number and biz number but leaves the title, amount and icon as the
     * layout defines them.
     */
    private void setDataToView(BillListResultBean result) {
        BillListResultBean.DataBean data = result.getData();

        String traceType = data.getTraceType();
        Logger2.e(TAG, "setDataToView: " + traceType);
        String subject = data.getSubject();
        // An amount of null or "" is formatted as 0 by formatAmount.
        String amount = formatAmount(data.getAmount());
        // createTime is taken as epoch milliseconds and shown as a date only, such as
        // "2020.03.05".
        String time = formatDate(data.getCreateTime());
        Logger2.e(TAG, "setDataToView: " + data.getCreateTime());
        String tradeNo = data.getTradeNo();


        switch (subject) {
            case "WITHDRAW": {//提现
                String bizNo = data.getBizNo();
                String status = data.getStatus();
                String withdrawWay = null;
                String withdrawAccount = null;

                if (data.getExtend() != null) {
                    withdrawWay = data.getExtend().getWithdrawType();
                    withdrawAccount = data.getExtend().getWithdrawAccount();
                }
                // inflate swaps the stub for its layout and returns the inflated root; all ids
                // below are looked up inside that root.
                View view = withdrawStub.inflate();

                withdrawIcon = (ImageView) view.findViewById(ViewIds.withdrawIcon);
                setTransferIcon(withdrawIcon);

                withdrawTitleView = (TextView) view.findViewById(ViewIds.withdrawTitle);

                withdrawAmountView = (TextView) view.findViewById(ViewIds.withdrawAmount);
                withdrawTypeView = (TextView) view.findViewById(ViewIds.withdrawType);
                withdrawAccountView = (TextView) view.findViewById(ViewIds.withdrawAccount);
                withdrawTimeView = (TextView) view.findViewById(ViewIds.withdrawTime);
                withdrawTradeNoView = (TextView) view.findViewById(ViewIds.withdrawTradeNo);
                withdrawBizNoView = (TextView) view.findViewById(ViewIds.withdrawBizNo);
                withdrawStatusView = (TextView) view.findViewById(ViewIds.withdrawStatus);
                withdrawInfoLayout = (RelativeLayout) view.findViewById(ViewIds.withdrawInfoLayout);
                reasonView = (TextView) view.findViewById(ViewIds.withdrawReason);
                dividerView = view.findViewById(ViewIds.withdrawDivider);
                withdrawAccountView.setText(withdrawAccount);
                withdrawTimeView.setText(time);
                withdrawTradeNoView.setText(tradeNo);
                withdrawBizNoView.setText(bizNo);
                // For a refund the amount gets "+" and the theme colour, and the info layout and
                // divider are hidden. For a withdrawal the amount gets "-" and a fixed colour, and
                // status fills the status and reason lines.
                switch (traceType) {
                    case "REFUND_WITHDRAW"://提现退款
                    {
                        withdrawTitleView.setText("余额提现退款");
                        // withdrawWay comes from extend and stays null when extend is missing, so
                        // the type line keeps its layout text.
                        if (!TextUtils.isEmpty(withdrawWay)) {
                            withdrawTypeView.setText("余额提现到" + withdrawWay + "退款");
                        }
                        withdrawAmountView.setText("+" + amount);
                        ThemeApplier.styleTextColorTertiary(withdrawAmountView);
                        withdrawInfoLayout.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        break;
                    }
                    case "WITHDRAW": {
                        withdrawTitleView.setText("余额提现");
                        if (!TextUtils.isEmpty(withdrawWay)) {
                            withdrawTypeView.setText("余额提现到" + withdrawWay);
                        }
                        withdrawInfoLayout.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                        withdrawAmountView.setText("-" + amount);
                        // Outgoing amounts across this activity use this fixed colour, and
                        // incoming ones use ThemeApplier's tertiary colour. For example, an amount
                        // of "12.5" passes through NumberFormatter.formatMoney and is then shown
                        // with a "-" prefix.
                        withdrawAmountView.setTextColor(0xFF333333);
                        // Constant-first equals means a null status matches none of the branches.
                        // A null or unknown status leaves both the status and reason views as the
                        // layout sets them.
                        if ("SUCCESS".equals(status)) {
                            withdrawStatusView.setText("提现成功");
                            withdrawStatusView.setTextColor(0xFF333333);
                            reasonView.setText("提现金额已转入您的提现账号");
                        } else if ("PROCESSING".equals(status)) {
                            withdrawStatusView.setText("审核中");
                            withdrawStatusView.setTextColor(0xFFFDB428);
                            reasonView.setText("如信息确认无误，提现金额将会在7个工作日内到账");
                        } else if ("FAIL".equals(status)) {
                            withdrawStatusView.setText("提现失败");
                            withdrawStatusView.setTextColor(0xFFFD6159);
                            reasonView.setText("因您提现信息存在问题提现失败，资金已退回余额");
                        }
                    }
                    break;
                }
            }
            break;
            // These five subjects share the transfer layout. Inside it only four traceType values
            // are handled, and any other leaves the icon, title and amount unset.
            case "EARNINGS"://收益
            case "AWARD":
            case "VIRTUAL_MONEY":
            case "DRAWEARNINGS":
            case "DSTB_WITHDRAW":
            {
                String bizNo = data.getBizNo();
                String desc = data.getDesc();
                BillListResultBean.DataBean.ExtendBean extend = data.getExtend();
                View view = transferStub.inflate();
                transferIcon = (ImageView) view.findViewById(ViewIds.transferIcon);

                titleView = (TextView) view.findViewById(ViewIds.transferTitle);
                amountView = (TextView) view.findViewById(ViewIds.transferAmount);
                descView = (TextView) view.findViewById(ViewIds.transferDesc);
                extraView = (TextView) view.findViewById(ViewIds.transferExtra);
                timeView = (TextView) view.findViewById(ViewIds.transferTime);
                tradeNoView = (TextView) view.findViewById(ViewIds.transferTradeNo);
                bizNoView = (TextView) view.findViewById(ViewIds.transferBizNo);
                bizNoView.setText(bizNo);
                timeView.setText(time);
                tradeNoView.setText(tradeNo);
                switch (traceType) {
                    // Incoming amount. The extra line shows awardSource when present and is hidden
                    // otherwise.
                    case "SOCIAL_CONSUME": {
                        if (!TextUtils.isEmpty(appChannel)) {
                            titleView.setText(appChannel + "礼物收益");
                        }
                        setTransferIcon(transferIcon);
                        amountView.setText("+" + amount);
                        ThemeApplier.styleTextColorTertiary(amountView);
                        if(!TextUtils.isEmpty(appChannel)) {
                            descView.setText(appChannel + desc);
                        }
                        String awardSource = null;
                        if (extend != null) {
                            awardSource = extend.getAwardSource();
                        }

                        if (!TextUtils.isEmpty(awardSource)) {
                            extraView.setText(awardSource);
                        } else {
                            extraView.setVisibility(View.GONE);
                        }

                        break;
                    }
                    // Outgoing amount in the fixed colour. The extra line shows consumeInfo or is
                    // hidden.
                    case "SOCIAL_TRANSFER_BALANCE": {
                        if (!TextUtils.isEmpty(appChannel)) {
                            titleView.setText(appChannel + "花蕾充值");
                        }
                        setTransferIcon(transferIcon);
                        amountView.setText("-" + amount);
                        amountView.setTextColor(0xFF333333);
                        if(!TextUtils.isEmpty(appChannel)) {
                            descView.setText(appChannel + desc);
                        }

                        String consumeInfo = null;
                        if (extend != null) {
                            consumeInfo = extend.getConsumeInfo();
                        }

                        if (!TextUtils.isEmpty(consumeInfo)) {
                            extraView.setText(consumeInfo);
                        } else {
                            extraView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Incoming amount. The extra line shows earningsInfo or is hidden.
                    case "SOCIAL_WITHDRAW_BALANCE": {
                        if (!TextUtils.isEmpty(appChannel)) {
                            titleView.setText(appChannel + "收益提现");
                        }
                        setTransferIcon(transferIcon);
                        amountView.setText("+" + amount);
                        ThemeApplier.styleTextColorTertiary(amountView);
                        if(!TextUtils.isEmpty(appChannel)) {
                            descView.setText(appChannel + desc);
                        }

                        String earningsInfo = null;
                        if (extend != null) {
                            earningsInfo = extend.getEarningsInfo();
                        }

                        if (!TextUtils.isEmpty(earningsInfo)) {
                            extraView.setText(earningsInfo);
                        } else {
                            extraView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Uses the prize icon instead of the transfer icon. Unlike the three cases
                    // above, an empty awardSource leaves extraView visible with its layout text.
                    case "AWARD_MONEY": {
                        if (!TextUtils.isEmpty(appChannel)) {
                            titleView.setText(appChannel + "任务大厅");
                        }
                        setPrizeIcon(transferIcon);
                        amountView.setText("+" + amount);
                        ThemeApplier.styleTextColorTertiary(amountView);
                        if (!TextUtils.isEmpty(appChannel)) {
                            descView.setText(appChannel + "任务大厅" + desc);
                        }

                        String awardSource = null;
                        if (extend != null) {
                            awardSource = extend.getAwardSource();
                        }

                        if (!TextUtils.isEmpty(awardSource)) {
                            // The award source is wrapped in quotation marks inside a fixed
                            // sentence rather than shown bare.
                            extraView.setText("参加“" + awardSource + "”活动奖励");
                        }
                    }
                    break;
                }
            }
            break;
            // The shop name label depends on ThemeApplier.isCameraAppTheme(), and both variants
            // need a non-empty appChannel.
            case "CONSUME": {//消费
                String bizNo = data.getBizNo();
                String desc = data.getDesc();
                List<String> goodsName = null;
                String shopName = null;

                if (data.getExtend() != null) {
                    shopName = data.getExtend().getShopName();
                    goodsName = data.getExtend().getGoodsNameList();
                }


                View view = consumeStub.inflate();
                shopIcon = (ImageView) view.findViewById(ViewIds.consumeIcon);
                setConsumeIcon(shopIcon);
                shopNameView = (TextView) view.findViewById(ViewIds.consumeShopName);
                amountOutView = (TextView) view.findViewById(ViewIds.consumeAmount);
                shopDescView = (TextView) view.findViewById(ViewIds.consumeDesc);
                goodsView = (TextView) view.findViewById(ViewIds.consumeGoods);
                consumeTimeView = (TextView) view.findViewById(ViewIds.consumeTime);
                consumeTradeNoView = (TextView) view.findViewById(ViewIds.consumeTradeNo);
                consumeBizNoView = (TextView) view.findViewById(ViewIds.consumeBizNo);
                if (!TextUtils.isEmpty(appChannel)) {
                    if (ThemeApplier.isCameraAppTheme()) {
                        shopNameView.setText(appChannel + "商品");
                    } else {
                        shopNameView.setText(appChannel + "福利社");
                    }
                }
                // Builds the goods summary. A list of one name shows that name. Two or more show
                // the first name with a "and more" suffix, so ["A","B","C"] becomes "A等多件". A null
                // or empty list leaves goodsView untouched.
                if (goodsName != null && goodsName.size() > 0) {
                    Logger2.e(TAG, "setDataToView" + "    size: " + goodsName.size());
                    String goodNames;
                    if (goodsName.size() == 1) {
                        goodNames = goodsName.get(0);
                    } else {
                        goodNames = goodsName.get(0) + "等多件";
                    }
                    goodsView.setText(goodNames);
                }
                consumeTimeView.setText(time);
                consumeTradeNoView.setText(tradeNo);
                consumeBizNoView.setText(bizNo);

                // TRANSFER_BALANCE shows "-" and REFUND_TRANSFER shows "+". Under the camera theme
                // the description is a fixed sentence instead of appChannel plus desc, and either
                // way it is set only when appChannel is non-empty.
                switch (traceType) {
                    case "TRANSFER_BALANCE":
                        amountOutView.setText("-" + amount);
                        if (!TextUtils.isEmpty(appChannel)) {
                            if (ThemeApplier.isCameraAppTheme()) {
                                shopDescView.setText("型男相机商品交易支出");
                            } else {
                                shopDescView.setText(appChannel+desc + "支出");
                            }
                        }

                        amountOutView.setTextColor(0xFF333333);
                        break;
                    case "REFUND_TRANSFER":
                        amountOutView.setText("+" + amount);
                        if (!TextUtils.isEmpty(appChannel)) {
                            if (ThemeApplier.isCameraAppTheme()) {
                                shopDescView.setText("型男相机商品交易退款");
                            } else {
                                shopDescView.setText(appChannel + desc + "退款");
                            }
                        }
                        ThemeApplier.styleTextColorTertiary(amountOutView);
                        break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;

        }

    }

    /**
     * The three icon helpers below each set one fixed drawable, so the record type picks the icon
     * by choosing which helper to call.
     */
    private void setPrizeIcon(ImageView imageView) {
        imageView.setImageResource(ResourceIds.billPrizeIcon);
    }

    private void setConsumeIcon(ImageView imageView) {
        imageView.setImageResource(ResourceIds.billConsumeIcon);
    }

    private void setTransferIcon(ImageView imageView) {
        imageView.setImageResource(ResourceIds.billTransferIcon);
    }

    /**
     * A false flag is ignored. A true flag closes the page the same way as the toolbar back button
     * does.
     */
    @Override
    public void onPageExitTouch(boolean isExit) {
        if (isExit) {
            finish();
            applyBackTransition();
        }
    }


    /**
     * A null or empty amount becomes 0. Any other text is parsed with Double.parseDouble and
     * rendered by NumberFormatter.formatMoney.
     */
    public String formatAmount(String amount) {
        double value = !TextUtils.isEmpty(amount) ? Double.parseDouble(amount) : 0;
        return NumberFormatter.formatMoney(value);
    }

    /**
     * A new formatter is created on each call and uses the default locale and time zone. It drops
     * the time of day, so 0 becomes "1970.01.01" in UTC.
     */
    public String formatDate(long dateTime) {
        String dealTime = new SimpleDateFormat("yyyy.MM.dd").format(new Date(dateTime));
        Logger2.e(TAG, "dealTime: " + dealTime);
        return dealTime;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the toolbar, content layout and stubs.
        setContentView(LayoutIds.activityBillDetail);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE);
        // Intent parameters are read before initViews, because the delayed request it schedules
        // reads traceId and setDataToView reads appChannel.
        loadIntentParams(getIntent());
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }
}
