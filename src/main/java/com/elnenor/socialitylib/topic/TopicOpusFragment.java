/*
 * Shows a pull-to-refresh, load-more list of opus posts for one topic, named by the "topic"
 * fragment argument, and keeps that list in step with actions taken elsewhere in the app.
 * TopicListPresenter loads pages and calls back showFirstPage, showMorePage, showError3 or
 * showTopicInfo. Those callbacks append to opusList, the list the adapter renders.
 * OpusActionPresenter runs pin, report, delete and unlike requests picked from a share popup, and
 * its results remove or relabel entries. EventBus messages and the SayHi and MeetTa listeners
 * change entries in place and then notify the adapter. Setup must run in order: onViewCreated
 * finds the views, then onActivityCreated builds the adapter, attaches the listeners and starts
 * the first load.
 */
package com.elnenor.socialitylib.topic;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.stat.StatHelper;

import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.topic.TopicInfo;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.discovery.adapter.OpusListAdapter;
import com.elnenor.socialitylib.discovery.presenter.OpusActionPresenter;
import com.elnenor.socialitylib.discovery.presenter.OpusActionView;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.listmediacontrol.ListMediaController;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.sayhi.SayHiListener;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.share.SharePopup;
import com.elnenor.socialitylib.topic.presenter.TopicListPresenter;
import com.elnenor.socialitylib.topic.presenter.TopicOpusView;
import com.elnenor.socialitylib.ui.widget.DefaultPopup;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.listener.OpusDetailListener;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicOpusFragment extends BaseFragment implements TopicOpusView, OpusActionView {
    private PullRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private Context context;
    private TopicListPresenter opusPresenter;
    private String topicName;
    private LinearLayoutManager layoutManager;
    private OpusListAdapter opusAdapter;
    /**
     * Adds a 2 dp top gap above every item except the one at adapter position 0, so the first item
     * sits flush at the top.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                return;
            }
            outRect.top = ViewUtils.dp2px(2);
        }
    };
    /**
     * Content type passed with every list request; it is replaced by the "type" argument in
     * initData and defaults to 1.
     */
    private int opusType = 1;
    private ListMediaController mediaController;
    private ArrayList<OpusDetailInfo> opusList = new ArrayList<>();
    /**
     * Paging cursor: the art_id of the last item loaded so far. It is sent with each load-more
     * request and reset to 0 on refresh.
     */
    private int lastArtId;
    /**
     * Created on the thread that builds the fragment. It runs the delayed popups, and onDestroy
     * clears its queue so none of them fire after teardown.
     */
    private Handler handler = new Handler();
    private OpusActionPresenter actionPresenter;
    private ProgressDialog progressDialog;
    /**
     * Page number for the next request; it goes up by one on each load-more and back to 1 on
     * refresh.
     */
    private int page = 1;
    /**
     * Pin state of the opus whose popup was opened last. onTertiary reads it to choose pin or
     * unpin, and onSuccess flips it.
     */
    private boolean isTop = false;
    private SayHiListener sayHiListener = new SayHiListener() {
        @Override
        public void onRemainderChanged(int remainder) {

        }

        // For every opus posted by the matched user, sets relation to 2 and redraws the whole
        // list; the ids are compared as strings.
        @Override
        public void onMatchResult(SayHiInfo info) {
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo opusInfo = opusList.get(i);
                if (opusInfo != null && opusInfo.user_info != null && TextUtils.equals(opusInfo.user_info.user_id, String.valueOf(info.choiceInfo.user_id))) {
                    opusInfo.user_info.relation = 2;
                    opusList.set(i, opusInfo);
                }
            }

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    };

    private MeetTaManager.MeetTaListener meetTaListener = new MeetTaManager.MeetTaListener() {
        @Override
        public void onSuccess(View view, MeetTaInfo info) {
            updateRelation(info);
        }

        // Copies the relation returned by the server onto every opus by the chosen user, so all of
        // that user's cards show the same state.
        private void updateRelation(MeetTaInfo info) {
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo opusInfo = opusList.get(i);
                if (opusInfo != null && opusInfo.user_info != null && TextUtils.equals(opusInfo.user_info.user_id, String.valueOf(info.choice_id))) {
                    opusInfo.user_info.relation = info.relation;
                    opusList.set(i, opusInfo);
                }
            }

            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Finds the list item that holds the view that made the request. An OpusView shows the
        // error inline. A request anchored on the list itself, as the REQUEST_MEET_TA event
        // handler makes it, shows a toast instead.
        @Override
        public void onError(View view, String error, MeetTaInfo info) {
            final View itemView = recyclerView.findContainingItemView(view);
            if (itemView instanceof OpusView) {
                ((OpusView) itemView).showRelationError(error);
            } else if (view == recyclerView) {
                showError(error);
            }
        }
    };
    /**
     * art_id of the opus currently pinned in this topic, or 0 when none is pinned. It is taken
     * from the clicked opus and updated after a successful pin change.
     */
    private int topArtId = 0;
    SharePopup shareDialog;

    /**
     * Needs opusAdapter to already exist, so initRecyclerView must run first. Also registers the
     * fragment with the two singleton managers, which onDestroy removes again.
     */
    private void setListeners() {
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to page 1 with cursor 0. setHasMore(true) turns load-more back on
                // in case an earlier empty page had switched it off.
                page = 1;
                lastArtId = 0;
                recyclerView.finishLoadMore();
                if (opusPresenter != null) {
                    recyclerView.setHasMore(true);
                    opusPresenter.loadTopicList(topicName, page, lastArtId, opusType);
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (opusPresenter != null) {
                    // Does not page forward until at least one item is loaded, so an empty list
                    // never asks for page 2.
                    if (opusList != null && opusList.size() >= 1) {
                        page++;
                        opusPresenter.loadTopicList(topicName, page, lastArtId, opusType);
                    }
                }
            }
        });
        opusAdapter.setOnOpusViewClickListener(new OpusDetailListener() {
            @Override
            public void onOpusClick(View view, final OpusDetailInfo opusInfo) {
                // Does nothing unless the user is logged in. The popup is created once and reused,
                // and its action listener is replaced on each click so the callbacks capture the
                // opus that was tapped.
                if (LoginChecker.checkLogin(context)) {
                    if (shareDialog == null) {
                        shareDialog = new SharePopup(context);
                    }
                    shareDialog.setShareInfo(opusInfo.share);
                    shareDialog.setUserId(opusInfo.user_info.user_id);
                    topArtId = opusInfo.top_art_id;
                    // is_top == 1 means the opus is pinned: the label and icon become the unpin
                    // action and isTop is set; any other value gives the pin action.
                    if (opusInfo.is_top == 1) {
                        shareDialog.setActionLabel("取消置顶", DrawableIds.ic_stroke_cancel_top);
                        isTop = true;
                    } else {
                        shareDialog.setActionLabel("置顶", DrawableIds.ic_stroke_top);
                        isTop = false;
                    }
                    shareDialog.show(getView());
                    shareDialog.setActionListener(new SharePopup.ShareActionListener() {
                        @Override
                        public void onSecondary() {
                            // Shows the second popup 100 ms later through the shared handler
                            // rather than at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DefaultPopup dialog = new DefaultPopup(context);
                                    dialog.show(getView());
                                }
                            }, 100);
                        }

                        @Override
                        public void onReport() {
                            StatHelper.onEventRes(context, StringRes2.stat_report_opus);
                            actionPresenter.reportOpus(opusInfo.user_info.user_id, opusInfo.art_id);
                        }

                        @Override
                        public void onTertiary() {
                            // Three cases. A pinned opus is unpinned with status 0. An opus is
                            // pinned directly with status 1 when nothing is pinned or it is itself
                            // the pinned one. Otherwise a confirm dialog comes first. For example,
                            // with topArtId 17 and a tap on art 42, the dialog appears after 450
                            // ms and status 1 is sent only on confirm.
                            if (isTop) {
                                actionPresenter.updateStatus(opusInfo.art_id, 0);
                            } else {
                                if (topArtId == 0 || topArtId == opusInfo.art_id) {
                                    actionPresenter.updateStatus(opusInfo.art_id, 1);
                                } else {
                                    // another opus is already pinned: confirm before replacing it
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.showConfirmDialog(context, getView(), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    actionPresenter.updateStatus(opusInfo.art_id, 1);
                                                }
                                            });
                                        }
                                    }, 450);
                                }
                            }
                        }

                        @Override
                        public void onShare() {

                        }

                        @Override
                        public void onAction(boolean isDelete) {
                            // A delete shows a progress dialog the user cannot cancel. showResult
                            // or onActionDone dismisses it once the presenter answers.
                            if (isDelete) {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                actionPresenter.deleteOpus(opusInfo.art_id);
                            } else {
                                actionPresenter.unlike(opusInfo.art_id);
                            }
                        }
                    });
                }
            }

            @Override
            public void onOpusLongClick(View view) {

            }
        });
        SayHiManager.getInstance().addListener(sayHiListener);
        MeetTaManager.getInstance().addListener(meetTaListener);
    }

    /**
     * getArguments() must be non-null here. The first request uses page 1 and cursor 0; its result
     * comes back through showFirstPage.
     */
    private void initData() {
        opusPresenter = new TopicListPresenter(context);
        opusPresenter.attachView(this);
        topicName = getArguments().getString("topic");
        opusType = getArguments().getInt("type", 1);
        opusPresenter.loadTopicList(topicName, page, 0, opusType);

        actionPresenter = new OpusActionPresenter(context);
        actionPresenter.attachView(this);
    }

    private void initRecyclerView() {
        // The adapter holds a reference to opusList itself, so every later change to that field
        // only needs an adapter notify.
        recyclerView.setupLoadMore();
        layoutManager = new WrapperLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        opusAdapter = new OpusListAdapter(context, opusList);
        opusAdapter.setPageIn(OpusPageIn.TOPIC);
        recyclerView.setAdapter(opusAdapter);
        // Removing the decoration before adding it keeps the 2 dp gap from being applied twice if
        // this setup runs again.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Stops both the refresh and load-more indicators whether or not data came back. An empty or
     * null page turns load-more off. Otherwise the cursor moves to the last item, so after
     * appending ids 5, 8 and 11, lastArtId is 11.
     */
    private void appendOpusList(ArrayList<OpusDetailInfo> infos) {
        refreshLayout.setRefreshing(false);
        recyclerView.finishLoadMore();
        if (infos == null || infos.size() < 1) {
            recyclerView.setHasMore(false);
            return;
        }

        opusList.addAll(infos);
        lastArtId = opusList.get(opusList.size() - 1).art_id;
    }

    /**
     * Receives app-wide events on the main thread. args is read by position and cast to the types
     * each event id carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        final EventId eventId = event.getEventId();
        final Object[] args = event.getArgs();
        if (eventId == EventId.REQUEST_MEET_TA) {
            String userId = (String) args[0];
            MeetTaManager.getInstance().requestMeetTaDefault(context, recyclerView, userId);
        } else if (eventId == EventId.LIKE_STATE) {
            // Arguments in order: art id, new like count, and the like flag, where 1 means liked.
            // Only the first opus with that art id is updated.
            final int artId = (int) args[0];
            final int count = (int) args[1];
            final int isLike = (int) args[2];
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo opusInfo = opusList.get(i);
                if (opusInfo != null && opusInfo.art_id == artId) {
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    opusInfo.stats.like_count = count;
                    if (opusInfo.action == null)
                        opusInfo.action = new OpusDetailInfo.ActionBean();
                    opusInfo.action.is_like = isLike;
                    // When liked, puts the current user's entry at the front of the liker list,
                    // with the cartoon icon if that preference is set and the normal icon if not.
                    // When unliked, removes the first entry whose user id matches the current
                    // user.
                    if (isLike == 1) {
                        if (opusInfo.like == null)
                            opusInfo.like = new OpusDetailInfo.OpusLikeInfo();
                        if (opusInfo.like.list == null)
                            opusInfo.like.list = new ArrayList<>();
                        OpusDetailInfo.LikeInfo info = new OpusDetailInfo.LikeInfo();
                        if (UserPrefs.isShowCartoonState(context)) {
                            info.user_icon = UserPrefs.getCartoonIcon(context);
                        } else {
                            info.user_icon = UserPrefs.getUserIcon(context);
                        }
                        info.user_id = UserPrefs.getUserId(context);
                        opusInfo.like.list.add(0, info);
                    } else if (opusInfo.like != null && opusInfo.like.list != null) {
                        for (int j = 0; j < opusInfo.like.list.size(); j++) {
                            if (UserPrefs.getUserId(context).equals(opusInfo.like.list.get(j).user_id)) {
                                opusInfo.like.list.remove(j);
                                break;
                            }
                        }
                    }
                    opusList.set(i, opusInfo);
                    recyclerView.getAdapter().notifyDataSetChanged();

                    break;
                }
            }
        } else if (eventId == EventId.CMT_CHANGE) {
            // Replaces the comment block of the matching opus and copies its count into
            // stats.cmt_count, creating stats when it is missing.
            final int artId = (int) args[0];
            final OpusDetailInfo.OpusCmtInfo info = (OpusDetailInfo.OpusCmtInfo) args[1];
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo opusInfo = opusList.get(i);
                if (opusInfo != null && opusInfo.art_id == artId) {
                    opusList.get(i).cmt = info;
                    if (opusList.get(i).stats == null)
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    opusList.get(i).stats.cmt_count = info.count;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else if (EventId.DELETE_OPUS_SUCCESS == eventId) {
            // Removes the first opus with this art id; the HATE_OPUS branch below does the same.
            final int artId = (int) (args[0]);
            for (int i = 0; i < opusList.size(); i++) {
                if (artId == opusList.get(i).art_id) {
                    opusList.remove(i);
                    recyclerView.getAdapter().notifyItemRemoved(1 + i);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else if (EventId.HATE_OPUS == eventId) {
            final int artId = (int) (args[0]);//删除成功类似
            for (int i = 0; i < opusList.size(); i++) {
                if (artId == opusList.get(i).art_id) {
                    opusList.remove(i);
                    recyclerView.getAdapter().notifyItemRemoved(1 + i);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else if (EventId.RELIEVE_MATCH == eventId)//解除匹配
        {
            // Sets relation to 0 on every opus by that user, not just the first one, then redraws
            // once.
            String user_id = (String) args[0];
            for (int i = 0; i < opusList.size(); i++) {
                if (user_id.equals(opusList.get(i).user_info.user_id)) {
                    this.opusList.get(i).user_info.relation = 0;
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (EventId.UPDATE_BROSWER_COUNT == eventId) {
            int artId = (int) args[0];
            for (int i = 0; i < opusList.size(); i++) {
                if (artId == opusList.get(i).art_id) {
                    if (opusList.get(i).stats == null)
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    // Adds one view to the first matching opus, creating stats when it is missing.
                    opusList.get(i).stats.visit_count++;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else if (EventId.ILLEGAL_AVATAR == eventId) {
            // Clears can_auto_match on all loaded items at once.
            for (int i = 0; i < opusList.size(); i++) {
                opusList.get(i).can_auto_match = false;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (EventId.UPDATE_AUDIO_PLAY_STATE == eventId) {
            int artId = (int) args[0];
            boolean isPlaying = (boolean) args[1];
            // Scans only the items on screen and changes their views directly without notifying
            // the adapter, so items scrolled off screen keep whatever animation state they had.
            for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                Object view = layoutManager.findViewByPosition(i);
                if (view instanceof OpusView) {
                    OpusView item = (OpusView) view;
                    if (item.getOpusInfo().art_id == artId) {
                        if (isPlaying) {
                            item.getLottieAudioPlay().setVisibility(View.VISIBLE);
                            item.getLottieAudioPlay().playAnimation();
                        } else {
                            item.getLottieAudioPlay().setVisibility(View.GONE);
                            item.getLottieAudioPlay().pauseAnimation();
                        }
                    }
                }
            }
        } else if (EventId.UPDATE_AUDIO_PLAY_PROGRESS == eventId) {
            int artId = (int) args[0];
            int progress = (int) args[1];
            for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                Object view = layoutManager.findViewByPosition(i);
                if (view instanceof OpusView) {
                    OpusView item = (OpusView) view;
                    if (item.getOpusInfo().art_id == artId) {
                        // Shows the progress as seconds, for example "12s", and restarts the
                        // playing animation if it had stopped.
                        item.getAudioPlayText().setText(progress + "s");
                        if (!item.getLottieAudioPlay().isAnimating()) {
                            item.getLottieAudioPlay().setVisibility(View.VISIBLE);
                            item.getLottieAudioPlay().playAnimation();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Dismisses any pending progress dialog and drops the opus from the list, the same as
     * onActionDone.
     */
    @Override
    public void showResult(int artId, String error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        this.removeOpus(artId);
    }

    @Override
    public void onActionDone(int artId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        this.removeOpus(artId);
    }

    /**
     * Removes only the first entry with this art_id. When the list becomes empty, the load-more
     * text is hidden.
     */
    private void removeOpus(int artId) {
        for (int i = 0; i < opusList.size(); i++) {
            OpusDetailInfo detailInfo = opusList.get(i);
            if (detailInfo.art_id == artId) {
                opusList.remove(i);
                recyclerView.getAdapter().notifyDataSetChanged();
                if (opusList.size() < 1) {
                    recyclerView.setLoadTexVISI(false);
                }

                break;
            }
        }
    }

    /**
     * originalCount is read before appending, so the range inserted starts at the old end. With 10
     * items and a page of 5, positions 10 to 14 are announced.
     */
    @Override
    public void showMorePage(ArrayList<OpusDetailInfo> infos) {
        final int originalCount = opusList.size();
        appendOpusList(infos);
        recyclerView.getAdapter().notifyItemRangeInserted(originalCount, infos == null ? 0 : infos.size());
    }

    /**
     * A failed load stops both indicators and turns load-more off until the next pull-to-refresh
     * turns it on again.
     */
    @Override
    public void showError3(String errMsg) {
        refreshLayout.setRefreshing(false);
        recyclerView.finishLoadMore();
        recyclerView.setHasMore(false);
        ToastUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
    }

    /**
     * Replaces the list instead of appending to it, redraws everything, and then asks the media
     * controller to re-check the visible items.
     */
    @Override
    public void showFirstPage(ArrayList<OpusDetailInfo> infos) {
        opusList.clear();
        appendOpusList(infos);
        recyclerView.getAdapter().notifyDataSetChanged();
        mediaController.scheduleRefresh();
    }

    /**
     * Shows the refresh indicator and scrolls back to the first item.
     */
    public void startRefresh() {
        refreshLayout.setRefreshing(true);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Pull-to-refresh is allowed only when the app bar is fully collapsed. With a minimum height
     * of 120, an offset of -120 enables it and -50 disables it. The null check covers offsets that
     * arrive before onViewCreated.
     */
    public void bindAppBarLayout(AppBarLayout appbar) {
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(-verticalOffset == appBarLayout.getMinimumHeight());
                }
            }
        });
    }

    /**
     * Sends the topic detail, related hot items and share title on as a GET_TOPIC_DETAIL_SUCCESS
     * event rather than drawing them here.
     */
    @Override
    public void showTopicInfo(TopicInfo info) {
        EventBus.getDefault().post(new EventMessage(EventId.GET_TOPIC_DETAIL_SUCCESS,
                info.detail,
                info.relevant_hot,
                info.title_share));
    }

    @Override
    public void showMessage(String errMsg) {
        ToastUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
    }

    /**
     * Runs after onViewCreated has set the views and context. The order inside matters: the
     * adapter is built before listeners are attached to it, and the first load is then started.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        setListeners();
        initData();
        mediaController = new ListMediaController();
        mediaController.attach(recyclerView);
    }

    /**
     * Registers for events before any view exists; onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragment_topic_opus, container, false);
    }

    /**
     * Detaches both presenters so late results do not reach the fragment. When the views were
     * created, it also releases the list children and takes the listeners off the singleton
     * managers. Finally it unregisters from EventBus, clears Glide's memory cache and drops any
     * delayed popups still queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (opusPresenter != null) {
            opusPresenter.detachView();
        }
        if (actionPresenter != null) {
            actionPresenter.detachView();
        }
        if (recyclerView != null) {
            opusAdapter.releaseChildren(recyclerView);
            refreshLayout.setOnLoadListener(null);
            recyclerView.removeAllViews();
            recyclerView.setOnLoadMoreListener(null);
            mediaController.detach();
            mediaController = null;
            MeetTaManager.getInstance().removeListener(meetTaListener);
            meetTaListener = null;
            SayHiManager.removeListener(sayHiListener);
            sayHiListener = null;
        }
        EventBus.getDefault().unregister(this);
        Glide.get(getActivity()).clearMemory();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(IdRes2.refresh_layout);
        recyclerView = view.findViewById(IdRes2.recycler_view);
        // The context is taken from the inflated view, and every later dialog, toast and presenter
        // uses it.
        context = view.getContext();
    }

    /**
     * Called after a pin or unpin succeeds. It tells other screens, stores the new pinned id,
     * reloads the current page with cursor 0 and flips isTop. It then sets the popup to offer the
     * reverse action.
     */
    @Override
    public void onSuccess(int art_id) {
        EventBus.getDefault().post(new EventMessage(EventId.OPUS_TOP_SUCCESS));
        topArtId = art_id;
        opusPresenter.loadTopicList(topicName, page, 0, opusType);
        if (isTop) {
            isTop = false;
            ToastUtils.showToast(context, "成功取消", Toast.LENGTH_SHORT);
            shareDialog.setActionLabel("置顶", DrawableIds.ic_stroke_top);
        } else {
            isTop = true;
            ToastUtils.showToast(context, "成功置顶", Toast.LENGTH_SHORT);
            shareDialog.setActionLabel("取消置顶", DrawableIds.ic_stroke_cancel_top);
        }
    }
}
