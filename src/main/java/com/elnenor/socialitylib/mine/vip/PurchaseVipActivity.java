/*
 * Shows a VIP purchase sheet that slides up from the bottom. The user picks one of three
 * subscription plans, browses an auto-scrolling feature carousel and pays through Alipay or
 * WeChat. Subscription data arrives through onSubscribeInfoLoaded, which fills the plan cards,
 * builds the carousel and preselects plan 2; selectPlan keeps selectedPlan and goodsId in step
 * with the highlighted card. A payment click disables the controls and asks the presenter for an
 * order, and onOrderCreated hands the order number to PayManager, whose callback either completes
 * the purchase or opens a retry dialog through startPay. Back presses, outside taps and drag-downs
 * all go through hideSheet, which animates the sheet away and only then finishes the activity.
 */
package com.elnenor.socialitylib.mine.vip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.stat.StatHelper;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.ui.listener.DismissListener;
import app.pay.PayManager;
import app.stats.StatsReporter;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.beautypaylibrary.util.PayHelper;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.pay.CreateOrderInfo;
import com.elnenor.socialitylib.bean.vip.VipSubscribeInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.adapter.VipPagerAdapter;
import com.elnenor.socialitylib.ui.widget.ViewpagerDotView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PurchaseVipActivity extends BaseActivityV2 implements VipOrderView, View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Local drawables shown for carousel entries whose image URL is empty, matched by index; set
     * in readIntent.
     */
    private int[] placeholderImages;

    private RelativeLayout rootLayout;

    private LinearLayout sheetLayout;

    private View maskView;

    private LinearLayout plan1Layout;

    private LinearLayout plan2Layout;

    private LinearLayout plan3Layout;

    private RelativeLayout plan1Frame;

    private RelativeLayout plan2Frame;

    private RelativeLayout plan3Frame;

    private TextView plan1Months;

    private TextView plan2Months;

    private TextView plan3Months;

    private TextView plan1Title;

    private TextView plan2Title;

    private TextView plan3Title;

    private TextView plan1Price;

    private TextView plan2Price;

    private TextView plan3Price;

    private TextView plan1Monthly;

    private TextView plan2Monthly;

    private TextView plan3Monthly;

    private TextView plan1Daily;

    private TextView plan2Daily;

    private TextView plan3Daily;

    private TextView plan1Discount;

    private TextView plan2Discount;

    private TextView plan3Discount;

    private LinearLayout alipayButton;

    private LinearLayout wechatButton;

    private ImageView alipayIcon;

    private ImageView wechatIcon;

    private TextView alipayLabel;

    private TextView wechatLabel;

    private ViewPager carouselPager;

    private TextView carouselTitle;

    private TextView carouselSentence;

    private ViewpagerDotView carouselDots;

    /**
     * One ImageView per carousel entry, filled in onSubscribeInfoLoaded and handed to the pager
     * adapter; its size is the modulus used in onPageSelected.
     */
    private List<ImageView> carouselViews;

    private VipOrderPresenter presenter;

    /**
     * Last subscription info received, null until the presenter answers; read later by selectPlan,
     * onPageSelected and onPaySuccess.
     */
    private VipSubscribeInfo subscribeInfo;

    /**
     * The carousel entry whose sort value equals this intent extra becomes the first page shown; 0
     * when the extra is absent.
     */
    private int initialSort;

    /**
     * When false, the handler still receives the first scheduled message but neither advances the
     * pager nor reschedules, so the loop ends there.
     */
    private boolean autoPlay;

    private static int MSG_AUTO_SCROLL = 51;

    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_SCROLL) {
                if (autoPlay) {
                    // The index is only incremented here; onPageSelected reduces whatever page
                    // gets selected modulo the number of carousel views.
                    int nextIndex = carouselPager.getCurrentItem() + 1;
                    carouselPager.setCurrentItem(nextIndex);
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 1000 * 3);
                }
            }
        }
    };

    // 拉起微信支付后置为true，回到页面时若支付回调还没到，就弹出重试弹窗
    private boolean awaitingResume = false;

    // 支付渠道：1=支付宝；2=微信；5=华为；6=Google
    int payChannel = 2;

    // 重试弹窗是否正在显示
    boolean panelShown = false;

    // 是否正在执行收起动画
    private boolean closing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the presenter is created because presenter callbacks write into
        // them. The carousel list, placeholders and intent extras set by readIntent are read when
        // subscription info arrives. Listeners are attached last.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityPurchaseVip);
        StatusBarUtil.setTransparentFlags(PurchaseVipActivity.this);
        bindViews();
        initPresenter();
        readIntent();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        // Removing the pending message stops the auto-scroll loop from driving the pager after the
        // activity is gone.
        autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        super.onDestroy();
    }

    public void initPresenter() {
        // Attaches this activity as the VipOrderView before requesting subscription info, whose
        // result is handled in onSubscribeInfoLoaded.
        presenter = new VipOrderPresenter(this);
        presenter.attachView(this);
        presenter.loadSubscribeInfo();
    }

    public void bindViews() {
        rootLayout = (RelativeLayout) findViewById(IdRes2.rootLayout);
        maskView = findViewById(IdRes2.maskView);
        sheetLayout = (LinearLayout) findViewById(IdRes2.sheetLayout);

        plan1Layout = (LinearLayout) findViewById(IdRes2.plan1Layout);
        plan2Layout = (LinearLayout) findViewById(IdRes2.plan2Layout);
        plan3Layout = (LinearLayout) findViewById(IdRes2.plan3Layout);

        plan1Frame = (RelativeLayout) findViewById(IdRes2.plan1Frame);
        plan2Frame = (RelativeLayout) findViewById(IdRes2.plan2Frame);
        plan3Frame = (RelativeLayout) findViewById(IdRes2.plan3Frame);

        plan1Months = (TextView) findViewById(IdRes2.plan1Months);
        plan2Months = (TextView) findViewById(IdRes2.plan2Months);
        plan3Months = (TextView) findViewById(IdRes2.plan3Months);
        plan1Title = (TextView) findViewById(IdRes2.plan1Title);
        plan2Title = (TextView) findViewById(IdRes2.plan2Title);
        plan3Title = (TextView) findViewById(IdRes2.plan3Title);
        plan1Price = (TextView) findViewById(IdRes2.plan1Price);
        plan2Price = (TextView) findViewById(IdRes2.plan2Price);
        plan3Price = (TextView) findViewById(IdRes2.plan3Price);
        plan1Monthly = (TextView) findViewById(IdRes2.plan1Monthly);
        plan2Monthly = (TextView) findViewById(IdRes2.plan2Monthly);
        plan3Monthly = (TextView) findViewById(IdRes2.plan3Monthly);
        plan1Daily = (TextView) findViewById(IdRes2.plan1Daily);
        plan2Daily = (TextView) findViewById(IdRes2.plan2Daily);
        plan3Daily = (TextView) findViewById(IdRes2.plan3Daily);
        plan1Discount = (TextView) findViewById(IdRes2.plan1Discount);
        plan2Discount = (TextView) findViewById(IdRes2.plan2Discount);
        plan3Discount = (TextView) findViewById(IdRes2.plan3Discount);

        alipayButton = (LinearLayout) findViewById(IdRes2.alipayButton);
        wechatButton = (LinearLayout) findViewById(IdRes2.wechatButton);
        alipayIcon = (ImageView) findViewById(IdRes2.alipayIcon);
        wechatIcon = (ImageView) findViewById(IdRes2.wechatIcon);
        alipayLabel = (TextView) findViewById(IdRes2.alipayLabel);
        wechatLabel = (TextView) findViewById(IdRes2.wechatLabel);

        carouselPager = (ViewPager) findViewById(IdRes2.carouselPager);
        carouselTitle = (TextView) findViewById(IdRes2.carouselTitle);
        carouselSentence = (TextView) findViewById(IdRes2.carouselSentence);
        carouselDots = (ViewpagerDotView) findViewById(IdRes2.carouselDots);

        // Posted 100 ms later so the sheet has been laid out and getHeight returns its real size.
        // Mask and sheet are first pushed down by that height, off the bottom, and then slid up to
        // 0 while the background fades in.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.setTranslationY(sheetLayout.getHeight());
                sheetLayout.setTranslationY(sheetLayout.getHeight());
                showSheet(true);
            }
        }, 100);
    }

    private void readIntent() {
        Intent intent = getIntent();
        initialSort = intent.getIntExtra("sort", 0);
        autoPlay = intent.getBooleanExtra("isAutoPlay", false);
        //实例化轮播控制参数
        carouselViews = new ArrayList<ImageView>();
        // Dot colors are ARGB ints; width and spacing are 12 dp each, converted to pixels.
        carouselDots.setDotColor(0xb3cccccc);
        carouselDots.setDotSelectedColor(0xff333333);
        carouselDots.setDotWidth(ViewUtils.dpToPx(12));
        carouselDots.setDotSpacing(ViewUtils.dpToPx(12));
        placeholderImages = new int[]{
                DrawableIds.vipCarousel1,
                DrawableIds.vipCarousel2,
                DrawableIds.vipCarousel3,
                DrawableIds.vipCarousel4,
                DrawableIds.vipCarousel5,
                DrawableIds.vipCarousel6,
                DrawableIds.vipCarousel7,
                DrawableIds.vipCarousel8,
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        plan1Layout.setOnClickListener(this);
        plan2Layout.setOnClickListener(this);
        plan3Layout.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        // The sheet gets its own click listener, which matches no branch in onClick, so taps
        // inside the sheet are consumed there instead of reaching rootLayout and closing the page.
        sheetLayout.setOnClickListener(this);
        carouselPager.addOnPageChangeListener(this);
        // 点击空白处收起sheet
        rootLayout.setOnClickListener(this);
        maskView.setClickable(true);
        // The mask follows a vertical drag: only downward movement shifts it and the sheet, and on
        // release the sheet either springs back or the page closes.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used so the offset is not distorted by the
                        // mask itself moving under the finger.
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragOffset = event.getRawY() - touchStartY;
                        // Upward drags are ignored, so the sheet never rises above its resting
                        // position.
                        if (dragOffset >= 0) {
                            sheetLayout.setTranslationY(dragOffset);
                            maskView.setTranslationY(dragOffset);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The threshold is a third of the sheet height. With a 900 px sheet,
                        // releasing at 250 px snaps back, while releasing at 400 px closes the
                        // page.
                        if (sheetLayout.getTranslationY() < sheetLayout.getHeight() / 3.f) {
                            // Passing false animates only the translations back to 0 and leaves
                            // the background color as it is.
                            showSheet(false);
                        } else {
                            onBackPressed();
                        }
                        break;
                }
                // Returning true consumes every event, including ACTION_DOWN, so the later MOVE
                // and UP events keep arriving at this listener.
                return true;
            }
        });
    }

    /**
     * Written by the payment callback on whatever thread it runs and read on the UI thread, hence
     * volatile; requestOrder clears both before each payment.
     */
    private volatile int payResultCode;
    private volatile String payResultMessage;

    // 回调线程不确定，结果统一在UI线程处理
    private PayManager.PayCallback payCallback = new PayManager.PayCallback() {
        @Override
        public void onFinished(int status, @Nullable String orderId) {
            payResultCode = status;
            payResultMessage = orderId;
            // Clearing the flag tells onResume that the callback arrived, so onResume must not
            // open the retry dialog itself.
            awaitingResume = false;
            // On the main thread the result is handled at once; otherwise the same handling is
            // posted through runOnUiThread because it touches views. Code 0 means success, and any
            // other code opens the retry dialog.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (payResultCode == 0) {
                    onPaySuccess();
                } else if (payResultCode == -1) {
                    startPay();
                } else {
                    startPay();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (payResultCode == 0) {
                            onPaySuccess();
                        } else if (payResultCode == -1) {
                            startPay();
                        } else {
                            startPay();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTransparentFlags(this);
        // Set only when WeChat payment starts. If the user comes back before the callback clears
        // it, the retry dialog is shown. It is cleared first so a later resume does not show the
        // dialog again.
        if (awaitingResume) {
            awaitingResume = false;
            startPay();
        }
    }

    float touchStartY;
    float dragOffset;

    @Override
    public void onBackPressed() {
        hideSheet();
    }

    /**
     * Taken from is_first in the subscription info and reported as first_buy on success; stays
     * true when no info arrived.
     */
    private boolean firstBuy = true;

    /**
     * Plan cards only change the selection. Both payment buttons follow one flow: check the
     * network, record the channel, replace the chosen icon with a spinner, dim the other button,
     * disable both buttons and all plan cards, then ask the presenter for an order for the current
     * goodsId.
     */
    @Override
    public void onClick(View v) {
        if (v == plan1Layout) {
            selectPlan(1);
        } else if (v == plan2Layout) {
            selectPlan(2);
        } else if (v == plan3Layout) {
            selectPlan(3);
        } else if (v == alipayButton) {
            if (ViewUtils.isNetworkAvailable(this)) {

                payChannel = 1;
                alipayIcon.setImageResource(DrawableIds.payLoading);
                showPayLoading(alipayIcon);
                alipayLabel.setText("获取中");
                wechatButton.setAlpha(0.3f);
                alipayButton.setClickable(false);
                wechatButton.setClickable(false);
                plan1Layout.setClickable(false);
                plan2Layout.setClickable(false);
                plan3Layout.setClickable(false);
                presenter.createOrder("" + goodsId, payChannel);
                StatHelper.onEventRes(PurchaseVipActivity.this, StringRes2.vipAlipayClick);
                logPayClick();
            } else {
                ToastUtils.show(PurchaseVipActivity.this, "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT);
            }
        } else if (v == wechatButton) {
            if (ViewUtils.isNetworkAvailable(this)) {
                // Checked before any state changes, so a missing client leaves the buttons
                // untouched.
                if (!PayHelper.isWechatInstalled(this)) {
                    ToastUtils.show(this, "未安装微信客户端或版本过低", Toast.LENGTH_SHORT);
                    return;
                }
                payChannel = 2;
                wechatIcon.setImageResource(DrawableIds.payLoading);
                showPayLoading(wechatIcon);
                wechatLabel.setText("获取中");
                alipayButton.setAlpha(0.3f);
                wechatButton.setClickable(false);
                alipayButton.setClickable(false);
                plan1Layout.setClickable(false);
                plan2Layout.setClickable(false);
                plan3Layout.setClickable(false);
                // Only the WeChat path sets this flag; onResume uses it to notice a return to this
                // screen without a payment result.
                awaitingResume = true;
                presenter.createOrder("" + goodsId, payChannel);
                StatHelper.onEventRes(PurchaseVipActivity.this, StringRes2.vipWechatClick);
                logPayClick();
            } else {
                ToastUtils.show(PurchaseVipActivity.this, "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT);
            }
        } else if (v == rootLayout) {
            onBackPressed();
        }
    }

    @Override
    public void onOrderCreated(final CreateOrderInfo orderInfo) {
        // payChannel still holds the channel chosen in onClick, because the buttons stay disabled
        // until they are reset.
        requestOrder(orderInfo.order_no, payChannel);
    }

    @Override
    public void onOrderFailed(final CreateOrderInfo orderInfo, int code, String message) {
        // A code of 0 changes nothing here, so the buttons stay in their loading state. Any other
        // code restores them and shows the message when one is present.
        if (code != 0) {
            resetPayButtons();
            if (message != null) {
                ToastUtils.show(PurchaseVipActivity.this, message, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onSubscribeInfoLoaded(VipSubscribeInfo subscribeInfo) {
        // The info is stored even when null, so selectPlan and onPageSelected can check it.
        this.subscribeInfo = subscribeInfo;
        if (subscribeInfo != null)
            firstBuy = subscribeInfo.is_first;
        if (subscribeInfo != null && subscribeInfo.plans != null) {
            // Plans are read at fixed positions 0, 1 and 2, one per card, so the list is expected
            // to hold at least three entries.
            VipSubscribeInfo.Plans plan1 = subscribeInfo.plans.get(0);
            VipSubscribeInfo.Plans plan2 = subscribeInfo.plans.get(1);
            VipSubscribeInfo.Plans plan3 = subscribeInfo.plans.get(2);

            if (plan1 != null) {
                // goodsId starts at the first plan, but selectPlan(2) at the end of this method
                // replaces it with the second plan's id.
                goodsId = plan1.goods_id;
                plan1Months.setText("" + plan1.mouth);
                // A listed amount above the actual amount adds the special-offer prefix. For
                // example, show 30 and actual 18 give 特惠￥18, while equal amounts give ￥18.
                if (plan1.show_amount > plan1.actual_amount) {
                    plan1Price.setText("特惠￥" + plan1.actual_amount);
                } else {
                    plan1Price.setText("￥" + plan1.actual_amount);
                }
                plan1Monthly.setText("￥" + plan1.monthly_payment + "/月");
                plan1Daily.setText("低至￥" + plan1.daily_payment + "/天");
            }
            if (plan2 != null) {
                plan2Months.setText("" + plan2.mouth);
                if (plan2.show_amount > plan2.actual_amount) {
                    plan2Price.setText("特惠￥" + plan2.actual_amount);
                } else {
                    plan2Price.setText("￥" + plan2.actual_amount);
                }
                plan2Monthly.setText("￥" + plan2.monthly_payment + "/月");
                plan2Daily.setText("低至￥" + plan2.daily_payment + "/天");
                // Discount text is written only when a non-empty title exists; its visibility is
                // left to selectPlan.
                if (plan2.discount != null && !TextUtils.isEmpty(plan2.discount.title)) {
                    plan2Discount.setText(plan2.discount.title);
                }
            }

            if (plan3 != null) {
                plan3Months.setText("" + plan3.mouth);
                if (plan3.show_amount > plan3.actual_amount) {
                    plan3Price.setText("特惠￥" + plan3.actual_amount);
                } else {
                    plan3Price.setText("￥" + plan3.actual_amount);
                }
                plan3Monthly.setText("￥" + plan3.monthly_payment + "/月");
                plan3Daily.setText("低至￥" + plan3.daily_payment + "/天");
                if (plan3.discount != null && !TextUtils.isEmpty(plan3.discount.title)) {
                    plan3Discount.setText(plan3.discount.title);
                }
            }
        }
        if (subscribeInfo != null && subscribeInfo.carousel != null) {
            int initItem = 0;

            // The loop does not stop at a match, so if several entries share initialSort the last
            // one becomes the initial page.
            for (int i = 0; i < subscribeInfo.carousel.size(); i++) {
                ImageView imageView = new ImageView(this);
                if (!TextUtils.isEmpty(subscribeInfo.carousel.get(i).image)) {
                    Glide.with(this).load(subscribeInfo.carousel.get(i).image).into(imageView);
                } else {
                    // Only the first eight entries have placeholders; any later entry without a
                    // URL gets resource 0.
                    imageView.setImageResource(i < placeholderImages.length ? placeholderImages[i] : 0);
                }
                carouselViews.add(imageView);
                if (subscribeInfo.carousel.get(i).sort == initialSort) {
                    initItem = i;
                }
            }
            // Dots, title and sentence are set for initItem up front, so the first page is
            // labelled even if no page-change callback fires for it.
            carouselDots.setVisibility(View.VISIBLE);
            carouselDots.setDotCount(subscribeInfo.carousel.size());
            carouselDots.setPosition(initItem);

            //初始化viewpager
            VipPagerAdapter adapter = new VipPagerAdapter(carouselViews);
            carouselPager.setAdapter(adapter);
            carouselPager.setCurrentItem(initItem);
            carouselTitle.setText(subscribeInfo.carousel.get(initItem).title);
            carouselSentence.setText(subscribeInfo.carousel.get(initItem).sentence);
            // Starts the auto-scroll loop; the handler advances pages only when autoPlay is true.
            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 1000 * 3);
        }

        // Plan 2 is always preselected, which also sets goodsId and selectedPlan.
        selectPlan(2);
    }

    /**
     * 1-based index of the highlighted plan card. It is 0 until the first selectPlan call, and
     * logPayClick reports nothing while it is 0.
     */
    private int selectedPlan;
    /**
     * Goods id of the selected plan, sent to both createOrder and PayManager.pay.
     */
    private int goodsId;

    /**
     * recommendPlanId is 1-based and maps to plans.get(id - 1), so selectPlan(3) stores
     * plans.get(2).goods_id. The chosen card gets the selected background and frame, #f9af00 text
     * and a visible daily price. The other two cards get the normal background, no frame, #4f4f4f
     * text, and hidden daily price and discount.
     */
    private void selectPlan(int recommendPlanId) {
        this.selectedPlan = recommendPlanId;
        // While no plans are loaded, goodsId keeps its earlier value and only the visuals change.
        if (subscribeInfo != null && subscribeInfo.plans != null && subscribeInfo.plans.size() > 0) {
            goodsId = subscribeInfo.plans.get(recommendPlanId - 1).goods_id;
        }
        if (recommendPlanId == 1) {
            plan1Layout.setBackgroundResource(DrawableIds.planSelectedBackground);
            plan1Frame.setBackgroundResource(DrawableIds.planSelectedFrame);
            plan1Months.setTextColor(Color.parseColor("#f9af00"));
            plan1Title.setTextColor(Color.parseColor("#f9af00"));
            plan1Price.setTextColor(Color.parseColor("#f9af00"));
            // This method never makes plan 1's discount label visible.
            plan1Daily.setVisibility(View.VISIBLE);

            plan2Layout.setBackgroundResource(DrawableIds.planNormalBackground);
            plan2Frame.setBackground(null);
            plan2Months.setTextColor(Color.parseColor("#4f4f4f"));
            plan2Title.setTextColor(Color.parseColor("#4f4f4f"));
            plan2Price.setTextColor(Color.parseColor("#4f4f4f"));
            plan2Daily.setVisibility(View.GONE);
            plan2Discount.setVisibility(View.GONE);

            plan3Layout.setBackgroundResource(DrawableIds.planNormalBackground);
            plan3Frame.setBackground(null);
            plan3Months.setTextColor(Color.parseColor("#4f4f4f"));
            plan3Title.setTextColor(Color.parseColor("#4f4f4f"));
            plan3Price.setTextColor(Color.parseColor("#4f4f4f"));
            plan3Daily.setVisibility(View.GONE);
            plan3Discount.setVisibility(View.GONE);

        } else if (recommendPlanId == 2) {
            plan1Layout.setBackgroundResource(DrawableIds.planNormalBackground);
            plan1Frame.setBackground(null);
            plan1Months.setTextColor(Color.parseColor("#4f4f4f"));
            plan1Title.setTextColor(Color.parseColor("#4f4f4f"));
            plan1Price.setTextColor(Color.parseColor("#4f4f4f"));
            plan1Daily.setVisibility(View.GONE);
            plan1Discount.setVisibility(View.GONE);

            plan2Layout.setBackgroundResource(DrawableIds.planSelectedBackground);
            plan2Frame.setBackgroundResource(DrawableIds.planSelectedFrame);
            plan2Months.setTextColor(Color.parseColor("#f9af00"));
            plan2Title.setTextColor(Color.parseColor("#f9af00"));
            plan2Price.setTextColor(Color.parseColor("#f9af00"));
            plan2Daily.setVisibility(View.VISIBLE);
            //有折扣字样再显示
            if (subscribeInfo != null && subscribeInfo.plans.size() > 0 && subscribeInfo.plans.get(recommendPlanId - 1).discount != null && !TextUtils.isEmpty(subscribeInfo.plans.get(recommendPlanId - 1).discount.title)) {
                plan2Discount.setVisibility(View.VISIBLE);
            }

            plan3Layout.setBackgroundResource(DrawableIds.planNormalBackground);
            plan3Frame.setBackground(null);
            plan3Months.setTextColor(Color.parseColor("#4f4f4f"));
            plan3Title.setTextColor(Color.parseColor("#4f4f4f"));
            plan3Price.setTextColor(Color.parseColor("#4f4f4f"));
            plan3Daily.setVisibility(View.GONE);
            plan3Discount.setVisibility(View.GONE);

        } else if (recommendPlanId == 3) {

            plan1Layout.setBackgroundResource(DrawableIds.planNormalBackground);
            plan1Frame.setBackground(null);
            plan1Months.setTextColor(Color.parseColor("#4f4f4f"));
            plan1Title.setTextColor(Color.parseColor("#4f4f4f"));
            plan1Price.setTextColor(Color.parseColor("#4f4f4f"));
            plan1Daily.setVisibility(View.GONE);
            plan1Discount.setVisibility(View.GONE);

            plan2Layout.setBackgroundResource(DrawableIds.planNormalBackground);
            plan2Frame.setBackground(null);
            plan2Months.setTextColor(Color.parseColor("#4f4f4f"));
            plan2Title.setTextColor(Color.parseColor("#4f4f4f"));
            plan2Price.setTextColor(Color.parseColor("#4f4f4f"));
            plan2Daily.setVisibility(View.GONE);
            plan2Discount.setVisibility(View.GONE);

            plan3Layout.setBackgroundResource(DrawableIds.planSelectedBackground);
            plan3Frame.setBackgroundResource(DrawableIds.planSelectedFrame);
            plan3Months.setTextColor(Color.parseColor("#f9af00"));
            plan3Title.setTextColor(Color.parseColor("#f9af00"));
            plan3Price.setTextColor(Color.parseColor("#f9af00"));
            plan3Daily.setVisibility(View.VISIBLE);
            //有折扣字样再显示
            if (subscribeInfo != null && subscribeInfo.plans.size() > 0 && subscribeInfo.plans.get(recommendPlanId - 1).discount != null && !TextUtils.isEmpty(subscribeInfo.plans.get(recommendPlanId - 1).discount.title)) {
                plan3Discount.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onPageSelected(int i) {
        // The pager index is reduced modulo the number of views, so with 5 views index 7 maps to
        // entry 2, whose title and sentence are shown.
        int position = i % carouselViews.size();
        if (subscribeInfo != null && subscribeInfo.carousel != null) {
            carouselTitle.setText(subscribeInfo.carousel.get(position).title);
            carouselSentence.setText(subscribeInfo.carousel.get(position).sentence);
        }
        // The first and last positions move the indicator with setPosition, while middle positions
        // use setNext.
        if (position == 0 || position == carouselViews.size() - 1) {
            carouselDots.setPosition(position);
        } else {
            carouselDots.setNext(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Opens the retry dialog. panelShown stops a second call from stacking another dialog until
     * the dismiss listener clears it. Buttons are reset first so the user can also pick another
     * channel. Confirming creates a new order with the current goodsId and payChannel, which leads
     * back into onOrderCreated.
     */
    private void startPay() {
        if (!panelShown) {
            panelShown = true;
            StatusBarUtil.setTransparentFlags(this);
            resetPayButtons();
            StatHelper.onPageStartRes(this, StringRes2.vipPayRetryPage);
            DialogUtils.showContentConfirmDialog(PurchaseVipActivity.this, rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.onEventRes(PurchaseVipActivity.this, StringRes2.vipPayRetryClick);
                    presenter.createOrder("" + goodsId, payChannel);
                }
            }, new DismissListener() {
                @Override
                public void onDismiss() {
                    panelShown = false;
                }
            });
        }
    }

    /**
     * Reports the purchase with first_buy, buy_price and a channel label; codes 1, 2, 5 and 6 each
     * have a label and other codes add none. It then stores the VIP flag, posts VIP_PAY_SUCCEED on
     * the event bus, sets a result carrying is_pay_success and closes through the sheet animation.
     */
    private void onPaySuccess() {
        //支付成功运营统计
        HashMap<String, String> map = new HashMap<>();
        if (firstBuy) {
            map.put("first_buy", "是");
        } else {
            map.put("first_buy", "否");
        }
        // selectedPlan is 1-based, so plan 2 reads plans.get(1).actual_amount.
        map.put("buy_price", subscribeInfo.plans.get(selectedPlan - 1).actual_amount + "");
        switch (payChannel) {
            case 6:
                map.put("payment_channel", "Google");
                break;
            case 1:
                map.put("payment_channel", "支付宝");
                break;
            case 2:
                map.put("payment_channel", "微信");
                break;
            case 5:
                map.put("payment_channel", "华为");
                break;
        }
        StatsReporter.reportVip(this, map);
        ToastUtils.show(this, "支付成功", Toast.LENGTH_SHORT);
        UserPrefs.setVip(this, true);
        EventBus.getDefault().post(new EventMessage(EventId.VIP_PAY_SUCCEED, 0));
        Intent intent = new Intent();
        intent.putExtra("is_pay_success", true);
        setResult(0x1110, intent);
        onBackPressed();
    }

    private void requestOrder(String orderId, int payType) {
        // The shared PayManager is released before every payment, and the result fields are
        // cleared, so they do not hold values from an earlier attempt.
        PayManager.getInstance().release();
        payResultCode = 0;
        payResultMessage = null;
        PayManager.getInstance().pay(this, UserPrefs.getUserId(this), UserPrefs.getToken(this), orderId, goodsId + "", payType, payCallback);
    }

    private void showPayLoading(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.setImageResource(DrawableIds.payLoading);
        // The spin stays on the icon until cancelIconAnimation removes it in resetPayButtons.
        view.startAnimation(ViewUtils.createDefaultSpinAnimation());
    }

    private void cancelIconAnimation(ImageView view) {
        // Returns early when no animation is attached; otherwise cancels, resets and detaches it,
        // so the restored icon is drawn without rotation.
        if (view.getAnimation() == null) {
            return;
        }
        view.getAnimation().cancel();
        view.getAnimation().reset();
        view.clearAnimation();
    }

    /**
     * Undoes the loading state set in onClick: idle icons and labels, full opacity, clickable
     * payment buttons and re-enabled plan cards.
     */
    private void resetPayButtons() {
        cancelIconAnimation(alipayIcon);
        cancelIconAnimation(wechatIcon);
        alipayIcon.setImageResource(DrawableIds.alipayIcon);
        alipayLabel.setText("支付宝获取");
        wechatIcon.setImageResource(DrawableIds.wechatIcon);
        wechatLabel.setText("微信获取");
        wechatButton.setAlpha(1.f);
        alipayButton.setAlpha(1.f);
        alipayButton.setClickable(true);
        wechatButton.setClickable(true);
        plan1Layout.setClickable(true);
        plan2Layout.setClickable(true);
        plan3Layout.setClickable(true);
    }

    /**
     * Animates mask and sheet from their current translation back to 0 over 300 ms. The background
     * animates from transparent to the dim color but is applied only when fadeBackground is true,
     * so the drag snap-back leaves the background untouched.
     */
    private void showSheet(boolean fadeBackground) {
        maskView.setVisibility(View.VISIBLE);
        sheetLayout.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();// 组合动画
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator bgAnim = ValueAnimator.ofInt(0x00000000, getResources().getColor(ColorRes2.sheetDimBackground));
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (fadeBackground)
                    rootLayout.setBackgroundColor(value);
            }
        });
        // ArgbEvaluator interpolates each color channel separately; plain int interpolation
        // between two colors would produce unrelated colors along the way.
        bgAnim.setEvaluator(new ArgbEvaluator());
        ObjectAnimator maskYAnim = ObjectAnimator.ofFloat(maskView, "translationY", maskView.getTranslationY(), 0);
        ObjectAnimator sheetYAnim = ObjectAnimator.ofFloat(sheetLayout, "translationY", sheetLayout.getTranslationY(), 0);
        animatorSet.playTogether(bgAnim, sheetYAnim, maskYAnim);
        animatorSet.start();
    }

    private final int sheetMargin = ViewUtils.dpToPx(40);

    private void hideSheet() {
        // closing turns repeat calls from back presses, outside taps or drag release into no-ops
        // while the 200 ms exit runs.
        if (closing) {
            return;
        }
        closing = true;
        AnimatorSet animatorSet = new AnimatorSet();// 组合动画
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ValueAnimator bgAnim = ValueAnimator.ofInt(0x80000000, 0x00000000);
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(value);
            }
        });
        bgAnim.setEvaluator(new ArgbEvaluator());
        // Mask and sheet slide down by the sheet height, which moves them fully off the bottom as
        // at the start.
        ObjectAnimator maskYAnim = ObjectAnimator.ofFloat(maskView, "translationY", maskView.getTranslationY(), sheetLayout.getHeight());
        ObjectAnimator sheetYAnim = ObjectAnimator.ofFloat(sheetLayout, "translationY", sheetLayout.getTranslationY(), sheetLayout.getHeight());
        animatorSet.playTogether(bgAnim, sheetYAnim, maskYAnim);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The activity finishes only after the slide-out ends, and
                // overridePendingTransition(0, 0) stops a window animation from following it.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    // 按所选套餐上报支付点击
    private void logPayClick() {
        // Any value other than 1 to 3, including 0 before a plan is chosen, reports nothing.
        switch (selectedPlan) {
            case 1:
                StatHelper.onEventRes(this, StringRes2.vipPlan1PayClick);
                break;
            case 2:
                StatHelper.onEventRes(this, StringRes2.vipPlan2PayClick);
                break;
            case 3:
                StatHelper.onEventRes(this, StringRes2.vipPlan3PayClick);
                break;
        }
    }
}
