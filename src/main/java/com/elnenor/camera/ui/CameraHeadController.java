/*
 * Builds and drives the camera screen's head area: a top bar of icon buttons, a rounded white
 * options panel whose rows change with the tab and the camera facing, and two aspect menus (photo
 * crop sizes and video play ratios) that sit at the same spot under the bar. The icon and text
 * buttons share one press/release/click listener, which switches on the view id, updates local
 * selection state (flash mode, timer value, touch-shot flag, video torch and countdown) and
 * forwards each choice to the PanelCallback. Most views are built in the constructor; the two
 * aspect menus and the video rows are built on first use, and later code null-checks them. tabType
 * decides which menu a button opens, and flags keep a fade-out from being started twice on the
 * same panel.
 */
package com.elnenor.camera.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import app.ids.touch.ScaleViewBase;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.PanelCallback;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.CustomView.EasySlideBtn;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ShapeUtils;
import com.elnenor.utils.ToastUtils;

/**
 * Inherits callback, tabType, uiConfig, fullRatio and mirrored, and helpers such as getCameraId,
 * isBtnClickable and getTopMaskHeight, since none of them is declared here; every use of callback
 * below checks it for null first.
 */
public class CameraHeadController extends AbsCameraControllerUI<PanelCallback> {
    /**
     * Options-panel row holding the user-mode title, hint and chooser; its tag carries the Boolean
     * set by setUserModeLayoutClickable, which onUserModeClickBlocked reads when a tap reaches the
     * row itself.
     */
    private FrameLayout userModeLayout;
    private BtnView switchCameraButton;
    private BtnView backButton;
    private BtnView patchCameraButton;
    private ImageView patchCameraTipView;
    /**
     * Horizontal bar laid out as back, hidden recording spacer, hidden patch button, spacer,
     * switch, spacer, size, spacer, settings; each spacer has weight 1, so the free width is split
     * evenly between whichever spacers are visible.
     */
    public LinearLayout topBarLayout;
    /**
     * Tagged with type 6 in initTopBar; the click handler hides the menu and calls onClose for
     * this button only while it still reads 6.
     */
    protected BtnView cameraSizeButton;
    /**
     * Opens the photo or the video options panel depending on tabType; setBasicButtonState retags
     * it with 8 or 9 and moves the user-mode row.
     */
    protected BtnView setBasicButton;
    /**
     * Text options of the timer row, one for each of 0, 1, 2, 3 and 10 seconds; setTakenTimer
     * colours the one matching delayIndex, if any.
     */
    private TextView delayOffText;
    private TextView delay1sText;
    private TextView delay2sText;
    private TextView delay3sText;
    private TextView delay10sText;
    /**
     * Sits in the back-camera photo row; its icon follows flashMode, and a tap opens or closes the
     * flash mode row.
     */
    private BtnView flashButton;
    /**
     * The four flash mode choices; initFlashMenus tints all of them normal and setFlashMode then
     * keeps only the current mode's button tinted colorSelected.
     */
    private BtnView flashOnButton;
    private BtnView flashOffButton;
    private BtnView flashAutoButton;
    private BtnView flashTorchButton;
    /**
     * Timer buttons of the back-camera row and of the front-camera row; setTakenTimer gives both
     * the same icon, while highlightDelayButton tints only the one for the facing that getCameraId
     * reports.
     */
    private BtnView takePhotoBackDelayButton;
    private BtnView takePhotoFrontDelayButton;
    /**
     * Touch-shot buttons of the two rows; updateTouchTakePhotoIcons sets both to the same on or
     * off icon.
     */
    private BtnView touchTakePhotoBackButton;
    private BtnView touchTakePhotoFrontButton;
    /**
     * Slide switch of the fast-take row; restoreSettingsAll sets it without firing its listener,
     * while a user toggle goes through onFastTakeSwitched.
     */
    private EasySlideBtn fastTakeSwitch;
    /**
     * Public and nullable, though initTopBar creates it during construction; the methods below
     * still check it for null before use.
     */
    @Nullable
    public UserModeChooser userModeSelector;

    /**
     * Crop size buttons built by initCameraSizeMenu; only one of the full and 9:16 buttons exists,
     * chosen by fullRatio when the menu is built, and the other field stays null.
     */
    private BtnView cameraSizeFullButton;
    private BtnView cameraSize9_16Button;
    private BtnView cameraSize3_4Button;
    private BtnView cameraSize1_1Button;

    /**
     * Play ratio buttons built by initPlayRatioMenu; the full button exists only when fullRatio
     * was true at build time.
     */
    private BtnView playRatioFullButton;
    private BtnView playRatio9_16Button;
    private BtnView playRatio16_9Button;
    private BtnView playRatio235_1Button;
    private BtnView playRatio1_1Button;

    /**
     * Rows inside optionsPanel: the flash mode choices, the timer choices and the front-camera
     * photo row; each starts GONE.
     */
    private LinearLayout flashModeLayout;
    private LinearLayout delayOptionsLayout;
    private LinearLayout takePhotoOptionsLayout;

    /**
     * The crop size and play ratio menus are added straight to this layout with the same margins
     * as optionsPanel, so they occupy one spot and toggleOptions hides one whenever it shows the
     * other.
     */
    private LinearLayout cameraSizeLayout;
    private LinearLayout playRatioLayout;
    private FrameLayout slideSwitchLayout;
    private LinearLayout flashOptionsLayout;
    /**
     * Vertical white panel whose children, in build order, are flashOptionsLayout,
     * takePhotoOptionsLayout, divider1, flashModeLayout, delayOptionsLayout, slideSwitchLayout,
     * divider2, userModeLayout and videoOptionsLayout; setBasicButtonState may move divider2 and
     * userModeLayout after the video rows.
     */
    private LinearLayout optionsPanel;

    /**
     * Weighted spacer next to the patch button, GONE until setRecordingVisible shows it, at which
     * point it takes a fourth equal share of the bar's free width alongside the three fixed
     * spacers.
     */
    private Space recordingSpace;
    // shown in place of the flash button when the flash is not available
    private Space flashPlaceholderSpace;

    /**
     * Video rows built on first use by initVideoOptions inside the container made in initTopBar;
     * the setters that touch their texts return early while these are null.
     */
    private LinearLayout videoOptionsLayout;
    private LinearLayout videoTorchLayout;
    private LinearLayout videoCountdownLayout;

    /**
     * Torch on/off and countdown on/off texts; the selected one of each pair is coloured
     * colorSelected and the other black at alpha 51.
     */
    private TextView videoOpenLightText;
    private TextView videoCloseLightText;
    private TextView videoCountdownOnText;
    private TextView videoCountdownOffText;

    /**
     * divider1 follows the two photo rows, divider2 always sits directly above the user-mode row,
     * and videoDivider separates the torch row from the countdown row.
     */
    private View divider1;
    private View divider2;
    private View videoDivider;


    /**
     * Mirrors the fast-take switch; written by onFastTakeSwitched and by restoreSettingsAll.
     */
    private boolean fastTakeEnabled = false;
    /**
     * When false, updateFlashButtonVisibility hides the flash button in the back-camera row;
     * restoreSettingsAll sets it from uiConfig.isTimerEnabled().
     */
    private boolean showFlashButton = true;
    /**
     * Gates the fast-take row in setFastTakeVisible and divider2 in setUserModeVisible;
     * restoreSettingsAll sets it from uiConfig.isSoundEnabled().
     */
    private boolean showFastTake = true;
    /**
     * Gates the user-mode row in setUserModeVisible and in the photo panel; showVideoMenu shows
     * that row without consulting it.
     */
    private boolean showUserMode = true;
    /**
     * Read only by showOrHideOptions: when false, an open crop or ratio menu is dismissed before
     * the toggle.
     */
    private boolean autoHideOptions = true;

    /**
     * Photo flash mode, one of off, on, auto or torch from the click handler; setFlashMode reads
     * the old value from here to untint the previous mode button, so it must always hold the mode
     * currently shown.
     */
    private String flashMode = "off";

    /**
     * Video torch setting, off or torch from the clicks, also written by setPhotoFlashMode; it is
     * stored even before the video rows exist so showVideoMenu can apply it when it builds them.
     */
    private String videoFlashMode = "off";

    /**
     * Timer value in seconds (0, 1, 2, 3 or 10), used directly as the selection key by
     * setTakenTimer and sent unchanged to callback.setIndex.
     */
    private int delayIndex = 0;
    /**
     * Touch-shot state, flipped by toggleTouchTakePhoto and overwritten from
     * uiConfig.isBurstEnabled() in restoreSettingsAll.
     */
    private boolean touchTakePhoto = false;
    /**
     * Tint for unselected icons and text options; colorSelected marks the active choice in every
     * row and menu.
     */
    private int colorNormal = ThemeColors.getBlackColor();
    private int colorSelected = ThemeColors.getHintColor(); // the theme's deeper purple: the muted one read 1.9 on the white options panel

    /**
     * Padding for the top bar buttons: createImageButton applies only its left and right sides,
     * while setRecordingVisible restores all four sides to the patch button.
     */
    private Rect paddingRect;
    /**
     * Padding for panel and menu buttons; only its 30-unit sides reach createImageButton, so the
     * 70-unit vertical values are not applied there.
     */
    private Rect buttonPaddingRect;
    /**
     * True from the start to the end of the options panel fade-out; hideOptionsPanel leaves the
     * panel alone while it is set.
     */
    private boolean animatingOptions = false;
    /**
     * The same guard for the crop size and play ratio menus; dismissSubPanel returns false while
     * one of their fade-outs runs.
     */
    private boolean animatingPanel = false;

    /**
     * Field initializers, including touchListener and both colours, have already run once super
     * returns, so the views built here get a non-null listener. initRects must precede initViews
     * because initTopBar hands paddingRect and buttonPaddingRect to the buttons.
     */
    public CameraHeadController(Context context) {
        super(context);
        initRects();
        initViews();
    }

    private void initRects() {
        paddingRect = new Rect(DimensionScaler.scaleWidth(30), DimensionScaler.scaleWidth(24), DimensionScaler.scaleWidth(30), DimensionScaler.scaleWidth(24));
        buttonPaddingRect = new Rect(DimensionScaler.scaleWidth(30), DimensionScaler.scaleWidth(70), DimensionScaler.scaleWidth(30), DimensionScaler.scaleWidth(70));
    }

    /**
     * Order matters: initTopBar creates every view that initRecordingState hides and that
     * initMenuStates tints and selects.
     */
    private void initViews() {
        initTopBar();
        initRecordingState();
        initMenuStates();
    }

