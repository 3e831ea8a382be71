/*
 * Runs a photo adjustment screen. Picking a tool shows a slider, a color circle or an effect list,
 * and applyAdjustment turns the chosen position into a level on one shared AdjustState.
 * requestSave copies that state and posts it with the original bitmap to a PortraitMessageHandler
 * on a worker HandlerThread. Replies come back through uiHandler to handleWorkerMessage, which
 * either shows the new preview or records the saved file and leaves. Leaving plays a hide
 * animation and then hands an edited flag, bitmap and path to site.startPage. While a render is
 * pending, the busy flag makes the page swallow every touch.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ids.touch.ScaleViewBase;

import app.theme.ThemeColors;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.callback.AdjustSite;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.edit.widget.AdjustShowView;
import com.elnenor.edit.widget.face.FaceAttributeState;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.edit.widget.portrait.BeautySeekBar;
import com.elnenor.edit.widget.portrait.ColorCircleSeekBar;
import com.elnenor.edit.widget.portrait.PortraitMessageHandler;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.WaitDialog;

import cn.garmevio.tianutils.DisplayUtils;

import java.io.File;
import java.util.HashMap;

import my.CalneVex.CalneVexProcess;
import my.CalneVex.CalneVexViewV2;

/**
 * setupViews has to run before onScreenLayout. The layout reads topBarHeight, bottomHeight, the
 * two slider styles and every listener that setupViews creates, so the reverse order would attach
 * null listeners and size bars at zero height.
 */
public class AdjustPageV2 extends CommonPage<AdjustSite> {

    /**
     * Holds one level per tool, written by applyAdjustment: item0Level to item4Level are tools 0
     * to 4, shadow fields are tool 5, highlight fields are tool 6, item7Level to item10Level are
     * tools 7 to 10, blurType is tool 11, and the last two are tools 12 and 13. Zero (or a null
     * blurType) means the tool is untouched, which is what hasAdjustments tests.
     */
    public static class AdjustState {
        public int item0Level;
        public int item1Level;
        public int item2Level;
        public int item3Level;
        public int item4Level;
        public int shadowColor;
        public int shadowStrength;
        public int highlightColor;
        public int highlightStrength;
        public int item7Level;
        public int item8Level;
        public int item9Level;
        public int item10Level;
        public MyBeautyStat.BlurType blurType;
        public int item12Level;
        public int item13Level;

        /**
         * Copies field by field, so the worker receives a snapshot. Later slider moves on the UI
         * thread change adjustState but not a render that is already queued; blurType is an enum,
         * so sharing the reference is enough.
         */
        public AdjustState copy() {
            AdjustState tmp = new AdjustState();
            tmp.item0Level = item0Level;
            tmp.item1Level = item1Level;
            tmp.item2Level = item2Level;
            tmp.item3Level = item3Level;
            tmp.item4Level = item4Level;
            tmp.shadowColor = shadowColor;
            tmp.shadowStrength = shadowStrength;
            tmp.highlightColor = highlightColor;
            tmp.highlightStrength = highlightStrength;
            tmp.item7Level = item7Level;
            tmp.item8Level = item8Level;
            tmp.item9Level = item9Level;
            tmp.item10Level = item10Level;
            tmp.blurType = blurType;
            tmp.item12Level = item12Level;
            tmp.item13Level = item13Level;
            return tmp;
        }
    }

    /**
     * The adjustment values one render of the photo-edit worker (ImgDisposeHandler) applies.
     */
    public static class AdjustInfo {
        public MyBeautyStat.BlurType mBlurType;
        public float mBrightness;
        public int mContrast;
        public int mSaturation;
        public float mWarmth;
        public int mClarity;
        public int mHeightLight;
        public int mShadow;
        public int mSharpness;
        public float mDesalination;
        public float mDarkCorner;
        public int mParticles;
        public int mHeightLightColor;
        public int mHeightLightColorAlpha;
        public int mShadowColor;
        public int mShadowColorAlpha;
    }

    // region view refs
    private FrameLayout topBar;
    private ImageView backButton;
    private TextView subPanelLabel;
    private ImageView finishButton;
    private FrameLayout canvasContainer;
    private AdjustShowView showView;
    private CalneVexViewV2 calneVexView;
    private FrameLayout bottomPanel;
    private HorLineSeekBar horSeekBar;
    private ColorCircleSeekBar colorCircleSeekBar;
    private RecyclerView toolList;

    private RecyclerView effectList;
    private FrameLayout subPanel;
    private TextView cancelText;
    private TextView confirmText;
    private ImageView compareButton;

    private EditRecyclerViewAdapter itemAdapter;
    /**
     * One touch listener shared by back, finish, cancel, confirm and compare; onControlClick tells
     * them apart by view identity, and only compare reacts to press and release.
     */
    private ScaleViewBase controlClickListener;
    private EditRecyclerViewAdapter.OnItemActionListener itemClickListener;
    private MicroEffectAdapter.OnItemClickListener effectClickListener;
    private BeautySeekBar.OnSeekChangeListener beautySeekListener;
    private ValueChangeListener<HorLineSeekBar> horSeekBarListener;
    private CalneVexViewV2.CalneVexStatusListener calneVexStatusListener;
    private ColorCircleSeekBar.OnSeekBarChangeListener colorSeekListener;
    // endregion

    // region sizing/config
    private int topBarHeight;
    private int bottomHeight;
    /**
     * Range 0 to 12 without a plus sign. The other style runs from -6 to 6 with a plus sign, and
     * horSeekBar picks between them by item.isEnabled(), not by tool index.
     */
    private SeekBarConfig shadowSeekBarStyle;
    private SeekBarConfig highlightSeekBarStyle;
    // endregion

