/*
 * Shows one matched user as a scrolling card: a header view (cardTop), a paged list of that user's
 * works, and, once paging ends, a footer view (cardFooter). OpusListPresenter loads pages and
 * calls back into showOpusList or showMessage; the first reply replaces the list and later replies
 * append to it. Each scroll drives a LocationProgressBar. Its thumb ratio and progress come from
 * an estimate of the total content height that getRecyclerViewVerticalLength computes. Each scroll
 * also slides and fades a say-hi button. The constructor registers with EventBus and possibly a
 * ContentObserver, so callers must call release when the card is discarded; bindUser is what
 * starts loading and installs the scroll listener.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.opus.OpusListPresenter;
import com.elnenor.socialitylib.mine.opus.OpusListView;
import com.elnenor.socialitylib.mine.adapter.MineOpusAdapter;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.LocationProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OpusListView so the presenter attached in initPresenter can deliver pages and errors
 * to this view.
 */
public class CardItemView extends RelativeLayout implements OpusListView {
    /**
     * Forwarded to the header and footer in setOnMatchClickListener; the say-hi button itself only
     * reaches onSayHiClick through sayHiClick.
     */
    MatchClickListener matchClickListener;
    /**
     * An anonymous subclass refreshes the progress thumb after every layout pass; getTotalSize,
     * getMaxPosition and maxPosition feed the height estimate.
     */
    private OffsetLinearLayoutManager layoutManager;
    private LoadMoreRecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * 头部
     */
    public MatchCardItemTop cardTop;

    /**
     * 底部
     */
    private MatchCardItemFooter cardFooter;

    /**
     * 打招呼按钮
     */
    private ImageView sayHiButton;

    /**
     * Wraps MineOpusAdapter with cardTop as header at adapter position 0, so opusList index i is
     * adapter position i + 1 everywhere below.
     */
    private HeaderAndFooterWrapper adapter;
    /**
     * 作品列表
     */
    private ArrayList<OpusDetailInfo> opusList;
    /**
     * Attached in initPresenter and detached in release.
     */
    private OpusListPresenter presenter;
    private Context context;
    /**
     * 下一页作品列表的art_id
     */
    private int lastArtId;
    /**
     * Set while the first-page request is pending and used both to block a duplicate first-page
     * request and, in showOpusList, to choose replace over append; cleared on an empty reply or an
     * error.
     */
    private boolean loadingMore;
    private String userId;
    private MatchOppSexInfo.MatchUserInfo userInfo;
    private boolean showSayHi;
    private int scrollPosition;
    private boolean isFriend;
    /**
     * Overwritten from computeVerticalScrollOffset on every scroll; drives progress, the progress
     * bar lift and the say-hi translation.
     */
    int scrollOffset = 0;
    /**
     * Returned as is from onInterceptTouchEvent, so while true every touch is taken from the
     * children.
     */
    private boolean interceptTouch = false;

    //打招呼按钮透明度，隐藏完成
    private boolean sayHiHiding = false;
    //打招呼按钮透明度，显示完成
    private boolean sayHiShowing = false;
    //是否接近滚动底部
    private boolean nearBottom = false;
    /**
     * Set whenever content height may have changed (new data, header expand or collapse) so the
     * next scroll recomputes the thumb ratio once instead of on every event.
     */
    private boolean needProgressUpdate = true;

