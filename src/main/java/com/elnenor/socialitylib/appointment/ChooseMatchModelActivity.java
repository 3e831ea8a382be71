/*
 * Full-screen picker between two match modes, shown as pages of a ViewPager: page 0 is date mode
 * (mode 1) and page 1 is friend mode (mode 2). onCreate reads the current mode from the
 * "persontype" extra, builds the two ModeItems, binds the views, installs the adapter and
 * background blending, then moves to the current page and tightens margins. Tapping a page's
 * button, once the login and profile checks pass, finishes with RESULT_OK and the chosen mode in a
 * "mode" extra. Date mode also needs an emotion and a favorite set; if either is missing, an edit
 * dialog opens and its success returns mode 1.
 */
package com.elnenor.socialitylib.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.stat.StatHelper;
import app.res.AnimRes2;
import core.app.social.App;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.mineedit.EditEmotionDialogView;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;

import java.util.ArrayList;

public class ChooseMatchModelActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rootLayout;
    TextView cancelButton, titleView;
    ViewPager viewPager;
    // 1 约会模式, 2 朋友模式
    int mode = 2;
    /**
     * One entry per page, in page order (0 date, 1 friend); it must be built before the adapter is
     * set, because getCount reads its size.
     */
    ArrayList<ModeItem> items;
    LayoutInflater inflater;
    /**
     * This activity, stored in onCreate for the login and preference checks in the page click
     * handler.
     */
    private Context context;

    /**
     * Passes only if the user has filled in their info and has an avatar; otherwise it shows the
     * prompt anchored on rootLayout and returns false.
     */
    private boolean canProceed() {
        if (UserPrefs.isFillInfo(this) && UserPrefs.hasAvatar(this))
            return true;
        DialogUtils.checkSmallWindowAndAvatar(this, rootLayout);
        return false;
    }

    /**
     * On success this returns date mode exactly like a direct pick. onFail does nothing, so the
     * picker stays open. Dismissing the popup releases the dialog view's presenter whether or not
     * the edit succeeded.
     */
    private void showEditEmotionDialog() {
        CallbackPopup popup = new CallbackPopup(this);
        EditEmotionDialogView editEmotionDialogView = new EditEmotionDialogView(this);
        editEmotionDialogView.setEditEmotionCallback(new EditEmotionDialogView.EditEmotionCallback() {
            @Override
            public void onSuccess() {
                mode = 1;
                StatHelper.onEventRes(ChooseMatchModelActivity.this, App.choose_date_mode);
                Intent intent = new Intent();
                intent.putExtra("mode", mode);
                setResult(RESULT_OK, intent);
                finishWithAnimation();
            }

            @Override
            public void onFail() {

            }
        });
        popup.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                editEmotionDialogView.releasePresenter();
            }
        });
        popup.show2(rootLayout, editEmotionDialogView);
    }

    /**
     * overridePendingTransition comes right after finish so the close animation applies to this
     * exit.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(AnimRes2.close_enter, AnimRes2.close_exit);
    }

    /**
     * Display data for one page; selected marks the mode passed in, and textColor colours the
     * title and the unselected button label.
     */
    class ModeItem {
        public int icon;
        public String title;
        public String subtitle;
        public String hint;
        public boolean selected;
        public int textColor;
    }

    /**
     * Each page is inflated fresh from items; because the page view is its own key object,
     * isViewFromObject is a simple identity check.
     */
    class ModePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with no parent and added to the container at the end, as the PagerAdapter
            // contract expects.
            LinearLayout view = (LinearLayout) inflater.inflate(ResourceIds.resIdSmallV2, null);
            ImageView icon = view.findViewById(IdRes2.icon);
            TextView title = view.findViewById(IdRes2.title);
            TextView subtitle = view.findViewById(IdRes2.subtitle);
            // The button layout is expected to hold an indicator at child 0 and a TextView label
            // at child 1.
            final LinearLayout parent = view.findViewById(IdRes2.select_btn);
            parent.setOnTouchListener(ViewUtils.createPressScaleListener(0.9f));
            ((TextView) parent.getChildAt(1)).setTextColor(items.get(position).textColor);
            // Position 1 uses the friend backgrounds and every other position uses the date ones;
            // a selected item shows the indicator and a white label.
            if (position == 1) {
                if (items.get(position).selected) {
                    parent.setBackgroundResource(DrawableIds.bg_friend_mode_selected);
                    parent.getChildAt(0).setVisibility(View.VISIBLE);
                    ((TextView) parent.getChildAt(1)).setTextColor(0xffffffff);
                } else {
                    parent.getChildAt(0).setVisibility(View.GONE);
                    parent.setBackgroundResource(DrawableIds.bg_friend_mode_normal);
                    ((TextView) parent.getChildAt(1)).setTextColor(items.get(position).textColor);
                }
                ((TextView) parent.getChildAt(1)).setText(items.get(position).hint);
            } else {
                if (items.get(position).selected) {
                    parent.setBackgroundResource(DrawableIds.bg_date_mode_selected);
                    parent.getChildAt(0).setVisibility(View.VISIBLE);
                    ((TextView) parent.getChildAt(1)).setTextColor(0xffffffff);
                } else {
                    parent.getChildAt(0).setVisibility(View.GONE);
                    parent.setBackgroundResource(DrawableIds.bg_date_mode_normal);
                    ((TextView) parent.getChildAt(1)).setTextColor(items.get(position).textColor);
                }
                ((TextView) parent.getChildAt(1)).setText(items.get(position).hint);
            }
            icon.setImageResource(items.get(position).icon);
            title.setText(items.get(position).title);
            title.setTextColor(items.get(position).textColor);
            subtitle.setText(items.get(position).subtitle);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Short-circuiting means canProceed, and its prompt, runs only after the login
                    // check passes.
                    if (LoginChecker.checkLogin(context) && canProceed()) {
                        if (position == 0) {
                            // An emotion id of "0" or a favorite id of 0 counts as not set; the
                            // dialog then opens and its callback returns the result instead.
                            if (UserPrefs.getEmotionId(context).equals("0") || UserPrefs.getFavoriteId(context) == 0) {
                                showEditEmotionDialog();
                                return;
                            } else {
                                mode = 1;
                                StatHelper.onEventRes(ChooseMatchModelActivity.this, App.choose_date_mode);
                            }
                        } else {
                            mode = 2;
                            StatHelper.onEventRes(ChooseMatchModelActivity.this, App.choose_friend_mode);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("mode", mode);
                        setResult(RESULT_OK, intent);
                        finishWithAnimation();
                    }
                }
            });
            container.addView(view);
            return view;
        }
    }

    /**
     * Records the leave event whenever the activity is destroyed, on every exit path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatHelper.onEventRes(this, App.leave_choose_match_model);
    }

    /**
     * Back finishes with the close animation but sets no result, so the caller gets
     * RESULT_CANCELED, just as with the cancel button.
     */
    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            setResult(RESULT_CANCELED, null);
            finishWithAnimation();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_choose_match_model);
        StatusBarUtil.setTransparentFlags(this);
        inflater = LayoutInflater.from(this);
        context = this;
        // Order matters: items must exist before setupViewPager installs the adapter, and
        // bindViews must run before the steps that use the views.
        loadModes(getIntent());
        bindViews();
        setupViewPager();
        adjustLayout();
    }

    private void adjustLayout() {
        // Mode 1 stays on the default page 0. Any other value from the extra also stays on page 0,
        // with neither item selected.
        if (mode == 2)
            viewPager.setCurrentItem(1, true);
        // Only screens that are not tall without a navigation bar get the tighter layout.
        if (! ViewUtils.isTallScreenNoNavBar(this)) {
            LinearLayout.LayoutParams layoutParams;
            layoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            // Integer division quarters the margin, for example 40 px becomes 10 px.
            layoutParams.bottomMargin = layoutParams.bottomMargin / 4;
            cancelButton.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // scaleDensity(120) sets the title's top margin from a fixed value, replacing the one
            // from the layout.
            layoutParams.topMargin = ViewUtils.scaleDensity(120);
            titleView.setLayoutParams(layoutParams);
        }
    }

    private void loadModes(Intent data) {
        if (data != null)
            mode = data.getIntExtra("persontype", mode);
        items = new ArrayList<>();
        ModeItem item = new ModeItem();
        item.icon = DrawableIds.ic_match_date;
        item.title = "约会";
        item.subtitle = "找到最合适的恋人";
        if (mode == 1) {
            item.hint = "已选择约会模式";
            item.selected = true;
        } else {
            item.hint = "选择约会模式";
            item.selected = false;
        }
        item.textColor = 0xffffa6ba;
        items.add(item);
        item = new ModeItem();
        item.icon = DrawableIds.ic_match_friend;
        item.title = "朋友";
        item.subtitle = "遇见最暖心的朋友";
        if (mode == 2) {
            item.hint = "已选择朋友模式";
            item.selected = true;
        } else {
            item.hint = "选择朋友模式";
            item.selected = false;
        }
        item.textColor = 0xffffc45d;
        items.add(item);
    }

    private void setupViewPager() {
        viewPager.setAdapter(new ModePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At rest the background uses the page's solid colour. While dragging, the two
                // colours are blended by positionOffset, so 0.5 gives the halfway colour.
                if (positionOffset == 0) {
                    if (position == 0) rootLayout.setBackgroundColor(0xffffaac6);
                    else rootLayout.setBackgroundColor(0xfffdcb6c);
                } else {
                    rootLayout.setBackgroundColor(ViewUtils.blendColors(
                            0xffffaac6, 0xfffdcb6c, positionOffset));
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The click goes to this activity's onClick, which acts only when the view is
        // cancelButton.
        cancelButton.setOnClickListener(this);
        // Cancel shrinks to 0.8 while pressed, more than the 0.9 used on the mode buttons.
        cancelButton.setOnTouchListener(ViewUtils.createPressScaleListener((float) 0.8));
    }

    private void bindViews() {
        // These IDs must exist in activity_choose_match_model, because later steps use the fields
        // without null checks.
        viewPager = (ViewPager) findViewById(IdRes2.view_pager);
        cancelButton = (TextView) findViewById(IdRes2.cancel_btn);
        titleView = (TextView) findViewById(IdRes2.title);
        rootLayout = findViewById(IdRes2.root_layout);
    }
}
