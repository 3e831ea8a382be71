/*
 * Shows the VIP privilege screen: a member card, a RecyclerView of privileges ending in a blank
 * footer, and a buy button. onCreate binds views, builds the list, creates a VipPresenter that
 * requests the page, then wires clicks; results come back through onVipPageLoaded and
 * onLevelInfoLoaded. Buying opens the pay route for a result, and a reported successful payment
 * requests the page again. The share button opens a two-item menu, one item leading to the VIP
 * explain web page.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;
import com.elnenor.socialitylib.bean.vip.VipPage;
import com.elnenor.socialitylib.mine.adapter.VipRecyclerAdapter;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipPrivilegeActivity extends BaseActivityV2 implements VipPrivilegeView, View.OnClickListener {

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
    private RecyclerView privilegeRecyclerView;
    private VipRecyclerAdapter privilegeAdapter;
    private List<VipPage.MemberPrivilege> privilegeList;

    //购买按钮
    private LinearLayout buyLayout;
    private TextView buttonTextView,subtitleView;

    //关闭按钮
    private ImageView closeButton;

    /**
     * Click handling and onDestroy call it, which is why clicks are bound only after
     * initPresenter.
     */
    private VipPresenter presenter;
    /**
     * Null until the first page arrives; until then the buy click does nothing.
     */
    private VipPage vipPage;
    private LevelInfo levelInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layoutVipPrivilege);
        StatusBarUtil.makeStatusBarTransparent(this);
        StatusBarUtil.applyStatusBarLight(this);
        // Views are bound before the list uses them, and the adapter exists before the page
        // request is made, since onVipPageLoaded skips the list update when the adapter is null.
        initViews();
        initRecyclerView();
        initPresenter();
        bindClickListeners();
    }

    public void initViews() {

        titleView = findViewById(IdRes2.titleId);
        shareButton = findViewById(IdRes2.backId);
        buttonTextView = findViewById(IdRes2.buttonTextId);
        subtitleView = findViewById(IdRes2.subtitleId);
        closeButton = findViewById(IdRes2.closeId);
        privilegeRecyclerView = findViewById(IdRes2.privilegeListId);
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

    private void initRecyclerView() {

        privilegeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty list lets the adapter start with no rows until the page loads.
        if (privilegeList == null) {
            privilegeList = new ArrayList<>();
        }
        privilegeAdapter = new VipRecyclerAdapter(this, privilegeList);
        // The privilege adapter is wrapped so an 86 dp, full-width blank footer can follow the
        // last row.
        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(privilegeAdapter);
        // 布局参数
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this,86));
        // 脚布局
        View footer_view = new View(this);
        footer_view.setLayoutParams(lp);
        // 添加脚布局
        headerAndFooterWrapper.addFooterView(footer_view);
        // The wrapper, not privilegeAdapter, is what getAdapter() later returns.
        privilegeRecyclerView.setAdapter(headerAndFooterWrapper);

    }

    /**
     * Reads member_card and member_button without null checks, so every page passed in must carry
     * both.
     */
    @Override
    public void onVipPageLoaded(VipPage vipPage) {

        this.vipPage = vipPage;

        // Reassigning the field does not change the list given to the adapter's constructor, so
        // the new list goes in through updateData together with the card status.
        privilegeList = vipPage.member_privilege_list;
        if (privilegeAdapter != null) {
            privilegeAdapter.updateData(privilegeList, vipPage.member_card.status);
            privilegeRecyclerView.getAdapter().notifyDataSetChanged();
        }

        if (!TextUtils.isEmpty(this.vipPage.member_card.nickname)) {
            nicknameView.setText(this.vipPage.member_card.nickname);
        }

        // Falls back to the stored cartoon icon when the card has no avatar; if both are empty,
        // the avatar view keeps its current image.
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

        // The stored VIP flag is updated only when the button has a title; status 1 counts as
        // already a member, as the buy click also assumes.
        if (!TextUtils.isEmpty(this.vipPage.member_button.title)) {
            if (this.vipPage.member_card.status == 1) {
                UserPrefs.setVip(this,true);
                // A member's title may hold two lines: "A\nB" puts "A" on the button and "B" in
                // the subtitle, and "B" also replaces the card sentence set above. Without a
                // second non-empty line, only the button text changes.
                String[] titleArr = this.vipPage.member_button.title.split("\n");
                buttonTextView.setText(titleArr[0]);
                if (titleArr.length > 1 && !TextUtils.isEmpty(titleArr[1])) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(titleArr[1]);
                    sentenceView.setText(titleArr[1]);
                }
            } else {
                UserPrefs.setVip(this,false);
                buttonTextView.setText(this.vipPage.member_button.title);
                subtitleView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onLevelInfoLoaded(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    /**
     * Level info is requested here if missing, but the menu opens at once; a help tap before it
     * arrives does nothing, since openVipExplain needs vipInfo.
     */
    private void showShareDialog() {
        ViewUtils.hideKeyboard(this);
        if (levelInfo == null || levelInfo.vipInfo == null) {
            presenter.loadLevelInfo();
        }
        BottomMenuPopup popup = new BottomMenuPopup(this);
        popup.addItem("", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both items check the network first and dismiss the menu whether or not their
                // action ran.
                if (ViewUtils.isNetworkAvailable(VipPrivilegeActivity.this)) {
                    openVipExplain();
                } else {
                    ToastUtils.show(VipPrivilegeActivity.this,"当前网络不给力，请稍后再试",Toast.LENGTH_SHORT);
                }
                popup.dismiss();
            }
        });
        popup.addItem("", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isNetworkAvailable(VipPrivilegeActivity.this)) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(1, 8019));
                } else {
                    ToastUtils.show(VipPrivilegeActivity.this,"当前网络不给力，请稍后再试",Toast.LENGTH_SHORT);
                }
                popup.dismiss();
            }
        });
        popup.show(buttonTextView);
    }

    /**
     * Returns silently without vipInfo; otherwise opens the web page route with the explain URL
     * and loadtitle set to true.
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
        // 0x1111 is the request code the pay route is opened with, and resultCode is ignored. A
        // missing is_pay_success extra reads as false, so only an explicit success reloads the
        // page.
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

            // Logged before the network check, so the tap counts even offline.
            StatHelper.onEventRes(this,StringRes2.eventBuyClick);
            if (ViewUtils.isNetworkAvailable(this)) {
                if (vipPage != null) {
                    if (vipPage.member_card.status == 1) {
                        ToastUtils.show(this,"您已是会员，无需重复购买",Toast.LENGTH_SHORT);
                    } else {
                        HashMap params = new HashMap<String, Object>();
                        // The buy button sends sort 0 with isAutoPlay true, under the request code
                        // that onActivityResult checks.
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
        // Pairs with attachView in initPresenter.
        presenter.detachView();
    }
}
