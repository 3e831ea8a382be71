/*
 * Shows the list of users who met the current user, grouped under date headers, with
 * pull-to-refresh, paged loading, a swipe menu and VIP gating of locked rows. onCreate wires
 * views, paint, list, listeners and a MeetMePresenter in that order, and the presenter answers
 * through the MeetMeView callbacks (showUsers, appendUsers, onIgnored, onRestored, showLoadError).
 * userList is shared by the adapter, the click handlers and the date decoration.
 * dateHeaderPositions links the decoration's getItemOffsets, onDrawOver and removeItem. Ignoring
 * or restoring a user goes through the presenter, and the row is removed in the callback; EventBus
 * and MeetTaManager events can also remove rows.
 */
package com.elnenor.socialitylib.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lib.social.DimenIds;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.configure.PermissionType;
import com.elnenor.socialitylib.discovery.presenter.MeetMePresenter;
import com.elnenor.socialitylib.discovery.presenter.MeetMeView;
import com.elnenor.socialitylib.discovery.view.MeetMeLoadMoreView;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.ui.widget.DefaultLoadingView;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.MenuClickListener;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.MenuItemConfig;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeItemClickListener;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenu;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenuClickEvent;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenuCreator;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Is the presenter's view and the click handler for the back button, VIP banner and home button;
 * most fields are filled by initViews and initRecyclerView before any listener can fire.
 */
public class MeetMeActivity extends BaseActivityV2 implements MeetMeView, View.OnClickListener {
    private Context context;
    private ImageView backButton;
    private PullRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private MeetMeAdapter adapter;
    private View vipBanner;
    private LinearLayout emptyLayout;
    private View homeButton;
    private MeetMePresenter presenter;
    private View footerView;
    /**
     * Paging cursor: the id of the last user loaded so far, passed to loadMeetMeList when more
     * rows are requested.
     */
    private int lastId;
    /**
     * Backing list handed to the adapter by reference, so it is changed in place
     * (clear/addAll/remove) and never replaced.
     */
    private ArrayList<OpusDetailInfo.OpusUserinfo> userList = new ArrayList<>();
    private Paint paint;
    private DefaultLoadingView loadingView;

    /**
     * Used when there is nothing to show. It puts the list in the same loading state that an empty
     * page sets in appendUsers, and hides the VIP banner.
     */
    private void showEmptyState() {
        recyclerView.setLoadingState(true, false);
        vipBanner.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The single Paint is shared by the separator lines and the date headers, so each draw sets
     * its own colour first. Text size is 40 px. It also registers for EventBus here, which
     * onDestroy undoes.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xffe5e5e5);
        paint.setTextSize(20 * 2);
        paint.setAntiAlias(true);

