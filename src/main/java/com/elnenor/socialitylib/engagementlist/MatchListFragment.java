package com.elnenor.socialitylib.engagementlist;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.common.social.DimenIds;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.common.social.LayoutIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.LoginChecker;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.im.chat.ChatDatabase;

import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.bean.engagemntmodel.RepeatSendMsgFinish;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.chat.matchcall.MatchCallMainActivity;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.chat.voice.listener.ToggleListener;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.engagementlist.adapter.MatchEngagementAdapter;
import com.elnenor.socialitylib.engagementlist.adapter.WaitEngagementAdapter;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.engagementlist.view.AutoScrollRecyclerView;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.CircleImageView;
import com.elnenor.socialitylib.ui.widget.CustomDialogView;
import com.elnenor.socialitylib.ui.widget.NormalDialogView;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.MenuClickListener;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.MenuItemConfig;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeItemClickListener;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenu;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenuClickEvent;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenuCreator;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.imsdk.mqtt.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchListFragment extends BaseFragment implements EngagementListView, View.OnClickListener {
    private static final int REQUEST_CALL = 8007;

    private RelativeLayout moreButton;
    private LinearLayout loggedOutLayout;
    private RelativeLayout matchEntry;
    private TextView matchEntryText;
    private RelativeLayout matchSortButton;
    private TextView emptyText;
    private PullRefreshLayout refreshLayout;
    private CircleImageView radioIcon;
    private TextView radioSentence;
    private TextView radioTitle;
    private AutoScrollRecyclerView carouselView;
    private TextView countText;
    private RecyclerView matchRecycler;
    private LinearLayout matchGroupLayout;
    private TextView latestGreetCountView;
    private LinearLayout sortPopup;
    private RelativeLayout modeTwoTab;
    private RelativeLayout modeOneTab;
    private SwipeMenuRecyclerView waitListView;
    private RelativeLayout waitSortButton;
    private LinearLayout filterButton;
    private ImageView modeIcon;
    private TextView modeText;
    private ImageView filterArrow;
    private CountDownTimer refreshTimer;
    public EngagementListPresenterImpl presenter;

    private MatchEngagementAdapter matchAdapter;
    private WaitEngagementAdapter waitAdapter;
    private ViewGroup headerContainer;
    private View headerView;
    private View waitHeaderView;
    private ImageView avatarView;

    private boolean headerAttached;


    private EngagementListModel engagementModel;

    private ArrayList<EngagementListModel.UserInfo> waitList = new ArrayList<>();
    private ArrayList<EngagementListModel.UserInfo> matchList = new ArrayList<>();

    private BottomMenuPopup moreMenu;
    private Handler handler = new Handler();
    boolean animating;

    private boolean skipFirstTick;
    private ArrayList<Integer> expiredIndexes = new ArrayList<>();
    private String errorMessage;

    private String waitSortOrder;
    private int currentPosition;
    private int selectedMatchIndex;
    private boolean dropEnabled=true;
    private int dropPosition;
    private String dropUserId;
    private String currentUserId;
    private long lastLoadTime;
    private long lastRefreshTime;
    private boolean isRefresh;
    private Runnable loadSuccessTask =new Runnable() {
        @Override
        public void run() {
            if (UserPrefs.getMatchMode(getContext()) == 1) {
                modeIcon.setImageResource(DrawableIds.icon_home_list_mode_one_2);
                modeText.setText("");
            } else {
                modeIcon.setImageResource(DrawableIds.icon_home_list_mode_two_2);
                modeText.setText("");
            }
            refreshLayout.setRefreshing(false);
            ArrayList<EngagementListModel.UserInfo> models = allMatches;
            countText.setText("所有配对列表 " + models.size());
            if (engagementModel.chat_radio != null) {
                if (!TextUtils.isEmpty(engagementModel.chat_radio.icon)) {
                    Glide.with(getContext()).load(engagementModel.chat_radio.icon).placeholder(DrawableIds.icon_chat_radio_default).error(DrawableIds.icon_chat_radio_default).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().into(radioIcon);
                }
                if (!TextUtils.isEmpty(engagementModel.chat_radio.sentences)) {
                    radioSentence.setText(engagementModel.chat_radio.sentences);
                }

                freeTimes=engagementModel.chat_radio.free_times;
                if (!TextUtils.isEmpty(engagementModel.chat_radio.title)) {
                    radioTitle.setText(engagementModel.chat_radio.title);
                }
                if (carouselView!=null) {
                    carouselView.setImages(engagementModel.chat_radio.carousels);
                    carouselView.startAutoScroll();
                }
            }
            matchList.clear();
            matchList.addAll(models);

            // 应用最近聊天会话的未读数与最后消息
            applyRecentChats();

            sortMatchList();
        }
    };
    private boolean fromCache;
    private Runnable loadFailTask =new Runnable() {
        @Override
        public void run() {
            countText.setText("所有配对列表 " + 0);
            refreshLayout.setRefreshing(false);
            ToastUtils.showToast(getActivity(),errorMessage, Toast.LENGTH_SHORT, 0);
        }
    };
    private String sortField;
    private boolean firstLoad=true;
    private int freeTimes;

    private ArrayList<ChatDatabase.Conversation> recentChats;
    private Runnable refreshLatestTask =new Runnable() {
        @Override
        public void run() {
            refreshLatestMessage();
        }
    };

    private ArrayList<EngagementListModel.UserInfo> allMatches;


    private SwipeMenuCreator swipeMenuCreator=new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width=getResources().getDimensionPixelSize(DimenIds.swipe_menu_width);

                rightMenu.addMenuItem(new MenuItemConfig(getActivity()).setBackground(DrawableIds.selector_session_menu_foot_bg).setText("").setTextColor(-1).setTextSize(15).setWidth(width).setHeight(-1));
                rightMenu.addMenuItem(new MenuItemConfig(getActivity()).setBackground(DrawableIds.selector_session_menu_darkpink_bg).setText("").setTextColor(-1).setTextSize(15).setWidth(width).setHeight(-1));

        }
    };

    private SwipeItemClickListener swipeItemClickListener=new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, final int position) {
            if (LoginChecker.checkLoginAndPrompt(getActivity(),false)) {
                if (refreshTimer != null) refreshTimer.cancel();
                                currentPosition = position;


                StatHelper.onEventRes(getActivity(), StringRes2.stat_match_item_click);

                final EngagementListModel.UserInfo userInfo=matchList.get(position);
                clearUnreadAt(position);
                Bundle bundle = new Bundle();
                currentUserId = userInfo.user_id;

                bundle.putString("user_id", userInfo.user_id);
                bundle.putInt("official", userInfo.official);
                bundle.putBoolean("isAlreadyEngagement", true);
                bundle.putInt("add_time", userInfo.add_time);
                bundle.putInt("type", userInfo.type);
                bundle.putString("nikeName", userInfo.nick_name);
                bundle.putString("receiverIcon", userInfo.user_icon);
                bundle.putInt("is_new_match",userInfo.is_new);

                HashMap<String, Object> params = new HashMap<>();
                params.put("key", bundle);
                ActivityRouter.open(getActivity(), ActivityRoutes.CHAT_PAGE, params);
                markNotNew(position);
            } else {

                LoginChecker.checkLoginAndPrompt(getActivity(), true);
                StatHelper.onEventRes(getActivity(), StringRes2.stat_login_prompt);
            }
            filterArrow.setImageResource(DrawableIds.icon_home_filter_arrow_1);
            sortPopup.setVisibility(View.GONE);
        }
    };

    private MenuClickListener swipeMenuItemClickListener=new MenuClickListener() {
        @Override
        public void onMenuItemClick(SwipeMenuClickEvent clickEvent) {
            clickEvent.closeMenu();
            int direction=clickEvent.getDirection();
            int adapterPosition=clickEvent.getAdapterPosition();
            int menuPosition =clickEvent.getPosition();
            if (direction==-1){
                // 第一个菜单项清除聊天记录，其余为解除配对
                if (menuPosition==0){
                    pendingPosition=adapterPosition;
                    showClearUserDialog(getView());
                }else{
                    dropPosition=adapterPosition;
                    presenter.loadDropReasons();
                }
            }
        }
    };


    private void clearUserChat() {
        StatHelper.onEventRes(getActivity(), StringRes2.stat_clear_user_chat);
        if (pendingPosition >= matchList.size()) {
            return;
        }
        final EngagementListModel.UserInfo userInfo = matchList.get(pendingPosition);
        if (userInfo.unreadCount > 0) {
            ImClient.getInstance().updateMessageRecord(userInfo.user_id, "client");
            NotificationCenter.getInstance().refreshTotalCount();
        }
        presenter.clearChat(userInfo.user_id, new SuccessCallback() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) return;
                        userInfo.mqttChatMsgVerS = null;
                        userInfo.unreadCount = 0;
                        userInfo.lastMqttMsgs.clear();
                        waitAdapter.notifyItemChanged(pendingPosition);
                    }
                });
            }
        });
    }

    private void clearAllChats() {
        for (int i = 0; i < waitList.size(); i++) {
            final EngagementListModel.UserInfo userInfo = waitList.get(i);
            if (userInfo.unreadCount > 0) {
                ImClient.getInstance().updateMessageRecord(userInfo.user_id, "client");
                NotificationCenter.getInstance().refreshTotalCount();
            }
            final int index = i;
            presenter.clearChat(userInfo.user_id, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) return;
                            userInfo.mqttChatMsgVerS = null;
                            userInfo.unreadCount = 0;
                            userInfo.lastMqttMsgs.clear();
                            matchAdapter.notifyItemChanged(index);
                        }
                    });
                }
            });
        }
        for (int i = 0; i < matchList.size(); i++) {
            final EngagementListModel.UserInfo userInfo = matchList.get(i);
            if (userInfo.unreadCount > 0) {
                ImClient.getInstance().updateMessageRecord(userInfo.user_id, "client");
                NotificationCenter.getInstance().refreshTotalCount();
            }
            final int index = i;
            presenter.clearChat(userInfo.user_id, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) return;
                            userInfo.mqttChatMsgVerS = null;
                            userInfo.unreadCount = 0;
                            userInfo.lastMqttMsgs.clear();
                            waitAdapter.notifyItemChanged(index);
                        }
                    });
                }
            });
        }
    }

    private void refreshLatestMessage() {
        String peerId = latestMessage.peerId;
        int size = matchList.size();
        if (size > currentPosition) {
            EngagementListModel.UserInfo userInfo = matchList.get(currentPosition);
            if (userInfo.user_id.equals(peerId)) {
                userInfo.mqttChatMsgVerS = latestMessage;
                waitAdapter.notifyItemChanged(currentPosition);
                return;
            }
        }
        for (int i = 0; i < size; i++) {
            EngagementListModel.UserInfo userInfo = matchList.get(i);
            if (userInfo.user_id.equals(peerId)) {
                userInfo.mqttChatMsgVerS = latestMessage;
                waitAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void loadCache() {
        ArrayList<EngagementListModel.UserInfo> userInfos= EngagementCache.getCachedMatches(getContext());
        if (userInfos!=null){
            showUserList(userInfos);
        }
        EngagementListModel model=EngagementCache.getCachedModel(getContext());
        if (model!=null) {
            fromCache=true;
            showEngagementList(model);
        }
    }

    private void initWaitList() {


        matchRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        matchAdapter=new MatchEngagementAdapter(getActivity(),waitList);
        matchRecycler.setAdapter(matchAdapter);
        matchAdapter.setOnWaitEngagementItemClickListener(new MatchEngagementAdapter.OnWaitEngagementItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                openWaitChat(position);
            }
        });

        refreshLayout.loadMoreDisabled=true;
        refreshLayout.setOnLoadListener(new PullRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLayout.setLoading(false);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                if (LoginChecker.checkLoginAndPrompt(getActivity(),false)){
                    presenter.pushChatList(true,true);
                    isRefresh=true;
                }else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed){
                                refreshLayout.setRefreshing(false);
                                LoginChecker.checkLoginAndPrompt(getActivity(),true);
                            }
                        }
                    },300);
                }
            }
        });

        matchRecycler.setItemAnimator(null);
        waitListView.setItemAnimator(null);
        if (UserPrefs.getMatchMode(getContext())==1){//获取当前配置
            modeIcon.setImageResource(DrawableIds.icon_home_list_mode_one_2);
            modeText.setText("");
        }else{
            modeIcon.setImageResource(DrawableIds.icon_home_list_mode_two_2);
            modeText.setText("");
        }

    }

    private void initListeners() {
        avatarView.setOnClickListener(this);
        avatarView.setOnTouchListener(ViewUtils.scaleTouchListener(0.8F));
        emptyText.setOnClickListener(this);
        emptyText.setOnTouchListener(ViewUtils.scaleTouchListener(0.8F));
        moreButton.setOnClickListener(this);
        moreButton.setOnTouchListener(ViewUtils.scaleTouchListener(0.8F));
        waitSortButton.setOnClickListener(this);
        waitSortButton.setOnTouchListener(ViewUtils.scaleTouchListener(0.8F));
        matchSortButton.setOnClickListener(this);
        matchSortButton.setOnTouchListener(ViewUtils.scaleTouchListener(0.8F));
        matchEntry.setOnClickListener(this);
        matchEntryText.setOnClickListener(this);
        matchEntry.setOnTouchListener(ViewUtils.scaleTouchListener(0.9F));
        matchEntryText.setOnTouchListener(ViewUtils.scaleTouchListener(0.8F));
        headerView.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        modeOneTab.setOnClickListener(this);
        modeTwoTab.setOnClickListener(this);
        carouselView.setOnClickListener(this);
    }

    private void initPresenter() {

        presenter=new EngagementListPresenterImpl(getActivity());
        presenter.attachView(this);
        presenter.addMsgListener();
        if (LoginChecker.checkLoginAndPrompt(getActivity(),false))
        {//已登录
            presenter.pushChatList(true,true);
        }else{
            setListMode(false);
        }
    }

    private void initMatchList() {

        waitListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        waitListView.setSwipeMenuCreator(swipeMenuCreator);
        waitListView.setSwipeItemClickListener(swipeItemClickListener);
        waitListView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        waitAdapter =new WaitEngagementAdapter(false);
        waitAdapter.setUserList(matchList);
        waitListView.setAdapter(waitAdapter);
    }

    private void findViews(View view) {

        avatarView = view.findViewById(IdRes2.id_avatar);
        moreButton =  view.findViewById(IdRes2.avatar);
        loggedOutLayout= view.findViewById(IdRes2.id_list_empty);
        matchEntry= view.findViewById(IdRes2.chat_entry);
        matchEntry.setVisibility(View.GONE);

        matchEntryText= view.findViewById(IdRes2.chat_text);
        refreshLayout= view.findViewById(IdRes2.chat_list_refresher);
        waitListView=view.findViewById(IdRes2.message_delete_list);

        headerContainer=view.findViewById(IdRes2.head_container);

        headerView=LayoutInflater.from(getActivity()).inflate(LayoutIds.layout_engagement_head,null,false);
        radioIcon=headerView.findViewById(IdRes2.icon);
        radioSentence=headerView.findViewById(IdRes2.sentence);
        radioTitle=headerView.findViewById(IdRes2.title);
        carouselView=headerView.findViewById(IdRes2.id_carousel_view);


        waitHeaderView=LayoutInflater.from(getActivity()).inflate(LayoutIds.layout_wait_engagement_title,null,false);
        waitListView.addHeaderView(waitHeaderView);

        waitSortButton=waitHeaderView.findViewById(IdRes2.wait_sort_button);
        matchSortButton=waitHeaderView.findViewById(IdRes2.id_lovers);
        latestGreetCountView=waitHeaderView.findViewById(IdRes2.greet_count);
        matchRecycler=waitHeaderView.findViewById(IdRes2.match_list);
        emptyText=waitHeaderView.findViewById(IdRes2.empty_text);
        countText=waitHeaderView.findViewById(IdRes2.count_text);
        matchGroupLayout=waitHeaderView.findViewById(IdRes2.group_layout);

        filterButton = view.findViewById(IdRes2.filter_button);
        sortPopup =  view.findViewById(IdRes2.sort_popup);
        modeOneTab =  view.findViewById(IdRes2.match_mode_one);
        modeTwoTab =  view.findViewById(IdRes2.match_mode_two);
        modeIcon = view.findViewById(IdRes2.mode_icon);
        modeText = view.findViewById(IdRes2.mode_name);
        filterArrow =  view.findViewById(IdRes2.filter_arrow);
    }

    private void startCountdown() {
        skipFirstTick=false;
        if (refreshTimer == null) {
            // 首次 onTick 立即触发时跳过，之后每 3 分钟清理已过期的打招呼用户
            refreshTimer = new CountDownTimer(4611686018427388403L, 180000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (skipFirstTick) {
                        removeExpiredWaitUsers();
                    }else{
                        skipFirstTick=true;
                    }
                }
                @Override
                public void onFinish() {
                }
            }.start();
        } else {
            refreshTimer.start();
        }
    }

    private void removeExpiredWaitUsers() {
        expiredIndexes.clear();
        int N=waitList.size();
        if (N>0){
            matchGroupLayout.setVisibility(View.VISIBLE);
            for (int i =0;i<N;i++){
                EngagementListModel.UserInfo userInfo=waitList.get(i);
                long startTimeStamp=userInfo.startTimeMillis;
                userInfo.startTimeMillis=System.currentTimeMillis()/1000;
                userInfo.leave_time-=userInfo.startTimeMillis-startTimeStamp;
                if (userInfo.leave_time <=0) {
                    expiredIndexes.add(i);
                }
            }
        }
        for (int i =expiredIndexes.size()-1;i>=0;i--){
            int index=expiredIndexes.get(i);
            waitList.remove(index);
        }
        matchAdapter.notifyDataSetChanged();
        latestGreetCountView.setText("最新打招呼的人 "+waitList.size());
        if (waitList.size()==0){
            matchGroupLayout.setVisibility(View.GONE);
            matchRecycler.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void animateSortPopup(boolean show) {
        if (animating) return;
        if (show) {
            animating = true;
            sortPopup.setVisibility(View.VISIBLE);
            sortPopup.setPivotX(ViewUtils.dpToPx(154));
            sortPopup.setPivotY(0);
            ObjectAnimator animY = ObjectAnimator.ofFloat(sortPopup, "scaleY", 0, 1);
            ObjectAnimator animX = ObjectAnimator.ofFloat(sortPopup, "scaleX", 0, 1);
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(sortPopup, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(150);
            set.setInterpolator(new DecelerateInterpolator());
            set.playTogether(animY, animX, animAlpha);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    super.onAnimationEnd(animation);
                }
            });
            set.start();
        } else {
            sortPopup.setPivotX(ViewUtils.dpToPx(154));
            sortPopup.setPivotY(0);
            ObjectAnimator animY = ObjectAnimator.ofFloat(sortPopup, "scaleY", 1, 0);
            ObjectAnimator animX = ObjectAnimator.ofFloat(sortPopup, "scaleX", 1, 0);
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(sortPopup, "alpha", 1, 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(150);
            set.setInterpolator(new DecelerateInterpolator());
            set.playTogether(animY, animX, animAlpha);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    sortPopup.setVisibility(View.GONE);
                    super.onAnimationEnd(animation);
                }
            });
            set.start();

        }
    }


    private void openWaitChat(int position) {
        if (LoginChecker.checkLoginAndPrompt(getActivity(), false) && waitList.size() > position) {
                if (refreshTimer!=null) refreshTimer.cancel();
                selectedMatchIndex=position;
                StatHelper.onEventRes(getActivity(), StringRes2.stat_wait_item_click);
                EngagementListModel.UserInfo userInfo=waitList.get(position);
                Bundle bundle = new Bundle();
                currentUserId = userInfo.user_id;
                bundle.putString("user_id", userInfo.user_id);
                bundle.putInt("is_new",userInfo.is_new);
                bundle.putString("nikeName",userInfo.nick_name);
                bundle.putString("receiverIcon",userInfo.user_icon);
                HashMap<String, Object> params = new HashMap<>();
                params.put("key", bundle);
                ActivityRouter.open(getActivity(), ActivityRoutes.CHAT_PAGE, params);

        } else {
            LoginChecker.checkLoginAndPrompt(getActivity(), true);
            StatHelper.onEventRes(getActivity(), StringRes2.stat_login_prompt);
        }
    }

    private void setListMode(boolean toMatched) {
        if (toMatched) {
            loggedOutLayout.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            presenter.pushChatList(true,true);

            loggedOutLayout.removeView(headerView);
            attachHeader();

        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);

            headerContainer.removeView(headerView);
            headerAttached = false;
            loggedOutLayout.addView(headerView,0);
            if (carouselView!=null) {
                ArrayList<String> images = new ArrayList<>();
                images.add("http://cdn.example/chat-radio-carousel/2-12-3x.png");
                images.add("http://cdn.example/chat-radio-carousel/1-9-3x.png");
                images.add("http://cdn.example/chat-radio-carousel/2-4-3x.png");
                carouselView.setImages(images);
                carouselView.startAutoScroll();
            }
        }
    }

    private int pendingPosition;

    private void clearUnreadAt(int position) {
        if (matchList != null && matchList.size() > position) {
            EngagementListModel.UserInfo userInfo = matchList.get(position);
            int diff = NotificationCenter.getInstance().getTotalCount() - userInfo.unreadCount;
            NotificationCenter.getInstance().setTotalCount(diff >= 0 ? diff : 0);
            userInfo.unreadCount = 0;
            waitAdapter.notifyItemChanged(position);
            
        }
    }

    private void applyRecentChats() {
        if (recentChats != null && recentChats.size() > 0) {
            if (matchList.size() > 0) {
                for (int i = 0; i < recentChats.size(); i++) {
                    ChatDatabase.Conversation recentChat = recentChats.get(i);
                    int unreadCount = recentChat.unreadCount;
                    ChatMessage msg = recentChat.lastMessage;
                    ArrayList<ChatMessage> msgs = recentChat.unreadMessages;
                    String userId = recentChat.targetId;
                    for (int j = 0; j < matchList.size(); j++) {
                        EngagementListModel.UserInfo model = matchList.get(j);
                        if (model.user_id.equals(userId)) {
                            model.unreadCount = unreadCount;
                            model.mqttChatMsgVerS = msg;
                            if (msgs != null) {
                                model.lastMqttMsgs = msgs;
                            }
                            break;
                        }
                    }
                }
                NotificationCenter.getInstance().refreshTotalCount();
                
            }
        }
    }

    private void markNotNew(int position){
        if (matchList != null && matchList.size() > position) {
            EngagementListModel.UserInfo userInfo = matchList.get(position);
            userInfo.is_new=0;
            waitAdapter.notifyItemChanged(position);
        }
    }

    private void applyRecentChatsToWait() {
        if (recentChats != null && recentChats.size() > 0) {
            if (waitList.size() > 0) {
                for (int i = 0; i < recentChats.size(); i++) {
                    ChatDatabase.Conversation recentChat = recentChats.get(i);
                    int unreadCount = recentChat.unreadCount;
                    ChatMessage msg = recentChat.lastMessage;
                    ArrayList<ChatMessage> msgs = recentChat.unreadMessages;
                    String userId = recentChat.targetId;
                    for (int j = 0; j < waitList.size(); j++) {
                        EngagementListModel.UserInfo model = waitList.get(j);
                        if (model.user_id.equals(userId)) {
                            model.unreadCount = unreadCount;
                            model.mqttChatMsgVerS = msg;
                            if (msgs != null) {
                                model.lastMqttMsgs = msgs;
                            }
                            break;
                        }
                    }
                }
                
            }
        }
    }

    private void attachHeader(){
        if (!VoiceCallManager.getInstance(getContext()).isMinimized()&&!headerAttached&&LoginChecker.checkLoginAndPrompt(getContext(),false)) {
            headerContainer.addView(headerView,0);
            headerAttached = true;
        }
        if (carouselView!=null)
            carouselView.startAutoScroll();
    }

    @Override
    public void onMessageSent(final ChatMessage message, final boolean success) {
        latestMessage = message;
        if(!TextUtils.isEmpty(currentUserId)&&!TextUtils.isEmpty(message.peerId)
                &&message.peerId.equals(currentUserId)){
            EventBus.getDefault().post(new RepeatSendMsgFinish(message));
        }else{
            handler.post(refreshLatestTask);
        }

    }
    private ChatMessage latestMessage;

    private boolean handleWaitMessages(ArrayList<ChatMessage> msgList) {
        List<Integer> relativeRows=new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            ChatMessage message = msgList.get(i);
            String userId = message.peerId;
            for (int j = 0; j < waitList.size(); j++) {
                EngagementListModel.UserInfo matchedModel = waitList.get(j);
                if (matchedModel.user_id.equals(userId)) {
                    relativeRows.add(j);
                    matchedModel.unreadCount++;
                    matchedModel.mqttChatMsgVerS = message;
                    matchedModel.lastMqttMsgs.add(message);
                    break;
                }
            }
        }
        int N=relativeRows.size();
        if(N==0){
            return false;
        }
        for (int i = 0; i < N; i++) {
            int rowIndex=relativeRows.get(i);
            matchAdapter.notifyItemChanged(rowIndex);
        }
        if (!waitSortOrder.equals("expire_time")) {
            refreshWaitAdapter();
        }
        return true;
    }

    public boolean handleMatchMessages(ArrayList<ChatMessage> msgList) {
        List<Integer> relativeRows=new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            ChatMessage message = msgList.get(i);
            String userId = message.peerId;
            for (int j = 0; j < matchList.size(); j++) {
                EngagementListModel.UserInfo matchedModel = matchList.get(j);
                if (matchedModel.user_id.equals(userId)) {
                    relativeRows.add(j);
                    matchedModel.unreadCount++;
                    matchedModel.mqttChatMsgVerS = message;
                    matchedModel.lastMqttMsgs.add(message);
                    break;
                }
            }
        }
        int N=relativeRows.size();
        if (N==0){
            return false;
        }
        for (int i = 0; i < N; i++) {
            int rowIndex=relativeRows.get(i);
            waitAdapter.notifyItemChanged(rowIndex);
        }
        if (sortField.equals("-match_time")) {
            sortMatchList();
        }
        return true;
    }

    protected boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastBackPressTime;
        if (0 <= timeD && timeD <= 2000) return true;
        else {
            lastBackPressTime = time;
            return false;
        }
    }

    private long lastBackPressTime;
    public void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new BottomMenuPopup(getActivity());
            moreMenu.addItem("", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenu.dismiss();
                    showNotifyDialog(moreButton);
                }
            });
            moreMenu.addItem("删除所有聊天记录", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenu.dismiss();
                    if (LoginChecker.checkLoginAndPrompt(getActivity(),false)){
                        showClearChatDialog(matchRecycler);
                    }else{
                        LoginChecker.checkLoginAndPrompt(getActivity(),true);
                        StatHelper.onEventRes(getActivity(), StringRes2.stat_login_prompt);
                    }
                }
            });
        }
        moreMenu.show(moreButton);
    }

    @Override
    public void showUserListError(int code, String msg) {
        ToastUtils.showToast(getActivity(),msg,Toast.LENGTH_SHORT,0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        EventId eventId = eventMessage.getEventId();
        Object[] args = eventMessage.getArgs();
        if (eventId == EventId.CHAT_DESTROY) {
            if (LoginChecker.checkLoginAndPrompt(getActivity(),false)){
                currentUserId = null;
                presenter.pushChatList(true,true);
            }else{
                LoginChecker.checkLoginAndPrompt(getActivity(),true);
                StatHelper.onEventRes(getActivity(), StringRes2.stat_login_prompt);
                setListMode(false);
            }
        } else if (eventId == EventId.MATCH_SUCCESS) {
            boolean isMatch = (boolean) args[0];
            presenter.pushChatList(true,isMatch);
        } else if (eventId == EventId.INSERT_CALL_MESSAGE) {
            presenter.pushChatList(true,true);
            NotificationCenter.getInstance().refreshTotalCount();
        }
    }

    @Override
    public void showListError(int code, String msg) {
        errorMessage = msg;
        long time = System.currentTimeMillis();
        lastRefreshTime = time;
        long start = lastLoadTime;
        // 保证刷新动画至少显示 1.5 秒
        long delay = time - start < 1500L ? 1500L - (time - start) : 0L;
        handler.postDelayed(loadFailTask, delay);
    }

    @Override
    public void showChatList(ArrayList<ChatDatabase.Conversation> chatList, boolean waiting, boolean matched) {
        recentChats=chatList;
        if (waiting) {
            if (refreshTimer != null) refreshTimer.cancel();
            waitSortOrder = (String) PrefsHelper.getPref(getActivity(), "waitEngagementSort", "-match_time");
            presenter.loadEngagementList(waitSortOrder);
        }
        if (matched) {
            lastLoadTime = System.currentTimeMillis();
            sortField = (String) PrefsHelper.getPref(getActivity(), "Engagement_Sort", "-match_time");
            presenter.loadSortedEngagementList(sortField);
        }

        if(firstLoad){
            firstLoad=false;
            loadCache();
        }
    }

    @Override
    public void onNewMessage(ChatMessage msg) {

        if(msg!=null){
            if (msg.msgType.equals("custom")&&msg.customType.equals("DropMatch")){//被解除配对
                String otherUserId=msg.relatedUserId;
                if (otherUserId!=null){
                    EventBus.getDefault().post(new EventMessage(EventId.RELIEVE_MATCH,otherUserId));
                }
            }
        }
        presenter.pushChatList(true,true);
    }

    @Override
    public void onNewMessages(ArrayList<ChatMessage> msgList) {
        handleWaitMessages(msgList);
        handleMatchMessages(msgList);
    }

    @Override
    public void onDropSuccess(boolean success) {
        dropEnabled=true;
        if (success){
            EventBus.getDefault().post(new EventMessage(EventId.RELIEVE_MATCH,dropUserId));
            StatHelper.onEventRes(getActivity(), StringRes2.stat_drop_match);
            int N=matchList.size();
            if (matchList.size()>dropPosition&& matchList.get(dropPosition).user_id.equals(dropUserId)){
                matchList.remove(dropPosition);
                waitAdapter.notifyItemRemoved(dropPosition);
                waitAdapter.notifyItemRangeChanged(0, matchList.size());
                countText.setText("所有配对列表 " + matchList.size());
                return;
            }
            for (int i = 0; i < N; i++) {
                EngagementListModel.UserInfo userInfo=matchList.get(i);
                if (userInfo.user_id.equals(dropUserId)){
                    matchList.remove(i);
                    waitAdapter.notifyItemRemoved(i);
                    waitAdapter.notifyItemRangeChanged(0, matchList.size());
                    countText.setText("所有配对列表 " + matchList.size());
                    break;
                }
            }
        }
    }

    @Override
    public void onDropError(int code, String msg) {
        ToastUtils.showToast(getActivity(),msg,Toast.LENGTH_SHORT,0);
        dropEnabled=true;
    }

    public void sortByMatchTime() {
        StatHelper.onEventRes(getActivity(), StringRes2.stat_match_sort);
        sortField= "-match_time";
        PrefsHelper.putPref(getActivity(), "Engagement_Sort", sortField);
        sortMatchList();
    }

    public void sortByIntimacy() {
        StatHelper.onEventRes(getActivity(), StringRes2.stat_match_sort);
        sortField= "-intimacy";
        PrefsHelper.putPref(getActivity(), "Engagement_Sort", sortField);
        sortMatchList();
    }

    @Override
    public void showEngagementList(EngagementListModel model) {
        EngagementCache.saveUsers(getActivity(), model.models);
        EngagementCache.saveModel(getActivity(), model);
        allMatches = model.models;
        engagementModel = model;
        long time = System.currentTimeMillis();
        lastRefreshTime = time;
        long start = lastLoadTime;
        long delay = time - start < 1500L ? 1500L - (time - start) : 0L;
        // 缓存数据立即显示
        handler.postDelayed(loadSuccessTask, !fromCache ? delay : 0L);
        fromCache = false;
    }

    public void sortMatchList() {
        for (int i = 0; i < matchList.size(); i++) {
            for (int j = 0; j < matchList.size() - 1; j++) {
                long l;
                long r;
                if (sortField.equals("-intimacy")) {
                    l = matchList.get(j).intimacy;
                    r = matchList.get(j+1).intimacy;
                } else {
                    ChatMessage mqttChatMsgVerS = matchList.get(j).mqttChatMsgVerS;
                    if (mqttChatMsgVerS != null) l = mqttChatMsgVerS.timestamp;
                    else l = matchList.get(j).add_time;
                    mqttChatMsgVerS = matchList.get(j + 1).mqttChatMsgVerS;
                    if (mqttChatMsgVerS != null) r = mqttChatMsgVerS.timestamp;
                    else r = matchList.get(j + 1).add_time;
                }
                if (l < r) {
                    Collections.swap(matchList, j, j+1);
                }
            }
        }
        if (waitAdapter !=null)waitAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUserList(ArrayList<EngagementListModel.UserInfo> userList) {
        EngagementCache.saveMatches(getActivity(), userList);
        if (userList != null && userList.size() > 0) {
            matchGroupLayout.setVisibility(View.VISIBLE);

            latestGreetCountView.setText("最新打招呼的人 "+ userList.size());
            matchRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            for (int i = 0; i < userList.size(); i++) {
                EngagementListModel.UserInfo userInfo=userList.get(i);
                userInfo.startTimeMillis=System.currentTimeMillis()/1000;
            }
            waitList.clear();
            waitList.addAll(userList);

            applyRecentChatsToWait();

            refreshWaitAdapter();

            startCountdown();
        } else {
            StatHelper.onEventRes(getActivity(), StringRes2.stat_wait_list_empty);
            latestGreetCountView.setText("最新打招呼的人 " + 0);
            matchRecycler.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            matchGroupLayout.setVisibility(View.GONE);
        }
    }

    public void showClearUserDialog(View anchor) {
        final CallbackPopup popup = new CallbackPopup(getActivity());
        CustomDialogView customDialogView = new CustomDialogView(getActivity())
                .setTitle("是否清除与此人的所有聊天记录？")
                .setConfirmButtonStyled("", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismissPopup();
                        clearUserChat();
                    }
                })
                .setCancelButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismissPopup();
                    }
                });
        popup.showWithStyle(anchor, customDialogView, StyleIds.dialog_popup);
    }

    public void showNotifyDialog(View anchor) {
        final CallbackPopup popup = new CallbackPopup(getActivity());
        NormalDialogView dialogView = new NormalDialogView(getActivity())
                .setTip("").setMessageWithGravity("当有新配对或其他用户与你互动时，\n第一时间收到消息通知", Gravity.CENTER_HORIZONTAL | Gravity.CENTER)
                .setTitle("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismissPopup();
                        ViewUtils.openNotificationSettings(getActivity());
                    }
                })
                .setSecondaryButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismissPopup();
                    }
                });


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                popup.showWithStyle(anchor, dialogView, StyleIds.dialog_popup);
            }
        }, 300);
    }

    public void showClearChatDialog(View anchor) {
        final CallbackPopup popup = new CallbackPopup(getActivity());
        CustomDialogView customDialogView = new CustomDialogView(getActivity())
                .setTitle("是否删除所有聊天记录？")
                .setConfirmButtonStyled("", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismissPopup();
                        clearAllChats();
                    }
                })
                .setCancelButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismissPopup();
                    }
                });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                popup.showWithStyle(anchor, customDialogView, StyleIds.dialog_popup);
            }
        }, 300);
    }

    public void showWaitSortMenu() {
        BottomMenuPopup menu = new BottomMenuPopup(getActivity());
        menu.addItem("", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(getActivity(), StringRes2.stat_wait_sort_expire);
                menu.dismiss();
                sortWaitByExpireTime();
            }
        });
        menu.addItem("", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(getActivity(), StringRes2.stat_wait_sort_match_time);
                menu.dismiss();
                sortWaitByMatchTime();
            }
        });
        menu.show(waitSortButton);
    }

    public void showMatchSortMenu() {
        BottomMenuPopup menu = new BottomMenuPopup(getActivity());
        menu.addItem("", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(getActivity(), StringRes2.stat_sort_intimacy);
                menu.dismiss();
                sortByIntimacy();
            }
        });
        menu.addItem("", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(getActivity(), StringRes2.stat_sort_match_time);
                menu.dismiss();
                sortByMatchTime();
            }
        });
        menu.show(matchSortButton);
    }



    public void sortWaitByExpireTime() {
        if (matchAdapter != null) {
            StatHelper.onEventRes(getActivity(), StringRes2.stat_wait_sort);
            waitSortOrder = "expire_time";
            PrefsHelper.putPref(getActivity(), "waitEngagementSort", waitSortOrder);
            refreshWaitAdapter();
        }
    }

    public void sortWaitByMatchTime() {
        if (matchAdapter != null) {
            StatHelper.onEventRes(getActivity(), StringRes2.stat_wait_sort);
            waitSortOrder = "match_time";
            PrefsHelper.putPref(getActivity(), "waitEngagementSort", waitSortOrder);
            refreshWaitAdapter();
        }
    }

    public void refreshWaitAdapter(){
        matchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int req, int res, @Nullable Intent data) {
        super.onActivityResult(req, res, data);
        if (req==REQUEST_CALL&&res==Activity.RESULT_OK){
            if(LoginChecker.checkLoginAndPrompt(getActivity(),false)){
                setListMode(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emptyText) {
            EventBus.getDefault().post(new EventMessage(EventId.TO_MAIN_PAGE, ActivityRoutes.MAIN_PAGE));
        } else if (v == moreButton) {
            showMoreMenu();
        } else if (v == waitSortButton) {
            showWaitSortMenu();
        } else if (v == matchSortButton) {
            showMatchSortMenu();
        } else if (v == avatarView) {
            SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(getContext(), 8012));
            
        } else if (v == matchEntry||v==matchEntryText) {
            LoginChecker.checkLoginAndPrompt(getActivity(), true);
            StatHelper.onEventRes(getActivity(), StringRes2.stat_login_prompt);
        } else if (v == headerView||v == carouselView) {
            if (isDoubleClick()) return;
            if (!LoginChecker.checkLogin(getContext()))return;// 如果没有登录，不处理其余操作
            if (!PermissionChecker2.checkPermissions(getContext(),PermissionChecker2.cartoonPermissions())) return;

            if (VoiceCallManager.getInstance(getContext()).isInCall()){
                if (!VoiceCallManager.getInstance(getContext()).isNormalCall()){
                    VoiceCallManager.getInstance(getContext()).restoreCall();
                }else{
                    ToastUtils.showText(getContext(),"当前正在通话中，不可匹配",Toast.LENGTH_SHORT);
                }
                return;
            }
            PermissionHelper.request(new String[]{Manifest.permission.RECORD_AUDIO}, getContext(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    StatHelper.onEventRes(getActivity(), StringRes2.stat_match_call);
                    MatchCallMainActivity.launch(getActivity());
                }

                @Override
                public void onDenied() {
                }
            });

        }  else if (v == filterButton) {
            if (!ViewUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showTip(getContext(), this.getResources().getString(StringRes2.network_error_tip));
                return;
            }
            animateSortPopup(sortPopup.getVisibility() == View.GONE);
            filterArrow.setImageResource(sortPopup.getVisibility() == View.GONE ? DrawableIds.icon_home_filter_arrow_1 : DrawableIds.icon_home_filter_arrow_2);
        } else if (v == modeOneTab) {
            StatHelper.onEventRes(getContext(), StringRes2.stat_mode_one);
            modeIcon.setImageResource(DrawableIds.icon_home_list_mode_one_2);
            modeText.setText("");

            sortPopup.setVisibility(View.GONE);
            UserPrefs.setMatchMode(getContext(), 1);
            presenter.changeMatchMode(1);
            filterArrow.setImageResource(DrawableIds.icon_home_filter_arrow_1);
        } else if (v == modeTwoTab) {
            StatHelper.onEventRes(getContext(), StringRes2.stat_mode_two);
            modeIcon.setImageResource(DrawableIds.icon_home_list_mode_two_2);
            modeText.setText("");

            sortPopup.setVisibility(View.GONE);
            UserPrefs.setMatchMode(getContext(), 0);
            presenter.changeMatchMode(0);
            filterArrow.setImageResource(DrawableIds.icon_home_filter_arrow_1);
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.small_layout_chat_list, container, false);
        StatusBarUtil.padViewForStatusBar(view, getContext());

        findViews(view);

        initMatchList();

        initWaitList();

        initListeners();

        initPresenter();

        EventBus.getDefault().register(this);
        return view;
    }

    private boolean destroyed;
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed=true;
        if (presenter != null) {
            presenter.detachView();
        }
        if (refreshTimer != null) {
            
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshLayout!=null)
            refreshLayout.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        
        loadSuccessTask=null;
        BackgroundTaskRunner.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (carouselView!=null)
            carouselView.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachHeader();
        VoiceCallManager.getInstance(getContext()).addOnMinimizeListener(new ToggleListener() {
            @Override
            public void onEnabledChanged(boolean minimize) {
                if(!minimize&&!headerAttached){
                    headerContainer.addView(headerView,0);
                    headerAttached=true;
                }
            }
        });
        if (UserPrefs.isShowRadioNewIcon(getContext())){
            UserPrefs.setShowRadioNewIcon(getContext(),false);
            Drawable drawableRight =getContext().getDrawable(DrawableIds.icon_revelation_red_point);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            radioTitle.setCompoundDrawables(null, null, drawableRight, null);
        }else{
            radioTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void showDropReasons(ArrayList<EngagementDropReasons> reasons) {
        if (reasons != null && reasons.size() != 0) {
            final BottomMenuPopup menu = new BottomMenuPopup(getActivity());
            for (int i = 0; i < reasons.size(); i++) {
                final EngagementDropReasons reason = reasons.get(i);
                menu.addItem(reason.drop_reason, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        if (dropEnabled && dropPosition < matchList.size()) {
                            int official = matchList.get(dropPosition).official;
                            dropEnabled = false;
                            // 官方账号不可解除配对
                            if (official == 0) {
                                dropUserId = matchList.get(dropPosition).user_id;
                                presenter.dropUser(dropUserId, reason.drop_id, reason.drop_reason);
                            } else {
                                dropEnabled = true;
                            }
                        }
                    }
                });
            }
            menu.show(waitListView);
        }
    }

    @Override
    public void showDropReasonsError(ArrayList<EngagementDropReasons> reasons, int code, String msg) {
        ToastUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT, 0);
    }
}
