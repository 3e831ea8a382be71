/*
 * Shows an invite screen that loads the user's invite details from a signed API call, fills the
 * invite count and explanation texts, and hands a share payload to SocialCenterManager. onCreate
 * starts a background fetch, and its result is posted back through the handler to the main thread.
 * showInviteInfo stores inviteInfo and builds shareInfo. onClick later stamps that shareInfo with
 * a channel number and sends it under request code 8001. onActivityResult then reports a completed
 * share through SharePresenter. A share click that arrives before inviteInfo exists shows the
 * progress dialog and fetches again instead of sharing.
 */
package com.elnenor.socialitylib.routepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.levelinfo.InviteInfo;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.sayhi.SayHiView;
import com.elnenor.socialitylib.sayhi.SharePresenter;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for the back and share buttons, and as the SayHiView bound to the
 * presenter.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener, SayHiView {
    Context context = this;
    /** Reports a completed share (common/share-invite/callback), as the share screens do. */
    SharePresenter presenter;
    InviteInfo inviteInfo;
    ShareInfo shareInfo;
    ImageView backButton;
    TextView titleText;
    ImageView headerImage;
    TextView copyLinkButton;
    TextView wechatButton;
    TextView momentsButton;
    TextView weiboButton;
    TextView qqButton;
    TextView explainTitleText;
    TextView explainContentText;
    TextView inviteCountText;
    ProgressDialog progressDialog;
    LinearLayout contentLayout;
    View bgView;
    /**
     * Created on the main thread with the activity, so runnables posted from fetch threads run on
     * the UI thread; onDestroy sets it to null, and fetchInviteInfo checks for that before
     * posting.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_invite);
        StatusBarUtil.fitStatusBarLight(this);
        initViews();
        setClickListeners();
        adjustForStatusBar();
        // Attached here and detached in onDestroy, so the presenter holds this view for the
        // activity's lifetime.
        presenter = new SharePresenter(this);
        presenter.attachView(this);
        // Runs the first fetch off the main thread because fetchInviteInfo makes a blocking
        // call.execute(); the progress dialog is not shown for this load.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchInviteInfo();
            }
        }).start();
    }

    /**
     * 设置背景与标题，并按栏高的一半上移内容区域和头图
     */
    private void adjustForStatusBar() {
        bgView.setBackgroundColor(Color.WHITE);
        titleText.setText("邀请好友");
        // The value comes from ViewUtils.getNavigationBarHeight. When it is positive, the content
        // area and the header image each move up by half of it: 48 px lowers each top margin by
        // 24. A zero value leaves the layout unchanged.
        int statusBarHeight = ViewUtils.getNavigationBarHeight(context);
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.topMargin = (int) (contentLayoutParams.topMargin - statusBarHeight * 1.0f / 2);
            RelativeLayout.LayoutParams labInviteParams = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
            labInviteParams.topMargin = (int) (labInviteParams.topMargin - statusBarHeight * 1.0f / 2);
        }
    }

    /**
     * 设置点击事件监听器
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        // The back button gets press factor 0.8 and every share button 0.9, both through
        // ViewUtils.createPressScaleListener.
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8F));
        weiboButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        momentsButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        copyLinkButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        wechatButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        qqButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
    }

    /**
     * 初始化界面视图组件
     */
    private void initViews() {
        contentLayout = findViewById(IdRes2.invite_content_layout);
        bgView = findViewById(IdRes2.invite_bg_view);
        headerImage = findViewById(IdRes2.invite_header_image);
        backButton = findViewById(IdRes2.invite_back);
        titleText = findViewById(IdRes2.invite_title);
        qqButton = findViewById(IdRes2.invite_share_qq);
        momentsButton = findViewById(IdRes2.invite_share_moments);
        copyLinkButton = findViewById(IdRes2.invite_copy_link);
        wechatButton = findViewById(IdRes2.invite_share_wechat);
        weiboButton = findViewById(IdRes2.invite_share_weibo);
        explainTitleText = findViewById(IdRes2.invite_explain_title);
        explainContentText = findViewById(IdRes2.invite_explain_content);
        inviteCountText = findViewById(IdRes2.invite_count);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在获取分享链接...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog is cancelable, so the user can dismiss the wait; a running fetch still posts
        // its result and calls dismiss again.
        progressDialog.setCancelable(true);
    }

    /**
     * 显示邀请页信息：填充各个控件的数据
     *
     * @param inviteInfo 邀请信息：请求接口返回的邀请信息实体
     */
    private void showInviteInfo(InviteInfo inviteInfo) {
        // Setting inviteInfo is what switches onClick from refetching to sharing, and shareInfo is
        // built in the same call, so the two become non-null together.
        this.inviteInfo = inviteInfo;
        // Copies the five share fields into a fresh ShareInfo; share_channel is left for onClick
        // to fill, and share_local_img for the image load below.
        shareInfo = new ShareInfo();
        shareInfo.share_title = this.inviteInfo.share_title;
        shareInfo.share_img = this.inviteInfo.share_img;
        shareInfo.share_content = this.inviteInfo.share_content;
        shareInfo.share_letters = this.inviteInfo.share_letters;
        shareInfo.invite_page_url = this.inviteInfo.invite_page_url;
        /**
         * @desc 预加载分享图的图片
         */
        Glide.with(context)
                .asBitmap()
                .load(shareInfo.share_img)
                .centerCrop()
                .override(640, 640)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Runs only once the 640x640 center-cropped bitmap is ready. Until then,
                        // or if the load never completes, share_local_img stays unset, so a share
                        // sent early carries no local image path.
                        shareInfo.share_local_img = ViewUtils.saveBitmapWithTimestamp(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        // String concatenation turns the numeric count into text for setText.
        inviteCountText.setText("" + inviteInfo.success_invite_count);
        explainTitleText.setText("" + inviteInfo.invite_explain_title);
        explainContentText.setText("" + inviteInfo.invite_explain_content);
    }

    /**
     * 获取邀请信息
     */
    private void fetchInviteInfo() {
        // The empty JSON object receives auth parameters from ViewUtils.appendAuthParams and is
        // signed by ApiConfig.sign before the request is built.
        JSONObject json = new JSONObject();
        Call<BaseModel<InviteInfo>> call = RetrofitClient.getInstance2(context).getApi()
                .getShareInviteUrlCall(ApiConfig.sign(ViewUtils.appendAuthParams(json, context)));
        try {
            // Stops here if the activity has already been destroyed, since onDestroy sets the
            // handler to null.
            if (handler == null) return;
            // Blocking network call, so this method must run on a worker thread, as both callers
            // arrange.
            Response<BaseModel<InviteInfo>> response = call.execute();
            final BaseModel<InviteInfo> inviteModel = response.body();
            // Results are handed to the main thread because the dialog, the toasts and the views
            // may only be touched there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A missing body, or data that is null or not an InviteInfo, shows the network
                    // error toast and leaves inviteInfo null, so the next share click retries.
                    if (inviteModel == null || !(inviteModel.getData() instanceof InviteInfo)) {
                        ToastUtils.show(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                    } else {
                        InviteInfo mInviteInfo = inviteModel.getData();
                        if (mInviteInfo != null) {
                            showInviteInfo(mInviteInfo);
                        } else {
                            ToastUtils.show(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, including I/O errors thrown by execute(), ends with the dialog
            // dismissed and the same error toast on the main thread.
            e.printStackTrace();
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8001 is the request code onClick puts into the EventMessage, so only results of that
        // share flow are handled here; result codes other than OK and CANCELED show nothing.
        if (requestCode == 8001) {
            if (Activity.RESULT_OK == resultCode) {
                // Only a RESULT_OK share is reported through the presenter.
                presenter.reportShareSuccess();
                ToastUtils.show(context, "分享成功", Toast.LENGTH_SHORT);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtils.show(context, "取消分享", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the inviteInfo check, so it works even while the invite data is
        // missing.
        if (v == backButton) {
            onBackPressed();
            return;
        }
        // With no invite data yet, the click does not share: it shows the spinner and retries the
        // fetch on a new thread, and the user must click again after the data arrives.
        if (inviteInfo == null && progressDialog != null) {
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchInviteInfo();
                }
            }).start();
            return;
        }
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("context", context);
        // Each share button writes its own channel number, from 1 to 5 in the order of this chain,
        // with copy link as 5. The number lives on the shared shareInfo object, so it stays until
        // the next click.
        if (v == wechatButton) {
            shareInfo.share_channel = 1;
        } else if (v == momentsButton) {
            shareInfo.share_channel = 2;
        } else if (v == qqButton) {
            shareInfo.share_channel = 3;
        } else if (v == weiboButton) {
            shareInfo.share_channel = 4;
        } else if (v == copyLinkButton) {
            shareInfo.share_channel = 5;
        }
        mHashMap.put("shareinfo", shareInfo);
        // Both the context and the ShareInfo go out under request code 8001, the same code
        // onActivityResult checks.
        SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(mHashMap, 8001));
    }

    @Override
    public void onShareFinished() {
    }

    @Override
    public void onInviteInfoLoaded(InviteInfo info) {
        // SayHiView callback; it fills the screen by the same path as the background fetch.
        showInviteInfo(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so it no longer holds this view after destruction.
        presenter.detachView();
        if (handler != null) {
            // Drops pending posts and nulls the handler, so a fetch thread that is still running
            // skips posting to a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
