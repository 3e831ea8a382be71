/*
 * Shows a full-screen vertical pager over a user's works, where each page is either an image set
 * or a video. A static starter puts the first work into the launch extras, and onCreate turns
 * these into the first OpusBrowserInfo. OpusListPresenter then asks for later works, which arrive
 * through showOpusList and are appended to the list the adapter reads. Page changes from
 * RecyclerViewChangeHelper drive preloading, bottom bar and detail button visibility, and audio
 * focus, and ListContainer's drag callbacks let a pull down close the screen. The loading flag
 * stays true until onNoMoreData clears it.
 */
package com.elnenor.socialitylib.opusbrowser;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ActivityRouter;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.floatview.AudioFocusManager;
import com.elnenor.socialitylib.floatview.LifecycleState;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.cardgroupview.OnCardTouchListener;
import com.elnenor.socialitylib.ui.widget.cardgroupview.RecyclerViewChangeHelper;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpusBrowserActivity extends BaseActivity implements OpusBrowserView, View.OnClickListener {
    /**
     * Id of the work passed at launch; the first page request starts from it.
     */
    private int artId;
    private String userId;
    private Context context;

    /**
     * Mirrors browserInfos.size() after each appended page; the scroll listener compares the last
     * fully visible position with it to find the end.
     */
    private int totalCount;
    /**
     * Page index last reported by the change helper; onResume uses it to pick the audio focus
     * mode.
     */
    private int currentPosition;
    private AudioFocusManager floatViewHelper = new AudioFocusManager();
    private OpusBrowserAdapter adapter;
    private RecyclerViewChangeHelper changeHelper;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private OpusListPresenter presenter;
    /**
     * Stays true until onNoMoreData, so page preloading stops once the presenter reports the end.
     */
    private boolean loading = true;
    /**
     * The adapter holds this same list, so items appended here show up after notifyDataSetChanged
     * without a new adapter.
     */
    private ArrayList<OpusBrowserInfo> browserInfos;
    /**
     * Offset that keeps the hint view above its resting place: minus 40 dp in pixels, for example
     * -40 px at a density of 1.
     */
    private final int hiddenOffset = -ViewUtils.dpToPx(30 + 10);

    private TextView bottomBar, detailButton, hintView;
    /**
     * Makes the pull-up login check run once per drag; it is reset in onResume and after a
     * successful detail result.
     */
    private boolean tipShown = false;
    private ListContainer listContainer;
    /**
     * A downward drag past this distance closes the screen, for example 120 px on a 1920 px tall
     * screen.
     */
    private final int dismissDistance = ViewUtils.getScreenHeight() / 16;
    /**
     * Static so the starters can set it before the activity exists; onClick passes it on to the
     * detail screen.
     */
    private static int sourceType = 0;

    /**
     * Type 2 is a video page: it takes audio focus and reports stop then pause to the floating
     * audio player. Any other type gives focus back and reports resume.
     */
    private void updateFloatState(int type) {
        if (type == 2) {
            floatViewHelper.requestFocus(context);
            AudioFloatManager.getInstance().onLifecycleChanged((Activity) context, LifecycleState.stop);
            AudioFloatManager.getInstance().onLifecycleChanged((Activity) context, LifecycleState.pause);
        } else {
            floatViewHelper.abandonFocus();
            AudioFloatManager.getInstance().onLifecycleChanged((Activity) context, LifecycleState.resume);
        }
    }

    /**
     * Converts each image entry into a MediaData of type 1, copying the URL, size and blurred URL
     * in order. rawDatas must not be null, and an empty list gives an empty result.
     */
    private static ArrayList<MediaData> toMediaList(List<OpusDetailInfo.ImgUrlsBean> rawDatas) {
        ArrayList<MediaData> result = new ArrayList<>();

        for (int i = 0; i < rawDatas.size(); i++) {
            final MediaData newMedia = new MediaData();

            newMedia.type = 1;
            newMedia.photo_url = rawDatas.get(i).image_url;
            newMedia.width = rawDatas.get(i).width;
            newMedia.height = rawDatas.get(i).height;
            newMedia.media_url_fuzzy = rawDatas.get(i).image_url_fuzzy;

            result.add(newMedia);
        }

        return result;
    }

    /**
     * Returns null when there is no video URL, which is how showOpusList marks an image-only work.
     * Otherwise the first image entry supplies the first-frame URL and the video size, so img_urls
     * needs at least one entry.
     */
    private VideoPlayInfo buildVideoInfo(OpusDetailInfo opusDetailInfo) {
        if (TextUtils.isEmpty(opusDetailInfo.video_url)) {
            return null;
        }

        VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
        videoPlayInfo.mVideoPath = opusDetailInfo.video_url;
        videoPlayInfo.mFirstFramePath = opusDetailInfo.img_urls.get(0).image_url_fuzzy;
        videoPlayInfo.mVideoWidth = opusDetailInfo.img_urls.get(0).width;
        videoPlayInfo.mVideoHeight = opusDetailInfo.img_urls.get(0).height;
        return videoPlayInfo;
    }

    /**
     * Falls back to 0 before the layout manager exists.
     */
    private int getFirstCompleteVisiblePosition() {
        if (layoutManager != null) {
            return layoutManager.findFirstCompletelyVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Slides the bar 500 px down over 300 ms and sets it GONE only when the animation ends, so it
     * stays visible while moving. Does nothing if the bar is already hidden.
     */
    private void hideBottomBar() {
        if (bottomBar.isShown()) {
            bottomBar.clearAnimation();
            final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 500);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomBar.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void showBottomBarImmediately() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the first page from the launch extras, using the same keys the starters put in. A
     * missing videoInfo makes it an image page (type 1); otherwise it is a video page (type 2).
     * Without an intent the list stays empty.
     */
    private void readIntentExtras() {
        browserInfos = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            final ArrayList<MediaData> imgs = (ArrayList<MediaData>) intent.getSerializableExtra("imgs");
            final VideoPlayInfo videoInfo = (VideoPlayInfo) intent.getSerializableExtra("videoInfo");
            final int index = intent.getIntExtra("index", 0);
            artId = intent.getIntExtra("artId", 0);
            userId = intent.getStringExtra("userId");

            final OpusBrowserInfo browserInfo = new OpusBrowserInfo();
            browserInfo.type = videoInfo == null ? 1 : 2;
            browserInfo.imgs = imgs;
            browserInfo.index = index;
            browserInfo.artId = artId;
            browserInfo.videoInfo = videoInfo;
            browserInfos.add(browserInfo);
        }
    }

    private void bindListeners() {
        detailButton.setOnClickListener(this);
        detailButton.setOnTouchListener(ViewUtils.getPressTouchListener());

        // The change helper reports each settled page; this updates currentPosition and adjusts
        // preloading, the bar, the detail button and audio focus to match.
        changeHelper.setOnSelectListener(new RecyclerViewChangeHelper.OnSelectListener() {
            @Override
            public void onSelect() {
                currentPosition = layoutManager.findFirstVisibleItemPosition();

                // Preload the next page when reaching the last two items
                if (currentPosition >= browserInfos.size() - 2 && loading) {
                    // The request continues from the last loaded artId. For example, with 5 items,
                    // selecting index 3 or 4 asks for more while loading is true.
                    presenter.loadOpusPage(userId, false, browserInfos.get(browserInfos.size() - 1).artId);
                }

                if (currentPosition >= browserInfos.size() - 1 && !loading) {
                }

                // The bar shows on every page after the first. On the first page it shows only
                // when more pages have loaded, and the detail button is hidden there.
                if (currentPosition != 0) {
                    showBottomBarAnimated();
                    detailButton.setVisibility(View.VISIBLE);
                } else {
                    if (browserInfos.size() > 1) {
                        showBottomBarAnimated();
                    }
                    detailButton.setVisibility(View.GONE);
                }

                updateFloatState(browserInfos.get(currentPosition).type);
            }
        });

        // After each scroll, the lock direction on ListContainer is worked out again from the
        // fully visible positions, so a drag only works where the list cannot scroll further.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = lm.findFirstCompletelyVisibleItemPosition();
                int lastPosition = lm.findLastCompletelyVisibleItemPosition();
                // When the login check passes, the first page locks DOWN, and the last page
                // (position totalCount - 1) locks UP and hides the bar. Otherwise every direction
                // is locked.
                if (LoginChecker.checkLoginAndPrompt(context, false)) {
                    if (firstPosition == 0) {
                        listContainer.lockDirect(ListContainer.Direct.DOWN);
                    } else {
                        listContainer.unlockDirect();
                    }
                    if (lastPosition == totalCount - 1) {
                        listContainer.lockDirect(ListContainer.Direct.UP);
                        hideBottomBar();
                    }
                } else {
                    listContainer.lockDirect(ListContainer.Direct.ALL);
                }
            }
        });

        listContainer.setOnBaseTouchListener(new OnCardTouchListener() {
            @Override
            public void onDown(MotionEvent ev) {

            }

            @Override
            public void onOffset(float y) {

                // The container follows the finger directly.
                listContainer.setTranslationY(y);

                // The hint moves 1.2 times as fast, starting from its hidden offset, and is capped
                // at twice that offset's size. With hiddenOffset -40, y = 50 gives 20, and y = 100
                // gives 80, which is the cap.
                final float targetY = hiddenOffset + y * 1.2f;
                hintView.setTranslationY(targetY > Math.abs(hiddenOffset) * 2 ? Math.abs(hiddenOffset) * 2 : targetY);

                // A pull up of 100 px or more runs the login check with a prompt, once until
                // tipShown is reset.
                if (y <= -100 && !tipShown) {
                    LoginChecker.checkLoginAndPrompt(context, !tipShown);
                    tipShown = true;
                }

                // With UP locked, any drag offset shows the end-of-list toast; with ALL locked,
                // only a pull up beyond 100 px does.
                if (listContainer.direct == ListContainer.Direct.UP) {
                    ToastUtils.show(context, "没有更多作品了", Toast.LENGTH_SHORT);
                }

                if (listContainer.direct == ListContainer.Direct.ALL && y < -100) {
                    ToastUtils.show(context, "没有更多作品了", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                // Releasing past dismissDistance closes the screen. Otherwise the container and
                // the hint animate back to their rest positions over 300 ms.
                if (listContainer.getTranslationY() > dismissDistance) {
                    onBackPressed();
                } else {
                    final ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(listContainer, "translationY", listContainer.getTranslationY(), 0);
                    containerAnimator.setDuration(300);
                    containerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    containerAnimator.start();

                    final ObjectAnimator hintAnimator = ObjectAnimator.ofFloat(hintView, "translationY", hintView.getTranslationY(), hiddenOffset);
                    hintAnimator.setDuration(300);
                    hintAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    hintAnimator.start();
                }
            }
        });
    }

    /**
     * Loads the first page starting at the launch artId; the results come back through
     * showOpusList or onNoMoreData.
     */
    private void initPresenter() {
        presenter = new OpusListPresenter(this);
        presenter.attachView(this);
        presenter.loadOpusPage(userId, false, artId);
    }

    /**
     * The adapter takes browserInfos here, so readIntentExtras must run first. The hint starts at
     * hiddenOffset, out of sight.
     */
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(IdRes2.opus_recycler_view);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OpusBrowserAdapter(context, browserInfos);
        recyclerView.setAdapter(adapter);

        changeHelper = new RecyclerViewChangeHelper();
        changeHelper.attachToRecyclerView(recyclerView);

        bottomBar = (TextView) findViewById(IdRes2.bottom_bar);
        detailButton = (TextView) findViewById(IdRes2.detail_button);
        listContainer = (ListContainer) findViewById(IdRes2.list_container);
        hintView = (TextView) findViewById(IdRes2.hint_view);
        hintView.setTranslationY(hiddenOffset);
    }

    /**
     * Makes the bar visible, then slides it up from 500 px below over 300 ms. Does nothing if it
     * is already shown.
     */
    private void showBottomBarAnimated() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        if (!bottomBar.isShown()) {
            bottomBar.clearAnimation();
            bottomBar.setVisibility(View.VISIBLE);
            final TranslateAnimation animation = new TranslateAnimation(0, 0, 500, 0);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomBar.startAnimation(animation);
        }

    }


    /**
     * Opens the browser on a video work. The map keys match those readIntentExtras reads, and
     * sourceType is stored in the static field before the route opens.
     */
    public static void startVideoBrowser(Context context, VideoPlayInfo videoInfo, int artId, String userId, int sourceType) {
        OpusBrowserActivity.sourceType = sourceType;

        final HashMap<String, Object> map = new HashMap<>();
        map.put("artId", artId);
        map.put("videoInfo", videoInfo);
        map.put("userId", userId);

        ActivityRouter.openActivity(context, ActivityRoutes.opusBrowserPage, map, 1);
    }

    /**
     * Same as startVideoBrowser but for an image work: the image entries are converted to
     * MediaData first, and the starting index is passed along.
     */
    public static void startImageBrowser(Context context, ArrayList<OpusDetailInfo.ImgUrlsBean> imgs, int index, int artId, String userId, int sourceType) {
        OpusBrowserActivity.sourceType = sourceType;

        final HashMap<String, Object> map = new HashMap<>();
        map.put("imgs", OpusBrowserActivity.toMediaList(imgs));
        map.put("index", index);
        map.put("artId", artId);
        map.put("userId", userId);

        ActivityRouter.openActivity(context, ActivityRoutes.opusBrowserPage, map, 1);
    }

    @Override
    public void onNoMoreData() {
        // Clears loading so onSelect stops asking for pages. If the first visible item is already
        // the last one, all drag directions lock and the bar hides at once; a single-item list
        // hides it with the animation.
        loading = false;

        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        if (currentPosition >= browserInfos.size() - 1 && !loading) {
            listContainer.lockDirect(ListContainer.Direct.ALL);
            bottomBar.setVisibility(View.GONE);
        }

        if (currentPosition == 0 && browserInfos.size() == 1) {
            hideBottomBar();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 8007 with RESULT_OK, an event with code 8015 is posted and another page
        // is requested from the last artId. tipShown is also reset so the pull-up check can run
        // again.
        if (requestCode == 8007 && resultCode == RESULT_OK) {
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8015));
            presenter.loadOpusPage(userId, false, browserInfos.get(browserInfos.size() - 1).artId);
            tipShown = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with no transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == detailButton) {
            // Opens the detail screen for the first visible page, but only when the login check
            // passes.
            if (LoginChecker.checkLogin(context)) {
                int position = layoutManager.findFirstVisibleItemPosition();
                OpusDetailActivity.start(context, browserInfos.get(position).artId, sourceType);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature and full-screen flags are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_opus_browser);
        context = this;

        // The order matters: the list exists before the adapter, and the views exist before
        // listeners are bound. The bar starts visible.
        readIntentExtras();
        findViews();
        initPresenter();
        bindListeners();
        showBottomBarImmediately();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache, detaches the presenter, releases the player or image layout
        // of the current page, and drops the select listener.
        Glide.get(this).clearMemory();
        presenter.detachView();

        if (layoutManager != null) {
            int currentPosition = getFirstCompleteVisiblePosition();
            final RecyclerView.ViewHolder rvh = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (rvh instanceof OpusBrowserAdapter.VideoViewHolder) {
                ((OpusBrowserAdapter.VideoViewHolder) rvh).videoView.releasePlayer();
            } else if (rvh instanceof OpusBrowserAdapter.ImageViewHolder) {
                ((OpusBrowserAdapter.ImageViewHolder) rvh).layout.release();
            }
        }

        floatViewHelper = null;

        if (changeHelper != null) {
            changeHelper.setOnSelectListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Gives up audio focus and pauses the video on the first fully visible page, if that page
        // is a video; onStart resumes it.
        floatViewHelper.abandonFocus();

        //pause player
        if (layoutManager != null) {
            int currentPosition = getFirstCompleteVisiblePosition();
            final RecyclerView.ViewHolder rvh = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (rvh instanceof OpusBrowserAdapter.VideoViewHolder) {
                ((OpusBrowserAdapter.VideoViewHolder) rvh).videoView.pausePlayer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies audio focus again for the last selected page, and lets the pull-up login check
        // run again.
        updateFloatState(browserInfos.get(currentPosition).type);

        tipShown = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Takes audio focus and resumes the video on the first fully visible page, if there is
        // one.
        floatViewHelper.requestFocus(this);

        //resume player
        if (layoutManager != null) {
            int currentPosition = getFirstCompleteVisiblePosition();
            final RecyclerView.ViewHolder rvh = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (rvh instanceof OpusBrowserAdapter.VideoViewHolder) {
                ((OpusBrowserAdapter.VideoViewHolder) rvh).videoView.resumePlayer();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void showOpusList(List<OpusDetailInfo> rawOpusList) {
        // An empty result changes nothing. Otherwise each work becomes an image or video page
        // starting at image 0 and is appended to the shared list; then totalCount is updated, the
        // adapter refreshes, DOWN is locked and the bar slides in.
        if (rawOpusList.size() > 0) {
            final ArrayList<OpusBrowserInfo> list = new ArrayList<>();

            for (int i = 0; i < rawOpusList.size(); i++) {
                final OpusDetailInfo detailInfo = rawOpusList.get(i);
                final OpusBrowserInfo browserInfo = new OpusBrowserInfo();
                browserInfo.type = TextUtils.isEmpty(detailInfo.video_url) ? 1 : 2;
                browserInfo.imgs = toMediaList(detailInfo.img_urls);
                browserInfo.index = 0;
                browserInfo.artId = detailInfo.art_id;
                browserInfo.videoInfo = buildVideoInfo(detailInfo);

                list.add(browserInfo);
            }

            browserInfos.addAll(list);
            totalCount = browserInfos.size();
            adapter.notifyDataSetChanged();
            listContainer.lockDirect(ListContainer.Direct.DOWN);
            showBottomBarAnimated();
        }
    }

}