    //导航栏状态改变时重新计算打招呼按钮的最大位移
    ContentObserver navObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Room below the button: screen height minus its window top, its height and a fixed
            // 124-unit margin; e.g. 2000 - 1500 - 100 - 150 = 250 if the margin converts to 150
            // px.
            int translation = screenHeight - windowTop - sayHiButton.getHeight() - ViewUtils.getRealPixelHeight(124);
            if (!ViewUtils.isNavigationBarShowing(getContext())) {
                // With the bar hidden the room grows; a button pinned at the old limit is no
                // longer at the limit, so the flag is cleared and the next scroll repositions it.
                if (maxTranslationY < translation && sayHiTranslated) {
                    sayHiTranslated = false;
                }
                maxTranslationY = translation;
            } else {
                // With the bar shown the room shrinks by its height, and a pinned button is moved
                // at once so it stays above the bar.
                maxTranslationY = translation - navBarHeight;
                if (sayHiTranslated) {
                    sayHiButton.setTranslationY(maxTranslationY);
                }
            }
        }
    };

    /**
     * Largest downward translation of the say-hi button; zero until the posted runnable in
     * initViews has measured the button.
     */
    private int maxTranslationY;
    private int screenHeight;
    private int statusBarHeight;
    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Screen, status bar and navigation bar heights are read before initViews because the posted
     * runnable and the observer use them; the EventBus registration here is undone in release.
     */
    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenHeight = ViewUtils.getScreenHeight();
        statusBarHeight = ViewUtils.getStatusBarHeight(context);
        navBarHeight = DisplayUtils.getNavigationBarHeight(getContext());
        initViews(context);
        EventBus.getDefault().register(this);
        initPresenter();
    }

    private void initViews(Context context) {
        setClickable(true);
        inflater = LayoutInflater.from(context);
        // The inflated tree becomes this view's child, which is why the findViewById calls below
        // can reach its recycler, button and progress bar.
        addView(inflater.inflate(ResourceIds.socialitylib_layout_card_item, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //顶部
        cardTop = new MatchCardItemTop(context);
        cardTop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //底部
        cardFooter = new MatchCardItemFooter(context);
        cardFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //图片作品列表
        recyclerView = (LoadMoreRecyclerView) findViewById(IdRes2.recycler_view);
        opusList = new ArrayList<>();
        layoutManager = new OffsetLinearLayoutManager(context) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Thumb ratio is visible height over estimated total; e.g. a 1200 px viewport over
                // 4800 px of content gives a thumb of 0.25.
                int max = getRecyclerViewVerticalLength();
                int offset = layoutManager.getHeight();
                progressBar.setThumbRatio(offset * 1.0f / max, 0);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        cardTop.setRecyclerView(recyclerView);
        MineOpusAdapter mineOpusAdapter = new MineOpusAdapter(context, opusList);
        mineOpusAdapter.setShowEmptyView(false);
        mineOpusAdapter.setPageIn(2);
        adapter = new HeaderAndFooterWrapper(mineOpusAdapter);
        // The header scrolls with the works as list position 0.
        adapter.addHeaderView(cardTop);
        recyclerView.setAdapter(adapter);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        float radius = ViewUtils.dp2px(getContext(), 12);
        drawable.setCornerRadius(radius);
        // Four evenly spaced stops: the top third is transparent white, it fades between one third
        // and two thirds, and the bottom third is opaque white.
        drawable.setColors(new int[]{Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(255, 0xff, 0xff, 0xff), Color.argb(255, 0xff, 0xff, 0xff)});
        recyclerView.setBackground(drawable);
        sayHiButton = (ImageView) findViewById(IdRes2.say_hi_button);
        progressBar = (LocationProgressBar) findViewById(IdRes2.progress_bar);
        //监听导航栏状态改变
        if (ViewUtils.hasNavigationBar(context)) {
            context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true, navObserver);
        }
        // Posted so it runs after layout, when getLocationInWindow and getHeight return real
        // values; initialized limits the measurement to the first run. The limit is screen height
        // minus the button's window top, its height and the 124-unit margin, less the navigation
        // bar height while that bar is showing.
        sayHiButton.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    int[] coord = new int[2];
                    sayHiButton.getLocationInWindow(coord);
                    windowTop = coord[1];
                    maxTranslationY = screenHeight - windowTop - sayHiButton.getHeight();
                    maxTranslationY -= ViewUtils.getRealPixelHeight(124);
                    if (ViewUtils.hasNavigationBar(getContext())) {
                        if (ViewUtils.isNavigationBarShowing(getContext())) {
                            maxTranslationY -= navBarHeight;
                        }
                    }
                    initialized = true;
                }
            }
        });

        //加载更多监听
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //上拉上拉加载更多
                if (!loadingMore && opusList != null && opusList.size() > 0) {
                    // loadingMore stays false here, so showOpusList appends this page.
                    presenter.loadUserOpusPage(userId, false, lastArtId);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
        //头部展开事件监听
        cardTop.setExpandListener(new CardUserInfoView.ExpandListener() {
            @Override
            public void onExpand(int offset) {
                needProgressUpdate = true;
            }

            @Override
            public void onCollapse(int offset) {
                needProgressUpdate = true;
                scrollOffset = scrollOffset + offset;
            }
        });
    }

    private boolean initialized;
    private int windowTop;
    private AnimatorSet scaleAnimatorSet;


    /**
     * 打招呼按钮活动缩放动画
     */
    private void playScaleAnimation(View view) {
        // Cancelling the previous set keeps a single pulse running on the button.
        if (scaleAnimatorSet != null) {
            scaleAnimatorSet.cancel();
        }
        AnimatorSet mAnimatorSet = new AnimatorSet();
        scaleAnimatorSet = mAnimatorSet;
        // Each pass takes 700 ms and reverses forever between scale 1 and 1.12 on both axes, until
        // cancelled here again or in release.
        mAnimatorSet.setDuration(700);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "ScaleX", new float[]{1F, 1.12F});
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "ScaleY", new float[]{1F, 1.12F});
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSet.playTogether(anim1, anim2);
        mAnimatorSet.start();
    }

    private void initPresenter() {
        // An art id of 0 is what loadFirstPage also passes for the first page.
        lastArtId = 0;
        presenter = new OpusListPresenter(context);
        presenter.attachView(this);
    }


    /**
     * 首次加载第一页数据
     */
    public void loadFirstPage() {
        recyclerView.scrollTo(0, 0);
        // A null userId (before bindUser) or a pending first-page request makes this a no-op.
        if (!loadingMore && userId != null) {
            loadingMore = true;
            //首次加载第一页
            presenter.loadUserOpusPage(userId, true, 0);
        }
    }

    /**
     * 注销eventBus,释放presenter数据
     */
    public void release() {
        // Undoes the constructor's EventBus registration and the observer registration; without it
        // EventBus keeps a reference to this view.
        presenter.detachView();
        EventBus.getDefault().unregister(this);
        context.getContentResolver().unregisterContentObserver(navObserver);
        if (scaleAnimatorSet != null) {
            scaleAnimatorSet.cancel();
        }
    }

    /**
     * Binds at most once: if a user with non-empty userId and nickName is already bound, later
     * calls are ignored. Only position 0 starts loading here. Each call that passes the guard adds
     * another scroll listener.
     */
    public void bindUser(MatchOppSexInfo.MatchUserInfo userInfo, int position) {
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.userId) && !TextUtils.isEmpty(this.userInfo.nickName)) {
            return;
        }
        this.userInfo = userInfo;
        userId = userInfo.userId;
        if (position == 0) {
            loadFirstPage();
        }
        cardTop.bindUserInfo(userInfo, position);
        cardFooter.bind(userInfo, position);

        updateSayHi(position);

        setupScrollListener();
    }


    /**
     * The listener hears onSayHiClick only when checkPermissions returns true for
     * cartoonPermissions.
     */
    private final OnClickListener sayHiClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //权限
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                if (matchClickListener != null) {
                    matchClickListener.onSayHiClick();
                }
            }
        }
    };

    /**
     * The pulse starts 300 ms later, and only for position 0, a friend, and a user with a positive
     * common_dating_field_count.
     */
    private void updateSayHi(int position) {
        if (showSayHi) {
            sayHiButton.setVisibility(VISIBLE);
            sayHiButton.setOnTouchListener(ViewUtils.getScaleTouchListener());
            sayHiButton.setOnClickListener(sayHiClick);
            if (userInfo.common_dating_field_count > 0 && isFriend && position == 0) {
                sayHiButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playScaleAnimation(sayHiButton);
                    }
                }, 300);
            }
        } else {
            sayHiButton.setVisibility(GONE);
        }
    }

    private int navBarHeight;
    private LocationProgressBar progressBar;

    /**
     * 设置滚动监听器
     */
    private void setupScrollListener() {
        // The 30 ms delay lets the list lay out before the first thumb ratio is computed.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int offset = layoutManager.getHeight();
                int max = getRecyclerViewVerticalLength();
                progressBar.setThumbRatio(offset * 1.0f / max, 0);
            }
        }, 30);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = layoutManager.computeVerticalScrollOffset(null);
                int max = getRecyclerViewVerticalLength();
                if (needProgressUpdate) {
                    needProgressUpdate = false;
                    int offset = layoutManager.getHeight();
                    progressBar.setThumbRatio(offset * 1.0f / max, 0);
                }
                // Progress is scroll offset over estimated total length.
                progressBar.setProgress(scrollOffset * 1.0f / max);
                // The progress bar rises with the content for the first 100 scaled pixels, then
                // stays where it is.
                if (scrollOffset <= ViewUtils.scaleToScreenWidth(100)) {
                    progressBar.setTranslationY(-scrollOffset);
                }
                if (showSayHi) {
                    // The button moves down twice as fast as the content scrolls, capped at
                    // maxTranslationY; with a cap of 600, an offset of 200 gives 400, and an
                    // offset of 350 gives 600 and marks it pinned.
                    int translationY = scrollOffset * 2 > maxTranslationY ? maxTranslationY : scrollOffset * 2;
                    sayHiTranslated = scrollOffset * 2 > maxTranslationY;
                    sayHiButton.setTranslationY(translationY);

                    // max minus viewport height is the furthest reachable offset, so this is true
                    // within 350 dp of the end; e.g. max 5000, height 1500 and 350 dp = 1050 px
                    // hide the button from offset 2450.
                    if (scrollOffset > 0 && scrollOffset >= max - layoutManager.getHeight() - ViewUtils.dp2px(getContext(), 350)) {
                        // The fade-out starts only once per approach to the bottom; returning also
                        // skips the nearBottom update below for this event.
                        if (sayHiHiding) {
                            return;
                        }
                        sayHiHiding = true;
                        sayHiShowing = false;
                        sayHiButton.clearAnimation();
                        AlphaAnimation animation = ViewUtils.createAlphaAnimation(1.00f, 0.00f, 200);
                        sayHiButton.startAnimation(animation);
                        animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                sayHiButton.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    } else {
                        // A fade-in starts only when the button is not already shown by an earlier
                        // fade-in; returning also skips the nearBottom update.
                        if (sayHiShowing && sayHiButton.getVisibility() == VISIBLE) {
                            return;
                        }
                        sayHiShowing = true;
                        sayHiHiding = false;
                        sayHiButton.clearAnimation();
                        sayHiButton.setVisibility(VISIBLE);
                        AlphaAnimation animation = ViewUtils.createAlphaAnimation(0.00f, 1.00f, 200);
                        sayHiButton.startAnimation(animation);
                    }
                }
                // nearBottom lets refreshSayHi keep the button hidden in the same zone where
                // scrolling hides it.
                if (scrollOffset > 0 && scrollOffset >= max - layoutManager.getHeight() - ViewUtils.dip2px(getContext(), 350)) {
                    nearBottom = true;
                } else {
                    nearBottom = false;
                }
            }
        });

    }

    public int measureTextHeight(String text, int contentWidth, int contentLine) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        TextPaint paint = tv.getPaint();
        StaticLayout layout = new StaticLayout(text, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (layout.getLineCount() > contentLine) {
            //获取指定行数的最后一个字的截止位置，减去1为最后一个字的位置，使用substring方法去掉后面的省略号
            int start = layout.getLineStart(contentLine);
            String truncatedText = text.substring(0, start - 1);
            StaticLayout truncatedLayout = new StaticLayout(truncatedText, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            return truncatedLayout.getHeight();
        } else {
            return layout.getHeight();
        }
    }

    /**
     * Stores the position and, once a user is bound, pulses the button when count is 0 under the
     * same friend, field-count and showSayHi conditions as updateSayHi, then lets the header
     * refresh.
     */
    public void updateScroll(int position, int count) {
        this.scrollPosition = position;
        if (userInfo == null) {
            return;
        }
        int fieldCount = userInfo.common_dating_field_count;
        if (showSayHi && fieldCount > 0 && isFriend && count == 0) {
            playScaleAnimation(sayHiButton);
        }
        cardTop.refreshContent(position, count, showSayHi);
    }

    /**
     * The flag is stored even when no user is bound yet, so a later bindUser uses it.
     */
    public void refreshSayHi(boolean show, int dataIndex) {
        this.showSayHi = show;
        if (userInfo == null) {
            return;
        }
        int fieldCount = userInfo.common_dating_field_count;
        if (show) {
            sayHiButton.setVisibility(VISIBLE);
            if (nearBottom) {
                sayHiButton.setVisibility(GONE);
            } else {
                sayHiButton.setVisibility(VISIBLE);
            }
            sayHiButton.setOnTouchListener(ViewUtils.getScaleTouchListener());
            sayHiButton.setOnClickListener(sayHiClick);
            // Only the first data index pulses, matching updateSayHi's position 0 rule.
            if (fieldCount > 0 && isFriend && dataIndex == 0) {
                playScaleAnimation(sayHiButton);
            }
        } else {
            sayHiButton.setVisibility(GONE);
        }
        cardFooter.setSayHiVisible(show, dataIndex);
    }

    /**
     * Estimates the full content height: the size the layout manager has measured, plus per-work
     * estimates from getMaxPosition onward, plus the footer while it is not yet laid out. Returns
     * 0 without a layout manager.
     */
    public int getRecyclerViewVerticalLength() {
        int length = 0;
        //把可视的第一个view滚动的距离计算进去
        if (layoutManager != null) {
            length += layoutManager.getTotalSize();
        } else {
            return length;
        }
        int opusListSize = opusList.size();
        for (int i = layoutManager.getMaxPosition(); i < opusListSize; i++) {
            OpusDetailInfo info = opusList.get(i);
            //title
            length += measureTextHeight(info.content, ViewUtils.dp2px(getContext(), 252), 2);
            if (!TextUtils.isEmpty(info.video_url)) {
                // A video adds 10 dp of spacing plus 66 dp.
                length += ViewUtils.dp2px(getContext(), 10) + ViewUtils.dp2px(getContext(), 66);
            }
            if (info.img_urls != null && info.img_urls.size() > 0) {
                if (info.img_urls.size() == 1) {
                    length += calcImageHeight(info.img_urls.get(0).width, info.img_urls.get(0).height);
                } else {
                    // Several images form rows of three, rounded up at 92 dp each; 4 images give 2
                    // rows, or 184 dp.
                    int lines = (info.img_urls.size() / 3);
                    if ((info.img_urls.size() % 3) > 0) {
                        lines += 1;
                    }
                    length += ViewUtils.dp2px(context, 92) * lines;
                }
            }
            OpusDetailInfo.LocationBean location_info = info.location_info;
            if (location_info != null) {
                String hotpoint_name = location_info.loca_summary;
                if (!TextUtils.isEmpty(hotpoint_name)) {
                    length += ViewUtils.dp2px(context, 25);
                }
            }
            // A fixed 90 dp is added for each work.
            length += ViewUtils.dp2px(context, 90);
        }
        // The footer counts once paging has ended with works loaded, or when there are no works
        // and nothing past the header is laid out; it is skipped once the last item has been laid
        // out, since its height is then already in getTotalSize. Until the footer is measured, the
        // estimate is 355 dp with say-hi or 220 dp without.
        if ((opusListSize > 0 && adapter.getFooterCount() > 0) || opusListSize == 0 && layoutManager.maxPosition == 0) {
            if (layoutManager.maxPosition != layoutManager.getItemCount() - 1) {
                int footerHeight = 0;
                if (cardFooter.getHeight() != 0) {
                    footerHeight = cardFooter.getHeight();
                } else if (showSayHi) {
                    footerHeight = ViewUtils.dp2px(context, 355);
                } else {
                    footerHeight = ViewUtils.dp2px(context, 220);
                }
                length += footerHeight;
            }
        }

        return length;
    }

    private boolean sayHiTranslated;


    /**
     * Estimates a single image's height from a 184 dp base (two 88 dp tiles plus 8 dp). Portrait
     * images use the base. Landscape images wider than 16:9 use base divided by that ratio. Other
     * landscape images use base times height over width; e.g. 1200x1000 gives about 153 dp and
     * 2000x1000 about 104 dp.
     */
    private int calcImageHeight(int imgWidth, int imgHeight) {
        float itemMaxHeight = 0;
        int width = imgWidth;
        int height = imgHeight;
        float rate16to9 = ViewUtils.truncateDecimal(16 * 1.0f / 9f, 2);
        float rate9to16 = ViewUtils.truncateDecimal(9f / 16f, 2);

        if (width >= height) {
            itemMaxHeight = ViewUtils.dp2px(context, 88f) * 2 + ViewUtils.dp2px(context, 8f);
            //如果图片宽高比例大于16:9，则设置图片上下留白
            if ((width / (height * 1.00f)) > rate16to9) {
                itemMaxHeight = itemMaxHeight / rate16to9;
            } else {
                itemMaxHeight = itemMaxHeight * (height * 1.00f / width);
            }
        } else {
            itemMaxHeight = ViewUtils.dp2px(context, 88f) * 2 + ViewUtils.dp2px(context, 8f);
        }
        return (int) itemMaxHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }

    /**
     * Also passed to the header and footer; read by the say-hi pulse rules.
     */
    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
        cardTop.setIsFriend(isFriend);
        cardFooter.setIsFriend(isFriend);
    }

    public void setIsInterceptTouch(boolean isInterceptTouch) {
        this.interceptTouch = isInterceptTouch;
    }

    /**
     * Unlike refreshSayHi, this only stores the flag and tells the footer; the button itself
     * changes on the next bindUser or refresh.
     */
    public void setIsShowSayHi(boolean isShowSayHi) {
        showSayHi = isShowSayHi;
        cardFooter.setIsShowSayHi(showSayHi);
    }

    public void setOnMatchClickListener(MatchClickListener matchClickListener) {
        this.matchClickListener = matchClickListener;
        cardTop.setOnMatchClickListener(matchClickListener);
        cardFooter.setOnMatchClickListener(matchClickListener);
    }

    /**
     * Seven callbacks must be implemented; the four default ones do nothing unless overridden.
     */
    public interface MatchClickListener {
        void onSayHiClick();

        void onFollowClick();

        void onLikeClick();

        void onCommentClick();

        void onShareClick();

        void onAvatarClick();

        void onReportClick();

        default void onCertClick() {
        }

        default void onVipClick() {
        }

        default void onDynamicClick() {
        }

        default void onMoreClick() {
        }
    }

    /**
     * 当订阅一个订阅者为MAIN的事件，有多个事件同时发送时，这些事件会存入一个队列依次被处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage mEventMessage) {
        EventId eventId = mEventMessage.getEventId();
        Object[] refreshType = mEventMessage.getArgs();
        if (eventId == EventId.LIKE_STATE) {
            int artId = (int) refreshType[0];
            int likeCount = (int) refreshType[1];
            int isLike = (int) refreshType[2];
            //更新数据
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo info = opusList.get(i);
                if (info != null && info.art_id == artId) {
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    info.stats.like_count = likeCount;
                    if (info.action == null) {
                        info.action = new OpusDetailInfo.ActionBean();
                    }
                    info.action.is_like = isLike;
                    // An unlike removes the current user's first entry from the like list.
                    if (isLike != 1) {
                        for (int ii = 0; info.like != null && info.like.list != null && ii < info.like.list.size(); ii++) {
                            if (UserPrefs.getUserId(context).equals(info.like.list.get(ii).user_id)) {
                                info.like.list.remove(ii);
                                break;
                            }
                        }
                    } else {
                        if (info.like == null) {
                            info.like = new OpusDetailInfo.OpusLikeInfo();
                        }
                        if (info.like.list == null) {
                            info.like.list = new ArrayList<>();
                        }
                        OpusDetailInfo.LikeInfo likeInfo = new OpusDetailInfo.LikeInfo();
                        // A like puts the current user first in the list, with the cartoon icon
                        // when that state is shown and the normal icon otherwise.
                        if (UserPrefs.isShowCartoonState(context)) {
                            likeInfo.user_icon = UserPrefs.getCartoonIcon(context);
                        } else {
                            likeInfo.user_icon = UserPrefs.getUserIcon(context);
                        }
                        likeInfo.user_id = UserPrefs.getUserId(context);
                        info.like.list.add(0, likeInfo);
                    }
                    opusList.set(i, info);
                    // i + 1 skips the header; only an item on screen gets its icon updated
                    // directly, without rebinding.
                    View itemView = layoutManager.findViewByPosition(i + 1);
                    if (itemView != null) {
                        ((MineOpusView) itemView).setLikeIcon(isLike == 1 ? true : false);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void showOpusList(List<OpusDetailInfo> data) {
        // Load-more is ended and the thumb flagged for recomputation before either branch runs.
        recyclerView.loadMoreComplete();
        needProgressUpdate = true;
        if (data != null && data.size() > 0) {
            cardTop.setDynamicTitleVisible(true);
            // A pending first page replaces the whole list.
            if (loadingMore) {
                loadingMore = false;
                opusList.clear();
                opusList.addAll(data);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                // The + 1 skips the header; with 10 works at positions 1 to 10, new works are
                // inserted from position 11.
                int originalSize = opusList.size() + 1;
                opusList.addAll(data);
                recyclerView.getAdapter().notifyItemRangeInserted(originalSize, data.size());
            }
            // The last work's art id becomes the cursor for the next page.
            lastArtId = opusList.get(opusList.size() - 1).art_id;
        } else {
            // An empty reply means no more pages: the footer view is appended and the load-more
            // footer hidden; with no works at all the header's user info collapses.
            loadingMore = false;
            recyclerView.setHasMore(false);
            adapter.addFooterView(cardFooter);
            recyclerView.setFooterVisible(false);
            if (opusList.size() == 0) {
                cardTop.collapseUserInfo();
            }
        }
    }

    @Override
    public void showMessage(String s) {
        loadingMore = false;
        recyclerView.loadMoreComplete();
        ToastUtils.showToast(getContext(), s, Toast.LENGTH_SHORT);
    }
}
