/*
 * Displays the membership screen: grade level, remaining like, liked and intimacy counts, VIP
 * grade and a swipeable carousel of VIP privilege cards. onCreate finds views, binds click and
 * press listeners, starts a request through UserLevelPresenter, then renders any cached LevelInfo
 * at once. Because the request result is delivered later on the main thread, showLevelInfo can run
 * twice: first from the cache, then from the presenter. Each call rebuilds the pager adapter and
 * jumps to the page for the vip_level extra, and a delayed smooth scroll to that page follows
 * startup. Help and detail controls open wallet, VIP and web explanation pages through
 * ActivityRouter.
 */
package com.elnenor.socialitylib.level;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.R;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLevelActivity extends BaseActivityV2 implements View.OnClickListener, LevelView {

    /**
     * Field initialiser runs at construction, so context is the activity itself for every later
     * use.
     */
    Context context = this;
    /**
     * Set in onCreate and used by VipPrivilegeAdapter to inflate each page.
     */
    LayoutInflater inflater;

    View rootView;
    TextView titleView;
    ImageView backButton;
    ImageView vipBadgeIcon;
    TextView levelView;
    TextView likeCountView;
    TextView intimacyCountView;
    TextView likedCountView;
    TextView vipLevelView;
    LinearLayout vipCardLayout;
    TextView gradeHelpView;
    TextView vipHelpView;
    ImageView vipDetailButton;
    ImageView gradeDetailButton;
    ViewPager viewPager;

    /**
     * Latest info shown; null until the first showLevelInfo, and both explain methods return early
     * while it is null.
     */
    LevelInfo levelInfo;
    UserLevelPresenter presenter;

    public void findViews() {
        viewPager = findViewById(R.id.level_pager);
        // The transformer shrinks and fades pages as they move off centre (see
        // ScalePagerTransformer).
        viewPager.setPageTransformer(true, new ScalePagerTransformer());
        // Keeps up to three pages on each side attached, so cards already built are retained while
        // swiping nearby.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(ViewUtils.scaleDensity(10));

        rootView = findViewById(R.id.root_layout);
        titleView = findViewById(R.id.title_text);
        backButton = findViewById(R.id.back_button);
        vipBadgeIcon = findViewById(R.id.vip_badge);
        levelView = findViewById(R.id.level_text);
        likeCountView = findViewById(R.id.like_count);
        intimacyCountView = findViewById(R.id.intimacy_count);
        likedCountView = findViewById(R.id.liked_count);
        vipLevelView = findViewById(R.id.vip_level_text);
        vipCardLayout = findViewById(R.id.vip_card_layout);
        gradeHelpView = findViewById(R.id.grade_help);
        vipHelpView = findViewById(R.id.vip_help);
        vipDetailButton = findViewById(R.id.vip_detail);
        gradeDetailButton = findViewById(R.id.grade_detail);
    }

    /**
     * Six controls share this activity as click handler, and each also gets a pressTouchListener
     * with factor 0.8f.
     */
    public void bindClickListeners() {
        backButton.setOnClickListener(this);
        gradeHelpView.setOnClickListener(this);
        vipBadgeIcon.setOnClickListener(this);
        vipHelpView.setOnClickListener(this);
        vipDetailButton.setOnClickListener(this);
        gradeDetailButton.setOnClickListener(this);
        gradeHelpView.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
        vipBadgeIcon.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
        backButton.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
        vipHelpView.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
        vipDetailButton.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
        gradeDetailButton.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
    }

    /**
     * The view is attached before the request so the success callback's getView() finds this
     * activity.
     */
    public void loadLevelInfo() {
        presenter = new UserLevelPresenter(context);
        presenter.attachView(this);
        presenter.requestLevelInfo();
    }

    private void setupLevelPage() {
        titleView.setText("会员");

        // vip_level is 1-based and defaults to 1; the page index is vipLevel - 1, so vip_level 3
        // selects page 2.
        final int vipLevel = getIntent().getIntExtra("vip_level", 1);
        vipBadgeIcon.setVisibility(View.GONE);

        LevelInfo cachedInfo = (LevelInfo) AppCache.getMineLevelInfo(context);
        if (cachedInfo != null) {
            showLevelInfo(cachedInfo);
        }

        // After 301 ms the pager smooth-scrolls to the same page; ViewPager clamps the index into
        // its page range, so 0 or too large a level lands on the first or last card.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(vipLevel - 1, true);
            }
        }, 301);
    }

    /**
     * Needs both levelInfo and its vipInfo; opens the VIP web page route with the VIP explanation
     * URL and a fixed title.
     */
    private void showVipExplain() {
        if (levelInfo == null || levelInfo.vipInfo == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("loadUrl", levelInfo.vipInfo.vip_explain_url);
        params.put("title", "什么是VIP等级");
        ActivityRouter.open(context, ActivityRoutes.VIP_WEB_PAGE, params);
    }

    /**
     * Returns while no info has been shown; otherwise opens the general WEB_PAGE route with the
     * grade explanation URL.
     */
    private void showGradeExplain() {
        if (levelInfo == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("loadUrl", levelInfo.gradeInfo.grade_explain_url);
        params.put("title", "什么是普通等级");
        ActivityRouter.open(context, ActivityRoutes.WEB_PAGE, params);
    }

    /**
     * Dispatch is by view identity: gradeHelpView opens the wallet for the stored user id,
     * vipHelpView the VIP page; a click from a view with no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == gradeHelpView) {
            WalletLauncher.openWallet(context, UserPrefs.getUserId(context));
        } else if (v == vipHelpView) {
            ActivityRouter.open(context, ActivityRoutes.VIP_PAGE, null);
        } else if (v == vipDetailButton) {
            showVipExplain();
        } else if (v == gradeDetailButton) {
            showGradeExplain();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_level);

        inflater = LayoutInflater.from(context);
        StatusBarUtil.applyStatusBar(this);

        // findViews must come first because the following steps dereference its fields.
        findViews();
        bindClickListeners();
        loadLevelInfo();
        setupLevelPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showLevelInfo(LevelInfo info) {
        levelInfo = info;
        // E.g. grade 5 shows "LV.5".
        levelView.setText("LV." + info.gradeInfo.grade);

        // The still_* fields are numeric strings parsed with Integer.valueOf. A count is written
        // and highlighted only when it is above zero; otherwise the layout's own text and colour
        // are shown.
        showStillCount(likeCountView, info.gradeInfo.still_like + "");
        showStillCount(likedCountView, info.gradeInfo.still_liked + "");
        showStillCount(intimacyCountView, info.gradeInfo.still_intimacy + "");

        // The card background changes only for a grade above 0 and is not set back by a later call
        // with grade 0.
        vipLevelView.setText("VIP" + info.vipInfo.vip_grade);
        if (info.vipInfo.vip_grade > 0) {
            vipCardLayout.setBackgroundResource(R.drawable.vip_card_background);
        }

        // A new adapter per call rebuilds every card from the fresh list, and the page is then set
        // without animation to vip_level - 1.
        viewPager.setAdapter(new VipPrivilegeAdapter(info.vipInfo.vipPrivilege));
        viewPager.setCurrentItem(getIntent().getIntExtra("vip_level", 1) - 1, false);
    }

    /**
     * On first use the view's tag stores its layout text and colours as Object[]{text, colors};
     * later calls restore from that tag, so a count dropping to 0 shows the layout's original
     * text, not the last number.
     */
    private void showStillCount(TextView view, String count) {
        if (view.getTag() == null) {
            view.setTag(new Object[]{view.getText(), view.getTextColors()});
        }
        // E.g. "5" is written highlighted and "0" restores the defaults; a non-numeric string
        // makes Integer.valueOf throw NumberFormatException.
        if (Integer.valueOf(count) > 0) {
            view.setText(count);
            view.setTextColor(getResources().getColor(R.color.level_highlight));
        } else {
            Object[] defaults = (Object[]) view.getTag();
            view.setText((CharSequence) defaults[0]);
            view.setTextColor((ColorStateList) defaults[1]);
        }
    }

    /**
     * One page per VipPrivilege; instantiateItem returns the page view itself as the key, which is
     * why isViewFromObject compares identity and destroyItem removes that view.
     */
    class VipPrivilegeAdapter extends PagerAdapter {

        ArrayList<LevelInfo.VipPrivilege> privileges;

        public VipPrivilegeAdapter(ArrayList<LevelInfo.VipPrivilege> privileges) {
            this.privileges = privileges;
        }

        @Override
        public int getCount() {
            return privileges.size();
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
            // Inflated without a parent; the container adds it just before returning.
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_user_level_grid_item, null);
            // Positions 0 to 2 get their own card backgrounds; later positions keep the layout's
            // background.
            switch (position) {
                case 0:
                    root.setBackgroundResource(R.drawable.privilege_card_background_1);
                    break;
                case 1:
                    root.setBackgroundResource(R.drawable.privilege_card_background_2);
                    break;
                case 2:
                    root.setBackgroundResource(R.drawable.privilege_card_background_3);
                    break;
            }
            TextView titleView = root.findViewById(R.id.privilege_title);
            TextView conditionView = root.findViewById(R.id.upgrade_condition);
            titleView.setText(privileges.get(position).title);
            conditionView.setText(privileges.get(position).upgrade_condition);
            LinearLayout iconLayout = root.findViewById(R.id.privilege_container);
            // Rows are added only if the freshly inflated container has no children; each row is
            // an icon (120 x 64, scaled) followed by a white 13dp title.
            if (iconLayout.getChildCount() <= 0) {
                for (int i = 0; i < privileges.get(position).privilege.size(); i++) {
                    LinearLayout itemLayout = new LinearLayout(context);
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams holdLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holdLayoutParams.leftMargin = ViewUtils.scaleDensity(34);
                    // The first row sits 30 below the container top, later rows 56 below the
                    // previous one, all scaled by scaleDensity.
                    holdLayoutParams.topMargin = (i == 0) ? ViewUtils.scaleDensity(30) : ViewUtils.scaleDensity(56);
                    iconLayout.addView(itemLayout, holdLayoutParams);

                    ImageView iconView = new ImageView(context);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                            ViewUtils.scaleDensity(120), ViewUtils.scaleDensity(64));
                    itemLayout.addView(iconView, iconParams);

                    TextView iconTextView = new TextView(context);
                    LinearLayout.LayoutParams iconTextParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    iconTextParams.leftMargin = ViewUtils.scaleDensity(14);
                    iconTextParams.topMargin = ViewUtils.scaleDensity(30);
                    iconTextView.setGravity(Gravity.CENTER);
                    iconTextView.setIncludeFontPadding(false);
                    iconTextView.setTextColor(Color.WHITE);
                    iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    itemLayout.addView(iconTextView, iconTextParams);

                    // Glide loads the icon asynchronously with a cross-fade, so rows show before
                    // their images arrive.
                    Glide.with(context)
                            .load(privileges.get(position).privilege.get(i).icon)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(iconView);
                    iconTextView.setText(privileges.get(position).privilege.get(i).title);
                }
            }
            container.addView(root);
            return root;
        }

    }

    /**
     * Shrinks and dims pages as they leave the centre and pulls neighbours inwards so their edges
     * peek in beside the current card.
     */
    public class ScalePagerTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position >= -1 || position <= 1) {
                float h = page.getHeight();
                float w = page.getWidth();

                // position 0 is the centred page; scale falls to 1 - |position| but never below
                // 0.8, e.g. 0.1 gives 0.9 and anything from 0.2 outward gives 0.8.
                float scaleFactor = Math.max(0.8f, 1 - Math.abs(position));
                float vMargin = h * (1 - scaleFactor) / 2;
                float hMargin = w * (1 - scaleFactor) / 2;
                float translationX;

                page.setPivotY(0.5f * h);
                page.setPivotX(0.5f * w);

                // Left pages shift right and right pages shift left; with w 1000, h 500 and scale
                // 0.8, hMargin 100 and vMargin 50 give 100 - 25 = 75 px towards the centre.
                if (position < 0) {
                    translationX = hMargin - vMargin / 2;
                } else {
                    translationX = -hMargin + vMargin / 2;
                }
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                page.setTranslationX(translationX);
                // The formula reduces to alpha equal to scaleFactor, from 1 at the centre down to
                // 0.8.
                page.setAlpha(0.8f + (scaleFactor - 0.8f) / (1 - 0.8f) * (1 - 0.8f));
            }
        }

    }

}
