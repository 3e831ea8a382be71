/*
 * Shows one challenge entry full screen inside a slide-to-close page. The entry arrives through
 * onEnter, and initViews builds the layout from it. The layout has a zoomable cover image, a top
 * bar with back and share buttons, and a bottom bar with a like button, its count and a label. The
 * label reads as delete for the entry's owner and as a PK action for everyone else. An optional
 * composition-line overlay slides in from the right edge, by tapping its handle or by dragging
 * across the image. The busy flag blocks child touches while the share sheet opens or a deletion
 * runs. onBack hands the like state, position and deletion flag back to the page site.
 */
package com.elnenor.specialActivity.page;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.customview.ZoomImageView;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.camera21.R;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.share.ShareHelper;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.net.SpecialReq;
import com.elnenor.specialActivity.net.ActivityCallback;
import com.elnenor.specialActivity.site.ActivityDetailPageSite;
import com.elnenor.specialActivity.utils.QrcodeBitmapUtil;
import com.elnenor.specialActivity.weight.ChallengeDialog;
import com.elnenor.specialActivity.weight.ShareView2;
import com.elnenor.specialActivity.weight.ShowCompositionLineView;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.BitmapLoader;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both a slide-close gesture and the back button end in onBack, so the share sheet is always
 * dismissed before the page itself leaves.
 */
public class ActivityDetailPage extends SlideClosePage {

    /**
     * Built lazily by showPkDialog. Every camera, album or cancel choice sets it back to null, so
     * the next PK tap creates a new dialog.
     */
    private ChallengeDialog pkDialog;
    /**
     * Shared by the like flow and the report flow, and only the first creator configures it. The
     * like flow also sets the right-hand button text; the report flow does not.
     */
    private ManDialog loginDialog;
    /**
     * Created lazily by checkNetwork or onLikeClick and reused afterwards, so its title tip is set
     * at most once per page in checkNetwork.
     */
    private ManDialog networkDialog;
    private Context context;
    //底部
    private RelativeLayout bottomContainer;
    private ImageView likeButton;
    private AnimationView likeAnimView;
    private TextView likeCountView;
    private LinearLayout bottomBar;
    private ImageView loadingIcon;
    private TextView pkTextView;

    //中间图片
    private RelativeLayout contentLayout;
    /**
     * Its touches pass through zoomTouchListener first, which can claim horizontal drags for the
     * composition-line overlay before zooming or panning happens.
     */
    private ZoomImageView coverImage;

    //title
    private RelativeLayout topBar;
    private ImageView shareButton;
    private ImageView backButton;
    private RelativeLayout.LayoutParams topBarParams;
    /**
     * Holds the bottom container's layout. initViews also declares a local variable of the same
     * name for the right-hand action bar, and that local does not touch this field.
     */
    private RelativeLayout.LayoutParams bottomParams;
    private ManDialog moreDialog;
    /**
     * Created on the thread that builds the page and passed to the like, delete and bitmap-loading
     * calls, which take it as a parameter.
     */
    private Handler handler = new Handler();
    private int shareViewHeight = DimenUtils.scaleHeight(1000);
    private ShowCompositionLineView compositionLineView;
    private LinearLayout compositionPanel;

    /**
     * Created in initViews. onPageClose clears it and onPageResult forwards activity results to
     * it, so both check for null in case the page closes before initViews has run.
     */
    private ShareHelper shareHelper;

    /**
     * The cast makes this page usable only with an ActivityDetailPageSite; any other site type
     * throws ClassCastException here. The touch slop read from ViewConfiguration is the distance a
     * drag must exceed before the overlay follows the finger. The page-start statistic is paired
     * with the page-end call in onPageClose.
     */
    public ActivityDetailPage(@NonNull Context context, BaseSite site) {
        super(context, site);
        this.pageSite = ((ActivityDetailPageSite) site);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(ThemeColors.getBackgroundColor());
        MyBeautyStat.onPageStart(R.string.主页_构图线挑战_构图挑战大图页);
    }

