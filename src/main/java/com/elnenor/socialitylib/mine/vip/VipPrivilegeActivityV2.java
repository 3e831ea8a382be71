/*
 * Shows the VIP privilege screen with one hand-built row per privilege inside a LinearLayout, plus
 * a member card and a buy button. onCreate binds views, starts an empty list, creates a
 * VipPresenter that requests the page, then wires clicks; onVipPageLoaded rebuilds the rows and
 * fills the card and button. For non-members, each row and the buy button open the pay route under
 * request code 0x1111, and onActivityResult requests the page again after a reported successful
 * payment. The share button opens a two-item menu whose help item depends on level info loaded
 * through the presenter.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;
import app.stat.StatHelper;

import com.elnenor.socialitylib.R;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;
import com.elnenor.socialitylib.bean.vip.VipPage;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipPrivilegeActivityV2 extends BaseActivityV2 implements VipPrivilegeView, View.OnClickListener {

    //标题栏
    private TextView titleView;
    private ImageView shareButton;

    //会员卡片
    private ImageView avatarView;
    private ImageView iconView;
    private TextView nicknameView;
    private TextView cardLabelView;
    private TextView sentenceView;

    //权益列表
    private LinearLayout privilegeContainer;
    private List<VipPage.MemberPrivilege> privilegeList;

    //购买按钮
    private LinearLayout buyLayout;
    private TextView buttonTextView, subtitleView;

    //关闭按钮
    private ImageView closeButton;

    /**
     * Created in initPresenter, before clicks are bound, because the click handlers and onDestroy
     * call it.
     */
    private VipPresenter presenter;
    /**
     * Stays null until the first page arrives, which makes an early buy click a no-op.
     */
    private VipPage vipPage;
    /**
     * Set by onLevelInfoLoaded; openVipExplain needs its vipInfo.
     */
    private LevelInfo levelInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layoutVipPrivilegeV2);
        StatusBarUtil.makeStatusBarTransparent(this);
        StatusBarUtil.applyStatusBarLight(this);
        initViews();
        initPrivilegeList();
        initPresenter();
        bindClickListeners();
    }

    public void initViews() {

        titleView = findViewById(IdRes2.titleId);
        shareButton = findViewById(IdRes2.backId);
        buttonTextView = findViewById(IdRes2.buttonTextId);
        subtitleView = findViewById(IdRes2.subtitleId);
        closeButton = findViewById(IdRes2.closeId);
        privilegeContainer = findViewById(IdRes2.privilegeListId);
        nicknameView = findViewById(IdRes2.nicknameId);
        avatarView = findViewById(IdRes2.avatarId);
        cardLabelView = findViewById(IdRes2.cardLabelId);
        sentenceView = findViewById(IdRes2.sentenceId);
        iconView = findViewById(IdRes2.iconId);
        buyLayout = findViewById(IdRes2.buyLayoutId);
        titleView.setText("");
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(DrawableIds.shareIcon);

    }

    public void bindClickListeners() {
        shareButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void initPresenter() {
        presenter = new VipPresenter(this);
        presenter.attachView(this);
        presenter.loadVipPage();
    }

    /**
     * Holds an empty list until onVipPageLoaded replaces it with the page's list.
     */
    private void initPrivilegeList() {
        if (privilegeList == null) {
            privilegeList = new ArrayList<>();
        }
    }

    @Override
    public void onVipPageLoaded(VipPage vipPage) {

        // member_card and member_button are read without null checks, so each page passed in must
        // carry both.
        this.vipPage = vipPage;

        privilegeList = vipPage.member_privilege_list;
        // Inside renderPrivileges, the card status decides whether rows get an arrow and a buy
        // action.
        renderPrivileges(privilegeList, vipPage.member_card.status);

        if (!TextUtils.isEmpty(this.vipPage.member_card.nickname)) {
            nicknameView.setText(this.vipPage.member_card.nickname);
        }

        // When the card has no avatar, the stored cartoon icon is used; with neither, the avatar
        // view is left unchanged.
        if (!TextUtils.isEmpty(this.vipPage.member_card.avatar)) {
            Glide.with(this).load(this.vipPage.member_card.avatar).into(avatarView);
        } else {
            if (!TextUtils.isEmpty(UserPrefs.getCartoonIcon(this))) {
                Glide.with(this).load(UserPrefs.getCartoonIcon(this)).into(avatarView);
            }
        }

        if (!TextUtils.isEmpty(this.vipPage.member_card.sentence)) {
            sentenceView.setText(this.vipPage.member_card.sentence);
        }

        if (!TextUtils.isEmpty(this.vipPage.member_card.icon_x3)) {
            Glide.with(this).load(this.vipPage.member_card.icon_x3).into(iconView);
        }

        // Status 1 counts as an active membership, as the buy click's toast also assumes; with an
        // empty title, the stored VIP flag is not touched at all.
        if (!TextUtils.isEmpty(this.vipPage.member_button.title)) {
            if (this.vipPage.member_card.status == 1) {
                UserPrefs.setVip(this,true);
                // For a member title like "A\nB", the button shows "A", and "B" fills the subtitle
                // and overwrites the sentence set above. A title without a second non-empty line
                // only sets the button text.
                String[] titleArr = this.vipPage.member_button.title.split("\n");
                buttonTextView.setText(titleArr[0]);
                if (titleArr.length > 1 && !TextUtils.isEmpty(titleArr[1])) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(titleArr[1]);
                    sentenceView.setText(titleArr[1]);
                }
            } else {
                // Non-members get the whole title on the button and a hidden subtitle.
                UserPrefs.setVip(this,false);
                buttonTextView.setText(this.vipPage.member_button.title);
                subtitleView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds every row from the list; a null list leaves the current rows in place. Removing all
     * views first keeps a reload after payment from adding a second set of rows.
     */
    private void renderPrivileges(List<VipPage.MemberPrivilege> privilegeList, int status) {
        if (privilegeList != null) {
            privilegeContainer.removeAllViews();
            for (VipPage.MemberPrivilege privilege : privilegeList) {

                // Each row spans the container width with a 21 dp gap below it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = ViewUtils.dpToPx(this,21);
                // Inflated with no parent, so the params passed to addView set its width and
                // margin.
                View view = LayoutInflater.from(this).inflate(ResourceIds.layoutVipPrivilegeItem,null);
                ImageView icon = view.findViewById(IdRes2.itemIconId);
                TextView title = view.findViewById(IdRes2.itemTitleId);
                TextView sentence = view.findViewById(IdRes2.itemSentenceId);
                ImageView arrow = view.findViewById(IdRes2.itemArrowId);
                RelativeLayout layout = view.findViewById(IdRes2.itemLayoutId);
                // Added before its fields are filled; an empty title, sentence or icon leaves the
                // item layout's defaults.
                privilegeContainer.addView(view,lp);
                if (!TextUtils.isEmpty(privilege.title)) {
                    title.setText(privilege.title);
                }
                if (!TextUtils.isEmpty(privilege.sentence)) {
                    sentence.setText(privilege.sentence);
                }
                if (!TextUtils.isEmpty(privilege.icon_x3)) {
                    Glide.with(this).load(privilege.icon_x3).into(icon);
                }
                // Members see rows with no arrow and no tap action; for others, the whole row
                // layout opens the pay route.
                if (status == 1) {
                    arrow.setVisibility(View.GONE);
                    layout.setOnClickListener(null);
                } else {
                    arrow.setVisibility(View.VISIBLE);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only sorts 1 to 5 log a stat event. For example, sort 3 logs
                            // eventPrivilege3, then the pay route opens with sort 3 under request
                            // code 0x1111, the code onActivityResult watches.
                            int sort = privilege.sort;
                            switch (sort) {
                                case 1:
                                    StatHelper.onEventRes(VipPrivilegeActivityV2.this, StringRes2.eventPrivilege1);
                                    break;
                                case 2:
                                    StatHelper.onEventRes(VipPrivilegeActivityV2.this, StringRes2.eventPrivilege2);
                                    break;
                                case 3:
                                    StatHelper.onEventRes(VipPrivilegeActivityV2.this, StringRes2.eventPrivilege3);
                                    break;
                                case 4:
                                    StatHelper.onEventRes(VipPrivilegeActivityV2.this, StringRes2.eventPrivilege4);
                                    break;
                                case 5:
                                    StatHelper.onEventRes(VipPrivilegeActivityV2.this, StringRes2.eventPrivilege5);
                                    break;
                            }
                            HashMap params = new HashMap<String, Object>();
                            params.put("sort", sort);
                            ActivityRouter.openForResult(VipPrivilegeActivityV2.this, ActivityRoutes.routeKeyVipPay, params, 0x1111, -1);
                        }
                    });
                }

            }

            // A 65 dp blank view after the last row leaves empty space at the bottom of the list.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this,65f));
            View footerView = new View(this);
            footerView.setLayoutParams(lp);
            privilegeContainer.addView(footerView);
        }

    }

    @Override
    public void onLevelInfoLoaded(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    private void showShareDialog() {
        ViewUtils.hideKeyboard(this);
        // Level info is fetched if missing, while the menu shows immediately; until it arrives,
        // the help item does nothing because openVipExplain checks vipInfo.
        if (levelInfo == null || levelInfo.vipInfo == null) {
            presenter.loadLevelInfo();
        }
        BottomMenuPopup popup = new BottomMenuPopup(this);
        popup.addItem(getString(R.string.level_vip_help), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item checks the network first and closes the menu in every case.
                if (ViewUtils.isNetworkAvailable(VipPrivilegeActivityV2.this)) {
                    openVipExplain();
                } else {
                    ToastUtils.show(VipPrivilegeActivityV2.this,"当前网络不给力，请稍后再试",Toast.LENGTH_SHORT);
                }
                popup.dismiss();
            }
        });
        popup.addItem(getString(R.string.vip_menu_network), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isNetworkAvailable(VipPrivilegeActivityV2.this)) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(1, 8019));
                } else {
                    ToastUtils.show(VipPrivilegeActivityV2.this,"当前网络不给力，请稍后再试",Toast.LENGTH_SHORT);
                }
                popup.dismiss();
            }
        });
        popup.show(buttonTextView);
    }

    /**
     * Opens the web page route with the explain URL and loadtitle set to true; returns silently
     * without vipInfo.
     */
    private void openVipExplain() {
        if (levelInfo != null && levelInfo.vipInfo != null) {
            HashMap params = new HashMap<String, Object>();
            params.put("loadUrl", levelInfo.vipInfo.vip_explain_url);
            params.put("loadtitle", true);
            ActivityRouter.open(this, ActivityRoutes.routeKeyWebPage, params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the pay route's 0x1111 result is handled, and resultCode is ignored. A null intent
        // or a missing is_pay_success extra counts as no success, so the page is not reloaded.
        switch (requestCode) {

            case 0x1111:
                if (data != null) {
                    if (data.getBooleanExtra("is_pay_success",false)) {
                        presenter.loadVipPage();
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {

        if (v == buyLayout) {

            // The stat event is sent before the network check, so offline taps are counted too.
            StatHelper.onEventRes(this,StringRes2.eventBuyClick);
            if (ViewUtils.isNetworkAvailable(this)) {
                if (vipPage != null) {
                    // A member gets a toast instead of the pay route.
                    if (vipPage.member_card.status == 1) {
                        ToastUtils.show(this,"您已是会员，无需重复购买",Toast.LENGTH_SHORT);
                    } else {
                        HashMap params = new HashMap<String, Object>();
                        // The buy button always asks for sort 0 with isAutoPlay true, unlike a
                        // privilege row, which sends its own sort.
                        params.put("sort",0);
                        params.put("isAutoPlay",true);
                        ActivityRouter.openForResult(this, ActivityRoutes.routeKeyVipPay, params, 0x1111, -1);
                    }
                }
            } else {
                ToastUtils.show(this,"",Toast.LENGTH_SHORT);
            }

        } else if (v == shareButton) {
            showShareDialog();
        } else if (v == closeButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view attached in initPresenter.
        presenter.detachView();
    }
}
