/*
 * Hosts a two-page discovery screen, with a main post list and a side post list in a ViewPager
 * under two custom tabs, and routes clicks, popups, activity results and EventBus messages to
 * those lists. The main list's type is shared through the static opusType field and persisted
 * under the "OPUS_TYPE" preference, so it is restored in onCreate and re-read in onResume. Uploads
 * queued in PostOpusManagerV2 report to the single postOpusListener, which posts every callback to
 * mainHandler, and those callbacks drive progressBar and pendingOpus. onViewCreated must run
 * findViews, setupTabs, bindListeners and setupData in that order, because each step uses views or
 * fields set by the one before. onDestroy undoes the EventBus and notification registrations made
 * in setupData and bindListeners.
 */
package com.elnenor.socialitylib.discovery;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.stat.StatHelper;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.ui.listener.DismissListener;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.discovery.OpusInfo;
import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.adapter.OpusNotifyPagerAdapter;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.elnenor.socialitylib.publish.upload.OpusProgressBar;
import com.elnenor.socialitylib.publish.upload.PostOpusManagerV2;
import com.elnenor.socialitylib.topic.TopicSearchActivity;
import com.elnenor.socialitylib.ui.widget.BeLikeEntryView;
import com.elnenor.socialitylib.ui.widget.OptionPickerPopup;
import com.elnenor.socialitylib.ui.widget.link.OnLinkClickListener;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener: onClick tells the four clickable views apart by reference, not
 * by id.
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the host activity from onViewCreated onward and stays null before that, which
     * onDestroy uses as the sign that tabLayout and viewPager exist.
     */
    private Context activity;
    private RelativeLayout anchorLayout;
    private TabLayout tabLayout;
    private View maskView;
    /**
     * Comment count from UserPrefs, refreshed by notificationListener and passed first to
     * OpusNotifyActivity.
     */
    private int firstNoticeCount = 0;
    /**
     * Like count from UserPrefs, refreshed together with firstNoticeCount.
     */
    private int secondNoticeCount = 0;

    private TextView opusTypeLabel;
    private TextView label2;
    private OpusFragment mainOpusFragment;
    private OpusFragment sideOpusFragment;
    /**
     * Static, so every instance of this fragment shares one value. Values 0 to 2 choose the main
     * list's type. Type 3 belongs to the side list and is never stored here by setOpusType.
     */
    public static int opusType = 0;
    /**
     * Set only by the REFRESH_SEARCH_TITLE event and may still be null when passed to topic search
     * or the publish maps.
     */
    private String topic;

    private ImageView arrowView;
    private ImageView certifyIcon;

    private OpusProgressBar progressBar;
    /**
     * Matched in onActivityResult to hand picked images or a video on to the publish screen.
     */
    private final int publishRequestCode = 100;
    /**
     * The upload whose progress progressBar currently shows, or null when none is shown.
     */
    private PostOpusManagerV2.PostOpusInfo pendingOpus;
    /**
     * Keys are upload ids as strings. A true value means postOpusListener is already attached to
     * that upload, which keeps it from being added twice by restorePendingOpus and PUBLISH_INFO.
     */
    private Map<String, Boolean> postingOpusIds = new HashMap<>();
    private ViewPager viewPager;
    private ImageView newsDot;

    private BeLikeEntryView beLikeEntryView;

    private ImageView certifyTip;
    private ImageView floatButton;
    private AppBarLayout appBarLayout;
    private View topicSearchView;
    private TextView searchTitleText;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * upload callbacks posted through it run on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Turned on by each progress callback and off by failure, success or cancel.
     */
    private boolean uploading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view exists, so createFragments can already give the main list the
        // stored type.
        opusType = (int) PrefsHelper.getPref(getActivity(), DiscoveryFragment.this.opusTypeKey, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.discoveryFragment, container, false);
        StatusBarUtil.padViewForStatusBar(rootView, getContext());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity must be set first because setupTabs inflates the tab views with it.
        activity = getActivity();
        // findViews must come before setupTabs, which needs tabLayout, viewPager and appBarLayout.
        // bindListeners and setupData then rely on views from both steps, such as certifyTip.
        findViews(view);
        setupTabs();
        bindListeners();
        setupData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the preference so that a type saved while paused takes effect. The local
        // variable shadows the static field, which is why the field is assigned through the class
        // name.
        if (mainOpusFragment != null){
            int opusType = (int) PrefsHelper.getPref(getActivity(), opusTypeKey, 0);
            DiscoveryFragment.opusType = opusType;
            mainOpusFragment.setListType(opusType);
            // The side list is always type 3.
            sideOpusFragment.setListType(3);
        }
    }

    /**
     * Listeners are removed from the pending uploads before mainHandler is cleared and nulled.
     * Otherwise an upload callback could still post to it. The activity check covers a fragment
     * whose view was never created, since tabLayout and viewPager are only set after activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in setupData.
        EventBus.getDefault().unregister(this);
        NotificationCenter.getInstance().removeNotificationUpdateListener(notificationListener);
        if (activity != null) {
            Glide.get(activity).clearMemory();
            // Both listeners were added in bindListeners and would otherwise keep referring to
            // this fragment.
            tabLayout.clearOnTabSelectedListeners();
            viewPager.clearOnPageChangeListeners();
        }
        if (pendingOpus != null && postOpusListener != null) {
            pendingOpus.removeOnPostListener(postOpusListener);
        }
        if (postOpusListener != null && getContext() != null) {
            // Every queued upload is walked, not only pendingOpus, because restorePendingOpus and
            // PUBLISH_INFO may have attached the listener to any of them.
            ArrayList<PostOpusManagerV2.PostOpusInfo> queued = PostOpusManagerV2.getInstance(getContext()).getInfoList();
            if (queued != null) {
                for (PostOpusManagerV2.PostOpusInfo info : queued) {
                    if (info != null) {
                        info.removeOnPostListener(postOpusListener);
                    }
                }
            }
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    private void findViews(@NonNull View view) {
        anchorLayout = view.findViewById(IdRes2.titleBar);
        anchorLayout.setClickable(true);
        tabLayout = view.findViewById(IdRes2.tabLayout);
        floatButton = view.findViewById(IdRes2.floatButton);
        certifyIcon = view.findViewById(IdRes2.certifyIcon);
        // The certify icon starts out matching the stored only-certify flag.
        boolean isOnlyCertify = UserPrefs.isOnlyCertify(getContext());
        certifyIcon.setVisibility(isOnlyCertify ? View.VISIBLE : View.GONE);
        appBarLayout = view.findViewById(IdRes2.appBarLayout);
        topicSearchView = view.findViewById(IdRes2.topicSearch);
        searchTitleText = view.findViewById(IdRes2.searchTitle);
        progressBar = view.findViewById(IdRes2.opusProgressBar);
        viewPager = view.findViewById(IdRes2.viewPager);
        maskView = view.findViewById(IdRes2.notifyEntry);
        badgeText = view.findViewById(IdRes2.badgeText);
        beLikeEntryView = view.findViewById(IdRes2.beLikeEntry);
    }

    private TextView badgeText;

    /**
     * createFragments runs first so that the adapter receives both lists. After the adapter is
     * set, the tabs that setupWithViewPager builds from it are removed and replaced by the two
     * custom views, and the first one is selected.
     */
    private void setupTabs() {
        createFragments();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because TabLayout attaches these views as custom tab views.
        View mainView = inflater.inflate(ResourceIds.opusTab, null);
        View newsView = inflater.inflate(ResourceIds.newsTab, null);
        newsDot = newsView.findViewById(IdRes2.newsDot);
        certifyTip = mainView.findViewById(IdRes2.certifyTip);
        opusTypeLabel = mainView.findViewById(IdRes2.opusTypeLabel);
        label2 = newsView.findViewById(IdRes2.newsLabel);
        arrowView = mainView.findViewById(IdRes2.arrow);
        ViewUtils.tintImage(arrowView, getResources().getColor(ColorRes2.tabSelected));
        // Type 0 has no branch, so for type 0 the label keeps the text from the layout.
        if (opusType == 1) {
            opusTypeLabel.setText(StringRes2.opusTypeLabel1);
        } else if (opusType == 2) {
            opusTypeLabel.setText(StringRes2.opusTypeLabel2);
        }

        tabLayout.setupWithViewPager(viewPager);
        OpusNotifyPagerAdapter adapter = new OpusNotifyPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setCustomView(mainView), true);
        tabLayout.addTab(tabLayout.newTab().setCustomView(newsView));
    }

    /**
     * The list order matters: index 0 is the main list and index 1 the side list, matching the
     * page positions that refreshCurrentOpus and getCurrentOpusInfo test. Both lists are bound to
     * the same app bar.
     */
    private void createFragments() {
        mainOpusFragment = new OpusFragment();
        sideOpusFragment = new OpusFragment();
        mainOpusFragment.setListType(opusType);
        sideOpusFragment.setListType(3);
        mainOpusFragment.bindAppBarLayout(appBarLayout);
        sideOpusFragment.bindAppBarLayout(appBarLayout);
        fragments.add(mainOpusFragment);
        fragments.add(sideOpusFragment);
    }

    private void bindListeners() {
        beLikeEntryView.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        floatButton.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        maskView.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        beLikeEntryView.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        topicSearchView.setOnClickListener(this);
        maskView.setOnClickListener(this);


        // Removed again in onDestroy.
        NotificationCenter.getInstance().addNotificationUpdateListener(notificationListener);

        // A double tap on the title bar refreshes whichever page is showing. The touch listener
        // returns the detector's result, so taps that the detector consumes do not reach the title
        // bar's own click handling.
        final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());
        anchorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the main list. Any other position is treated as the news side.
                selectPage(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The first tap on the main tab selects it, and tapping it again while selected
                // opens the type popup.
                if (tab.getPosition() == 0) {
                    showPopupMenu();
                }
            }
        });
        // Cancelling detaches the listener from the pending upload, then forgets the upload and
        // the uploading flag.
        progressBar.setOnCancelClick(new OnLinkClickListener() {
            @Override
            public void onClick(View v, Object... objects) {
                if (pendingOpus != null) {
                    pendingOpus.removeOnPostListener(postOpusListener);
                    postingOpusIds.remove(String.valueOf(pendingOpus.id));
                }
                pendingOpus = null;
                uploading = false;
            }
        });
    }

    /**
     * Both sizes are narrowed to int before display, so sizes above Integer.MAX_VALUE would wrap.
     */
    private void updateProgress(long currentSize, long totalSize) {
        uploading = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.updateProgress((int) currentSize, (int) totalSize);
    }

    /**
     * Opening the menu hides the certify tip and records the help flag that setupData checks, so
     * the tip is not shown again. The header animates to its expanded state and returns when the
     * popup is dismissed. The current opusType is preselected.
     */
    private void showPopupMenu() {
        StatHelper.onEventRes(activity, StringRes2.statTypeMenuClick);
        certifyTip.setVisibility(View.GONE);
        UserPrefs.addHelpFlag(activity, "new_func_onlyCertify");
        animateHeaderToggle(true);
        OptionPickerPopup popup = new OptionPickerPopup(activity);
        popup.selectOption(opusType);
        popup.setOnItemClickListener(new OptionPickerPopup.OnItemSelectListener() {
            @Override
            public void onItemClick(View view, int index, String data) {
                // Indexes 0 to 2 change the main list's type, and index 3 only switches to the
                // side page (see setOpusType).
                setOpusType(index);
            }

            @Override
            public void onToggle(int index, boolean isSelected) {
                StatHelper.onEventRes(getContext(), StringRes2.statCertifyToggle);
                // Without the identify-avatar permissions the toggle changes no list and only
                // clears the stored only-certify flag.
                boolean hasPermission = PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.identifyAvatarPermissions());
                if (hasPermission) {
                    // Turning the toggle on while the identify state is 3 clears the flag and
                    // shows a confirm dialog. Confirming asks for the camera permission, and once
                    // it is granted the certify activity is started through an action string built
                    // from the app's package name.
                    if (isSelected && UserPrefs.getIdentifyState(activity) == 3) {
                        UserPrefs.setOnlyCertify(getContext(), false);
                        DialogUtils.showConfirmDialog(activity, getView(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, activity,
                                                new PermissionHelper.PermissionCallback() {
                                                    @Override
                                                    public void onGranted() {
                                                        StatHelper.onEventRes(getContext(), StringRes2.statGoCertify);
                                                        Intent intent = new Intent();
                                                        intent.setAction(activity.getApplicationInfo().packageName + ".sociality.action.certify");
                                                        startActivityForResult(intent, 21);
                                                    }

                                                    @Override
                                                    public void onDenied() {

                                                    }
                                                });
                                    }
                                });
                    } else {
                        // In every other case with permissions, the main list is reset with the
                        // toggle state and the certify icon follows that state.
                        mainOpusFragment.refreshListWithReset(index, isSelected);
                        certifyIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    }
                } else {
                    UserPrefs.setOnlyCertify(getContext(), false);
                }
            }
        });

        popup.setOnDialogDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                animateHeaderToggle(false);
            }
        });


        popup.show(anchorLayout);
    }

    /**
     * Recolors the two tab labels and the arrow for the selected page. Posting
     * DISCOVERY_NEWS_DISMISS with 3 comes back to this fragment's own Event handler, which clears
     * the article count and the news dot.
     */
    private void selectPage(boolean isMainOpus) {
        if (isMainOpus) {
            label2.setTextColor(getResources().getColor(ColorRes2.tabUnselected));
            opusTypeLabel.setTextColor(getResources().getColor(ColorRes2.tabSelected));
            ViewUtils.tintImage(arrowView, getResources().getColor(ColorRes2.tabSelected));
        } else {
            if (LoginChecker.checkLogin(activity)) {
                StatHelper.onEventRes(activity, StringRes2.statNewsTab);
                newsDot.setVisibility(View.GONE);
                label2.setTextColor(getResources().getColor(ColorRes2.tabSelected));
                opusTypeLabel.setTextColor(getResources().getColor(ColorRes2.tabUnselected));
                ViewUtils.tintImage(arrowView, getResources().getColor(ColorRes2.tabUnselected));

                EventBus.getDefault().post(new EventMessage(EventId.DISCOVERY_NEWS_DISMISS, 3));
            } else {
                // A logged-out user is sent back to page 0, which fires onPageSelected(0) and
                // restores the main-tab colors.
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Example: type 2 sets opusType to 2, reloads the main list, stores 2 under "OPUS_TYPE", sets
     * the label and shows page 0. Type 3 only shows page 1 and stores nothing. Any other value,
     * such as -1 from a result without an index, is stored and reloaded but leaves the label
     * unchanged.
     */
    private void setOpusType(int type) {
        if (type != 3) {
            // opusType is static, so this write through this reaches every instance.
            this.opusType = type;
            mainOpusFragment.reloadList(type, true);
            PrefsHelper.putPref(activity, DiscoveryFragment.this.opusTypeKey, type);
            if (type == 0) {
                opusTypeLabel.setText(StringRes2.opusTypeLabel0);
            } else if (type == 1) {
                opusTypeLabel.setText(StringRes2.opusTypeLabel1);
            } else if (type == 2) {
                opusTypeLabel.setText(StringRes2.opusTypeLabel2);
            }
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            }
        } else {
            if (viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    private void setupData() {
        beLikeEntryView.setData(AppCache.getBeLikeInfo(getContext()));
        // Registration happens here, after all views exist, because events touch badgeText,
        // newsDot and the fragments. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        // The tip stays visible until showPopupMenu records the help flag.
        boolean isNeedShowTip = UserPrefs.isHelpNotShown(activity, "new_func_onlyCertify");
        if (isNeedShowTip) {
            certifyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs four animations together for 150 ms with a linear interpolator. Expanding rotates the
     * arrow from 0 to -180 and fades the like entry, the notify entry and the float button out,
     * and collapsing reverses both. Start values are fixed, so reversing partway through jumps to
     * the start value.
     */
    private void animateHeaderToggle(boolean isExpand) {
        ObjectAnimator anim1;
        ObjectAnimator anim2;
        ObjectAnimator anim3;
        ObjectAnimator anim4;
        if (isExpand) {
            anim1 = ObjectAnimator.ofFloat(arrowView, "rotation", 0, -180);
            anim2 = ObjectAnimator.ofFloat(beLikeEntryView, "alpha", 1f, 0f);
            anim3 = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
            anim4 = ObjectAnimator.ofFloat(floatButton, "alpha", 1f, 0f);
        } else {
            anim1 = ObjectAnimator.ofFloat(arrowView, "rotation", -180, 0);
            anim2 = ObjectAnimator.ofFloat(beLikeEntryView, "alpha", 0f, 1f);
            anim3 = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f);
            anim4 = ObjectAnimator.ofFloat(floatButton, "alpha", 0f, 1f);
        }

        AnimatorSet playAnimatorSet = new AnimatorSet();
        playAnimatorSet.playTogether(anim1, anim2, anim3, anim4);
        playAnimatorSet.setDuration(150);
        playAnimatorSet.setInterpolator(new LinearInterpolator());
        playAnimatorSet.start();
    }


    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning true consumes confirmed single taps.
            return true;
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            refreshCurrentOpus();
            return super.onDoubleTap(e);
        }
    }

    /**
     * Does nothing while an upload is already shown. With a non-empty queue, every non-null entry
     * is assigned to pendingOpus in turn, so pendingOpus ends as the last one. The posted
     * runnables read the field when they run, so they show that last entry. An empty or null queue
     * hides the bar instead.
     */
    private void restorePendingOpus() {
        if (getContext() == null) {
            return;
        }
        if (pendingOpus == null) {
            ArrayList<PostOpusManagerV2.PostOpusInfo> postOpusInfo = PostOpusManagerV2.getInstance(getContext()).getInfoList();
            if (postOpusInfo != null && (postOpusInfo.size() > 0 || progressBar == null)) {
                for (int i = 0; i < postOpusInfo.size(); i++) {
                    if (postOpusInfo.get(i) != null) {
                        pendingOpus = postOpusInfo.get(i);
                        // put returns the previous value. Example: an id already mapped to true
                        // gives attached true and the listener is not added again, while a new id
                        // gives null, so attached is false and the listener is added. Either way
                        // the id ends up marked true.
                        boolean attached = Boolean.TRUE.equals(postingOpusIds.put(String.valueOf(pendingOpus.id), true));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setSendData(pendingOpus);
                            }
                        });
                        if (!attached) {
                            postOpusInfo.get(i).addOnPostListener(postOpusListener);
                        }
                    }

                }
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.dismissDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == beLikeEntryView) {
            // The like entry and the notify entry both act only when the cartoon permissions are
            // granted.
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                MeetMeActivity.recordFirstStart(activity);
            }
        } else if (v == maskView) {
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                StatHelper.onEventRes(activity, StringRes2.statNotifyEntry);
                // Passes the comment count and then the like count gathered by
                // notificationListener.
                OpusNotifyActivity.start(activity, firstNoticeCount, secondNoticeCount);
            }
        } else if (v == topicSearchView) {
            StatHelper.onEventRes(getContext(), StringRes2.statTopicSearch);
            // The topic search and the float button are both blocked by a toast while a voice call
            // is active.
            if (VoiceCallManager.getInstance(activity).isInCall()) {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.inCallTip), Toast.LENGTH_SHORT);
            } else {
                TopicSearchActivity.startWithTitle(getContext(), 101, topic);
            }
        } else if (v == floatButton) {
            StatHelper.onEventRes(activity, StringRes2.statFloatButton);
            if (VoiceCallManager.getInstance(activity).isInCall()) {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.inCallTip), Toast.LENGTH_SHORT);
            } else {
                AudioFloatManager.getInstance().play(getActivity(), null);
            }
        }
    }

    /**
     * Runs on the main thread. Arguments are cast without checks, so a wrong type throws, except
     * in the PUBLISH_INFO and screen-flag branches, which catch and print exceptions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        EventId id = message.getEventId();
        Object[] args = message.getArgs();
        if (id == EventId.DISCOVERY_NEWS_DISMISS) {
            // Type 1 clears comments and shows the remaining like count, and type 2 does the
            // reverse. Example: with 3 comments and 5 likes stored, type 1 shows "5". Type 4
            // clears both and hides the badge, and type 3 clears articles and the news dot.
            int noticeType = (int) args[0];
            if (noticeType == 1) {
                NotificationCenter.getInstance().notifyCommentCount(0);
                setBadgeCount(UserPrefs.getOpusLikeCount(activity));
            } else if (noticeType == 2) {
                NotificationCenter.getInstance().notifyLikeCount(0);
                setBadgeCount(UserPrefs.getOpusCommentCount(activity));
            } else if (noticeType == 4) {
                NotificationCenter.getInstance().notifyCommentCount(0);
                NotificationCenter.getInstance().notifyLikeCount(0);
                badgeText.setVisibility(View.GONE);
            } else if (noticeType == 3) {
                NotificationCenter.getInstance().setArticleCount(0);
                newsDot.setVisibility(View.GONE);
            }

        } else if (id == EventId.BE_LIKE_NEW_TIPS) {
            if (beLikeEntryView != null) {
                beLikeEntryView.setData((BeLikeInfo) args[0]);
            }
        } else if (id == EventId.POST_OPUS_SUCCESS) {
            boolean popupState = (boolean) args[0];
                // Also received from this fragment's own onPublishSuccess. A successful post
                // resets the main list to type 0, stores 0, sets the label and shows page 0.
                mainOpusFragment.requestFirstPage(0);
                PrefsHelper.putPref(activity, DiscoveryFragment.this.opusTypeKey, 0);
                DiscoveryFragment.this.opusType = 0;
                opusTypeLabel.setText(StringRes2.opusTypeLabel0);
                viewPager.setCurrentItem(0);
        } else if (id == EventId.PUBLISH_INFO) {
            try {
                // args[0] is the upload and args[1] says whether it has finished. The first
                // unfinished upload that arrives while none is shown becomes pendingOpus.
                boolean isFinish = (boolean) args[1];
                if (!isFinish && pendingOpus == null) {
                    pendingOpus = (PostOpusManagerV2.PostOpusInfo) args[0];
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setSendData(pendingOpus);
                        }
                    });
                }
                if (!isFinish) {
                    PostOpusManagerV2.PostOpusInfo postingOpus = (PostOpusManagerV2.PostOpusInfo) args[0];
                    // Attaches the listener when the id is absent or mapped to false, so one
                    // upload is never given the same listener twice.
                    if (!postingOpusIds.containsKey(String.valueOf(postingOpus.id))
                            || !postingOpusIds.get(String.valueOf(postingOpus.id))) {
                        postingOpus.addOnPostListener(postOpusListener);
                        postingOpusIds.put(String.valueOf(postingOpus.id), true);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == EventId.REFRESH_SEARCH_TITLE) {
            // topic is stored even when empty, but the visible title only changes for a non-empty
            // topic, so the old title can remain while topic is empty.
            topic = (String) args[0];
            if (!TextUtils.isEmpty(topic)) {
                searchTitleText.setText(topic);
            }
        } else if (id == EventId.SET_SCREEN_ON) {
            try {
                // getActivity() can be null once detached. The catch also covers that case.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == EventId.CLEAR_SCREEN_ON) {
            try {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Example: 7 shows "7", 150 shows "99+", and 0 or a negative count hides the badge.
     */
    private void setBadgeCount(int count) {
        if (count > 0) {
            badgeText.setVisibility(View.VISIBLE);
            if (count <= 99) {
                badgeText.setText("" + count);
            } else {
                badgeText.setText("99+");
            }
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    /**
     * Pages other than 0 and 1 are ignored.
     */
    public void refreshCurrentOpus() {
        if (viewPager.getCurrentItem() == 0) {
            mainOpusFragment.scrollToTopAndRefresh();
        } else if (viewPager.getCurrentItem() == 1) {
            sideOpusFragment.scrollToTopAndRefresh();
        }
    }

    public void setCertifyIconVisible(boolean visible) {
        // May be called before findViews has set the icon, hence the null check.
        if (certifyIcon != null) {
            certifyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 100 is ignored while the fragment is hidden and
     * otherwise reads the "isVideo" extra to choose the image or video path. Request 8007 reloads
     * both lists. Request 17 applies the returned "index" only when it differs from the current
     * type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == publishRequestCode) {
                if (isHidden()) {
                    return;
                }
                boolean isVideo = data.getBooleanExtra("isVideo", false);
                if (!isVideo) {
                    // Images arrive as a serialized list under "check_imgs".
                    ArrayList<Media> list = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                    publishImages(list);
                } else {
                    publishVideo(data);
                }

            } else if (requestCode == 8007) {
                mainOpusFragment.reloadList(DiscoveryFragment.opusType, true);
                sideOpusFragment.reloadList(3, true);
            } else if (requestCode == 17) {
                int type = data.getIntExtra("index", -1);
                if (type != opusType) {
                    setOpusType(type);
                }
            }
        }

    }

    /**
     * Reads the first element, so the list must be non-empty. The mood is attached only when the
     * current page's post info says it was set today. The map keys are read by the publish screen.
     */
    private void publishImages(ArrayList<Media> list) {
        boolean isVideo = list.get(0).isVideo();
        HashMap<String, Object> value = new HashMap<>();
        OpusInfo opus = getCurrentOpusInfo();
        if (opus != null) {
            if (opus.is_set_today)
                value.put("moodinfo", opus.mood);
        }
        value.put("isVideo", false);
        value.put("topic", topic);
        value.put("checkPictureInfos", list);
        ActivityRouter.open(getActivity(), ActivityRoutes.publish, value);
    }

    /**
     * The new OpusInfo is always replaced, so the result is whatever the visible page's list
     * returns, which may be null. Callers check for null.
     */
    private OpusInfo getCurrentOpusInfo() {
        OpusInfo opus = new OpusInfo();
        if (viewPager.getCurrentItem() == 0) {
            opus = mainOpusFragment.getOpusInfo();
        } else {
            opus = sideOpusFragment.getOpusInfo();
        }
        return opus;
    }

    /**
     * Forwards the video path and first-frame path from the picker result, together with topic
     * and, when set today, the mood.
     */
    private void publishVideo(Intent data) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("videoUrl", data.getStringExtra("videoUrl"));
        value.put("isVideo", true);
        value.put("topic", topic);
        value.put("firstFramePath", data.getStringExtra("firstFramePath"));
        OpusInfo opus = getCurrentOpusInfo();
        if (opus != null) {
            if (opus.is_set_today)
                value.put("moodinfo", opus.mood);
        }
        ActivityRouter.open(activity, ActivityRoutes.publish, value);
    }

    /**
     * Field initializers run at construction, so the key is already set when onCreate reads it.
     */
    private final String opusTypeKey = "OPUS_TYPE";

    /**
     * One shared listener for every upload. Each callback is posted to mainHandler so that
     * progress bar and list updates run on the handler's thread.
     */
    private PostOpusManagerV2.UploadListener postOpusListener = new PostOpusManagerV2.UploadListener() {
        @Override
        public void onSuccess(final PublishInfo info) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPublishSuccess(info);
                }
            });

        }

        @Override
        public void onFail() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPublishFail();
                }
            });

        }

        @Override
        public void onProgress(final long currentSize, final long totalSize) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgress(currentSize, totalSize);
                }
            });
        }
    };

    /**
     * The bar stays visible in its failed state and pendingOpus is kept, so the cancel action can
     * still detach the listener and drop the id.
     */
    private void onPublishFail() {
        uploading = false;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.showFailed();
    }

    private void onPublishSuccess(final PublishInfo info) {
        // The mood of the finished upload is pushed to both lists before pendingOpus is cleared.
        if (pendingOpus != null && pendingOpus.moodInfo != null) {
            mainOpusFragment.refreshMood2(pendingOpus.moodInfo);
            sideOpusFragment.refreshMood2(pendingOpus.moodInfo);
        }
        pendingOpus = null;
        uploading = false;
        progressBar.setVisibility(View.GONE);
        progressBar.dismissDialog();
        // Clearing pendingOpus first lets restorePendingOpus pick up the next queued upload, if
        // any.
        restorePendingOpus();
        if (info != null) {
            if (info.popupState) {
                UserPrefs.setNeedToGetFlower(activity, false);
                // The success dialog appears only when popupState is set and the hint status is 1.
                if (info.hintControl.status == 1) {
                    DialogUtils.showPublishSuccessDialog(activity, getView(), info.hintControl.give_num);
                }
            }
        }
        // A null info still posts the event, with false as its argument.
        EventBus.getDefault().post(new EventMessage(EventId.POST_OPUS_SUCCESS, info != null && info.popupState));
    }

    private NotificationCenter.NotificationListener notificationListener = new NotificationCenter.NotificationListener() {
        @Override
        public void onStateChanged(NotificationCenter.NotificationState state) {
            // The badge shows comments plus likes. Example: 60 comments and 50 likes give 110,
            // shown as "99+".
            firstNoticeCount = UserPrefs.getOpusCommentCount(activity);
            secondNoticeCount = UserPrefs.getOpusLikeCount(activity);
            int count = firstNoticeCount + secondNoticeCount;
            setBadgeCount(count);

            // A positive article count shows the news dot, and zero or less hides it.
            if (state.articleCount > 0) {
                newsDot.setVisibility(View.VISIBLE);
            } else {
                newsDot.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Filled once by createFragments and handed to the pager adapter. The order sets the page
     * positions.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
}
