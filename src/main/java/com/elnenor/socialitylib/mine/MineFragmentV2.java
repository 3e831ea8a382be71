/*
 * Shows the signed-in user's own profile page: a header view with profile, voice introduction and
 * dating-field data, followed by a paged list of the user's opuses. onViewCreated finds the views,
 * then builds the list and its header, fills the header from cached data, wires listeners, and
 * finally creates the MinePresenter that loads fresh data. That order matters: the header must
 * exist before cached data is shown, and the presenter must exist before the first load. The
 * presenter answers through the MineView callbacks, which merge pages into opusList and update the
 * header. EventBus messages and onActivityResult request codes patch the same shared state in
 * place.
 */
package com.elnenor.socialitylib.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.DateUtil;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.ProfileAuthentication;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.VoiceInfo;
import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MeetMeActivity;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.adapter.MineOpusAdapter;
import com.elnenor.socialitylib.mine.opus.MinePresenter;
import com.elnenor.socialitylib.mine.opus.MineView;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.mine.view.MineTopView;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.realavatarupload.RealAvatarNewActivity;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.SelectAvatarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the one click listener for the wallet, edit button, edit
 * tips and cartoon avatar views, which onClick tells apart by identity.
 */
public class MineFragmentV2 extends BaseFragment implements MineView, View.OnClickListener {
    private View avatarView;
    private TextView editButton;
    private PullRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private FrameLayout chatLayout;
    private View editTipsView;
    private RelativeLayout tipsLayout;

    /**
     * Set to the host activity in onCreate and used for all later context calls, so it is null
     * before onCreate runs.
     */
    private Context appContext;
    private MinePresenter minePresenter;
    /**
     * Backing list shared with MineOpusAdapter. Adapter position equals list index plus one,
     * because the header view sits at position 0.
     */
    private ArrayList<OpusDetailInfo> opusList;
    /**
     * Paging cursor: the art_id of the last loaded opus, sent with each load-more request. It is
     * reset to 0 whenever the list restarts.
     */
    private int lastArtId;
    /**
     * When true, the next non-empty page replaces opusList instead of being appended. showOpusList
     * clears it after the first page arrives.
     */
    private boolean firstPage;
    private final int loadLimit = 100;
    private WrapperLinearLayoutManager layoutManager;
    /**
     * Bound to the looper of the thread that constructs the fragment. Its pending callbacks are
     * cleared in onDestroy.
     */
    private Handler handler = new Handler();

    private ImageView incomeNewsIcon;
    private MineInfo mineInfo;
    private MineTopView topView;

    /**
     * Track the info load and the opus load of a pull-to-refresh. They start true, and only
     * onRefresh sets them false, so outside a refresh setLoading stops the spinner after any
     * single load.
     */
    private boolean infoLoaded = true, opusLoaded = true;
    private ImageView settingTipsIcon;// 设置和认证的提示

    private SelectAvatarView avatarSelectView;
    /**
     * Cropped avatar path kept while it uploads. onLocalPhotoSaved clears it on success.
     */
    private String pendingAvatarPath = null;
    /**
     * Set when showMineInfo receives data with ignoreUpdate false. Cleared when an avatar save
     * succeeds.
     */
    private boolean infoNeedsRefresh = false;
    private boolean avatarUploadFailed = false;

    public MineFragmentV2() {
        firstPage = true;
    }

    /**
     * The tip stays hidden once UserPrefs records the "mine_to_edit_tips" help flag, which onClick
     * adds when the tip is dismissed. Otherwise the tip grows from zero to full size over 350 ms.
     * The pivot is 81% across the tip's width, at its top edge.
     */
    private void showEditTips() {
        if (!UserPrefs.isHelpNotShown(getContext(), "mine_to_edit_tips")) {
            editTipsView.setVisibility(View.GONE);
        } else {
            editTipsView.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.81f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimation.setDuration(350);
            tipsLayout.startAnimation(scaleAnimation);
        }
    }


    /**
     * Wraps the single file in an upload batch with one retry and hands it to the presenter. The
     * result comes back through onLocalPhotoSaved or onMediaSaveFailed.
     */
    private void uploadSelectedAvatar(String path) {
        AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask task = new UploadTask();
        task.filePath = path;
        task.retryCount = 1;
        batch.files.add(task);

        // inJustDecodeBounds decodes only the header, so no pixel memory is allocated. The width
        // and height travel to the presenter in the batch's doneCount and errorCount fields.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        batch.doneCount = opts.outWidth;
        batch.errorCount = opts.outHeight;
        minePresenter.uploadMedia(batch, path);

        // The loading state is shown only if the avatar selector exists. Success hides it, and
        // failure stops it.
        if (avatarSelectView != null) {
            avatarSelectView.showLoading();
        }
    }

    /**
     * Returns null rather than an empty list for null or empty input. Otherwise it returns one
     * image URL per field in the same order, and an entry may be null if a field has no image.
     */
    private ArrayList<String> extractFieldImages(ArrayList<com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo> fields) {
        if (fields == null || fields.size() <= 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            list.add(fields.get(i).dating_field_img);
        }
        return list;
    }

