/*
 * Drives a pull-to-refresh, load-more list of opus items under a mood header, and acts as the view
 * for both OpusListPresenter and OpusActionPresenter. onViewCreated wires everything in a fixed
 * order (findViews, initRecyclerView, setListeners, initData). initData shows cached items when
 * allowed, then asks for location: a fix reloads the first page through requestFirstPage, and a
 * failure loads without coordinates. Scrolling to the end pages onward, using pageNo and lastArtId
 * as the cursor. The list is wrapped with one header row, so list index i sits at adapter position
 * i + 1. EventBus messages, share-popup actions and meet-ta and say-hi callbacks all edit the same
 * opusList in place and then refresh the adapter.
 */
package com.elnenor.socialitylib.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AnimUtils;
import app.dialog.AppCache;
import app.dialog.AppLog;
import app.dialog.DialogUtils;
import app.dialog.EmotionConstants;
import app.dialog.LoginChecker;
import app.dialog.PrefsHelper;
import app.dialog.SvgaHelper;
import app.dialog.ToastUtils;
import app.dialog.UrlRouter;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.permission.PermissionHelper;
import app.permission.Permissions;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.stat.StatHelper;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.discovery.OpusInfo;
import com.elnenor.socialitylib.bean.discovery.TopicRecommendInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.discovery.adapter.OpusListAdapter;
import com.elnenor.socialitylib.discovery.presenter.OpusActionPresenter;
import com.elnenor.socialitylib.discovery.presenter.OpusActionView;
import com.elnenor.socialitylib.discovery.presenter.OpusListPresenter;
import com.elnenor.socialitylib.discovery.presenter.OpusView2;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.listmediacontrol.ListMediaController;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.sayhi.SayHiListener;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.share.SharePopup;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.DefaultPopup;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.listener.OpusDetailListener;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives list results through OpusView2, the results of delete, report, pin and unlike actions
 * through OpusActionView, and clicks on the mood header views through OnClickListener.
 */
public class OpusFragment extends BaseFragment implements OpusView2, View.OnClickListener, OpusActionView {

    private PullRefreshLayout refreshLayout;
    private LoadMoreRecyclerView opusRecyclerView;
    private WrapperLinearLayoutManager layoutManager;
    private LinearLayout emptyLayout;

    private ConstraintLayout moodLayout;
    private TextView moodTextView;
    private LottieAnimationView moodAnimView;
    private SVGAImageView loadingAnimView;
    private TextView moodDescView;
    private TextView titleView;
    private ImageView topicIconView;

    private ProgressDialog progressDialog;
    private SharePopup shareDialog;
    private final int pageSize = 100;
    /**
     * Current list type, passed to the presenter and to the adapter's display type. Type 3 behaves
     * differently: it skips the cache, shows the empty layout when nothing is left, and removes
     * rows, rather than resetting them, when a match is relieved.
     */
    private int listType = 0;
    /**
     * Page number for the presenter. requestFirstPage resets it to 1, and load-more pre-increments
     * it before each request.
     */
    private int pageNo = 1;
    /**
     * When true, the next showOpus clears opusList first. It starts true and is set back to true
     * after a reload=true call, so the cached rows shown at start are replaced by the next result.
     */
    private boolean needClear = true;
    private String latitude;
    private String longitude;
    private OpusInfo opusInfo;
    /**
     * Updated on every scroll. scrollToTopAndRefresh reads it to decide whether to jump before
     * smooth scrolling.
     */
    private int firstVisiblePosition = 0;
    /**
     * Main-thread handler for the delayed animation and dialog steps. onDestroy nulls it, which
     * makes toggleLoadingAnim return early afterwards.
     */
    private Handler handler = new Handler();
    private ListMediaController mediaController;
    private OpusListAdapter opusAdapter;
    /**
     * Gives every row, including the header, a top gap of 2 units scaled to screen width.
     * initRecyclerView removes it before adding it, so it is attached only once even if that
     * method runs again.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The 2 is passed to ViewUtils.scaleToScreenWidth, so the pixel gap depends on the
            // device width.
            outRect.top = ViewUtils.scaleToScreenWidth(2);
        }

    };

    /**
     * Backing rows, handed to OpusListAdapter at construction. The code here mutates this same
     * instance and then calls notify on the wrapper adapter.
     */
    private ArrayList<OpusDetailInfo> opusList = new ArrayList<>();
    private OpusListPresenter opusListPresenter;
    private OpusActionPresenter opusActionPresenter;
    /**
     * Pin state of the item whose share popup was opened last. It is set from is_top when the
     * popup opens and flipped in onSuccess after the server confirms.
     */
    private boolean topped = false;
    /**
     * top_art_id of the item whose popup was opened last, updated in onSuccess. In onReport, 0 or
     * the item's own id lets a pin go ahead without a confirm dialog.
     */
    private int topArtId = 0;
    /**
     * art_id of the last row in opusList. It is sent as the load-more cursor and reset to 0 for a
     * first-page request.
     */
    private int lastArtId;
    /**
     * Set by requestFirstPage and cleared by showOpus or showOpusError. While it is set, further
     * first-page requests are dropped.
     */
    private boolean loading;
    /**
     * True while a location lookup is running, so a second permission grant does not start another
     * lookup.
     */
    private boolean locating;

    /**
     * Registered with SayHiManager in setListeners and removed in onDestroy.
     */
    private SayHiListener sayHiListener = new SayHiListener() {
        @Override
        public void onMatchResult(SayHiInfo choice) {
            // A say-hi match sets relation 2 on every row by the chosen user.
            updateRelation(String.valueOf(choice.choiceInfo.user_id), 2);
        }

        @Override
        public void onRemainderChanged(int remainder) {

        }
    };

