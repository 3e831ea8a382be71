/*
 * Runs a settings page where the user turns a video watermark on or off, types a name for it and
 * picks a watermark style from a horizontal list, with a live preview laid over a sample picture.
 * onScreenLayout builds the whole view tree in code, setupViews creates the watermark list and the
 * select listener, and onEnter fills the views and adapter from SettingStorage. The style listener
 * and the name TextWatcher both end in updatePreviewText and setPicture, which redraw the preview.
 * Tapping the name label slides the content up to reveal an EditText, and a SoftKeyboardWatcher
 * slides it back down when the keyboard closes. The title back button and the swipe call
 * saveWatermarkSettings, which stores the switch and the name and leaves the page; back does the
 * same only once no keyboard or input is open. A cartoon style needs an avatar, so selecting it
 * without one opens login, and onPageResult loads the avatar and rebuilds the list.
 */
package com.elnenor.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;
import app.theme.ThemeColors;
import app.prefs.PrefsStore;
import app.ui.keyboard.SoftKeyboardWatcher;
import app.ui.marker.Marker;

import cn.garmevio.resource.ResItem;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.R;
import com.elnenor.setting.CustomView.EasySlideBtn;
import com.elnenor.setting.adapter.VideoWaterMarkRecyclerAdapter;
import com.elnenor.setting.site.VideoWaterMarkSite;
import com.elnenor.setting.widget.ChangeTextView;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Listens to switchBtn through onSwitchChanged. onEnter reads nameInput, styleList and cover,
 * which onScreenLayout creates, and watermarkManager and selectListener, which setupViews creates,
 * so both must run before onEnter.
 */
public class VideoWaterMarkPage extends CommonPage<VideoWaterMarkSite> implements EasySlideBtn.OnSwitchListener {
    private EasySlideBtn switchBtn;
    private TextView nameText, remainText;
    private EditText nameInput;
    private ImageView picView;
    private ChangeTextView previewText;
    private View cover;
    private LinearLayout contentLayout;
    private RelativeLayout.LayoutParams relParams;
    private LinearLayout.LayoutParams linParams;
    private FrameLayout.LayoutParams frameParams;
    private LinearLayout previewLayout;
    private RecyclerView styleList;
    /**
     * True while the name EditText is slid in. The label's click sets it, and every path that
     * slides the input back out clears it.
     */
    private boolean nameClicked = false;
    /**
     * Tracks the keyboard as SoftKeyboardWatcher reports it. onBack, the swipe and the title back
     * button check it so the keyboard is hidden before anything else happens.
     */
    private boolean keyboardHidden = true;
    /**
     * Mirrors the switch. updatePreviewText hides the preview text while it is false, and
     * saveWatermarkSettings stores it.
     */
    private boolean switchOn = false;
    /**
     * Last known watermark name. refreshAfterLogin seeds it with the account nickname only while
     * it is empty.
     */
    private String watermarkText = "";
    /**
     * Scaled distance the content moves up when the name input is revealed. Both slide animations
     * use its negative as the raised position.
     */
    private int slideDistance = DisplayUtils.scaleSize(833);
    /**
     * Set once in setupViews. When true, onEnter skips scrolling to the selected style and shows
     * the cartoon tip bubble instead.
     */
    private boolean showTipsOnStart;

    // 水印管理
    private ViewWatermarkList watermarkManager;
    /**
     * onEnter creates a new adapter on each entry. applyName and onSwitchChanged read the selected
     * item from it, so they need onEnter to have run.
     */
    private VideoWaterMarkRecyclerAdapter adapter;
    private VideoWaterMarkRecyclerAdapter.VideoWaterSelectListener selectListener;
    private Marker styleCallback;

    // 键盘和布局管理
    private SoftKeyboardWatcher slideController;
    /**
     * Stays -1 until the first onWindowStateChanged call with View.GONE stores the offset that
     * updateNavigationBar returns. Every later call passes that stored value on.
     */
    private int keyboardHeight = -1;
    /**
     * Last state handled by onWindowStateChanged. Setting it to -1 forces the next call to run
     * again, even for a repeated state.
     */
    private int lastWindowState = -1;
    /**
     * Non-null only while a tip bubble is attached to the page. toggleTips clears it again
     * whenever it does not add the bubble.
     */
    private RelativeLayout tipsView;
    /**
     * Name limit in double-width units. The watcher allows twice this value in single units, which
     * is 18, and the remaining-count text shows this value minus half the units used.
     */
    private static int maxInputUnits = 9;

    /**
     * AccountHelper 回调。
     * action 为原始 pageResult 的请求码（1411 或 65288）。
     */
    private final class LoginResultCallback implements AccountHelper.AvatarLoadCallback {
        /**
         * Request code that onPageResult received. refreshAfterLogin uses it to decide whether to
         * keep the old selection.
         */
        private int action;

        LoginResultCallback(int action) {
            this.action = action;
        }

        /**
         * Success and failure take the same path: the list is rebuilt with the request code either
         * way.
         */
        @Override
        public void onComplete(int result, ResItem resItem) {
            refreshAfterLogin(action);
        }

