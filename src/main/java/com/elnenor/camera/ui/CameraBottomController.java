/*
 * Builds and drives the camera screen's bottom controls: a bar with album, line, beauty and filter
 * buttons, the shutter, a vlog timer row and tip, and beauty and filter panels created on demand
 * that slide up from the bottom edge. The bar's buttons, the vlog album entry, the vlog tip and
 * the line-show toggle share one touch listener, whose click handler sends each view to a
 * different CameraListener call. switchMode arranges the buttons for tab 1 or tab 2. Crop, mask
 * and rotation changes from the base class switch the icons between light and dark and turn the
 * buttons. Opening a panel fades the bar and lifts and shrinks the shutter as one animation set,
 * and the mirrored flag makes this layout swallow touches while a panel slides. First-use hint
 * badges are read from PrefsStore at construction and written back when dismissed.
 */
package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.ViewUtils;
import app.prefs.PrefsStore;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.recycleview.LayoutConfig;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera.CameraListener;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.beautyShape.StylePagerInfo;
import com.elnenor.camera.helper.AlbumLoader;
import com.elnenor.camera.helper.ViewTagHelper;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterLayoutConfig;
import com.elnenor.camera.settings.CameraOptions;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TimeLogger;
import com.elnenor.utils.ViewAnimHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here but not declared here, such as uiConfig, tabType, cropMode, cropType, rotation,
 * fullRatio, mirrored and callback, come from the base camera UI, which is typed on
 * CameraListener.
 */
public class CameraBottomController extends AbsCameraControllerUI<CameraListener> {
    /**
     * Holds the four buttons and the vlog album entry. Its setVisibility is overridden in
     * initViews, so showing or hiding it also re-checks the hint badges.
     */
    public RelativeLayout bottomLayout;
    public BtnView albumButton;
    protected BtnView lineButton;
    public VLogAlbumView vlogAlbumView;
    protected BtnView filterButton;
    protected BtnView beautyButton;
    public ShutterViewV2 shutterView;
    protected ImageView musicTipView;
    protected ImageView lineTipView;
    public @Nullable BeautyShapeView2 beautyShapeView;
    public CameraFilterView filterView;
    /**
     * One instance is given to the bar buttons, vlogAlbumView, tipView and lineShowButton. Its
     * onViewClick tells these views apart by identity, so a new clickable view needs both this
     * listener and a branch there.
     */
    protected DefaultCropConfig touchListener;
    /**
     * Created by ensureHotLineView the first time it is needed. Its tag holds the toggle state as
     * a Boolean.
     */
    public ImageView lineShowButton;

    /**
     * Height of the shutter at the 0.66 scale used while a panel is open: with a scale of 1, 262 *
     * 0.66 = 172.92 px.
     */
    protected float shutterScaleDistance;
    protected int shutterSize;
    /**
     * Includes the full-ratio lift. vlogTimeLayout is raised by this plus shutterSize, which puts
     * it directly on top of the shutter.
     */
    protected int shutterBottomMargin;      //快门按钮距离设备底部的距离
    protected int shutterOffset;

    /**
     * Scaled distances that updateFilterMask and createSlideAnimator compare with the bottom mask
     * height.
     */
    protected int bottomTopOffset;
    protected int bottomEdge;
    /**
     * The panels are laid out this tall and slide by exactly this much, so each slide starts or
     * ends fully below the layout's bottom edge.
     */
    protected int beautyViewHeight;
    protected int filterViewHeight;

    protected int lineTopOffset;
    protected int lineMarginTop;

    private int vlogWidth;  //vlog的布局宽度
    private int vlogHeight; //vlog的布局高度

    /**
     * The vlog timer text sits inside vlogTimeLayout, and setVlogText shows or hides that row
     * depending on whether the text is empty.
     */
    private TextView videoTimeText;
    private RelativeLayout vlogTimeLayout;
    /**
     * vlog 提示
     */
    private MTextView tipView;
    /**
     * 是否播放过滤器切换的动画
     */
    private boolean filterAnimating = false;
    /**
     * 是否播放美颜风格的动画
     */
    private boolean beautyAnimating = false;
    /**
     * Badge states read from PrefsStore in initSizes. dismissHotLineTip and dismissNewFilterTip
     * clear them and write that back.
     */
    private boolean hasHotLine,hasNewFilter;

    /**
     * Set through setSupportShowNewLine and setSupportShowNewFilter. False suppresses the matching
     * badge in canShowNewLine or canShowNewFilter.
     */
    private boolean supportNewLine = true;
    private boolean supportNewFilter = true;

    private boolean firstVlogIntro;//vlog是否第一次进入


    /**
     * The order matters. initSizes sets fullRatio and the sizes that initViews reads.
     * initTouchListener must create touchListener before initViews hands it to each view, or those
     * views would get a null listener.
     */
    public CameraBottomController(@NonNull Context context) {
        super(context);
        initSizes();
        initTouchListener();
        initViews();
    }

    /**
     * Type 0 is the first-use intro and type 2 the recording prompt. Any other type, such as -1,
     * only sets visibility and the stored type and leaves text, background and margin as they
     * were. A vlog disabled in uiConfig forces the tip hidden. The type is kept on the view so
     * onViewClick can tell which prompt was tapped.
     */
    private void updateVlogTip(boolean vis, int type) {
        if (tipView != null) {
            if (vis && !uiConfig.isVlogEnabled()) {
                vis = false;
            }
            tipView.setVisibility(vis ? VISIBLE : GONE);
            tipView.setClickable(true);
            tipView.setType(type);
            if (type == 0) {
                tipView.setText(R.string.camera_vlog_tip); // the placeholder's question mark, as its word
                tipView.setBackgroundResource(R.drawable.ic_vlog_question_mark);
                tipView.setPadding(0, 0, 0, 0);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                // With a scale of 1 the intro sits 450 px above the bottom and the prompt 438 px.
                // Full-ratio screens add the same 40 screen-width units that lift the bar and the
                // shutter.
                params.bottomMargin = DimensionScaler.scaleY(450);
                if (fullRatio) params.bottomMargin += ViewUtils.scaleToScreenWidth(40);
                tipView.requestLayout();
            } else if (type == 2) {
                tipView.setText(R.string.camera_take_vlog_ok);
                tipView.setBackgroundResource(R.drawable.ic_vlog_take_ok);
                tipView.setPadding(DimensionScaler.scaleX(42), 0, 0, 0);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                params.bottomMargin = DimensionScaler.scaleY(438);
                if (fullRatio) params.bottomMargin += ViewUtils.scaleToScreenWidth(40);
                tipView.requestLayout();
            }
        }
    }

    /** The camera is open: the bottom bar stops taking input while it works. */
    @Override
    public void onCameraReady() {
        lockUIUpdate();
    }

    /** The camera is closed again. */
    @Override
    public void onCameraReset() {
        unlockUIUpdate();
    }

    /**
     * Setting mirrored makes onInterceptTouchEvent and onTouchEvent consume every event, so no
     * child sees a touch, and it also turns off clicking on the mode tabs. The panel show and hide
     * methods also refuse to start while mirrored is set.
     */
    public void lockUIUpdate() {
        TimeLogger.logVerbose("CameraBottomController", "CameraBottomController --> lockUIUpdate: ");
        mirrored = true;
        setScrollTabViewEnable2(false);
    }

    /**
     * Calls are not counted, so one unlock clears any number of earlier locks.
     */
    public void unlockUIUpdate() {
        TimeLogger.logVerbose("CameraBottomController", "CameraBottomController --> unlockUIUpdate: ");
        mirrored = false;
        setScrollTabViewEnable2(true);
    }

    /**
     * Picks the vlog tip for the current tab. Tab 1 hides it. Tab 2 shows the intro (type 0) while
     * the camera is idle and the intro has not been dismissed, and the recording prompt (type 2)
     * when it is not idle. Any other tabType with vloging true leaves the tip as it is.
     */
    public void updateVlogVisible(boolean vloging) {
        if (vloging) {
            if (tabType == 1) {
                updateVlogTip(false, -1);
            } else if (tabType == 2) {//vlog模式
                if (isCameraIdle()) {
                    if (firstVlogIntro) {
                        updateVlogTip(true, 0);
                    } else {
                        updateVlogTip(false, -1);
                    }
                } else {//正在拍摄vlog
                    updateVlogTip(true, 2);
                }
            }
        } else {
            updateVlogTip(false, -1);
        }
    }