    /**
     * Set when a REQUEST_MEET_TA event starts a request, and cleared by updateRelation or onError.
     * While it is set, further meet-ta requests are ignored.
     */
    private boolean meetTaPending;
    private MeetTaManager.MeetTaListener meetTaListener = new MeetTaManager.MeetTaListener() {


        // Logs one stat for relation 1 and another for any other value, then writes the returned
        // relation onto every row by choice_id.
        private void handleMeetTaResult(MeetTaInfo meetTaInfo) {

            if (meetTaInfo.relation == 1) {
                StatHelper.onEventRes(getActivity(),StringRes2.stat_meet_ta_related);
            } else {
                StatHelper.onEventRes(getActivity(),StringRes2.stat_meet_ta_other);
            }
            updateRelation(String.valueOf(meetTaInfo.choice_id),meetTaInfo.relation);
        }

        @Override
        public void onSuccess(View talkSource, final MeetTaInfo meetTaInfo) {
            // For a tap from an opus row, the relation change waits until the meet-ta animation
            // ends. A cancelled animation ends too, so the list update runs exactly once.
            if (talkSource instanceof OpusView) {
                OpusView opusView = (OpusView) talkSource;
                String userId = String.valueOf(meetTaInfo.choice_id);
                AnimUtils.createMeetTaAnimator(opusView.followLayout, opusView.relationIcon, meetTaInfo.relation,userId)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                handleMeetTaResult(meetTaInfo);
                            }
                        });
            } else {
                handleMeetTaResult(meetTaInfo);
            }
        }

        // Clears the pending flag so the user can try again. The error text is shown only when the
        // tap came from an opus row.
        @Override
        public void onError(View talkSource, String errorMessage, final MeetTaInfo meetTaInfo) {
            meetTaPending = false;
            if (talkSource instanceof OpusView) {
                OpusView opusView = (OpusView) talkSource;
                opusView.showRelationError(errorMessage);
            }
        }
    };

    /**
     * Showing takes effect at once. Hiding is posted 500 ms later, so a response that comes back
     * quickly still shows the animation briefly. Once onDestroy has nulled the handler, this does
     * nothing.
     */
    private void toggleLoadingAnim(boolean show) {
        if (loadingAnimView == null || handler == null) {
            return;
        }
        if (show) {
            loadingAnimView.setVisibility(View.VISIBLE);
            // Starting is skipped while the animation already runs, so repeated show calls do not
            // restart it.
            if (!loadingAnimView.isAnimating()) {
                loadingAnimView.startAnimation();
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnimView.isAnimating()) {
                        loadingAnimView.pauseAnimation();
                    }
                    loadingAnimView.setVisibility(View.GONE);
                }
            }, 500);

        }
    }

    /**
     * Preconditions, checked in order: an OpusInfo has been shown, the user is logged in, and no
     * voice call is active. An empty mood_link sends event code 8010 with a parameter map to
     * SocialCenterManager; any other link is routed as a URL.
     */
    private void openMood(boolean isHitTopic) {
        if (opusInfo == null)
            return;

        if (!LoginChecker.checkLogin(getContext()))
            return;

        if (VoiceCallManager.getInstance(getActivity()).isInCall()) {
            ToastUtils.show(getActivity(), getActivity().getResources().getString(StringRes2.in_call_tip), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(opusInfo.mood_link)) {
            // The map always carries the activity. It adds today's mood only when is_set_today is
            // set, and adds a topic only for header taps on a title that contains '#'.
            Map<String, Object> mood = new HashMap<>();
            mood.put("context", getActivity());
            if (opusInfo != null) {
                if (opusInfo.is_set_today) {
                    mood.put("moodinfo", opusInfo.mood);
                }
            }

            // 判断是否点击话题
            if (isHitTopic && !TextUtils.isEmpty(opusInfo.title) && opusInfo.title.contains("#")) {
                try {
                    // Takes the text after the first '#': "x#topic#y" gives "topic". A title such
                    // as "abc#" splits to a single element, so index 1 throws; the catch then
                    // skips the topic and the event is still sent.
                    String topic = opusInfo.title.split("#")[1];
                    if (!TextUtils.isEmpty(topic)) {
                        mood.put("topic", topic);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SocialCenterManager.getInstance()
                    .handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<Map<String, Object>>(mood, 8010));
        } else {
            UrlRouter.getInstance().handleUrl(getActivity(), opusInfo.mood_link);
        }

    }

    /**
     * Requires login. Logs a stat, then opens the mood publish screen, passing true.
     */
    private void openMoodActivity() {

        if (!LoginChecker.checkLogin(getContext()))
            return;
        StatHelper.onEventRes(getActivity(),StringRes2.stat_open_mood_page);
        MoodActivity.startMoodPublish(getActivity(), true);
    }

    /**
     * Each of the ids 10001 to 10009 selects a JSON animation and its image folder. Any other id
     * keeps the animation set before, and that one is replayed. Playback is posted 100 ms later
     * through the handler, and the view's repeat count of -1 from initRecyclerView makes it loop.
     */
    private void playMoodAnim(int typeId) {
        if (moodAnimView == null)
            return;
        switch (typeId) {
            case 10001:
                moodAnimView.setAnimation("mood/small/a1kaixin.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa1");
                break;
            case 10002:
                moodAnimView.setAnimation("mood/small/a2diluo.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa2");
                break;
            case 10003:
                moodAnimView.setAnimation("mood/small/a3xinfen.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa3");
                break;
            case 10004:
                moodAnimView.setAnimation("mood/small/a4manzu.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa4");
                break;
            case 10005:
                moodAnimView.setAnimation("mood/small/a5gudan.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa5");
                break;
            case 10006:
                moodAnimView.setAnimation("mood/small/a6pingjing.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa6");
                break;
            case 10007:
                moodAnimView.setAnimation("mood/small/a7ganga.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa7");
                break;
            case 10008:
                moodAnimView.setAnimation("mood/small/a8jiaolv.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa8");
                break;
            case 10009:
                moodAnimView.setAnimation("mood/small/a9zhaukuang.json");
                moodAnimView.setImageAssetsFolder("mood/small/imagesa9");
                break;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moodAnimView.playAnimation();
            }
        }, 100);

    }

    /**
     * The first call ever sets the FIRSTTIME_OPEN_APP help flag, so only that request passes
     * isFirstTime true to the permission helper. Both the denied path and a failed fix still load
     * the list, without coordinates, so the screen is not left empty.
     */
    private void requestLocation() {
        boolean isFirstTime = false;
        if (UserPrefs.isHelpNotShown(getActivity(), "FIRSTTIME_OPEN_APP")) {
            isFirstTime = true;
            UserPrefs.addHelpFlag(getActivity(), "FIRSTTIME_OPEN_APP");
        }

        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // A grant that arrives while a lookup is running is ignored.
                if (locating) {
                    return;
                }
                locating = true;
                LocationClient client = new LocationClient();
                client.location(getContext(), new LocationClient.OnLocationListener() {
                    @Override
                    public boolean isPrivacyAgree() {
                        // The location client asks this before locating, and it reports the stored
                        // privacy-agreement state.
                        return FileUtils2.isPrivacyAgreed();
                    }

                    @Override
                    public void onComplete(LocationBean locationBean, int error) {
                        // Cleared first, so a later grant can start a new lookup whatever the
                        // outcome.
                        locating = false;
                        if (locationBean != null) {
                            // If reading a coordinate throws, the fields keep their earlier
                            // values, possibly null. Those values are still saved to prefs and
                            // used for the reload.
                            try {
                                longitude = String.valueOf(locationBean.getLongitude());
                                latitude = String.valueOf(locationBean.getLatitude());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            UserPrefs.setLongitude(getActivity(), longitude);
                            UserPrefs.setLatitude(getActivity(), latitude);
                            // A successful fix reloads the current type through reloadList and
                            // requestFirstPage, which send the coordinates with the request.
                            refreshList(listType);

                        } else {
                            // The toast text gets an extra suffix only for error code 12.
                            String errorInfo = "";
                            if (error == 12) {
                                errorInfo = "，没有定位权限";
                            }
                            if (opusListPresenter != null) {
                                // Falls back to the presenter's load without coordinates, using
                                // the current page, type and cursor 0.
                                opusListPresenter.loadOpusList(pageNo, listType, 0);
                            }
                            ToastUtils.show(getActivity(), "获取当前位置失败" + errorInfo, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onDenied() {
                locating = false;
                // Denial takes the same load path as a failed fix, but without a toast.
                opusListPresenter.loadOpusList(pageNo, listType, 0);
            }
        };

        PermissionHelper.requestWithCallback(Permissions.LOCATION_PERMISSIONS, getActivity(), callback, isFirstTime);
    }

    /**
     * Called from onPause and onResume, so the looping header animation does not run while the
     * fragment is paused.
     */
    private void toggleMoodAnim(boolean play) {
        if (moodAnimView == null)
            return;
        if (play) {
            moodAnimView.playAnimation();
        } else {
            moodAnimView.pauseAnimation();
        }
    }

    /**
     * Needs the header views and the adapter, which initRecyclerView creates, so it has to run
     * after that method.
     */
    private void setListeners() {
        moodTextView.setOnTouchListener(ViewUtils.pressFeedbackListener(0.8f));
        moodLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
        topicIconView.setOnTouchListener(ViewUtils.createDefaultPressListener());

        moodTextView.setOnClickListener(this);
        moodLayout.setOnClickListener(this);
        moodAnimView.setOnClickListener(this);

        // Before reloading, a pull resets the load-more state, so pages can be fetched again after
        // the earlier list ran out.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                opusRecyclerView.setHasMore(true);
                opusRecyclerView.finishLoading();
                refreshList(listType);
            }
        });

        // idle is a field of this one listener and stays between scroll events. It makes the mood
        // animation resume once each time the header comes back to the top, not on every scroll
        // step.
        opusRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean idle;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Pull-to-refresh works only while adapter position 0, the header, is fully
                // visible. bindAppBarLayout writes the same flag, and the last call wins.
                refreshLayout.setEnabled(pos == 0 ? true : false);

                boolean topped = layoutManager.findFirstVisibleItemPosition() == 0 ? true : false;
                if (topped) {
                    if (!idle) {
                        idle = true;
                        moodAnimView.resumeAnimation();
                    }
                } else  {
                    idle = false;
                }
            }
        });

        // Nothing is requested while the list is empty. Otherwise the page number is raised first,
        // and the last row's art_id goes along as the cursor.
        opusRecyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (opusList == null || opusList.size() < 1)
                    return;
                opusListPresenter.loadNearbyOpusList(longitude, latitude, ++pageNo, listType, lastArtId);
            }
        });

        // When the header is the first visible row and the first item belongs to the current user,
        // child index 1, the first opus row below the header, refreshes its self tip. Returning
        // false lets the list go on handling the touch for scrolling.
        opusRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean topped = layoutManager.findFirstVisibleItemPosition() == 0 ? true : false;
                if (topped && opusList.size() > 0) {
                    OpusDetailInfo info = opusList.get(0);
                    if (info.user_info.user_id.equals(UserPrefs.getUserId(getContext()))) {
                        OpusView opusView = (OpusView) layoutManager.getChildAt(1);
                        if (opusView != null) {
                            opusView.refreshSelfTip();
                        }
                    }

                }
                return false;
            }
        });

        // A row's more-button needs login. It reuses a single SharePopup, loads it with this row's
        // share data and owner, and sets the pin label and icon from is_top.
        opusAdapter.setOnOpusViewClickListener(new OpusDetailListener() {
            @Override
            public void onOpusClick(View opusView, final OpusDetailInfo info) {
                if (!LoginChecker.checkLogin(getActivity()))
                    return;
                StatHelper.onEventRes(getActivity(),StringRes2.stat_opus_more);
                if (shareDialog == null) {
                    shareDialog = new SharePopup(getActivity());
                }
                shareDialog.setShareInfo(info.share);
                shareDialog.setUserId(info.user_info.user_id);
                topArtId = info.top_art_id;
                if (info.is_top == 1) {
                    shareDialog.setActionLabel("取消置顶", DrawableIds.icon_cancel_top);
                    topped = true;
                } else {
                    shareDialog.setActionLabel("置顶", DrawableIds.icon_set_top);
                    topped = false;
                }
                shareDialog.show(getView());
                // The listener captures this row's info. A later popup opened for another row
                // replaces the listener, along with topped and topArtId.
                shareDialog.setActionListener(new SharePopup.ShareActionListener() {
                    @Override
                    public void onShare() {
                        StatHelper.onEventRes(getActivity(),StringRes2.stat_opus_share);
                    }

                    @Override
                    public void onTertiary() {
                        // The second popup is posted 100 ms later, not shown straight away.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DefaultPopup defaultPopup = new DefaultPopup(getActivity());
                                defaultPopup.show(getView());
                            }
                        }, 100);
                    }

                    @Override
                    public void onSecondary() {
                        StatHelper.onEventRes(getActivity(),StringRes2.stat_opus_report);
                        opusActionPresenter.reportOpus(info.user_info.user_id, info.art_id);
                    }

                    // Unpins when the row is pinned. Otherwise it pins at once if nothing else is
                    // pinned or the pin is this row. If another art is pinned, a confirm dialog is
                    // shown first, 450 ms later. Example: topArtId 42 and art_id 7 lead to the
                    // dialog, then updateStatus(7, 1) on confirm.
                    @Override
                    public void onReport() {
                        if (topped) {
                            opusActionPresenter.updateStatus(info.art_id, 0);
                        } else {
                            if (topArtId == 0 || topArtId == info.art_id) {
                                opusActionPresenter.updateStatus(info.art_id, 1);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showConfirmDialog(getActivity(), getView(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                opusActionPresenter.updateStatus(info.art_id, 1);
                                            }
                                        });
                                    }
                                }, 450);
                            }
                        }
                    }

                    @Override
                    public void onAction(boolean delete) {
                        if (delete) {
                            // The dialog cannot be cancelled; showResult or showMessage dismisses
                            // it once the presenter answers.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            opusActionPresenter.deleteOpus(info.art_id);
                        } else {
                            StatHelper.onEventRes(getActivity(),StringRes2.stat_opus_dislike);
                            opusActionPresenter.unlike(info.art_id);
                        }
                    }
                });
            }

            @Override
            public void onOpusLongClick(View opusView) {

            }
        });

        // Both managers are singletons; onDestroy removes these listeners.
        SayHiManager.getInstance().addListener(sayHiListener);
        MeetTaManager.getInstance().addListener(meetTaListener);
    }

    /**
     * Both branches end in a location request: with cached rows, showOpus(…, true) calls
     * requestLocation itself. The action presenter is attached after the list presenter.
     */
    private void initData() {
        opusListPresenter = new OpusListPresenter(getActivity());
        opusListPresenter.attachView(this);

        OpusInfo cacheInfo = (OpusInfo) AppCache.getOpusInfo(getActivity());
        // The cache is skipped for type 3 and whenever it holds no rows.
        if (listType != 3 && cacheInfo != null && cacheInfo.list != null && cacheInfo.list.size() > 0) {
            showOpus(cacheInfo, true);
        } else {
            requestLocation();
        }

        opusActionPresenter = new OpusActionPresenter(getActivity());
        opusActionPresenter.attachView(this);
    }

    /**
     * Wraps the adapter in a HeaderAndFooterWrapper with one header, so the header takes position
     * 0. The mood and title views are looked up inside that header, not in the fragment layout.
     */
    private void initRecyclerView() {
        layoutManager = new WrapperLinearLayoutManager(getActivity());
        opusRecyclerView.setLayoutManager(layoutManager);
        opusRecyclerView.removeItemDecoration(itemDecoration);
        opusRecyclerView.addItemDecoration(itemDecoration);

        mediaController = new ListMediaController();
        mediaController.attach(opusRecyclerView);

        opusAdapter = new OpusListAdapter(getActivity(), opusList);
        opusAdapter.setPageIn(OpusPageIn.DISCOVERY);
        opusAdapter.setDisplayType(listType);

        View headerView = LayoutInflater.from(getActivity()).inflate(ResourceIds.opus_list_header, null);
        // The header is 120 units high with 14-unit top and bottom margins, all scaled to screen
        // width.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(120));
        layoutParams.topMargin = ViewUtils.scaleToScreenWidth(14);
        layoutParams.bottomMargin = ViewUtils.scaleToScreenWidth(14);
        headerView.setLayoutParams(layoutParams);
        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(opusAdapter);
        headerAndFooterWrapper.addHeaderView(headerView);

        moodAnimView = (LottieAnimationView) headerView.findViewById(IdRes2.anim_mood);
        moodAnimView.setRepeatCount(-1);
        moodLayout = (ConstraintLayout) headerView.findViewById(IdRes2.cl_mood);
        moodDescView = (TextView) headerView.findViewById(IdRes2.tv_mood_desc);

        titleView = (TextView) headerView.findViewById(IdRes2.tv_opus_title);
        topicIconView = (ImageView) headerView.findViewById(IdRes2.iv_topic_icon);

        // The list is given the wrapper, not opusAdapter, so getAdapter() elsewhere returns the
        // wrapper and its positions include the header.
        opusRecyclerView.setAdapter(headerAndFooterWrapper);

    }

    /**
     * SvgaHelper picks a random SVGA for the loading view.
     */
    private void loadLoadingAnim() {
        SvgaHelper.getInstance().playRandomSvga(getActivity(), loadingAnimView);
    }

    /**
     * Finds the views that live outside the list header, and loads the loading animation straight
     * after its view is found.
     */
    private void findViews(@NonNull View rootView) {
        refreshLayout = (PullRefreshLayout) rootView.findViewById(IdRes2.opus_refresh_layout);
        opusRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(IdRes2.opus_recycler_view);
        loadingAnimView = (SVGAImageView) rootView.findViewById(IdRes2.loading_anim_view);
        loadLoadingAnim();

        emptyLayout = (LinearLayout) rootView.findViewById(IdRes2.opus_empty_layout);
        moodTextView = (TextView) rootView.findViewById(IdRes2.tv_mood);

    }

    /**
     * Gives every row whose owner matches userId the new relation, then redraws the whole list.
     * userId must not be null. Clearing meetTaPending here ends any pending meet-ta request.
     */
    private void updateRelation(String userId, int relation) {
        meetTaPending = false;
        for (int i = 0; i < opusList.size(); i++) {
            OpusDetailInfo info = opusList.get(i);
            if (info != null) {
                if (info.user_info != null && userId.equals(info.user_info.user_id)) {
                    info.user_info.relation = relation;
                    opusList.set(i, info);
                }
            }
        }
        opusRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showError(String errorMessage) {
        showToast(errorMessage);
    }

    /**
     * EventBus delivers events on the main thread. args holds the payload for each event id, and
     * each branch casts it to the types it expects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        EventId eventId = message.getEventId();
        Object[] args = message.getArgs();
        // Marking the mood as set today makes a later openMood pass this mood along.
        if (eventId == EventId.MOOD_INFO) {
            MoodInfo info = (MoodInfo) args[0];
            if (opusInfo != null) {
                opusInfo.is_set_today = true;
                opusInfo.mood = info;
            }
            playMoodAnim(info.mood_id);

        } else if (eventId == EventId.REQUEST_MEET_TA) {
            // Only one meet-ta request runs at a time; the manager's listener clears the flag.
            if (meetTaPending)
                return;
            meetTaPending = true;
            String userId = (String) args[0];
            MeetTaManager.getInstance().requestMeetTaDefault(getActivity(), opusRecyclerView, userId);

        } else if (eventId == EventId.LIKE_STATE) {
            // Payload: art id, new like count and like flag. Only the first row with that art_id
            // is updated.
            int dataId = (int) args[0];
            int count = (int) args[1];
            int isLike = (int) args[2];
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo info = opusList.get(i);
                if (info == null)
                    continue;
                if (info.art_id == dataId) {
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    info.stats.like_count = count;

                    if (info.action == null)
                        info.action = new OpusDetailInfo.ActionBean();
                    info.action.is_like = isLike;
                    // Unliking removes the current user's first entry from the avatar list. The
                    // loop condition checks for nulls, so a missing list is simply skipped.
                    if (isLike != 1) {
                        for (int j = 0; info.like != null && info.like.list != null && j < info.like.list.size(); j++) {
                            String userId = UserPrefs.getUserId(getActivity());
                            if (userId.equals(info.like.list.get(j).user_id)) {
                                info.like.list.remove(j);
                                break;
                            }
                        }

                    } else {
                        // Liking creates any missing containers, then puts the current user first,
                        // using the cartoon icon when cartoon mode is on.
                        if (info.like == null)
                            info.like = new OpusDetailInfo.OpusLikeInfo();
                        if (info.like.list == null)
                            info.like.list = new ArrayList<>();
                        OpusDetailInfo.LikeInfo userInfo = new OpusDetailInfo.LikeInfo();
                        if (UserPrefs.isShowCartoonState(getActivity())) {
                            userInfo.user_icon = UserPrefs.getCartoonIcon(getActivity());
                        } else {
                            userInfo.user_icon = UserPrefs.getUserIcon(getActivity());
                        }
                        userInfo.user_id = UserPrefs.getUserId(getActivity());
                        info.like.list.add(0, userInfo);
                    }
                    opusList.set(i, info);
                    opusRecyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }

        } else if (eventId == EventId.CMT_CHANGE) {
            // Replaces the row's comment block and copies its count into the stats, creating the
            // stats if needed.
            int dataId = (int) args[0];
            OpusDetailInfo.OpusCmtInfo cmt = (OpusDetailInfo.OpusCmtInfo) args[1];

            for (int i = 0; i < opusList.size(); i++) {
                if (opusList.get(i) == null)
                    continue;
                if (opusList.get(i).art_id == dataId) {
                    opusList.get(i).cmt = cmt;

                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    opusList.get(i).stats.cmt_count = cmt.count;
                    opusRecyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else if (eventId == EventId.DELETE_OPUS_SUCCESS
                || eventId == EventId.HATE_OPUS) {
            // Both events remove only the first row with that art id.
            int dataId = (int) args[0];
            for (int i = 0; i < opusList.size(); i++) {
                if (dataId == opusList.get(i).art_id) {
                    opusList.remove(i);
                    // adapter position is shifted by one for the header view
                    opusRecyclerView.getAdapter().notifyItemRemoved(i + 1);
                    opusRecyclerView.getAdapter().notifyDataSetChanged();
                    // For type 3, shows the empty layout once the last row is gone.
                    showEmptyView();
                    break;
                }
            }

        } else if (eventId == EventId.RELIEVE_MATCH) {
            // 解除关系
            String touserid = (String) args[0];
            // Matching rows are gathered first and removed after the loop, so indices do not shift
            // while iterating. Other types keep the rows but reset relation to 0.
            List<OpusDetailInfo> removeList = new ArrayList<>();
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo opusDetailInfo = opusList.get(i);
                if (opusDetailInfo.user_info != null &&
                        TextUtils.equals(opusDetailInfo.user_info.user_id, touserid)) {
                    if (listType != 3) {
                        opusList.get(i).user_info.relation = 0;
                    } else {
                        removeList.add(opusDetailInfo);
                    }
                }
            }
            if (!removeList.isEmpty()) {
                opusList.removeAll(removeList);
                showEmptyView();
            }
            opusRecyclerView.getAdapter().notifyDataSetChanged();
        } else if (eventId == EventId.UPDATE_BROSWER_COUNT) {
            // Raises the first matching row's visit count by one.
            int opusId = (Integer) args[0];
            for (int index = 0; index < opusList.size(); index++) {
                if (opusId == opusList.get(index).art_id) {
                    if (opusList.get(index).stats == null) {
                        opusList.get(index).stats = new OpusDetailInfo.StatsBean();
                    }
                    opusList.get(index).stats.visit_count += 1;
                    opusRecyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else if (eventId == EventId.ILLEGAL_AVATAR) {
            // Turns off can_auto_match on every row.
            for (int i = 0; i < opusList.size(); i++) {
                opusList.get(i).can_auto_match = false;
            }
            opusRecyclerView.getAdapter().notifyDataSetChanged();
        } else if (eventId == EventId.UPDATE_AUDIO_PLAY_STATE) {
            // Only attached rows between the first and last visible positions are updated. The
            // header fails the OpusView check, and rows off screen keep their old state until they
            // are bound again.
            int artId = (int) message.getArgs()[0];
            boolean playing = (boolean) message.getArgs()[1];
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                View child = layoutManager.findViewByPosition(i);
                if (child instanceof OpusView) {
                    OpusView opusView = (OpusView) child;
                    if (opusView.getOpusInfo().art_id == artId) {
                        if (playing) {
                            opusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                            opusView.getLottieAudioPlay().playAnimation();
                        } else {
                            opusView.getLottieAudioPlay().setVisibility(View.GONE);
                            opusView.getLottieAudioPlay().pauseAnimation();
                        }
                    }
                }
            }

        } else if (eventId == EventId.UPDATE_AUDIO_PLAY_PROGRESS) {
            // Shows the seconds as "Ns" and starts the play animation if it is not already
            // running.
            int artId = (int) message.getArgs()[0];
            int seconds = (int) message.getArgs()[1];
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                View child = layoutManager.findViewByPosition(i);
                if (child instanceof OpusView) {
                    OpusView opusView = (OpusView) child;
                    if (opusView.getOpusInfo().art_id == artId) {
                        opusView.getAudioPlayText().setText(seconds + "s");
                        if (!opusView.getLottieAudioPlay().isAnimating()) {
                            opusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                            opusView.getLottieAudioPlay().playAnimation();
                        }
                    }
                }
            }

        } else if (eventId == EventId.REMOVE_TOPIC_RECOMMEND_ITEM) {
            // A String payload is a topic title. It removes that title from every cached item's
            // topic list, saves the cache back, and asks the presenter to publish with the title.
            if (message.getArgs()[0] instanceof String) {
                StatHelper.onEventRes(getContext(),StringRes2.stat_remove_topic_recommend);
                String title = (String) message.getArgs()[0];
                OpusInfo opusInfo = (OpusInfo) AppCache.getOpusInfo(getActivity());
                if (opusInfo != null && opusInfo.list != null) {
                    for (int i = 0; i < opusInfo.list.size(); i++) {
                        ArrayList<TopicRecommendInfo> topic_list = opusInfo.list.get(i).topic_list;
                        if (topic_list != null && topic_list.size() > 0) {
                            List<TopicRecommendInfo> tempList = new ArrayList<>();
                            for (int j = 0; j < topic_list.size(); j++) {
                                if (title.equals(topic_list.get(j).title)) {
                                    tempList.add(topic_list.get(j));
                                }
                            }
                            if (tempList.size() > 0) {
                                topic_list.removeAll(tempList);
                            }
                        }

                    }
                    AppCache.saveOpusInfo(getActivity(), opusInfo);
                }
                opusListPresenter.publishOpus(title);
            } else if (message.getArgs()[0] instanceof Integer) {
                // An int payload is used as a list index; because it is unboxed,
                // ArrayList.remove(int) removes by position, not by value.
                int position = (int) message.getArgs()[0];
                opusList.remove(position);
                opusRecyclerView.getAdapter().notifyDataSetChanged();
            }

        } else if (eventId == EventId.OPUS_TOP_SUCCESS) {
            // onSuccess posts this event after a pin change, so the current page is fetched again
            // with cursor 0.
            opusListPresenter.loadNearbyOpusList(longitude, latitude, pageNo, listType, 0);

        } else if (eventId == EventId.UPDATE_CARTOON_ICON
                || eventId == EventId.UPDATE_FRIEND_FIELD) {
            opusListPresenter.loadNearbyOpusList(longitude, latitude, pageNo, listType, 0);
        }
    }

    /**
     * Only type 3 shows the empty layout; other types keep the list area visible when empty.
     */
    private void showEmptyView() {
        if (opusList.size() < 1 && listType == 3) {
            emptyLayout.setVisibility(View.VISIBLE);
            opusRecyclerView.setLoadTexVISI(false);
        }
    }

    /**
     * After a delete, posts DELETE_OPUS_SUCCESS. This fragment receives that event itself, and its
     * Event handler removes the row.
     */
    @Override
    public void showResult(int artId, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showToast(message);
        EventBus.getDefault().post(new EventMessage(EventId.DELETE_OPUS_SUCCESS, artId));
    }

    /**
     * Removes the first row with that art id and redraws.
     */
    @Override
    public void onActionDone(int artId) {
        for (int i = 0; i < opusList.size(); i++) {
            if (opusList.get(i).art_id == artId) {
                opusList.remove(i);
                opusRecyclerView.getAdapter().notifyDataSetChanged();
                showEmptyView();
                break;
            }
        }
    }

    /**
     * Called with cached data and reload=true from initData, and through the OpusView2 interface
     * otherwise. It stops every loading indicator and updates the say-hi count and header. It then
     * puts the new rows in the list, caches the result for types other than 3, and keeps opusInfo
     * for openMood and getOpusInfo.
     */
    @Override
    public void showOpus(OpusInfo opusInfo, boolean reload) {
        if (needClear) {
            needClear = false;
            opusList.clear();
        }
        // A cached show goes on to request location and re-arms needClear, so the next show
        // replaces these rows.
        if (reload) {
            requestLocation();
            needClear = true;
        }
        loading = false;
        toggleLoadingAnim(false);
        refreshLayout.setRefreshing(false);
        opusRecyclerView.finishLoading();
        SayHiManager.getInstance().setSayHiCount(opusInfo.sayhi_total_num);
        Log.e("OpusFragment","num12 = " + opusInfo.sayhi_total_num);
        titleView.setVisibility(TextUtils.isEmpty(opusInfo.title)?View.GONE:View.VISIBLE);
        titleView.setText(opusInfo.title);
        moodDescView.setVisibility(TextUtils.isEmpty(opusInfo.mood_title_desc) ? View.GONE : View.VISIBLE);
        moodDescView.setText(opusInfo.mood_title_desc);
        // When no mood is set today, a random entry is picked. nextInt(9) yields indexes 0 to 8,
        // so typeIds needs at least 9 entries.
        if (!opusInfo.is_set_today) {
            Random ti = new Random();
            playMoodAnim(EmotionConstants.typeIds[ti.nextInt(9)]);
        } else {
            MoodInfo mood = opusInfo.mood;
            if (mood != null) {
                playMoodAnim(mood.mood_id);
            }
        }
        List<OpusDetailInfo> infoList = opusInfo.list;
        if (infoList != null && infoList.size() >= 1) {
            emptyLayout.setVisibility(View.GONE);
            opusRecyclerView.setLoadTexVISI(true);
            // Saves HIDE_SAY_HI as the inverse of can_auto_match.
            PrefsHelper.putPref(getActivity(), "HIDE_SAY_HI", !opusInfo.can_auto_match);
            opusList.addAll(0, opusInfo.list);

            // After these two steps, opusList holds exactly the rows of this result.
            opusList.clear();
            opusList.addAll(opusInfo.list);
            opusRecyclerView.getAdapter().notifyDataSetChanged();
            mediaController.scheduleRefresh();
            // The list is non-empty at this point, so the last row's art_id becomes the load-more
            // cursor.
            lastArtId = opusList.get(opusList.size() - 1).art_id;

            EventBus.getDefault().post(new EventMessage(EventId.REFRESH_SEARCH_TITLE, opusInfo.search_title));

        } else {
            // An empty result turns off load-more; only type 3 shows the empty layout.
            opusRecyclerView.setHasMore(false);
            if (listType == 3) {
                emptyLayout.setVisibility(View.VISIBLE);
                opusRecyclerView.setLoadTexVISI(false);
            }
        }
        if (listType != 3) {
            AppCache.saveOpusInfo(getActivity(), opusInfo);
        } else {
            // Type 3 is not cached; it posts DISCOVERY_NEWS_DISMISS with 3 instead.
            EventBus.getDefault().post(new EventMessage(EventId.DISCOVERY_NEWS_DISMISS, 3));
        }
        this.opusInfo = opusInfo;

    }

    /**
     * Every failure stops the indicators and clears loading, so the next first-page request can
     * run. Only status -1 shows the message.
     */
    @Override
    public void showOpusError(int statusCode, String errorMessage) {
        toggleLoadingAnim(false);
        loading = false;
        if (statusCode == -1) {
            ToastUtils.show(getContext(), errorMessage, Toast.LENGTH_SHORT);
        }
        refreshLayout.setRefreshing(false);
        opusRecyclerView.finishLoading();
    }

    /**
     * Empty or null messages are dropped silently.
     */
    public void showToast(String message) {
        if (TextUtils.isEmpty(message))
            return;
        ToastUtils.show(getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * Adds the rows of a further page. insertStart is computed before the add and offset by the
     * header: with 20 rows at positions 1 to 20, the new ones start at 21.
     */
    @Override
    public void appendOpus(OpusInfo opusInfo) {
        opusRecyclerView.finishLoading();
        List<OpusDetailInfo> infoList = opusInfo.list;
        if (infoList != null && infoList.size() >= 1) {
            int insertStart = opusList.size() + 1;
            opusList.addAll(opusInfo.list);
            SayHiManager.getInstance().setSayHiCount(opusInfo.sayhi_total_num);
            Log.e("OpusFragment","num2 = " + opusInfo.sayhi_total_num);
            opusRecyclerView.getAdapter().notifyItemRangeInserted(insertStart, opusInfo.list.size());
            lastArtId = opusList.get(opusList.size() - 1).art_id;
        } else {
            // An empty page turns off load-more.
            opusRecyclerView.setHasMore(false);
        }

    }

    /**
     * With the first visible row past 3, it jumps to position 3 first, so the smooth scroll only
     * covers a few rows. It drops every pending handler callback, including delayed loading-hide
     * and mood-play posts, then shows the refresh spinner 300 ms later. Any exception is printed
     * and swallowed.
     */
    public void scrollToTopAndRefresh() {
        try {
            if (firstVisiblePosition > 3) {
                opusRecyclerView.scrollToPosition(3);
            }
            opusRecyclerView.smoothScrollToPosition(0);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last OpusInfo passed to showOpus; null before the first one.
     */
    public OpusInfo getOpusInfo() {
        return opusInfo;
    }

    /**
     * Dismisses the delete progress dialog if one was created, and shows the message.
     */
    @Override
    public void showMessage(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showToast(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The mood text opens the mood page without a topic, the mood block opens it with the title's
     * topic, and the animation opens the publish screen. The in-call check blocks the last two.
     */
    @Override
    public void onClick(View v) {
        if (v == moodTextView) {
            openMood(false);
            StatHelper.onEventRes(getActivity(),StringRes2.stat_mood_text);
        } else if (v == moodLayout) {
            if (VoiceCallManager.getInstance(getActivity()).isInCall()) {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.in_call_tip), Toast.LENGTH_SHORT);
                return;
            }
            openMood(true);

        } else if (v == moodAnimView) {
            if (VoiceCallManager.getInstance(getActivity()).isInCall()) {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.in_call_tip), Toast.LENGTH_SHORT);
                return;
            }
            openMoodActivity();
        }
    }

    /**
     * Registering here pairs with the unregister in onDestroy; events can arrive before the views
     * exist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated into container without attaching; the fragment framework adds it.
        return LayoutInflater.from(getActivity()).inflate(ResourceIds.fragment_opus, container, false);
    }

    /**
     * The handler is nulled first, so later toggleLoadingAnim calls return early. Listeners and
     * presenters are released, and the list presenter is nulled, so requestFirstPage's null check
     * skips any further load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (moodAnimView != null) {
            moodAnimView.pauseAnimation();
            moodAnimView.cancelAnimation();
            moodAnimView = null;
        }
        EventBus.getDefault().unregister(this);
        SayHiManager.removeListener(sayHiListener);
        MeetTaManager.getInstance().removeListener(meetTaListener);
        // Glide's memory cache is cleared for the whole app, not just for this list.
        Glide.get(getActivity()).clearMemory();
        opusAdapter.releaseChildren(opusRecyclerView);
        opusRecyclerView.removeItemDecoration(itemDecoration);
        opusListPresenter.detachView();
        opusListPresenter = null;
        opusActionPresenter.detachView();
        refreshLayout.release();
        mediaController.detach();
        mediaController = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        toggleMoodAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleMoodAnim(true);
    }

    /**
     * The order matters: recycler setup needs the found views, the listeners need the header views
     * and adapter, and initData may call showOpus, which uses all of them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initRecyclerView();
        setListeners();
        initData();
    }

    /**
     * Pin change confirmed. It posts OPUS_TOP_SUCCESS, which makes Event reload the page, stores
     * artId as the pinned id, and flips topped together with the popup's label and icon.
     */
    @Override
    public void onSuccess(int artId) {
        EventBus.getDefault().post(new EventMessage(EventId.OPUS_TOP_SUCCESS));
        topArtId = artId;
        if (topped) {
            topped = false;
            showToast("成功取消");
            shareDialog.setActionLabel("置顶", DrawableIds.icon_set_top);
        } else {
            topped = true;
            showToast("成功置顶");
            shareDialog.setActionLabel("取消置顶", DrawableIds.icon_cancel_top);
        }
    }

    /**
     * Calls reloadList with true, which empties the list and scrolls to the top before requesting
     * the first page.
     */
    public void refreshListWithReset(int listType, boolean needRefresh) {
        reloadList(listType, true);
    }

    /**
     * Keeps the current rows on screen until the new first page arrives.
     */
    public void refreshList(int listType) {
        reloadList(listType, false);
    }

    /**
     * The loading animation shows only when the type changes, for example from 0 to 3. For the
     * same type, a hide is scheduled. This comparison has to come before requestFirstPage, which
     * overwrites this.listType.
     */
    public void reloadList(int listType, boolean needRefresh) {
        if (needRefresh) {
            if (opusRecyclerView != null) {
                opusRecyclerView.scrollToPosition(0);
                opusList.clear();
                opusRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        toggleLoadingAnim(listType != this.listType);
        requestFirstPage(listType);
    }

    /**
     * Ignores null with a warning. It stores the mood on the current OpusInfo if there is one,
     * then plays its animation.
     */
    public void refreshMood2(MoodInfo moodInfo) {
        if (moodInfo == null) {
            AppLog.warn("OpusFragment->refreshMood()::心情打卡数据为空");
            return;
        }
        if (opusInfo != null)
            opusInfo.mood = moodInfo;
        playMoodAnim(moodInfo.mood_id);
    }


    /**
     * Drops the call while a first-page request is running. Otherwise it resets the type, page 1
     * and cursor 0, scrolls to the top, turns load-more back on and requests the list with the
     * stored coordinates.
     */
    public void requestFirstPage(int listType) {
        if (loading)
            return;

        loading = true;

        if (opusRecyclerView != null && opusListPresenter != null) {

            this.listType = listType;
            this.pageNo = 1;
            lastArtId = 0;
            opusRecyclerView.scrollToPosition(0);
            opusRecyclerView.setHasMore(true);
            opusListPresenter.loadNearbyOpusList(longitude, latitude, pageNo, this.listType, lastArtId);
        }

    }

    /**
     * Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0). The list's
     * scroll listener also sets this flag.
     */
    public void bindAppBarLayout(AppBarLayout appBarLayout) {
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(offset == 0 ? true : false);
                    }
                }
            });
        }
    }

    /**
     * Sets the type without loading anything. Called before onViewCreated, it decides initData's
     * cache check and the adapter's display type.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }
}
