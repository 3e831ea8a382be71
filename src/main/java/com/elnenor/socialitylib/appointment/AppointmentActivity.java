/*
 * Hosts the social centre's four tab pages in one container and keeps at most one of them shown.
 * selectTab is the only path that changes pages: it looks each page up by its tag, adds the page
 * on first use through createTab or shows it, hides the rest, and records currentTab.
 * onSaveInstanceState stores currentTab and onCreate restores it. Taps, TO_MAIN_PAGE events and
 * outside callers all go through selectTab, and while inputLocked is set, tab taps and Back are
 * ignored. The EventBus subscription lasts from onCreate to onDestroy. A link extra is routed once
 * per intent, both at creation and in onNewIntent.
 */
package com.elnenor.socialitylib.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.UrlRouter;
import app.dialog.UserPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnenor.socialitylib.R;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home of the social centre (opened by SocialCenterManager events 9001/9002): four tabs -
 * match cards, discovery, chats and matches, me - over one container, a link handed with the
 * opening is routed once the home is up.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {
    public static final int TAB_APPOINTMENT = 0;
    public static final int TAB_DISCOVERY = 1;
    public static final int TAB_MATCH_LIST = 2;
    public static final int TAB_MINE = 3;

    /**
     * Index i of TAGS, TAB_CLASSES and tabs refers to the same tab, matching the TAB_ constants.
     */
    private static final String[] TAGS = {"tab_appointment", "tab_discovery", "tab_match_list", "tab_mine"};
    private static final String KEY_TAB = "current_tab";
    /**
     * Loaded by name in createTab, so a class that cannot be built only blanks its own tab.
     */
    private static final String[] TAB_CLASSES = {
            "com.elnenor.socialitylib.appointment.AppointmentFragment",
            "com.elnenor.socialitylib.discovery.DiscoveryFragment",
            "com.elnenor.socialitylib.engagementlist.MatchListFragment",
            "com.elnenor.socialitylib.mine.MineFragmentV2"};

    private final View[] tabs = new View[4];
    private TextView discoveryCount;
    private View mineDot;
    private ImageView mineAvatar;
    /**
     * Stays -1 until the first selectTab, so that first call is never skipped as a repeat of the
     * shown tab.
     */
    private int currentTab = -1;
    private boolean inputLocked;
    /**
     * Wall-clock time, in milliseconds, of the last Back press that showed the exit toast.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_appointment);
        tabs[TAB_APPOINTMENT] = findViewById(R.id.social_tab_match);
        tabs[TAB_DISCOVERY] = findViewById(R.id.social_tab_discovery);
        tabs[TAB_MATCH_LIST] = findViewById(R.id.social_tab_chats);
        tabs[TAB_MINE] = findViewById(R.id.social_tab_mine);
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        discoveryCount = findViewById(R.id.social_discovery_count);
        mineDot = findViewById(R.id.social_mine_dot);
        mineAvatar = findViewById(R.id.social_tab_mine_avatar);

        // After recreation the saved tab is used. super.onCreate has already restored the pages
        // with their tags, so selectTab shows the restored page instead of adding a copy.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(KEY_TAB, TAB_APPOINTMENT) : TAB_APPOINTMENT;
        selectTab(tab);
        refreshAvatarTab();
        // Registered after the first selectTab and the avatar refresh, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        SocialCenterManager.getInstance().notifyDataReceived(null);
        // A link in the opening intent is routed only after the home is set up.
        routeLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        routeLink(intent);
    }

    private void routeLink(Intent intent) {
        if (intent == null) return;
        String link = intent.getStringExtra(SocialCenterExtras.linkKey);
        if (!TextUtils.isEmpty(link)) {
            // The extra is removed before routing, so handling the same intent again finds no link
            // and does not route it twice.
            intent.removeExtra(SocialCenterExtras.linkKey);
            UrlRouter.getInstance().handleUrl(this, link);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown tab index, which onCreate uses as the starting tab.
        outState.putInt(KEY_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tab taps are dropped while input is locked.
        if (inputLocked) return;
        for (int i = 0; i < tabs.length; i++) {
            // The tapped view is matched by identity against the four tab views, and its index is
            // the tab.
            if (v == tabs[i]) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * A tab page that started another page through this activity (the social centre's events carry
     * the activity) gets its answer: the shown tab's fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no tab shown yet (currentTab is -1), the result goes only to super.
        Fragment page = currentTab < 0 ? null : getSupportFragmentManager().findFragmentByTag(TAGS[currentTab]);
        if (page != null) page.onActivityResult(requestCode, resultCode, data);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void selectTab(int index) {
        // Out-of-range indexes and the tab already shown are ignored. For example, selectTab(4) or
        // selectTab(currentTab) returns at once.
        if (index < 0 || index >= tabs.length || index == currentTab) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Example: going from tab 0 to tab 2 when page 2 was never opened, tab_match_list is not
        // found and gets added, tab_appointment is hidden, and pages 1 and 3 are skipped if
        // absent. Pages are hidden, never removed, so each keeps its state.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.social_home_container, createTab(i), TAGS[i]);
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            tabs[i].setSelected(i == index);
        }
        // Commits synchronously, so the page can be found by tag right away. Allowing state loss
        // lets a switch go through even after the state was saved, though such a switch is then
        // missing from the saved state.
        ft.commitNowAllowingStateLoss();
        // Set only after the commit; onActivityResult and getCurrentTab read it.
        currentTab = index;
        setTabTextSelected(index);
    }

    private void setTabTextSelected(int index) {
        // The label ids are in the same tab order; any id not found in the layout is skipped.
        int[] ids = {R.id.social_tab_match_text, R.id.social_tab_discovery_text, R.id.social_tab_chats_text, R.id.social_tab_mine_text};
        for (int i = 0; i < ids.length; i++) {
            View t = findViewById(ids[i]);
            if (t != null) t.setSelected(i == index);
        }
    }

    /**
     * The tab pages by class name (match cards, discovery, chats, me). A page whose class is
     * not in this build shows an empty tab, so the home stays usable.
     */
    private Fragment createTab(int index) {
        try {
            // Built through the FragmentFactory from the class name, with no arguments.
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), TAB_CLASSES[index]);
        } catch (Fragment.InstantiationException e) {
            Log.e("AppointmentActivity", "tab page not available: " + TAB_CLASSES[index], e);
            // A blank Fragment fills the tab and carries its tag, so later selects show it instead
            // of trying again.
            return new Fragment();
        }
    }

    /**
     * While the card guide plays, the tab bar takes no taps.
     */
    public void setInputLocked(boolean locked) {
        // There is no timeout: until the caller unlocks it, tab taps and Back stay ignored.
        inputLocked = locked;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void resetMineTips() {
        mineDot.setVisibility(View.GONE);
    }

    public void showMineTips() {
        mineDot.setVisibility(View.VISIBLE);
    }

    public void clearDiscoveryCount() {
        discoveryCount.setText("");
        discoveryCount.setVisibility(View.GONE);
    }

    public void setDiscoveryCount(int count) {
        // Zero or below hides the badge. For example, 5 shows "5" and 150 shows "99+".
        if (count <= 0) {
            clearDiscoveryCount();
        } else {
            discoveryCount.setText(count > 99 ? "99+" : String.valueOf(count));
            discoveryCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Me tab shows the user's avatar once one is known.
     */
    public void refreshAvatarTab() {
        String icon = UserPrefs.getUserIcon(this);
        // With no stored icon, the avatar view is hidden.
        if (TextUtils.isEmpty(icon)) {
            mineAvatar.setVisibility(View.GONE);
            return;
        }
        mineAvatar.setVisibility(View.VISIBLE);
        try {
            // The image is cropped to a circle. Any throwable from the load is printed, and the
            // view stays shown.
            Glide.with(this).load(icon).apply(RequestOptions.circleCropTransform()).into(mineAvatar);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message == null || message.getEventId() == null) return;
        if (message.getEventId() == EventId.TO_MAIN_PAGE) {
            Object[] args = message.getArgs();
            int index = TAB_APPOINTMENT;
            // The tab index is the second argument when that is an Integer, otherwise the match
            // tab. For example, args {x, 1} opens discovery, and a one-element args opens tab 0.
            // selectTab then ignores an out-of-range index.
            if (args != null && args.length > 1 && args[1] instanceof Integer) {
                index = (Integer) args[1];
            }
            selectTab(index);
        } else if (message.getEventId() == EventId.MINE_INFO_NOT_COMPLETE) {
            showMineTips();
        } else if (message.getEventId() == EventId.UPDATE_MAIN_AVATAR) {
            refreshAvatarTab();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while input is locked.
        if (inputLocked) return;
        long now = System.currentTimeMillis();
        // Two presses less than 2000 ms apart exit. For example, a press at 10000 ms shows the
        // toast and one at 11500 ms exits. One at 12500 ms would instead show the toast again and
        // restart the window.
        if (now - lastBackTime < 2000) {
            SocialCenterManager.getInstance().exitApp(this);
        } else {
            lastBackTime = now;
            Toast.makeText(this, R.string.social_press_again_exit, Toast.LENGTH_SHORT).show();
        }
    }
}