        EventBus.getDefault().register(this);
    }

    /**
     * Needs recyclerView and footerView from initViews, so it must run after it. If a cached list
     * exists, showUsers fills the screen before the network result comes in.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        adapter = new MeetMeAdapter(context, userList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dateDecoration); // 添加RecyclerView的日期分割线Decoration

        ArrayList<OpusDetailInfo.OpusUserinfo> meetMeList = (ArrayList<OpusDetailInfo.OpusUserinfo>) AppCache.getMeetMe(context);
        if (meetMeList != null && meetMeList.size() > 0) {
            showUsers(meetMeList);
        }
    }

    /**
     * Takes a userList index. A date's stored header position is an adapter position, which is one
     * more than the index. If the removed row was the one carrying its date's header, the key is
     * dropped so the next layout gives the header to the following row of that date.
     */
    private void removeItem(int position) {
        String date = formatDate(userList.get(position).add_time);
        Integer headerPosition = dateHeaderPositions.get(date);
        boolean isHeader = headerPosition != null && headerPosition == position + 1;
        if (isHeader) {
            dateHeaderPositions.remove(formatDate(userList.get(position).add_time));
        }
        userList.remove(position);
        recyclerView.getAdapter().notifyItemRemoved(position);
        // The full refresh makes the decoration run getItemOffsets again for every row, so header
        // offsets are rebuilt after the shift.
        recyclerView.getAdapter().notifyDataSetChanged();
        if (userList.size() < 1) {
            showEmptyState();
        }
    }

    /**
     * Returns true as soon as a row has is_free == 0 while the user is not VIP. For a VIP, or for
     * a null or empty list, it returns false.
     */
    private boolean hasLockedUsers(ArrayList<OpusDetailInfo.OpusUserinfo> users) {
        boolean hasLocked = false;
        if (users != null) {
            for (OpusDetailInfo.OpusUserinfo user : users) {
                hasLocked = !UserPrefs.isVip(this) && user.is_free == 0;
                if (hasLocked) {
                    break;
                }
            }
        }
        return hasLocked;
    }

    /**
     * Opens the meet-me page only when the location-friend permissions check passes, and only then
     * records the help flag; otherwise it does nothing.
     */
    public static void recordFirstStart(Context context) {
        PermissionType[] permissions = PermissionChecker2.locationFriendPermissions();
        if (PermissionChecker2.checkPermissions(context, permissions)) {
            HashMap<String, Object> params = new HashMap<>();
            ActivityRouter.open(context, ActivityRoutes.meetMePage, params);
            UserPrefs.addHelpFlag(context, "First_start_MeetMeActivity");
        }
    }

    /**
     * Runs on the main thread because it changes userList through the presenter callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        EventId eventId = event.getEventId();
        Object[] args = event.getArgs();
        switch (eventId) {

            // args[0] is the user id. Only the first matching row is handled; the presenter
            // reports back through onIgnored, which removes the row.
            case REQUEST_PASS_MEET_TA:
                String userId = (String) args[0];
                // 遍历，删除
                for (int j = 0; j < userList.size(); j++) {
                    if (userList.get(j) != null && !TextUtils.isEmpty(userList.get(j).user_id)) {
                        if (userList.get(j).user_id.equals(userId)) {
                            presenter.ignoreUser(j, userId);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIgnored(int position) {
        removeItem(position);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Stops the spinner and loading view. The empty state is shown only when no rows are already
     * on screen, so a failed refresh keeps the old list.
     */
    @Override
    public void showLoadError(String errorMsg) {
        refreshLayout.setRefreshing(false);
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (userList == null || userList.size() < 1) {
            showEmptyState();
        }
    }

    @Override
    public void appendUsers(ArrayList<OpusDetailInfo.OpusUserinfo> appendUserList) {
        if (appendUserList == null || appendUserList.size() < 1) {
            recyclerView.setLoadingState(true, false);
        } else {
            recyclerView.setLoadingState(false, true);
            userList.addAll(appendUserList);
            recyclerView.getAdapter().notifyDataSetChanged();
            lastId = appendUserList.get(appendUserList.size() - 1).id;

            // 清空缓存的被喜欢信息并发通知
            AppCache.saveBeLikeInfo(context, null);
            NotificationCenter.getInstance().notifyBeLike(null);
        }
    }

    /**
     * Needs adapter, so it must run after initRecyclerView. It also registers meetTaListener,
     * which onDestroy removes.
     */
    public void bindListeners() {
        backButton.setOnTouchListener(ViewUtils.pressTouchListener());
        vipBanner.setOnTouchListener(ViewUtils.pressTouchListener());
        homeButton.setOnTouchListener(ViewUtils.pressTouchListener());

        backButton.setOnClickListener(this);
        vipBanner.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets the load-more state and asks for the first page with
                // cursor 0.
                recyclerView.setLoadingState(false, true);
                presenter.loadMeetMeList(0);
            }
        });

        recyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored while the list is empty, because lastId is only valid after
                // a page has loaded.
                if (userList.size() < 1) return;

                presenter.loadMeetMeList(lastId);
            }
        });

        adapter.setOnItemClickListener(new MeetMeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Free rows and, for VIP users, locked rows are ignored after the avatar
                // permission check. A non-VIP tapping a locked row goes to the VIP page instead.
                // Request code 0x1111 is matched in onActivityResult.
                if (userList.get(position).is_free == 1) {
                    // 权限判断
                    PermissionType[] permissions = PermissionChecker2.identifyAvatarPermissions();
                    if (!PermissionChecker2.checkPermissions(context, permissions)) return;
                    StatHelper.onEventRes(context, StringRes2.statItemIgnore);
                    recyclerView.closeMenu();
                    presenter.ignoreUser(position, userList.get(position).user_id);
                } else {
                    if (!UserPrefs.isVip(context)) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("sort", 2);
                        ActivityRouter.openForResult(MeetMeActivity.this, ActivityRoutes.vipPage, param, 0x1111, -1);
                    } else {
                        // 权限判断
                        PermissionType[] permissions = PermissionChecker2.identifyAvatarPermissions();
                        if (!PermissionChecker2.checkPermissions(context, permissions)) return;
                        StatHelper.onEventRes(context, StringRes2.statItemIgnore);
                        recyclerView.closeMenu();
                        presenter.ignoreUser(position, userList.get(position).user_id);
                    }
                }
            }
        });

        MeetTaManager.getInstance().addListener(meetTaListener);
    }

    /**
     * Runs last in onCreate because refresh may call back into showUsers, which needs every view
     * and the adapter in place.
     */
    public void initPresenter() {
        presenter = new MeetMePresenter(context);
        presenter.attachView(this);
        presenter.refresh();
    }

    /**
     * 初始化 View
     */
    public void initViews() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(IdRes2.rootLayout);
        backButton = (ImageView) findViewById(IdRes2.backButton);
        refreshLayout = (PullRefreshLayout) findViewById(IdRes2.refreshLayout);
        recyclerView = (SwipeMenuRecyclerView) findViewById(IdRes2.recyclerView);
        vipBanner = findViewById(IdRes2.vipBanner);
        emptyLayout = (LinearLayout) findViewById(IdRes2.emptyLayout);
        homeButton = findViewById(IdRes2.homeButton);

        ImageView femaleIconIV = (ImageView) findViewById(IdRes2.sexIcon);
        // Compares the stored sex with a string resource to pick between the two sex icons.
        if (UserPrefs.getUserSex(this).equals(getString(StringRes2.sexLabel))) {
            femaleIconIV.setImageResource(DrawableIds.sexIconMatched);
        } else {
            femaleIconIV.setImageResource(DrawableIds.sexIconOther);
        }

        // The footer stays invisible until showUsers first receives data.
        footerView = LayoutInflater.from(context).inflate(ResourceIds.meetMeFooter, null);
        footerView.setVisibility(View.INVISIBLE);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addFooterView(footerView);
        // The date decoration, removeItem and onDrawOver count rows from adapter position 1 (list index + 1).
        recyclerView.addHeaderView(new View(context));
        MeetMeLoadMoreView loadMoreView = new MeetMeLoadMoreView(context);
        loadMoreView.setPadding(0, ViewUtils.dpToPx(24), 0, ViewUtils.dpToPx(233));
        recyclerView.setDefaultLoadMoreView(loadMoreView);
        recyclerView.setTvMessageTextSize(12);

        // The full-screen loading view is placed below the title bar and stays until showUsers or
        // showLoadError dismisses it.
        loadingView = new DefaultLoadingView(this);
        loadingView.setLoadingStyle(0);
        loadingView.show();
        RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLp.addRule(RelativeLayout.BELOW, IdRes2.titleBar);
        rootLayout.addView(loadingView, loadingLp);

        // 判断是否隐藏会员banner
        if (UserPrefs.isVip(this)) {
            vipBanner.setVisibility(View.GONE);
        } else {
            vipBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a time in seconds into the header label. The value is cast to long before multiplying
     * by 1000, because any value above about 2,147,483 seconds would overflow int. Same-year times
     * 0, 1 or 2 days old get today, yesterday or the day before yesterday; others get yyyy-MM-dd.
     * Because DAY_OF_YEAR is compared only within one year, a time from the previous calendar year
     * always gets the full date.
     */
    public String formatDate(int time) {
        SimpleDateFormat format = new SimpleDateFormat("dd");
        String s = null;
        long timeMillis = (long) time * 1000;
        long currentTime = System.currentTimeMillis();
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(timeMillis);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(currentTime);

        int day1 = timeCalendar.get(Calendar.DAY_OF_YEAR);
        int day2 = nowCalendar.get(Calendar.DAY_OF_YEAR);

        if (timeCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)) {
            format.applyPattern("yyyy-MM-dd");
            s = format.format(new Date(timeMillis));
        } else {
            switch (day2 - day1) {
                case 0:
                    s = "今天";
                    break;
                case 1:
                    s = "昨天";
                    break;
                case 2:
                    s = "前天";
                    break;
                default:
                    format.applyPattern("yyyy-MM-dd");
                    s = format.format(new Date(timeMillis));
                    break;
            }
        }
        return s;
    }

    /**
     * 列表点击事件
     */
    SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Non-VIP users can open only free rows; locked rows send them to the VIP page. VIP
            // users can open any row.
            if (!UserPrefs.isVip(context)) {
                if (userList.get(position).is_free == 1) {
                    TaInfoActivity.startFromMeetMe(context, userList.get(position).user_id, true);
                } else {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("sort", 2);
                    ActivityRouter.openForResult(MeetMeActivity.this, ActivityRoutes.vipPage, param, 0x1111, -1);
                }
            } else {
                TaInfoActivity.startFromMeetMe(context, userList.get(position).user_id, true);
            }
        }
    };

    /**
     * Nothing in this class posts to the handler; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    /**
     * Maps each date label to the smallest adapter position seen with that date, which is where
     * its header is drawn.
     */
    private HashMap<String, Integer> dateHeaderPositions = new HashMap<>();
    private RecyclerView.ItemDecoration dateDecoration = new RecyclerView.ItemDecoration() {

        // Header height in pixels; getItemOffsets reserves exactly this space above a header row,
        // and drawHeader fills it.
        private int headerHeight = ViewUtils.dpToPx(46);

        // position is a child index in parent, not an adapter position. getChildAt returns null
        // for an index that is not on screen, including a negative one, so headers for rows
        // scrolled away are skipped.
        private void drawHeader(@NonNull Canvas c, @NonNull RecyclerView parent, int position, String date) {
            View v = parent.getChildAt(position);
            if (v == null) return;

            int paddingLeft = parent.getPaddingLeft();
            int paddingRight = parent.getWidth() - parent.getPaddingRight();
            int margin = 0;
            if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                margin = ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin;
            }
            // The header sits directly above the child's visible top. The top margin is
            // subtracted and the current translation added so it follows item animations.
            int bottom = v.getTop() - margin + Math.round(v.getTranslationY());
            int top = bottom - headerHeight;

            Rect rect = new Rect(paddingLeft, top, paddingRight, bottom);
            // 计算文本绘制位置
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the text vertically: with rect 0..46 and font metrics top -38, bottom 10,
            // the baseline is (46 + 0 + 38 - 10) / 2 = 37.
            int baseline = (rect.bottom + rect.top - fm.bottom - fm.top) / 2;
            paint.setColor(0xfff7f7f7);
            c.drawRect(rect, paint);
            paint.setColor(0xff222222);
            c.drawText(date, paddingLeft + ViewUtils.dpToPx(32), baseline, paint);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (state.getItemCount() < 1) return;

            // item 的下标
            int position = parent.getChildLayoutPosition(view);
            // The blank header view (position 0) and the footer (past userList.size()) never get a
            // date header.
            if (position < recyclerView.getHeaderItemCount() || position > userList.size()) {
                outRect.top = 0;
                return;
            }
            outRect.top = 0;
            String date = formatDate(userList.get(position - 1).add_time);
            if (dateHeaderPositions.containsKey(date)) {
                if (position <= dateHeaderPositions.get(date)) {
                    outRect.top = headerHeight;
                    dateHeaderPositions.put(date, position);  // 更新日期对应的下标
                } else {
                    outRect.top = 0;
                }
            } else {
                dateHeaderPositions.put(date, position);
                outRect.top = headerHeight;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            if (state.getItemCount() < 1) return;

            // 绘制分隔线
            for (int j = 1; j < parent.getChildCount() - recyclerView.getFooterItemCount(); j++) {
                View child = parent.getChildAt(j);
                int childWidth = child.getWidth();
                int childHeight = child.getHeight();
                paint.setColor(0xffe5e5e5);
                c.drawLine(ViewUtils.dpToPx(142), child.getTop() + childHeight, childWidth, child.getTop() + childHeight, paint);
            }

            // 获取当前第一个可见的 item
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int firstRecyclerItem = layoutManager.findFirstVisibleItemPosition();

            // 绘制日期分割条
            for (String date : dateHeaderPositions.keySet()) {
                int i = dateHeaderPositions.get(date);
                if (!TextUtils.isEmpty(date)) {
                    drawHeader(c, parent, i - firstRecyclerItem, date);
                }
            }
        }
    };

    private MenuClickListener menuItemClickListener = new MenuClickListener() {
        @Override
        public void onMenuItemClick(SwipeMenuClickEvent menuClickEvent) {
            StatHelper.onEventRes(context, StringRes2.statMenuClick);
            recyclerView.closeMenu();

            final int adapterPosition = menuClickEvent.getAdapterPosition();
            if (!UserPrefs.isVip(context)) {
                if (userList.get(adapterPosition).is_free == 1) {
                    presenter.restoreUser(userList.get(adapterPosition).user_id, adapterPosition);
                } else {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("sort", 2);
                    ActivityRouter.openForResult(MeetMeActivity.this, ActivityRoutes.vipPage, param, 0x1111, -1);
                }
            } else {
                presenter.restoreUser(userList.get(adapterPosition).user_id, adapterPosition);
            }
        }
    };

    // 创建菜单：
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int swipeWidth = getResources().getDimensionPixelSize(DimenIds.swipeMenuWidth);

            // 右侧Menus
            MenuItemConfig acceptItem = new MenuItemConfig(context)
                    .setBackground(DrawableIds.swipeMenuBackground)
                    .setText("忽略").setTextColor(Color.WHITE).setTextSize(15).setWidth(swipeWidth).setHeight(-1);
            rightMenu.addMenuItem(acceptItem);
        }
    };

    private MeetTaManager.MeetTaListener meetTaListener = new MeetTaManager.MeetTaListener() {
        @Override
        public void onSuccess(View view, MeetTaInfo info) {
            // Only relation 2 removes a row. The user_id string is compared with choice_id, and
            // only the first match is removed.
            if (info.relation == 2) {
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).user_id.equals(String.valueOf(info.choice_id))) {
                        removeItem(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(View view, String error, MeetTaInfo info) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x1111 && resultCode == 0x1110 && data != null
                && data.getBooleanExtra("is_pay_success", false)) {
            UserPrefs.setVip(MeetMeActivity.this, true);
            presenter.refresh();
        }
    }

    @Override
    public void onRestored(int position) {
        EventBus.getDefault().post(new EventMessage(EventId.MATCH_SUCCESS, true, userList.get(position).user_id));
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userList.get(position).user_id);
        bundle.putInt("is_new_match", 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", bundle);
        ActivityRouter.open(context, ActivityRoutes.matchResultPage, params);
        removeItem(position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatHelper.onEventRes(context, StringRes2.statBack);
    }

    @Override
    public void showUsers(ArrayList<OpusDetailInfo.OpusUserinfo> newUserList) {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        dateHeaderPositions.clear();
        footerView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        if (newUserList == null || newUserList.size() < 1) {
            showEmptyState();
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The banner is shown only while a locked row exists and the user is not VIP.
        if (hasLockedUsers(newUserList)) {
            vipBanner.setVisibility(View.VISIBLE);
        } else {
            vipBanner.setVisibility(View.GONE);
        }

        recyclerView.setLoadingState(false, true);
        refreshLayout.setRefreshing(false);
        userList.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        userList.addAll(newUserList);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Resets the paging cursor to the last row of the new first page.
        lastId = newUserList.get(newUserList.size() - 1).id;

        // 清空缓存的被喜欢信息并发通知
        AppCache.saveBeLikeInfo(context, null);
        NotificationCenter.getInstance().notifyBeLike(null);

        // Caches the list that initRecyclerView shows on the next start.
        AppCache.saveMeetMe(context, newUserList);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == vipBanner) {
            long currentTimeMillis = System.currentTimeMillis();
            // Taps on the banner within 1000 ms of the last accepted tap are dropped;
            // lastClickTime starts at 0, so the first tap always passes.
            if (currentTimeMillis - lastClickTime > 1000) {
                lastClickTime = currentTimeMillis;
                StatHelper.onEventRes(context, StringRes2.statVipBanner);
                HashMap<String, Object> param = new HashMap<>();
                param.put("sort", 2);
                ActivityRouter.openForResult(this, ActivityRoutes.vipPage, param, 0x1111, -1);
            }
        } else if (v == homeButton) {
            // Home is handled by posting TO_MAIN_PAGE rather than starting an activity here.
            EventBus.getDefault().post(new EventMessage(EventId.TO_MAIN_PAGE, ActivityRoutes.mainPage));
        }
    }

    @Override
    public void onRefreshDone() {

    }

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityMeetMe);
        StatusBarUtil.fitStatusBarLight(this);
        context = this;
        initViews();
        initPaint();
        initRecyclerView();
        bindListeners();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        dateHeaderPositions.clear();
        recyclerView.removeItemDecoration(dateDecoration);
        adapter.setOnItemClickListener(null);
        adapter.refreshVisibleHolders(recyclerView);
        MeetTaManager.getInstance().removeListener(meetTaListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