    @Override
    public void onEnter(HashMap<String, Object> map) {
        if (map != null) {
            if (map.containsKey("pk_data")) {
                articleBean = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) map.get("pk_data");
            }
            if (map.containsKey("activity_data")) {
                activityDetail = (SpecialDetailBean.DataBean.ResultBean.DetailBean) map.get("activity_data");
            }
            if (map.containsKey("to_detail_pos")) {
                detailPos = (int) map.get("to_detail_pos");
            }
        }
        loadLikeFrames();
        initViews();
    }

    @Override
    protected void onSlideClosed() {
        onBack();
    }

    @Override
    public void onNotify(int _resultCode, HashMap<String, Object> params) {
        super.onNotify(_resultCode, params);
        if (_resultCode == 22) {
            if (AccountUtils.isLogin(context)) {
                String userIds = AccountUtils.getUserIdAndToken(context)[0];
                if (userIds.equals(articleBean.getUserId())) {
                    pkTextView.setText(getResources().getString(R.string.delete));
                    pkTextView.setTextColor(Color.parseColor("#ff3c00"));
                    pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else {
                    pkTextView.setTextColor(ThemeColors.getTextColor());
                    pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    pkTextView.setText(getResources().getString(R.string.lineChallenge_pk));
                }
            } else {
                pkTextView.setTextColor(ThemeColors.getTextColor());
                pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                pkTextView.setText(getResources().getString(R.string.lineChallenge_pk));
            }
        }
    }

    @Override
    public void onBack() {
        if (shareView.isShowing()) {
            shareView.animateShow(false);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pk_data", articleBean);
            map.put("to_detail_pos", detailPos);
            map.put("likeflag", likeFlag);
            map.put("page_form_delete", deleted);
            pageSite.onBack(context, map);
            MyBeautyStat.onClick(R.string.构图挑战页_挑战作品大图页_退出作品大图页);
        }
    }

    /**
     * Created on demand by showDeleteProgress and set back to null by dismissDeleteProgress, so
     * each deletion shows a new dialog.
     */
    private ProgressDialog deleteDialog;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Toggled only by onSingleTap. togglePanel reads it so that closing the overlay does not bring
     * the handle back while the bars are hidden.
     */
    private boolean barsVisible = true;

    /**
     * 初始化界面
     */
    private void initViews() {
        if (AccountUtils.isLogin(context)) {
            String[] ids = AccountUtils.getUserIdAndToken(context);
            if (ids != null && ids[0].equals(articleBean.getUserId())) {
                // The owner gets a 725-high sheet (scaled), with the parting line and the third
                // button row hidden. Other logged-in users get the full 1000-high sheet, and
                // logged-out users get 725 with that row hidden. On notched screens the status bar
                // height is added in every case.
                shareView = new ShareView2(context, DimenUtils.scaleHeight(725) + (ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0));
                shareView.getParting_line().setVisibility(GONE);
                shareView.getShareBtns3().setVisibility(GONE);
            } else {
                shareView = new ShareView2(context, DimenUtils.scaleHeight(1000) + (ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0));
                shareView.setShareViewOnClickListener(shareClickListener);

            }
        } else {
            shareView = new ShareView2(context, DimenUtils.scaleHeight(725) + (ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0));
            shareView.setShareViewOnClickListener(shareClickListener);
            shareView.getShareBtns3().setVisibility(GONE);
            shareView.getParting_line().setVisibility(GONE);
        }
        shareHelper = new ShareHelper(context);
        FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        contentLayout = new RelativeLayout(context);
        // Assigns the share listener again, so every branch above ends with the same click handler
        // whether or not it set one itself.
        shareView.setShareViewOnClickListener(shareClickListener);
        // onShown clears the busy flag that the share button set, so touches reach children again
        // once the sheet is fully open. onHidden re-enables the slide-close gesture that was
        // disabled when the sheet opened.
        shareView.setAnimatorCallBack(new ShareView2.AnimatorCallback() {
            @Override
            public void onShown() {
                busy = false;
            }

            @Override
            public void onHidden() {
                setIsSlideEnable(true);
            }
        });
        addView(contentLayout, rllp);

        // Height-to-width ratio of the cover as a float. For example, 900 high over 1200 wide
        // gives 0.75, so on a 1080-pixel screen the bitmap and the overlay are 810 pixels tall. A
        // zero width yields an infinite or NaN ratio rather than an exception. The one-element
        // array lets the anonymous Glide target read the value.
        final float[] coverHeight = {articleBean.getCoverImgHeight() * 1.0f / articleBean.getCoverImgWidth() * 1.0f};
        RelativeLayout.LayoutParams rillp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        coverImage = new ZoomImageView(context);
        coverImage.setmOnTouchListener(zoomTouchListener);

        // The placeholder is stretched with FIT_XY until the cover arrives. The loader then
        // switches to MATRIX scaling together with setting the real bitmap.
        coverImage.setImageResource(R.drawable.ic_man_empty);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(coverImage, rillp);

        // The avatar is never displayed. It is only kept in avatarBitmap for the share image that
        // shareClickListener builds, and it stays null until this load finishes.
        Glide.with(context).asBitmap().load(articleBean.getUserInfo().getAvatar()).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object o, Transition glideAnimation) {
                Bitmap bitmap = (Bitmap) o;
                avatarBitmap = bitmap;
            }
        });


        // The cover is loaded at full size and rescaled with MakeBmp to screen width by ratio
        // times screen width. That is the same size the overlay uses, so the two line up. The
        // result is also kept as coverBitmap for sharing. If the load fails, the error drawable
        // shows and coverBitmap stays null.
        Glide.with(context).asBitmap().load(articleBean.getCoverImgUrl()).centerCrop().error(R.drawable.ic_man_empty).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

            @Override
            public void onResourceReady(Bitmap resource, Transition glideAnimation) {
                Bitmap bitmap = MakeBmp.CreateFixBitmap(resource, ShareData.getScreenW(), (int) (coverHeight[0] * ShareData.getScreenW()),
                        512, 0, Bitmap.Config.ARGB_8888);

                coverBitmap = bitmap;
                coverImage.setScaleType(ImageView.ScaleType.MATRIX);
                coverImage.setImageBitmap(bitmap);
            }
        });


        // The top bar is 132 scaled pixels high. On notched devices its top margin equals the
        // status bar height, so it sits below the cutout.
        topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(132));
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(context);
        topBar.setBackgroundColor(ThemeColors.getBackgroundColor());
        if (ShareData.m_HasNotch) {
            topBarParams.topMargin = ShareData.GetStatusBarHeight2((Activity) getContext());
        }
        contentLayout.addView(topBar, topBarParams);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.leftMargin = DimenUtils.scaleWidth(4);
        backButton = new ImageView(context);
        ThemeColors.setIconColor(getContext(), backButton);
        backButton.setImageResource(R.drawable.ic_back);
        // Buttons use a touch listener rather than a click listener. clickListener acts on
        // ACTION_UP or ACTION_OUTSIDE and consumes every event.
        backButton.setOnTouchListener(clickListener);
        topBar.addView(backButton, backParams);


        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareButton = new ImageView(context);
        ThemeColors.setIconColor(getContext(), shareButton);
        shareButton.setOnTouchListener(clickListener);
        shareButton.setImageResource(R.drawable.ic_share);

        topBar.addView(shareButton, shareParams);


        bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(150));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer = new RelativeLayout(context);
        bottomContainer.setBackgroundColor(ThemeColors.getBackgroundColor());
        contentLayout.addView(bottomContainer, bottomParams);

        // A 200 by 135 container (scaled) holds the animation view and the like button at the same
        // top-left spot, with the count text placed 110 right and 12 down so it overlaps their
        // right side.
        RelativeLayout.LayoutParams likeContainerParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(200), DimenUtils.scaleHeight(135));
        RelativeLayout like_button_container = new RelativeLayout(context);
        likeContainerParams.leftMargin = DimenUtils.scaleWidth(20);
        likeContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(like_button_container, likeContainerParams);

        RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(135), DimenUtils.scaleWidth(135));
        likeButton = new ImageView(context);
        // Stays hidden until a like tap. It then replaces the button for the length of the frame
        // animation.
        likeAnimView = new AnimationView(context);
        likeAnimView.setVisibility(View.GONE);
        like_button_container.addView(likeAnimView, likeParams);
        likeButton.setOnTouchListener(clickListener);
        // Any isLike value other than 0 counts as liked. This seeds isLiked, which updateLikeState
        // uses to avoid changing the count twice.
        if (articleBean.getActions().getIsLike() == 0) {
            isLiked = false;
            likeButton.setImageResource(R.drawable.ic_no_good);
        } else {
            isLiked = true;
            likeButton.setImageResource(R.drawable.ic_has_good);
        }

        RelativeLayout.LayoutParams likeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        like_button_container.addView(likeButton, likeButtonParams);

        RelativeLayout.LayoutParams zanParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        zanParams.topMargin = DimenUtils.scaleWidth(12);
        zanParams.leftMargin = DimenUtils.scaleWidth(110);
        likeCountView = new TextView(context);
        likeCountView.setTextColor(Color.parseColor("#808080"));
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        like_button_container.addView(likeCountView, zanParams);
        // The count arrives as a string, and only the exact text "0" hides it. Other values,
        // including an empty string, are shown as they are.
        if (articleBean.getStats().getLikeCount().equals("0")) {
            likeCountView.setVisibility(GONE);
        } else {
            likeCountView.setText(articleBean.getStats().getLikeCount());
        }


        // Right-aligned 230-wide action bar (scaled) holding the spinner and the label. The whole
        // bar, not just the label, is the touch target for PK or delete.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(230), DimenUtils.scaleHeight(150));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomParams.rightMargin = DimenUtils.scaleWidth(40);
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.RIGHT);
        bottomContainer.addView(bottomBar, bottomParams);

        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        marginParams.gravity = Gravity.CENTER_VERTICAL;
        marginParams.rightMargin = DimenUtils.scaleHeight(10);
        // Spun by setLikeLoading while showPkDialog preloads the composition images, and hidden
        // otherwise.
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.ic_activitydetail_loadcircle);
        loadingIcon.setVisibility(GONE);
        bottomBar.addView(loadingIcon, marginParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        pkTextView = new TextView(context);
        if (AccountUtils.isLogin(context)) {
            String[] ids = AccountUtils.getUserIdAndToken(context);
            String userIds = ids[0];
            if (userIds.equals(articleBean.getUserId())) {
                pkTextView.setText(getResources().getString(R.string.delete));
                pkTextView.setTextColor(Color.parseColor("#ff3c00"));
                pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            } else {
                pkTextView.setTextColor(ThemeColors.getTextColor());
                pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                pkTextView.setText(getResources().getString(R.string.lineChallenge_pk));
            }
        } else {
            pkTextView.setTextColor(ThemeColors.getTextColor());
            pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            pkTextView.setText(getResources().getString(R.string.lineChallenge_pk));
        }
        bottomBar.setOnTouchListener(clickListener);
        bottomBar.addView(pkTextView, textParams);

        // The overlay handle: an arrow above a short white label. It is right-aligned and hidden
        // by default. Its right margin is animated between 0 and 954 scaled pixels, which moves it
        // leftwards across the image in step with the overlay.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(83), LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        compositionPanel = new LinearLayout(context);
        compositionPanel.setOrientation(LinearLayout.VERTICAL);
        compositionPanel.setGravity(Gravity.LEFT);
        compositionPanel.setVisibility(View.GONE);
        compositionPanel.setLayoutParams(leftParams);
        compositionPanel.setOnTouchListener(clickListener);
        LinearLayout.LayoutParams lltParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView leftImageView = new ImageView(context);
        leftImageView.setImageResource(R.drawable.ic_left_arrows);
        compositionPanel.addView(leftImageView, lltParams);

        lltParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(43), LayoutParams.WRAP_CONTENT);
        lltParams.topMargin = DimenUtils.scaleHeight(10);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setText(getResources().getString(R.string.lineChallenge_ta_line));
        textView.setShadowLayer(15, 0, 2, getResources().getColor(R.color.black_40));

        compositionPanel.addView(textView, lltParams);

        // The overlay and the handle exist only when the entry has a composition line with a
        // non-empty material image. Without one, compositionLineView stays null and the handle
        // stays hidden.
        if (articleBean.getComposition_line() != null && !TextUtils.isEmpty(articleBean.getComposition_line().getMaterialImg())) {
            compositionPanel.setVisibility(View.VISIBLE);
            compositionLineView = new ShowCompositionLineView(context, articleBean.getComposition_line().getMaterialImg());

            // the line view starts just off the right edge of the screen
            RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(ShareData.getScreenW(), (int) (coverHeight[0] * ShareData.getScreenW()));
            // The negative right margin mirrors the left margin, so the layout keeps the view a
            // full screen wide while it is pushed off screen. Moving leftMargin toward 0 slides it
            // into place.
            rellp.leftMargin = ShareData.getScreenW();
            rellp.rightMargin = -rellp.leftMargin;
            rellp.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(compositionLineView, rellp);
        }
        // The handle is added after the overlay, so it draws on top of it.
        contentLayout.addView(compositionPanel);

    }

    /**
     * Created lazily by setLikeLoading and set back to null when loading stops, so each new start
     * builds a new animator and update listener.
     */
    ValueAnimator rotateAnimator = null;

    /**
     * Builds 30 frame descriptors in resource order, each built from its resource id with 0 and
     * false. It runs only while likeFrames is null, so a second onEnter on the same page reuses
     * the list.
     */
    private void loadLikeFrames() {
        if (likeFrames == null) {
            likeFrames = new ArrayList<>();
            int[] res = {R.mipmap._2x0000, R.mipmap._2x0001, R.mipmap._2x0002, R.mipmap._2x0003,
                    R.mipmap._2x0004, R.mipmap._2x0005, R.mipmap._2x0006, R.mipmap._2x0007,
                    R.mipmap._2x0008, R.mipmap._2x0009, R.mipmap._2x0010, R.mipmap._2x0011,
                    R.mipmap._2x0012, R.mipmap._2x0013, R.mipmap._2x0014, R.mipmap._2x0015,
                    R.mipmap._2x0016, R.mipmap._2x0017, R.mipmap._2x0018, R.mipmap._2x0019,
                    R.mipmap._2x0020, R.mipmap._2x0021, R.mipmap._2x0022, R.mipmap._2x0023,
                    R.mipmap._2x0024, R.mipmap._2x0025, R.mipmap._2x0026, R.mipmap._2x0027,
                    R.mipmap._2x0028, R.mipmap._2x0029};
            for (int re : res) {
                AnimationDialog.AnimFrameData frameData = new AnimationDialog.AnimFrameData(re, 0, false);
                likeFrames.add(frameData);
            }
        }

    }


    /**
     * Serves both the like and the unlike request. The like UI has already changed before the
     * reply, so success does nothing unless the entry was deleted, and failures other than a
     * network error are ignored.
     */
    ActivityCallback<Object> likeCallback = new ActivityCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            if (deleted) {
                onBack();
            }
        }

        @Override
        public void onFailure(int code, String errMsg) {

        }

        @Override
        public void onNetworkError() {
            checkNetwork();
        }

        @Override
        public void onException() {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Returns true when there is no network, and every share handler returns early on true. The
     * dialog is shown only while this page is the current framework page, but the result is true
     * either way.
     */
    public boolean checkNetwork() {
        if (!NetworkUtils.LoginStatus.isNetworkAvailable(context)) {
            if (networkDialog == null) {
                networkDialog = ManDialog.getInstance(context, ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                networkDialog.setTitleTip(context.getString(R.string.network_worse));
            }
            if (FrameworkUtils.getCurrentPage(getContext()) instanceof ActivityDetailPage) {
                networkDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a new dialog on every call. It is used when the activity has ended or closed, which
     * stops a PK before any dialog or image loading starts.
     */
    private void showActivityFinished() {
        ManDialog dialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
        dialog.setTitleTip(getResources().getString(R.string.activity_finished));
        dialog.show();
    }


    /**
     * Not logged in: shows the login prompt, whose confirm sends "thumbs_up" as the login reason.
     * Offline: shows the network dialog directly, without the current-page check used elsewhere.
     * Otherwise isLike on the entry picks like or unlike, and the request goes out before the UI
     * changes.
     */
    private void onLikeClick() {
        if (AccountUtils.isLogin(context)) {
            if (!NetworkUtils.LoginStatus.isNetworkAvailable(context)) {
                if (networkDialog == null) {
                    networkDialog = ManDialog.getInstance(context, ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                }
                networkDialog.setTitleTip(getStringById(R.string.network_worse));
                networkDialog.show();
                return;
            }

            String[] ids = AccountUtils.getUserIdAndToken(context);
            if (ids != null) {
                if (articleBean.getActions().getIsLike() == 0) {
                    SpecialReq.ArticleLike(context, ids[0], ids[1], articleBean.getArtId(), handler, likeCallback);
                    // The button is hidden while the frame animation plays, so it cannot be tapped
                    // again mid-animation. The count and icon update only in OnAnimationEnd.
                    likeAnimView.setVisibility(View.VISIBLE);
                    likeButton.setVisibility(GONE);
                    likeAnimView.SetData_xhdpi(likeFrames, new AnimationView.Callback() {
                        @Override
                        public void OnAnimationEnd() {
                            likeAnimView.setVisibility(GONE);
                            likeButton.setVisibility(View.VISIBLE);
                            updateLikeState(true);
                        }

                        @Override
                        public void OnClick() {

                        }
                    });
                    likeAnimView.Start();
                } else {
                    SpecialReq.ArticleDislike(context, ids[0], ids[1], articleBean.getArtId(), handler, likeCallback);
                    // The count is updated at once and again when the click animation ends.
                    // Example: "5" with isLiked true becomes "4" and isLiked becomes false. The
                    // second call then sees "4" with isLiked false and keeps "4".
                    updateLikeState(false);
                    likeButton.setImageResource(R.drawable.ic_no_good);
                    AnimUtils.playClickAnim(likeButton, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            updateLikeState(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }
        } else {
            if (loginDialog == null) {
                loginDialog = ManDialog.getInstance(context, ManDialog.DIALOG_TYPE_TAKE_ACTIVITY);
                loginDialog.setRightTextTip(getStringById(R.string.go_login));
                loginDialog.setTitleTip(getStringById(R.string.get_more_after_login));
                loginDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                    @Override
                    public void onConfirm(ManDialog albumDialog) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_login_for_what_type", "thumbs_up");
                        pageSite.toLogin(context, params);
                    }

                    @Override
                    public void onCancel(ManDialog albumDialog) {

                    }
                });
            }
            if (FrameworkUtils.getCurrentPage(getContext()) instanceof ActivityDetailPage) {
                loginDialog.show();
            }

        }
    }


    private int touchSlop;

    /**
     * The dialog is created before the activity-ended check, so on an ended activity it exists but
     * gets no listener, and a later call reuses it. With a composition line, the composed and
     * material images are loaded first while the spinner runs. The dialog opens only if it is not
     * already showing and this page is still current.
     */
    public void showPkDialog() {
        if (pkDialog == null) {
            pkDialog = ChallengeDialog.create((Activity) context, ChallengeDialog.TYPE_PK);
        }
        if (activityDetail != null && activityDetail.isActivityEndOrClose()) {
            showActivityFinished();
            return;
        }
        if (articleBean.getComposition_line() != null) {
            setLikeLoading(true);
            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(articleBean.getComposition_line().getComposeImg());
            pathList.add(articleBean.getComposition_line().getMaterialImg());
            BitmapLoader.loadBitmaps(getContext(), pathList, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, handler,
                    new BitmapLoader.BitmapLoadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(ArrayList<Bitmap> list) {
                            setLikeLoading(false);
                            if (pkDialog != null && !pkDialog.isShowing() && FrameworkUtils.getCurrentPage(context) instanceof ActivityDetailPage) {
                                pkDialog.show();
                            }
                        }

                        @Override
                        public void onError(int wrongPos) {
                            // A failed preload shows a toast and stops the spinner without opening
                            // the dialog, so the user must tap PK again.
                            ToastUtils.show(context, getStringById(R.string.loading_fail));
                            setLikeLoading(false);
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
        } else {
            if (pkDialog != null && !pkDialog.isShowing() && FrameworkUtils.getCurrentPage(context) instanceof ActivityDetailPage) {
                pkDialog.show();
            }
        }
        // The Baidu statistics event is sent whenever the activity has not ended, even if the
        // preload later fails.
        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.活动详情页_PK)),
                getResources().getResourceEntryName(R.integer.活动详情页_PK));
        // Camera and album both receive the activity details and the entry through the page site.
        // Every path sets pkDialog back to null.
        pkDialog.setDlgListener(new ChallengeDialog.ChallengeDialogListener() {
            @Override
            public void onCameraClick() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("activity_data", activityDetail);
                params.put("pk_data", articleBean);
                pageSite.toCamera(context, params);
                pkDialog = null;
            }

            @Override
            public void onAlbumClick() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("activity_data", activityDetail);
                params.put("pk_data", articleBean);
                pageSite.toAlum(context, params);
                pkDialog = null;
            }

            @Override
            public void onCancel() {
                pkDialog = null;
            }
        });
    }

    @Override
    public void onPageClose() {
        MyBeautyStat.onPageEnd(R.string.主页_构图线挑战_构图挑战大图页);
        setLikeLoading(false);
        if (shareHelper != null) {
            shareHelper.clear();
        }
    }

    /**
     * One listener serves the back button, share button, like button, action bar and overlay
     * handle, told apart by identity. It returns true for every event, including ACTION_DOWN,
     * which is what makes the matching ACTION_UP arrive here.
     */
    private View.OnTouchListener clickListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    if (v == backButton) {
                        onBack();
                    }

                    if (v == compositionPanel) {
                        togglePanel();
                    }
                    // A logged-in non-owner opens the PK flow. The owner, or a logged-in user with
                    // a null id array, gets the delete confirmation. A logged-out user goes to
                    // showPkDialog too.
                    if (v == bottomBar) {
                        MyBeautyStat.onClick(R.string.构图挑战页_挑战作品大图页_挑战ta);
                        if (AccountUtils.isLogin(context)) {
                            String[] ids = AccountUtils.getUserIdAndToken(context);
                            if (ids != null && !ids[0].equals(articleBean.getUserId())) {
                                showPkDialog();
                            } else {
                                if (moreDialog == null) {
                                    moreDialog = ManDialog.getInstance(context, ManDialog.DIALOG_TYPE_ACTIVITY_DELETE);
                                    moreDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                                        @Override
                                        public void onConfirm(ManDialog dialog) {
                                            // Deletion runs only when the server's isDel value is
                                            // 1; any other value makes the confirm do nothing. The
                                            // deleted flag is set before the request, and the
                                            // credentials come from NoticeSettings rather than
                                            // AccountUtils.
                                            switch (articleBean.getActions().getIsDel()) {
                                                case 1:
                                                    deleted = true;
                                                    shareView.animateShow(false);
                                                    showDeleteProgress();
                                                    SpecialReq.deleteArticle(context, NoticeSettings.getInstance(context).getUserId(true),
                                                            NoticeSettings.getInstance(context).getAccessToken(true), articleBean.getArtId(), handler, deleteCallback);
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onCancel(ManDialog dialog) {

                                        }
                                    });
                                }
                                if (FrameworkUtils.getCurrentPage(getContext()) instanceof ActivityDetailPage) {
                                    moreDialog.show();
                                }
                            }
                        } else {
                            showPkDialog();
                        }
                    }
                    if (v == likeButton) {
                        MyBeautyStat.onClick(R.string.构图挑战页_挑战作品大图页_点赞);
                        onLikeClick();
                    }
                    if (v == shareButton) {
                        MyBeautyStat.onClick(R.string.构图挑战页_挑战作品大图页_分享);
                        // The share sheet is attached on the first tap only. Setting busy blocks
                        // child touches until the sheet reports onShown, and slide-close stays off
                        // until onHidden.
                        if (shareView.getParent() == null) {
                            busy = true;
                            addView(shareView);
                        }
                        shareView.animateShow(true);
                        setIsSlideEnable(false);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * panShown is true while the overlay covers the image. panAnimating is true during
     * togglePanel's animation; it makes togglePanel ignore repeat calls and makes the drag handler
     * step aside.
     */
    private boolean panShown = false;
    private boolean panAnimating = false;


    private int detailPos;
    private boolean deleted = false;
    /**
     * Animates from 0 to 1 over 250 ms toward the state opposite panShown, starting from wherever
     * a drag left the margins. Opening on a 1080-wide screen from left margin 1080: movex = value
     * × 1080, so the overlay slides to 0 and the handle's right margin grows to 954 scaled pixels.
     * Closing reverses both: the overlay returns to 1080 and the handle to 0.
     */
    private void togglePanel() {
        if (panAnimating) {
            return;
        }
        panStartRightMargin = ((RelativeLayout.LayoutParams) compositionPanel.getLayoutParams()).rightMargin;

        RelativeLayout.LayoutParams rellp = (RelativeLayout.LayoutParams) compositionLineView.getLayoutParams();
        panStartLeftMargin = rellp.leftMargin;
        panAnimating = true;

        AnimUtils.startValueAnimator(250, 0, 1, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                int margin = 0;
                int movex = 0;
                if (value == 0) {
                    // The starting margins are captured again on the first frame, so a drag or
                    // layout change between the call and the first frame does not leave a stale
                    // start.
                    panStartRightMargin = ((RelativeLayout.LayoutParams) compositionPanel.getLayoutParams()).rightMargin;
                    panStartLeftMargin = ((RelativeLayout.LayoutParams) compositionLineView.getLayoutParams()).leftMargin;
                }
                if (panShown) {
                    margin = -(int) (value * panStartRightMargin);
                    movex = -(int) (value * (ShareData.getScreenW() - panStartLeftMargin));
                } else {
                    margin = (int) (value * (DimenUtils.scaleHeight(954) - panStartRightMargin));
                    movex = (int) (value * panStartLeftMargin);
                    //添加统计
                    if (value == 1) {
                        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.活动详情页_ta的构图)), getResources().getResourceEntryName(R.integer.活动详情页_ta的构图));
                        MyBeautyStat.onClick(R.string.构图挑战页_挑战作品大图页_ta的构图线);
                    }
                }
                ((RelativeLayout.LayoutParams) compositionPanel.getLayoutParams()).rightMargin = panStartRightMargin + margin;
                compositionPanel.requestLayout();


                RelativeLayout.LayoutParams rellp = (RelativeLayout.LayoutParams) compositionLineView.getLayoutParams();
                // The overlay's right margin is kept as the negative of its left margin on every
                // frame, for the same full-width reason as in initViews.
                rellp.leftMargin = panStartLeftMargin - movex;
                rellp.rightMargin = -rellp.leftMargin;
                compositionLineView.setLayoutParams(rellp);

                // Only the final frame flips panShown and clears panAnimating. After closing, the
                // handle returns only if the bars are visible, and its arrow rotation is reset to
                // 0. After opening, the handle is hidden.
                if (value == 1) {
                    panAnimating = false;
                    if (panShown) {
                        panShown = false;
                        if (barsVisible) {
                            compositionPanel.setVisibility(VISIBLE);
                        }
                        compositionPanel.getChildAt(0).setRotation(0);

                    } else {
                        panShown = true;
                        compositionPanel.setVisibility(GONE);
                    }


                }
            }
        });
    }

    private int panStartRightMargin;
    private int panStartLeftMargin;
    private int downRawX;
    private int downX;

    /**
     * Claims cover-image touches for the overlay. With no composition line, during animation or
     * while zoomed, it returns false so the image handles the touch, after syncing the handle's
     * visibility. Otherwise it starts as handled when the overlay is shown, so the image neither
     * zooms nor pans under it.
     */
    private ZoomImageView.TouchInterceptor zoomTouchListener = new ZoomImageView.TouchInterceptor() {
        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            if (articleBean.getComposition_line() == null || panAnimating || coverImage.isZoomed()) {
                if (coverImage.isZoomed() || panShown) {
                    compositionPanel.setVisibility(GONE);
                } else {
                    if (articleBean.getComposition_line() != null) {
                        compositionPanel.setVisibility(VISIBLE);
                    }
                }
                return false;
            }

            if (!coverImage.isZoomed() && topBar.getVisibility() == VISIBLE && !panShown) {
                compositionPanel.setVisibility(VISIBLE);
            }

            boolean handled = panShown;
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downRawX = y;
                    if (articleBean.getComposition_line() != null && !panAnimating && !coverImage.isZoomed()) {
                        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) compositionPanel.getLayoutParams();
                        panStartRightMargin = rllp.rightMargin;
                        rllp = (RelativeLayout.LayoutParams) compositionLineView.getLayoutParams();
                        panStartLeftMargin = rllp.leftMargin;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (articleBean.getComposition_line() != null && !panAnimating && !coverImage.isZoomed()) {
                        // Dragging left grows the handle's right margin and shrinks the overlay's
                        // left margin. Example: starting from 0 and 1080, a delta of -300 gives
                        // 300 and 780. The handle stays within 0 to 954 scaled pixels and the
                        // overlay within 0 to screen width.
                        int delta = x - downX;
                        if (Math.abs(delta) > touchSlop) {
                            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) compositionPanel.getLayoutParams();
                            rllp.rightMargin = panStartRightMargin - delta;
                            if (rllp.rightMargin > DimenUtils.scaleHeight(954)) {
                                rllp.rightMargin = DimenUtils.scaleHeight(954);
                            } else if (rllp.rightMargin < 0) {
                                rllp.rightMargin = 0;
                            }
                            compositionPanel.setLayoutParams(rllp);

                            rllp = (RelativeLayout.LayoutParams) compositionLineView.getLayoutParams();
                            rllp.leftMargin = panStartLeftMargin + delta;
                            if (rllp.leftMargin < 0) {
                                rllp.leftMargin = 0;
                            }else if(rllp.leftMargin > ShareData.getScreenW()){
                                rllp.leftMargin = ShareData.getScreenW();
                            }
                            rllp.rightMargin = -rllp.leftMargin;
                            compositionLineView.setLayoutParams(rllp);
                            handled = true;
                        }
                    }
                    break;
                // Any release past the touch slop calls togglePanel, which finishes the move
                // toward the opposite of panShown. A drag started while closed therefore always
                // ends fully open, and one started while open always ends closed.
                case MotionEvent.ACTION_UP:
                    if (Math.abs(x - downX) > touchSlop) {
                        if (articleBean.getComposition_line() != null && !coverImage.isZoomed()) {
                            togglePanel();
                        }
                    }
                    break;
            }
            return handled;
        }

        @Override
        public void onSingleTap() {
            if (barsVisible) {
                AnimUtils.fadeTranslateY(topBar, 150, 1, 0, 0, -DimenUtils.scaleHeight(174), null);
                AnimUtils.fadeTranslateY(bottomContainer, 150, 1, 0, 0, DimenUtils.scaleHeight(174), null);
                if (articleBean.getComposition_line() != null) {
                    compositionPanel.setVisibility(View.GONE);
                }

                barsVisible = false;
            } else {
                AnimUtils.fadeTranslateY(topBar, 100, 0, 1, -DimenUtils.scaleHeight(174), 0, null);
                AnimUtils.fadeTranslateY(bottomContainer, 100, 0, 1, DimenUtils.scaleHeight(174), 0, null);

                if (articleBean.getComposition_line() != null && !panShown && !coverImage.isZoomed()) {
                    compositionPanel.setVisibility(View.VISIBLE);
                }

                barsVisible = true;
            }
        }
    };

    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean activityDetail;
    private boolean isLiked;
    /**
     * Starts at -1, meaning untouched. updateLikeState sets it to 1 or 0, and onBack reports it
     * under "likeflag".
     */
    private int likeFlag = -1;
    private ArrayList<AnimationDialog.AnimFrameData> likeFrames;
    /**
     * Both bitmaps feed the share image. Either is null if its Glide load has not finished or has
     * failed by the time of the first share click.
     */
    private Bitmap coverBitmap;
    private Bitmap avatarBitmap;


    /**
     * The first click on any sheet button, even close, builds the share image from the avatar,
     * nickname, cover and activity share text, and caches the result in shareUrl. This needs
     * activityDetail to be non-null. Each share button then returns if offline, shows a "not
     * loaded" toast if shareUrl is empty, and maps callback codes 0, 1 and 2 to success (with
     * statistics), cancel and failure.
     */
    ShareView2.ShareViewClickListener shareClickListener = new ShareView2.ShareViewClickListener() {
        @Override
        public void onClick2(View view) {
            // The cached value is rebuilt only while it is empty, so a failed build is retried on
            // the next click, and a good one keeps any bitmaps that were null at that time.
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = QrcodeBitmapUtil.CreateActivityQRCode(context, avatarBitmap, articleBean.getUserInfo().getNickname(),
                        activityDetail.getShareDetail().getTitle(),
                        coverBitmap,
                        activityDetail.getShareDetail().getContent(), activityDetail.getShareDetail().getShareUrl());
            }
            switch (view.getId()) {
                case R.id.btn_shareWeixin:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareHelper.shareToWeixin(getContext(), shareUrl, true, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int error_code) {
                                switch (error_code) {
                                    case 0:
                                        ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                        MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.微信好友,
                                                R.string.主页_构图线挑战_构图挑战大图页);
                                        break;
                                    case 1:
                                        ToastUtils.show(context, getStringById(R.string.shareCancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(context, getStringById(R.string.shareFail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
                case R.id.btn_shareWeixinFriend:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareHelper.shareToWeixin(getContext(), shareUrl, false, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int error_code) {
                                switch (error_code) {
                                    case 0:
                                        ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                        MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.朋友圈,
                                                R.string.主页_构图线挑战_构图挑战大图页);
                                        break;
                                    case 1:
                                        ToastUtils.show(context, getStringById(R.string.shareCancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(context, getStringById(R.string.shareFail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
                case R.id.btn_shareSina:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        // An unbound account is bound first, and the share runs only after a
                        // successful login; a failed bind does nothing. The bound path builds its
                        // text from the activity title, the bind path from the share detail title,
                        // each followed by the share URL.
                        if (ShareHelper.isSinaBound(context)) {
                            shareHelper.shareToSina(getContext(),
                                    (Object) shareUrl,
                                    activityDetail.getTitle() + activityDetail.getShareDetail().getShareUrl(),
                                    new ShareHelper.ShareCallback() {
                                        @Override
                                        public void result(int error_code) {
                                            switch (error_code) {
                                                case 0:
                                                    ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                                    MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.微博,
                                                            R.string.主页_构图线挑战_构图挑战大图页);
                                                    break;
                                                case 1:
                                                    ToastUtils.show(context, getStringById(R.string.shareCancel));
                                                    break;
                                                case 2:
                                                    ToastUtils.show(context, getStringById(R.string.shareFail));
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            shareHelper.bindSina(getContext(), new ShareHelper.ShareLoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    shareHelper.shareToSina(getContext(),
                                            (Object) shareUrl,
                                            activityDetail.getShareDetail().getTitle() + activityDetail.getShareDetail().getShareUrl(),
                                            new ShareHelper.ShareCallback() {
                                                @Override
                                                public void result(int error_code) {
                                                    switch (error_code) {
                                                        case 0:
                                                            ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                                            MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.微博,
                                                                    R.string.主页_构图线挑战_构图挑战大图页);
                                                            break;
                                                        case 1:
                                                            ToastUtils.show(context, getStringById(R.string.shareCancel));
                                                            break;
                                                        case 2:
                                                            ToastUtils.show(context, getStringById(R.string.shareFail));
                                                            break;
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void onLoginFail() {

                                }
                            });
                        }

                    }
                    break;
                case R.id.btn_shareQQ:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareHelper.shareToQQ(getContext(), shareUrl, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int error_code) {
                                switch (error_code) {
                                    case 0:
                                        ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                        MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.QQ好友,
                                                R.string.主页_构图线挑战_构图挑战大图页);
                                        break;
                                    case 1:
                                        ToastUtils.show(context, getStringById(R.string.shareCancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(context, getStringById(R.string.shareFail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
                case R.id.btn_shareQQzone:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        if (ShareHelper.isQzoneBound(context)) {
                            shareHelper.shareToQzone(getContext(), (Object) shareUrl, new ShareHelper.ShareCallback() {
                                @Override
                                public void result(int error_code) {
                                    switch (error_code) {
                                        case 0:
                                            ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                            MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.QQ空间,
                                                    R.string.主页_构图线挑战_构图挑战大图页);
                                            break;
                                        case 1:
                                            ToastUtils.show(context, getStringById(R.string.shareCancel));
                                            break;
                                        case 2:
                                            ToastUtils.show(context, getStringById(R.string.shareFail));
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareHelper.bindQzone(getContext(), false, new ShareHelper.ShareLoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    shareHelper.shareToQzone(getContext(), (Object) shareUrl, new ShareHelper.ShareCallback() {
                                        @Override
                                        public void result(int error_code) {
                                            switch (error_code) {
                                                case 0:
                                                    ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                                    MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.QQ空间,
                                                            R.string.主页_构图线挑战_构图挑战大图页);
                                                    break;
                                                case 1:
                                                    ToastUtils.show(context, getStringById(R.string.shareCancel));
                                                    break;
                                                case 2:
                                                    ToastUtils.show(context, getStringById(R.string.shareFail));
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoginFail() {

                                }
                            });
                        }

                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
                // A logged-in non-owner opens the report page built by SpecialReq in the inner web
                // view. The owner gets the same delete confirmation as the bottom bar. A
                // logged-out user gets the login prompt, which this path creates without a
                // right-hand button text.
                case R.id.btn_report:
                    if (checkNetwork()) {
                        return;
                    }
                    if (AccountUtils.isLogin(context)) {
                        String[] ids = AccountUtils.getUserIdAndToken(context);
                        if (ids != null && !ids[0].equals(articleBean.getUserId())) {
                            String url = SpecialReq.getReportParams(context, ids[0], ids[1], "article_complain", articleBean.getArtId());
                            pageSite.openInnerWeb(getContext(), url, new HashMap<String, Object>());
                        } else {
                            if (moreDialog == null) {
                                moreDialog = ManDialog.getInstance(context, ManDialog.DIALOG_TYPE_ACTIVITY_DELETE);
                                moreDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                                    @Override
                                    public void onConfirm(ManDialog dialog) {
                                        switch (articleBean.getActions().getIsDel()) {
                                            case 1:
                                                deleted = true;
                                                shareView.animateShow(false);
                                                showDeleteProgress();
                                                SpecialReq.deleteArticle(context, NoticeSettings.getInstance(context).getUserId(true),
                                                        NoticeSettings.getInstance(context).getAccessToken(true), articleBean.getArtId(), handler, deleteCallback);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onCancel(ManDialog dialog) {

                                    }
                                });
                            }
                            if (FrameworkUtils.getCurrentPage(getContext()) instanceof ActivityDetailPage) {
                                moreDialog.show();
                            }
                        }
                    } else {
                        if (loginDialog == null) {
                            loginDialog = ManDialog.getInstance(context, ManDialog.DIALOG_TYPE_TAKE_ACTIVITY);
                            loginDialog.setTitleTip(getStringById(R.string.get_more_after_login));
                            loginDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                                @Override
                                public void onConfirm(ManDialog albumDialog) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("key_login_for_what_type", "thumbs_up");
                                    pageSite.toLogin(context, params);
                                }

                                @Override
                                public void onCancel(ManDialog albumDialog) {

                                }
                            });
                        }
                        if (FrameworkUtils.getCurrentPage(getContext()) instanceof ActivityDetailPage) {
                            loginDialog.show();
                        }
                    }

                    break;
                case R.id.btn_shareTwitter:
                    if (checkNetwork()) {
                        return;
                    }
                    // This share target and Instagram give no result callback, so the completion
                    // statistic is recorded as soon as the share is handed off.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareHelper.shareToTwitter(getContext(), shareUrl, "");
                        MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.twitter,
                                R.string.主页_构图线挑战_构图挑战大图页);
                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
                case R.id.btn_shareinstagram:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareHelper.shareToInstagram(getContext(), (Object) shareUrl);
                        MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.instagram,
                                R.string.主页_构图线挑战_构图挑战大图页);
                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
                case R.id.iv_closeShare:
                    shareView.animateShow(false);
                    break;
                case R.id.btn_shareCircle:
                    if (checkNetwork()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareHelper.shareToCircle(getContext(), shareUrl, null, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int error_code) {
                                switch (error_code) {
                                    case 0:
                                        ToastUtils.show(context, getStringById(R.string.shareSuccess));
                                        MyBeautyStat.onShareComplete(MyBeautyStat.BlogType.在一起,
                                                R.string.主页_构图线挑战_构图挑战大图页);
                                        break;
                                    case 1:
                                        ToastUtils.show(context, getStringById(R.string.shareCancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(context, getStringById(R.string.shareFail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(context, getStringById(R.string.data_not_load));
                    }
                    break;
            }
        }
    };

    /**
     * Every outcome closes the progress dialog. Success leaves through onBack with the deleted
     * flag set. A network error shows the offline dialog and a failure shows a toast, and both
     * keep the page open.
     */
    ActivityCallback<Object> deleteCallback = new ActivityCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            dismissDeleteProgress();
            onBack();
        }

        @Override
        public void onFailure(int code, String errMsg) {
            dismissDeleteProgress();
            ToastUtils.show(context, getStringById(R.string.lineChallenge_fail_delete));
        }

        @Override
        public void onNetworkError() {
            dismissDeleteProgress();
            checkNetwork();
        }

        @Override
        public void onException() {
            dismissDeleteProgress();
            ToastUtils.show(context, getStringById(R.string.lineChallenge_fail_delete));
        }

        @Override
        public void onComplete() {

        }
    };
    private ShareView2 shareView;

    /**
     * The spinner cannot be cancelled by the user. busy stays true, blocking child touches, until
     * dismissDeleteProgress runs.
     */
    private void showDeleteProgress() {
        if (deleteDialog == null) {
            deleteDialog = new ProgressDialog(context);
            deleteDialog.setCancelable(false);
            deleteDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            deleteDialog.setMessage(getStringById(R.string.lineChallenge_is_deleting));
        }
        deleteDialog.show();
        busy = true;
    }

    /**
     * busy is cleared only inside the showing check, together with the dismissal and dropping the
     * dialog reference.
     */
    private void dismissDeleteProgress() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog.cancel();
            deleteDialog = null;
            busy = false;
        }
    }

    private boolean busy;
    private ActivityDetailPageSite pageSite;
    private String shareUrl;


    /**
     * Turns the action bar's loading icon one full turn per second, played 21 times in all (20
     * repeats), so about 21 seconds at most. Stopping cancels the animator, resets and hides the
     * icon and drops the animator. Calling with false when nothing was started does nothing.
     */
    private void setLikeLoading(Boolean isLoading) {
        if (isLoading) {
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(0, 360);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        loadingIcon.setRotation((float) animation.getAnimatedValue());
                    }
                });
            }
            loadingIcon.setVisibility(View.VISIBLE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(20);

            rotateAnimator.setDuration(1000).start();
        } else {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                loadingIcon.setRotation(0);
                loadingIcon.setVisibility(View.GONE);
                rotateAnimator = null;
            }
        }

    }

    /**
     * Rewrites the entry's isLike flag and like count so onBack returns them. Liking "5" with
     * isLiked false gives "6"; liking from "0" or an empty count gives "1". Unliking "5" with
     * isLiked true gives "4", while an unlike from "0" or empty stores an empty string.
     * Integer.parseInt throws on any other non-numeric count.
     */
    private void updateLikeState(Boolean likeState) {
        String likeCount = articleBean.getStats().getLikeCount();
        String countResult = "";
        if (likeState) {
            likeFlag = 1;
            articleBean.getActions().setIsLike(1);
            if (!TextUtils.isEmpty(likeCount) && !likeCount.equals("0")) {
                if (!isLiked) {
                    isLiked = true;
                    int count = Integer.parseInt(likeCount);
                    count += 1;
                    countResult = count + "";
                } else {
                    countResult = likeCount + "";
                }
            } else {
                countResult = "1";
                isLiked = true;
            }
            likeCountView.setVisibility(View.VISIBLE);
            likeButton.setImageResource(R.drawable.ic_has_good);
        } else {
            likeFlag = 0;
            articleBean.getActions().setIsLike(0);
            if (!TextUtils.isEmpty(likeCount) && !likeCount.equals("0")) {
                if (isLiked) {
                    isLiked = false;
                    int count = Integer.parseInt(likeCount);
                    count -= 1;
                    countResult = count + "";
                } else {
                    countResult = likeCount + "";
                }
            }
            likeButton.setImageResource(R.drawable.ic_no_good);
        }
        // A result of "0" hides the count, for example after unliking "1". Only the like path
        // makes it visible again.
        if (countResult.equals("0")) {
            likeCountView.setVisibility(GONE);
        }
        articleBean.getStats().setLikeCount(countResult);
        likeCountView.setText(countResult);
    }

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 65281) {
            if (AccountUtils.isLogin(context)) {
                String userIds = AccountUtils.getUserIdAndToken(context)[0];
                if (userIds.equals(articleBean.getUserId())) {
                    pkTextView.setText(getResources().getString(R.string.delete));
                    pkTextView.setTextColor(Color.parseColor("#ff3c00"));
                    pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else {
                    pkTextView.setTextColor(ThemeColors.getTextColor());
                    pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    pkTextView.setText(getResources().getString(R.string.lineChallenge_pk));
                }
            } else {
                pkTextView.setTextColor(ThemeColors.getTextColor());
                pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                pkTextView.setText(getResources().getString(R.string.lineChallenge_pk));
            }
        }
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a string resource through ResourceUtils with an empty format-argument array.
     */
    private String getStringById(@StringRes int id) {
        return ResourceUtils.getString(getContext(), id, new Object[0]);
    }
}