    private void initTopBar() {
        // Pushes the bar below the top inset when DisplayUtils reports one; the panel and both
        // aspect menus add the same offset to their own top margin.
        int topOffset = DisplayUtils.hasTopInset ? DisplayUtils.topInset : 0;
        // Bar height comes from getStatusBarHeight, which returns
        // CameraLayoutUtils.getTopOffset().
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(getContext()));
        layoutParams.topMargin = topOffset;
        layoutParams.gravity = Gravity.TOP;
        topBarLayout = new LinearLayout(getContext());
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        topBarLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(topBarLayout, layoutParams);


        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backButton = createImageButton(backParams, R.id.head_back, R.drawable.ic_back_camera_white, R.string.back, paddingRect, this.touchListener);
        topBarLayout.addView(backButton);
        // Zero-width weight-1 spacer; it starts hidden so that by default only the three spacers
        // around switch, size and settings share the bar.
        recordingSpace = createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1)));
        recordingSpace.setVisibility(View.GONE);
        topBarLayout.addView(recordingSpace);
        // The patch button starts GONE; setRecordingVisible and updatePatchTipForMode show it.
        patchCameraButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_patch_camera, R.drawable.ic_to_patch_camera_white, R.string.camera_patch, paddingRect,
                this.touchListener);
        patchCameraButton.setVisibility(View.GONE);
        topBarLayout.addView(patchCameraButton);
        topBarLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

        switchCameraButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_switch_camera, R.drawable.ic_switch_camera_white, R.string.camera_switch, paddingRect, this.touchListener);
        topBarLayout.addView(switchCameraButton);

        topBarLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

        cameraSizeButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_set_camera_size, R.drawable.ic_camerasize_9_16_white, R.string.camera_set_radio, paddingRect, this.touchListener);
        // Type 6 is what the click handler tests before it hides the menu and calls onClose.
        cameraSizeButton.setType(6);
        topBarLayout.addView(cameraSizeButton);

        topBarLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

        setBasicButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_set_basic, R.drawable.ic_set_basic_white, R.string.camera_settings, paddingRect, this.touchListener);
        topBarLayout.addView(setBasicButton);
        // The tip floats in this FrameLayout rather than in the bar, so updatePatchTipForMode can
        // place it with its own margins.
        FrameLayout.LayoutParams patchCameraParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        patchCameraTipView = new ImageView(getContext());
        patchCameraTipView.setImageResource(R.drawable.ic_camera_patch_tip);
        patchCameraTipView.setVisibility(View.GONE);
        addView(patchCameraTipView, patchCameraParams);


        FrameLayout.LayoutParams menuRootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 162 scaled units plus the inset places the panel under the bar; initCameraSizeMenu and
        // initPlayRatioMenu use the same margins.
        menuRootParams.setMargins(DimensionScaler.scaleWidth(30), DimensionScaler.scaleHeight(162) + topOffset, DimensionScaler.scaleWidth(30), 0);
        optionsPanel = new LinearLayout(getContext());
        // Clickable and long-clickable, so taps on empty panel space are consumed by the panel
        // instead of reaching views beneath it.
        optionsPanel.setClickable(true);
        optionsPanel.setLongClickable(true);
        optionsPanel.setBackground(ShapeUtils.createRoundRect(getResources().getColor(R.color.white), 6));
        optionsPanel.setOrientation(LinearLayout.VERTICAL);
        optionsPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        optionsPanel.setVisibility(View.GONE);
        addView(optionsPanel, menuRootParams);

        // Back-camera photo row: flash, spacer, timer, spacer, touch shot, placeholder; the
        // weighted placeholder keeps the spacing when the flash button is GONE.
        LinearLayout.LayoutParams flashOptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
        flashOptionsParams.setMargins(DimensionScaler.scaleWidth(64), 0, DimensionScaler.scaleWidth(64), 0);
        flashOptionsLayout = new LinearLayout(getContext());
        flashOptionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        flashOptionsLayout.setGravity(Gravity.CENTER);
        flashOptionsLayout.setVisibility(View.GONE);
        optionsPanel.addView(flashOptionsLayout, flashOptionsParams);

        flashButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_flash, R.drawable.ic_flash_off, R.string.camera_video_torch, buttonPaddingRect, this.touchListener);
        flashOptionsLayout.addView(flashButton);

        flashOptionsLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        takePhotoBackDelayButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_delay_take_photo_back, R.drawable.ic_timeing_takepic_0, R.string.camera_timer, buttonPaddingRect, this.touchListener);
        DrawableUtils.tint(getContext(), takePhotoBackDelayButton, colorNormal);

        flashOptionsLayout.addView(takePhotoBackDelayButton);
        flashOptionsLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

        touchTakePhotoBackButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_touch_take_photo_back, R.drawable.ic_touch_takepic_off, R.string.camera_touch_shot, buttonPaddingRect,
                this.touchListener);
        DrawableUtils.tint(getContext(), touchTakePhotoBackButton, colorNormal);
        flashOptionsLayout.addView(touchTakePhotoBackButton);

        flashPlaceholderSpace = createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1)));

        flashOptionsLayout.addView(flashPlaceholderSpace);
        LinearLayout.LayoutParams takePhotoOptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
        takePhotoOptionsParams.setMargins(DimensionScaler.scaleWidth(64), 0, DimensionScaler.scaleWidth(64), 0);
        takePhotoOptionsLayout = new LinearLayout(getContext());
        takePhotoOptionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        takePhotoOptionsLayout.setGravity(Gravity.CENTER);
        takePhotoOptionsLayout.setVisibility(View.GONE);
        optionsPanel.addView(takePhotoOptionsLayout, takePhotoOptionsParams);

        // The front-camera photo row has no flash button and no spacer; the timer's fixed right
        // margin of 322 units keeps the two buttons apart.
        LinearLayout.LayoutParams takePhotoFrontDelayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        takePhotoFrontDelayParams.rightMargin = DimensionScaler.scaleWidth(322);
        takePhotoFrontDelayButton = createImageButton(takePhotoFrontDelayParams, R.id.head_delay_take_photo_front, R.drawable.ic_timeing_takepic_0, R.string.camera_timer, buttonPaddingRect,
                this.touchListener);
        DrawableUtils.tint(getContext(), takePhotoFrontDelayButton, colorNormal);
        takePhotoOptionsLayout.addView(takePhotoFrontDelayButton);

        touchTakePhotoFrontButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_touch_take_photo_front, R.drawable.ic_touch_takepic_off, R.string.camera_touch_shot, buttonPaddingRect,
                this.touchListener);
        DrawableUtils.tint(getContext(), touchTakePhotoFrontButton, colorNormal);
        takePhotoOptionsLayout.addView(touchTakePhotoFrontButton);

        // 952 by 1 unit line; starts GONE and is shown by the menu toggles and the photo panel.
        LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(DimensionScaler.scaleWidth(952), DimensionScaler.scaleHeight(1));
        divider1 = new View(getContext());
        divider1.setBackgroundResource(R.color.camera_head_DBD6D4);
        divider1.setVisibility(View.GONE);
        optionsPanel.addView(divider1, divider1Params);

        // Flash mode row of on, off, auto and torch, separated by weight spacers; only
        // toggleFlashMenu shows it.
        LinearLayout.LayoutParams showFlashModeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
        showFlashModeLayoutParams.setMargins(DimensionScaler.scaleWidth(64), 0, DimensionScaler.scaleWidth(64), 0);
        flashModeLayout = new LinearLayout(getContext());
        flashModeLayout.setOrientation(LinearLayout.HORIZONTAL);
        flashModeLayout.setGravity(Gravity.CENTER_VERTICAL);
        flashModeLayout.setVisibility(View.GONE);
        optionsPanel.addView(flashModeLayout, showFlashModeLayoutParams);

        flashOnButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_flash_on, R.drawable.ic_flash_on, R.string.camera_flash_on, buttonPaddingRect, this.touchListener);

        flashModeLayout.addView(flashOnButton);

        flashModeLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        flashOffButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_flash_off, R.drawable.ic_flash_off, R.string.camera_flash_off, buttonPaddingRect, this.touchListener);
        flashModeLayout.addView(flashOffButton);
        flashModeLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        flashAutoButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_flash_auto, R.drawable.ic_flash_auto, R.string.camera_flash_auto, buttonPaddingRect, this.touchListener);
        flashModeLayout.addView(flashAutoButton);

        flashModeLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        flashTorchButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_flash_torch, R.drawable.ic_flash_torch, R.string.camera_flash_torch, buttonPaddingRect, this.touchListener);
        flashModeLayout.addView(flashTorchButton);

        // Timer row of off, 1s, 2s, 3s and 10s text buttons; the off option gets a left pad of 54
        // units, the others 30.
        LinearLayout.LayoutParams delayOptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
        delayOptionsParams.setMargins(DimensionScaler.scaleWidth(54), 0, DimensionScaler.scaleWidth(54), 0);
        delayOptionsLayout = new LinearLayout(getContext());
        delayOptionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        delayOptionsLayout.setGravity(Gravity.CENTER_VERTICAL);
        delayOptionsLayout.setVisibility(View.GONE);
        optionsPanel.addView(delayOptionsLayout, delayOptionsParams);

        Rect rect = new Rect(DimensionScaler.scaleWidth(54), 0, DimensionScaler.scaleWidth(30), 0);
        Rect rect1 = new Rect(DimensionScaler.scaleWidth(30), 0, DimensionScaler.scaleWidth(30), 0);
        delayOffText = createTextButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT), R.id.head_delay_off, getContext().getString(R.string.camera_time_off), rect, this.touchListener);
        delayOptionsLayout.addView(delayOffText);
        delayOptionsLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        delay1sText = createTextButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT), R.id.head_delay_1s, getContext().getString(R.string.camera_time_1), rect1, this.touchListener);
        delayOptionsLayout.addView(delay1sText);
        delayOptionsLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        delay2sText = createTextButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT), R.id.head_delay_2s, getContext().getString(R.string.camera_time_2), rect1, this.touchListener);
        delayOptionsLayout.addView(delay2sText);
        delayOptionsLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        delay3sText = createTextButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT), R.id.head_delay_3s, getContext().getString(R.string.camera_time_3), rect1, this.touchListener);
        delayOptionsLayout.addView(delay3sText);
        delayOptionsLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
        delay10sText = createTextButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT), R.id.head_delay_10s, getContext().getString(R.string.camera_time_10), rect1,
                this.touchListener);
        delayOptionsLayout.addView(delay10sText);

        // Fast-take row: title and hint stacked at the left, switch at the right, both vertically
        // centred in a 224-unit FrameLayout.
        LinearLayout.LayoutParams fastTakeOptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
        this.slideSwitchLayout = new FrameLayout(getContext());
        this.slideSwitchLayout.setVisibility(View.GONE);
        optionsPanel.addView(this.slideSwitchLayout, fastTakeOptionsParams);

        FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tvLayoutParams.leftMargin = DimensionScaler.scaleWidth(68);
        LinearLayout fastTakeTextLayout = new LinearLayout(getContext());
        fastTakeTextLayout.setOrientation(LinearLayout.VERTICAL);
        slideSwitchLayout.addView(fastTakeTextLayout, tvLayoutParams);

        LinearLayout.LayoutParams fastTakeTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView fastTakeTitle = new TextView(getContext());
        fastTakeTitle.setGravity(Gravity.CENTER);
        fastTakeTitle.setText(getContext().getString(R.string.camera_fast_take));
        fastTakeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        fastTakeTitle.setTextColor(getResources().getColor(R.color.black));
        fastTakeTextLayout.addView(fastTakeTitle, fastTakeTextParams);

        LinearLayout.LayoutParams fastTakeIntroParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fastTakeIntroParams.topMargin = DimensionScaler.scaleWidth(6);
        TextView fastTakeIntro = new TextView(getContext());
        fastTakeIntro.setGravity(Gravity.CENTER);
        fastTakeIntro.setText(getContext().getString(R.string.camera_fast_take_introduce));
        fastTakeIntro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        fastTakeIntro.setTextColor(getResources().getColor(R.color.black_60));
        fastTakeTextLayout.addView(fastTakeIntro, fastTakeIntroParams);

        FrameLayout.LayoutParams switchParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switchParams.rightMargin = DimensionScaler.scaleWidth(68);
        switchParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        fastTakeSwitch = new EasySlideBtn(getContext());
        // Sets the initial state without firing the listener, so building the view does not call
        // callback.setLocked.
        fastTakeSwitch.setSwitchStatusWithoutCB(fastTakeEnabled);
        fastTakeSwitch.setOnSwitchListener((view, isCheck) -> {
            onFastTakeSwitched(view, isCheck);
        });
        slideSwitchLayout.addView(fastTakeSwitch, switchParams);

        // divider2 is the only panel child not created GONE; setUserModeVisible and
        // setBasicButtonState manage it afterwards.
        LinearLayout.LayoutParams divider2Params = new LinearLayout.LayoutParams(DimensionScaler.scaleWidth(952), DimensionScaler.scaleHeight(1));
        divider2 = new View(getContext());
        divider2.setBackgroundResource(R.color.camera_head_DBD6D4);
        optionsPanel.addView(divider2, divider2Params);

        LinearLayout.LayoutParams userModeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
        userModeLayout = new FrameLayout(getContext());
        // Taps on the row itself, outside the chooser items, go to onUserModeClickBlocked, which
        // shows a toast when the row is disabled.
        userModeLayout.setOnClickListener(this::onUserModeClickBlocked);
        userModeLayout.setVisibility(View.GONE);
        optionsPanel.addView(userModeLayout, userModeParams);

        FrameLayout.LayoutParams userModeTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        userModeTextParams.gravity = Gravity.CENTER_VERTICAL;
        userModeTextParams.leftMargin = DimensionScaler.scaleWidth(68);
        LinearLayout userModeTextLayout = new LinearLayout(getContext());
        userModeTextLayout.setOrientation(LinearLayout.VERTICAL);
        userModeLayout.addView(userModeTextLayout, userModeTextParams);

        LinearLayout.LayoutParams userModeTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView userModeTitle = new TextView(getContext());
        userModeTitle.setGravity(Gravity.CENTER);
        userModeTitle.setText(getContext().getString(R.string.page_camer_app_user_mode_tips));
        userModeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        userModeTitle.setTextColor(getResources().getColor(R.color.black));
        userModeTextLayout.addView(userModeTitle, userModeTitleParams);

        LinearLayout.LayoutParams userModeIntroParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userModeIntroParams.topMargin = DimensionScaler.scaleWidth(6);
        TextView userModeIntro = new TextView(getContext());
        userModeIntro.setGravity(Gravity.CENTER);
        userModeIntro.setText(getContext().getString(R.string.page_camer_app_user_mode_tips2));
        userModeIntro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        userModeIntro.setTextColor(getResources().getColor(R.color.black_60));
        userModeTextLayout.addView(userModeIntro, userModeIntroParams);

        FrameLayout.LayoutParams userModeSelectorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        userModeSelectorParams.rightMargin = DimensionScaler.scaleWidth(47);
        userModeSelectorParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        // The chooser reports picks to onUserModeSelected and starts on the mode stored in
        // SettingStorage.
        userModeSelector = new UserModeChooser(getContext(), this::onUserModeSelected);
        userModeSelector.selectMode(SettingStorage.getAppUserMode());
        userModeLayout.addView(userModeSelector.root, userModeSelectorParams);
        // Also gives the row its Boolean tag; onUserModeClickBlocked unboxes that tag, so it must
        // be set before any tap.
        setUserModeLayoutClickable(true);

        // Only the empty container is made here; initVideoOptions fills it on the first
        // showVideoMenu call.
        videoOptionsLayout = new LinearLayout(getContext());
        videoOptionsLayout.setOrientation(LinearLayout.VERTICAL);
        videoOptionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams videoOptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        videoOptionsLayout.setVisibility(View.GONE);
        optionsPanel.addView(videoOptionsLayout, videoOptionsParams);


    }

    /**
     * Builds the crop size menu once; later calls return at the null check. The first button
     * depends on fullRatio at that moment (full when true, 9:16 otherwise) and is followed by 3:4
     * and 1:1, with weight spacers between them.
     */
    private void initCameraSizeMenu() {
        if (this.cameraSizeLayout == null) {
            int topOffset = DisplayUtils.hasTopInset ? DisplayUtils.topInset : 0;
            cameraSizeLayout = new LinearLayout(getContext());
            cameraSizeLayout.setPadding(DimensionScaler.scaleWidth(64), 0, DimensionScaler.scaleWidth(64), 0);
            cameraSizeLayout.setBackground(ShapeUtils.createRoundRect(getResources().getColor(R.color.white), 6));
            cameraSizeLayout.setOrientation(LinearLayout.HORIZONTAL);
            cameraSizeLayout.setGravity(Gravity.CENTER);
            cameraSizeLayout.setVisibility(View.GONE);
            cameraSizeLayout.setClickable(true);
            FrameLayout.LayoutParams cameraSizeMenuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
            cameraSizeMenuParams.setMargins(DimensionScaler.scaleWidth(30), DimensionScaler.scaleHeight(162) + topOffset, DimensionScaler.scaleWidth(30), 0);
            addView(cameraSizeLayout, cameraSizeMenuParams);

            // 0 picks the full button and 1 the 9:16 one.
            int cameraSize = fullRatio ? 0 : 1;


            if (cameraSize == 0) {
                cameraSizeFullButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_camerasize_full, R.drawable.ic_camerasize_full_black, R.string.camera_full,
                        buttonPaddingRect, touchListener);
                cameraSizeLayout.addView(cameraSizeFullButton);
                cameraSizeLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
            } else {
                cameraSize9_16Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_camerasize_9_16, R.drawable.ic_camerasize_9_16_black, R.string.照片裁剪_剪裁_9_16,
                        buttonPaddingRect, touchListener);
                cameraSizeLayout.addView(cameraSize9_16Button);
                cameraSizeLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
            }

            this.cameraSize3_4Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_camerasize_3_4, R.drawable.ic_camerasize_3_4_black, R.string.照片裁剪_剪裁_3_4, buttonPaddingRect,
                    this.touchListener);
            cameraSizeLayout.addView(cameraSize3_4Button);

            cameraSizeLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
            cameraSize1_1Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_camerasize_1_1, R.drawable.ic_camerasize_1_1_black, R.string.照片裁剪_剪裁_1_1, buttonPaddingRect,
                    this.touchListener);
            cameraSizeLayout.addView(cameraSize1_1Button);
        }
    }

    /**
     * Builds the play ratio menu once: a full button only when fullRatio is true, then 9:16, 16:9,
     * 2.35:1 and 1:1, with weight spacers between them.
     */
    private void initPlayRatioMenu() {
        if (this.playRatioLayout == null) {
            int topOffset = DisplayUtils.hasTopInset ? DisplayUtils.topInset : 0;
            playRatioLayout = new LinearLayout(getContext());
            playRatioLayout.setPadding(DimensionScaler.scaleWidth(64), 0, DimensionScaler.scaleWidth(64), 0);
            playRatioLayout.setBackground(ShapeUtils.createRoundRect(getResources().getColor(R.color.white), 6));
            playRatioLayout.setOrientation(LinearLayout.HORIZONTAL);
            playRatioLayout.setGravity(Gravity.CENTER);
            playRatioLayout.setVisibility(View.GONE);
            playRatioLayout.setClickable(true);
            FrameLayout.LayoutParams cameraSizeMenuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleHeight(224));
            cameraSizeMenuParams.setMargins(DimensionScaler.scaleWidth(30), DimensionScaler.scaleHeight(162) + topOffset, DimensionScaler.scaleWidth(30), 0);
            addView(playRatioLayout, cameraSizeMenuParams);

            if (fullRatio)

            {
                playRatioFullButton = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_playRatio_full, R.drawable.ic_camerasize_full_black, R.string.camera_full, buttonPaddingRect,
                        this.touchListener);
                playRatioLayout.addView(playRatioFullButton);
                playRatioLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));
            }


            playRatio9_16Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_playRatio_9_16, R.drawable.ic_camerasize_9_16_black, R.string.照片裁剪_剪裁_9_16, buttonPaddingRect, this.touchListener);
            playRatioLayout.addView(playRatio9_16Button);
            playRatioLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

            playRatio16_9Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_playRatio_16_9, R.drawable.ic_camerasize_16_9_black, R.string.照片裁剪_剪裁_16_9, buttonPaddingRect, this.touchListener);
            playRatioLayout.addView(playRatio16_9Button);
            playRatioLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

            playRatio235_1Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_playRatio_235_1, R.drawable.ic_camerasize_235_1_black, R.string.camera_235_1, buttonPaddingRect, this.touchListener);
            playRatioLayout.addView(playRatio235_1Button);
            playRatioLayout.addView(createSpacer(new LinearLayout.LayoutParams(0, DimensionScaler.scaleHeight(1))));

            playRatio1_1Button = createImageButton(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), R.id.head_playRatio_1_1, R.drawable.ic_camerasize_1_1_black, R.string.照片裁剪_剪裁_1_1, buttonPaddingRect, this.touchListener);
            playRatioLayout.addView(playRatio1_1Button);

        }
    }

    private void initRecordingState() {
        setRecordingStateVisible(false);
    }

    /**
     * Tints all five flash buttons normal first, then setFlashMode tints only the current mode's
     * button, so one mode button ends up selected.
     */
    private void initFlashMenus() {

        DrawableUtils.tint(getContext(), flashButton, colorNormal);
        DrawableUtils.tint(getContext(), flashOnButton, colorNormal);
        DrawableUtils.tint(getContext(), flashAutoButton, colorNormal);
        DrawableUtils.tint(getContext(), flashOffButton, colorNormal);
        DrawableUtils.tint(getContext(), flashTorchButton, colorNormal);


        setFlashMode(flashMode);
    }

    /**
     * Applies the current flash mode, timer value and touch-shot flag to the freshly built
     * buttons.
     */
    private void initMenuStates() {
        initFlashMenus();
        restoreTakenTimer();
        updateTouchTakePhotoIcons();
    }

    /**
     * Fills the video container with a torch row, a divider and a countdown row; each part is
     * built only while its field is null, so calls after the first add nothing. Returns at once if
     * the container is missing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initVideoOptions() {
        if (videoOptionsLayout == null) {
            return;
        }
        // Unselected option colour: black with alpha (int)(255 * 0.2) = 51.
        int textColor = ColorUtils.setAlphaComponent(0xFF000000, (int) (255 * 0.2));

        if (videoTorchLayout == null) {
            videoTorchLayout = new LinearLayout(getContext());
            videoTorchLayout.setOrientation(LinearLayout.HORIZONTAL);
            videoTorchLayout.setGravity(Gravity.CENTER_VERTICAL);
            videoTorchLayout.setVisibility(View.GONE);


            // These rows take their height from scaleItemHeight(218) rather than the
            // scaleHeight(224) of the photo rows.
            LinearLayout.LayoutParams videoOpenCloseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleItemHeight(218));
            videoOpenCloseParams.leftMargin = DimensionScaler.scaleWidth(20);
            videoOptionsLayout.addView(videoTorchLayout, videoOpenCloseParams);

            TextView tvTorch = new TextView(getContext());
            tvTorch.setGravity(Gravity.CENTER);
            tvTorch.setText(getContext().getString(R.string.camera_video_torch));
            tvTorch.setTextColor(textColor);
            tvTorch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            LinearLayout.LayoutParams lightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lightParams.leftMargin = DimensionScaler.scaleWidth(48);
            videoTorchLayout.addView(tvTorch, lightParams);
            // The weight-1 space pushes the on/off texts to the right end of the row.
            Space space = new Space(getContext());
            LinearLayout.LayoutParams videoOpenLayoutParams = new LinearLayout.LayoutParams(0, 1);
            videoOpenLayoutParams.weight = 1;
            videoTorchLayout.addView(space, videoOpenLayoutParams);

            videoOpenLightText = new TextView(getContext());
            videoOpenLightText.setGravity(Gravity.CENTER);
            videoOpenLightText.setId(R.id.tv_video_open_light);
            videoOpenLightText.setText(getResources().getString(R.string.camera_video_open_torch));
            videoOpenLightText.setTextColor(textColor);
            videoOpenLightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            videoOpenLightText.setPadding(DimensionScaler.scaleWidth(30), 0, DimensionScaler.scaleWidth(80), 0);
            // Both texts use the shared listener; their ids select the torch cases in onClick.
            videoOpenLightText.setOnTouchListener(this.touchListener);
            LinearLayout.LayoutParams videoOpenTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoTorchLayout.addView(videoOpenLightText, videoOpenTextParams);

            videoCloseLightText = new TextView(getContext());
            videoCloseLightText.setGravity(Gravity.CENTER);
            videoCloseLightText.setId(R.id.tv_video_close_light);
            videoCloseLightText.setText(getResources().getString(R.string.camera_video_close_torch));
            videoCloseLightText.setTextColor(textColor);
            videoCloseLightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            videoCloseLightText.setPadding(DimensionScaler.scaleWidth(24), 0, DimensionScaler.scaleWidth(60), 0);
            videoCloseLightText.setOnTouchListener(this.touchListener);
            LinearLayout.LayoutParams videoCloseTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoTorchLayout.addView(videoCloseLightText, videoCloseTextParams);

        }

        if (videoDivider == null) {
            videoDivider = new View(getContext());
            videoDivider.setBackgroundResource(R.color.camera_head_DBD6D4);
            LinearLayout.LayoutParams videoDividerParams = new LinearLayout.LayoutParams(DimensionScaler.scaleWidth(952), DimensionScaler.scaleHeight(1));
            videoOptionsLayout.addView(videoDivider, videoDividerParams);
        }


        // The countdown row repeats the torch row's layout; its texts' ids route to the countdown
        // cases in onClick.
        if (videoCountdownLayout == null) {
            videoCountdownLayout = new LinearLayout(getContext());
            videoCountdownLayout.setOrientation(LinearLayout.HORIZONTAL);
            videoCountdownLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams videoCountdownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleItemHeight(218));
            videoCountdownParams.leftMargin = DimensionScaler.scaleWidth(20);
            videoOptionsLayout.addView(videoCountdownLayout, videoCountdownParams);

            TextView tvCountdown = new TextView(getContext());
            tvCountdown.setGravity(Gravity.CENTER);
            tvCountdown.setText(getContext().getString(R.string.camera_record_countDown));
            tvCountdown.setTextColor(textColor);
            tvCountdown.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countParams.leftMargin = DimensionScaler.scaleWidth(48);
            videoCountdownLayout.addView(tvCountdown, countParams);
            Space space = new Space(getContext());
            LinearLayout.LayoutParams videoCountdownSpaceParams = new LinearLayout.LayoutParams(0, 1);
            videoCountdownSpaceParams.weight = 1;
            videoCountdownLayout.addView(space, videoCountdownSpaceParams);

            videoCountdownOnText = new TextView(getContext());
            videoCountdownOnText.setGravity(Gravity.CENTER);
            videoCountdownOnText.setId(R.id.tv_video_countdown_on);
            videoCountdownOnText.setText(getResources().getString(R.string.camera_video_open_torch));
            videoCountdownOnText.setTextColor(textColor);
            videoCountdownOnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            videoCountdownOnText.setPadding(DimensionScaler.scaleWidth(30), 0, DimensionScaler.scaleWidth(80), 0);
            videoCountdownOnText.setOnTouchListener(this.touchListener);
            LinearLayout.LayoutParams onTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoCountdownLayout.addView(videoCountdownOnText, onTextParams);

            videoCountdownOffText = new TextView(getContext());
            videoCountdownOffText.setGravity(Gravity.CENTER);
            videoCountdownOffText.setId(R.id.tv_video_countdown_off);
            videoCountdownOffText.setText(getResources().getString(R.string.camera_video_close_torch));
            videoCountdownOffText.setTextColor(textColor);
            videoCountdownOffText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            videoCountdownOffText.setPadding(DimensionScaler.scaleWidth(24), 0, DimensionScaler.scaleWidth(60), 0);
            videoCountdownOffText.setOnTouchListener(this.touchListener);
            LinearLayout.LayoutParams offTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoCountdownLayout.addView(videoCountdownOffText, offTextParams);
        }
    }


    /**
     * Text option wired to the given touch listener; without layout params it gets a 60dp square,
     * and the rect, when given, becomes its padding on all four sides.
     */
    @SuppressLint("ClickableViewAccessibility")
    private TextView createTextButton(ViewGroup.LayoutParams layoutParams, int i, String str, Rect rect, ScaleViewBase scaleViewBase) {
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(DisplayUtils.dp(60), DisplayUtils.dp(60));
        }
        TextView textView = new TextView(getContext());
        if (rect != null) {
            textView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
        textView.setId(i);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        textView.setTextColor(colorNormal);
        textView.setText(str);
        textView.setOnTouchListener(scaleViewBase);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * An icon button with its word under it, as the bottom bar's; setType and getType can tag the
     * button. The rect's sides pad it; the icon keeps its own size, so the word fits the bar. The
     * panels' buttons take their icons' tint for their words (DrawableUtils.tint).
     */
    @SuppressLint("ClickableViewAccessibility")
    private BtnView createImageButton(ViewGroup.LayoutParams layoutParams, int i, int res, int word, Rect rect, ScaleViewBase scaleViewBase) {
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        BtnView button = new BtnView(getContext());
        if (rect != null) {
            // Only the rect's left and right are applied; top and bottom padding are always 0
            // here.
            button.setPadding(rect.left, 0, rect.right, 0);
        }
        // Resets the icon's layout size to WRAP_CONTENT so the drawable's own size is used.
        button.icon.getLayoutParams().width = button.icon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        button.setText(getContext().getString(word));
        // Words start white; setTopIconsTheme later switches the top bar's words between white and
        // black.
        button.setTextColor(Color.WHITE);
        button.setId(i);
        button.setImageResource(res);
        button.setOnTouchListener(scaleViewBase);
        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Returns a Space that takes free width: LinearLayout params passed in get weight 1 (the
     * caller's object is changed), while null yields plain params with no weight.
     */
    private Space createSpacer(ViewGroup.LayoutParams params) {
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, DimensionScaler.scaleHeight(1));
        } else {
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = 1;
            }
        }
        Space space = new Space(getContext());
        space.setLayoutParams(params);
        return space;
    }

    /**
     * Shared listener for the icon and text buttons. Press and release report the view to
     * callback.showView with false and true; a click reports it with false again, then passes two
     * gates and runs the id switch.
     */
    private ScaleViewBase touchListener = new DefaultCropConfig() {
        @Override
        public void onPress(View view) {
            super.onPress(view);
            if (callback != null) {
                callback.showView(view, false);
            }
        }

        @Override
        public void onRelease(View view) {
            super.onRelease(view);
            if (callback != null) {
                callback.showView(view, true);
            }
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.showView(view, false);
            }
            // Clicks are dropped when a callback exists and its isPanelOpen() returns false; with
            // no callback they go on.
            if (callback != null ? !callback.isPanelOpen() : false)
                return;
            // A second gate from the superclass: while isBtnClickable returns false, every case
            // below is skipped.
            if (!isBtnClickable()) {
                return;
            }
            switch (view.getId()) {
                case R.id.head_back:
                    if (callback != null) {
                        callback.onBack();
                    }
                    break;
                // Switching needs a ready camera: the icon spins from 0 to 180 degrees over 250
                // ms, the options panel is hidden, and the callback gets onPanelShow then
                // onCancel.
                case R.id.head_switch_camera:
                    if (callback != null && callback.isReady()) {
                        rotateSwitchCamera();
                        hideMenu();
                        callback.onPanelShow();
                        callback.onCancel();
                    }
                    break;
                // onPanelShow is sent on every tap; closing through onClose also needs type 6 on
                // the button and callback.isEnabled().
                case R.id.head_set_camera_size:
                    if (callback != null) {
                        callback.onPanelShow();
                    }
                    if (view instanceof BtnView) {
                        final int type = ((BtnView) view).getType();
                        if (type == 6) {
                            if (callback != null && callback.isEnabled()) {
                                hideMenu();
                                if (callback != null) {
                                    callback.onClose();
                                }
                            }
                        }
                    }
                    break;
                // Play ratio choices map to setPanelHeight codes: full 6, 16:9 2, 9:16 1, 2.35:1
                // 3, 1:1 4; applyPlayRatioIcons uses the same codes to mark the selection.
                case R.id.head_playRatio_full:
                    if (callback != null) {
                        callback.setPanelHeight(6);
                    }
                    break;
                case R.id.head_playRatio_16_9:
                    if (callback != null) {
                        callback.setPanelHeight(2);
                    }
                    break;
                case R.id.head_playRatio_9_16:
                    if (callback != null) {
                        callback.setPanelHeight(1);
                    }
                    break;
                case R.id.head_playRatio_235_1:
                    if (callback != null) {
                        callback.setPanelHeight(3);
                    }
                    break;
                case R.id.head_playRatio_1_1:
                    if (callback != null) {
                        callback.setPanelHeight(4);
                    }
                    break;

                // Opens the video panel on tab 2 or the photo panel on tab 1, only when
                // callback.isLocked(); any open crop or ratio menu is dismissed first, and
                // setRecording receives whether the panel is now open, false when this tap closed
                // it.
                case R.id.head_set_basic:
                    if (callback != null) {
                        callback.onPanelShow();
                    }
                    if (tabType == 2) {
                        if (callback != null && callback.isLocked()) {
                            hideOpenedPanel();
                            boolean opened = showVideoMenu();
                            callback.setRecording(opened);
                        }
                    } else if (tabType == 1) {
                        if (callback != null && callback.isLocked()) {
                            hideOpenedPanel();
                            boolean opened = showTakePhotoMenu();
                            callback.setRecording(opened);
                        }
                    }
                    break;
                // Crop choices map to onSelect indexes: full or 9:16 give 0, 3:4 gives 1, 1:1
                // gives 2, the same values applyCameraSizeIcons takes as cropType.
                case R.id.head_camerasize_full:
                case R.id.head_camerasize_9_16:
                    if (callback != null) {
                        callback.onSelect(0);
                    }
                    break;
                case R.id.head_camerasize_3_4:
                    if (callback != null) {
                        callback.onSelect(1);
                    }
                    break;
                case R.id.head_camerasize_1_1:
                    if (callback != null) {
                        callback.onSelect(2);
                    }
                    break;
                // Either facing's timer button toggles the timer row, then onPanelHide is sent.
                case R.id.head_delay_take_photo_back:
                case R.id.head_delay_take_photo_front:
                    toggleDelayMenu();
                    if (callback != null) {
                        callback.onPanelHide();
                    }
                    break;
                // Each timer option updates the local highlight and icons, then sends the same
                // seconds value to setIndex; 10s sends 10, not 4.
                case R.id.head_delay_off:
                    setTakenTimer(0);
                    if (callback != null) {
                        callback.setIndex(0);
                    }
                    break;
                case R.id.head_delay_1s:
                    setTakenTimer(1);
                    if (callback != null) {
                        callback.setIndex(1);
                    }
                    break;
                case R.id.head_delay_2s:
                    setTakenTimer(2);
                    if (callback != null) {
                        callback.setIndex(2);
                    }
                    break;
                case R.id.head_delay_3s:
                    setTakenTimer(3);
                    if (callback != null) {
                        callback.setIndex(3);
                    }
                    break;
                case R.id.head_delay_10s:
                    setTakenTimer(10);
                    if (callback != null) {
                        callback.setIndex(10);
                    }
                    break;
                // Opens or closes the flash mode row; the mode itself changes only through the
                // four mode buttons.
                case R.id.head_flash:
                    toggleFlashMenu();
                    break;
                // Each mode click reselects locally and sends the mode string to showMessage with
                // false, where setVideoFlash sends true.
                case R.id.head_flash_on:
                    setFlashMode("on");
                    if (callback != null) {
                        callback.showMessage("on", false);
                    }
                    break;
                case R.id.head_flash_off:
                    setFlashMode("off");
                    if (callback != null) {
                        callback.showMessage("off", false);
                    }
                    break;
                case R.id.head_flash_auto:
                    setFlashMode("auto");
                    if (callback != null) {
                        callback.showMessage("auto", false);
                    }
                    break;
                case R.id.head_flash_torch:
                    setFlashMode("torch");
                    if (callback != null) {
                        callback.showMessage("torch", false);
                    }
                    break;
                // Patch button taps send onPanelShow followed by onPanelReset.
                case R.id.head_patch_camera:
                    if (callback != null) {
                        callback.onPanelShow();
                        callback.onPanelReset();
                    }
                    break;
                // The flag is flipped inside toggleTouchTakePhoto before setMirror reads it, so
                // the callback receives the new value.
                case R.id.head_touch_take_photo_back:
                case R.id.head_touch_take_photo_front:
                    toggleTouchTakePhoto();
                    if (callback != null) {
                        callback.setMirror(touchTakePhoto);
                    }
                    break;
                // Torch texts recolour their pair and send the mode to showMessage through
                // setVideoFlash.
                case R.id.tv_video_open_light:
                    setVideoFlash("torch");
                    break;
                case R.id.tv_video_close_light:
                    setVideoFlash("off");
                    break;
                // Countdown texts recolour their pair and pass the chosen state to tryToggle.
                case R.id.tv_video_countdown_on:
                    setVideoCountdown(true);
                    if (callback != null) {
                        callback.tryToggle(true);
                    }
                    break;
                case R.id.tv_video_countdown_off:
                    setVideoCountdown(false);
                    if (callback != null) {
                        callback.tryToggle(false);
                    }
                    break;
            }
        }
    };

    /**
     * Stores the switch state and forwards the same value to callback.setLocked.
     */
    private void onFastTakeSwitched(View view, boolean isCheck) {
        fastTakeEnabled = isCheck;
        if (callback != null) {
            callback.setLocked(isCheck);
        }
    }

    /**
     * Gives the top bar's height, taken from CameraLayoutUtils.getTopOffset(); initTopBar sizes
     * the bar with it.
     */
    public static int getStatusBarHeight(Context context) {
        return CameraLayoutUtils.getTopOffset();
    }


    /**
     * The timer and flash rows are exclusive: opening the timer row hides the flash row, the
     * fast-take row and the user-mode row, and closing it brings those two rows back subject to
     * showFastTake and showUserMode; divider1 is shown either way.
     */
    private void toggleDelayMenu() {
        if (this.delayOptionsLayout == null) {
            restoreTakenTimer();
        }

        if (delayOptionsLayout.getVisibility() != View.VISIBLE) {
            setFastTakeVisible(false);
            setUserModeVisible(false);
            hideFlashMenu();
            setDivider1Visible(true);
            showDelayMenu();
        } else {
            setFastTakeVisible(true);
            setUserModeVisible(true);
            hideFlashMenu();
            setDivider1Visible(true);
            hideDelayMenu();
        }
    }

    private void restoreTakenTimer() {
        setTakenTimer(delayIndex);
    }

    /**
     * Mirror of toggleDelayMenu: opening the flash mode row closes the timer row and hides the
     * fast-take and user-mode rows, and closing it restores them subject to their flags.
     */
    private void toggleFlashMenu() {
        if (this.flashModeLayout == null) {
            initFlashMenus();
        }

        if (flashModeLayout.getVisibility() != View.VISIBLE) {
            setFastTakeVisible(false);
            setUserModeVisible(false);
            hideDelayMenu();
            setDivider1Visible(true);
            showFlashModeMenu();
        } else {
            setFastTakeVisible(true);
            setUserModeVisible(true);
            hideDelayMenu();
            setDivider1Visible(true);
            hideFlashMenu();
        }
    }

    /**
     * Reads the Boolean tag from setUserModeLayoutClickable; a tap on the disabled row shows a
     * toast, while on an enabled row nothing happens here because the chooser items make the
     * selection.
     */
    private void onUserModeClickBlocked(View v) {
        if (!(Boolean) v.getTag()) {
            ToastUtils.show(getContext(), R.string.page_camera_cannot_selected_user_mode_tips);
        }
    }

    /**
     * Persists the picked mode, re-initialises SettingStorage with the application, tells the
     * callback, then toasts female or male. On tab 2 an info toast with the video-page text for
     * that mode follows; on any other tab msg stays 0 and no info toast is shown.
     */
    private void onUserModeSelected(AppUserMode mode) {
        SettingStorage.setAppUserMode(mode);
        SettingStorage.initStorage(MyApplication.getApp());
        if (callback != null)
            callback.onUserModeChanged(mode);
        ToastUtils.show(getContext(), mode == AppUserMode.female ? R.string.app_user_mode_female : R.string.app_user_mode_male);
        int msg = 0;
        if (tabType == 2) {
            msg = mode == AppUserMode.female
                    ? R.string.拍摄页_拍视频主页面_选择女生模式
                    : R.string.拍摄页_拍视频主页面_选择男生模式;
        }
        if (msg != 0)
            showInfoToast(msg);
    }

    private void hideDelayMenu() {
        delayOptionsLayout.setVisibility(View.GONE);
        highlightDelayButton(false);
    }

    private void showDelayMenu() {
        delayOptionsLayout.setVisibility(View.VISIBLE);
        highlightDelayButton(true);
    }

    /**
     * Only the button of the current facing changes tint: the front facing uses the front-row
     * button, any other camera id the back-row one.
     */
    private void highlightDelayButton(boolean highlight) {
        if (highlight) {
            if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                DrawableUtils.tint(getContext(), takePhotoFrontDelayButton, colorSelected);
            } else {
                DrawableUtils.tint(getContext(), takePhotoBackDelayButton, colorSelected);
            }
        } else {
            if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                DrawableUtils.tint(getContext(), takePhotoFrontDelayButton, colorNormal);
            } else {
                DrawableUtils.tint(getContext(), takePhotoBackDelayButton, colorNormal);
            }
        }
    }

    /**
     * Both rows' touch-shot icons are kept identical, whichever row is visible.
     */
    private void updateTouchTakePhotoIcons() {

        if (touchTakePhoto) {
            touchTakePhotoBackButton.setImageResource(R.drawable.ic_touch_takepic_on);
            touchTakePhotoFrontButton.setImageResource(R.drawable.ic_touch_takepic_on);
        } else {
            touchTakePhotoBackButton.setImageResource(R.drawable.ic_touch_takepic_off);
            touchTakePhotoFrontButton.setImageResource(R.drawable.ic_touch_takepic_off);
        }
    }

    /**
     * Resets the panel to its default rows (fast-take row and divider1 per showFastTake, user mode
     * per showUserMode, flash and timer rows closed) before flipping the flag; ^= true turns false
     * into true and true into false.
     */
    private void toggleTouchTakePhoto() {
        if (showFastTake) {
            setFastTakeVisible(true);
            setDivider1Visible(true);
        } else {
            setFastTakeVisible(false);
            setDivider1Visible(false);
        }
        if (showUserMode) {
            setUserModeVisible(true);
        } else {
            setUserModeVisible(false);
        }
        hideFlashMenu();
        hideDelayMenu();
        touchTakePhoto ^= true;
        updateTouchTakePhotoIcons();
    }

    private void showFlashModeMenu() {
        flashModeLayout.setVisibility(View.VISIBLE);
        highlightFlashButton(true);
    }

    private void hideFlashMenu() {
        flashModeLayout.setVisibility(View.GONE);
        highlightFlashButton(false);
    }

    /**
     * Tints the flash button colorSelected while its mode row is open and colorNormal otherwise.
     */
    private void highlightFlashButton(boolean highlight) {
        if (highlight) {
            DrawableUtils.tint(getContext(), flashButton, colorSelected);
        } else {
            DrawableUtils.tint(getContext(), flashButton, colorNormal);
        }
    }

    public void onCameraPreviewStart() {
    }

    public void onCameraPreviewStop() {
    }

    /**
     * Clears mirrored, letting touches reach the buttons again; onCameraReady sets it, and while
     * it is true onInterceptTouchEvent and onTouchEvent consume every event.
     */
    @Override
    public void onCameraReset() {
        LogUtils.logVerbose("CameraHeadController", "CameraHeadController --> unlockUIUpdate: ");

        this.mirrored = false;

    }

    @Override
    public void onCameraReady() {
        LogUtils.logVerbose("CameraHeadController", "CameraHeadController --> lockUIUpdate: ");

        this.mirrored = true;
    }

    /**
     * Toggles the photo panel. When hidden it picks a row by facing (front shows the timer and
     * touch-shot row, otherwise the flash row with the flash button or its placeholder), closes
     * the flash mode row, sets the fast-take and user-mode rows by their flags and fades the panel
     * in. When already visible it hides the panel and returns false.
     */
    private boolean showTakePhotoMenu() {
        if (this.optionsPanel == null) {
            initMenuStates();
        }
        if (optionsPanel.getVisibility() != View.VISIBLE) {
            if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (this.takePhotoOptionsLayout != null) {
                    takePhotoOptionsLayout.setVisibility(View.VISIBLE);
                }
                if (this.flashOptionsLayout != null) {
                    flashOptionsLayout.setVisibility(View.GONE);
                }
                if (this.flashModeLayout != null) {
                    flashModeLayout.setVisibility(View.GONE);
                }
            } else {
                if (this.flashOptionsLayout != null) {
                    flashOptionsLayout.setVisibility(View.VISIBLE);
                    updateFlashButtonVisibility();
                }
                if (this.takePhotoOptionsLayout != null) {
                    takePhotoOptionsLayout.setVisibility(View.GONE);
                }
                if (this.flashModeLayout != null) {
                    flashModeLayout.setVisibility(View.GONE);
                }
            }

            if (showFastTake) {
                setFastTakeVisible(true);
                setDivider1Visible(true);
            } else {
                setFastTakeVisible(false);
                setDivider1Visible(false);
            }
            if (showUserMode) {
                setUserModeVisible(true);
            } else {
                setUserModeVisible(false);
            }
            optionsPanel.setVisibility(View.VISIBLE);
            // Visibility is set before the 0f-to-1f alpha animation over 200 ms, so the fade is
            // visible from its start.
            AnimUtils.animate(optionsPanel, 200L, 0L, 0f, 1f, false, null);
            return true;
        } else {
            hideMenu();
            return false;
        }
    }

    /**
     * Shows the fast-take row only when both the argument and showFastTake are true; otherwise the
     * row is GONE.
     */
    private void setFastTakeVisible(boolean b) {
        if (this.slideSwitchLayout != null) {
            if (b && showFastTake)
                slideSwitchLayout.setVisibility(View.VISIBLE);
            else
                slideSwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the flash button and the placeholder is visible, chosen by showFlashButton.
     */
    private void updateFlashButtonVisibility() {
        if (flashButton != null && flashPlaceholderSpace != null) {
            if (showFlashButton) {
                flashButton.setVisibility(View.VISIBLE);
                flashPlaceholderSpace.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.GONE);
                flashPlaceholderSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The row shows only when b and showUserMode are both true; divider2 also needs showFastTake,
     * since it separates this row from the fast-take row. On show the chooser is reselected from
     * SettingStorage so it matches the stored mode.
     */
    private void setUserModeVisible(boolean b) {
        if (this.userModeLayout != null) {
            boolean visible = b && showUserMode;
            setDivider2Visible(visible && showFastTake);
            userModeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (this.userModeSelector != null)
                    this.userModeSelector.selectMode(SettingStorage.getAppUserMode());
            }
        }
    }

    /**
     * Relies on fullRatio being the same as when initCameraSizeMenu ran, because only the matching
     * first button was created.
     */
    private void setCameraSizeViewRotate(float rotation) {
        if (cameraSizeLayout != null) {
            if (fullRatio) {
                cameraSizeFullButton.setRotation(rotation);
            } else {
                cameraSize9_16Button.setRotation(rotation);
            }
            cameraSize3_4Button.setRotation(rotation);
            cameraSize1_1Button.setRotation(rotation);
        }
    }


    /**
     * The full button is rotated only when fullRatio is true, matching initPlayRatioMenu, which
     * created it only in that case.
     */
    private void setPlayRatioViewRotate(float rotation) {
        if (playRatioLayout != null) {
            if (fullRatio) {
                playRatioFullButton.setRotation(rotation);
            }
            playRatio9_16Button.setRotation(rotation);
            playRatio16_9Button.setRotation(rotation);
            playRatio235_1Button.setRotation(rotation);
            playRatio1_1Button.setRotation(rotation);
        }
    }

    /**
     * Moves the highlight from the old value to the new one: the previous value's text goes back
     * to black, then the new value's text takes colorSelected and both timer buttons get the
     * matching icon. Going from 3 to 10 blackens the 3s text and selects 10s with the 10 icon. A
     * value outside 0, 1, 2, 3 and 10 is stored but highlights nothing.
     */
    private void setTakenTimer(int index) {

        int preIndex = delayIndex;
        delayIndex = index;
        if (preIndex == 0) {
            delayOffText.setTextColor(getResources().getColor(R.color.black));
        } else if (preIndex == 1) {
            delay1sText.setTextColor(getResources().getColor(R.color.black));
        } else if (preIndex == 2) {
            delay2sText.setTextColor(getResources().getColor(R.color.black));
        } else if (preIndex == 3) {
            delay3sText.setTextColor(getResources().getColor(R.color.black));
        } else if (preIndex == 10) {
            delay10sText.setTextColor(getResources().getColor(R.color.black));
        }

        if (delayIndex == 0) {
            delayOffText.setTextColor(colorSelected);
            takePhotoBackDelayButton.setImageResource(R.drawable.ic_timeing_takepic_0);
            takePhotoFrontDelayButton.setImageResource(R.drawable.ic_timeing_takepic_0);
        } else if (delayIndex == 1) {
            delay1sText.setTextColor(colorSelected);
            takePhotoBackDelayButton.setImageResource(R.drawable.ic_timeing_takepic_1);
            takePhotoFrontDelayButton.setImageResource(R.drawable.ic_timeing_takepic_1);

        } else if (delayIndex == 2) {
            delay2sText.setTextColor(colorSelected);
            takePhotoBackDelayButton.setImageResource(R.drawable.ic_timeing_takepic_2);
            takePhotoFrontDelayButton.setImageResource(R.drawable.ic_timeing_takepic_2);

        } else if (delayIndex == 3) {
            delay3sText.setTextColor(colorSelected);
            takePhotoBackDelayButton.setImageResource(R.drawable.ic_timeing_takepic_3);
            takePhotoFrontDelayButton.setImageResource(R.drawable.ic_timeing_takepic_3);
        } else if (delayIndex == 10) {
            delay10sText.setTextColor(colorSelected);
            takePhotoBackDelayButton.setImageResource(R.drawable.ic_timeing_takepic_10);
            takePhotoFrontDelayButton.setImageResource(R.drawable.ic_timeing_takepic_10);
        }
    }

    /**
     * Animates only the icon child, so the word under it stays still; each tap starts again from 0
     * degrees.
     */
    private void rotateSwitchCamera() {
        if (switchCameraButton != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(switchCameraButton.icon, "rotation", 0, 180f);
            animator.setDuration(250);
            animator.start();
        }
    }

    /**
     * Toggles the video panel. When hidden it builds the video rows on first use, hides the torch
     * row and its divider on the front camera, hides divider1 and the fast-take row, shows the
     * user-mode row regardless of showUserMode and fades the panel in over 200 ms. When already
     * open it hides the panel and returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean showVideoMenu() {
        if (this.optionsPanel.getVisibility() != View.VISIBLE) {

            boolean isFrontCamera = getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (this.videoCountdownLayout == null || this.videoTorchLayout == null) {
                initVideoOptions();
                // The countdown starts from callback.hasNext(), off when there is no callback; the
                // torch takes the stored videoFlashMode, which also sends it to showMessage with
                // true.
                setVideoCountdown(callback != null && callback.hasNext());
                setVideoFlash(videoFlashMode);
            }

            // The front camera gets no torch row and no divider above the countdown row.
            if (isFrontCamera) {
                this.videoTorchLayout.setVisibility(View.GONE);
                this.videoDivider.setVisibility(View.GONE);
            } else {
                this.videoTorchLayout.setVisibility(View.VISIBLE);
                this.videoDivider.setVisibility(View.VISIBLE);
            }
            divider1.setVisibility(View.GONE);
            // divider1 and the fast-take row are shown by the photo panel only, so they are hidden
            // here.
            this.slideSwitchLayout.setVisibility(GONE);
            optionsPanel.setVisibility(View.VISIBLE);
            this.videoOptionsLayout.setVisibility(View.VISIBLE);
            this.userModeLayout.setVisibility(View.VISIBLE);
            AnimUtils.animate(optionsPanel, 200L, 0L, 0f, 1f, false, null);
            return true;
        } else {
            hideMenu();
            return false;
        }
    }

    /**
     * Recolours only, and does nothing before the countdown texts exist; the chosen side gets
     * colorSelected, the other black at alpha 51.
     */
    private void setVideoCountdown(boolean on) {
        if (videoCountdownOnText == null || videoCountdownOffText == null) {
            return;
        }
        int textColor = ColorUtils.setAlphaComponent(0xFF000000, (int) (255 * 0.2));
        if (on) {
            videoCountdownOnText.setTextColor(colorSelected);
            videoCountdownOffText.setTextColor(textColor);
        } else {
            videoCountdownOnText.setTextColor(textColor);
            videoCountdownOffText.setTextColor(colorSelected);
        }
    }

    /**
     * Stores the mode first so it survives until the rows exist. Once they are built, any value
     * other than off colours the on text as selected, and the callback receives the mode with
     * true.
     */
    private void setVideoFlash(@NonNull String flash) {
        videoFlashMode = flash;

        if (videoOpenLightText == null || videoCloseLightText == null) {
            return;
        }
        int textColor = ColorUtils.setAlphaComponent(0xFF000000, (int) (255 * 0.2));

        if (flash.equals("off")) {
            videoOpenLightText.setTextColor(textColor);
            videoCloseLightText.setTextColor(colorSelected);
        } else {
            videoOpenLightText.setTextColor(colorSelected);
            videoCloseLightText.setTextColor(textColor);
        }
        if (callback != null) {
            callback.showMessage(flash, true);
        }
    }

    private void setDivider1Visible(boolean visibility) {
        if (divider1 != null)
            divider1.setVisibility(visibility ? VISIBLE : GONE);
    }

    private void setDivider2Visible(boolean visibility) {
        if (divider2 != null)
            divider2.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Untints the previous mode's button, then tints the new one and sets the flash button icon:
     * off to auto turns flashOffButton colorNormal, flashAutoButton colorSelected and shows the
     * auto icon. An unknown string is still stored and leaves every mode button normal; a null
     * string throws NullPointerException at the string switch.
     */
    private void setFlashMode(String flash) {
        String prevFlash = flashMode;
        flashMode = flash;

        switch (prevFlash) {
            case "off":
                DrawableUtils.tint(getContext(), flashOffButton, colorNormal);
                break;
            case "on":
                DrawableUtils.tint(getContext(), flashOnButton, colorNormal);
                break;
            case "auto":
                DrawableUtils.tint(getContext(), flashAutoButton, colorNormal);
                break;
            case "torch":
                DrawableUtils.tint(getContext(), flashTorchButton, colorNormal);
                break;
        }

        switch (flashMode) {
            case "off":
                flashButton.setImageResource(R.drawable.ic_flash_off);
                DrawableUtils.tint(getContext(), flashOffButton, colorSelected);
                break;
            case "on":
                flashButton.setImageResource(R.drawable.ic_flash_on);
                DrawableUtils.tint(getContext(), flashOnButton, colorSelected);
                break;
            case "auto":
                flashButton.setImageResource(R.drawable.ic_flash_auto);
                DrawableUtils.tint(getContext(), flashAutoButton, colorSelected);
                break;
            case "torch":
                flashButton.setImageResource(R.drawable.ic_flash_torch);
                DrawableUtils.tint(getContext(), flashTorchButton, colorSelected);
                break;
        }
    }

    /**
     * Animated dismissal of the crop or ratio menu for the current tab; returns true when one was
     * visible and its hiding began.
     */
    public boolean hideOpenedPanel() {
        return dismissSubPanel(true);
    }

    /**
     * Shows or hides the settings button and retags it: type 1 gives tag 8 and full alpha, type 2
     * tag 9. When shown, it reorders optionsPanel so divider2 and the user-mode row come before
     * the video rows on type 1 and after them on type 2.
     */
    public void setBasicButtonState(boolean isShow, int type) {
        if (setBasicButton != null) {
            setBasicButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (type == 1) {
                setBasicButton.setType(8);
                setBasicButton.setAlpha(1);
            } else if (type == 2) {
                setBasicButton.setType(9);
            }
            if (isShow) {
                if (type == 1) {
                    // Runs only when the video rows are not last, as after a type-2 reorder. With
                    // children ending slideSwitch, video, divider2, userMode at indexes 5 to 8,
                    // removing the last two leaves video at index 6; adding userMode at 6 and then
                    // divider2 at 6 gives divider2, userMode, video.
                    if (optionsPanel.indexOfChild(videoOptionsLayout) != optionsPanel.getChildCount() - 1) {
                        optionsPanel.removeView(divider2);
                        optionsPanel.removeView(userModeLayout);

                        int i = optionsPanel.indexOfChild(videoOptionsLayout);

                        optionsPanel.addView(userModeLayout, i);
                        optionsPanel.addView(divider2, i);
                    }
                } else if (type == 2) {
                    // Moves divider2 and then userMode to the end, after the video rows, unless
                    // userMode is already last.
                    if (optionsPanel.indexOfChild(userModeLayout) != optionsPanel.getChildCount() - 1) {
                        optionsPanel.removeView(divider2);
                        optionsPanel.removeView(userModeLayout);
                        optionsPanel.addView(divider2);
                        optionsPanel.addView(userModeLayout);
                    }
                }
            }
        }
    }

    /**
     * Tab 1 works on the crop size menu, any other tab on the play ratio menu. Returns false while
     * a fade-out is running or when that menu is not visible; otherwise hides it, with a 200 ms
     * fade when animate is true, and returns true. With animation the menu becomes GONE only in
     * onAnimationEnd.
     */
    public boolean dismissSubPanel(boolean animate) {
        if (tabType == 1) {
            if (animatingPanel) {
                return false;
            }
            if (cameraSizeLayout != null && cameraSizeLayout.getVisibility() == View.VISIBLE) {
                if (animate) {
                    AnimUtils.animate(cameraSizeLayout, 200L, 0L, 1f, 0f, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animatingPanel = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cameraSizeLayout.setVisibility(View.GONE);
                            animatingPanel = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    return true;
                } else {
                    cameraSizeLayout.setVisibility(View.GONE);
                    return true;
                }
            }

            return false;
        } else {
            if (animatingPanel) {
                return false;
            }
            if (playRatioLayout != null && playRatioLayout.getVisibility() == View.VISIBLE) {
                if (animate) {
                    AnimUtils.animate(playRatioLayout, 200L, 0L, 1f, 0f, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animatingPanel = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            playRatioLayout.setVisibility(View.GONE);
                            animatingPanel = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    return true;
                } else {
                    playRatioLayout.setVisibility(View.GONE);
                    return true;
                }

            }

            return false;
        }
    }

    /**
     * Shows or hides the size button. Mode 2 builds the play ratio menu and marks the callback's
     * getCurrentIndex (1 without a callback); mode 1 builds the crop menu and marks getCount (1
     * without a callback). Building is skipped when the menu exists, so repeated calls only
     * refresh the marks.
     */
    public void setCameraSizeButtonState(boolean isShow, int cameraSizeMode) {
        if (cameraSizeButton != null) {
            cameraSizeButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (cameraSizeMode == 2) {
                int mode = callback != null ? callback.getCurrentIndex() : 1;
                initPlayRatioMenu();
                applyPlayRatioIcons(mode);
            } else if (cameraSizeMode == 1) {
                int count = callback != null ? callback.getCount() : 1;
                initCameraSizeMenu();
                applyCameraSizeIcons(count);

            }
        }
    }


    /**
     * Turns HDR off in uiConfig and hides the patch tip if it is showing.
     */
    public void restoreSettings() {
        if (uiConfig != null) {
            uiConfig.setHdrEnabled(false);
        }

        if (this.patchCameraTipView != null && this.patchCameraTipView.getVisibility() == View.VISIBLE) {
            this.patchCameraTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Animated hide of the options panel that also dismisses any crop or ratio menu.
     */
    public boolean hideMenu() {
        return hideOptionsPanel(true);
    }

    /**
     * Mode 2 hides the tip and the patch button. Mode 1 shows both when uiConfig reports HDR
     * enabled, placing the tip 200 by 106 scaled units from the corner plus the top inset, and
     * hides both otherwise. Other modes change nothing.
     */
    public void updatePatchTipForMode(int mode) {
        if (mode == 2) {
            this.patchCameraTipView.setVisibility(View.GONE);
            setRecordingStateVisible(false);
        } else if (mode == 1) {
            boolean showTip = uiConfig != null && uiConfig.isHdrEnabled();
            if (showTip) {
                setRecordingStateVisible(true);
                // Changes the tip's existing params object in place rather than setting new
                // params.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.patchCameraTipView.getLayoutParams();
                layoutParams.leftMargin = DimensionScaler.scaleWidth(200);
                layoutParams.topMargin = DimensionScaler.scaleHeight(106);
                if (DisplayUtils.hasTopInset) {
                    layoutParams.topMargin += DisplayUtils.topInset;
                }

                this.patchCameraTipView.setVisibility(View.VISIBLE);
            } else {
                this.patchCameraTipView.setVisibility(View.GONE);
                setRecordingStateVisible(false);
            }
        }
    }

    /**
     * Hides the options panel and resets its rows, fading over 200 ms when needAnimation is true;
     * the panel is left alone while a previous fade runs or when it is not visible. Returns true
     * only when this call began hiding the panel.
     */
    public boolean hideOptionsPanel(boolean needAnimation) {
        boolean consumed = false;
        if (!animatingOptions) {
            if (this.optionsPanel != null && this.optionsPanel.getVisibility() == View.VISIBLE) {
                if (needAnimation) {
                    AnimUtils.animate(optionsPanel, 200L, 0L, 1f, 0f, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animatingOptions = true;
                        }

                        // Until this runs the panel and its rows stay VISIBLE; only here are they
                        // set GONE, the flash and timer rows closed and divider1 hidden.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animatingOptions = false;
                            optionsPanel.setVisibility(View.GONE);
                            videoOptionsLayout.setVisibility(View.GONE);
                            takePhotoOptionsLayout.setVisibility(View.GONE);
                            flashOptionsLayout.setVisibility(View.GONE);
                            hideFlashMenu();
                            hideDelayMenu();
                            setDivider1Visible(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    optionsPanel.setVisibility(View.GONE);
                    videoOptionsLayout.setVisibility(View.GONE);
                    takePhotoOptionsLayout.setVisibility(GONE);
                    flashOptionsLayout.setVisibility(GONE);
                    hideFlashMenu();
                    hideDelayMenu();
                    setDivider1Visible(false);
                }
                consumed = true;
            }
        }
        // Runs in every case, even when the panel was hidden or fading, so the crop or ratio menu
        // is closed as well.
        hideOpenedPanel();
        return consumed;
    }

    /**
     * Sets up the head for mode 1 or 2: size button and its menu, settings button and row order,
     * then the patch tip; mode 1 also re-enables the user-mode row. Any other value does nothing.
     */
    public void applyModeLayout(int mode) {
        if (mode == 1) {
            setCameraSizeButtonState(true, mode);
            setBasicButtonState(true, mode);
            updatePatchTipForMode(mode);
            setUserModeLayoutClickable(true);
        } else if (mode == 2) {
            setCameraSizeButtonState(true, mode);
            setBasicButtonState(true, mode);
            updatePatchTipForMode(mode);
        }
    }

    /**
     * Needs uiConfig; without it nothing changes. Applies the layout for tabType, then copies
     * settings into the UI: timer from getDelaySeconds, touch shot from isBurstEnabled, fast-take
     * switch from isSmileEnabled, showFastTake from isSoundEnabled, showFlashButton from
     * isTimerEnabled. The two show flags take effect the next time those rows are shown.
     */
    public void restoreSettingsAll() {
        if (this.uiConfig == null) {
            return;
        }
        applyModeLayout(tabType);
        setTakenTimer(this.uiConfig.getDelaySeconds());
        touchTakePhoto = this.uiConfig.isBurstEnabled();
        updateTouchTakePhotoIcons();
        fastTakeEnabled = this.uiConfig.isSmileEnabled();
        fastTakeSwitch.setSwitchStatusWithoutCB(fastTakeEnabled);
        showFastTake = this.uiConfig.isSoundEnabled();
        showFlashButton = this.uiConfig.isTimerEnabled();
        if (flashModeLayout != null) {
            // The video torch comes from getOption(2) with showMessage's flag false, then the
            // photo flash from getOption(1).
            setPhotoFlashMode(uiConfig.getOption(2), false);
            setFlashMode(uiConfig.getOption(1));
        }

    }

    /**
     * Same recolouring of the torch texts as setVideoFlash and the same write to videoFlashMode,
     * but the caller chooses the flag sent to showMessage.
     */
    private void setPhotoFlashMode(@NonNull String mode, boolean notify) {
        videoFlashMode = mode;
        if (videoOpenLightText == null || videoCloseLightText == null) {
            return;
        }
        int textColor = ColorUtils.setAlphaComponent(0xFF000000, (int) (255 * 0.2));
        if (mode.equals("off")) {
            videoOpenLightText.setTextColor(textColor);
            videoCloseLightText.setTextColor(colorSelected);
        } else {
            videoOpenLightText.setTextColor(colorSelected);
            videoCloseLightText.setTextColor(textColor);
        }
        if (callback != null) {
            callback.showMessage(mode, notify);
        }
    }

    /**
     * After the superclass handles the crop type, recolours the top icons and the crop menu for
     * it.
     */
    @Override
    public void setCropType(int cropType) {
        super.setCropType(cropType);
        applyCameraSizeMode(cropType);
    }

    /**
     * After the superclass handles the mode, recolours the top icons and the play ratio menu for
     * it.
     */
    @Override
    public void setCropMode(int cameraSizeMode) {
        super.setCropMode(cameraSizeMode);
        applyPlayRatioMode(cameraSizeMode);
    }

    /**
     * Codes 3 and 4 always use dark top icons; 1, 2 and 6 use dark ones only when
     * getTopMaskHeight() is above 0; any other code leaves the icons as they are. The menu marks
     * are refreshed in every case.
     */
    private void applyPlayRatioMode(int cameraSizeMode) {

        switch (cameraSizeMode) {
            case 1:
                setTopIconsTheme(getTopMaskHeight() > 0);
                break;
            case 2:
                setTopIconsTheme(getTopMaskHeight() > 0);
                break;
            case 3:
                setTopIconsTheme(true);
                break;
            case 4:
                setTopIconsTheme(true);
                break;
            case 6:
                setTopIconsTheme(getTopMaskHeight() > 0);
                break;

        }

        applyPlayRatioIcons(cameraSizeMode);
    }

    /**
     * Returns before initPlayRatioMenu has built the menu. isFullScreen means height over width
     * above 1.8888888: 2400 by 1080 gives about 2.22 (true), 1920 by 1080 about 1.78 (false). The
     * chosen code's button gets colorSelected, the others colorNormal, and the size button gets a
     * black or white icon for that ratio.
     */
    private void applyPlayRatioIcons(int cameraSizeMode) {
        if (this.playRatioLayout == null)
            return;

        float ratio = (DisplayUtils.screenHeight * 1.f) / (float) DisplayUtils.screenWidth;
        boolean isFullScreen = ratio > 1.8888888F;
        switch (cameraSizeMode) {
            case 1:
                DrawableUtils.tint(getContext(), playRatio9_16Button, colorSelected);
                DrawableUtils.tint(getContext(), playRatio16_9Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio235_1Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio1_1Button, colorNormal);
                if (isFullScreen)
                    DrawableUtils.tint(getContext(), playRatioFullButton, colorNormal);
                if (isFullScreen) {
                    this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_9_16_black);
                } else {
                    this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_9_16_white);
                }
                break;
            case 2:
                DrawableUtils.tint(getContext(), playRatio9_16Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio16_9Button, colorSelected);
                DrawableUtils.tint(getContext(), playRatio235_1Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio1_1Button, colorNormal);
                if (isFullScreen)
                    DrawableUtils.tint(getContext(), playRatioFullButton, colorNormal);
                // 16:9 also takes the black icon when isRotationAligned() returns true, even on a
                // screen that is not full-screen.
                if (isFullScreen || isRotationAligned()) {
                    this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_16_9_black);
                } else {
                    this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_16_9_white);

                }
                break;
            case 3:
                DrawableUtils.tint(getContext(), playRatio9_16Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio16_9Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio235_1Button, colorSelected);
                DrawableUtils.tint(getContext(), playRatio1_1Button, colorNormal);
                if (isFullScreen)
                    DrawableUtils.tint(getContext(), playRatioFullButton, colorNormal);

                this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_235_1_black);
                break;
            case 4:
                DrawableUtils.tint(getContext(), playRatio9_16Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio16_9Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio235_1Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio1_1Button, colorSelected);
                if (isFullScreen)
                    DrawableUtils.tint(getContext(), playRatioFullButton, colorNormal);
                this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_1_1_black);
                break;
            case 6:
                DrawableUtils.tint(getContext(), playRatio9_16Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio16_9Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio235_1Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatio1_1Button, colorNormal);
                DrawableUtils.tint(getContext(), playRatioFullButton, colorSelected);
                this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_full_white);

                break;

        }

    }


    /**
     * Crop 0 keeps light top icons, 2 uses dark ones, and 1 uses dark ones only on a full-screen
     * ratio by the same 1.8888888 test; other values keep the current theme. The menu marks follow
     * in all cases.
     */
    private void applyCameraSizeMode(int cropType) {
        float ratio = (DisplayUtils.screenHeight * 1.f) / (float) DisplayUtils.screenWidth;
        boolean isFullScreen = ratio > 1.8888888F;
        switch (cropType) {
            case 0:
                setTopIconsTheme(false);
                break;
            case 1:
                setTopIconsTheme(isFullScreen);
                break;
            case 2:
                setTopIconsTheme(true);
                break;
        }


        applyCameraSizeIcons(cropType);
    }

    /**
     * Returns before the crop menu exists. Crop 0 marks the full and 9:16 buttons and shows the
     * full or 9:16 white icon per fullRatio; 1 marks 3:4 with the black icon on a full-screen
     * ratio and the white one otherwise; 2 marks 1:1 with the black icon.
     */
    private void applyCameraSizeIcons(int cropType) {

        if (this.cameraSizeLayout == null)
            return;
        float ratio = (DisplayUtils.screenHeight * 1.f) / (float) DisplayUtils.screenWidth;
        boolean isFullScreen = ratio > 1.8888888F;
        if (cropType == 0) {
            DrawableUtils.tint(getContext(), cameraSizeFullButton, colorSelected);
            DrawableUtils.tint(getContext(), cameraSize9_16Button, colorSelected);
            DrawableUtils.tint(getContext(), cameraSize3_4Button, colorNormal);
            DrawableUtils.tint(getContext(), cameraSize1_1Button, colorNormal);
            this.cameraSizeButton.setImageResource(fullRatio ? R.drawable.ic_camerasize_full_white : R.drawable.ic_camerasize_9_16_white);
        } else if (cropType == 1) {
            DrawableUtils.tint(getContext(), cameraSizeFullButton, colorNormal);
            DrawableUtils.tint(getContext(), cameraSize9_16Button, colorNormal);
            DrawableUtils.tint(getContext(), cameraSize3_4Button, colorSelected);
            DrawableUtils.tint(getContext(), cameraSize1_1Button, colorNormal);
            this.cameraSizeButton.setImageResource(isFullScreen ? R.drawable.ic_camerasize_3_4_black : R.drawable.ic_camerasize_3_4_white);

        } else if (cropType == 2) {
            DrawableUtils.tint(getContext(), cameraSizeFullButton, colorNormal);
            DrawableUtils.tint(getContext(), cameraSize9_16Button, colorNormal);
            DrawableUtils.tint(getContext(), cameraSize3_4Button, colorNormal);
            DrawableUtils.tint(getContext(), cameraSize1_1Button, colorSelected);

            this.cameraSizeButton.setImageResource(R.drawable.ic_camerasize_1_1_black);
        }
    }

    /**
     * true swaps back, switch, patch and settings to black icons, false to white; the size
     * button's icon is left to the crop and ratio code.
     */
    private void setTopIconsTheme(boolean theme) {

        if (theme) {
            this.backButton.setImageResource(R.drawable.ic_back_camera_black);
            this.switchCameraButton.setImageResource(R.drawable.ic_switch_camera_black);
            this.patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_black);
            this.setBasicButton.setImageResource(R.drawable.ic_set_basic_black);
        } else {
            this.backButton.setImageResource(R.drawable.ic_back_camera_white);
            this.switchCameraButton.setImageResource(R.drawable.ic_switch_camera_white);
            this.patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_white);
            this.setBasicButton.setImageResource(R.drawable.ic_set_basic_white);
        }
        // the words follow their icons' colour
        for (BtnView button : new BtnView[]{backButton, switchCameraButton, patchCameraButton, cameraSizeButton, setBasicButton}) {
            button.setTextColor(theme ? Color.BLACK : Color.WHITE);
        }
    }

    public void showTopBar(boolean visible) {
        setTopBarVisible(visible);
    }

    public void enableClick() {
        setBtnIsClick(true);
    }


    public View getPatchCameraTipView() {
        return this.patchCameraTipView;
    }

    @Override
    public void onDisplayChanged(boolean changedWidth) {
        super.onDisplayChanged(changedWidth);
    }

    /**
     * With autoHideOptions false, an open crop or ratio menu is dismissed before toggleOptions
     * runs.
     */
    public void showOrHideOptions() {
        if (!autoHideOptions) {
            hideOpenedPanel();
        }
        toggleOptions();
    }

    /**
     * Applies left as the rotation of each top bar button, the crop and ratio menu buttons, the
     * flash, timer and touch-shot buttons, the timer texts and the fast-take switch; right is only
     * passed to the superclass. The video texts and the user-mode chooser are not rotated.
     */
    @Override
    public void setRotation2(int left, int right) {
        super.setRotation2(left, right);
        this.backButton.setRotation(left);
        this.patchCameraButton.setRotation(left);
        this.switchCameraButton.setRotation(left);
        this.cameraSizeButton.setRotation(left);
        this.setBasicButton.setRotation(left);
        this.setCameraSizeViewRotate(left);
        this.setPlayRatioViewRotate(left);
        this.flashButton.setRotation(left);
        this.flashOnButton.setRotation(left);
        this.flashOffButton.setRotation(left);
        this.flashAutoButton.setRotation(left);
        this.flashTorchButton.setRotation(left);
        this.takePhotoFrontDelayButton.setRotation(left);
        this.takePhotoBackDelayButton.setRotation(left);
        this.delayOffText.setRotation(left);
        this.delay1sText.setRotation(left);
        this.delay2sText.setRotation(left);
        this.delay3sText.setRotation(left);
        this.delay10sText.setRotation(left);
        this.touchTakePhotoFrontButton.setRotation(left);
        this.touchTakePhotoBackButton.setRotation(left);
        this.fastTakeSwitch.setRotation(left);
    }

    public void setRecordingStateVisible(boolean isVisible) {
        setRecordingVisible(isVisible, 10);
    }

    /**
     * Type 10 shows or hides the spacer and the patch button together. Type 11 shows the spacer
     * and keeps the patch button INVISIBLE, taking space but not drawn, with no padding and the
     * recording background; hiding restores paddingRect and the icon from callback.getCount(), 1
     * without a callback. Other types do nothing.
     */
    public void setRecordingVisible(boolean isVisible, int type) {
        if (type == 10) {
            recordingSpace.setVisibility(isVisible ? VISIBLE : GONE);
            patchCameraButton.setVisibility(isVisible ? VISIBLE : GONE);
        } else if (type == 11) {
            if (isVisible) {
                recordingSpace.setVisibility(VISIBLE);
                patchCameraButton.setVisibility(View.INVISIBLE);
                patchCameraButton.setPadding(0, 0, 0, 0);
                patchCameraButton.setImageResource(R.drawable.ic_recording_bg);
            } else {
                recordingSpace.setVisibility(GONE);
                patchCameraButton.setVisibility(GONE);
                patchCameraButton.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
                int mode = callback != null ? callback.getCount() : 1;
                updatePatchCameraIcon(mode);
            }

        }

    }

    /**
     * After the superclass handles the change, passes the mode on to the chooser when it exists.
     */
    @Override
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        super.onUserModeChanged(mode);
        if (this.userModeSelector != null) {
            this.userModeSelector.onUserModeChanged(mode);
        }
    }

    /**
     * Uses the crop index scheme: 0 gives the white icon, 2 the black one, and 1 the black one
     * only on a full-screen ratio, so 1 on a 2400 by 1080 screen gives black.
     */
    public void updatePatchCameraIcon(int mode) {
        float ratio = (DisplayUtils.screenHeight * 1.f) / (float) DisplayUtils.screenWidth;
        boolean isFullScreen = ratio > 1.8888888F;
        switch (mode) {
            case 0:
                patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_white);
                break;
            case 1:
                patchCameraButton.setImageResource(isFullScreen ? R.drawable.ic_to_patch_camera_black : R.drawable.ic_to_patch_camera_white);
                break;
            case 2:
                patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_black);
                break;
        }
    }

    /**
     * Returning true takes the gesture from the children, and onTouchEvent then consumes it, so no
     * button reacts while mirrored is true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mirrored)
            return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mirrored)
            return true;
        return super.onTouchEvent(event);
    }

    /**
     * A disabled button is drawn at 50% alpha, so the state is visible.
     */
    public void setBtnCameraSizeClickable(boolean enable) {
        if (cameraSizeButton != null) {
            cameraSizeButton.setEnabled(enable);
            cameraSizeButton.setClickable(enable);
            cameraSizeButton.setAlpha(enable ? 1.0f : 0.5f); // half: at 0.3 its word read 1.9 on the white bar
        }
    }

    /**
     * A disabled row gets a white overlay at alpha (int)(256 * 0.4) = 102 and a false tag, and the
     * chooser items stop taking clicks; enabling clears the overlay and sets the tag true.
     */
    public void setUserModeLayoutClickable(boolean clickable) {
        if (userModeLayout != null) {
            userModeLayout.setForeground(clickable ? null : new ColorDrawable(ColorUtils.setAlphaComponent(Color.WHITE, (int) (256 * 0.4))));
            userModeLayout.setTag(clickable);
        }
        if (this.userModeSelector != null) {
            this.userModeSelector.setItemsClickable(clickable);
        }
    }

    public void setTopBarVisible(boolean visible) {
        if (topBarLayout != null) {
            topBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tab 1 toggles the crop menu and tab 2 the ratio menu, building it on first use with the
     * callback's current value, 1 without a callback. Opening fades the menu in over 200 ms and
     * hides the other menu, since both sit at one spot; closing goes through hideOpenedPanel with
     * animation. Other tabs do nothing.
     */
    public void toggleOptions() {

        if (this.tabType == 1) {
            if (cameraSizeLayout == null) {
                int mode = callback != null ? callback.getCount() : 1;
                initCameraSizeMenu();
                applyCameraSizeIcons(mode);
            }
            if (cameraSizeLayout.getVisibility() == View.VISIBLE) {
                hideOpenedPanel();
            } else {
                if (cameraSizeLayout != null) {
                    cameraSizeLayout.setVisibility(View.VISIBLE);
                    AnimUtils.animate(cameraSizeLayout, 200L, 0L, 0f, 1f, false, null);
                }
                if (playRatioLayout != null) {
                    playRatioLayout.setVisibility(View.GONE);
                }
            }
        } else if (this.tabType == 2) {
            if (playRatioLayout == null) {
                int mode = callback != null ? callback.getCurrentIndex() : 1;
                initPlayRatioMenu();
                applyPlayRatioIcons(mode);
            }

            if (playRatioLayout.getVisibility() == View.VISIBLE) {
                hideOpenedPanel();
            } else {
                if (playRatioLayout != null) {
                    playRatioLayout.setVisibility(View.VISIBLE);
                    AnimUtils.animate(playRatioLayout, 200L, 0L, 0f, 1f, false, null);
                }
                if (cameraSizeLayout != null) {
                    cameraSizeLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void setCallback(PanelCallback callback) {
        super.setCallback(callback);
    }

    /** Shows or hides the patch-camera tip under the head bar. */
    public void setTipVisible(boolean visible) {
        View tip = getPatchCameraTipView();
        if (tip != null) {
            tip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
