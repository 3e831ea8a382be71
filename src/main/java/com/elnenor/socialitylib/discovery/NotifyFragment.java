/*
 * Shows a paged list of either comment notifications or like notifications, chosen by the
 * "page_in" argument: 101 selects comments and any other value selects likes. On view creation the
 * list is first filled from AppCache, then NotifyPresenter loads pages and calls back into the
 * NotifyView methods, which replace the list while isRefreshing is set and append to it otherwise.
 * Listeners on MeetTaManager, SayHiManager and EventBus update the relation field of rows whose
 * user id matches and redraw them. The long-press popup sends report and delete actions back
 * through the presenter. All listeners are added in onViewCreated and removed in onDestroy.
 */
package com.elnenor.socialitylib.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;

import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeList;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.discovery.adapter.NotifyAdapter;
import com.elnenor.socialitylib.discovery.adapter.NotifyHolder;
import com.elnenor.socialitylib.discovery.presenter.NotifyPresenter;
import com.elnenor.socialitylib.discovery.presenter.NotifyView;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.sayhi.SayHiListener;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotifyFragment extends BaseFragment implements NotifyView {
    private TextView emptyText;
    private TextView actionButton;
    private View emptyView;
    private LoadMoreRecyclerView recyclerView;
    private NotifyAdapter adapter;
    private Context context;
    /**
     * Set from the arguments with a default of 100; only the value 101 switches every branch below
     * to the comment list.
     */
    private int pageType;
    private int pageIndex; // 从0开始
    private final int pageSize = 100;
    /**
     * While true, the next non-empty page replaces the list instead of being appended, and
     * load-more requests are ignored.
     */
    private boolean isRefreshing;
    /**
     * Only one of these two lists is bound to the adapter, depending on pageType; the other stays
     * empty.
     */
    private List<NotifyLikeInfo> likeList = new ArrayList<>();
    private List<CommentInfo> commentList = new ArrayList<>();
    private NotifyPresenter presenter;

    //------------------------------- life start -------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(ResourceIds.fragment_notify, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(IdRes2.empty_view);
        emptyText = view.findViewById(IdRes2.empty_text);
        actionButton = view.findViewById(IdRes2.action_button);
        recyclerView = view.findViewById(IdRes2.recycler_view);
        // Order matters: initArguments sets context and pageType, which initRecyclerView reads,
        // and initRecyclerView creates the adapter that bindListeners attaches the long-press
        // listener to.
        initArguments();
        initRecyclerView();
        bindListeners();
        initPresenter();
        // Paired with the unregister in onDestroy so the singleton bus holds no reference to a
        // destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both managers are singletons that keep their listeners, so these inner listeners must be
        // removed or they keep calling into this fragment.
        MeetTaManager.getInstance().removeListener(meetTaListener);
        SayHiManager.getInstance().removeListener(sayHiListener);
        if (presenter != null) {
            presenter.detachView();
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        if (recyclerView != null) {
            recyclerView.setOnLoadMoreListener(null);
        }
        context = null;
        adapter = null;
        likeList = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initPresenter leaves isRefreshing true, so the first resume always fetches page
        // pageIndex, which is 0. A non-empty result clears the flag, so later resumes reload only
        // if the last result was empty.
        if (isRefreshing) {
            presenter.loadNotifications(pageIndex, pageType);
        }
    }

    //------------------------------- init start -------------------------------
    private void initArguments() {
        context = getActivity();
        pageIndex = 0;
        // getArguments() must return a bundle here; a fragment created without arguments fails on
        // this call.
        pageType = getArguments().getInt("page_in", 100);
    }

    private void bindListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialCenter();
            }
        });
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips load-more while a replacing load is still pending, so pageIndex does not
                // advance before the first page arrives.
                if (isRefreshing) {
                    return;
                }
                // The counter is advanced before the request; after page 0 has loaded, the first
                // load-more asks for page 1.
                pageIndex++;
                presenter.loadNotifications(pageIndex, pageType);
            }
        });
        adapter.setLongPressListener(new NotifyHolder.CommentLongPressListener() {
            @Override
            public void onCommentLongPress(final int position, final String userId, int sourceId, final int commentId) {
                StatHelper.onEventRes(context, StringRes2.stat_comment_long_press);
                BottomMenuPopup bottomMenuPopup = new BottomMenuPopup(context);
                // The first entry asks the presenter for report reasons; a delete entry is added
                // below only for the user's own comments.
                bottomMenuPopup.addItem("", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomMenuPopup.dismiss();
                        presenter.loadReportReasons(userId, commentId);
                        StatHelper.onEventRes(context, StringRes2.stat_comment_report);
                    }
                });
                String localUserId = UserPrefs.getUserId(context);
                // Delete is offered only when the comment's author id equals the stored id of the
                // current user.
                if (localUserId.equals(userId)) {
                    bottomMenuPopup.addItem(getString(StringRes2.delete), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomMenuPopup.dismiss();
                            StatHelper.onEventRes(context, StringRes2.stat_comment_delete);
                            presenter.deleteComment(position, commentId);
                        }
                    });
                }
                bottomMenuPopup.show(getView());
            }
        });
        MeetTaManager.getInstance().addListener(meetTaListener);
        SayHiManager.getInstance().addListener(sayHiListener);
    }

    private SayHiListener sayHiListener = new SayHiListener() {
        @Override
        public void onMatchResult(SayHiInfo info) {
            // On a match result, every row whose user id equals the chosen user's id gets relation
            // 2 and is redrawn. The numeric id is turned into a string with String.valueOf because
            // the row ids are strings.
            if (pageType == 101) {
                for (int i = 0; i < commentList.size(); i++) {
                    if (TextUtils.equals(commentList.get(i).user_id, String.valueOf(info.choiceInfo.user_id))) {
                        commentList.get(i).relation = 2;
                        recyclerView.getAdapter().notifyItemChanged(i);
                    }
                }
            } else {
                for (int i = 0; i < likeList.size(); i++) {
                    if (TextUtils.equals(likeList.get(i).user_id, String.valueOf(info.choiceInfo.user_id))) {
                        likeList.get(i).relation = 2;
                        recyclerView.getAdapter().notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void onRemainderChanged(int remainder) {
        }
    };

    private MeetTaManager.MeetTaListener meetTaListener = new MeetTaManager.MeetTaListener() {
        // Copies the relation carried by the MeetTaInfo onto every matching row of the active list
        // and redraws each changed row.
        private void updateRelation(MeetTaInfo info) {
            if (pageType == 101) {
                for (int i = 0; i < commentList.size(); i++) {
                    if (TextUtils.equals(commentList.get(i).user_id, String.valueOf(info.choice_id))) {
                        commentList.get(i).relation = info.relation;
                        recyclerView.getAdapter().notifyItemChanged(i);
                    }
                }
            } else {
                for (int i = 0; i < likeList.size(); i++) {
                    if (TextUtils.equals(likeList.get(i).user_id, String.valueOf(info.choice_id))) {
                        likeList.get(i).relation = info.relation;
                        recyclerView.getAdapter().notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void onSuccess(View v, MeetTaInfo info) {
            updateRelation(info);
        }

        // The error path also applies info's relation, so the rows show whatever relation the
        // manager reports in either case.
        @Override
        public void onError(View v, String error, MeetTaInfo info) {
            updateRelation(info);
        }
    };

    private void initPresenter() {
        // Set after initRecyclerView so that the first presenter load replaces any rows shown from
        // the cache instead of appending to them.
        isRefreshing = true;
        presenter = new NotifyPresenter(context);
        presenter.attachView(this);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new WrapperLinearLayoutManager(context));
        adapter = new NotifyAdapter(context);
        // These hold the last pages saved by showLikeNotifies and showCommentNotifies; they are
        // read before the adapter is bound so a cached page can be shown at once.
        NotifyLikeList likeInfo = (NotifyLikeList) AppCache.getLikeInfo(context);
        NotifyCommentInfo commentInfo = (NotifyCommentInfo) AppCache.getCommentInfo(context);
        if (pageType == 101) {
            adapter.setCommentList(commentList);
            StatHelper.onEventRes(context, StringRes2.stat_comment_notify_page);
        } else {
            adapter.setLikeList(likeList);
            StatHelper.onEventRes(context, StringRes2.stat_like_notify_page);
        }
        recyclerView.setAdapter(adapter);
        // The flag is set so the cached page goes through the replace branch of the show method,
        // which then clears the flag again.
        if (pageType == 101) {
            if (commentInfo != null && commentInfo.models.size() > 0) {
                isRefreshing = true;
                showCommentNotifies(commentInfo);
            }
        } else {
            if (likeInfo != null && likeInfo.models.size() > 0) {
                isRefreshing = true;
                showLikeNotifies(likeInfo);
            }
        }
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    private void openSocialCenter() {
        if (LoginChecker.checkLogin(context)) {
            if (VoiceCallManager.getInstance(context).isInCall()) {
                // Local copy shadowing the field, used only to build the toast text.
                Context context = this.context;
                ToastUtils.show(context, context.getResources().getString(StringRes2.in_voice_call_tip), Toast.LENGTH_SHORT);
            } else {
                SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(context, 8010));
            }
        }
    }

    private void publishPictures(ArrayList<Media> imgUrls) {
        imgUrls.get(0).isVideo();
        // Route parameters for the publish page: the selected media list, with isVideo false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("isVideo", false);
        params.put("checkPictureInfos", imgUrls);
        ActivityRouter.open(getActivity(), ActivityRoutes.publishPage, params);
    }

    private void publishVideo(Intent data) {
        // The video path and first-frame path are taken from the result extras and passed to the
        // publish page with isVideo true.
        HashMap<String, Object> params = new HashMap<>();
        params.put("videoUrl", data.getStringExtra("videoUrl"));
        params.put("isVideo", true);
        params.put("firstFramePath", data.getStringExtra("firstFramePath"));
        ActivityRouter.open(context, ActivityRoutes.publishPage, params);
    }

    //------------------------------- init end -------------------------------

    //------------------------------- presenter callback start -------------------------------
    @Override
    public void showLikeNotifies(NotifyLikeList notifyLists) {
        // The adapter mode uses the same values as pageType, so the holder knows to render like
        // rows.
        adapter.setMode(100);
        // The load-more indicator is stopped before either branch, so it also ends when the page
        // is empty.
        recyclerView.stopLoadMore();
        if (notifyLists != null && notifyLists.models != null && notifyLists.models.size() > 0) {
            recyclerView.setLoadTexVISI(true);
            emptyView.setVisibility(View.GONE);
            // Replace branch: it clears the list and re-enables load-more. Append branch: with 100
            // rows already shown and a page of 30, startPos is 100 and rows 100 to 129 are
            // inserted.
            if (isRefreshing) {
                isRefreshing = false;
                likeList.clear();
                recyclerView.setHasMore(true);
                likeList.addAll(notifyLists.models);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int startPos = likeList.size();
                likeList.addAll(notifyLists.models);
                recyclerView.getAdapter().notifyItemRangeInserted(startPos, notifyLists.models.size());
            }
            // Only the page just received is passed to the cache, not the whole accumulated list.
            AppCache.saveLikeInfo(context, notifyLists);
        } else {
            // An empty page turns off load-more; the empty view appears only if nothing has been
            // shown yet, so an empty later page keeps the existing rows.
            recyclerView.setHasMore(false);
            if (isRefreshing) {
                recyclerView.setLoadTexVISI(false);
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(StringRes2.notify_like_empty);
            }
        }
    }

    @Override
    public void showCommentNotifies(NotifyCommentInfo info) {
        adapter.setMode(101);
        recyclerView.stopLoadMore();
        if (info != null && info.models != null && info.models.size() > 0) {
            // Unlike the like variant, which toggles only the load text, the comment variant shows
            // or hides the whole RecyclerView.
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (isRefreshing) {
                isRefreshing = false;
                commentList.clear();
                recyclerView.setHasMore(true);
                commentList.addAll(info.models);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int startPos = commentList.size();
                commentList.addAll(info.models);
                recyclerView.getAdapter().notifyItemRangeInserted(startPos, info.models.size());
            }
            AppCache.saveCommentInfo(context, info);
        } else {
            recyclerView.setHasMore(false);
            if (isRefreshing) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(StringRes2.notify_comment_empty);
            }
        }
    }

    @Override
    public void showLoadError(String error) {
        // Only a toast is shown; the list, isRefreshing and pageIndex are left as they were.
        ToastUtils.show(context, error, Toast.LENGTH_SHORT);
    }

    @Override
    public void showReportReasons(final ArrayList<ReportData> reasons, final String userId, final int reportId) {
        // A null or empty reason list shows no popup.
        if (reasons != null && reasons.size() != 0) {
            final BottomMenuPopup reportPopup = new BottomMenuPopup(getContext());
            for (int i = 0; i < reasons.size(); i++) {
                // A final copy of the loop index is kept so each click handler reads its own
                // reason.
                final int position = i;
                reportPopup.addItem(reasons.get(i).content, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportPopup.dismiss();
                        ReportData reportData = reasons.get(position);
                        // The comment author's id is stored on the chosen reason and read back on
                        // the next line, so the report goes out for that author together with the
                        // reason's type and text.
                        reportData.reportUserId = userId;
                        presenter.reportTopic(reasons.get(position).reportUserId, reportId,
                                reasons.get(position).type, reasons.get(position).content);
                    }
                });
            }
            // Anchored to emptyView, which stays in the layout even while hidden.
            reportPopup.show(emptyView);
        }
    }

    @Override
    public void showReportError(ArrayList<ReportData> reasonList, int errorCode, String error) {
    }

    @Override
    public void onCommentDeleted(int position) {
        // The position is the adapter index passed in from the long press. The range update
        // rebinds the rows that shift up: deleting position 3 from 10 rows leaves 9, so 6 rows
        // starting at 3 are rebound.
        commentList.remove(position);
        recyclerView.getAdapter().notifyItemRemoved(position);
        recyclerView.getAdapter().notifyItemRangeChanged(position, commentList.size() - position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for request code 100. After the publish page is opened, goBack
        // closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            boolean isVideo = data.getBooleanExtra("isVideo", false);
            if (!isVideo) {
                // Unchecked cast of the serializable extra; the first element is read in
                // publishPictures.
                ArrayList<Media> checkPictureInfos = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                publishPictures(checkPictureInfos);
            } else {
                publishVideo(data);
            }
            goBack();
        }
    }

    /**
     * Delivered on the main thread, so the list and adapter are changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        EventId id = message.getEventId();
        Object[] objects = message.getArgs();
        if (id == EventId.REQUEST_MEET_TA) {
            // The first argument is expected to be the target user's id as a String.
            String userId = (String) objects[0];
            MeetTaManager.getInstance().requestMeetTaDefault(context, null, userId);
        } else if (id == EventId.RELIEVE_MATCH) {
            String userId = (String) objects[0];
            for (int i = 0; i < commentList.size(); i++) {
                if (userId.equals(commentList.get(i).user_id)) {
                    commentList.get(i).relation = 0;
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
