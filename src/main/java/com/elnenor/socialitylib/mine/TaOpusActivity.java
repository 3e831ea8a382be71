/*
 * Lists a user's opus posts, for the id in the "user_id" extra, with pull-to-refresh and
 * load-more. Both paths call OpusListPresenter.loadUserOpusPage: a refresh asks for the first page
 * with cursor 0, and load-more passes the art_id of the last loaded item. showOpusList then
 * replaces or appends rows in the shared opusList, depending on the refreshing flag. EventBus
 * messages patch like and comment state in that list and drive the audio animation on visible
 * rows, while a MeetTaManager listener pushes the relation to the adapter. onCreate builds the
 * views and adapter before it sets listeners and loads data, and onDestroy undoes each
 * registration.
 */
package com.elnenor.socialitylib.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.adapter.MineOpusAdapter;
import com.elnenor.socialitylib.mine.opus.OpusListPresenter;
import com.elnenor.socialitylib.mine.opus.OpusListView;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaOpusActivity extends BaseActivity implements OpusListView, View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private PullRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private OpusListPresenter presenter;
    /**
     * Holds the activity itself; it is assigned in onCreate before initViews, which already needs
     * it for the stored user id.
     */
    private Context context;
    private String userId;
    /**
     * Handed to the adapter when it is constructed; it is changed in place and followed by notify
     * calls on the recycler's adapter.
     */
    private ArrayList<OpusDetailInfo> opusList;
    private MineOpusAdapter adapter;
    private WrapperLinearLayoutManager layoutManager;
    /**
     * True while a first page is awaited. It is set by loadData and onRefresh, and cleared when
     * a first page arrives, even an empty one.
     */
    private boolean refreshing;
    /**
     * Cursor for load-more: 0 at the first load, then the art_id of the final item after every
     * non-empty page.
     */
    private int lastArtId;
    /**
     * Starts from the TA_RELATION extra (default 0) and is replaced whenever MeetTaManager reports
     * success.
     */
    private int taRelation;

    /**
     * Added in setListeners and removed and nulled in onDestroy; errors are ignored, so the
     * adapter keeps the last relation it was given.
     */
    private MeetTaManager.MeetTaListener listener = new MeetTaManager.MeetTaListener() {
        @Override
        public void onError(View view, String msg, MeetTaInfo info) {

        }

        @Override
        public void onSuccess(View view, MeetTaInfo info) {
            taRelation = info.relation;
            adapter.setRelation(taRelation);
        }
    };

    private void setListeners() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables load-more, which an earlier empty page may have turned off, then asks
                // for the page at cursor 0.
                refreshing = true;
                recyclerView.setHasMore(true);
                recyclerView.finishLoadMore();
                presenter.loadUserOpusPage(userId,true,0);
            }
        });
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped while a first page is pending; otherwise a page requested from the old
                // lastArtId could arrive while refreshing is true and be taken as the new first
                // page.
                if (refreshing) {
                    return;
                }
                presenter.loadUserOpusPage(userId,false,lastArtId);
            }
        });
        MeetTaManager.getInstance().addListener(listener);
    }

    /**
     * The presenter is created here, so the refresh and load-more callbacks set earlier in
     * onCreate depend on this having run before they fire.
     */
    private void loadData() {
        refreshing = true;
        lastArtId = 0;
        presenter = new OpusListPresenter(context);
        presenter.attachView(TaOpusActivity.this);
        presenter.loadUserOpusPage(userId,true,0);
    }

    private void initRecyclerView() {
        layoutManager = new WrapperLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        opusList = new ArrayList<>();
        adapter = new MineOpusAdapter(context, opusList);
        adapter.setRelation(taRelation);
        recyclerView.setAdapter(adapter);
        // The empty view is turned off only when the list belongs to another user.
        if (!UserPrefs.getUserId(context).equals(userId)) {
            // 非本人页面
            adapter.setShowEmptyView(false);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(IdRes2.ivBack);
        titleView = (TextView) findViewById(IdRes2.tvOpusTitle);
        // The title is chosen by comparing the stored own user id with the viewed one.
        if (UserPrefs.getUserId(context).equals(userId)) {
            titleView.setText("我的动态");
        } else {
            titleView.setText("TA的动态");
        }
        refreshLayout = (PullRefreshLayout) findViewById(IdRes2.pullRefreshLayout);
        recyclerView = (LoadMoreRecyclerView) findViewById(IdRes2.opusRecyclerView);
    }

    /**
     * Uses the same extra keys, user_id and TA_RELATION, that onCreate reads back.
     */
    public static void start(Context context, String userId, int taRelation) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("TA_RELATION", taRelation);
        ActivityRouter.open(context, ActivityRoutes.taOpus, param);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        if (EventId.LIKE_STATE == event.getEventId()) {
            // LIKE_STATE carries art_id, the new like count and is_like, where 1 means liked.
            int art_id = (int) event.getArgs()[0];
            int likeCount = (int) event.getArgs()[1];
            int isLike = (int) event.getArgs()[2];
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo opusDetailInfo = opusList.get(i);
                // Only the first entry with this art_id is updated, and the method returns after
                // it; missing stats, action and like objects are created on demand.
                if (opusDetailInfo != null && opusDetailInfo.art_id == art_id) {
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    opusDetailInfo.stats.like_count = likeCount;
                    if (opusDetailInfo.action == null) {
                        opusDetailInfo.action = new OpusDetailInfo.ActionBean();
                    }
                    opusDetailInfo.action.is_like = isLike;
                    // A like puts the current user at the head of the likers, with the cartoon
                    // icon if cartoon state is shown and the real icon otherwise. An unlike
                    // removes the first entry with the own id, so [A, me, B] becomes [A, B].
                    if (isLike == 1) {
                        if (opusDetailInfo.like == null) {
                            opusDetailInfo.like = new OpusDetailInfo.OpusLikeInfo();
                        }
                        if (opusDetailInfo.like.list == null) {
                            opusDetailInfo.like.list = new ArrayList<>();
                        }
                        OpusDetailInfo.LikeInfo likeInfo = new OpusDetailInfo.LikeInfo();
                        if (UserPrefs.isShowCartoonState(context)) {
                            likeInfo.user_icon = UserPrefs.getCartoonIcon(context);
                        } else {
                            likeInfo.user_icon = UserPrefs.getUserIcon(context);
                        }
                        likeInfo.user_id = UserPrefs.getUserId(context);
                        opusDetailInfo.like.list.add(0, likeInfo);
                    } else if (opusDetailInfo.like != null && opusDetailInfo.like.list != null) {
                        for (int j = 0; j < opusDetailInfo.like.list.size(); j++) {
                            if (UserPrefs.getUserId(context).equals(opusDetailInfo.like.list.get(j).user_id)) {
                                opusDetailInfo.like.list.remove(j);
                                break;
                            }
                        }
                    }
                    opusList.set(i, opusDetailInfo);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
            }
        } else if (EventId.CMT_CHANGE == event.getEventId()) {
            // CMT_CHANGE carries art_id and the new comment info, whose count is copied into
            // stats.cmt_count.
            int art_id = (int) event.getArgs()[0];
            OpusDetailInfo.OpusCmtInfo cmtInfo = (OpusDetailInfo.OpusCmtInfo) event.getArgs()[1];
            for (int i = 0; i < opusList.size(); i++) {
                if (opusList.get(i) != null && opusList.get(i).art_id == art_id) {
                    opusList.get(i).cmt = cmtInfo;
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    opusList.get(i).stats.cmt_count = cmtInfo.count;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
            }
        }
        // 音频播放状态发生变化
        else if (EventId.UPDATE_AUDIO_PLAY_STATE == event.getEventId()) {
            int artId = (int) event.getArgs()[0];
            boolean playing = (boolean) event.getArgs()[1];
            // Only rows that are laid out are touched, for example positions 3 to 7; instanceof
            // skips null results and rows that are not opus views, and off-screen rows are left
            // unchanged.
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            for (int i = start; i <= end; i++) {
                View v = layoutManager.findViewByPosition(i);
                if (v instanceof MineOpusView) {
                    MineOpusView mineOpusView = (MineOpusView) v;
                    if (mineOpusView.getData().art_id == artId) {
                        // Playing shows and starts the animation; stopping hides and pauses it.
                        if (playing) {
                            mineOpusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                            mineOpusView.getLottieAudioPlay().playAnimation();
                        } else {
                            mineOpusView.getLottieAudioPlay().setVisibility(View.GONE);
                            mineOpusView.getLottieAudioPlay().pauseAnimation();
                        }
                    }
                }
            }
        }
        // 音频播放进度发生变化
        else if (EventId.UPDATE_AUDIO_PLAY_PROGRESS == event.getEventId()) {
            int artId = (int) event.getArgs()[0];
            // Each tick writes the seconds, for example "12s", and restarts a stopped animation,
            // so a row that scrolls into view during playback catches up on the next tick.
            int second = (int) event.getArgs()[1];
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            for (int i = start; i <= end; i++) {
                View v = layoutManager.findViewByPosition(i);
                if (v instanceof MineOpusView) {
                    MineOpusView mineOpusView = (MineOpusView) v;
                    if (mineOpusView.getData().art_id == artId) {
                        mineOpusView.getAudioPlayText().setText(second + "s");
                        if (!mineOpusView.getLottieAudioPlay().isAnimating()) {
                            mineOpusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                            mineOpusView.getLottieAudioPlay().playAnimation();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        // Both loading indicators are ended before the toast, so a failed page does not leave them
        // showing.
        refreshLayout.setRefreshing(false);
        recyclerView.finishLoadMore();
        ToastUtils.show(context,msg,Toast.LENGTH_SHORT);
    }

    @Override
    public void showOpusList(List<OpusDetailInfo> list) {
        refreshLayout.setRefreshing(false);
        recyclerView.finishLoadMore();
        // Example: with refreshing false and 10 items held, a page of 5 is inserted at positions
        // 10 to 14, and lastArtId becomes the art_id of item 14.
        if (list != null && list.size() > 0) {
            if (refreshing) {
                refreshing = false;
                opusList.clear();
                opusList.addAll(list);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int len = opusList.size();
                opusList.addAll(list);
                recyclerView.getAdapter().notifyItemRangeInserted(len, list.size());
            }
            lastArtId = opusList.get(opusList.size() - 1).art_id;
        } else {
            // An empty first page clears the old rows. Any empty page turns load-more off until
            // the next refresh turns it back on.
            if (refreshing) {
                refreshing = false;
                opusList.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            recyclerView.setHasMore(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityTaOpus);
        StatusBarUtil.fitStatusBarLight(this);
        context = this;
        userId = getIntent().getStringExtra("user_id");
        taRelation = getIntent().getIntExtra("TA_RELATION", 0);
        initViews();
        initRecyclerView();
        setListeners();
        loadData();
        // Registers after the first request is sent; events posted before this point are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter, releases the layout and visible holders, unregisters from
        // EventBus and clears Glide's memory cache.
        presenter.detachView();
        refreshLayout.release();
        adapter.releaseVisibleHolders(recyclerView);
        EventBus.getDefault().unregister(this);
        Glide.get(context).clearMemory();
        // Nulling after removal means a repeated pass skips the removal.
        if (listener != null) {
            MeetTaManager.getInstance().removeListener(listener);
            listener = null;
        }
    }
}