        @Override
        public void onNoData() {
            // No avatar data is available, so only the cartoon item's badge flag is set and its
            // row redrawn. The list itself is not rebuilt.
            refreshCartoonItem(true);
        }

        @Override
        public void onFail(int result, ResItem resItem) {
            refreshAfterLogin(action);
        }

        /**
         * Download progress is ignored.
         */
        @Override
        public void onProgress(int result, ResItem resItem, int progress) {
        }

    }


    public VideoWaterMarkPage(Context context, VideoWaterMarkSite site) {
        super(context, site);
    }

    /**
     * Creates the watermark list before onEnter reads its items. initCallbacks builds the select
     * listener that onEnter later hands to each new adapter.
     */
    @Override
    public void setupViews() {
        // 初始化水印管理器
        watermarkManager = new ViewWatermarkList();
        watermarkManager.getDefaultCartoonWatermarkValue(getContext());

        // Read only here. It decides whether onEnter shows the tip bubble or scrolls to the
        // selected style.
        showTipsOnStart = watermarkManager.shouldShowCartoonTips(getContext());
        // 初始化回调
        initCallbacks();
    }

    /**
     * Builds every view in code. The content column is laid out first, and the title bar is added
     * last so it draws above the content. The name label, name input, style list and cover are
     * kept in fields for later updates.
     */
    @Override
    public void onScreenLayout(Context mContext, float mRatio, boolean hasUI, int statusBarHeight, int naviBarHeight) {
        // 设置页面背景和padding
        setBackgroundColor(ThemeColors.getWhiteColor());
        setPadding(0, statusBarHeight, 0, 0);

        FrameLayout.LayoutParams frLp;

        contentLayout = new LinearLayout(mContext);
        contentLayout.setClickable(true);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Matches the 152-unit height of the title bar added at the end of this method, so the
        // content starts just below the bar.
        frameParams.topMargin = DimensionScaler.fitWidth1920(152);
        addView(contentLayout, frameParams);

        // 标题文本
        TextView mTextView = new TextView(mContext);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        mTextView.setText(getResources().getString(R.string.video_viewWaterMark_item));
        mTextView.setTextColor(ThemeColors.getBlackColor());
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.leftMargin = DimensionScaler.fitHeight1080(40);
        linParams.topMargin = DimensionScaler.fitWidth1920(30);
        contentLayout.addView(mTextView, linParams);

        // 添加水印容器
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.topMargin = DimensionScaler.fitWidth1920(100);
        contentLayout.addView(relativeLayout, linParams);

        // 添加水印文本标签
        TextView blackTv = new TextView(mContext);
        blackTv.setText(getResources().getString(R.string.video_viewWaterMark_addWatermark));
        blackTv.setTextColor(ThemeColors.getBlackColor());
        blackTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.leftMargin = DimensionScaler.fitHeight1080(40);
        relativeLayout.addView(blackTv, relParams);

        // 滑动按钮
        switchBtn = new EasySlideBtn(mContext);
        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.rightMargin = DimensionScaler.fitHeight1080(54);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(switchBtn, relParams);
        switchBtn.setOnSwitchListener(this);

        // 水印图片预览
        RelativeLayout layout = new RelativeLayout(mContext);
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the sample picture a fixed aspect ratio from the screen width, rounded to the
        // nearest pixel. For example, a width of 1080 gives 1080 / 1.706 = 633.06, plus 0.5 is
        // 633.56, which truncates to 633.
        linParams.height = (int) (1.0f * DisplayUtils.screenWidth / 1.706f + 0.5f);
        linParams.topMargin = DimensionScaler.fitWidth1920(64);
        contentLayout.addView(layout, linParams);

        // 背景图
        ImageView picture = new ImageView(mContext);
        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Resources res = mContext.getResources();
        picture.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.video_water_mark, null));
        layout.addView(picture, relParams);

        // 预览水印布局
        previewLayout = new LinearLayout(mContext);
        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.leftMargin = DimensionScaler.fitHeight1080(18);
        relParams.bottomMargin = DimensionScaler.fitWidth1920(14);
        previewLayout.setOrientation(LinearLayout.VERTICAL);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchors the avatar and the text preview to the bottom-left corner of the sample picture.
        layout.addView(previewLayout, relParams);

        // 预览头像
        picView = new ImageView(mContext);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.gravity = Gravity.CENTER_HORIZONTAL;
        previewLayout.addView(picView, linParams);

        // 预览文字
        previewText = new ChangeTextView(mContext);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.topMargin = DisplayUtils.scaleSize(5);
        linParams.gravity = Gravity.CENTER_HORIZONTAL;
        previewText.setTextColor(0xffffffff);
        // The avatar preview starts hidden. setPicture shows it once an item provides an image.
        picView.setVisibility(View.GONE);
        previewText.setSpacing(DimensionScaler.fitHeight1080(2));
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        previewLayout.addView(previewText, linParams);

        // 创建FrameLayout用于放置内容和遮罩
        FrameLayout frameLayout = new FrameLayout(mContext);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Holds the scrolling controls with the cover on top. Because the cover is added later, it
        // draws above them.
        contentLayout.addView(frameLayout, linParams);

        // 创建内容布局（用于放置原有的内容）
        LinearLayout contentLinearLayout = new LinearLayout(mContext);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        android.widget.ScrollView scroll = new android.widget.ScrollView(mContext); // the name, the style and its list scroll on a squat screen
        frameLayout.addView(scroll, frameParams);
        scroll.addView(contentLinearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // 用户名输入布局
        FrameLayout nameLayout = new FrameLayout(mContext);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.topMargin = DimensionScaler.fitWidth1920(68);
        linParams.leftMargin = DimensionScaler.fitHeight1080(42);
        linParams.rightMargin = DimensionScaler.fitHeight1080(42);
        linParams.bottomMargin = DimensionScaler.fitWidth1920(68);
        contentLinearLayout.addView(nameLayout, linParams);

        // 名称标签
        TextView noticeText = new TextView(mContext);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        noticeText.setText(getResources().getString(R.string.video_viewWaterMark_youName));
        noticeText.setTextColor(0xff7f7f7f);
        noticeText.setAlpha(0.7f);
        frLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frLp.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        nameLayout.addView(noticeText, frLp);

        // 剩余字数提示
        remainText = new TextView(mContext);
        remainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        remainText.setTextColor(0xff7f7f7f);
        remainText.setAlpha(0.7f);
        FrameLayout.LayoutParams remainParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        remainParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        nameLayout.addView(remainText, remainParams);

        // The label and the EditText fill the same frame. Only one is shown at a time, and the
        // slide animations swap them.
        FrameLayout NamesLayout = new FrameLayout(mContext);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(135));
        linParams.leftMargin = DimensionScaler.fitHeight1080(42);
        linParams.rightMargin = DimensionScaler.fitHeight1080(42);
        contentLinearLayout.addView(NamesLayout, linParams);

        // 用户名显示
        nameText = new TextView(mContext);
        frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameText.setSingleLine(true);
        nameText.setTextColor(Color.parseColor("#797979"));
        nameText.setBackgroundResource(R.drawable.video_name_shape);
        nameText.setPadding(DimensionScaler.fitHeight1080(36), 0, 0, 0);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked before the slide starts so that onBack and onLayoutRestored know to slide
                // the input back.
                nameClicked = true;
                animateInputIn(contentLayout);
            }
        });
        NamesLayout.addView(nameText, frameParams);

        // 用户名输入框
        nameInput = new EditText(mContext);
        frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        nameInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameInput.setSingleLine(true);
        nameInput.setTextColor(0xff000000);
        nameInput.setHintTextColor(Color.parseColor("#797979"));
        nameInput.setBackgroundResource(R.drawable.video_name_shape);
        nameInput.setPadding(DimensionScaler.fitHeight1080(36), 0, 0, 0);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Hidden until animateInputIn reveals it at the start of its slide.
        nameInput.setVisibility(View.INVISIBLE);
        NamesLayout.addView(nameInput, frameParams);

        // "水印样式"标签
        noticeText = new TextView(mContext);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        noticeText.setText(getResources().getString(R.string.video_viewWaterMark_WaterMarkStyle));
        noticeText.setTextColor(ThemeColors.getBlackColor());
        noticeText.setAlpha(0.7f);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.topMargin = DimensionScaler.fitWidth1920(65);
        linParams.leftMargin = DimensionScaler.fitHeight1080(42);
        contentLinearLayout.addView(noticeText, linParams);

        // 水印列表
        styleList = new RecyclerView(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(linearLayoutManager);
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLinearLayout.addView(styleList, linParams);
        scrollToView(styleList);

        // 创建遮罩视图（覆盖在内容之上）
        cover = new View(mContext);
        // Semi-transparent overlay over the name and style controls. It is shown while the
        // watermark is off.
        cover.setBackground(mContext.getResources().getDrawable(R.color.white_50));
        // Wherever the cover is shown, it is also made clickable, so it takes the taps meant for
        // the controls beneath it. When hidden it is made non-clickable again.
        cover.setClickable(false);
        cover.setVisibility(View.INVISIBLE);
        frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(cover, frameParams);


        RelativeLayout titleLayout = new RelativeLayout(mContext);
        titleLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(152));
        // Added to the page after contentLayout, so the opaque bar draws over anything that slides
        // up under it.
        this.addView(titleLayout, frameParams);

        //标题栏
        View title = LayoutInflater.from(getContext()).inflate(R.layout.common_view_title_bar, null, false);
        title.findViewById(R.id.ic_back).setOnClickListener(v -> onBackClick(v));
        title.findViewById(R.id.tv_title).setVisibility(GONE);
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayout.addView(title, relParams);


        // Watches contentLayout for keyboard changes. saveWatermarkSettings detaches it before
        // leaving the page.
        slideController = new SoftKeyboardWatcher(contentLayout);
        slideController.setListener(new SoftKeyboardWatcher.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Only the flag changes here. The slide-in animation has already moved the
                // content.
                keyboardHidden = false;
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // Closing the keyboard always slides the input back out, whatever nameClicked
                // says.
                keyboardHidden = true;
                nameClicked = false;
                animateInputOut(contentLayout);
                // Half a second later the navigation bar state is reset to -1 and reapplied as
                // GONE, so the update runs even if GONE was the last state handled.
                VideoWaterMarkPage.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastWindowState = -1;
                        onWindowStateChanged(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void onLayoutRestored() {
                // Slides the input back only if it is still shown. This prevents a second slide
                // when onKeyboardHidden has already done it.
                if (nameClicked) {
                    animateInputOut(contentLayout);
                    nameClicked = false;
                }
            }
        });


    }

    /**
     * Passes 0, which is View.VISIBLE, to update the navigation bar, then empties the watermark
     * list and detaches the name watcher.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        onWindowStateChanged(0);
        // 清理资源
        watermarkManager.clearItems();
        // The watcher is removed before the field is nulled, because afterwards there is no
        // reference left to remove.
        nameInput.removeTextChangedListener(nameWatcher);
        nameWatcher = null;
    }

    /**
     * Unlike onBack, a swipe hides the keyboard and still saves and leaves in the same call.
     */
    @Override
    protected void onHorizontalSwipe() {
        if (!keyboardHidden) {
            hideKeyboard();
            keyboardHidden = true;
        }
        saveWatermarkSettings();
    }

    /**
     * Only switchBtn is handled. Turning it on hides the cover and rebuilds the preview from the
     * selected style and the current input text. Turning it off shows the cover and hides the
     * preview.
     */
    @Override
    public void onSwitchChanged(View view, boolean isChecked) {
        if (view == switchBtn) {
            if (isChecked) {
                switchOn = true;
                cover.setClickable(false);
                cover.setVisibility(View.INVISIBLE);
                picView.setVisibility(View.VISIBLE);
                previewText.setVisibility(View.VISIBLE);
                WatermarkItem item = adapter.getItem(adapter.getSelectedPosition());
                updatePreviewText(item, previewText, nameInput.getText().toString());
                setPicture(item);
            } else {
                switchOn = false;
                cover.setClickable(true);
                cover.setVisibility(View.VISIBLE);
                previewText.setVisibility(View.GONE);
                picView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // 重新添加用户名输入监听
        nameInput.removeTextChangedListener(nameWatcher);
        nameInput.addTextChangedListener(nameWatcher);

        // 设置开关状态
        if (switchOn = SettingStorage.isVideoWatermarkDefault()) {
            // The if condition assigns switchOn from the stored default before testing it. This
            // branch sets up the cover itself, while the else branch shows the cover and leaves
            // the switch untouched.
            switchBtn.setSwitchStatusWithoutCB(true);
            cover.setClickable(false);
            cover.setVisibility(View.INVISIBLE);
        } else {
            cover.setClickable(true);
            cover.setVisibility(View.VISIBLE);
        }

        // 创建并设置适配器
        adapter = new VideoWaterMarkRecyclerAdapter(getContext());

        // The new adapter shares the item list that watermarkManager holds.
        adapter.setItems(watermarkManager.getItems());

        // 设置默认选中项
        int flagId = SettingStorage.getVideoWatermarkFlag();
        // Turns the stored style id into a list position for the selection.
        int defaultPosition = watermarkManager.indexOfId(flagId);
        adapter.setSelectedPosition(defaultPosition);

        adapter.setWaterSelectListener(selectListener);
        styleList.setAdapter(adapter);

        // 滚动到选中项（若没有显示气泡则滚动到当前选中项）
        int selectedPosition = adapter.getSelectedPosition();
        // When the tip bubble will be shown, the list stays where it is so the cartoon row the
        // bubble points at can be found.
        if (!showTipsOnStart) {
            RecyclerView.LayoutManager layoutManager = styleList.getLayoutManager();
            // Scrolls only when the selected row has no laid-out view yet, so a row that is
            // already on screen does not make the list jump.
            if (layoutManager != null && layoutManager.findViewByPosition(selectedPosition) == null) {
                styleList.scrollToPosition(selectedPosition);
            }
        }

        // 添加滚动监听
        styleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Dragging the style list dismisses the tip bubble.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    toggleTips(false);
                }
            }
        });

        // 处理用户名设置
        if (SettingStorage.isVideoWatermarkTagEmpty() && AccountHelper.isLoggedIn(getContext())) {
            // An empty stored name is replaced by the nickname of the logged-in account before the
            // views are filled.
            SettingStorage.setVideoWatermarkTag(SettingStorage.getSettings().getNickName());
        }
        // The name read here feeds the input, the label and the preview below.
        watermarkText = SettingStorage.getVideoWatermarkTag();

        // 填充用户名输入框
        fillNameInput(watermarkText);

        // 更新显示
        updateNameLabel(watermarkText);

        // 获取当前选中项并设置预览
        WatermarkItem currentItem = adapter.getItem(selectedPosition);
        // A null item or an item without an image leaves the avatar preview unchanged.
        setPicture(currentItem);

        // 更新预览文字
        if (watermarkText != null) {
            // updatePreviewText hides the text when the name is empty or the switch is off.
            updatePreviewText(currentItem, previewText, watermarkText);
        }

        // 如果需要显示引导气泡
        if (showTipsOnStart) {
            // toggleTips looks up the cartoon row's on-screen view and gives up when none exists,
            // so the call is posted after 200 ms instead of being made at once.
            this.postDelayed(() -> {
                showTips();
            }, 200);
        }
    }

    /**
     * Back works in stages. It first hides an open keyboard, then slides back a revealed input,
     * and saves and leaves only when neither is open.
     */
    @Override
    public void onBack() {
        if (!keyboardHidden) {
            hideKeyboard();
            keyboardHidden = true;
        } else if (nameClicked) {
            animateInputOut(contentLayout);
            nameClicked = false;
        } else {
            saveWatermarkSettings();
        }
    }

    /**
     * Resets lastWindowState so that regaining focus always reapplies the GONE state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            lastWindowState = -1;
            onWindowStateChanged(View.GONE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A window that becomes GONE maps to state View.VISIBLE. Every other visibility maps to
        // View.GONE.
        int state = View.GONE;
        if (visibility == View.GONE) {
            state = View.VISIBLE;
        }
        onWindowStateChanged(state);
    }


    /**
     * showRes can be a drawable resource id, a decoded Bitmap, or, for cartoon items only, a
     * String source loaded through Glide. The loaded bitmap replaces the String in showRes, so
     * later calls take the Bitmap branch. Any other type leaves the view untouched.
     */
    public void setPicture(@Nullable WatermarkItem item) {
        if (item == null || item.showRes == null) {
            return;
        }
        picView.setVisibility(View.VISIBLE);
        if (item.showRes instanceof Integer) {
            picView.setImageDrawable(getResources().getDrawable(((Integer) item.showRes)));
        } else if (item.showRes instanceof Bitmap) {
            picView.setImageBitmap((Bitmap) item.showRes);
        } else if (item.type == WatermarkType.cartoon && item.showRes instanceof String) {
            // Loaded at 128 by 128 through loadImageInto. The image is applied only when the load
            // finishes.
            loadImageInto(picView.getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    item.showRes = resource;
                    picView.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    public void updatePreviewText(@Nullable WatermarkItem item, TextView previewText, CharSequence text) {
        // Text counts as empty when it is null or has zero length, and the text is hidden then or
        // whenever the switch is off.
        if (TextUtils.isEmpty(text) || !switchOn || text.equals("")) {
            previewText.setVisibility(View.GONE);
        } else {
            previewText.setVisibility(View.VISIBLE);

            // Cartoon styles show only the avatar. Their text is hidden and an empty string is
            // passed to formatWatermarkText.
            if (item != null && item.type == WatermarkType.cartoon) {
                previewText.setVisibility(View.GONE);
                text = "";
            } else {
                previewText.setVisibility(View.VISIBLE);
            }

            // Runs even when the text view was just hidden, so the stored text stays current for
            // the next time it is shown.
            previewText.setText(ViewWatermarkList.formatWatermarkText(item, text));
        }
    }

    /**
     * Handles request codes 1411 and 65288 the same way, except that the code is carried into
     * LoginResultCallback. A result id of -1 starts an avatar load; any other id only refreshes
     * the cartoon item's badge. Every other code goes to the superclass.
     */
    @Override
    public boolean onPageResult(int keyCode, int id, Intent resultData) {
        if (keyCode == 1411) {
            if (id == -1) {
                AccountHelper.loadCartoonAvatar(getContext(), new LoginResultCallback(1411));
            } else {
                refreshCartoonItem(false);
            }
            return true;
        } else if (keyCode == 65288) {
            if (id == -1) {
                AccountHelper.loadCartoonAvatar(getContext(), new LoginResultCallback(65288));
            } else {
                refreshCartoonItem(false);
            }
            return true;
        }

        return super.onPageResult(keyCode, id, resultData);
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }


    ///////////////////////////// 私有方法 ///////////////////////////////


    /**
     * 初始化回调接口
     */
    private void initCallbacks() {
        // 初始化选择监听器
        selectListener = new VideoWaterMarkRecyclerAdapter.VideoWaterSelectListener() {
            // Handles three cases. Without a cartoon avatar it opens login with request code
            // 65288, whose result returns to onPageResult. With the avatar flag set but an empty
            // token it starts avatar registration. Otherwise the token becomes the item's image
            // source and the item becomes selectable.
            @Override
            public void onDownloadRequested(WatermarkItem item, View view) {
                toggleTips(false);
                if (!SettingStorage.hasCartoonAvatar()) {
                    LoginActivitySite.openLoginActivity(getContext(), "social_login", null, 65288);
                } else {
                    String avatar = SettingStorage.getUserToken();
                    if (TextUtils.isEmpty(avatar)) {
                        SocialLaunchHelper.startRegisterAvatar(getContext());
                    } else {
                        item.showRes = avatar;
                        item.setSelectable(true);
                        // Once decoded, the bitmap replaces the token in showRes and the preview
                        // is redrawn.
                        loadImageInto(getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // A recycled bitmap is skipped, so the item keeps its String
                                // source and can load again later.
                                if (!resource.isRecycled()) {
                                    item.showRes = resource;
                                    updatePreviewText(item, previewText, nameInput.getText().toString());
                                    setPicture(item);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                        // Centers the tapped row even before the image has loaded.
                        scrollToView(view);
                    }
                }
            }

            @Override
            public void onItemSelected(WatermarkItem item, View view) {
                toggleTips(false);
                // Only a cartoon item still holding a non-empty String source is loaded here.
                // After a load, showRes is a Bitmap, so later selections take the else branch.
                if (item.type == WatermarkType.cartoon && item.showRes instanceof String && !TextUtils.isEmpty((String) item.showRes)) {
                    // Refreshes the source to the current stored token in case the account changed
                    // since the item was built.
                    if (!item.showRes.equals(SettingStorage.getUserToken())) {
                        item.showRes = SettingStorage.getUserToken();
                    }
                    loadImageInto(getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (!resource.isRecycled()) {
                                item.showRes = resource;
                                updatePreviewText(item, previewText, nameInput.getText().toString());
                                setPicture(item);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                } else {
                    updatePreviewText(item, previewText, nameInput.getText().toString());
                    setPicture(item);
                }

                // Centers the selected row in the list on every selection.
                scrollToView(view);
            }
        };

        styleCallback = new Marker() {

        };
    }

    /**
     * Decodes at most 128 by 128 pixels and caches both the source and the resized result on disk,
     * then delivers the bitmap to the target. Glide.with ties the request to the given context's
     * lifecycle.
     */
    private void loadImageInto(Context context, String resource, CustomTarget<Bitmap> target) {
        Glide.with(context)
                .asBitmap()
                .load(resource)
                .override(128, 128)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);
    }

    /**
     * Uses the page's window token, so it works whichever view has focus.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
    }

    private void showTips() {
        toggleTips(true);
    }

    private void onBackClick(View v) {
        if (!keyboardHidden) {
            hideKeyboard();
            keyboardHidden = true;
        }
        saveWatermarkSettings();
    }

    private void hideTips() {
        toggleTips(false);
    }

    /**
     * Posted so the bubble is removed only after its own click handling has returned.
     */
    private void onTipsClick(View v) {
        v.post(() -> {
            hideTips();
        });
    }

    /**
     * Sets the badge flag of the item with id 100000 and redraws only that row. It does nothing
     * when the item is missing or the adapter does not exist yet.
     */
    private void refreshCartoonItem(boolean clearSelectable) {
        if (watermarkManager != null) {
            WatermarkItem cartoonItem = watermarkManager.findItemById(100000);
            if (cartoonItem != null) {
                cartoonItem.setNewBadge(clearSelectable);
                int pos = watermarkManager.indexOfId(100000);
                // indexOfId may return -1, and that value must not reach notifyItemChanged.
                if (adapter != null && pos > -1) adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * 刷新已保存的用户名 tag 和登录态，并刷新水印列表
     *
     * @param action 原始 pageResult 的请求码，用于判断是否保持原始选中项
     */
    private void refreshAfterLogin(int action) {
        // 刷新用户名 tag（如果需要）
        if (TextUtils.isEmpty(watermarkText) && AccountHelper.isLoggedIn(getContext())) {
            // The nickname is used only when no name was typed or stored, so an existing name is
            // never replaced.
            String tag = SettingStorage.getSettings().getNickName();
            SettingStorage.setVideoWatermarkTag(tag);
            watermarkText = tag;
            fillNameInput(watermarkText);
            updateNameLabel(watermarkText);
        }

        // 刷新列表并尽量保持选中
        if (adapter != null) {
            int oldSelectedPos = adapter.getSelectedPosition();
            // The selected id is taken from the current positions before buildItems changes them,
            // so the selection can be found again by id.
            int selectedId = watermarkManager.getIdAt(oldSelectedPos);

            ArrayList<WatermarkItem> newItems = watermarkManager.buildItems();

            // Swaps in the rebuilt list and redraws all rows.
            adapter.setItems(newItems);
            adapter.notifyDataSetChanged();

            WatermarkItem selItem = watermarkManager.findItemById(selectedId);
            // For request 1411, a selected cartoon item that is still not selectable keeps the old
            // selection untouched. In every other case the same id is looked up in the new list
            // and a click is queued at its new position.
            if (selItem != null && selItem.type == WatermarkType.cartoon && !selItem.isSelectable() && action == 1411) {
                // 保持未选中状态，不改变选中项
            } else {
                int pos = watermarkManager.indexOfId(selectedId);
                // No click is queued when the old id is missing from the rebuilt list.
                if (pos >= 0) {
                    adapter.setPendingClickPosition(pos);
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }

    private void saveWatermarkSettings() {
        // Stops keyboard callbacks before the page leaves, so they cannot animate views that are
        // going away.
        slideController.detach();
        if (switchOn) {
            SettingStorage.setVideoWatermarkSwitch(true);
        } else {
            SettingStorage.setVideoWatermarkSwitch(false);
        }

        // Stores whatever is in the input field now, including text the watcher has already
        // trimmed.
        watermarkText = nameInput.getText().toString();
        SettingStorage.setVideoWatermarkTag(watermarkText);
        // Leaving the page is part of saving, so every path that saves also navigates back.
        site.goBack(getContext(), null);
    }

    private void fillNameInput(String name) {
        // An empty name shows the hint and leaves the field's current text as it is.
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
        } else {
            nameInput.setHint(R.string.video_videoWaterMark_inputYouName);
        }
    }

    private void updateNameLabel(CharSequence name) {
        // A non-empty name is shown in black. Otherwise the label shows the input prompt in the
        // dimmer black_50 color.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
            nameText.setTextColor(0xff000000);
        } else {
            nameText.setText(R.string.video_videoWaterMark_inputYouName);
            nameText.setTextColor(getResources().getColor(R.color.black_50));
        }
    }

    private void animateInputOut(View contentLayout) {
        // Runs for 200 ms from the raised position back to 0. When it ends, the label takes the
        // input's current text and the two views swap back.
        ObjectAnimator translation = ObjectAnimator.ofFloat(contentLayout, "translationY", -slideDistance, 0);
        translation.setDuration(200);
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateNameLabel(nameInput.getText().toString());
                nameText.setVisibility(View.VISIBLE);
                nameInput.setVisibility(View.INVISIBLE);
            }
        });
        translation.start();
    }

    private void animateInputIn(View mixture) {
        // Runs for 200 ms from 0 up to the raised position. The views swap at the start so the
        // input moves into place, and the keyboard is requested only at the end.
        ObjectAnimator translation = ObjectAnimator.ofFloat(mixture, "translationY", 0, -slideDistance);
        translation.setDuration(200);
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                nameText.setVisibility(View.INVISIBLE);
                nameInput.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showKeyboard(nameInput);
            }
        });
        translation.start();
    }

    private void scrollToView(View view) {
        // Returns at once for a null view and before the list exists.
        if (view == null || styleList == null) return;
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        // Scrolls so the view's center lines up with the screen's center. For example, a view at x
        // = 900 with a width of 200 on a 1080-wide screen gives 900 + 100 - 540 = 460, which is a
        // scroll of 460 pixels to the right.
        float scrollX = (float) location[0] + (float) view.getWidth() / 2 - DisplayUtils.screenWidth / 2;
        styleList.smoothScrollBy((int) scrollX, 0);
    }

    /**
     * 切换卡通引导气泡的显示与隐藏
     *
     * @param needShow 是否需要显示气泡
     */
    private void toggleTips(boolean needShow) {
        // tipsView is cleared again whenever no tip gets added, so a later call with true can try
        // again.
        if (needShow && tipsView == null) {
            // A new bubble is inflated only when none is attached. Another call with true while a
            // bubble is showing does nothing.
            tipsView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_21_cartoon_set_tips, null, false);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnClickListener(this::onTipsClick);
            // 45 dp horizontal offset and 75 dp vertical lift for the bubble, converted to pixels
            // with the display density.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, tipsView.getResources().getDisplayMetrics());
            int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, tipsView.getResources().getDisplayMetrics());
            //定位到可点击的卡通位置
            int position = watermarkManager.indexOfId(100000);
            WatermarkItem attempt = watermarkManager.getItemAt(position);
            // No bubble is shown when the cartoon item is missing or is already selectable.
            if (attempt == null || attempt.isSelectable()) {
                tipsView = null;
                return;
            }
            // findViewByPosition returns null for a row that is not laid out. In that case the
            // bubble is dropped and tipsView is cleared so a later call can try again.
            View lastView = Objects.requireNonNull(styleList.getLayoutManager()).findViewByPosition(position);
            if (lastView != null) {
                int location[] = new int[2];
                lastView.getLocationOnScreen(location);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
                int topMargin = DisplayUtils.translucentStatusBar ? DisplayUtils.statusBarHeight : 0;
                // Places the bubble 75 dp above the row's top edge, minus the status bar height
                // when the status bar is translucent. For example, a row top of 1500 px at density
                // 3 gives 1500 - 225 = 1275.
                params.topMargin = location[1] - top - topMargin;
                // Puts the bubble's left edge 45 dp left of the row's center. For example, a row
                // at x = 40 with a width of 300 at density 3 gives 40 + 150 - 135 = 55.
                params.leftMargin = location[0] + lastView.getWidth() / 2 - margin;
                // When the bubble would start off screen, its inner background is pushed right by
                // twice the overflow instead. A margin of -20 gives 40.
                if (params.leftMargin < 0) {
                    FrameLayout fr = tipsView.findViewById(R.id.fr_cartoon_tips_bg);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fr.getLayoutParams();
                    layoutParams.leftMargin = Math.abs(params.leftMargin) * 2;
                    fr.setLayoutParams(layoutParams);
                }
                addView(tipsView, params);

            } else {
                tipsView = null;
            }
        } else {
            // Hides a bubble only while it is shown. The bubble is removed, the field is cleared,
            // and a flag is written to PrefsStore.
            if (!needShow && tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
                tipsView.setVisibility(View.GONE);
                removeView(tipsView);
                tipsView = null;
                PrefsStore.putFlag(getContext(), "is_text_tips_cartoon_watermark");
            }
        }
    }

    // ---------- 统一的窗口状态处理 ----------
    private void onWindowStateChanged(int visibility) {
        // Repeated states are skipped until lastWindowState is reset to -1.
        if (visibility != lastWindowState) {
            boolean visible = visibility == View.VISIBLE;
            // The same visibility flag is passed twice, once for each boolean argument of
            // updateNavigationBar.
            int offset = DisplayUtils.updateNavigationBar(getContext(), visible, keyboardHeight, visible, DisplayUtils.translucentStatusBar);
            // The offset is captured only from the first GONE call. After that, keyboardHeight
            // keeps its value.
            if (keyboardHeight == -1) {
                if (visibility == View.GONE) {
                    keyboardHeight = offset;
                }
            }
            lastWindowState = visibility;
        }
    }

    // ---------- 统一的软键盘管理方法 ----------

    private void showKeyboard(EditText editText) {
        // Focuses the field and puts the cursor after the last character before asking for the
        // keyboard.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // ---------- 统一的用户名输入监听器 ----------
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Caps the name at 18 units, where characters that isMultiByteChar or isEmojiChar accepts
        // count as 2 and all others as 1. It trims the text when the cap is passed, then updates
        // the label, the preview and the remaining count.
        @Override
        public void afterTextChanged(Editable editable) {
            // Detached during the edit, because the setText calls below would otherwise call this
            // watcher again.
            nameInput.removeTextChangedListener(this);
            CharSequence text = editable;

            // Single units allowed: 9 times 2 gives 18.
            int unitCount = maxInputUnits * 2;
            int total = 0;
            int count = 0;
            int overflowIndex = -1;

            for (int i = 0; i < editable.length(); i++) {
                char c = editable.charAt(i);
                if (ViewUtils.isMultiByteChar(c)) {
                    total += 2;
                } else if (ViewUtils.isEmojiChar(c)) {
                    total += 2;
                    // On every second emoji character after the first (the 3rd, 5th, and so on),
                    // the code checks whether fewer than 2 units are left after counting this
                    // character, and if so it cuts the text just before it. For example, 8 plain
                    // characters followed by emoji characters reach 18 units on the 5th emoji
                    // character, which leaves 0, so the text is cut to 12 characters.
                    if (count==2){
                        int remaining=unitCount - total;
                        if (remaining<2){
                            CharSequence reduced = editable.subSequence(0, i);
                            nameInput.setText(reduced);
                            nameInput.setSelection(nameInput.getText().length());
                            nameInput.addTextChangedListener(this);
                            applyName(reduced);
                            updateRemainCount(total);
                            return;
                        }
                        // Restarts the pair count, so the check runs again two emoji characters
                        // later.
                        count=0;
                    }
                    count += 1;
                } else {
                    total += 1;
                }
                // Records the first index at which the running total passes the cap. The loop
                // keeps counting to the end so the total covers the whole text.
                if (total > unitCount && overflowIndex == -1) {
                    overflowIndex = i;
                }
            }

            if (total > unitCount) {
                // When the whole text ends in an emoji character, the cut is made one character
                // earlier than the overflow index.
                if (editable.length() > 0 && ViewUtils.isEmojiChar(editable.charAt(editable.length() - 1))) {
                    CharSequence reduced = editable.subSequence(0, overflowIndex - 1);
                    text = reduced;
                    nameInput.setText(text);
                } else {
                    // For example, 19 plain characters pass the cap at index 18, so the first 18
                    // are kept.
                    CharSequence reduced = editable.subSequence(0, overflowIndex);
                    text = reduced;
                    nameInput.setText(text);
                }
                // setText moves the cursor to the start, so it is put back at the end of the
                // trimmed text.
                nameInput.setSelection(nameInput.getText().length());
            }

            applyName(text);
            updateRemainCount(total);
            // Reattached last, after every change this watcher makes to the field.
            nameInput.addTextChangedListener(this);
        }

    };

    /**
     * Keeps watermarkText, the label and the preview in step with the input. It reads the selected
     * item from the adapter, so it needs onEnter to have run.
     */
    private void applyName(CharSequence name) {
        watermarkText = name.toString();
        updateNameLabel(name);
        WatermarkItem item = adapter.getItem(adapter.getSelectedPosition());
        updatePreviewText(item, previewText, name);
    }
    private void updateRemainCount(int total) {
        if (total < 0) {
            total = 0;
        }
        // Turns units into double-width characters, clamped to between 0 and 9. For example, a
        // total of 7 gives 3 used and 6 left, while a total of 19 is capped at 9 used and 0 left.
        int count = (total / 2);
        if (count > maxInputUnits) {
            count = maxInputUnits;
        }
        remainText.setText(String.format(Locale.getDefault(), "还可以输入%d个字", maxInputUnits - count));
    }
}