    /**
     * 是否可以显示新底色滤镜的提示
     */
    private boolean canShowNewFilter() {
        // Every condition must hold. showMusicTip asks this just before placing the badge.
        if (!supportNewFilter) return false;
        if (!isCameraIdle()) return false;
        if (bottomLayout.getVisibility() != VISIBLE) return false;
        if (isRotated()) return false;
        return true;
    }

    /**
     * 是否可以显示新草图的提示
     */
    public boolean canShowNewLine() {
        // Unlike canShowNewFilter, this does not check idleness but requires tab 1, the tab where
        // switchMode shows the line button.
        if (!supportNewLine) return false;
        if (tabType != 1) return false;
        if (bottomLayout.getVisibility() != VISIBLE) return false;
        if (isRotated()) return false;
        return true;
    }

    /**
     * 0 and 360 both count as upright. Any other angle, such as 90 or 270, counts as rotated and
     * suppresses the badges.
     */
    private boolean isRotated() {
        return rotation != 0 && rotation != 360;
    }

    /**
     * 更新滤镜列表的布局配置
     */
    private void refreshFilterView() {
        // Marks the adapter's layout config as adjusting when there is no bottom mask (height 0 or
        // less), then rebinds every item so the flag takes effect. Config types other than
        // FilterLayoutConfig are left alone.
        if (filterView != null) {
            LayoutConfig layoutConfig = filterView.mAdapter.config;
            if (layoutConfig instanceof FilterLayoutConfig) {
                ((FilterLayoutConfig) layoutConfig).setAdjusting(getBottomMaskHeight() <= 0);
                filterView.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Null and empty text both hide the timer row. Visibility changes only on a transition, so
     * repeated updates with text leave the row as it is.
     */
    public void setVlogText(String str) {
        if (videoTimeText != null) {
            videoTimeText.setText(str);
            boolean hasText = !TextUtils.isEmpty(str);
            boolean textVisible = vlogTimeLayout.getVisibility() == View.VISIBLE;
            if (hasText && !textVisible) {
                vlogTimeLayout.setVisibility(VISIBLE);
            } else if (!hasText && textVisible) {
                vlogTimeLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Reports idle when callback.getTabType() returns 0, or when no callback is attached. It reads
     * the callback's value, not this view's tabType.
     */
    private boolean isCameraIdle() {
        CameraListener callback = this.callback;
        if (callback != null) {
            return callback.getTabType() == 0;
        }
        return true;
    }

    /**
     * Thumbnails come back from Glide in any order, so each is stored under its list index, and
     * the album is set once as many have arrived as the list holds. The keys are exactly 0 to
     * count - 1, so indexOfKey(j) equals j and the cards come out in list order. For example, with
     * three items arriving as 2, 0, 1, the third arrival builds cards 0, 1, 2. An empty or null
     * list adds one built-in card instead.
     */
    private void loadAlbumThumbs() {
        AlbumLoader albumLoader = new AlbumLoader(getContext());
        albumLoader.load(new AlbumLoader.AlbumCallback() {
            @Override
            public void onMediaLoaded(List<Media> list) {
                if (list != null && list.size() > 0) {
                    final int count = list.size();
                    final SparseArray<AlbumCardView.CardItem> thumbs = new SparseArray<>();
                    for (int j = 0; j < list.size(); j++) {
                        final String path = list.get(j).path;
                        final int index = j;
                        loadThumb(path, new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                AlbumCardView.CardItem cardItem = new AlbumCardView.CardItem();
                                cardItem.key = path;
                                cardItem.bitmap = resource;
                                thumbs.put(index, cardItem);
                                if (thumbs.size() == count) {
                                    ArrayList<AlbumCardView.CardItem> cards = new ArrayList<>();
                                    for (int j = 0; j < thumbs.size(); j++) {
                                        cards.add(thumbs.get(thumbs.indexOfKey(j)));
                                    }
                                    if (vlogAlbumView != null) {
                                        vlogAlbumView.setAlbum(cards);
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    }
                } else {
                    if (vlogAlbumView != null) {
                        vlogAlbumView.addItem("", BitmapFactory.decodeResource(getResources(),R.drawable.ic_vlog_material_none));
                    }
                }
            }
        });
    }

    /**
     * Builds the view tree. With a scale of 1, the 228 px bar sits 156 px up and the 262 px
     * shutter 139 px up, so both centres land 270 px above the bottom (156 + 114 and 139 + 131).
     * Full-ratio screens lift both by the same amount. The buttons mirror each other: album 60 px
     * from the left with the line button 64 px to its right, and filter 60 px from the right with
     * beauty 64 px to its left.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        bottomLayout = new RelativeLayout(getContext()) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                boolean visible = visibility == VISIBLE;
                setBottomVisibleNow(hasNewFilter && visible);//设置底部滤镜的提示
                if (tabType == 1) {//显示草图的提示
                    updateLineButton(hasHotLine && visible);
                }
            }
        };
        FrameLayout.LayoutParams bottomLayoutParamas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.scaleY(228));
        bottomLayoutParamas.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bottomLayoutParamas.bottomMargin = DimensionScaler.scaleY(156);
        if (fullRatio) bottomLayoutParamas.bottomMargin += ViewUtils.scaleToScreenWidth(40);
        this.addView(bottomLayout, bottomLayoutParamas);

        albumButton = new BtnView(getContext());
        albumButton.setId(R.id.iv_to_albumPage);
        albumButton.setImageResource(R.drawable.ic_album);
        albumButton.setOnTouchListener(touchListener);
        albumButton.setType(1);
        albumButton.setText(getResources().getString(R.string.advanced));
        RelativeLayout.LayoutParams albumLayoutParams = new RelativeLayout.LayoutParams(DimensionScaler.scaleX(108), RelativeLayout.LayoutParams.WRAP_CONTENT);
        albumLayoutParams.leftMargin = DimensionScaler.scaleX(60);
        albumLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(albumButton, albumLayoutParams);

        // Types 3 and 11 both relabel the button with the same string. Other types keep the
        // current text.
        lineButton = new BtnView(getContext()) {
            @Override
            public void setType(int type) {
                super.setType(type);
                if (type == 3) {
                    setText(getResources().getString(R.string.teach_line));
                } else if (type == 11) {
                    setText(getResources().getString(R.string.teach_line));
                }
            }
        };
        lineButton.setId(R.id.iv_to_cameraLine);
        lineButton.setOnTouchListener(touchListener);
        lineButton.setType(3);
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(DimensionScaler.scaleX(108), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineLayoutParams.leftMargin = DimensionScaler.scaleX(64);
        lineLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        lineLayoutParams.addRule(RelativeLayout.RIGHT_OF, albumButton.getId());
        bottomLayout.addView(lineButton, lineLayoutParams);

        // Starts GONE. setVlogVisible shows it in tab 2, where the album button is made INVISIBLE
        // and the line button GONE.
        vlogAlbumView = new VLogAlbumView(getContext());
        vlogAlbumView.setVisibility(GONE);
        vlogAlbumView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams vlogLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        vlogLayoutParams.leftMargin = DimensionScaler.scaleX(93);
        vlogLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(vlogAlbumView, vlogLayoutParams);

        //右边美颜和滤镜
        filterButton = new BtnView(getContext());
        filterButton.setId(R.id.iv_to_filter);
        filterButton.setImageResource(R.drawable.ic_set_filter_camera);
        filterButton.setText(getResources().getString(R.string.filter));
        filterButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams videoFilterLayoutParams = new RelativeLayout.LayoutParams(DimensionScaler.scaleX(108), RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoFilterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoFilterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoFilterLayoutParams.rightMargin = DimensionScaler.scaleX(60);
        bottomLayout.addView(filterButton, videoFilterLayoutParams);

        //美颜
        beautyButton = new BtnView(getContext());
        beautyButton.setId(R.id.iv_to_beauty_shape);
        beautyButton.setImageResource(R.drawable.ic_beauty_shape);
        beautyButton.setText(getResources().getString(R.string.beauty));
        beautyButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams beautyLayoutParams = new RelativeLayout.LayoutParams(DimensionScaler.scaleX(108), RelativeLayout.LayoutParams.WRAP_CONTENT);
        beautyLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        beautyLayoutParams.addRule(RelativeLayout.LEFT_OF, filterButton.getId());
        beautyLayoutParams.rightMargin = DimensionScaler.scaleX(64);
        bottomLayout.addView(beautyButton, beautyLayoutParams);

        // Added to this layout rather than to the bar, so it can scale and slide on its own in
        // playBottomAnimator. It gets no touchListener.
        shutterView = new ShutterViewV2(getContext());
        shutterView.setId(R.id.iv_shutter);
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(DimensionScaler.scaleX(262), DimensionScaler.scaleY(262));
        shutterParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        shutterParams.bottomMargin = shutterBottomMargin;
        addView(shutterView, shutterParams);

        // Placed only by gravity plus the bottom margin that updateVlogTip sets for each type.
        tipView = new MTextView(getContext());
        tipView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setVisibility(GONE);
        tipView.setOnTouchListener(touchListener);
        FrameLayout.LayoutParams vlogTipLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        vlogTipLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.addView(tipView, vlogTipLp);

        // Sized from vlogWidth and vlogHeight (262 by 80 at a scale of 1) and raised by
        // shutterSize + shutterBottomMargin = 262 + 139 = 401 px, so it rests right on top of the
        // shutter. This needs initSizes to have run.
        vlogTimeLayout = new RelativeLayout(getContext());
        vlogTimeLayout.setVisibility(GONE);
        FrameLayout.LayoutParams vlogTimeLayoutParams = new FrameLayout.LayoutParams(vlogWidth, vlogHeight);
        vlogTimeLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        vlogTimeLayoutParams.bottomMargin = shutterSize + shutterBottomMargin;
        addView(vlogTimeLayout, vlogTimeLayoutParams);

        ImageView pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.ic_record_red_point);
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pointLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchored by id to the timer text before that view is added. RelativeLayout resolves the
        // rule at layout time, so the order of adding does not matter.
        pointLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.camera_video_time_txt);
        pointLayoutParams.rightMargin = DimensionScaler.scaleDp(10);
        vlogTimeLayout.addView(pointView, pointLayoutParams);

        videoTimeText = new TextView(getContext());
        videoTimeText.setId(R.id.camera_video_time_txt);
        videoTimeText.setGravity(Gravity.CENTER);
        // Starts black for the dark theme. updateBottomTheme switches it to white in light mode.
        videoTimeText.setTextColor(0XFF000000);
        videoTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        videoTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        vlogTimeLayout.addView(videoTimeText, tipLayoutParams);
    }

    /**
     * A ratio above 16/9 marks a full-ratio screen: 2340 by 1080 gives 2.17 and qualifies, while
     * 1920 by 1080 gives exactly 16/9 and does not. Sizes pass through DimensionScaler, so the
     * pixel figures in these comments assume a scale of 1.
     */
    private void initSizes() {
        float ratio = DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth;
        fullRatio = ratio > 16f / 9f;

        shutterBottomMargin = DimensionScaler.scaleY(139);
        if (fullRatio) {
            shutterBottomMargin += ViewUtils.scaleToScreenWidth(40);
        }
        shutterSize = DimensionScaler.scaleY(262);
        vlogWidth = DimensionScaler.scaleY(262);
        vlogHeight = DimensionScaler.scaleY(80);
        shutterScaleDistance = shutterSize * 1.0f * 0.66f;

        bottomTopOffset = DimensionScaler.scaleY(348);
        bottomEdge = DimensionScaler.scaleY(478);
        beautyViewHeight = DimensionScaler.scaleY(778);
        filterViewHeight = DimensionScaler.scaleY(540);

        lineTopOffset = DimensionScaler.scaleSize(176);
        lineMarginTop = DimensionScaler.scaleSize(330);
        if (DisplayUtils.isNotchScreen) {
            lineTopOffset += DimensionScaler.scaleSize(20);
        }
        // hasHotLine and firstVlogIntro are true while their keys are absent, and the dismiss
        // methods write those keys. hasNewFilter needs the stored int to be exactly 1, and
        // dismissNewFilterTip removes that key.
        hasHotLine = PrefsStore.isAbsent(getContext(), "camera_has_hot_line");
        hasNewFilter = PrefsStore.getInt(getContext(), "camera_has_new_filter") == 1;
        firstVlogIntro = PrefsStore.isAbsent(getContext(), "camera_first_vlog_intro");
    }

    /**
     * The listener reads callback through the outer instance at event time, so a callback attached
     * after construction is still used.
     */
    private void initTouchListener() {
        bindModel(new IntObservable());
        touchListener = new DefaultCropConfig() {
            // When a callback is attached, each click first passes showView(v, false). The click
            // then acts only while a callback is attached, callback.isBusy() returns true and the
            // inherited isBtnClickable() allows it, and only for a target that is still VISIBLE.
            // Each view maps to one callback call. The line button and the tip choose by their
            // stored type, so any type other than 3 or 11, or 0 or 2, does nothing.
            @Override
            public void onViewClick(View v) {
                CameraListener callback = CameraBottomController.this.callback;
                if (callback != null) {
                    callback.showView(v, false);
                }
                if (callback == null || !callback.isBusy()) {
                    return;
                }

                if (!isBtnClickable()) {
                    return;
                }

                // Only a type-1 album button reacts. updateAlbumButton sets type 1 in tab 1.
                if (albumButton == v) {
                    if (albumButton.getVisibility() == VISIBLE) {
                        if (callback != null && albumButton.getType() == 1) {
                            callback.onReady();
                        }
                    }
                } else if (lineButton == v) {
                    if (lineButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            int type = lineButton.getType();
                            if (type == 3) {
                                callback.onDestroyView();
                            } else if (type == 11) {
                                callback.onResetState();
                            }
                        }
                    }

                } else if (beautyButton == v) {
                    if (beautyButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            callback.onSwitchCamera();
                        }
                    }

                } else if (filterButton == v) {
                    if (filterButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            callback.onPhotoTaken();
                        }
                    }

                } else if (lineShowButton == v) {
                    if (lineShowButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            // A missing or non-Boolean tag counts as off. The new state is stored
                            // through setLineShowState before it goes to callback.setFlashEnabled,
                            // so the icon and the callback agree.
                            boolean selected = getViewTagFlag(lineShowButton, false);
                            setLineShowState(!selected);
                            callback.setFlashEnabled(!selected);
                        }
                    }
                } else if (tipView == v) {
                    if (tipView.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            int type = tipView.getType();
                            if (type == 2) {
                                callback.onCaptureStart();
                            } else if (type == 0) {
                                callback.onFinish();
                            }
                        }
                    }
                } else if (vlogAlbumView == v) {
                    if (vlogAlbumView.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            callback.onBackPressed();
                        }
                    }
                }
            }

            // Passes false on release, matching the true sent on press; super runs first.
            @Override
            public void onTouchUp(View view) {
                super.onTouchUp(view);
                CameraListener callback = CameraBottomController.this.callback;
                if (callback != null) {
                    callback.showView(view, false);
                }
            }

            // Passes true on press, so the callback hears every pressed-state change of the shared
            // views.
            @Override
            public void onTouchDown(View view) {
                super.onTouchDown(view);
                CameraListener callback = CameraBottomController.this.callback;
                if (callback != null) {
                    callback.showView(view, true);
                }
            }
        };
    }

    private boolean isTabHidden() {
        return false;
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the button keeps its slot and the line button
     * placed RIGHT_OF it stays where it is. In tab 1, uiConfig can veto the button. Whether or not
     * it then ends up visible, tab 1 marks it type 1 and starts a circular thumbnail load from
     * ScreenshotHelper's path, with the album icon as placeholder and error image. Any exception
     * while starting the load is dropped, leaving the current icon.
     */
    private void updateAlbumButton(boolean visible, int tab) {
        if (albumButton == null) return;
        if (!visible) {
            albumButton.setVisibility(INVISIBLE);
        } else {
            if (tab == 1 && !uiConfig.isAlbumEnabled()) {
                visible = false;
            }
            albumButton.setVisibility(visible ? VISIBLE : INVISIBLE);
            if (tab == 1) {
                albumButton.setType(1);
                try {
                    RequestOptions requestOptions = RequestOptions.circleCropTransform()
                            .override(DimensionScaler.scaleSize(100));
                    Glide.with(MyApplication.getInstance()).asBitmap().apply(requestOptions)
                            .load(ScreenshotHelper.getPermittedPath(getContext()))
                            .placeholder(R.drawable.ic_album)
                            .error(R.drawable.ic_album)
                            .into(albumButton.icon);
                } catch (Exception ignored) {

                }

            }
        }
    }

    /**
     * Returns the Boolean tag as it is. A null view, no tag, or a tag of any other type gives def.
     */
    private boolean getViewTagFlag(View view, boolean def) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof Boolean) {
                return (boolean) tag;
            }
        }
        return def;
    }

    /**
     * Created once, on the first updateLineShowButton call. The unselected icon follows the crop
     * mode at creation, and setLineShowState picks it again on each toggle. With a scale of 1 and
     * no full-ratio lift, the bottom margin is 156 + 228 = 384 px, the bar's top edge. The word
     * view gets a copy of the same parameters, so it shares the toggle's box.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void ensureHotLineView() {
        if (lineShowButton == null) {
            lineShowButton = new ImageView(getContext());
            lineShowButton.setImageResource(cropMode == 2 ? R.drawable.ic_line_show_nor_1_1 : R.drawable.ic_line_show_nor_3_4);
            lineShowButton.setVisibility(GONE);
            lineShowButton.setScaleType(ImageView.ScaleType.FIT_XY);
            lineShowButton.setOnTouchListener(touchListener);
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(DimensionScaler.scaleX(127), DimensionScaler.scaleX(127));
            lineParams.leftMargin = DimensionScaler.scaleX(22);
            // just above the bottom bar, not over 高级 on it (a fixed top margin lay over the bar on a short screen)
            lineParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lineParams.bottomMargin = ((FrameLayout.LayoutParams) bottomLayout.getLayoutParams()).bottomMargin + bottomLayout.getLayoutParams().height;
            addView(lineShowButton, lineParams);
            TextView lineShowWord = com.elnenor.view.IconWord.of(lineShowButton, R.string.camera_line_show);
            com.elnenor.utils.CommonPage.actsAsIcon(lineShowWord, lineShowButton); // a finger on the word is a finger on the toggle
            lineShowWord.setTextColor(Color.WHITE);
            lineShowWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            lineShowWord.setGravity(Gravity.CENTER);
            addView(lineShowWord, new FrameLayout.LayoutParams(lineParams));
        }
    }

    /**
     * Returns early without uiConfig, because switchMode reaches uiConfig through
     * updateAlbumButton, setVlogVisible and updateVlogTip. Otherwise it reloads the vlog album
     * thumbnails, then applies the current tab again.
     */
    public void refreshCurrentMode(){
        if(uiConfig == null){
            return;
        }
        loadAlbumThumbs();
        switchMode(tabType);
    }

    /**
     * Only tabs 1 and 2 are handled; any other value changes nothing. Tab 1 shows the album and
     * line buttons with their badges and sets shutter type 0. Tab 2 hides both buttons, shows the
     * vlog album entry and tip, and sets shutter type 1. The line-button and badge changes are
     * posted, so they take effect after the rest of this method.
     */
    public void switchMode(int tab) {
        if (tab == 1) {
            updateAlbumButton(true, tab);
            updateLineState(true, tab);
            setVlogVisible(false);
            updateLineButton(hasHotLine);
            updateFilterButton(hasNewFilter, true);
            setShutterType(0);
            updateVlogVisible(false);

            applyBeautyLayout(tab);

        } else if (tab == 2) {
            updateAlbumButton(false, tab);
            updateLineState(false, tab);
            setVlogVisible(true);
            updateLineButton(false);
            updateFilterButton(hasNewFilter, true);
            setShutterType(1);
            updateVlogVisible(true);

            applyBeautyLayout(tab);
        }
    }

    /**
     * Tab 2 clears the beauty panel's padding. Nothing happens before initBeautyView has created
     * the panel.
     */
    private void applyBeautyLayout(int tab) {
        if (beautyShapeView != null) {
            if (tab == 2) {
                beautyShapeView.setPadding(0, 0, 0, 0);
            } else if (tab == 1) {
                isTabHidden();
            }
        }
    }

    /**
     * A vlog disabled in uiConfig keeps the entry GONE even when tab 2 asks for it.
     */
    private void setVlogVisible(boolean visible) {
        if (vlogAlbumView != null) {
            if (visible && !uiConfig.isVlogEnabled()) {
                visible = false;
            }
            vlogAlbumView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setShutterType(int type) {
        if (shutterView != null) {
            shutterView.setType(type);
        }
    }

    /**
     * Both branches post to lineButton instead of acting at once. Tab 1 shows the button as type 3
     * when visible is true, and tab 2 hides it. refreshLineButton reads the bar's top and bottom
     * when the post runs.
     */
    public void updateLineState(boolean visible, int tab) {
        if (tab == 1) {
            updateLineButtonDelayed(visible, 3);
        } else if (tab == 2) {
            lineButton.post(() -> hideLineButton());
        }
    }

    /**
     * transparent goes to refreshLineButton as its visible flag: true shows the button, false
     * makes it INVISIBLE.
     */
    public void updateLineButtonDelayed(boolean transparent, int type) {
        lineButton.post(() -> refreshLineButton(transparent, type));
    }

    private void hideLineButton() {
        lineButton.setVisibility(GONE);
    }

    /**
     * 刷新相册按钮
     */
    private void refreshAlbumButton() {
        // Keeps the album button's current visibility for the current tab. In tab 1 this also
        // reloads the album thumbnail.
        updateAlbumButton(albumButton.getVisibility() == VISIBLE, tabType);
    }

    /**
     * Light (white) icons are used when the space below the bar's middle exceeds the bottom mask
     * height, meaning the bar's buttons sit over the preview rather than on the mask.
     */
    private void refreshLineButton(boolean visible, int type) {
        // The bar's centre comes from its layout top and bottom. For example, with top 1800 and
        // bottom 2028 on a 2340 px screen, the centre is 1914 and 426 px lie below it, so a 300 px
        // mask gives light icons and a 500 px mask dark ones.
        int bottomHeight = DisplayUtils.screenHeight - (bottomLayout.getTop() + bottomLayout.getBottom()) / 2;
        boolean lightMode;
        lightMode = bottomHeight > getBottomMaskHeight();
        if (lineButton != null) {
            lineButton.setVisibility(visible ? VISIBLE : INVISIBLE);
            // Types other than 3 and 11 change only visibility.
            if (type == 3) {
                lineButton.setType(3);
                lineButton.setImageResource(lightMode ? R.drawable.ic_camera_bottom_line_white : R.drawable.ic_camera_bottom_line_black);
            } else if (type == 11) {
                lineButton.setType(11);
                lineButton.setImageResource(lightMode ? R.drawable.ic_camera_bottom_line_cancel_white : R.drawable.ic_camera_bottom_line_cancel_black);
            }
        }
    }

    /**
     * showLineTip tags the tip view 100. If the tip's tag is -1, or the line button is not yet
     * measured (0 by 0), the work is posted once on lineButton. Otherwise it is posted on the bar
     * and then again on lineButton, so it runs two queue turns later. Either way, showLineTip
     * reads the button's screen position only after the current work has finished.
     */
    public void updateLineButton(boolean visible) {
        boolean once = false;//只在第一次显示的时候需要重新布局
        if (ViewTagHelper.getIntTag(lineTipView) == -1) {
            once = true;
        } else {
            once = lineButton != null && (lineButton.getWidth() == 0 && lineButton.getHeight() == 0);
        }
        if (once) {
            if (lineButton != null) {
                lineButton.post(new Runnable() {
                    @Override
                    public void run() {
                        showLineTip(visible);
                    }
                });
            }
        } else {
            bottomLayout.post(() -> postLineTip(visible));
        }
    }

    private void postLineTip(boolean visible) {
        if (lineButton != null) {
            lineButton.post(new Runnable() {
                @Override
                public void run() {
                    showLineTip(visible);
                }
            });
        }
    }

    /**
     * Tags the tip 100, which onRotationChanged checks before re-showing the badge. The tip
     * appears only when visible is true and canShowNewLine agrees; otherwise it is hidden.
     */
    private void showLineTip(boolean visible) {
        ensureLineTipView();
        lineTipView.setTag(100);
        if (visible && canShowNewLine()) {
            if (lineButton != null) {
                int[] location = new int[2];
                lineButton.getLocationOnScreen(location);
                // The button's screen position is used directly as margins in this layout: 24 px
                // left of the button and one tip height (69 px) above it, so the 156 by 69 px tip
                // sits on the button's top edge. With no gravity set, FrameLayout measures the
                // margins from the top left.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineTipView.getLayoutParams();
                lp.width = DimensionScaler.scaleX(156);
                lp.height = DimensionScaler.scaleY(69);
                lp.leftMargin = location[0] - DimensionScaler.scaleX(24);
                lp.topMargin = location[1] - DimensionScaler.scaleY(69);
                lineTipView.setImageResource(R.drawable.ic_line_tip);
                lineTipView.setVisibility(VISIBLE);
                lineTipView.requestLayout();
            }
        } else {
            lineTipView.setVisibility(GONE);
        }
    }

    /**
     * Added after the bar and shutter, so it is drawn above them. It starts GONE until showLineTip
     * places it.
     */
    public void ensureLineTipView() {
        if (lineTipView == null) {
            lineTipView = new ImageView(getContext());
            lineTipView.setId(View.generateViewId());
            lineTipView.setVisibility(View.GONE);
            FrameLayout.LayoutParams liveTipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(lineTipView, liveTipParams);
        }
    }

    /**
     * 标记进过草图页
     */
    public boolean dismissHotLineTip() {
        // Returns true only when the badge was pending and its view exists. It writes the same key
        // that initSizes tests with isAbsent, then commits.
        if (hasHotLine && lineTipView != null) {
            hasHotLine = false;
            lineTipView.setVisibility(GONE);
            PrefsStore.putFlag(getContext(), "camera_has_hot_line");
            PrefsStore.getInstance().commit(getContext());
            return true;
        }
        return false;
    }

    /**
     * 移除新底色滤镜提示
     */
    public boolean dismissNewFilterTip() {
        // musicTipView is created by showMusicTip the first time the badge is shown; before that,
        // this returns false. It removes the key that initSizes reads with getInt.
        if (hasNewFilter && musicTipView != null) {
            hasNewFilter = false;
            musicTipView.setVisibility(GONE);
            PrefsStore.remove(getContext(), "camera_has_new_filter");
            PrefsStore.getInstance().commit(getContext());
            return true;
        }
        return false;
    }

    /**
     * 隐藏新vlog引导
     */
    public boolean dismissVlogTip() {
        // tipView is created in initViews, so this acts whenever the intro is still pending. It
        // writes the key that initSizes tests for firstVlogIntro.
        if (firstVlogIntro && tipView != null) {
            firstVlogIntro = false;
            tipView.setVisibility(GONE);
            PrefsStore.putFlag(getContext(), "camera_first_vlog_intro");
            PrefsStore.getInstance().commit(getContext());
            return true;
        }
        return false;
    }

    /**
     * The Boolean tag is the state that onViewClick reads back through getViewTagFlag. The
     * selected icon is shared, and the unselected one follows the current crop mode.
     */
    public void setLineShowState(boolean selected) {
        if (lineShowButton != null) {
            lineShowButton.setTag(selected);
            lineShowButton.setImageResource(selected ? R.drawable.ic_line_show_sel : cropMode == 2 ? R.drawable.ic_line_show_nor_1_1 : R.drawable.ic_line_show_nor_3_4);
        }
    }

    /**
     * applyCameraState calls this with the same mask height it used for the theme.
     */
    public void setShutterMaskHeight(int height) {
        if (shutterView != null) {
            shutterView.setBottomMaskH(height);
        }
    }

    /**
     * Creates the toggle on the first call. Only a change of state starts a 200 ms fade, so
     * repeated calls with the same value leave it alone.
     */
    public void updateLineShowButton(boolean visible) {
        ensureHotLineView();
        if (lineShowButton != null) {
            if (visible) {
                if (lineShowButton.getVisibility() != VISIBLE) {
                    lineShowButton.setVisibility(VISIBLE);
                    AnimUtils.fade(lineShowButton, 200, 0, 0, 1, false, null);
                }
            } else {
                if (lineShowButton.getVisibility() == VISIBLE) {
                    lineShowButton.setVisibility(GONE);
                    AnimUtils.fade(lineShowButton, 200, 0, 1, 0, false, null);
                }
            }
        }
    }

    /**
     * 切换预览状态下底部栏、标签栏和快门图标的显示
     *
     * @param visible
     */
    public void setShutterPreview(boolean visible) {
        // The false branch saves what shutterBitmap currently holds into bitmap, then swaps in the
        // preview icon scaled to 228 by 228. The true branch copies the saved bitmap back when
        // there is one.
        if (visible) {
            setBottomVisible(true);
            setTabViewVisible(true);
            if(shutterView.bitmap!=null){
                shutterView.shutterBitmap = shutterView.bitmap;
                shutterView.invalidate();
            }
        } else {
            setBottomVisible(false);
            setTabViewVisible(false);
            shutterView.bitmap = shutterView.shutterBitmap;
            shutterView.shutterBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_save_publish),
                    DimensionScaler.scaleX(228), DimensionScaler.scaleY(228), 0, Bitmap.Config.ARGB_8888);
            shutterView.invalidate();
        }
    }

    public void setBottomVisible(boolean visible) {
        setBottomPanelVisible(visible, false);
    }

    /**
     * Without animation, the bar's visibility changes at once. With animation, a 200 ms alpha
     * animation runs and visibility is set where it can be seen: VISIBLE at the start of a
     * fade-in, GONE at the end of a fade-out. Each change goes through the bar's overridden
     * setVisibility, which re-checks the badges. If ViewAnimHelper returns no animator, nothing
     * changes.
     */
    public void setBottomPanelVisible(final boolean visible, boolean animate) {
        if (!animate) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(visible ? VISIBLE : GONE);
            }
        } else {
            ObjectAnimator animator = ViewAnimHelper.alpha(bottomLayout, new float[]{visible ? 0f : 1f, visible ? 1f : 0f});
            if (animator != null) {
                animator.setDuration(200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (visible) {
                            if (bottomLayout != null) {
                                bottomLayout.setVisibility(VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible) {
                            if (bottomLayout != null) {
                                bottomLayout.setVisibility(GONE);
                            }
                        }
                    }
                });
                animator.start();
            }
        }
    }

    public void pauseBeauty() {
        if (beautyShapeView != null) {
            beautyShapeView.pauseAll();
        }
    }

    /**
     * Besides resuming the panel, this clears the touch lock, re-enables the inherited button
     * clicks and refreshes the album button. These steps run even when no beauty panel exists.
     */
    public void resumeBeauty() {
        if (beautyShapeView != null) {
            beautyShapeView.resumeAll();
        }
        unlockUIUpdate();
        setBtnIsClick(true);
        refreshAlbumButton();
    }

    /**
     * Removes and drops the panel so that a later initBeautyView builds a new one. release(), by
     * contrast, leaves it attached.
     */
    public void releaseBeauty() {
        if (beautyShapeView != null) {
            beautyShapeView.release();
            removeView(beautyShapeView);
            beautyShapeView = null;
        }
    }

    /**
     * Removes and drops the panel so that a later initFilterView builds a new one.
     */
    public void releaseFilter() {
        if (filterView != null) {
            filterView.clearData();
            removeView(filterView);
            filterView = null;
        }
    }

    public void setFilterData(ArrayList<FilterAdapter.ItemInfo> list, boolean showRandom, boolean showOriginal) {
        // Does nothing until initFilterView has created the panel, so data set before that is not
        // kept.
        if (filterView != null) {
            filterView.showRandom = showRandom;
            filterView.showOriginal = showOriginal;
            filterView.setData(list);
        }
    }

    /**
     * Unbinds the model and releases the panels' contents but leaves the views attached.
     * releaseBeauty and releaseFilter remove the panels themselves.
     */
    public void release() {
        unbindModel();
        if (beautyShapeView != null) {
            beautyShapeView.release();
        }
        if (filterView != null) {
            filterView.clearData();
        }
        if (vlogAlbumView != null) {
            vlogAlbumView.refreshAlbum();
        }
    }

    /**
     * 裁剪类型变化后刷新底部样式
     *
     * @param state
     */
    @Override
    public void setCropType(int state) {
        super.setCropType(state);
        // Posted, so applyCameraState reads the bar's position and the mask height when it runs
        // rather than during this call.
        post(() -> applyCameraState(state));
    }

    /**
     * Crop states 1 and 3 use light icons when the space below the bar's middle exceeds the mask
     * (its buttons and their words sit over the preview). State 6 uses light icons only with no
     * mask, state 2 follows rotation alignment, and every other state is dark.
     */
    private void applyCameraState(int state) {
        // The mask height is read once and used both for the theme choice and for the shutter.
        // Example for state 3: on a 2340 px screen with the bar centred at 1914, 426 px lie below,
        // so a 400 px mask gives light icons and a 450 px mask dark ones. State 6 with no mask
        // (height 0) gives light.
        int maskHeight = getBottomMaskHeight();
        boolean lightMode;
        if (state == 3) {
            int bottomSpace = DisplayUtils.screenHeight - (bottomLayout.getTop() + bottomLayout.getBottom()) / 2;
            lightMode = bottomSpace > maskHeight;
        } else if (state == 2) {
            lightMode = !isRotationAligned();
            isRotationAligned();
        } else if (state == 1) {
            int bottomSpace = DisplayUtils.screenHeight - (bottomLayout.getTop() + bottomLayout.getBottom()) / 2;
            lightMode = bottomSpace > maskHeight;
        } else if (state == 6) {
            lightMode = maskHeight == 0;
        } else {
            lightMode = false;
        }
        // After the theme, the filter list, the beauty panel and the shutter are brought in line
        // with the same mask height.
        updateBottomTheme(lightMode);
        refreshFilterView();
        updateBeautyMaskHeight();
        setShutterMaskHeight(maskHeight);
    }

    /**
     * Passes the current mask height to the beauty panel's tab config and lets the panel re-theme.
     * Does nothing before initBeautyView.
     */
    private void updateBeautyMaskHeight() {
        if (beautyShapeView != null) {
            beautyShapeView.getTabUIConfig().setTab(getBottomMaskHeight());
            beautyShapeView.updateTheme();
        }
    }

    @Override
    public void onMaskStateChanged(int state) {
        super.onMaskStateChanged(state);
        // Mask states -1 and 0 give light icons; any other state gives dark.
        boolean lightMode = state == -1 || state == 0;
        updateBottomTheme(lightMode);
        refreshFilterView();
        updateBeautyMaskHeight();

    }

    /**
     * Light mode uses white icons and white text with a shadow; dark mode uses black icons and
     * #333333 text. The line button's icon follows its type (3 or 11; any other type keeps its
     * icon). A type-1 album button reloads its circular thumbnail and prints any exception from
     * starting the load. It needs initViews to have run, as it uses the bar's views directly.
     */
    private void updateBottomTheme(boolean lightMode) {
        if (videoTimeText != null) {
            videoTimeText.setTextColor(lightMode ? Color.WHITE : 0XFF000000);
        }

        filterButton.setImageResource(lightMode ? R.drawable.ic_camera_bottom_filter_white : R.drawable.ic_camera_bottom_filter_black);
        filterButton.setTextColor(lightMode ? Color.WHITE : Color.parseColor("#333333"));
        filterButton.setTextShadow(lightMode);

        beautyButton.setImageResource(lightMode ? R.drawable.ic_camera_bottom_beauty_white : R.drawable.ic_camera_bottom_beauty_black);
        beautyButton.setTextColor(lightMode ? Color.WHITE : Color.parseColor("#333333"));
        beautyButton.setTextShadow(lightMode);


        vlogAlbumView.setTextColor(lightMode ? Color.WHITE : Color.parseColor("#333333"));
        vlogAlbumView.setMaterialShadow(lightMode);

        if (lineButton.getType() == 3) {
            lineButton.setImageResource(lightMode ? R.drawable.ic_camera_bottom_line_white : R.drawable.ic_camera_bottom_line_black);
        } else if (lineButton.getType() == 11) {
            lineButton.setImageResource(lightMode ? R.drawable.ic_camera_bottom_line_cancel_white : R.drawable.ic_camera_bottom_line_cancel_black);
        }
        lineButton.setTextColor(lightMode ? Color.WHITE : Color.parseColor("#333333"));
        lineButton.setTextShadow(lightMode);

        albumButton.setTextColor(lightMode ? Color.WHITE : Color.parseColor("#333333"));
        albumButton.setTextShadow(lightMode);

        if (albumButton.getType() == 1) {
            try {
                Glide.with(MyApplication.getInstance()).asBitmap().load(ScreenshotHelper.getPermittedPath(getContext())).placeholder(R.drawable.ic_album).
                        error(R.drawable.ic_album).apply(new RequestOptions().circleCrop().override(DimensionScaler.scaleSize(100)))
                        .into(albumButton.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Turns each bar control to degree as the rotation goes. When degree equals targetDegree, the
     * line badge is re-checked only if its shown state disagrees with isRotated and showLineTip
     * has tagged it 100. The filter badge is re-checked only if its shown state disagrees.
     * isRotated reads the inherited rotation field.
     */
    @Override
    public void onRotationChanged(int degree, int targetDegree) {
        super.onRotationChanged(degree, targetDegree);
        if (albumButton != null) {
            albumButton.setRotate(degree);
        }
        if (lineButton != null) {
            lineButton.setRotate(degree);
            //旋转到位后按需刷新草图提示
            if (lineTipView != null && degree == targetDegree) {
                int visibility = isRotated() ? GONE : VISIBLE;
                if (lineTipView.getVisibility() != visibility && ViewTagHelper.getIntTag(lineTipView) == 100) {
                    updateLineButton(hasHotLine && !isRotated());
                }
            }
        }
        if (beautyButton != null) {
            beautyButton.setRotate(degree);
        }
        if (filterButton != null) {
            filterButton.setRotate(degree);
            if (musicTipView != null && degree == targetDegree) {
                int visibility = !isRotated() ? VISIBLE : GONE;
                if (musicTipView.getVisibility() != visibility) {
                    setBottomVisibleNow(hasNewFilter && !isRotated());
                }
            }
        }
        if (vlogAlbumView != null) {
            vlogAlbumView.setRotation(degree);
        }
        if (vlogTimeLayout != null) {
            // The pivot is the shutter's centre: vlogWidth / 2 = 131 px across and vlogHeight +
            // shutterSize / 2 = 80 + 131 = 211 px down, which is 131 px below the row's bottom
            // edge, where the shutter begins. The timer row therefore swings around the shutter
            // instead of turning in place.
            vlogTimeLayout.setPivotX(vlogWidth / 2f);
            vlogTimeLayout.setPivotY(vlogHeight + shutterSize / 2f);
            vlogTimeLayout.setRotation(degree);
        }
    }

    /**
     * displayHolder true dims the bar and the shutter to 30% opacity and marks both non-clickable.
     * False restores full opacity and clickability.
     */
    @Override
    public void onDisplayChanged(boolean displayHolder) {
        super.onDisplayChanged(displayHolder);
        if (displayHolder) {
            bottomLayout.setClickable(false);
            bottomLayout.setAlpha(0.3f);
            shutterView.setClickable(false);
            shutterView.setAlpha(0.3f);
        } else {
            bottomLayout.setClickable(true);
            bottomLayout.setAlpha(1f);
            shutterView.setClickable(true);
            shutterView.setAlpha(1f);
        }
    }

    @Override
    public void onUserModeChanged(@NonNull AppUserMode userMode) {
        super.onUserModeChanged(userMode);
    }

    /**
     * 是否是滤镜动画
     */
    public boolean isFilterAnimating() {
        return filterAnimating;
    }

    /**
     * 是否是美颜动画
     */
    public boolean isBeautyAnimating() {
        return beautyAnimating;
    }

    /**
     * Skips empty paths, contexts that are not an Activity, and destroyed activities, for which
     * Glide refuses to start a load. A skipped path gets no target callback at all. The thumbnail
     * is 54 real pixels square with centre and circle crops. A URL caches its source data on disk,
     * and a local path caches the transformed result.
     */
    public void loadThumb(String uri, CustomTarget<Bitmap> target) {
        if (TextUtils.isEmpty(uri)) return;
        if (!(getContext() instanceof Activity)) return;
        if (((Activity) getContext()).isDestroyed()) return;
        Glide.with(getContext()).asBitmap().load(uri).centerCrop()
                .override(DisplayUtils.getRealPixel(54), DisplayUtils.getRealPixel(54))
                .diskCacheStrategy(NetworkUtils.isUrl(uri) ? DiskCacheStrategy.DATA : DiskCacheStrategy.RESOURCE)
                .transform(new CircleCrop()).into(target);
    }

    public void updateFilterMask(int shutterState) {
        if (filterView != null) {
            // topEdge adds half the gap between the scaled shutter height and 127 px to
            // bottomTopOffset: 348 + (int)((172.92 - 127) / 2) = 348 + 22 = 370 px. In shutter
            // state 1, when the mask reaches less than 172.92 px past bottomTopOffset, the
            // shortfall is taken off. For example, a 450 px mask leaves 102 px, short by 70.92, so
            // maskH becomes (int)(370 - 70.92) = 299.
            final int topEdge = bottomTopOffset + (int) ((shutterScaleDistance - DimensionScaler.scaleY(127)) / 2);
            int maskH = topEdge;
            if (shutterState == 1) {
                if (getBottomMaskHeight() - bottomTopOffset < shutterScaleDistance) {
                    maskH -= shutterScaleDistance - (getBottomMaskHeight() - bottomTopOffset);
                }
            }
            int finalMaskH = maskH;
            filterView.post(() -> applyFilterMask(finalMaskH));
        }
    }

    private void applyFilterMask(int maskH) {
        filterView.updateRandomButton(maskH, getBottomMaskHeight());
    }

    /**
     * Acts only when the callback's content view is a SlidingTabLayout. With no callback or any
     * other view, it does nothing.
     */
    public void setTabViewVisible(boolean visible) {
        CameraListener callback = this.callback;
        if (callback != null) {
            View tabView = callback.getContentView();
            if (tabView instanceof SlidingTabLayout) {
                ((SlidingTabLayout) tabView).setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Uses the same lookup as setTabViewVisible and passes enable to the tabs' setClickTab.
     */
    public void setScrollTabViewEnable2(boolean enable) {
        CameraListener callback = this.callback;
        if (callback != null) {
            View tabView = callback.getContentView();
            if (tabView instanceof SlidingTabLayout) {
                ((SlidingTabLayout) tabView).setClickTab(enable);
            }
        }
    }

    /**
     * True only while the beauty panel exists and reports isResetDialogShowing.
     */
    public boolean isBeautyShapeRunning() {
        return beautyShapeView != null && beautyShapeView.isResetDialogShowing();
    }

    /**
     * The bar's setVisibility override calls this with hasNewFilter and the new visibility.
     */
    public void setBottomVisibleNow(boolean visible) {
        updateFilterButton(visible, false);
    }

    /**
     * An unmeasured filter button (0 by 0) defers the badge with a post on the button itself;
     * otherwise a zero-delay post on this layout is used. Either way, showMusicTip runs after the
     * current work, when the button's screen position can be read.
     */
    public void updateFilterButton(boolean visible, boolean animation) {
        boolean once = filterButton != null && (filterButton.getWidth() == 0 && filterButton.getHeight() == 0);
        if (once) {
            if (filterButton != null) {
                filterButton.post(() -> postMusicTip(visible));
            }
        } else {
            postDelayed(() -> postMusicTipDelayed(visible), 0);
        }
    }

    private void postMusicTip(boolean visible) {
        showMusicTip(visible);
    }

    private void postMusicTipDelayed(boolean visible) {
        showMusicTip(visible);
    }

    /**
     * Creates the badge view only when a badge is to be shown, so hiding before it exists does
     * nothing. The 72 by 41 px badge is placed 69 px right of the filter button's left edge and 6
     * px above its top, using the screen position as margins as showLineTip does.
     */
    private void showMusicTip(boolean visible) {
        if (visible && canShowNewFilter()) {
            ensureMusicTipView();
            if (filterButton != null) {
                int[] location = new int[2];
                filterButton.getLocationOnScreen(location);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) musicTipView.getLayoutParams();
                lp.width = DimensionScaler.scaleX(72);
                lp.height = DimensionScaler.scaleY(41);
                lp.leftMargin = location[0] + DimensionScaler.scaleX(69);
                lp.topMargin = location[1] - DimensionScaler.scaleY(6);
                musicTipView.setImageResource(R.drawable.ic_music_new);
                musicTipView.setVisibility(VISIBLE);
                musicTipView.requestLayout();
            }
        } else {
            if (musicTipView != null) {
                musicTipView.setVisibility(GONE);
            }
        }
    }

    /**
     * Added after the bar, so it is drawn above it, and starts GONE until showMusicTip places it.
     */
    private void ensureMusicTipView() {
        if (musicTipView == null) {
            musicTipView = new ImageView(getContext());
            musicTipView.setId(View.generateViewId());
            musicTipView.setVisibility(View.GONE);
            FrameLayout.LayoutParams musicTipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(musicTipView, musicTipParams);
        }
    }

    public void setSupportShowNewLine(boolean supportShowNewLine) {
        this.supportNewLine = supportShowNewLine;
    }

    public void setSupportShowNewFilter(boolean supportShowNewFilter) {
        this.supportNewFilter = supportShowNewFilter;
    }

    public boolean hasNewFilterTip(){
        return hasNewFilter;
    }

    public boolean hasHotLine(){
        return hasHotLine;
    }

    /**
     * While mirrored is set, this intercepts every touch so none reaches a child, and onTouchEvent
     * then consumes it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mirrored) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mirrored) return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void setUIConfig(CameraOptions uiConfig) {
        super.setUIConfig(uiConfig);
    }

    /**
     * Created once; later calls keep the first panel and ignore userMode. It starts GONE,
     * filterViewHeight tall at the bottom, with the adjusting flag set as refreshFilterView sets
     * it. The callback is handed over at creation.
     */
    public void initFilterView(@NonNull AppUserMode userMode) {
        if (filterView == null) {
            filterView = new CameraFilterView(getContext(),userMode);
            LayoutConfig layoutConfig = filterView.mAdapter.config;
            if (layoutConfig instanceof FilterLayoutConfig) {
                ((FilterLayoutConfig) layoutConfig).setAdjusting(getBottomMaskHeight() <= 0);
            }
            filterView.setVisibility(View.GONE);
            filterView.setCameraUICallback(callback);
            FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, filterViewHeight);
            filterParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            addView(filterView, filterParams);
        }
    }

    public void initBeautyView(StylePagerInfo stylePagerInfo) {
        if (beautyShapeView == null) {
            if (stylePagerInfo == null) {
                throw new IllegalStateException("tab config cannot be null");
            }
            // A null stylePagerInfo throws only when no panel exists yet. The mask height goes
            // into the config before construction, so the panel starts with it, and
            // updateBeautyMaskHeight keeps it current.
            stylePagerInfo.setTab(getBottomMaskHeight());
            beautyShapeView = new BeautyShapeView2(getContext(), stylePagerInfo);
            beautyShapeView.setCallBack(callback);
            beautyShapeView.setVisibility(View.GONE);
            FrameLayout.LayoutParams beautyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, beautyViewHeight);
            beautyParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            isTabHidden();
            addView(beautyShapeView, beautyParams);
        }
    }

    public boolean isFilterShowing() {
        return filterView != null && filterView.getVisibility() == VISIBLE;
    }

    /**
     * Returns true only when a hide animation was started.
     */
    public boolean hideBeauty() {
        return hideBeautyAnimated(null);

    }

    /**
     * Refuses while touches are locked, the panel is missing or hidden, or a beauty animation is
     * running. The panel slides down by its own height over 200 ms, with touches locked
     * throughout. At the end it goes GONE and the mode tabs come back. The bar returns alongside
     * it: through animateBottomPanel when there is no listener, or by handing the listener to
     * playBottomAnimator, where it hears the bar animation's start and end.
     */
    public boolean hideBeautyAnimated(AnimatorListenerAdapter listenerAdapter){
        if (!mirrored && beautyShapeView != null && beautyShapeView.getVisibility() == View.VISIBLE && !beautyAnimating) {
            ObjectAnimator animator = ViewAnimHelper.translationY(beautyShapeView, new float[]{0, beautyViewHeight});
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        lockUIUpdate();
                        beautyAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showWarnToast(R.string.拍照_拍照页_美颜风格页);
                        unlockUIUpdate();
                        beautyAnimating = false;
                        if (beautyShapeView != null) {
                            beautyShapeView.setVisibility(GONE);
                        }
                        setTabViewVisible(true);
                    }
                });
                animator.setDuration(200);
                animator.start();
                if (listenerAdapter == null) {
                    animateBottomPanel(true, false);
                } else {
                    playBottomAnimator(true, false, listenerAdapter);
                }
                return true;
            }
        }
        return false;
    }

    public boolean hideFilter() {
        return hideFilterAnimated(null);
    }

    /**
     * Works like hideBeautyAnimated for the filter panel. The differences are that the bar
     * animation uses the filter-panel shutter distance and the panel's animParent(false) runs at
     * the end.
     */
    public boolean hideFilterAnimated(AnimatorListenerAdapter listenerAdapter) {
        if (!mirrored && filterView != null && filterView.getVisibility() == View.VISIBLE && !filterAnimating) {
            ObjectAnimator animator = ViewAnimHelper.translationY(filterView, new float[]{0, filterViewHeight});
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        lockUIUpdate();
                        filterAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showWarnToast(R.string.拍照_拍照页_滤镜列表页);
                        unlockUIUpdate();
                        filterAnimating = false;
                        filterView.setVisibility(View.GONE);
                        filterView.animParent(false);
                        setTabViewVisible(true);
                    }
                });
                animator.setDuration(200);
                animator.start();
                if (listenerAdapter == null) {
                    animateBottomPanel(true, true);
                } else {
                    playBottomAnimator(true, true, listenerAdapter);
                }
                return true;
            }
        }
        return false;
    }

    public boolean isBeautyShowing() {
        return beautyShapeView != null && beautyShapeView.getVisibility() == View.VISIBLE;
    }

    /**
     * Made VISIBLE before the slide so it is drawn while rising from its own height below to 0.
     * Ignored while touches are locked or a beauty animation runs. Meanwhile the bar fades out and
     * the shutter shrinks and lifts by the beauty-panel distance.
     */
    public void showBeauty() {
        if (beautyShapeView != null && !mirrored && !beautyAnimating) {
            beautyShapeView.setVisibility(View.VISIBLE);
            setTabViewVisible(false); // the mode tabs would lie over the panel's foot
            ObjectAnimator animator = ViewAnimHelper.translationY(beautyShapeView, new float[]{beautyViewHeight, 0});
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        lockUIUpdate();
                        beautyAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showErrorToast(R.string.拍照_拍照页_美颜风格页);
                        unlockUIUpdate();
                        beautyAnimating = false;
                    }
                });
                animator.setDuration(200);
                animator.start();
                animateBottomPanel(false, false);
            }
        }
    }

    /**
     * Made VISIBLE before the slide so it is drawn while rising into place. Ignored while touches
     * are locked or a filter animation runs. The bar animation uses the filter-panel shutter
     * distance (shutterUp true).
     */
    public void showFilter() {
        if (filterView != null && !mirrored && !filterAnimating) {
            filterView.setVisibility(View.VISIBLE);
            setTabViewVisible(false); // the mode tabs would lie over the panel's foot
            ObjectAnimator animator = ViewAnimHelper.translationY(filterView, new float[]{filterViewHeight, 0});
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        lockUIUpdate();
                        filterAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showErrorToast(R.string.拍照_拍照页_滤镜列表页);
                        unlockUIUpdate();
                        filterAnimating = false;
                    }
                });
                animator.setDuration(200);
                animator.start();
                animateBottomPanel(false, true);
            }
        }
    }

    /**
     * Plays the bar animation with empty listeners: up true brings the bar back, false sends it
     * away. shutterUp chooses the filter-panel distance over the beauty-panel one.
     */
    private void animateBottomPanel(boolean up, boolean shutterUp) {
        if (up) {
            playBottomAnimator(true, shutterUp, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        } else {
            playBottomAnimator(false, shutterUp, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        }
    }

    /**
     * The four animators run together, and the set's 200 ms duration overrides their own. The bar
     * fades (0 to 1 when shown), the shutter slides, and the shutter scales between 0.66 and 1
     * about its centre. The listener hears the whole set's start and end.
     */
    private void playBottomAnimator(boolean show, boolean shutterUp, AnimatorListenerAdapter listenerAdapter) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.addListener(listenerAdapter);
        List<Animator> animators = new ArrayList<>();
        if (show) {
            animators.add(ViewAnimHelper.alpha(bottomLayout, new float[]{0, 1}));
            animators.add(createSlideAnimator(true, shutterUp));
            animators.add(ObjectAnimator.ofFloat(shutterView, "scaleX", 0.66f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(shutterView, "scaleY", 0.66f, 1.0f));
        } else {
            animators.add(ViewAnimHelper.alpha(bottomLayout, new float[]{1, 0}));
            animators.add(createSlideAnimator(false, shutterUp));
            animators.add(ObjectAnimator.ofFloat(shutterView, "scaleX", 1.0f, 0.66f));
            animators.add(ObjectAnimator.ofFloat(shutterView, "scaleY", 1.0f, 0.66f));
        }
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * In tab 2, the crop type decides the effective crop mode: types 1, 3 and 6 give 0, type 4
     * gives 2, type 2 gives 0 with a bottom mask and 1 without, and others give 1. Other tabs use
     * cropMode as it is. Hiding moves the shutter from 0 to -distance, up the screen, and showing
     * moves it back.
     */
    private ObjectAnimator createSlideAnimator(boolean show, boolean shutterUp) {
        float distance;
        int localCropMode = cropMode;
        if (tabType == 2) {
            int cropType = this.cropType;
            boolean tabHidden = getBottomMaskHeight() > 0;
            if (cropType == 1) {
                localCropMode = 0;
            } else if (cropType == 2) {
                localCropMode = tabHidden ? 0 : 1;
            } else if (cropType == 3) {
                localCropMode = 0;
            } else if (cropType == 4) {
                localCropMode = 2;
            } else if (cropType == 6) {
                localCropMode = 0;
            } else {
                localCropMode = 1;
            }
        }
        if (shutterUp) {
            // Scaling to 0.66 about the centre already lifts the shutter's bottom edge by
            // shutterSize * (1 - 0.66) / 2, so that amount is taken off the translation. With a
            // scale of 1, shutterOffset 0 and no full-ratio lift: 540 - 139 + 0 - 44.54 = 356.46
            // px.
            distance = filterViewHeight - shutterBottomMargin + shutterOffset - shutterSize * (1 - 0.66f) / 2; // just above the filter panel, as tall as it is on this screen
        } else {
            // Same sum measured from the beauty panel's top. With a scale of 1: 778 - 139 - 44.54 = 594.46 px.
            distance = beautyViewHeight - shutterBottomMargin - shutterSize * (1 - 0.66f) / 2; // just above the beauty panel
            // This applies only to modes 1 and 2 on notch or full-ratio screens. When the mask
            // reaches less than 172.92 px past bottomEdge, the difference is added, which can
            // raise or lower the target. For example, a 600 px mask adds 122 for 716.46 px, and a
            // 400 px mask takes off 78 for 516.46 px.
            if ((localCropMode == 1 || localCropMode == 2) && (getBottomMaskHeight() - bottomEdge) < shutterScaleDistance) {
                if (DisplayUtils.isNotchScreen || fullRatio) {
                    distance += getBottomMaskHeight() - bottomEdge;
                }
            }
        }
        return ViewAnimHelper.translationY(shutterView, show ? new float[]{-distance, 0} : new float[]{0, -distance});
    }

    /** Closes the beauty and filter panels, whichever is open. */
    public void hideAllPanels() {
        // Each hide returns false when its panel is not open, so calling this with nothing open
        // changes nothing.
        hideBeauty();
        hideFilter();
    }
}