    // region dialogs/worker/state
    private AlbumTipDialog confirmDialog;
    private WaitDialog waitDialog;
    /**
     * The worker's looper runs processor; uiHandler is bound to the thread that ran initWorker, so
     * processor's replies are handled there.
     */
    private HandlerThread workerThread;
    private Handler uiHandler;
    private PortraitMessageHandler processor;
    private String imagePath;
    /**
     * sourceBitmap is the untouched original and the compare image; workingBitmap is the latest
     * preview; editedBitmap is what gets handed back after a save.
     */
    private Bitmap sourceBitmap;
    private Bitmap workingBitmap;
    private Bitmap editedBitmap;
    private String editedPath;
    private boolean hasEdited;
    /**
     * -1 means no tool is selected. Indexes match adapter positions and the cases in
     * applyAdjustment.
     */
    private int selectedIndex = -1;
    /**
     * Starts at 2, which maps to no blur type in onMicroEffectSelected. Tapping the effect that
     * already has this mode is ignored.
     */
    private int mode = 2;
    /**
     * Strength percent is 100 * position / (maxLevel - 1). With 13, position 12 gives 100 and
     * position 6 gives 50.
     */
    private int maxLevel;
    /**
     * Committed strength positions for the shadow and highlight colors. They start at 6, which is
     * 50 percent, and change only when the strength sub-panel is confirmed.
     */
    private int shadowValue;
    private int highlightValue;
    private int[] shadowColors;
    private int[] highlightColors;
    /**
     * Strength position picked while the sub-panel is open; confirm copies it into shadowValue or
     * highlightValue, cancel discards it.
     */
    private int tempValue;
    private AdjustState adjustState;
    /**
     * True while the strength sub-panel is open. It makes applyAdjustment write strength instead
     * of color for tools 5 and 6, and it stops slider releases from overwriting the item's stored
     * progress.
     */
    private boolean dragging;
    /**
     * Read by the touch overrides and onBack and written by setBusy; volatile so a read sees the
     * latest write.
     */
    private volatile boolean busy;
    /**
     * Zero-based; the saved file name uses imagePosition + 1.
     */
    private int imagePosition;
    // endregion

    public AdjustPageV2(Context context, AdjustSite site) {
        super(context, site);
        // Clears the shared face attribute state and releases the face feature cache before any
        // view is built.
        FaceAttributeState.reset();
        FaceFeatureCache.release();
        showToastCentered(R.string.图片处理_细节_细节编辑);
    }

    @Override
    public void setupViews() {
        // A fresh state on each setup, so no levels carry over into a new session.
        adjustState = new AdjustState();
        maxLevel = 13;
        shadowValue = 6;
        highlightValue = 6;
        // Positions on the color circle start at 1: applyAdjustment reads colors[value - 1], and
        // position 0 clears the color. So the first array element is picked by position 1.
        shadowColors = new int[]{-16777216, 15131511, 15121271, 15103863, 15371448,
                11958246, 7832294, 7852774, 7857793};
        highlightColors = new int[]{-16777216, 13091374, 13077294, 13053486, 12861822,
                8728263, 3030215, 3058631, 3065660};

        // The factory result is configured only when it is a SeekBarConfig; otherwise
        // shadowSeekBarStyle stays null and later setConfig calls receive null.
        SeekBarConfigBase base = SeekBarConfigFactory.create(0);
        if (base instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle shadowThumb = new SeekBarConfig.ThumbStyle();
            shadowThumb.drawType = 0;
            shadowThumb.alignment = 0;
            shadowThumb.shape = 0;
            SeekBarConfig.DotStyle shadowDotA = new SeekBarConfig.DotStyle();
            shadowDotA.gradientMode = 0;
            shadowDotA.color = ThemeColors.getMutedColor();
            shadowDotA.size = DimensionScaler.fitHeight1080(48);
            shadowDotA.fillMode = 0;
            SeekBarConfig.LineStyle shadowLine = new SeekBarConfig.LineStyle();
            shadowLine.colors = new int[]{-861230422};
            shadowLine.color = ThemeColors.getMutedColor();
            shadowLine.width = DimensionScaler.fitHeight1920Ratio(5);
            SeekBarConfig.LabelStyle shadowLabel = new SeekBarConfig.LabelStyle();
            shadowLabel.textSize = DimensionScaler.fitHeight1920Ratio(15);
            shadowLabel.gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            shadowLabel.color = 0xFF000000;
            SeekBarConfig cfg = (SeekBarConfig) base;
            cfg.thumb = shadowThumb;
            cfg.dot = shadowDotA;
            cfg.track = shadowLine;
            cfg.label = shadowLabel;
            // One step per strength position. With maxLevel 13, a release at position p sets
            // strength to 100 * p / 12, so 3 gives 25.
            cfg.minValue = 0;
            cfg.maxValue = 12;
            cfg.value = 0.0f;
            cfg.roundValues = 0;
            cfg.padding = DimensionScaler.fitHeight1080(90);
            cfg.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            cfg.showValue = true;
            cfg.showTrack = true;
            cfg.showPlusSign = false;
            shadowSeekBarStyle = cfg;
        }

        base = SeekBarConfigFactory.create(0);
        if (base instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle highlightThumb = new SeekBarConfig.ThumbStyle();
            highlightThumb.drawType = 1;
            highlightThumb.alignment = 0;
            highlightThumb.color = ThemeColors.getMutedColor();
            highlightThumb.shape = 2;
            highlightThumb.width = DimensionScaler.fitHeight1080(6);
            highlightThumb.height = DimensionScaler.fitHeight1920Ratio(18);
            SeekBarConfig.DotStyle highlightDotA = new SeekBarConfig.DotStyle();
            highlightDotA.gradientMode = 0;
            highlightDotA.color = ThemeColors.getMutedColor();
            highlightDotA.size = DimensionScaler.fitHeight1080(48);
            highlightDotA.fillMode = 0;
            SeekBarConfig.LineStyle highlightLine = new SeekBarConfig.LineStyle();
            highlightLine.colors = new int[]{-861230422};
            highlightLine.color = ThemeColors.getMutedColor();
            highlightLine.width = DimensionScaler.fitHeight1920Ratio(5);
            SeekBarConfig.LabelStyle highlightLabel = new SeekBarConfig.LabelStyle();
            highlightLabel.textSize = DimensionScaler.fitHeight1920Ratio(15);
            highlightLabel.gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            highlightLabel.color = 0xFF000000;
            SeekBarConfig cfg2 = (SeekBarConfig) base;
            cfg2.thumb = highlightThumb;
            cfg2.dot = highlightDotA;
            cfg2.track = highlightLine;
            cfg2.label = highlightLabel;
            // Centered on zero with a plus sign shown for positive values, unlike the 0 to 12
            // shadow style above.
            cfg2.minValue = -6;
            cfg2.maxValue = 6;
            cfg2.value = 0.0f;
            cfg2.roundValues = 0;
            cfg2.padding = DimensionScaler.fitHeight1080(90);
            cfg2.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            cfg2.showValue = true;
            cfg2.showTrack = true;
            cfg2.showPlusSign = true;
            highlightSeekBarStyle = cfg2;
        }

        topBarHeight = DimensionScaler.fitWidth1920(132);
        // Sized by the screen's width, as the tool row and the effect list in it are, so both fit.
        bottomHeight = DimensionScaler.fitHeight1080(348);

        // The worker must exist before any render request, and every listener must exist before
        // onScreenLayout attaches it to a view.
        initWorker();
        initLongClickListeners();
        initItemClickListener();
        initEffectClickListener();
        initSeekChangeListener();
        initColorChangeListener();
        initCalneVexBusy();
    }