    /**
     * Needs topView, so it runs after initRecyclerView. The cached info is shown with ignoreUpdate
     * true, so it neither re-downloads the voice file nor marks the info as needing refresh.
     */
    private void restoreCachedInfo() {
        mineInfo = (MineInfo) AppCache.getMineInfo(appContext);
        if (mineInfo != null) {
            showMineInfo(mineInfo, true);
        }
        if (UserPrefs.isMineEditInfoTips(appContext)) {
            topView.profileTipIcon.setVisibility(View.VISIBLE);
        } else {
            topView.profileTipIcon.setVisibility(View.GONE);
        }
        // The settings tip shows if either the camera tip or the user tip preference is pending.
        // The same rule is applied again when a MINE_SETTING_TIPS event arrives.
        setSettingTipsVisible(UserPrefs.isSettingCameraTips(appContext) || UserPrefs.isSettingUserTips(appContext));
        // The edit button and its tip appear only for a logged-in user. The false argument is
        // passed to the login check here and in the other silent checks.
        if (LoginChecker.checkLoginAndPrompt(appContext, false)) {
            editButton.setVisibility(View.VISIBLE);
            showEditTips();
        }
    }

    private void bindListeners() {
        // Each of the three views dims to 0.8 while pressed. Clicks are handled separately by
        // onClick.
        chatLayout.setOnTouchListener(ViewUtils.createPressedTouchListener(0.8F));
        avatarView.setOnTouchListener(ViewUtils.createPressedTouchListener(0.8F));
        editButton.setOnTouchListener(ViewUtils.createPressedTouchListener(0.8F));
        chatLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editTipsView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        topView.setOnSomethingClickListener(new MineTopView.OnMineClickListener() {
            @Override
            public void onCertClick(View v) {
                MeetMeActivity.recordFirstStart(appContext);
            }

            @Override
            public void onAttractionClick(View v) {
                // Nothing opens until profile info has loaded. The current dating fields go out
                // under "recordFiled", and the result returns as request code 15, which
                // onActivityResult handles.
                if (mineInfo != null) {
                    StatHelper.onEventRes(appContext, StringRes2.event_mine_friend_field);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recordFiled", mineInfo.dating_field);
                    bundle.putBoolean("fromMine", true);
                    HashMap<String, Object> routeBuilder = new HashMap<>();
                    routeBuilder.put("key", bundle);
                    ActivityRouter.startForResult(appContext, ActivityRoutes.FRIEND_FIELD, routeBuilder, 15);
                }
            }

            @Override
            public void onVoiceClick(View v) {
                startVoiceRecord();
            }

            @Override
            public void onProfileClick(View v) {
                // Opens the profile screen with request code 0. The result is handled in the same
                // case as the edit button's result. The host is cast to AppointmentActivity so its
                // tip can be reset, and the local tip icon is hidden as well.
                Intent intent = new Intent(appContext, MineInfoActivity.class);
                intent.putExtra("MINEINFO", mineInfo);
                startActivityForResult(intent, 0);
                ((AppointmentActivity) getActivity()).resetMineTips();
                topView.profileTipIcon.setVisibility(View.GONE);
            }

            @Override
            public void onVoiceArrowClick(View v) {
                // Bottom menu with two actions. Re-recording is refused with a toast while a voice
                // call is active, and the menu stays open in that case.
                final BottomMenuPopup menuPopup = new BottomMenuPopup(appContext);
                menuPopup.addItem(getString(StringRes2.voice_rerecord), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!VoiceCallManager.getInstance(appContext).isInCall()) {
                            startVoiceRecord();
                            menuPopup.dismiss();
                        } else {
                            ToastUtils.show(appContext, getResources().getString(StringRes2.voice_call_in_progress), Toast.LENGTH_SHORT);
                        }
                    }
                });
                menuPopup.addItem(getString(StringRes2.voice_delete), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The voice player is stopped before the UI changes. The confirm dialog is
                        // posted 50 ms later, after the menu has dismissed. The delete request is
                        // sent only when a loaded voice with a non-zero id exists, and
                        // onVoiceDeleted then swaps the layouts back.
                        topView.audioWavePlayView.reset();// 先停止音频播放然后再改变ui
                        menuPopup.dismiss();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(appContext, getView(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mineInfo != null && mineInfo.voiceIntroduce != null && mineInfo.voiceIntroduce.voice_id != 0) {
                                            minePresenter.deleteVoice(mineInfo.voiceIntroduce.voice_id);// 删除语音
                                        }
                                    }
                                });
                            }
                        }, 50);
                    }
                });
                menuPopup.show(getView());
            }

            @Override
            public void onInfoClick(View view) {
                handleAvatarClick(view);
            }
        });
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A logged-out user just gets the spinner stopped, with no requests sent.
                if (!LoginChecker.checkLogin(appContext)) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // A full restart of paging: footer state reset, cursor back to 0, and both load
                // flags cleared. setLoading stops the spinner only after the info load and the
                // opus load have both reported.
                recyclerView.setHasMore(true);
                recyclerView.finishLoading();
                firstPage = true;
                lastArtId = 0;
                infoLoaded = false;
                opusLoaded = false;
                minePresenter.loadOpusPage(lastArtId, true);
                requestMineInfo();
            }
        });
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored until the first page has arrived and produced at least one
                // item. This keeps it from racing the initial load with a stale cursor.
                if (!firstPage && opusList != null && opusList.size() > 0) {
                    minePresenter.loadOpusPage(lastArtId, false);
                }
            }
        });
    }

    /**
     * Creates and attaches the presenter, so no presenter call can run before this method. Every
     * listener bound earlier only reaches minePresenter when it fires.
     */
    private void loadInitialData() {
        firstPage = true;
        minePresenter = new MinePresenter(appContext);
        minePresenter.attachView(this);
        if (LoginChecker.checkLoginAndPrompt(appContext, false)) {
            minePresenter.loadOpusPage(0, firstPage);
            requestMineInfo();
        } else {
            // For a logged-out user, the refresh and footer states are cleared 50 ms later rather
            // than at once, with paging disabled and the footer text hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    recyclerView.finishLoading();
                    recyclerView.setHasMore(false);
                    recyclerView.setLoadTexVISI(false);
                }
            }, 50);
        }
    }

    /**
     * The adapter shares opusList, so list changes need only a notify call. MineTopView is added
     * as the header through HeaderAndFooterWrapper, which pushes every opus down one adapter
     * position.
     */
    private void initRecyclerView() {
        opusList = new ArrayList<>();
        layoutManager = new WrapperLinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        MineOpusAdapter adapter = new MineOpusAdapter(appContext, opusList);
        // Relation value 3 is passed unchanged to MineOpusAdapter.
        adapter.setRelation(3);
        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);

        topView = new MineTopView(appContext);
        topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerAndFooterWrapper.addHeaderView(topView);

        recyclerView.setAdapter(headerAndFooterWrapper);
    }

    private void startVoiceRecord() {// 录制语音

        // Asks for the microphone permission first. Only after it is granted does the recorder
        // open with request code 2, whose result onActivityResult turns into the voice layout. A
        // denial does nothing.
        PermissionHelper.request(new String[]{android.Manifest.permission.RECORD_AUDIO}, appContext, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                //点击录制语音
                StatHelper.onEventRes(appContext, StringRes2.event_mine_record_voice);
                HashMap<String, Object> routeBuilder = new HashMap<>();
                ActivityRouter.startForResultWithFlag(appContext, ActivityRoutes.VOICE_RECORD, routeBuilder, 2, -1);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * With no info loaded, the click does nothing. An empty user_icon sends the user to the
     * real-avatar screen with request code 16, passing the stored illegal avatar URL. Otherwise
     * the authenticate_status string decides: "2" gets a toast, "3" opens the identify dialog
     * after the permission check, and any other value does nothing.
     */
    private void handleAvatarClick(View view) {
        if (mineInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(mineInfo.user_info.user_icon)) {
            Intent intent = new Intent(appContext, RealAvatarNewActivity.class);
            intent.putExtra("illegalIconUrl", UserPrefs.getIllegalAvatarUrl(appContext));
            startActivityForResult(intent, 16);
            return;
        }
        StatHelper.onEventRes(appContext, StringRes2.event_mine_authenticate);
        if ("2".equals(mineInfo.user_info.authenticate_status)) {
            ToastUtils.show(appContext, "认证中, 不可重复认证", Toast.LENGTH_SHORT);
        } else if ("3".equals(mineInfo.user_info.authenticate_status)) {
            if (!PermissionChecker2.checkPermissions(appContext, PermissionChecker2.identifyPermissions())) {
                return;
            }
            DialogUtils.showIdentifyDialog(appContext, getView(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.onEventRes(appContext, StringRes2.event_mine_authenticate_confirm);
                    PermissionChecker2.startRealAvatar(appContext);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.onEventRes(appContext, StringRes2.event_mine_authenticate_cancel);
                }
            });
        }
    }

    private void downloadVoiceIntro(String voiceUrl) {
        // Downloads the voice file as m4a into PathConfig.voicePath. The player gets the path only
        // if the file exists on disk. The success callback returns early when appContext is null,
        // and download errors are ignored.
        FileDownloader.getInstance().download(voiceUrl, PathConfig.voicePath, "m4a", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                if (appContext == null) {
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    topView.audioWavePlayView.setAudioPath(filePath);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Sends the presenter the full list of profile sections to fetch. It runs on first load, on
     * refresh, and after avatar, cartoon icon and VIP payment events.
     */
    private void requestMineInfo() {
        ArrayList<String> attributes = new ArrayList<>();
        attributes.add("user_info");
        attributes.add("login_time_difference");
        attributes.add("vip");
        attributes.add("grade");
        attributes.add("popularity");
        attributes.add("media_images");
        attributes.add("user_tags");
        attributes.add("topic");
        attributes.add("match");
        attributes.add("displayConfig");
        attributes.add("voiceIntroduce");
        attributes.add("datingField");
        attributes.add("intercalate");
        attributes.add("cartoonIcon");
        attributes.add("ban_talk");
        minePresenter.saveInfoAttributes(attributes);
    }

    /**
     * Toggles between VISIBLE and GONE, never INVISIBLE, so the icon takes no space while hidden.
     */
    private void setSettingTipsVisible(boolean visible) {
        if (visible) {
            settingTipsIcon.setVisibility(View.VISIBLE);
        } else {
            settingTipsIcon.setVisibility(View.GONE);
        }
    }

    // 每天最多提示一次
    private void showDailyRegisterTip() {
        // The stored date and today are both "yyyy-MM-dd" strings, and the current time is
        // converted to seconds for DateUtil. If they match, the tip is skipped. If they differ or
        // nothing is stored, today is saved before the dialog shows, so dismissing it still counts
        // as today's showing.
        String lastDate = UserPrefs.getShowEditCartoonHeader(getContext());
        String nowDate = DateUtil.format(System.currentTimeMillis() / 1000, "yyyy-MM-dd");

        if (TextUtils.isEmpty(lastDate) || !nowDate.equals(lastDate)) {
            UserPrefs.setShowEditCartoonHeader(getContext(), nowDate);
            DialogUtils.showAddVirtualTipsDialog(appContext, avatarView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the avatar registration screen with "page" set to 2.
                    Intent intent = new Intent(appContext, RegisterAvatarActivity.class);
                    intent.putExtra("page", 2);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Passes the whole selected image list, with isVideo false, to the media preview route.
     */
    private void openPictureCheck(ArrayList<Media> imgs) {
        Media media = imgs.get(0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("isVideo", false);
        map.put("checkPictureInfos", imgs);
        ActivityRouter.start(getActivity(), ActivityRoutes.MEDIA_PREVIEW, map);
    }

    /**
     * Copies the video URL and first-frame path from the picker result and sends them to the
     * preview with isVideo true.
     */
    private void openVideoCheck(final Intent data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoUrl", data.getStringExtra("videoUrl"));
        map.put("isVideo", true);
        map.put("firstFramePath", data.getStringExtra("firstFramePath"));
        ActivityRouter.start(appContext, ActivityRoutes.MEDIA_PREVIEW, map);
    }

    private void refreshParentActivity() {
        // Only an AppointmentActivity host is asked to refresh its avatar tab. Any other context
        // is left alone.
        if (appContext != null) {
            if (appContext instanceof AppointmentActivity) {
                ((AppointmentActivity) appContext).refreshAvatarTab();
            }
        }
    }


    @Override
    public void onLocalPhotoSaved(String mediaUrl, boolean isLegal) {
        // A successful avatar save clears the pending path and stores the new URL in the model and
        // prefs. UPDATE_MAIN_AVATAR is posted, and this fragment also receives it, so it
        // re-requests the profile. The legality flag decides whether the URL is remembered as
        // illegal, and that stored URL is later passed to the real-avatar screen.
        infoNeedsRefresh = false;
        pendingAvatarPath = null;
        mineInfo.user_info.user_icon = mediaUrl;
        UserPrefs.setUserIcon(appContext, mediaUrl);
        EventBus.getDefault().post(new EventMessage(EventId.UPDATE_MAIN_AVATAR));
        if (avatarSelectView != null) {
            avatarSelectView.hideLoading();
        }
        if (isLegal) {
            UserPrefs.setAvatarIllegal(appContext, false);
        } else {
            UserPrefs.setAvatarIllegal(appContext, true);
            UserPrefs.setIllegalAvatarUrl(appContext, mediaUrl);
        }
    }

    /**
     * Runs on the main thread. Each message's args array is read with a fixed layout per event id,
     * and the values are cast directly, so a sender must match that layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMsg) {
        EventId eventId = eventMsg.getEventId();
        Object args[] = eventMsg.getArgs();
        // Publishing and pinning both change the list order, so paging restarts from cursor 0 and
        // the first page replaces the list.
        if (eventId == EventId.POST_OPUS_SUCCESS) {
            firstPage = true;
            lastArtId = 0;
            minePresenter.loadOpusPage(lastArtId, true);

        } else if (eventId == EventId.OPUS_TOP_SUCCESS) {
            firstPage = true;
            lastArtId = 0;
            minePresenter.loadOpusPage(lastArtId, true);

        } else if (eventId == EventId.DELETE_OPUS_SUCCESS) {
            // Removes only the first opus whose art_id matches, then refreshes the whole adapter.
            // When the list becomes empty, the footer text is hidden as well.
            int delArtId = (int) args[0];
            for (int i = 0; i < opusList.size(); i++) {
                if (delArtId == opusList.get(i).art_id) {
                    opusList.remove(i);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    if (opusList.size() <= 0) {
                        recyclerView.setLoadTexVISI(false);
                    }
                    break;
                }
            }

        } else if (eventId == EventId.LIKE_STATE) {
            // Arguments are art id, new like count and like flag, where 1 means liked. Missing
            // stats and action objects are created before they are written.
            int likeArtId = (int) args[0];
            int likeCount = (int) args[1];
            int isLike = (int) args[2];//是否是喜欢

            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo info = opusList.get(i);
                if (info != null && info.art_id == likeArtId) {
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    info.stats.like_count = likeCount;
                    if (info.action == null) {
                        info.action = new OpusDetailInfo.ActionBean();
                    }
                    info.action.is_like = isLike;
                    // On unlike, the current user's first entry is removed from the liker list. On
                    // like, a new entry with the cartoon or real icon (as the cartoon-state pref
                    // says) is put at index 0. Example: with the liker list [A, B], liking gives
                    // [me, A, B].
                    if (isLike != 1) {
                        for (int j = 0; info.like != null && info.like.list != null && j < info.like.list.size(); j++) {
                            if (UserPrefs.getUserId(appContext).equals(info.like.list.get(j).user_id)) {
                                info.like.list.remove(j);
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
                        if (UserPrefs.isShowCartoonState(appContext)) {
                            likeInfo.user_icon = UserPrefs.getCartoonIcon(appContext);
                        } else {
                            likeInfo.user_icon = UserPrefs.getUserIcon(appContext);
                        }
                        likeInfo.user_id = UserPrefs.getUserId(appContext);
                        info.like.list.add(0, likeInfo);
                    }
                    opusList.set(i, info);
                    // The header shifts positions by one, so list index 2 is adapter position 3.
                    recyclerView.getAdapter().notifyItemChanged(i + 1);
                    break;
                }
            }
        } else if (eventId == EventId.CMT_CHANGE) {
            // Replaces the comment block of the matching opus and copies its count into stats, so
            // the displayed counter follows the new comments.
            int artId = (int) args[0];
            OpusDetailInfo.OpusCmtInfo cmt = (OpusDetailInfo.OpusCmtInfo) args[1];
            for (int i = 0; i < opusList.size(); i++) {
                if (opusList.get(i) != null && opusList.get(i).art_id == artId) {
                    opusList.get(i).cmt = cmt;
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    opusList.get(i).stats.cmt_count = cmt.count;
                    recyclerView.getAdapter().notifyItemChanged(i + 1);
                    break;
                }
            }
        } else if (eventId == EventId.UPDATE_MAIN_AVATAR) {
            requestMineInfo();
        } else if (eventId == EventId.UPDATE_CARTOON_ICON) {
            requestMineInfo();
            // The profile is re-requested, and meanwhile the new icon URL is patched into the
            // selector and the cached model, so the UI updates before the reply.
            String icon = (String) args[0];
            if (avatarSelectView != null) {
                avatarSelectView.setRightAvatar(icon);
            }
            if (mineInfo != null && mineInfo.cartoonIcon != null) {
                mineInfo.cartoonIcon.url = icon;
            }
        } else if (eventId == EventId.BE_LIKE_NEW_TIPS) {
            if (topView == null) return;
            // The friend count is preferred, and the date count is used only when there are no
            // friends. The flag tells the header which one it got. Example: friend_num 0, date_num
            // 3 and total_num 4 give setCount(3, false). A total of 0 or a null payload hides the
            // counts.
            BeLikeInfo beLikeInfo = (BeLikeInfo) args[0];
            if (beLikeInfo != null && beLikeInfo.total_num > 0) {
                int count = beLikeInfo.friend_num;
                if (count == 0) {
                    count = beLikeInfo.date_num;
                }
                topView.setCount(count, beLikeInfo.friend_num != 0);
            } else {
                topView.hideFriendCounts();
            }
        } else if (eventId == EventId.MINE_SETTING_TIPS) {
            boolean settingCameraTips = (boolean) args[0];
            boolean settingUserTips = (boolean) args[1];
            setSettingTipsVisible(settingCameraTips || settingUserTips);
        } else if (eventId == EventId.UPDATE_FRIEND_FIELD) {
            // A null or empty field list is ignored, so an update cannot blank the header's icons.
            if (args[0] != null) {
                ArrayList<FriendFieldInfo> fields = (ArrayList<FriendFieldInfo>) args[0];
                if (mineInfo != null && fields.size() > 0) {
                    mineInfo.dating_field = fields;
                    topView.iconGroupView.setData(extractFieldImages(fields));
                }
            }
        } else if (eventId == EventId.UPDATE_AUDIO_PLAY_STATE) {
            // Only attached, visible rows are checked. The header is not a MineOpusView, so the
            // type check skips it. When a row starts playing, the header's voice player is reset
            // so that two clips do not play at once.
            int artId = (int) args[0];
            boolean isPlaying = (boolean) args[1];
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                View child = layoutManager.findViewByPosition(i);
                if (!(child instanceof MineOpusView)) {
                    continue;
                }
                MineOpusView opusView = (MineOpusView) child;
                if (opusView.getData().art_id == artId) {
                    if (isPlaying) {
                        if (topView != null) {
                            topView.audioWavePlayView.reset();
                        }
                        opusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                        opusView.getLottieAudioPlay().playAnimation();
                    } else {
                        opusView.getLottieAudioPlay().setVisibility(View.GONE);
                        opusView.getLottieAudioPlay().pauseAnimation();
                    }
                }
            }

        } else if (eventId == EventId.UPDATE_AUDIO_PLAY_PROGRESS) {
            // Progress arrives in whole seconds and is shown as "Ns". The playing animation
            // restarts if it had stopped, so progress events alone can bring it back.
            int artId = (int) args[0];
            int seconds = (int) args[1];
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                View child = layoutManager.findViewByPosition(i);
                if (!(child instanceof MineOpusView)) {
                    continue;
                }
                MineOpusView opusView = (MineOpusView) child;
                if (opusView.getData().art_id == artId) {
                    opusView.getAudioPlayText().setText(seconds + "s");
                    if (!opusView.getLottieAudioPlay().isAnimating()) {
                        opusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                        opusView.getLottieAudioPlay().playAnimation();
                    }
                }
            }
        } else if (eventId == EventId.SET_EMOTION_SUCCESS) {
            // Only the in-memory model is updated. The header keeps its display until something
            // calls setData again.
            String emotionId = (String) args[0];
            String emotionName = (String) args[1];
            int benefitStatus = (int) args[2];
            if (mineInfo != null) {
                mineInfo.user_info.emotion_id = emotionId;
                mineInfo.user_info.emotion_name = emotionName;
                mineInfo.user_info.favorite_object = benefitStatus;
            }
        } else if (eventId == EventId.VIP_PAY_SUCCEED) {
            requestMineInfo();
        }
    }

    /**
     * After the presenter reports a publish, paging restarts from the first page.
     */
    @Override
    public void onPublished(BaseModel<Object> response) {
        firstPage = true;
        lastArtId = 0;
        minePresenter.loadOpusPage(lastArtId, true);

    }

    @Override
    public void setLoading(int loadType) {
        // Load type 0 marks the info load done and 1 the opus load. Other values only finish the
        // footer spinner.
        recyclerView.finishLoading();
        if (loadType == 0) {
            infoLoaded = true;
        } else if (loadType == 1) {
            opusLoaded = true;
        }
        if (infoLoaded && opusLoaded) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onVoiceError(int msgType, String message) {
        ToastUtils.show(appContext, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showMineInfo(MineInfo info, boolean ignoreUpdate) {
        recyclerView.finishLoading();
        if (!ignoreUpdate) {
            infoNeedsRefresh = true;
        }
        if (info == null) {
            return;
        }
        // Each shown profile is written back to the cache, which is what restoreCachedInfo reads
        // on the next start.
        AppCache.saveMineInfo(appContext, info);
        mineInfo = info;
        UserPrefs.setVipExpireTime(appContext, mineInfo.vip_expire_time);
        topView.setData(mineInfo);//设置数据
        if (mineInfo.match != null) {
            SayHiManager.getInstance().setSayHiCount(info.match.sayhi_total_num);
        }
        // The cartoon and ban-talk prefs are written only when the intercalate section is present.
        // The ban data is stored as its toString(), or as an empty string when absent.
        if (mineInfo.intercalate != null) {
            UserPrefs.setShowCartoonState(appContext, mineInfo.intercalate.show_ct_icon == 1 ? true : false);
            if (mineInfo.cartoonIcon != null) {
                topView.settingIcon.setVisibility(View.VISIBLE);
                UserPrefs.setCartoonIcon(appContext, mineInfo.cartoonIcon.url);
                UserPrefs.setCartoonIconWithoutBg(appContext,mineInfo.cartoonIcon.without_bg);
            }
            if(mineInfo.ban_talk != null){
                UserPrefs.setBanTalk(appContext,mineInfo.ban_talk.is_ban);
                UserPrefs.setBanTalkInfo(appContext,mineInfo.ban_talk.data!=null?mineInfo.ban_talk.data.toString():"");
            }
        }
        UserPrefs.setVip(appContext, mineInfo.is_vip == 1);//添加vip标识
        VoiceInfo voiceInfo = mineInfo.voiceIntroduce;
        // A non-empty voice URL switches the header to the player layout. Otherwise the record
        // prompt is shown.
        if (voiceInfo != null && !TextUtils.isEmpty(voiceInfo.voice_url)) {
            topView.voiceLayout.setVisibility(View.GONE);
            topView.audioLayout.setVisibility(View.VISIBLE);
            if (!ignoreUpdate) {
                downloadVoiceIntro(voiceInfo.voice_url);
            }
        } else {
            topView.voiceLayout.setVisibility(View.VISIBLE);
            topView.audioLayout.setVisibility(View.GONE);
        }
        // The income badge follows the locally stored count, not this response.
        int count = UserPrefs.getIncomeCount(appContext);
        incomeNewsIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        // The daily tip needs all three conditions: the server config asks for it, the profile is
        // filled in, and no virtual avatar exists yet.
        if (mineInfo.displayConfig.requireCtTips && UserPrefs.isFillInfo(appContext) && !UserPrefs.hasVirtualAvatar(appContext)) {
            showDailyRegisterTip();
        }
        refreshParentActivity();
    }

    @Override
    public void onVoiceDeleted() {
        // Clearing voiceIntroduce also stops a later delete from finding a voice id to send.
        topView.audioLayout.setVisibility(View.GONE);
        topView.voiceLayout.setVisibility(View.VISIBLE);
        mineInfo.voiceIntroduce = null;
    }

    public void scrollToTop() {
        // A view scrolled past 1000 first jumps to 1000, and then the list scrolls to position 0.
        // Any exception is printed and swallowed.
        try {
            if (recyclerView.getScrollY() > 1000) {
                recyclerView.scrollTo(0, 1000);
            }
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String msg) {
        recyclerView.finishLoading();
        ToastUtils.show(appContext, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMediaSaveFailed() {
        // Stops the selector's loading state without hiding it, and leaves the pending path set.
        avatarUploadFailed = true;
        ToastUtils.show(appContext, "上传头像失败，请重新上传", Toast.LENGTH_SHORT);
        if (avatarSelectView != null) {
            avatarSelectView.stopLoading();
        }
    }

    @Override
    public void showOpusList(List<OpusDetailInfo> opuses) {
        recyclerView.finishLoading();
        // A non-empty page turns the footer text on. The first page replaces the list with a full
        // refresh. Later pages append, and insertion starts at the old size plus one for the
        // header. Example: with 10 loaded, a 5-item page inserts at adapter positions 11 to 15.
        if (opuses != null && opuses.size() > 0) {
            recyclerView.setLoadTexVISI(true);
            if (firstPage) {
                firstPage = false;
                opusList.clear();
                opusList.addAll(opuses);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int positionStart = opusList.size() + 1;
                opusList.addAll(opuses);
                recyclerView.getAdapter().notifyItemRangeInserted(positionStart, opuses.size());
            }
            // The cursor becomes the art_id of the new last item.
            lastArtId = opusList.get(opusList.size() - 1).art_id;
        } else {
            // An empty page ends paging. On the first page it also clears the list and hides the
            // footer text, since there are no opuses.
            recyclerView.setHasMore(false);
            if (firstPage) {
                opusList.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.setLoadTexVISI(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped before data is read, for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:// 选择图片
                // Picker results are ignored while the fragment is hidden.
                if (!isHidden()) {
                    if (!data.getBooleanExtra("isVideo", false)) {
                        ArrayList<Media> imgs = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                        openPictureCheck(imgs);
                    } else {
                        openVideoCheck(data);
                    }
                }
                break;
            case 0:// 编辑资料返回
                // Shows the edited profile without a voice re-download. If the avatar was flagged
                // for an opus, a dialog offers to publish one. The user icon is updated only when
                // the first media image is marked as the icon.
                MineInfo updateInfo = (MineInfo) data.getSerializableExtra("MINEINFO");
                if (updateInfo == null) {
                    return;
                }
                showMineInfo(updateInfo, true);
                if (data.getBooleanExtra("AVATAR2OPUS", false)) {
                    DialogUtils.showCloseDialog(appContext, getView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            minePresenter.publishOpus();
                        }
                    });
                }
                if(updateInfo.media_images != null && updateInfo.media_images.size() > 0 && updateInfo.media_images.get(0).is_icon == 1){
                    UserPrefs.setUserIcon(appContext,updateInfo.media_images.get(0).photo_url);
                }
                UserPrefs.setUsername(appContext, updateInfo.user_info.nickname);
                break;
            case 1:// 认证返回状态
                // A returned status of 1 shows a tip and changes the local status to "2", so a
                // second authenticate click shows a toast instead. A status of 2 shows a hint
                // only.
                int authenticateStatus = data.getIntExtra("CERTIFY_SUCCESS", 0);//认证状态
                if (authenticateStatus == 1) {//认证中
                    DialogUtils.showNormalTipsDialog(appContext, getView());
                    mineInfo.user_info.authenticate_status = "2";
                    topView.setData(mineInfo);//刷新数据
                } else if (authenticateStatus == 2) {//认证失败
                    DialogUtils.showContentHint(appContext, getView());
                }
                break;
            case 2:// 语音介绍返回
                String voiceUrl = data.getStringExtra("VOICE_PATH");
                int voiceId = data.getIntExtra("VOICE_ID", 0);

                // The player layout is shown even when no path came back. The audio source is set
                // only if the returned path exists on disk, and the voice id and URL are stored so
                // a later delete can use the id.
                topView.voiceLayout.setVisibility(View.GONE);
                topView.audioLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(voiceUrl)) {
                    File file = new File(voiceUrl);
                    if (file.exists()) {
                        topView.audioWavePlayView.setAudioPath(voiceUrl);
                    }
                }
                if (mineInfo.voiceIntroduce == null) {
                    mineInfo.voiceIntroduce = new VoiceInfo();
                }
                mineInfo.voiceIntroduce.voice_id = voiceId;
                mineInfo.voiceIntroduce.voice_url = voiceUrl;
                break;
            case 19:
                if (topView != null && topView.profileTipIcon != null) {

                    // The profile tip follows the returned edit_state, which defaults to false, so
                    // the tip is hidden.
                    boolean isEditState = data.getBooleanExtra("edit_state", false);
                    topView.profileTipIcon.setVisibility(isEditState ? View.VISIBLE : View.GONE);
                }
                break;
            case 18:
                // The income badge follows the returned income_news flag, which defaults to false.
                if (incomeNewsIcon != null) {
                    boolean isNews = data.getBooleanExtra("income_news", false);
                    incomeNewsIcon.setVisibility(isNews ? View.VISIBLE : View.GONE);
                }
                break;
            case 8007:
                // When not already refreshing, the spinner is turned on, and the edit button and
                // tip are revealed if a logged-in user had them hidden.
                if (!refreshLayout.getIsRefreshing()) {
                    refreshLayout.setRefreshing(true);
                    if (editButton != null && !editButton.isShown()) {
                        if (LoginChecker.checkLoginAndPrompt(getActivity(), false)) {
                            editButton.setVisibility(View.VISIBLE);
                            showEditTips();
                        }
                    }
                }
                break;
            case 15:
                // Replaces the dating fields with the returned list, then redraws the header
                // icons.
                if (data != null && mineInfo != null) {
                    mineInfo.dating_field = (ArrayList<FriendFieldInfo>) data.getSerializableExtra("commitFiledInfos");
                    topView.iconGroupView.setData(extractFieldImages(mineInfo.dating_field));
                }
                break;
            case 13:
                // The cropped path is uploaded only if it is non-empty and the file still exists.
                // Otherwise a toast is shown.
                String avatarPath = data.getStringExtra(ImageClipAvtivity.outPathKey);
                if (TextUtils.isEmpty(avatarPath) || !new File(avatarPath).exists()) {
                    ToastUtils.show(appContext, "文件已经被删除", Toast.LENGTH_SHORT);
                } else {
                    uploadSelectedAvatar(avatarPath);
                }
                break;
            case 101:// 矩形裁剪返回
                // Stored before the check. The upload and preview run only if the file exists and
                // the avatar selector exists.
                pendingAvatarPath = data.getStringExtra(ImageClipAvtivity.outPathKey);
                if (TextUtils.isEmpty(pendingAvatarPath) || !new File(pendingAvatarPath).exists()) {
                    ToastUtils.show(appContext, "文件已经被删除", Toast.LENGTH_SHORT);
                } else {
                    if (avatarSelectView != null) {
                        avatarSelectView.setLeftAvatar(pendingAvatarPath);
                        uploadSelectedAvatar(pendingAvatarPath);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // The cartoon avatar screen opens with request code 8012 and no extras.
        if (v == avatarView) {
            StatHelper.onEventRes(appContext, StringRes2.event_mine_cartoon_avatar);
            ActivityRouter.startForResult(appContext, ActivityRoutes.CARTOON_AVATAR, null, 8012); // 卡通头像
        } else if (v == editTipsView) {
            // Records the help flag first, so showEditTips keeps the tip hidden from then on. The
            // shrink mirrors the grow animation, and the tip is set to GONE only when the
            // animation ends.
            UserPrefs.addHelpFlag(getContext(), "mine_to_edit_tips");
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.81f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimation.setDuration(350);
            tipsLayout.startAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editTipsView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else if (v == editButton) {
            // Editing needs the info permissions. The route carries the current model and returns
            // as request code 0.
            if (!PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.infoPermissions())) {
                return;
            }
            StatHelper.onEventRes(appContext, StringRes2.event_mine_edit_info);
            HashMap<String, Object> routeBuilder = new HashMap<>();
            routeBuilder.put("MINEINFO", mineInfo);
            ActivityRouter.startForResult(appContext, ActivityRoutes.EDIT_MINE_INFO, routeBuilder, 0);

        } else if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.loginPermissions()) && v == chatLayout) {
            StatHelper.onEventRes(appContext, StringRes2.event_mine_wallet);
            WalletLauncher.openWallet(appContext, UserPrefs.getUserId(appContext));
            ((AppointmentActivity) getActivity()).clearDiscoveryCount();
            incomeNewsIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy. Events can arrive before the
        // view exists.
        appContext = getActivity();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is padded for the status bar before it is returned.
        View rootView = inflater.inflate(ResourceIds.fragment_mine, container, false);
        StatusBarUtil.padViewForStatusBar(rootView, getContext());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh layout is destroyed only when a presenter was created, and the presenter is
        // detached so that late callbacks do not reach this fragment.
        if (minePresenter != null) {
            minePresenter.detachView();
            refreshLayout.destroy();
        }
        EventBus.getDefault().unregister(this);
        if (topView != null) {
            if (topView.audioWavePlayView != null) {
                topView.audioWavePlayView.release();
            }
        }
        // Removes every pending callback, including the 50 ms delayed runnables, so none of them
        // touch views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (recyclerView != null) {
            // Releases only the opus views still attached as children, then removes the load-more
            // and scroll listeners.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof MineOpusAdapter.MineOpusViewHolder) {
                    ((MineOpusAdapter.MineOpusViewHolder) holder).opusView.release();
                }
            }
            recyclerView.setOnLoadMoreListener(null);
            recyclerView.clearOnScrollListeners();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment does not trigger its own onPause, so onPause is called directly to
        // stop voice playback.
        if (hidden) {
            onPause();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the header's voice player whenever the fragment pauses or is hidden.
        if (topView.audioWavePlayView != null) {
            topView.audioWavePlayView.reset();
        }
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        editTipsView = rootView.findViewById(IdRes2.mine_edit_tips);
        tipsLayout = rootView.findViewById(IdRes2.mine_edit_tips_content);
        chatLayout = rootView.findViewById(IdRes2.mine_wallet);
        // The wallet entry starts hidden, and nothing shown here makes it visible.
        chatLayout.setVisibility(View.GONE);
        avatarView = rootView.findViewById(IdRes2.mine_cartoon_avatar);
        settingTipsIcon = rootView.findViewById(IdRes2.mine_setting_tips);
        editButton = rootView.findViewById(IdRes2.mine_edit);
        refreshLayout = rootView.findViewById(IdRes2.mine_refresh_layout);
        recyclerView = rootView.findViewById(IdRes2.mine_recycler_view);
        incomeNewsIcon = rootView.findViewById(IdRes2.mine_income_news);

        // The header must exist before cached data is shown, and the presenter is created last, so
        // listeners and callbacks find every view already set.
        initRecyclerView();
        restoreCachedInfo();
        bindListeners();
        loadInitialData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void profileAuthentication(ProfileAuthentication auth) {
        // Sets the status to "1" when the event reports authentication, otherwise "3", and redraws
        // the header. The event is ignored until profile info has loaded.
        boolean isAuthentication = auth.isAuthentication();
        if (mineInfo != null) {
            if (isAuthentication) {
                mineInfo.user_info.authenticate_status = "1";
            } else {
                mineInfo.user_info.authenticate_status = "3";
            }
            topView.setData(mineInfo);
        }
    }
}
