/*
 * A full-screen page that shows one theme (a cover image, a description and a preview per filter)
 * in a list. From the bottom bar the user can share, unlock, download or apply the theme. onEnter
 * takes the theme from its params or the local database, shows a first list entry and calls
 * requestArticles. articleListener then rebuilds themeData and resList from the server response
 * and calls setBtnState. Bottom-bar taps go through clickListener to an unlock path, downloadRes
 * or themeSite.startWithParams. Download progress returns through downloadListener into
 * themeData.status and themeData.index. When hasAnim is set, animImage grows from the tapped
 * view's rectangle on entry and shrinks back into it on exit.
 */
package com.elnenor.resourceShop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ShareHelper;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;
import cn.garmevio.framework.IPage;
import cn.garmevio.materialcenter.api.listener.ReqListener;
import cn.garmevio.resource.BaseRes;
import com.elnenor.resource.DownloadMgr;
import cn.garmevio.resource.ResItem;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.ResultDialog;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.SlidePanel;
import com.elnenor.edit.ClipUtils;
import com.elnenor.edit.customView.SharePageButton;
import com.elnenor.edit.widget.color.ColorParser;
import com.elnenor.resource.BaseThemeRes;
import com.elnenor.resource.BaseThemeResMgr;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.resource.gson.ThemeResArticleDetial;
import com.elnenor.resource.gson.ThemeResArticleDetialList;
import com.elnenor.resource.sync.FilterDataSync;
import com.elnenor.resource.sync.ThemeDataSync;
import com.elnenor.resourceShop.api.MaterialApi;
import com.elnenor.resourceShop.entity.ResDownMsg;
import com.elnenor.resourceShop.site.ThemeIntroDefaultSite;
import com.elnenor.resourceShop.site.ThemeIntroSite;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppStoreUtils;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ImageLoader;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PointEvaluator;
import com.elnenor.utils.ResUtils;
import com.elnenor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class ThemeIntroPage extends IPage {
    private ThemeIntroSite themeSite;
    private ListView listView;
    private Handler mainHandler;
    private ThemeListAdapter listAdapter;
    /**
     * The theme being shown. Its status field drives the bottom bar: 201 and 204 show
     * download-now, 202 shows downloading with index as the percentage, and 203 shows use-now.
     */
    private ThemeItem themeData;
    /**
     * The list rows. Positions 0 and 1 both hold the theme itself (cover image, then description)
     * and positions 2 onward hold its filters; ThemeListAdapter.getItemViewType depends on this
     * layout.
     */
    private ArrayList<BaseRes> resList;
    private ImageView shareIcon;
    protected LinearLayout shareLayout;
    protected TextView actionText;
    protected ImageView actionIcon;
    protected ProgressBar progressBar;
    protected SharePageButton twitterButton;
    protected SharePageButton momentsButton;
    protected SharePageButton wechatButton;
    protected SharePageButton sinaButton;
    protected SharePageButton qqZoneButton;
    protected SharePageButton qqButton;
    protected ImageView closeButton;
    private RelativeLayout loadingView;
    /**
     * Set from the "hasAnim" entry in the onEnter params. It decides whether entry and exit play
     * the grow and shrink animations or switch pages directly; an edge swipe clears it.
     */
    private boolean hasAnim = false;
    private SlidePanel slidePanel;
    private ImageView returnButton;
    private ThemeResArticleDetialList articleList;
    private String articleId;
    private String searchKey;
    /**
     * centerX, centerY, viewWidth and viewHeight describe the rectangle of the view that opened
     * this page. The open animation starts from it and the close animation ends in it. viewWidth
     * defaults to the screen width when onEnter gets no "viewW".
     */
    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    /**
     * A floating copy of the cover, added to the page itself rather than to slidePanel. Its size
     * and margins are animated over the content layer while that layer is hidden or faded.
     */
    private ImageView animImage;
    /**
     * A snapshot of the whole page, taken the first time the share sheet opens and reused as the
     * sheet's backdrop afterwards. onPagePause recycles it.
     */
    private Bitmap blurBitmap;
    /**
     * Stays false while an open or close animation runs, so a second call returns at once.
     * playOpenAnimation sets it back to true on end; playCloseAnimation leaves it false because
     * the page is leaving.
     */
    private boolean animIdle = true;
    private ShareManager shareManager;
    /**
     * An image resource id or a path, filled by updateShareInfo and decoded before each share.
     * updateShareInfo always leaves a non-null value, falling back to the launcher icon.
     */
    protected Object shareImage;
    protected String shareUrl;
    protected String shareText;
    protected String shareTitle;
    private ShareManager.ShareCallback shareCallback;
    protected boolean destroyed = false;
    protected boolean pendingClose = false;
    private boolean loadedOnce = false;
    /**
     * Sent back through finishWithResult and the apply parameters, so the caller knows to reload
     * its theme data after a status change, an unlock or a finished download.
     */
    private boolean needRefresh = false;
    /**
     * Set on a touch-down within the left tenth of the screen; swipeStartX keeps that x for the
     * distance check on touch-up.
     */
    private boolean swipeStarted = false;
    private float swipeStartX = 0.0F;
    private LinearLayout loadFailView;
    /**
     * Mirrors whether the load-fail view was last asked to show.
     */
    private boolean showLoadError = false;
    /**
     * Width passed to SlidePanel, 686 dp converted to pixels in the constructor.
     */
    protected int pageWidth;
    /**
     * coverWidth and coverHeight size the cover slot in ThemeDetailView (a 120 dp square). They
     * are set in the constructor, before any adapter row is created.
     */
    private int coverWidth;
    private int coverHeight;

    /**
     * Plays the reverse of playOpenAnimation: animImage shrinks from a screen-wide square back to
     * the opening view's rectangle while fading out. When the animation ends, finishWithResult
     * hands control back to the site.
     */
    private void playCloseAnimation() {
        if (!animIdle) return;
        animIdle = false;
        animImage.setVisibility(View.VISIBLE);
        animImage.clearAnimation();
        // Hides the real content so that only the shrinking copy is seen during the exit.
        slidePanel.getContentLayer().setVisibility(View.GONE);

        int screenW = DisplayUtils.screenWidth;
        // Animates the width and height together, from a screenW by screenW square down to the
        // stored viewWidth by viewHeight.
        ValueAnimator sizeAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(screenW, screenW), new Point(viewWidth, viewHeight));
        sizeAnim.setInterpolator(new DecelerateInterpolator());
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point pt = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animImage.getLayoutParams();
                params.height = pt.y;
                params.width = pt.x;
                animImage.setLayoutParams(params);
            }
        });
        sizeAnim.setDuration(350L);

        // Converts centerX into a left margin for the centred image. For example, a 1080 px
        // screen, viewWidth 480 and centerX 300 give 300 - (1080 - 480) / 2 = 0.
        int startX = centerX - (DisplayUtils.screenWidth - viewWidth) / 2;
        ValueAnimator moveAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(0, 0), new Point(startX, centerY));
        moveAnim.setInterpolator(new DecelerateInterpolator());
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point pt = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animImage.getLayoutParams();
                params.topMargin = pt.y;
                params.leftMargin = pt.x;
                animImage.setLayoutParams(params);
            }
        });
        moveAnim.setDuration(350L);

        // The fade starts 250 ms in and lasts 100 ms, so it ends together with the 350 ms size and
        // move animations.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1.0F, 0.0F);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = Float.valueOf("" + animation.getAnimatedValue());
                animImage.setAlpha(alpha);
            }
        });
        alphaAnim.setDuration(100L);
        alphaAnim.setStartDelay(250L);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears the page background at the start so the page beneath shows around the
                // shrinking image.
                setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animImage.clearAnimation();
                // Reports needRefresh to the site before the page hides itself, so the result goes
                // out even though this page is now invisible.
                finishWithResult();
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        // All three animators run together under one set, and the set listener fires once, after
        // the longest of them.
        set.play(sizeAnim).with(moveAnim).with(alphaAnim);
        set.start();
    }

    private ReqListener<ThemeResArticleDetialList> articleListener = new ReqListener<ThemeResArticleDetialList>() {
        @Override
        public void onPreRequest() { }

        @Override
        public void onSuccess(ThemeResArticleDetialList response) {
            articleList = response;
            showLoadFailView(false);
            showLoading(false);
            if (response.getList() != null) {
                SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
                AppUserMode mode = SettingStorage.getAppUserMode();

                for (ThemeResArticleDetial detial : response.getList()) {
                    ThemeFilterRes themeRes;
                    // A theme passed in through onEnter stays the shown object; it only takes the
                    // server's image fields and order.
                    if (themeData != null && themeData.themeRes != null) {
                        resList = new ArrayList<BaseRes>();
                        themeRes = ThemeFilterResMgr.getInstance().themeFilterResFromArticle(detial, mode);
                        copyCoverFields(themeRes, themeData.themeRes);
                        copyOrder(themeRes, themeData.themeRes);
                        // The same theme is added twice on purpose: row 0 draws its cover and row
                        // 1 its description.
                        resList.add(themeData.themeRes);
                        resList.add(themeData.themeRes);
                    } else {
                        themeRes = ThemeFilterResMgr.getInstance().themeFilterResFromArticle(detial, mode);
                        if (themeRes != null) {
                            // A theme already stored locally keeps its database record, which
                            // takes the server's resources, images and order. An unknown theme is
                            // saved with order 0, and only when a database handle was returned.
                            ThemeFilterRes dbRes = ThemeFilterResMgr.getInstance().queryThemeById(getContext(), db, themeRes.m_id);
                            if (dbRes != null) {
                                dbRes.mResourceArr = themeRes.mResourceArr;
                                copyCoverFields(themeRes, dbRes);
                                copyOrder(themeRes, dbRes);
                                themeRes = dbRes;
                            } else {
                                if (db != null) {
                                    themeRes.m_order = 0;
                                    ThemeFilterResMgr.getInstance().saveTheme(db, themeRes);
                                }
                            }
                        }

                        if (themeRes != null) {
                            themeData = new ThemeItem();
                            themeData.themeRes = themeRes;
                            themeData.unlockType = themeRes.m_unlock_type;
                            themeData.resources = new ArrayList<>();
                            if (!TextUtils.isEmpty(themeRes.m_theme_type) && themeRes.m_theme_type.equals("filter")) {
                                // Filter ids missing from the record are rebuilt from the resource
                                // list. For example, resources with ids 11 and 12 give
                                // m_filter_ids {11, 12}, which are then looked up locally to
                                // derive the status.
                                if (themeRes.mResourceArr != null && (themeRes.m_filter_ids == null || themeRes.m_filter_ids.length == 0)) {
                                    themeRes.m_filter_ids = new int[themeRes.mResourceArr.size()];
                                    for (int i = 0; i < themeRes.mResourceArr.size(); i++) {
                                        FilterRes2 item = themeRes.mResourceArr.get(i);
                                        themeRes.m_filter_ids[i] = item.m_id;
                                    }
                                }

                                if (themeRes.m_filter_ids != null && themeRes.m_filter_ids.length > 0) {
                                    themeData.status = ResUtils.checkResources(ThemeFilterResMgr.getInstance().queryResourcesByIds(getContext(), db, themeRes.m_filter_ids), null);
                                } else {
                                    // With no filter ids, nothing can be checked locally, so the
                                    // status becomes 201 and the bar offers a download.
                                    themeData.status = 201;
                                }

                                themeData.setTheme(themeRes, ResType.FILTER);
                            }
                        }

                        if (themeRes != null) {
                            resList = new ArrayList<BaseRes>();
                            resList.add(themeRes);
                            resList.add(themeRes);
                        }
                    }

                    // The server's filter list becomes the theme's resources and filter ids. It is
                    // also appended after the two theme rows, so the filters fill positions 2
                    // onward.
                    if (themeRes != null && themeRes.mResourceArr != null && themeRes.mResourceArr.size() > 0) {
                        ArrayList<FilterRes2> items = themeRes.mResourceArr;
                        themeData.themeRes.mResourceArr = items;
                        themeData.themeRes.m_filter_ids = new int[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            themeData.themeRes.m_filter_ids[i] = items.get(i).m_id;
                        }

                        if (themeData.resources == null) {
                            themeData.resources = new ArrayList<>();
                            themeData.resources.addAll(items);
                        } else {
                            themeData.resources.addAll(items);
                        }

                        resList.addAll(themeData.themeRes.mResourceArr);
                    }

                    // A new adapter is set for every entry, so the ListView redraws against the
                    // resList just built.
                    listAdapter = new ThemeListAdapter();
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    // Compared after downloadRes below, so that a status change made in between,
                    // or a status of 203, marks needRefresh.
                    int statusBefore = themeData.status;
                    int remoteCount = ResUtils.getRemoteCount();
                    int count = resList.size();
                    // Stores a percentage for the downloading state. For example, 3 remote items
                    // out of 6 rows give 3 * 100 / 6 = 50; count is at least 2 whenever a theme
                    // was added.
                    themeData.index = remoteCount * 100 / count;

                    // A status of 202 from checkResources starts the download straight away rather
                    // than waiting for a tap.
                    if (themeData.status == 202) {
                        downloadRes((ThemeFilterRes) themeData.themeRes);
                    }

                    if (statusBefore != themeData.status || themeData.status == 203) {
                        needRefresh = true;
                    }

                    updateShareInfo();
                    setBtnState(themeData);
                }
                // The database handle is closed once, after every entry has been processed.
                ThemeFilterResMgr.getInstance().closeDatabase();
            }
        }

        @Override
        public void networkInvalid() {
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (themeData != null && themeData.status == 203) {
                            setBtnState(themeData);
                        }
                        showLoadFailView(true);
                        showLoading(false);
                    }
                }, 600L);
            }
        }

        @Override
        public void onException(int id, String message) {
            // Both error callbacks only hide the spinner and show a toast; the fail view and its
            // retry appear only for networkInvalid.
            showLoading(false);
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.request_params_error));
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            showLoading(false);
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.requet_fail));
        }

        @Override
        public void onExpire() { }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == returnButton) {
                onBack();
            } else if (v == shareIcon) {
                // Draws the current page into a full-size bitmap once, then scales and tints it
                // with ClipUtils to fill the screen as the sheet's backdrop.
                if (blurBitmap == null) {
                    Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    draw(canvas);
                    blurBitmap = ClipUtils.scaleAndFill(bmp, DisplayUtils.screenWidth, DisplayUtils.screenHeight, 0x99000000, 0x28000000);
                }

                slidePanel.setSnapshot(blurBitmap);
                slidePanel.setVisibleAnimated(true);
                themeData.resType.ordinal();
            } else if (v == closeButton) {
                // Closing the sheet also comes through here when SlidePanel reports a close,
                // through the listener set in initShareButtons.
                slidePanel.setVisibleAnimated(false);
            } else if (v == shareIcon) {
                slidePanel.setVisibleAnimated(true);
            } else if (v == momentsButton) {
                if (themeData != null) {
                    switch (themeData.resType) {
                        case FILTER: {
                            BaseThemeRes temp = themeData.themeRes;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Each share button follows this pattern: check the connection, decode shareImage
                // to 230 by 230 on mainHandler, then call the platform's share method. With no
                // connection, showToast is called, and it displays text only when
                // isNetworkAvailable also reports no network.
                boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                if (available) {
                    ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareMoments(bitmap);
                        }
                    });
                } else {
                    showToast(R.string.Ooops);
                }
            } else if (v == wechatButton) {
                if (themeData != null) {
                    switch (themeData.resType) {
                        case FILTER: {
                            BaseThemeRes temp = themeData.themeRes;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Same pattern as above, ending in shareWechat, which passes true as the page flag
                // where shareMoments passes false.
                boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                if (available) {
                    ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareWechat(bitmap);
                        }
                    });
                } else {
                    showToast(R.string.Ooops);
                }
            } else if (v == sinaButton) {
                if (themeData != null) {
                    switch (themeData.resType) {
                        case FILTER: {
                            BaseThemeRes temp = themeData.themeRes;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Same pattern, ending in shareSina, which may log in first.
                boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                if (available) {
                    ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareSina(bitmap);
                        }
                    });
                } else {
                    showToast(R.string.Ooops);
                }
            } else if (v == qqZoneButton) {
                if (themeData != null) {
                    switch (themeData.resType) {
                        case FILTER: {
                            BaseThemeRes temp = themeData.themeRes;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Same pattern, ending in shareQzone, which may authorise first.
                boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                if (available) {
                    ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareQzone(bitmap);
                        }
                    });
                } else {
                    showToast(R.string.Ooops);
                }
            } else if (v == qqButton) {
                if (themeData != null) {
                    switch (themeData.resType) {
                        case FILTER: {
                            BaseThemeRes temp = themeData.themeRes;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Same pattern, ending in shareQq, which shares without a login step.
                boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                if (available) {
                    ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareQq(bitmap);
                        }
                    });
                } else {
                    showToast(R.string.Ooops);
                }
            } else if (v == twitterButton) {
                if (themeData != null) {
                    switch (themeData.resType) {
                        case FILTER: {
                            BaseThemeRes temp = themeData.themeRes;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Same pattern, ending in shareTwitter, whose result is not reported to
                // checkSharePermission.
                boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                if (available) {
                    ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareTwitter(bitmap);
                        }
                    });
                } else {
                    showToast(R.string.Ooops);
                }
            } else if (v == shareLayout) {
                // The bottom bar does one of three things. While unlocked is true it runs the
                // unlock that unlockType names. Otherwise status decides: 201 or 204 download, and
                // 203 applies the theme.
                if (themeData != null) {
                    ThemeFilterRes theme = (ThemeFilterRes) themeData.themeRes;
                    if (themeData.unlocked) {
                        // The theme is unlocked later, in the share callback inside
                        // unlockByWechat, and not here.
                        if (themeData.unlockType.equals("share_weixin")) {
                            boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                            if (available) {
                                ImageLoader.decodeBitmapAsync(getContext(), shareImage, 230, 230, mainHandler, new ImageLoader.BitmapCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        unlockByWechat(theme, bitmap);
                                    }
                                });
                            } else {
                                showToast(R.string.Ooops);
                            }
                        } else if (themeData.unlockType.equals("5star")) {
                            // The "5star" unlock is recorded as soon as the store opens. Clearing
                            // unlocked makes setBtnState show the download or use state next, and
                            // the new state is persisted. If opening the store throws, an error
                            // toast is shown and nothing is changed.
                            try {
                                AppStoreUtils.openAppStore(getContext(), getContext().getApplicationContext().getPackageName());
                                theme.m_is_unlock = 1;
                                themeData.unlocked = false;
                                needRefresh = true;
                                ThemeFilterResMgr.getInstance().updateUnlockState(getContext(), theme);
                                setBtnState(themeData);
                            } catch (Throwable t) {
                                ToastUtils.showError(getContext(), R.string.installAppStore);
                                t.printStackTrace();
                            }
                        }
                    } else {
                        int status = themeData.status;
                        if (status == 201 || status == 204) {
                            boolean available = NetworkUtils.CacheChecker.isAvailable(getContext());
                            if (!available) {
                                ToastUtils.show(getContext(), getContext().getString(R.string.network_worse));
                            } else {
                                if (themeData != null) {
                                    // Switches the bar to "downloading" before downloadRes runs,
                                    // so the label changes even before the first progress
                                    // callback.
                                    themeData.status = 202;
                                    setBtnState(themeData);
                                }
                                downloadRes((ThemeFilterRes) themeData.themeRes);
                                if (themeData != null) {
                                    themeData.resType.ordinal();
                                }
                            }
                        } else if (status == 203) {
                            // Applying the theme hands the article id, the first filter id, the
                            // resource type and needRefresh to the site.
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("key_theme_art_id", themeData.themeRes.m_id);
                            params.put("key_params_theme_sub_id", getThemeSubId());
                            params.put("key_res_type", themeData.resType);
                            params.put("need_refresh", needRefresh);
                            themeSite.startWithParams(getContext(), params);
                        }
                    }
                }
            }
        }
    };

    private void initShareCallback() {
        // The shared callback for plain shares; onPagePause clears it.
        this.shareCallback = new ShareManager.ShareCallback() {
            @Override
            public void onResult(int code) {
                checkSharePermission(code);
            }
        };
    }

    /**
     * Returns early once onPagePause has cleared shareCallback. Result codes 1 and 2 each open a
     * ResultDialog (ids 3 and 4) only when there is no network; any other code does nothing. The
     * page's context must be an Activity for the cast.
     */
    private void checkSharePermission(int code) {
        if (this.shareCallback == null) {
            return;
        }
        if (code != 1) {
            if (code == 2) {
                boolean connected = NetworkUtils.isNetworkAvailable(this.getContext());
                if (!connected) {
                    ResultDialog.create((Activity) this.getContext(), 4).show();
                }
            }
        } else {
            boolean connected = NetworkUtils.isNetworkAvailable(this.getContext());
            if (!connected) {
                ResultDialog.create((Activity) this.getContext(), 3).show();
            }
        }
    }

    private void shareSina(Bitmap bitmap) {
        Object img = bitmap;
        // A missing decoded bitmap falls back to the launcher icon. The other share methods make
        // the same substitution.
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }

        // With a stored user id the image and text are posted at once; otherwise login runs first
        // and the same post is made from its onSuccess. The title, text and URL are joined with no
        // separator.
        boolean hasUser = ShareManager.hasUserId(this.getContext());
        if (hasUser) {
            this.shareManager.shareImageWithText(this.getContext(), img, this.shareTitle + this.shareText + this.shareUrl, this.shareCallback);
        } else {
            // An effectively final copy, so the anonymous listener can capture it.
            Object image = img;
            this.shareManager.loginSinaWeibo(this.getContext(), new ShareHelper.AuthListener() {
                @Override
                public void onCode(int code) { }

                @Override
                public void onSuccess(String platform, String token, String openId, String uid, String expiresIn) {
                    shareManager.shareImageWithText(getContext(), image, shareTitle + shareText + shareUrl, shareCallback);
                }
            });
        }
    }

    private void shareQzone(Bitmap bitmap) {
        Object img = bitmap;
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }
        Object image = img;

        // Without QQ authorisation, loginQQ runs first and the Qzone share is retried from its
        // onSuccess with the same arguments.
        if (ShareManager.isQQAuthorized(this.getContext())) {
            this.shareManager.shareToQzone(this.getContext(), this.shareText, image, this.shareTitle, this.shareUrl, this.shareCallback);
        } else {
            this.shareManager.loginQQ(this.getContext(), false, new ShareHelper.AuthListener() {
                @Override
                public void onCode(int code) { }

                @Override
                public void onSuccess(String platform, String token, String openId, String uid, String expiresIn) {
                    shareManager.shareToQzone(getContext(), shareText, image, shareTitle, shareUrl, shareCallback);
                }
            });
        }
    }

    private void shareQq(Bitmap bitmap) {
        Object img = bitmap;
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }
        this.shareManager.shareToQQ(this.getContext(), this.shareTitle, this.shareText, img, this.shareUrl, this.shareCallback);
    }

    private void shareTwitter(Bitmap bitmap) {
        Object img = bitmap;
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }
        // The callback is null, so results of this share never reach checkSharePermission.
        this.shareManager.shareToTwitter(this.getContext(), img, this.shareTitle + this.shareText + this.shareUrl, null);
    }

    private void requestArticles() {
        Context ctx = this.getContext();
        // The API configuration is applied before every first request. The retry in
        // showLoadFailView calls requestArticleInfo without it.
        MaterialApi.applyApiConfig(ctx);
        MaterialApi.requestArticleInfo(this.getContext(), this.articleId, this.searchKey, this.articleListener, ThemeResArticleDetialList.class);
        this.showLoading(true);
    }

    /**
     * Creates the spinner container lazily on first use and adds it to the page once; later calls
     * only show or hide it. The 448 bottom margin is in raw pixels, unlike the dp margins
     * elsewhere.
     */
    private void showLoading(boolean show) {
        if (this.loadingView == null) {
            RelativeLayout container = new RelativeLayout(this.getContext());
            this.loadingView = container;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.setMargins(0, 0, 0, 448);
            container.setLayoutParams(lp);
            container.setBackgroundResource(R.drawable.ic_loadingfoot);
            this.addView(container);
        }

        RelativeLayout indicator = this.loadingView;
        if (indicator != null) {
            if (show) {
                indicator.setVisibility(View.VISIBLE);
                // Showing starts a rotation animation on the container; hiding clears it before
                // setting GONE.
                AnimUtils.startRotation(this.loadingView);
            } else {
                indicator.clearAnimation();
                this.loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends the page by starting the site with only need_refresh, whether it is reached by the
     * close animation or directly from onBack.
     */
    private void finishWithResult() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("need_refresh", this.needRefresh);
        this.themeSite.start(getContext(), params);
    }

    private void shareMoments(Bitmap bitmap) {
        Object img = bitmap;
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }
        // Uses the same web-page share as shareWechat, with the flag false.
        this.shareManager.shareWebPageWithFlag(this.getContext(), img, this.shareUrl, this.shareTitle, this.shareText, false, this.shareCallback);
    }

    /**
     * The unlock is recorded when the share's callback reports success (code 1); a failed or
     * cancelled share leaves the theme locked.
     */
    private void unlockByWechat(ThemeFilterRes res, Bitmap bitmap) {
        Object img = bitmap;
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }

        // A separate callback replaces shareCallback, so an unlock share never opens
        // checkSharePermission's dialogs. Clearing unlocked moves setBtnState into the status
        // branch.
        ShareManager.ShareCallback callback = new ShareManager.ShareCallback() {
            @Override
            public void onResult(int code) {
                if (code != 1) {
                    return;
                }
                res.m_is_unlock = 1;
                themeData.unlocked = false;
                needRefresh = true;
                ThemeFilterResMgr.getInstance().updateUnlockState(getContext(), res);
                setBtnState(themeData);
            }
        };

        this.shareManager.shareWebPageWithFlag(this.getContext(), img, this.shareUrl, this.shareTitle, this.shareText, false, callback);
    }

    private void shareWechat(Bitmap bitmap) {
        Object img = bitmap;
        if (bitmap == null) {
            img = R.mipmap.ic_launcher;
        }
        this.shareManager.shareWebPageWithFlag(this.getContext(), img, this.shareUrl, this.shareTitle, this.shareText, true, this.shareCallback);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showLoadFailView(boolean show) {
        if (show) {
            if (this.loadFailView == null) {
                this.loadFailView = new LinearLayout(this.getContext());
                this.loadFailView.setOrientation(LinearLayout.VERTICAL);
                this.loadFailView.setBackgroundColor(Color.WHITE);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                int bottomMargin = DisplayUtils.dpToPx(150.0F);
                lp.setMargins(0, 0, 0, bottomMargin);
                this.loadFailView.setLayoutParams(lp);
                this.addView(this.loadFailView);

                TextView tipView = new TextView(this.getContext());
                tipView.setText(R.string.loading_fail);
                tipView.setTextColor(Color.parseColor("#8c8c8c"));
                tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tipLp.setMargins(0, 0, 0, DisplayUtils.dpToPx(106.0F));
                tipLp.gravity = Gravity.CENTER_HORIZONTAL;
                this.loadFailView.addView(tipView, tipLp);

                TextView retryView = new TextView(this.getContext());
                retryView.setText(R.string.loading_again);
                retryView.setTextColor(this.getResources().getColor(R.color.camera_21_main_color));
                retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                // The retry re-sends the request only when both articleId and searchKey are
                // non-empty; otherwise a tap does nothing and the fail view stays.
                retryView.setOnTouchListener(new DefaultCropConfig() {
                    @Override
                    public void onTouch(View v) {
                        if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(searchKey)) {
                            showLoadFailView(false);
                            showLoading(true);
                            Context ctx = getContext();
                            MaterialApi.requestArticleInfo(ctx, articleId, searchKey, articleListener, ThemeResArticleDetialList.class);
                        }
                    }
                });
                LinearLayout.LayoutParams retryLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                retryLp.setMargins(0, 0, 0, DisplayUtils.dpToPx(238.0F));
                retryLp.gravity = Gravity.CENTER_HORIZONTAL;
                this.loadFailView.addView(retryView, retryLp);
            } else {
                this.loadFailView.setVisibility(View.VISIBLE);
            }

            this.shareIcon.setVisibility(View.GONE);
        } else {
            LinearLayout cached = this.loadFailView;
            if (cached != null) {
                cached.setVisibility(View.GONE);
            }
        }

        this.showLoadError = show;
    }

    /**
     * Displays a toast only while the device has no network, and accepts either a String or a
     * string resource id. A missing resource is printed and skipped. An empty result, or a message
     * of any other type, shows nothing.
     */
    private void showToast(Object message) {
        Context ctx = this.getContext();
        if (message != null) {
            boolean connected = NetworkUtils.isNetworkAvailable(ctx);
            if (!connected) {
                String output = "";
                if (ResourceUtils.isString(message)) {
                    output = (String) message;
                } else if (ResourceUtils.isInteger(message)) {
                    try {
                        output = ctx.getResources().getString(((Integer) message).intValue());
                    } catch (Resources.NotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(output)) {
                    ToastUtils.show(ctx, output);
                }
            }
        }
    }

    /**
     * Animates the page out over 350 ms, then calls onBack. The swipe path clears hasAnim first,
     * so onBack ends in finishWithResult unless the share sheet is open.
     */
    private void slideOutPage() {
        AnimUtils.animateView(this, 350L, 0.0F, 1.0F, 0.0F, 0.0F, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                onBack();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Copies only the four image fields from src to dest; either being null makes it a no-op.
     */
    private void copyCoverFields(BaseThemeRes src, BaseThemeRes dest) {
        if (src != null && dest != null) {
            dest.m_cover = src.m_cover;
            dest.m_unlock_img = src.m_unlock_img;
            dest.m_share_img = src.m_share_img;
            dest.url_thumb = src.url_thumb;
        }
    }

    /**
     * Writes into src, not dest: a src order of -1 takes dest's order. For example, src -1 with
     * dest 5 leaves src at 5; any other src order is left unchanged.
     */
    private void copyOrder(BaseThemeRes src, BaseThemeRes dest) {
        if (src != null && dest != null && src.m_order == -1) {
            int destOrder = dest.m_order;
            int srcOrder = src.m_order;
            if (srcOrder != destOrder) {
                src.m_order = destOrder;
            }
        }
    }

    private void initShareButtons() {
        // slidePanel must exist before initViews, because initViews adds its rows to the panel's
        // sheet.
        this.slidePanel = new SlidePanel(this, this.pageWidth);
        this.slidePanel.setOnCloseListener(new SlidePanel.CloseListener() {
            @Override
            public void onClose() {
                // A close reported by the panel is sent through clickListener as if closeButton
                // were tapped, so both paths hide the sheet the same way.
                if (clickListener != null) {
                    clickListener.onClick(closeButton);
                }
            }
        });
        this.initViews();

        this.listView = new ListView(this.getContext());
        this.listView.setBackgroundColor(ThemeColors.getWhiteColor());
        this.listView.setDividerHeight(0);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setCacheColorHint(0);
        // The 150 dp bottom padding matches the height of the bottom bar, so the last row can
        // scroll clear of it.
        this.listView.setPadding(0, 0, 0, DisplayUtils.dpToPx(150.0F));

        FrameLayout.LayoutParams listLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.listView.setLayoutParams(listLp);
        this.slidePanel.addContent(this.listView);

        this.returnButton = new ImageView(this.getContext());
        this.returnButton.setImageResource(R.drawable.ic_return);
        this.returnButton.setOnClickListener(this.clickListener);
        FrameLayout.LayoutParams returnLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        returnLp.gravity = Gravity.START | Gravity.TOP;
        returnLp.topMargin = DisplayUtils.dpToPx(30.0F);
        returnLp.leftMargin = DisplayUtils.dpToPx(30.0F);
        // On screens with a top inset, the inset is added to the margin so the button clears the
        // status area; the share icon below does the same.
        if (DisplayUtils.hasTopInset) {
            returnLp.topMargin += DisplayUtils.topInset;
        }
        this.returnButton.setLayoutParams(returnLp);
        this.slidePanel.addContent(this.returnButton);
        this.slidePanel.addContent(com.elnenor.view.IconWord.beside(this.returnButton, R.string.back)); // its word, right of it (a tap on the word acts on the return)

        this.shareIcon = new ImageView(this.getContext());
        // Hidden until setBtnState or a load decides the icon may show.
        this.shareIcon.setVisibility(View.GONE);
        this.shareIcon.setImageResource(R.drawable.ic_content_share);
        this.shareIcon.setOnClickListener(this.clickListener);
        FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareLp.gravity = Gravity.END | Gravity.TOP;
        shareLp.topMargin = DisplayUtils.dpToPx(30.0F);
        shareLp.rightMargin = DisplayUtils.dpToPx(30.0F);
        if (DisplayUtils.hasTopInset) {
            shareLp.topMargin += DisplayUtils.topInset;
        }
        this.shareIcon.setLayoutParams(shareLp);
        this.slidePanel.addContent(this.shareIcon);
        TextView shareWord = com.elnenor.view.IconWord.beside(this.shareIcon, R.string.share); // its word, left of it (a tap on the word acts on the share)
        shareWord.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        ((FrameLayout.LayoutParams) shareWord.getLayoutParams()).setMargins(0, shareLp.topMargin, shareLp.rightMargin + this.shareIcon.getDrawable().getIntrinsicWidth(), 0);
        this.slidePanel.addContent(shareWord);

        // A horizontal bar as tall as the bottom bar. Its 0 to 100 range matches the percentages
        // kept in themeData.index.
        this.progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.themeintro_progress_gradient));
        this.progressBar.setProgress(100);
        this.progressBar.setMax(100);
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(150.0F));
        progressLp.gravity = Gravity.BOTTOM;
        this.progressBar.setLayoutParams(progressLp);
        this.progressBar.setVisibility(View.GONE);
        this.slidePanel.addContent(this.progressBar);

        this.shareLayout = new LinearLayout(this.getContext());
        // Hidden until setBtnState first runs with a theme.
        this.shareLayout.setVisibility(View.GONE);
        this.shareLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams shareLayoutLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(150.0F));
        shareLayoutLp.gravity = Gravity.BOTTOM;
        this.shareLayout.setLayoutParams(shareLayoutLp);
        this.shareLayout.setOnClickListener(this.clickListener);
        this.slidePanel.addContent(this.shareLayout);

        this.actionIcon = new ImageView(this.getContext());
        this.actionIcon.setImageResource(R.drawable.master_share_friend);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.actionIcon.setLayoutParams(iconLp);
        this.shareLayout.addView(this.actionIcon);

        this.actionText = new TextView(this.getContext());
        this.actionText.setTextColor(Color.WHITE);
        this.actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        this.actionText.getPaint();
        this.actionText.setText(this.getResources().getString(R.string.mgr_unlock));
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = DisplayUtils.dpToPx(20.0F);
        this.actionText.setLayoutParams(textLp);
        this.shareLayout.addView(this.actionText);

        // Starts at the banner height across the top; playOpenAnimation and playCloseAnimation
        // then drive its size and margins directly.
        this.animImage = new ImageView(this.getContext());
        FrameLayout.LayoutParams animLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.bannerHeight);
        animLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        this.animImage.setLayoutParams(animLp);
        this.addView(this.animImage);
    }

    /**
     * Copies the share fields from the current theme. The image falls back from m_share_img to
     * m_thumb to the launcher icon, and an empty string also becomes the launcher icon. An empty
     * title becomes the theme name. Without a theme the fields keep their old values.
     */
    private void updateShareInfo() {
        if (this.themeData != null && this.themeData.themeRes != null) {
            this.shareImage = this.themeData.themeRes.m_share_img;
            this.shareUrl = this.themeData.themeRes.m_share_url;
            this.shareTitle = this.themeData.themeRes.m_share_title;
            this.shareText = this.themeData.themeRes.m_share_str;

            if (this.shareImage == null) {
                if (this.themeData.themeRes.m_thumb != null) {
                    this.shareImage = this.themeData.themeRes.m_thumb;
                } else {
                    this.shareImage = R.mipmap.ic_launcher;
                }
            } else if (ResourceUtils.isString(this.shareImage) && TextUtils.isEmpty((CharSequence) this.shareImage)) {
                this.shareImage = R.mipmap.ic_launcher;
            }

            if (TextUtils.isEmpty(this.shareTitle)) {
                this.shareTitle = themeData.themeRes.m_name;
            }
        }
    }

    /**
     * Maps the theme's state onto the bottom bar. Any non-null theme makes the bar and progress
     * bar visible. While unlocked is true, unlockType picks the unlock label. Otherwise status
     * picks the download, downloading or use label, and an unknown status or unlock type leaves
     * the previous content. A null theme changes nothing.
     */
    private void setBtnState(ThemeItem theme) {
        if (theme != null) {
            this.shareLayout.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);

            if (theme.unlocked) {
                if (theme.unlockType.equals("share_weixin")) {
                    this.progressBar.setProgress(100);
                    this.shareIcon.setVisibility(View.GONE);
                    this.actionIcon.setVisibility(View.VISIBLE);
                    this.actionIcon.setImageResource(R.drawable.master_share_friend);
                    this.actionText.setText(this.getResources().getString(R.string.themeUnlockFriend));
                } else if (theme.unlockType.equals("5star")) {
                    this.progressBar.setProgress(100);
                    this.shareIcon.setVisibility(View.VISIBLE);
                    this.actionIcon.setVisibility(View.VISIBLE);
                    this.actionIcon.setImageResource(R.drawable.ic_perfect);
                    this.actionText.setText(this.getResources().getString(R.string.themeUnlock5Store));
                }
            } else {
                this.shareIcon.setVisibility(View.VISIBLE);
                switch (theme.status) {
                    case 201:
                        this.progressBar.setProgress(100);
                        this.actionIcon.setVisibility(View.VISIBLE);
                        this.actionIcon.setImageResource(R.drawable.mgr_download_icon);
                        this.actionText.setText(this.getResources().getString(R.string.download_now));
                        break;
                    case 202:
                        // While downloading, the bar shows the percentage kept in themeData.index,
                        // set by onSuccess or onDownloadProgress.
                        this.progressBar.setProgress(themeData.index);
                        this.actionIcon.setVisibility(View.GONE);
                        this.actionText.setText(this.getResources().getString(R.string.downloading));
                        break;
                    case 203:
                        this.progressBar.setProgress(100);
                        this.actionIcon.setVisibility(View.GONE);
                        this.actionText.setText(this.getResources().getString(R.string.use_now));
                        break;
                    case 204:
                        this.progressBar.setProgress(100);
                        this.actionIcon.setVisibility(View.VISIBLE);
                        this.actionIcon.setImageResource(R.drawable.mgr_download_icon);
                        this.actionText.setText(this.getResources().getString(R.string.download_now));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Binds resList to three row kinds chosen by getItemViewType: a square cover ImageView at
     * position 0, a ThemeDetailView at position 1 and a ThemeCoverView with a filter label for the
     * rest. Recycling is by view type, so convertView is always the kind its branch casts it to.
     */
    class ThemeListAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int type = this.getItemViewType(position);
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        view = convertView;
                    } else {
                        if (convertView == null) {
                            view = new ThemeCoverView(ThemeIntroPage.this.getContext());
                            view.setMinimumHeight(DisplayUtils.screenWidth);
                        } else {
                            view = convertView;
                        }

                        // Each branch binds only when the position is still inside resList, which
                        // onPagePause can empty.
                        if (resList != null && resList.size() > position) {
                            bindItemView(view, resList.get(position), position);
                        }
                    }
                } else {
                    if (convertView == null) {
                        view = new ThemeDetailView(ThemeIntroPage.this.getContext());
                    } else {
                        view = convertView;
                    }

                    if (resList != null && resList.size() > position) {
                        bindDescription((ThemeDetailView) view, resList.get(position));
                    }
                }
            } else {
                if (convertView == null) {
                    ImageView imageView = new ImageView(ThemeIntroPage.this.getContext());
                    imageView.setMinimumHeight(DisplayUtils.screenWidth);
                    imageView.setMinimumWidth(DisplayUtils.screenWidth);
                    view = imageView;
                } else {
                    view = convertView;
                }

                if (resList != null && resList.size() > position) {
                    BaseRes res = resList.get(position);
                    bindItemView(view, res, position);
                }
            }

            return view;
        }

        /**
         * Turns the encoded line-break marker in the description into real newlines. Every
         * resource type currently hides the cover and subtitle, sets the name as title and shows
         * the description. The cast holds because position 1 always carries the theme.
         */
        private void bindDescription(ThemeDetailView holder, BaseRes res) {
            if (holder != null) {
                String desc = null;
                BaseThemeRes themeRes = (BaseThemeRes) res;
                if (!TextUtils.isEmpty(themeRes.m_description)) {
                    desc = themeRes.m_description.replaceAll("&lt;br rel=auto&gt;", "\n");
                }

                if (themeData.resType == ResType.TEXT) {
                    holder.coverView.setVisibility(View.GONE);
                    holder.titleView.setText(res.m_name);
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.descriptionView.setText(desc);
                } else if (themeData.resType == ResType.LIGHT_EFFECT) {
                    holder.coverView.setVisibility(View.GONE);
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.titleView.setText(res.m_name);
                    holder.descriptionView.setText(desc);
                } else {
                    holder.coverView.setVisibility(View.GONE);
                    holder.titleView.setText(themeRes.m_name);
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.descriptionView.setText(desc);
                }
            }
        }

        /**
         * Resolves the resource's cover before loading it. An Integer cover is a resource id used
         * as-is; a String that BaseThemeResMgr recognises as a filter-data path is turned into an
         * asset URI; any other path is passed on unchanged. Plain ImageView rows load at screen
         * width; ThemeCoverView rows load fitted and also show the filter's name.
         */
        private void bindItemView(View view, BaseRes res, int position) {
            if (res != null) {
                boolean isFilter;
                Object cover = null;
                if (res instanceof FilterRes2) {
                    isFilter = true;
                    FilterRes2 temp = (FilterRes2) res;
                    if (temp.m_cover instanceof Integer) {
                        cover = temp.m_cover;
                    } else if (temp.m_cover instanceof String) {
                        String coverPath = (String) temp.m_cover;
                        if (BaseThemeResMgr.isFilterDataPath(coverPath)) {
                            cover = BaseThemeResMgr.toAssetUri((String) temp.m_cover);
                        } else if (FileUtil.isExistingFile((String) temp.m_cover)) {
                            cover = temp.m_cover;
                        } else {
                            cover = temp.m_cover;
                        }
                    }
                } else if (res instanceof BaseThemeRes) {
                    isFilter = false;
                    BaseThemeRes temp = (BaseThemeRes) res;
                    cover = temp.m_cover;
                    if (!(cover instanceof Integer) && cover instanceof String) {
                        String coverPath = (String) temp.m_cover;
                        if (BaseThemeResMgr.isFilterDataPath(coverPath)) {
                            cover = BaseThemeResMgr.toAssetUri((String) temp.m_cover);
                        } else if (FileUtil.isExistingFile((String) temp.m_cover)) {
                            cover = temp.m_cover;
                        } else {
                            cover = temp.m_cover;
                        }
                    }
                } else {
                    isFilter = false;
                }

                if (view instanceof ImageView) {
                    if (cover != null) {
                        if (cover instanceof String) {
                            ImageLoader.loadImageByPath(ThemeIntroPage.this.getContext(), (String) cover, (ImageView) view, DisplayUtils.screenWidth, DisplayUtils.screenWidth);
                        } else if (cover instanceof Integer) {
                            ImageLoader.loadImage(ThemeIntroPage.this.getContext(), (Integer) cover, (ImageView) view, DisplayUtils.screenWidth, DisplayUtils.screenWidth);
                        }
                    }
                } else if (view instanceof ThemeCoverView) {
                    if (cover != null) {
                        ImageLoader.loadImageWithOptions(
                                ThemeIntroPage.this.getContext(),
                                cover,
                                ((ThemeCoverView) view).imageView,
                                DisplayUtils.screenWidth,
                                DisplayUtils.screenWidth,
                                0,
                                ImageView.ScaleType.FIT_CENTER,
                                true);
                    }
                    if (isFilter) {
                        // The tag colour comes from the first article at alpha 230. Filter rows
                        // exist only after onSuccess has stored articleList, so the list is set by
                        // the time they are bound.
                        String tagColor = articleList.getList().get(0).getTag_color();
                        if (!TextUtils.isEmpty(tagColor)) {
                            ((ThemeCoverView) view).labelView.setBackgroundColor(ColorParser.toArgb(articleList.getList().get(0).getTag_color(), 230));
                        }
                        ((ThemeCoverView) view).labelView.setText(((FilterRes2) res).m_name);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 map to their own types and everything later shares type 2; for
            // example, position 5 gives 2.
            return position >= 2 ? 2 : position;
        }

        @Override
        public int getCount() {
            return resList == null ? 0 : resList.size();
        }

        @Override
        public Object getItem(int position) {
            return resList == null ? null : resList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * The description row: an optional cover, a large title, a subtitle and the description text,
     * padded 150 dp above and 120 dp below.
     */
    class ThemeDetailView extends LinearLayout {
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView descriptionView;

        public ThemeDetailView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setPadding(0, DisplayUtils.dpToPx(150.0F), 0, DisplayUtils.dpToPx(120.0F));
            this.coverView = new ImageView(context);
            this.coverView.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(coverWidth, coverHeight);
            coverLp.gravity = Gravity.CENTER_HORIZONTAL;
            coverLp.bottomMargin = DisplayUtils.dpToPx(30.0F);
            this.coverView.setLayoutParams(coverLp);
            this.addView(this.coverView);

            this.titleView = new TextView(context);
            this.titleView.setTextColor(ThemeColors.getBlackColor());
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLp.gravity = Gravity.CENTER_HORIZONTAL;
            titleLp.bottomMargin = DisplayUtils.dpToPx(70.0F);
            this.titleView.setLayoutParams(titleLp);
            this.addView(this.titleView);

            this.subtitleView = new TextView(context);
            this.subtitleView.setTextColor(ThemeColors.getBlackColor());
            this.subtitleView.setPadding(DisplayUtils.dpToPx(120.0F), 0, DisplayUtils.dpToPx(120.0F), 0);
            this.subtitleView.setGravity(Gravity.CENTER);
            this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            subLp.gravity = Gravity.CENTER_HORIZONTAL;
            subLp.bottomMargin = DisplayUtils.dpToPx(50.0F);
            this.subtitleView.setLayoutParams(subLp);
            this.addView(this.subtitleView);

            this.descriptionView = new TextView(context);
            this.descriptionView.setPadding(DisplayUtils.dpToPx(50.0F), 0, DisplayUtils.dpToPx(50.0F), 0);
            this.descriptionView.setTextColor(-3421237);
            this.descriptionView.setLineSpacing(1.0F, 1.3F);
            this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.descriptionView.setLayoutParams(descLp);
            this.addView(this.descriptionView);
        }
    }

    /**
     * A square image a screen-width wide, with a 90 dp label pinned 30 dp in from the top-right
     * corner.
     */
    class ThemeCoverView extends FrameLayout {
        private ImageView imageView;
        private TextView labelView;

        public ThemeCoverView(Context context) {
            super(context);
            this.imageView = new ImageView(context);
            this.imageView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.screenWidth, DisplayUtils.screenWidth));
            this.addView(this.imageView);

            this.labelView = new TextView(this.getContext());
            int padH = DisplayUtils.dpToPx(30.0F);
            this.labelView.setPadding(padH, 0, padH, 0);
            this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            this.labelView.setTextColor(Color.WHITE);
            this.labelView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dpToPx(90.0F));
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.rightMargin = lp.topMargin = DisplayUtils.dpToPx(30.0F);
            this.labelView.setLayoutParams(lp);
            this.addView(this.labelView);
        }
    }

    /**
     * Gives the button its width, centres it vertically in the row and routes its taps to
     * clickListener.
     */
    protected void addButtonToLayout(LinearLayout parent, View button, int width) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(lp);
        parent.addView(button);
        button.setOnClickListener(this.clickListener);
    }

    /**
     * The order matters: pageWidth, the cover size, mainHandler and shareManager are set before
     * initShareButtons builds the views that use them.
     */
    public ThemeIntroPage(Context context, BaseSite site) {
        super(context, site);
        this.themeSite = (ThemeIntroSite) site;
        this.pageWidth = DisplayUtils.dpToPx(686.0F);
        this.coverWidth = DisplayUtils.dpToPx(120.0F);
        this.coverHeight = this.coverWidth;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.shareManager = new ShareManager(getContext());
        this.setBackgroundColor(ThemeColors.getWhiteColor());
        this.initShareCallback();
        this.initShareButtons();
    }

    /**
     * Fills the share sheet with two rows whose buttons are each a fifth of the screen wide: five
     * share buttons in the first row, Twitter alone in the second, then the close button.
     */
    protected void initViews() {
        // Share panel share buttons
        LinearLayout shareRow = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams shareRowLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareRowLp.topMargin = DisplayUtils.dpToPx(100.0F);
        shareRow.setLayoutParams(shareRowLp);
        this.slidePanel.addToSheet(shareRow);

        int buttonWidth = DisplayUtils.screenWidth / 5;

        this.momentsButton = new SharePageButton(this.getContext(),
                R.drawable.ic_save_pic_weixinfriend,
                R.drawable.ic_save_pic_weixinfriend,
                DisplayUtils.dpToPx(20.0F));
        this.momentsButton.setLabel(this.getResources().getString(R.string.Moments));
        this.addButtonToLayout(shareRow, this.momentsButton, buttonWidth);

        this.wechatButton = new SharePageButton(this.getContext(),
                R.drawable.ic_save_pic_weixin,
                R.drawable.ic_save_pic_weixin,
                DisplayUtils.dpToPx(20.0F));
        this.wechatButton.setLabel(this.getResources().getString(R.string.Wechat));
        this.addButtonToLayout(shareRow, this.wechatButton, buttonWidth);

        this.sinaButton = new SharePageButton(this.getContext(),
                R.drawable.ic_save_pic_sina,
                R.drawable.ic_save_pic_sina,
                DisplayUtils.dpToPx(20.0F));
        this.sinaButton.setLabel(this.getResources().getString(R.string.Sina));
        this.addButtonToLayout(shareRow, this.sinaButton, buttonWidth);

        this.qqZoneButton = new SharePageButton(this.getContext(),
                R.drawable.ic_save_pic_qqzone,
                R.drawable.ic_save_pic_qqzone,
                DisplayUtils.dpToPx(20.0F));
        this.qqZoneButton.setLabel(this.getResources().getString(R.string.QQZone));
        this.addButtonToLayout(shareRow, this.qqZoneButton, buttonWidth);

        this.qqButton = new SharePageButton(this.getContext(),
                R.drawable.ic_save_pic_qq,
                R.drawable.ic_save_pic_qq,
                DisplayUtils.dpToPx(20.0F));
        this.qqButton.setLabel(this.getResources().getString(R.string.QQ));
        this.addButtonToLayout(shareRow, this.qqButton, buttonWidth);

        // Second row of share buttons
        LinearLayout closePanel = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams closePanelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closePanelLp.topMargin = DisplayUtils.dpToPx(51.0F);
        closePanelLp.bottomMargin = DisplayUtils.dpToPx(1.0F);
        closePanel.setLayoutParams(closePanelLp);
        // Giving the sheet a click listener makes it clickable, so taps on its background are
        // consumed. clickListener has no branch for the sheet itself, so such taps change nothing.
        this.slidePanel.getSheetLayout().setOnClickListener(this.clickListener);
        this.slidePanel.addToSheet(closePanel);

        int secondRowWidth = DisplayUtils.screenWidth / 5;

        this.twitterButton = new SharePageButton(this.getContext(),
                R.drawable.ic_save_pic_twitter,
                R.drawable.ic_save_pic_twitter,
                DisplayUtils.dpToPx(20.0F));
        this.twitterButton.setLabel(this.getResources().getString(R.string.Twitter));
        this.addButtonToLayout(closePanel, this.twitterButton, secondRowWidth);

        this.closeButton = new ImageView(this.getContext());
        ThemeColors.applyShadowColor(this.getContext(), this.closeButton);
        this.closeButton.setImageResource(R.drawable.ic_share_close);
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams closeButtonLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(117.0F));
        this.closeButton.setLayoutParams(closeButtonLp);
        this.slidePanel.addToSheet(this.closeButton);
        this.closeButton.setOnClickListener(this.clickListener);
    }

    @Override
    public boolean onPageResult(int reqCode, int resultCode, Intent data) {
        return super.onPageResult(reqCode, resultCode, data);
    }

    @Override
    public void onPagePause() {
        // Releases page state. resList is emptied before the adapter is notified, so getCount
        // reports 0. blurBitmap is recycled, and clearing shareCallback makes later share results
        // return early in checkSharePermission.
        this.destroyed = true;
        if (this.resList != null) {
            this.resList.clear();
            this.resList = null;
        }
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
            this.listAdapter = null;
        }
        this.setBackgroundColor(Color.BLACK);
        if (this.blurBitmap != null) {
            this.blurBitmap.recycle();
            this.blurBitmap = null;
        }
        this.shareCallback = null;
        super.onPagePause();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    /**
     * Resolves the theme cover the same way as bindItemView and grows animImage from the opening
     * view's rectangle to a screen-wide square at the top. The content layer fades in near the
     * end.
     */
    private void playOpenAnimation() {
        if (!animIdle) return;
        animIdle = false;

        Object cover = null;
        // Assumes the shown theme is a ThemeFilterRes.
        ThemeFilterRes theme = (ThemeFilterRes) this.themeData.themeRes;
        Object rawCover = theme.m_cover;
        if (rawCover instanceof Integer) {
            cover = rawCover;
        } else if (rawCover instanceof String) {
            if (BaseThemeResMgr.isFilterDataPath((String) rawCover)) {
                cover = BaseThemeResMgr.toAssetUri((String) theme.m_cover);
            } else if (FileUtil.isExistingFile((String) theme.m_cover)) {
                cover = theme.m_cover;
            } else {
                cover = theme.m_cover;
            }
        }

        if (cover != null) {
            if (cover instanceof String) {
                ImageLoader.loadImageByPath(this.getContext(), (String) cover, this.animImage, DisplayUtils.screenWidth, DisplayUtils.screenWidth);
            } else if (cover instanceof Integer) {
                ImageLoader.loadImage(this.getContext(), (Integer) cover, this.animImage, DisplayUtils.screenWidth, DisplayUtils.screenWidth);
            }
        }

        this.animImage.setScaleType(ImageView.ScaleType.CENTER);
        this.animImage.setVisibility(View.VISIBLE);
        this.animImage.clearAnimation();
        this.slidePanel.getContentLayer().setAlpha(0.0F);

        int targetSize = DisplayUtils.screenWidth;
        // A view narrower than the screen gets an overshoot. For example, on a 1080 px screen with
        // viewWidth 500, the image grows through 1130 by 1130 back to 1080 over 550 ms, stretched
        // with FIT_XY, and rises through -50 on the way to the top.
        if (this.viewWidth < targetSize) {
            targetSize += 50;
            this.animImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ValueAnimator sizeAnim;
        if (targetSize > DisplayUtils.screenWidth) {
            sizeAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(this.viewWidth, this.viewHeight), new Point(targetSize, targetSize), new Point(DisplayUtils.screenWidth, DisplayUtils.screenWidth));
            sizeAnim.setDuration(550L);
        } else {
            sizeAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(this.viewWidth, this.viewHeight), new Point(targetSize, targetSize));
            sizeAnim.setDuration(350L);
        }
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point pt = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animImage.getLayoutParams();
                params.height = pt.y;
                params.width = pt.x;
                animImage.setLayoutParams(params);
            }
        });

        int startX = this.centerX - (DisplayUtils.screenWidth - this.viewWidth) / 2;
        ValueAnimator moveAnim;
        if (targetSize > DisplayUtils.screenWidth) {
            moveAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(startX, this.centerY), new Point(0, -50), new Point(0, 0));
        } else {
            moveAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(startX, this.centerY), new Point(0, 0));
        }
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point pt = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animImage.getLayoutParams();
                params.topMargin = pt.y;
                params.leftMargin = pt.x;
                animImage.setLayoutParams(params);
            }
        });
        moveAnim.setDuration(350L);

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = Float.valueOf("" + animation.getAnimatedValue());
                slidePanel.getContentLayer().setAlpha(alpha);
            }
        });
        // The content layer fades in from 200 ms to 350 ms, as the move finishes.
        alphaAnim.setStartDelay(200L);
        alphaAnim.setDuration(150L);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                animImage.clearAnimation();
                animImage.setVisibility(View.GONE);
                animIdle = true;
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        // The two play calls link all three animators to start together.
        set.play(sizeAnim).with(moveAnim);
        set.play(moveAnim).with(alphaAnim);
        set.start();
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            Object data;
            data = params.get("data");
            if (data != null && data instanceof ThemeItem) {
                this.themeData = (ThemeItem) data;
                this.articleId = String.valueOf(this.themeData.themeRes.m_id);
                this.searchKey = this.themeData.themeRes.m_search_key;
            }

            data = params.get("key_theme_search_key");
            if (data != null && data instanceof String) {
                this.searchKey = (String) data;
                data = params.get("key_theme_art_id");
                if (data != null) {
                    if (data instanceof Integer) {
                        this.articleId = String.valueOf((Integer) data);
                    }
                    if (data instanceof String) {
                        this.articleId = (String) data;
                    }
                }
            } else {
                data = params.get("key_theme_art_id");
                if (data != null) {
                    if (data instanceof Integer) {
                        this.articleId = String.valueOf((Integer) data);
                    }

                    if (data instanceof String) {
                        this.articleId = (String) data;
                    }

                    SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
                    ThemeFilterRes theme = ThemeFilterResMgr.getInstance().queryThemeById(this.getContext(), db, Integer.parseInt(this.articleId));
                    if (theme != null) {
                        this.articleId = String.valueOf(theme.m_id);
                        this.searchKey = theme.m_search_key;

                        this.themeData = new ThemeItem();
                        this.themeData.themeRes = theme;
                        this.themeData.resources = new ArrayList<>();

                        if (!TextUtils.isEmpty(theme.m_theme_type) && theme.m_theme_type.equals("filter")) {
                            if (theme.m_filter_ids != null && theme.m_filter_ids.length > 0) {
                                // The same filter-status rule as onSuccess: local resources decide
                                // the status, and no ids gives 201.
                                this.themeData.status = ResUtils.checkResources(ThemeFilterResMgr.getInstance().queryResourcesByIds(this.getContext(), db, theme.m_filter_ids), null);
                            } else {
                                this.themeData.status = 201;
                            }
                            this.themeData.setTheme(theme, ResType.FILTER);
                        }
                    }
                }
            }

            data = params.get("hasAnim");
            if (data != null && data instanceof Boolean) {
                this.hasAnim = (Boolean) data;
            }

            data = params.get("centerX");
            if (data != null && data instanceof Integer) {
                this.centerX = (Integer) data;
            }

            data = params.get("centerY");
            if (data != null && data instanceof Integer) {
                this.centerY = (Integer) data;
            }

            data = params.get("viewH");
            if (data != null && data instanceof Integer) {
                this.viewHeight = (Integer) data;
            }

            // Defaults to the full screen width, so a missing "viewW" means no overshoot in
            // playOpenAnimation.
            this.viewWidth = DisplayUtils.screenWidth;
            data = params.get("viewW");
            if (data != null && data instanceof Integer) {
                this.viewWidth = (Integer) data;
            }
        }

        if (this.themeData != null) {
            this.themeData.resType.ordinal();
            // Until the response arrives, the list holds the theme once, so only the cover row at
            // position 0 shows.
            if (this.resList == null) {
                this.resList = new ArrayList<BaseRes>();
                if (this.themeData != null && this.themeData.themeRes != null) {
                    this.resList.add(this.themeData.themeRes);
                    this.listAdapter = new ThemeListAdapter();
                    this.listView.setAdapter(this.listAdapter);
                    this.listAdapter.notifyDataSetChanged();
                }
            }

            this.updateShareInfo();
            if (this.hasAnim) {
                this.animIdle = true;
                this.playOpenAnimation();
            }
        }

        // The request runs even when the params were null or unusable.
        this.requestArticles();
    }

    @Override
    public void onBack() {
        if (this.slidePanel != null && this.slidePanel.isVisible()) {
            this.slidePanel.setVisibleAnimated(false);
        } else if (this.hasAnim) {
            this.showLoadFailView(false);
            this.playCloseAnimation();
        } else {
            this.finishWithResult();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A swipe that starts at the left edge closes the page.
            if (!this.slidePanel.isVisible()) {
                float x = event.getX();
                if (x > DisplayUtils.getScreenWidth() / 10) {
                    this.swipeStarted = false;
                } else {
                    this.swipeStarted = true;
                    this.swipeStartX = event.getX();
                }
            }
        } else if (action == MotionEvent.ACTION_UP && this.swipeStarted) {
            float delta = event.getX() - this.swipeStartX;
            if (delta > DisplayUtils.getScreenWidth() / 10) {
                this.hasAnim = false;
                if (this.themeSite instanceof ThemeIntroDefaultSite) {
                    this.onBack();
                } else {
                    this.slideOutPage();
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the first filter id of a filter theme, or 0 when there is no theme, no ids or a
     * different type.
     */
    public int getThemeSubId() {
        int ret = 0;
        if (this.themeData != null && this.themeData.themeRes != null) {
            ThemeItem theme = this.themeData;
            if (theme.resType == ResType.FILTER && theme.themeRes.m_filter_ids != null && theme.themeRes.m_filter_ids.length > 0) {
                ret = theme.themeRes.m_filter_ids[0];
            }
        }
        return ret;
    }

    /**
     * Queues the theme for ThemeDataSync and loads its resources with downloadListener. A theme
     * with no resource list passes an empty array; a null theme does nothing.
     */
    private void downloadRes(ThemeFilterRes theme) {
        if (theme != null) {
            ArrayList<BaseRes> items = new ArrayList<BaseRes>();
            if (theme.mResourceArr != null) {
                items.addAll(theme.mResourceArr);
            }

            ThemeDataSync.enqueue(theme);
            BaseRes[] arr = items.toArray(new BaseRes[items.size()]);
            ResourceManager.getInstance().load(arr, false, this.downloadListener);
        }
    }

    private DownloadMgr.ResEventListener downloadListener = new DownloadMgr.ResEventListener() {
        // On completion the theme moves to 203 and needRefresh is set. A filter theme also
        // broadcasts a ResDownMsg on EventHub, and theme and filter syncs are restarted.
        @Override
        public void onDownloadComplete(int typeCode, ResItem[] items) {
            needRefresh = true;
            if (themeData != null) {
                themeData.status = 203;

                ResDownMsg msg = new ResDownMsg();
                switch (themeData.resType) {
                    case FILTER:
                        msg.setNeed_refresh(true);
                        msg.setResType(ResType.FILTER);
                        break;
                    default:
                        break;
                }

                EventHub.notifyListeners(101, msg);
            }

            setBtnState(themeData);
            ThemeDataSync.startSyncByType("filter");
            FilterDataSync.startSync();
        }

        @Override
        public void onDownloadProgress(int typeCode, ResItem[] items, int progress) {
            if (themeData != null) {
                themeData.status = 202;
                themeData.index = progress;
            }
            setBtnState(themeData);
        }

        @Override
        public void onItemStarted(int typeCode, ResItem item) { }

        @Override
        public void onItemFinished(int typeCode, ResItem item) { }

        @Override
        public void onItemProgress(int typeCode, ResItem item, int progress) { }

        @Override
        public void onDownloadFailed(int typeCode, ResItem[] items) {
            needRefresh = false;
            if (themeData != null) {
                themeData.status = 201;
            }
            setBtnState(themeData);
            ThemeDataSync.startSyncByType("filter");
            FilterDataSync.startSync();
        }
    };
}