    // region worker

    private void initWorker() {
        // The thread is started before getLooper, because getLooper only returns a looper for a
        // started thread, waiting until that looper is ready.
        workerThread = new HandlerThread("image_thread");
        workerThread.start();
        uiHandler = new Handler(msg -> handleWorkerMessage(msg));
        processor = new PortraitMessageHandler(workerThread.getLooper(), getContext(), uiHandler);
    }

    /**
     * Returns false, so the Handler still runs its own handleMessage after this callback.
     */
    private boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // preview rendered
            case 10001: {
                Object obj = msg.obj;
                if (obj instanceof PortraitMessageHandler.AdjustRenderTask) {
                    PortraitMessageHandler.AdjustRenderTask task = (PortraitMessageHandler.AdjustRenderTask) obj;
                    workingBitmap = task.result;
                    // While the micro-scene tool is open, the new bitmap is only stored. showView
                    // stays as it is because calneVexView is the visible layer.
                    if (selectedIndex != 11) {
                        if (showView != null) {
                            showView.setVisibility(VISIBLE);
                            showView.setBitmap(workingBitmap);
                            showView.setShowOld(false);
                            showView.refresh();
                        }
                        if (calneVexView != null) {
                            calneVexView.setVisibility(View.GONE);
                        }
                        if (compareButton != null) {
                            compareButton.setVisibility(hasAdjustments() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
                // Runs for any 10001 reply, so the wait dialog is dismissed even when obj is not a
                // render task.
                setBusy(false);
                break;
            }
            // edited image saved
            case 12000: {
                // Replies to a save request (persist true from requestSave), after which the page
                // leaves through animatePanels(false).
                syncState(adjustState);
                Object obj = msg.obj;
                if (obj instanceof PortraitMessageHandler.AdjustRenderTask) {
                    PortraitMessageHandler.AdjustRenderTask task = (PortraitMessageHandler.AdjustRenderTask) obj;
                    // A null result falls back to the last preview. For example, a task with no
                    // result but fileSaved true and outputPath ending in "_edit3.jpg" still marks
                    // the page edited, using workingBitmap.
                    if (task.result != null) {
                        editedBitmap = task.result;
                    } else if (workingBitmap != null) {
                        editedBitmap = workingBitmap;
                    }
                    // hasEdited is set only when there is a live bitmap, the file was written and
                    // a path came back; otherwise the page leaves reporting key_is_edited false.
                    if (editedBitmap != null && !editedBitmap.isRecycled() && task.fileSaved && !TextUtils.isEmpty(task.outputPath)) {
                        editedPath = task.outputPath;
                        hasEdited = true;
                    }
                    setBusy(false);
                    animatePanels(false);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    // endregion

    // region listeners

    private void initLongClickListeners() {
        // onClick goes through onControlClick for every control. Press and release drive the
        // compare preview and are ignored for the other controls.
        controlClickListener = new ScaleViewBase() {
            @Override
            public void onClick(View view) {
                AdjustPageV2.this.onControlClick(view);
            }

            @Override
            public void onTouchUp(View v) {
                // Releasing compare restores the edited view. For the micro-scene tool, showView
                // is hidden again and calneVexView comes back on top.
                if (v != compareButton) return;
                if (selectedIndex == 11) {
                    if (showView != null) {
                        showView.setShowOld(false);
                        showView.setVisibility(View.GONE);
                        showView.refresh();
                    }
                    if (calneVexView != null) calneVexView.setVisibility(View.VISIBLE);
                } else {
                    if (showView != null) {
                        showView.setShowOld(false);
                        showView.refresh();
                    }
                }
            }

            @Override
            public void onTouchDown(View v) {
                // Pressing compare shows the original. For the micro-scene tool, showView must be
                // made visible and calneVexView hidden, because the two share canvasContainer.
                if (v != compareButton) return;
                if (selectedIndex == 11) {
                    if (showView != null) {
                        showView.setShowOld(true);
                        showView.setVisibility(View.VISIBLE);
                        showView.refresh();
                    }
                    if (calneVexView != null) calneVexView.setVisibility(View.GONE);
                } else {
                    if (showView != null) {
                        showView.setShowOld(true);
                        showView.refresh();
                    }
                }
            }
        };
    }

    private void initItemClickListener() {
        // Tool 11 toggles by whether effectList is hidden, not by selectedIndex, and selectedIndex
        // stays 11 when it closes. Other tools toggle by index: with tool 3 selected, tapping 3
        // sets -1, hides all controls and slides the tool list back up.
        itemClickListener = new EditRecyclerViewAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 11) {
                    selectedIndex = position;
                    boolean show = effectList != null && effectList.getVisibility() == GONE;
                    if (itemAdapter != null) itemAdapter.selectItem(show ? selectedIndex : -1);
                    updateControlsFor(show ? selectedIndex : -1);
                    animateToolList(show);
                } else {
                    int prev = selectedIndex;
                    boolean show = selectedIndex != position;
                    selectedIndex = show ? position : -1;
                    if (itemAdapter != null) itemAdapter.selectItem(selectedIndex);
                    updateControlsFor(selectedIndex);
                    animateToolList(show);
                    // Coming from tool 11, where calneVexView was the visible layer and previews
                    // were only stored, a new render brings showView up to date. For example,
                    // tapping tool 4 after tool 11 has prev 11 and show true.
                    if (show && prev == 11) requestPreview();
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        };
    }

    private void initEffectClickListener() {
        // Hands the tapped effect and its adapter to onMicroEffectSelected.
        effectClickListener = (item, adapter) -> onMicroEffectSelected(item, adapter);
    }

    private void initSeekChangeListener() {
        // Only the ACTION_UP of a drag has an effect; see onHorSeekBarTouch.
        horSeekBarListener = (bar, scale, value, event) -> onHorSeekBarTouch(bar, scale, value, event);
        beautySeekListener = new BeautySeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekChanged(BeautySeekBar seekBar, int progress) {
            }

            @Override
            public void onSeekFinished(BeautySeekBar seekBar, int progress) {
                if (itemAdapter == null || selectedIndex < 0 || selectedIndex >= itemAdapter.getItemCount()) return;
                EditRecyclerViewAdapter.EditItem item = itemAdapter.findItemById(selectedIndex);
                if (item == null) return;
                if (!dragging) item.setProgress(progress);
                applyAdjustment(selectedIndex, progress, item);
                requestPreview();
            }
        };
    }

    private void initColorChangeListener() {
        // Drives the color tools 5 and 6; onSeekChanged does nothing, so the image changes only
        // when a seek ends.
        colorSeekListener = new ColorCircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekEnd(ColorCircleSeekBar bar, int v) {
                if (itemAdapter == null || selectedIndex < 0 || selectedIndex >= itemAdapter.getItemCount()) return;
                EditRecyclerViewAdapter.EditItem item = itemAdapter.findItemById(selectedIndex);
                if (item == null) return;
                // The circle position is stored on the item, so reopening the tool restores it
                // through updateControlsFor. applyAdjustment then maps position v to colors[v -
                // 1], or clears the color at 0.
                item.setProgress(v);
                applyAdjustment(selectedIndex, v, item);
                requestPreview();
            }

            @Override
            public void onSeekChanged(ColorCircleSeekBar bar, int value) {
            }

            @Override
            public void onZeroIndexTapped(ColorCircleSeekBar bar, int value) {
                if (itemAdapter == null || selectedIndex < 0 || selectedIndex >= itemAdapter.getItemCount()) return;
                EditRecyclerViewAdapter.EditItem item = itemAdapter.findItemById(selectedIndex);
                if (item == null || value == item.getValue()) return;

                // Set before the slider appears, so the first release on it lands in the strength
                // branch of applyAdjustment and not the color branch.
                dragging = true;
                boolean isHighlight = selectedIndex == 6;
                // Starting tempValue at the committed value means confirming without moving the
                // slider keeps the old strength.
                tempValue = isHighlight ? highlightValue : shadowValue;
                int selected = isHighlight ? highlightValue : shadowValue;

                horSeekBar.setVisibility(VISIBLE);
                if (item.isEnabled()) horSeekBar.setConfig(shadowSeekBarStyle);
                else horSeekBar.setConfig(highlightSeekBarStyle);
                horSeekBar.setSelectedValue(selected);
                horSeekBar.refresh();

                showSubPanel(isHighlight, true);
            }
        };
    }

    /**
     * calneVexView reports its own work through this listener, so touches are blocked and the wait
     * dialog shown in the same way as for worker renders.
     */
    private void initCalneVexBusy() {
        calneVexStatusListener = new CalneVexViewV2.CalneVexStatusListener() {
            @Override
            public void onStart() {
                setBusy(true);
            }

            @Override
            public void onEnd() {
                setBusy(false);
            }
        };
    }

    // endregion

    // region layout callbacks

    @Override
    public void onScreenLayout(Context context, float density, boolean landscape, int width, int height) {
        // Children added later draw on top: calneVexView over showView in canvasContainer,
        // subPanel over both lists in bottomPanel, and compareButton over the whole page.
        setBackgroundColor(ThemeColors.getWhiteColor());
        setPadding(0, width, 0, 0);

        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        this.addView(topBar, topLp);

        backButton = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), backButton);
        backButton.setOnTouchListener(controlClickListener);
        backButton.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        backLp.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backLp);
        addBarWord(topBar, backButton, R.string.album2_back, false);

        TextView title = new TextView(context);
        title.setText(getResources().getString(R.string.edit_edit));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(ThemeColors.getBlackColor());
        title.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        topBar.addView(title, titleLp);

        finishButton = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), finishButton);
        finishButton.setOnTouchListener(controlClickListener);
        finishButton.setImageResource(R.drawable.ic_finish);
        FrameLayout.LayoutParams finishLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        finishLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        finishLp.rightMargin = DimensionScaler.fitHeight1080(28);
        topBar.addView(finishButton, finishLp);
        addBarWord(topBar, finishButton, R.string.finish, true);

        // Laid over the top bar, covering the title and buttons while the sub-panel is open. Being
        // clickable and long-clickable, it consumes taps so they do not reach the buttons beneath.
        subPanelLabel = new TextView(context);
        subPanelLabel.setClickable(true);
        subPanelLabel.setLongClickable(true);
        subPanelLabel.setBackgroundColor(ThemeColors.getWhiteColor());
        subPanelLabel.setVisibility(GONE);
        subPanelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        subPanelLabel.setTextColor(ThemeColors.getBlackColor());
        subPanelLabel.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams labelLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        topBar.addView(subPanelLabel, labelLp);

        // The canvas takes what is left of the screen height. For example, screen height 2340 with
        // width 80, top bar 180, bottom panel 480 and height 0 gives 2340 - 80 - 180 - 480 - 0 =
        // 1600.
        int canvasHeight = DisplayUtils.screenHeight - width - topBarHeight - bottomHeight - height;
        canvasContainer = new FrameLayout(context);
        FrameLayout.LayoutParams canvasLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, canvasHeight);
        canvasLp.topMargin = topBarHeight;
        this.addView(canvasContainer, canvasLp);

        showView = new AdjustShowView(context);
        FrameLayout.LayoutParams showLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        canvasContainer.addView(showView, showLp);

        // Added after showView, so when both are visible the micro-scene view covers the preview.
        // It stays hidden until tool 11 is chosen.
        calneVexView = new CalneVexViewV2(context);
        calneVexView.setVisibility(GONE);
        calneVexView.setStatusListener(calneVexStatusListener);
        FrameLayout.LayoutParams microLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        canvasContainer.addView(calneVexView, microLp);

        bottomPanel = new FrameLayout(context);
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        bottomLp.gravity = Gravity.BOTTOM;
        this.addView(bottomPanel, bottomLp);

        horSeekBar = new HorLineSeekBar(context);
        horSeekBar.setValueChangeListener(horSeekBarListener);
        FrameLayout.LayoutParams horLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(180));
        bottomPanel.addView(horSeekBar, horLp);

        colorCircleSeekBar = new ColorCircleSeekBar(context);
        colorCircleSeekBar.setVisibility(GONE);
        // Starts with the shadow colors; updateControlsFor switches the list when tool 5 or 6 is
        // opened.
        colorCircleSeekBar.setColorList(shadowColors);
        colorCircleSeekBar.setSeekBarChangeListener(colorSeekListener);
        FrameLayout.LayoutParams colorLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(180));
        bottomPanel.addView(colorCircleSeekBar, colorLp);

        toolList = new RecyclerView(context);
        ((SimpleItemAnimator) toolList.getItemAnimator()).setSupportsChangeAnimations(false);
        toolList.getItemAnimator().setChangeDuration(0L);
        toolList.setOverScrollMode(OVER_SCROLL_NEVER);
        toolList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        toolList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // count is the last adapter position. Each item gets a left gap of 70; the first
                // gets 36 instead, and the last keeps 70 on the left and adds 36 on the right.
                // With 14 items, position 13 gets (70, 0, 36, 0).
                int count = parent.getAdapter().getItemCount() - 1;
                int first = DimensionScaler.fitHeight1080(70);
                int last = 0;
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    first = DimensionScaler.fitHeight1080(36);
                } else if (pos == count) {
                    last = DimensionScaler.fitHeight1080(36);
                }
                outRect.set(first, 0, last, 0);
            }
        });
        FrameLayout.LayoutParams toolLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        toolLp.gravity = Gravity.CENTER;
        bottomPanel.addView(toolList, toolLp);

        // The adapter supplies the EditItem for each tool index. Its getValue, getSubType,
        // getProgress and isEnabled drive the math in applyAdjustment and the controls' setup.
        itemAdapter = new EditRecyclerViewAdapter(getContext(),appUserMode, 1);
        itemAdapter.setOnItemLitener(itemClickListener);
        toolList.setAdapter(itemAdapter);

        effectList = new RecyclerView(context);
        effectList.setVisibility(GONE);
        effectList.setOverScrollMode(OVER_SCROLL_NEVER);
        ((SimpleItemAnimator) effectList.getItemAnimator()).setSupportsChangeAnimations(false);
        effectList.getItemAnimator().setChangeDuration(0L);
        effectList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        effectList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every effect except the first is pushed right by 136, and the list wraps its
                // content, so the row stays centered in the panel.
                int reg = DimensionScaler.fitHeight1080(136);
                int pos = parent.getChildAdapterPosition(view);
                int left = pos == 0 ? 0 : reg;
                outRect.set(left, 0, 0, 0);
            }
        });
        FrameLayout.LayoutParams effLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1080(185));
        effLp.gravity = Gravity.CENTER_HORIZONTAL;
        bottomPanel.addView(effectList, effLp);
        MicroEffectAdapter effectAdapter = new MicroEffectAdapter();
        effectAdapter.setOnItemClickListener(effectClickListener);
        effectList.setAdapter(effectAdapter);

        // Clickable and long-clickable so taps on empty parts of the panel are consumed and do not
        // reach the tool list beneath it.
        subPanel = new FrameLayout(context);
        subPanel.setClickable(true);
        subPanel.setLongClickable(true);
        subPanel.setBackgroundColor(ThemeColors.getWhiteColor());
        subPanel.setVisibility(GONE);
        FrameLayout.LayoutParams subLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(188));
        subLp.gravity = Gravity.BOTTOM;
        bottomPanel.addView(subPanel, subLp);

        cancelText = new TextView(context);
        cancelText.setOnTouchListener(controlClickListener);
        // Cancel is drawn at about half alpha (0x7F) of the confirm text color.
        cancelText.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), 0x7F));
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelText.setText(R.string.beauty_inside_page_cancel);
        cancelText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams cancelLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(200), DimensionScaler.fitWidth1920(120));
        cancelLp.topMargin = DimensionScaler.fitWidth1920(66);
        cancelLp.leftMargin = DimensionScaler.fitHeight1080(170);
        subPanel.addView(cancelText, cancelLp);

        confirmText = new TextView(context);
        confirmText.setOnTouchListener(controlClickListener);
        confirmText.setTextColor(ThemeColors.getBlackColor());
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmText.setText(R.string.beauty_inside_page_confirm);
        confirmText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams confirmLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(200), DimensionScaler.fitWidth1920(120));
        confirmLp.gravity = Gravity.END;
        confirmLp.topMargin = DimensionScaler.fitWidth1920(66);
        confirmLp.rightMargin = DimensionScaler.fitHeight1080(170);
        subPanel.addView(confirmText, confirmLp);

        // Placed on the page itself rather than in bottomPanel, so the panel's fade and slide do
        // not move it. It stays hidden until hasAdjustments or a blur type makes it visible.
        compareButton = new ImageView(context);
        compareButton.setOnTouchListener(controlClickListener);
        compareButton.setVisibility(GONE);
        compareButton.setImageResource(R.drawable.beauty_compare);
        FrameLayout.LayoutParams compareLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        compareLp.gravity = Gravity.BOTTOM;
        compareLp.bottomMargin = DimensionScaler.fitWidth1920(400);
        compareLp.leftMargin = DimensionScaler.fitHeight1080(34);
        this.addView(compareButton, compareLp);
        addWordOn(this, compareButton, R.string.heighten_compare);
    }

    @Override
    public void onScreenLayoutFallback(Context context, float density, boolean landscape, int width, int height) {
        // Returns when onScreenLayout has not built the views. Otherwise it recomputes only the
        // canvas height, with the same formula as onScreenLayout.
        if (canvasContainer == null) return;
        ViewGroup.LayoutParams lp = canvasContainer.getLayoutParams();
        lp.height = DisplayUtils.screenHeight - width - topBarHeight - bottomHeight - height;
        canvasContainer.setLayoutParams(lp);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            Object path = params.get("key_current_show_picture_path");
            // Each key is taken only when its value has the expected type; other values are
            // ignored.
            if (path != null && (path instanceof String)) imagePath = (String) path;
            Object bmp = params.get("key_current_show_bitmap");
            if (bmp != null && (bmp instanceof Bitmap)) sourceBitmap = (Bitmap) bmp;
            Object pos = params.get("key_current_show_image_position");
            if (pos != null && (pos instanceof Integer)) imagePosition = (Integer) pos;
            // Without a passed bitmap, the image is decoded from imagePath, scaled to the given
            // width.
            if (sourceBitmap == null) {
                int w = DimensionScaler.fitWidth1920(1920);
                sourceBitmap = BitmapUtils.decodeBitmapScaled(getContext(), imagePath, true, w);
            }
            // A mutable ARGB_8888 copy, so sourceBitmap stays the unedited original for compare
            // and for each render.
            if (sourceBitmap != null) workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Cleared after reading, so this map no longer holds the bitmap or path.
            params.clear();
        }
        if (showView != null) {
            showView.setOldBitmap(sourceBitmap);
            showView.setBitmap(workingBitmap);
            // The page opens showing the original until the first render reply calls
            // setShowOld(false).
            showView.setShowOld(true);
            showView.refresh();
        }
        if (calneVexView != null) calneVexView.setBitmap(sourceBitmap);
        animatePanels(true);
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (calneVexView != null) calneVexView.setBitmap(null);
        if (showView != null) showView.clear();
        if (processor != null) {
            // Removes messages with the three codes this page uses from processor's queue, then
            // releases processor and quits the worker looper.
            processor.removeMessages(10005);
            processor.removeMessages(10001);
            processor.removeMessages(12000);
            processor.release();
        }
        if (workerThread != null) workerThread.quit();
        // Only the references are dropped here; the views were cleared above.
        sourceBitmap = null;
        workingBitmap = null;
        CalneVexProcess.resetParams();
        showToastLong(R.string.图片处理_细节_细节编辑);
    }

    // endregion

    // region ui flow

    private void animatePanels(boolean show) {
        // Showing fades in over 100 ms, with the top bar sliding down from 174 above and the
        // bottom panel up from 174 below. Hiding reverses this over 150 ms.
        if (show) {
            AnimUtils.fadeSlide(topBar, 100L, 0f, 1f, -DimensionScaler.fitWidth1920(174), 0f, null);
            AnimUtils.fadeSlide(bottomPanel, 100L, 0f, 1f, DimensionScaler.fitWidth1920(174), 0f, null);
        } else {
            AnimUtils.fadeSlide(topBar, 150L, 1f, 0f, 0f, -DimensionScaler.fitWidth1920(174), null);
            // Navigation runs in the end callback of the bottom panel's hide, so the page leaves
            // only once the panels have faded out.
            AnimUtils.fadeSlide(bottomPanel, 150L, 1f, 0f, 0f, DimensionScaler.fitWidth1920(174), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (site != null) {
                        HashMap<String, Object> back = new HashMap<>();
                        // The bitmap and path are passed only when a save set hasEdited and
                        // editedBitmap is still alive; every other path reports key_is_edited
                        // false.
                        if (hasEdited) {
                            if (editedBitmap == null || editedBitmap.isRecycled()) {
                                back.put("key_is_edited", false);
                                site.startPage(getContext(), back);
                            } else {
                                back.put("key_is_edited", true);
                                back.put("key_edit_bmp", editedBitmap);
                                back.put("key_edit_path", editedPath);
                                site.startPage(getContext(), back);
                            }
                        } else {
                            back.put("key_is_edited", false);
                            site.startPage(getContext(), back);
                        }
                    }
                }
            });
        }
    }

    private void setBusy(boolean busyFlag) {
        // The dialog is created on first use and reused. The busy flag and the dialog change
        // together, so touch blocking lasts as long as the dialog is shown.
        if (waitDialog == null) waitDialog = new WaitDialog(getContext(), this);
        if (busyFlag) {
            busy = true;
            waitDialog.show();
        } else {
            busy = false;
            waitDialog.dismiss();
        }
    }

    private boolean hasAdjustments() {
        AdjustState s = adjustState;
        // && binds tighter than ||, so a color counts only when both its color and its strength
        // are non-zero. A shadow color with strength 0 does not count, while any blurType does.
        return s != null && (s.item0Level != 0 || s.item1Level != 0 || s.item2Level != 0 || s.item3Level != 0 || s.item4Level != 0 || s.shadowColor != 0 && s.shadowStrength != 0 || s.highlightColor != 0 && s.highlightStrength != 0 || s.item7Level != 0 || s.item8Level != 0 || s.item9Level != 0 || s.item10Level != 0 || s.item12Level != 0 || s.item13Level != 0 || s.blurType != null);
    }

    private void onControlClick(View v) {
        if (v == backButton) {
            animatePanels(false);
        } else if (v == finishButton) {
            onFinishClick();
        } else if (v == cancelText) {
            // Cancel restores the strength from the committed position and discards the drag. With
            // shadowValue 6, shadowStrength becomes 100 * 6 / 12 = 50, and a new render shows it.
            boolean highlight = true;
            if (adjustState != null) {
                if (selectedIndex == 5) {
                    adjustState.shadowStrength = (int) (100.0f * shadowValue / (maxLevel - 1));
                    highlight = false;
                } else if (selectedIndex == 6) {
                    adjustState.highlightStrength = (int) (100.0f * highlightValue / (maxLevel - 1));
                }
            }
            showSubPanel(highlight, false);
            requestPreview();
        } else if (v == confirmText) {
            // Confirm commits tempValue. No render is needed, because the release on the slider
            // already requested one with that strength.
            if (selectedIndex == 5) shadowValue = tempValue;
            else if (selectedIndex == 6) highlightValue = tempValue;
            showSubPanel(selectedIndex != 5, false);
        }
    }

    private void onHorSeekBarTouch(HorLineSeekBar view, float scaled, float value, MotionEvent ev) {
        // The mask strips the pointer index bits, so ACTION_UP is matched whichever pointer the
        // event came from.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Truncates the scaled position; 7.8 becomes 7.
        int progress = (int) scaled;
        if (action == MotionEvent.ACTION_UP && itemAdapter != null && selectedIndex >= 0 && selectedIndex < itemAdapter.getItemCount()) {
            EditRecyclerViewAdapter.EditItem item = itemAdapter.findItemById(selectedIndex);
            if (item != null) {
                // While the strength panel is open the slider holds a strength, not a tool
                // position, so the item's stored progress is left as it was.
                if (!dragging) item.setProgress(progress);
                applyAdjustment(selectedIndex, progress, item);
                requestPreview();
            }
        }
    }

    private void onMicroEffectSelected(MicroEffectAdapter.EffectItem item, MicroEffectAdapter adapter) {
        // Re-selecting the current mode, a null item or a null adapter changes nothing.
        if (item == null || mode == item.mode || adapter == null) return;
        adapter.clearSelection();
        item.selected = true;
        mode = item.mode;
        if (adjustState != null) {
            adjustState.blurType = null;
            // Mode 0 and mode 1 each set one blur type; any other mode leaves blurType null, so
            // hasAdjustments no longer counts tool 11.
            switch (mode) {
                case 0:
                    adjustState.blurType = MyBeautyStat.BlurType.辐射;
                    break;
                case 1:
                    adjustState.blurType = MyBeautyStat.BlurType.线状;
                    break;
                default:
                    break;
            }
            // showView and compare are shown only when a blur type is set. Otherwise
            // calneVexView alone shows the image.
            if (adjustState.blurType != null) {
                if (showView != null) showView.setVisibility(VISIBLE);
                if (compareButton != null) compareButton.setVisibility(VISIBLE);
            } else {
                if (showView != null) showView.setVisibility(GONE);
                if (compareButton != null) compareButton.setVisibility(GONE);
            }
        }
        if (calneVexView != null) calneVexView.setMode(mode);
        // The selection flags changed on the items, so every row is rebound to redraw its selected
        // state.
        adapter.notifyDataSetChanged();
    }

    /**
     * true slides the tool list down by 55, false slides it back to 0 over 200 ms.
     */
    private void animateToolList(boolean hide) {
        if (toolList == null) return;
        int from = hide ? 0 : DimensionScaler.fitWidth1920(55);
        int to = hide ? DimensionScaler.fitWidth1920(55) : 0;
        // Animates only from the resting state of the opposite direction. Hiding again when the
        // list is already down at 55 does nothing, which avoids a jump back to 0 first.
        if ((hide && toolList.getTranslationY() == 0) || (!hide && toolList.getTranslationY() != 0)) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(toolList, "translationY", from, to);
            anim.setDuration(200);
            anim.start();
        }
    }

    private void showSubPanel(boolean highlight, boolean show) {
        // The first argument chooses the label text. The label and panel are made visible before
        // the animation so both can be seen sliding; the color circle is hidden while the
        // sub-panel is open.
        if (subPanel == null || subPanelLabel == null) return;
        subPanelLabel.setText(highlight ? getResources().getString(R.string.edit_adjust_shadow_color)
                : getResources().getString(R.string.edit_adjust_highlight_color));
        subPanelLabel.setVisibility(View.VISIBLE);
        subPanel.setVisibility(View.VISIBLE);
        if (colorCircleSeekBar != null) colorCircleSeekBar.setVisibility(GONE);

        // The label starts above the screen by the top bar height, plus the navigation bar height
        // when present, and slides to 0; the panel slides up from bottomHeight. Hiding runs the
        // same paths backwards.
        int fromLabelY = show ? (DisplayUtils.hasNavBar ? -DisplayUtils.navBarHeight - topBarHeight : -topBarHeight) : 0;
        int toLabelY = show ? 0 : (DisplayUtils.hasNavBar ? -DisplayUtils.navBarHeight - topBarHeight : -topBarHeight);
        int fromY = show ? bottomHeight : 0;
        int toY = show ? 0 : bottomHeight;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(subPanelLabel, "translationY", fromLabelY, toLabelY),
                ObjectAnimator.ofFloat(subPanel, "translationY", fromY, toY)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the hide finishes, the label and panel are removed and dragging is cleared,
                // so slider releases go back to setting the item's own value.
                if (!show) {
                    if (subPanelLabel != null) subPanelLabel.setVisibility(GONE);
                    if (subPanel != null) subPanel.setVisibility(View.GONE);
                    dragging = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // On hide, the color circle comes back and the strength slider goes away as soon
                // as the animation starts.
                if (!show) {
                    if (colorCircleSeekBar != null) colorCircleSeekBar.setVisibility(VISIBLE);
                    if (horSeekBar != null) horSeekBar.setVisibility(GONE);
                }
            }
        });
        set.setDuration(300L);
        set.start();
    }

    // endregion

    // region logic

    private void applyAdjustment(int index, int value, EditRecyclerViewAdapter.EditItem item) {
        // For most tools the level is the offset from the item's zero position, value -
        // getValue(), scaled by a per-tool maximum over the span getSubType() - getValue() - 1.
        // Some tools use a different maximum below zero than above it.
        if (adjustState == null || item == null) return;
        switch (index) {
            case 0:
                // Example with getValue 6 and getSubType 13, so the span is 6: value 9 gives 3 *
                // 60 / 6 = 30, and value 3 gives -3 * 50 / 6 = -25.
                int d0 = value - item.getValue();
                if (d0 < 0) adjustState.item0Level = (int) (d0 * 50.0f / (item.getSubType() - item.getValue() - 1));
                else adjustState.item0Level = (int) (d0 * 60.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 1:
                adjustState.item1Level = (int) ((value - item.getValue()) * 100.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 2:
                adjustState.item2Level = (int) ((value - item.getValue()) * 50.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 3:
                int d1 = value - item.getValue();
                if (d1 < 0) adjustState.item3Level = (int) (d1 * 60.0f / (item.getSubType() - item.getValue() - 1));
                else adjustState.item3Level = (int) (d1 * 70.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 4:
                int d2 = value - item.getValue();
                if (d2 < 0) adjustState.item4Level = (int) (d2 * 100.0f / (item.getSubType() - item.getValue() - 1));
                else adjustState.item4Level = (int) (d2 * 40.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 5:
                // While the strength panel is open, the value is a strength position: position 9
                // gives 100 * 9 / 12 = 75, and tempValue holds 9 until confirm.
                if (dragging) {
                    adjustState.shadowStrength = (int) (100.0f * value / (maxLevel - 1));
                    tempValue = value;
                } else if (shadowColors != null && value - 1 >= 0 && value - 1 < shadowColors.length) {
                    adjustState.shadowColor = NetworkUtils.parseHexColor(Integer.toHexString(shadowColors[value - 1]));
                    if (adjustState.shadowStrength == 0) adjustState.shadowStrength = (int) (100.0f * shadowValue / (maxLevel - 1));
                } else if (value == 0) {
                    adjustState.shadowColor = 0;
                    adjustState.shadowStrength = 0;
                }
                break;
            case 6:
                if (dragging) {
                    adjustState.highlightStrength = (int) (100.0f * value / (maxLevel - 1));
                    tempValue = value;
                } else if (highlightColors != null && value - 1 >= 0 && value - 1 < highlightColors.length) {
                    adjustState.highlightColor = NetworkUtils.parseHexColor(Integer.toHexString(highlightColors[value - 1]));
                    if (adjustState.highlightStrength == 0) adjustState.highlightStrength = (int) (100.0f * highlightValue / (maxLevel - 1));
                } else if (value == 0) {
                    adjustState.highlightColor = 0;
                    adjustState.highlightStrength = 0;
                }
                break;
            case 7:
                adjustState.item7Level = (int) ((value - item.getValue()) * 50.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 8:
                int d3 = value - item.getValue();
                if (d3 < 0) adjustState.item8Level = (int) (d3 * 100.0f / (item.getSubType() - item.getValue() - 1));
                else adjustState.item8Level = (int) (d3 * 60.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 9:
                adjustState.item9Level = (int) ((value - item.getValue()) * 70.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 10:
                adjustState.item10Level = (int) ((value - item.getValue()) * 80.0f / (item.getSubType() - item.getValue() - 1));
                break;
            // Tool 11 has no case: its state is blurType, which onMicroEffectSelected sets.
            case 12:
                adjustState.item12Level = (int) ((value - item.getValue()) * 100.0f / (item.getSubType() - item.getValue() - 1));
                break;
            case 13:
                adjustState.item13Level = (int) ((value - item.getValue()) * 60.0f / (item.getSubType() - item.getValue() - 1));
                break;
            default:
                break;
        }
    }

    private void updateControlsFor(int index) {
        // An index of -1 or out of range hides every control and refreshes the compare button.
        if (itemAdapter == null || index < 0 || index >= itemAdapter.getItemCount()) {
            if (horSeekBar != null && effectList != null && colorCircleSeekBar != null) {
                if (compareButton != null) compareButton.setVisibility(hasAdjustments() ? View.VISIBLE : View.GONE);
                effectList.setVisibility(GONE);
                colorCircleSeekBar.setVisibility(GONE);
                horSeekBar.setVisibility(GONE);
            }
            return;
        }
        EditRecyclerViewAdapter.EditItem item = itemAdapter.findItemById(index);
        if (item == null) return;
        if (horSeekBar == null || effectList == null || colorCircleSeekBar == null) return;

        // The micro-scene tool shows calneVexView over sourceBitmap, not over the edited
        // preview. showView stays visible only when a blur type is set.
        if (index == 11) {
            if (showView != null && calneVexView != null && sourceBitmap != null) {
                // The static CalneVexProcess mode is reset before the original bitmap and the
                // current effect mode are handed over.
                CalneVexProcess.mode = CalneVexProcess.MODE_NONE;
                calneVexView.setBitmap(sourceBitmap);
                calneVexView.setMode(mode);
                calneVexView.setVisibility(VISIBLE);
                if (adjustState != null && adjustState.blurType != null) showView.setVisibility(VISIBLE);
                else showView.setVisibility(GONE);
            }
            if (compareButton != null) {
                if (adjustState != null && adjustState.blurType != null) compareButton.setVisibility(VISIBLE);
                else compareButton.setVisibility(GONE);
            }
            effectList.setVisibility(VISIBLE);
            colorCircleSeekBar.setVisibility(GONE);
            horSeekBar.setVisibility(GONE);
            return;
        }

        // Both color tools share one circle; the color list is switched and the circle is
        // configured from the item's subType, value and stored progress before it is shown.
        if (index == 5 || index == 6) {
            if (calneVexView != null && showView != null) {
                calneVexView.setVisibility(GONE);
                showView.setVisibility(VISIBLE);
            }
            if (compareButton != null) compareButton.setVisibility(hasAdjustments() ? View.VISIBLE : View.GONE);

            boolean hl = index == 6;
            effectList.setVisibility(GONE);
            colorCircleSeekBar.setVisibility(VISIBLE);
            horSeekBar.setVisibility(GONE);
            colorCircleSeekBar.setColorList(hl ? highlightColors : shadowColors);
            colorCircleSeekBar.configure(item.getSubType(), item.getValue(), (int) item.getProgress(),
                    DimensionScaler.fitHeight1080(49), DimensionScaler.fitHeight1080(49), DimensionScaler.fitWidth1920(8));
            colorCircleSeekBar.refresh();
            return;
        }

        if (calneVexView != null && showView != null) {
            calneVexView.setVisibility(GONE);
            showView.setVisibility(VISIBLE);
        }
        if (compareButton != null) compareButton.setVisibility(hasAdjustments() ? View.VISIBLE : View.GONE);
        effectList.setVisibility(GONE);
        colorCircleSeekBar.setVisibility(GONE);
        horSeekBar.setVisibility(VISIBLE);
        // The slider style follows item.isEnabled(), and the stored progress puts the thumb back
        // where the user left it.
        if (item.isEnabled()) horSeekBar.setConfig(shadowSeekBarStyle);
        else horSeekBar.setConfig(highlightSeekBarStyle);
        horSeekBar.setSelectedValue(item.getProgress());
        horSeekBar.refresh();
    }

    private void onFinishClick() {
        // Nothing happens when the storage check with 20 fails.
        if (!FileUtil.hasEnoughStorage(getContext(), 20, true)) return;
        // A save replies with 12000 and the page leaves from handleWorkerMessage. With nothing
        // adjusted, the page leaves at once reporting no edit.
        if (hasAdjustments()) requestSave(true);
        else animatePanels(false);
    }

    private void requestPreview() {
        // A render without a file: outputPath stays null, and the 10001 reply only refreshes the
        // preview.
        requestSave(false);
    }

    private void requestSave(boolean persist) {
        if (adjustState == null || processor == null) return;
        // Busy is set before posting, so touches are blocked until the reply clears it.
        setBusy(true);
        AdjustState snapshot = adjustState.copy();
        PortraitMessageHandler.AdjustRenderTask task = new PortraitMessageHandler.AdjustRenderTask();
        // Each render applies the whole snapshot to the original bitmap rather than to the
        // previous preview, so adjustments do not stack across renders.
        task.source = sourceBitmap;
        task.adjustParams = snapshot;
        task.saveToFile = persist;
        task.filePath = imagePath;
        // For example, imagePosition 2 gives a file in the edit directory named with the current
        // milliseconds followed by "_edit3.jpg".
        String path = AppDirs.getEditDir() + File.separator + System.currentTimeMillis() + "_edit" + (imagePosition + 1) + ".jpg";
        task.outputPath = persist ? path : null;
        Message msg = processor.obtainMessage();
        // render request
        msg.what = 10005;
        msg.obj = task;
        processor.sendMessage(msg);
    }

    private void showAbandonDialog() {
        // Built once and reused. Confirm runs the hide animation, which leaves the page reporting
        // the current edit flag; cancel only closes the dialog.
        if (confirmDialog == null) {
            confirmDialog = AlbumTipDialog.obtain(getContext(), 1);
            confirmDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            confirmDialog.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onConfirm(AlbumTipDialog dialog) {
                    animatePanels(false);
                }

                @Override
                public void onCancel(AlbumTipDialog dialog) {
                }
            });
        }
        confirmDialog.show();
    }

    private void syncState(AdjustState state) {
    }

    // endregion

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, the page takes every touch away from its children, and onTouchEvent below
        // consumes it, so no control reacts during a render.
        if (busy) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy) return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void onBack() {
        // Back is ignored during a render. With adjustments it asks before discarding them;
        // otherwise the page leaves directly.
        if (busy) return;
        if (hasAdjustments()) showAbandonDialog();
        else animatePanels(false);
    }
}
