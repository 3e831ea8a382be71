/*
 * Runs a picture filter editor page. It shows a preview of the source picture, a filter list, an
 * opacity seek bar, and compare and random buttons. Filter selection, slides and seek bar moves
 * update the shared currentFilterId, currentFilterRes, selectBlur, selectDark and compareEnabled
 * fields. Rendering is sent as a RenderTask to a PortraitMessageHandler on a background
 * HandlerThread. The handler answers on the main looper in handleImageMessage, where 10001 updates
 * the preview and 12000 ends the page. onScreenLayout reads the heights, listeners and seek bar
 * config that setupViews creates, so setupViews must run first. Leaving hands tjIds plus either
 * the original path or the edited bitmap and path to site.startPage.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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

import app.ids.touch.ScaleViewBase;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.DisplayUtils;

import app.theme.ThemeColors;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterBaseView;
import com.elnenor.camera.recyclerView.FilterLayoutConfig;
import com.elnenor.camera.recyclerView.PositionIndexMap;
import com.elnenor.camera21.R;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.edit.callback.FilterSite;
import com.elnenor.edit.widget.FilterShowViewV2;
import com.elnenor.edit.widget.face.FaceAttributeState;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.edit.widget.portrait.PortraitMessageHandler;
import com.elnenor.resource.FilterGroupRes2;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FilterPageV2 extends CommonPage<FilterSite> {

    /**
     * Two slots filled by updateTjIds: the theme head item's BaseRes m_tjId, then the current
     * filter's m_tjId. Both start at -1 and are passed to the site on leave under
     * "key_use_filter_tj_ids".
     */
    private int[] tjIds;
    private FrameLayout topBar;
    private ImageView backButton;
    private ImageView finishButton;
    private FilterShowViewV2 filterShowView;
    private FrameLayout bottomLayout;
    private HorLineSeekBar seekBar;
    private ImageView compareButton;
    private ImageView randomButton;
    private FilterBaseView filterBaseView;
    private FilterAdapter filterAdapter;

    private WaitDialog waitDialog;
    private AlbumTipDialog abandonDialog;

    /**
     * The five listeners are built in initListeners during setupViews and attached to views in
     * onScreenLayout, so they must exist before layout.
     */
    private ValueChangeListener<HorLineSeekBar> seekBarListener;
    private ScaleViewBase clickListener;
    private FilterShowViewV2.LongPressListener longPressListener;
    private FilterShowViewV2.SlideListener slideListener;
    private BaseExAdapter.OnExItemListener itemClickListener;

    /**
     * imageThread owns the looper that imageProcessor runs on, and imageHandler receives its
     * replies on the main looper.
     */
    private HandlerThread imageThread;
    private Handler imageHandler;
    private PortraitMessageHandler imageProcessor;

    /**
     * Mirrors the wait dialog. While true, all touches are consumed and onBack does nothing, so no
     * second render can be started mid-render.
     */
    private boolean waitDialogShowing;
    /**
     * Set when onEnter gets no source bitmap. The first preview result (message 10001) then
     * becomes the old bitmap, and the end of the enter animation triggers that first render.
     */
    private boolean needOldBmp;
    /**
     * True only for the duration of the random button's selectFilter call. It makes onItemOpen
     * render directly instead of toggling the seek bar.
     */
    private boolean randomMode;
    /**
     * Becomes true only when a 12000 result reports a written output file with a non-empty path.
     * Together with compareEnabled it decides whether the edited bitmap is returned.
     */
    private boolean edited;
    /**
     * selectBlur and selectDark come from the head item. They are sent as task.skipFace and
     * task.applyFilter, and are copied onto m_blur and m_vignette when sliding between filters.
     */
    private boolean selectBlur;
    private boolean selectDark;
    /**
     * True when blur or dark is selected, or a non-original filter (id not 0) has non-zero alpha.
     * It controls the compare button, the abandon dialog on back, and whether finishing renders an
     * output file.
     */
    private boolean compareEnabled;
    private boolean seekBarVisible;

    private int bottomBarHeight;
    private int topBarHeight;
    /**
     * 0 means the original (unfiltered) entry. Elsewhere the id is looked up in the item list or
     * ThemeFilterResMgr.
     */
    private int currentFilterId;
    /**
     * Position inside filterHelper used by switchFilter to step to the neighbouring filter with
     * wrap-around.
     */
    private int currentIndex;
    /**
     * Taken from "key_current_show_image_position" and written into output file names as
     * showPosition + 1.
     */
    private int showPosition;

    private FilterRes2 currentFilterRes;
    private ArrayList<FilterAdapter.ItemInfo> itemList;
    /**
     * Pool of filter ids for the random button, drawn without replacement and refilled from
     * filterHelper once empty.
     */
    private ArrayList<Integer> randomIds;
    private String picturePath;
    private Bitmap editBmp;
    private String editPath;

    /**
     * Built lazily from itemList wherever it is needed and set to null in onPagePause. Later
     * slides or random picks therefore rebuild it.
     */
    private PositionIndexMap filterHelper;
    /**
     * Stays null if SeekBarConfigFactory does not return a SeekBarConfig. In that case
     * onSeekBarChanged ignores seek bar changes.
     */
    private com.elnenor.edit.customView.seekbar.SeekBarConfig seekBarConfig;

    /**
     * Face attribute state and face feature cache are cleared so this page starts without face
     * data left from earlier use.
     */
    public FilterPageV2(Context context, FilterSite site) {
        super(context, site);
        tjIds = new int[]{-1, -1};
        FaceAttributeState.reset();
        FaceFeatureCache.release();
        showToastCentered(R.string.图片处理_滤镜_照片滤镜);
    }

    /**
     * Prepares everything that does not need views: bar heights, the render thread, the listeners,
     * the lazily built lists and the seek bar config.
     */
    @Override
    public void setupViews() {
        topBarHeight = DimensionScaler.fitWidth1920(132);
        bottomBarHeight = DimensionScaler.fitWidth1920(348);
        initImageThread();
        initListeners();
        // Both lists are created only while null, so any list already present is kept.
        if (randomIds == null) {
            randomIds = new ArrayList<>();
        }
        if (itemList == null) {
            itemList = FilterBuilder.buildItemList(getContext(), SettingStorage.getAppUserMode(), false, true, false);
        }
        // Only a SeekBarConfig result is styled and stored; any other config type leaves
        // seekBarConfig unset.
        com.elnenor.edit.customView.seekbar.SeekBarConfigBase tmpConfig = SeekBarConfigFactory.create(0);
        if (tmpConfig instanceof com.elnenor.edit.customView.seekbar.SeekBarConfig) {
            com.elnenor.edit.customView.seekbar.SeekBarConfig config = (com.elnenor.edit.customView.seekbar.SeekBarConfig) tmpConfig;
            com.elnenor.edit.customView.seekbar.SeekBarConfig.ThumbStyle thumbStyle = new com.elnenor.edit.customView.seekbar.SeekBarConfig.ThumbStyle();
            thumbStyle.alignment = 0;
            thumbStyle.drawType = 0;
            thumbStyle.shape = 0;
            com.elnenor.edit.customView.seekbar.SeekBarConfig.DotStyle dotStyle = new com.elnenor.edit.customView.seekbar.SeekBarConfig.DotStyle();
            dotStyle.gradientMode = 0;
            dotStyle.color = ThemeColors.getMutedColor();
            dotStyle.size = DimensionScaler.fitHeight1080(48);
            dotStyle.fillMode = 0;
            com.elnenor.edit.customView.seekbar.SeekBarConfig.LineStyle lineStyle = new com.elnenor.edit.customView.seekbar.SeekBarConfig.LineStyle();
            lineStyle.colors = new int[]{0xCCAAAAAA};
            lineStyle.color = ThemeColors.getMutedColor();
            lineStyle.width = DimensionScaler.fitHeight1920Ratio(5);
            com.elnenor.edit.customView.seekbar.SeekBarConfig.LabelStyle labelStyle = new com.elnenor.edit.customView.seekbar.SeekBarConfig.LabelStyle();
            labelStyle.gap = DimensionScaler.fitHeight1920Ratio(15);
            labelStyle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
            labelStyle.color = 0xFF000000;
            config.thumb = thumbStyle;
            config.dot = dotStyle;
            config.track = lineStyle;
            config.label = labelStyle;
            // A range of 0 to 12 stands for filter alpha 0 to 100. For example, seek value 6 maps
            // to 6 * 100 / 12 = 50 in onSeekBarChanged, and alpha 75 maps back to round(0.75 * 12)
            // = 9 in updateSeekBar.
            config.minValue = 0;
            config.maxValue = 12;
            config.value = 0;
            config.roundValues = 0;
            config.padding = DimensionScaler.fitHeight1080(90);
            config.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            config.showTrack = true;
            config.showValue = true;
            config.showPlusSign = true;
            seekBarConfig = config;
        }
    }

    /**
     * Builds the whole view tree by code: the top bar, the preview below it, and the bottom layout
     * with seek bar, filter list, compare and random buttons. The status bar height becomes top
     * padding.
     */
    @Override
    public void onScreenLayout(Context context, float layoutRatio, boolean pressedBack, final int statusBarHeight, int navHeight) {
        setBackgroundColor(ThemeColors.getWhiteColor());
        setPadding(0, statusBarHeight, 0, 0);
        //标题栏
        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        addView(topBar, barLp);
        backButton = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), backButton);
        backButton.setImageResource(R.drawable.ic_back);
        // Back, finish, compare and random all share one ScaleViewBase. Its onClicked routes to
        // onButtonClick by identity comparison, and press and release are only handled for the
        // compare button.
        backButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        btnLp.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, btnLp);
        addBarWord(topBar, backButton, R.string.album2_back, false);

        TextView titleText = new TextView(context);
        titleText.setText(getResources().getString(R.string.edit_filter));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.setTextColor(ThemeColors.getBlackColor());
        titleText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        topBar.addView(titleText, titleLp);

        finishButton = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), finishButton);
        finishButton.setImageResource(R.drawable.ic_finish);
        finishButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams finishLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        finishLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        finishLp.rightMargin = DimensionScaler.fitHeight1080(28);
        topBar.addView(finishButton, finishLp);
        addBarWord(topBar, finishButton, R.string.finish, true);

        filterShowView = new FilterShowViewV2(context);
        filterShowView.setOnLongPressListener(longPressListener);
        filterShowView.setOnSlideListener(slideListener);
        // The preview gets whatever height is left after the status bar, both bars and the
        // navigation bar. With a 2000 px screen, status 60, top bar 132, bottom bar 348 and nav
        // 100, that leaves 2000 - 60 - 132 - 348 - 100 = 1360.
        int showHeight = DisplayUtils.screenHeight - statusBarHeight - topBarHeight - bottomBarHeight - navHeight;
        FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(1080), showHeight);
        // The margin only skips the top bar, because the page padding already moved all children
        // below the status bar.
        imgLp.topMargin = topBarHeight;
        addView(filterShowView, imgLp);

        //底部滤镜栏
        bottomLayout = new FrameLayout(context);
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        bottomLp.gravity = Gravity.BOTTOM;
        addView(bottomLayout, bottomLp);

        // The seek bar starts hidden and is only revealed by showSeekBar, which slides the filter
        // list down out of its way.
        seekBar = new HorLineSeekBar(context);
        seekBar.setConfig(seekBarConfig);
        seekBar.setVisibility(GONE);
        seekBar.setValueChangeListener(seekBarListener);
        FrameLayout.LayoutParams seekLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(180));
        bottomLayout.addView(seekBar, seekLp);
        // The filter list fills the same bottomLayout as the seek bar and is added after it, so it
        // is drawn on top until translated down.
        filterAdapter = new FilterAdapter(new FilterLayoutConfig());
        filterAdapter.setOnItemClickListener(itemClickListener);
        filterAdapter.setPressRadius(80);
        filterAdapter.setPressScale(0.95f);
        filterBaseView = new FilterBaseView(getContext(), filterAdapter);
        FrameLayout.LayoutParams filterLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bottomLayout.addView(filterBaseView, filterLp);
        //对比按钮
        compareButton = new ImageView(context);
        compareButton.setOnTouchListener(clickListener);
        compareButton.setImageResource(R.drawable.beauty_compare);
        // Hidden until updateCompareVisibility finds compareEnabled true.
        compareButton.setVisibility(GONE);
        FrameLayout.LayoutParams compLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        compLp.gravity = Gravity.BOTTOM;
        compLp.bottomMargin = DimensionScaler.fitWidth1920(400);
        compLp.leftMargin = DimensionScaler.fitHeight1080(34);
        addView(compareButton, compLp);
        addWordOn(this, compareButton, R.string.heighten_compare);

        // 随机滤镜按钮
        randomButton = new ImageView(context);
        randomButton.setOnTouchListener(clickListener);
        randomButton.setImageResource(R.drawable.ic_random_43);
        FrameLayout.LayoutParams randomLp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(126), DimensionScaler.fitHeight1080(126));
        randomLp.gravity = Gravity.BOTTOM | Gravity.END;
        randomLp.bottomMargin = DimensionScaler.fitWidth1920(378);
        randomLp.rightMargin = DimensionScaler.fitHeight1080(26);
        addView(randomButton, randomLp);
        addWordOn(this, randomButton, R.string.filter_random);
    }

    /**
     * Only the preview height is recomputed here, with the same formula as onScreenLayout. This
     * keeps it in step with new status and navigation bar heights.
     */
    @Override
    public void onScreenLayoutFallback(Context context, float layoutRatio, boolean pressedBack, int statusBarHeight, int navHeight) {
        if (filterShowView != null) {
            ViewGroup.LayoutParams chapLp = filterShowView.getLayoutParams();
            chapLp.height = DisplayUtils.screenHeight - statusBarHeight - topBarHeight - bottomBarHeight - navHeight;
            filterShowView.setLayoutParams(chapLp);
        }
    }

    /**
     * Reads the entry parameters, seeds the preview and the original item's thumbnail, then
     * selects the starting filter. The input map is cleared after reading.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        boolean needSelect = false;
        if (params != null) {
            Object pathObj = params.get("key_current_show_picture_path");
            if (pathObj != null && pathObj instanceof String) {
                picturePath = (String) pathObj;
            }
            Object bmpObj = params.get("key_current_show_bitmap");
            if (bmpObj != null && bmpObj instanceof Bitmap) {
                if (filterShowView != null) {
                    filterShowView.setOldBmp((Bitmap) bmpObj);
                    filterShowView.requestLayout();
                }
                // Index 1 holds the original entry when it is an OriginalItemInfo. The thumbnail
                // is only set when the list has more than two items.
                if (itemList != null && itemList.size() > 2) {
                    int thumbSize = DimensionScaler.fitHeight1080(264);
                    Bitmap thumb = BitmapUtils.scaleBitmap((Bitmap) bmpObj, thumbSize, thumbSize, 512, 0, Bitmap.Config.RGB_565);
                    FilterAdapter.ItemInfo itemInfo = itemList.get(1);
                    if (itemInfo instanceof FilterAdapter.OriginalItemInfo) {
                        ((FilterAdapter.OriginalItemInfo) itemInfo).m_thumb = thumb;
                    }
                }
            }
            Object pagePosObj = params.get("key_current_show_image_position");
            if (pagePosObj != null && pagePosObj instanceof Integer) {
                showPosition = (int) pagePosObj;
            }
            Object filterIdObj = params.get("key_show_filter_id");
            if (filterIdObj != null && filterIdObj instanceof Integer) {
                currentFilterId = (int) filterIdObj;
                needSelect = true;
            }
            params.clear();
        }
        if (filterAdapter != null) {
            filterAdapter.setItems(itemList);
        }
        // Three starts are possible. Without a source bitmap, it waits for a first render that
        // will also supply the old bitmap. With a requested filter id, it selects that id.
        // Otherwise it reselects the current id.
        if (filterShowView != null && filterShowView.getOldBmp() == null) {
            needOldBmp = true;
            showWaitDialog(true);
            selectFilter(currentFilterId, false);
        } else if (needSelect) {
            // currentFilterId is zeroed and leave is true, so the id stays 0. A later onItemOpen
            // for tmpId then sees a different current id and requests a render instead of toggling
            // the seek bar.
            int tmpId = currentFilterId;
            currentFilterId = 0;
            selectFilter(tmpId, true);
        } else {
            selectFilter(currentFilterId, false);
        }
        // The enter animation's end listener starts the deferred first render when needOldBmp is
        // set.
        animatePage(true);
    }

    @Override
    public void onBack() {
        if (waitDialogShowing)
            return;
        // Back with pending effects asks for confirmation. The back button in the top bar leaves
        // directly through onButtonClick.
        if (compareEnabled) {
            showAbandonDialog();
        } else {
            animatePage(false);
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // Bitmaps and the processor are released, and filterHelper is dropped so later code
        // rebuilds it from itemList.
        if (seekBar != null) {
            seekBar.releaseBitmaps();
        }
        if (imageProcessor != null) {
            imageProcessor.release();
        }
        if (filterHelper != null) {
            filterHelper.release();
            filterHelper = null;
        }
        showToastLong(R.string.图片处理_滤镜_照片滤镜);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the wait dialog flag is set, every event is intercepted and consumed so children
        // never receive it.
        return waitDialogShowing || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return waitDialogShowing || super.onTouchEvent(event);
    }

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        return super.onPageResult(requestCode, resultCode, data);
    }

    @Override
    public void onNotify(int msgId, HashMap<String, Object> params) {
        // For notify ids 74 and 73 with "need_refresh" true, the filter list is rebuilt while the
        // original thumbnail and the blur and dark head state are kept. "key_theme_art_id" chooses
        // an item to scroll to. super.onNotify is still called for every id.
        if (msgId == 74
                || msgId == 73) {
            boolean needRefresh = false;
            int themeId = -1;
            if (params != null) {
                Object refreshObj = params.get("need_refresh");
                if (refreshObj != null && refreshObj instanceof Boolean) {
                    needRefresh = (boolean) refreshObj;
                }
                Object themeIdObj = params.get("key_theme_art_id");
                if (themeIdObj != null && themeIdObj instanceof Integer) {
                    themeId = (int) themeIdObj;
                }
            }
            if (needRefresh) {
                final int selectThemeId = themeId;
                Bitmap originThumb = null;
                // The current original thumbnail is looked up by res id 0 before rebuilding, so it
                // can be reused instead of scaling the preview again.
                FilterAdapter.ItemInfo item = FilterBuilder.findItemByResId(getContext(), itemList, 0);
                if (item != null && item instanceof FilterAdapter.OriginalItemInfo) {
                    originThumb = ((FilterAdapter.OriginalItemInfo) item).m_thumb;
                }
                itemList = FilterBuilder.buildItemList(getContext(), SettingStorage.getAppUserMode(), false, true, false);
                // The index map is rebuilt from the new list so currentIndex and the random pool
                // match the refreshed items.
                if (filterHelper == null) {
                    filterHelper = new PositionIndexMap();
                    filterHelper.buildFromItems(itemList);
                } else {
                    filterHelper.reset();
                    filterHelper.buildFromItems(itemList);
                }
                // currentIndex is recomputed for the current id so the next slide continues from
                // the same filter in the new ordering.
                randomIds = filterHelper.collectValues(randomIds);
                currentIndex = filterHelper.findKeyByValue(currentFilterId);
                if (itemList != null && itemList.size() > 2) {
                    // A thumbnail is made from the preview's old bitmap only when no earlier
                    // thumbnail existed.
                    if (originThumb == null && filterShowView != null && filterShowView.getOldBmp() != null) {
                        int thumbSize = DimensionScaler.fitHeight1080(264);
                        originThumb = BitmapUtils.scaleBitmap(filterShowView.getOldBmp(), thumbSize, thumbSize, 512, 0, Bitmap.Config.RGB_565);
                    }
                    FilterAdapter.ItemInfo itemInfo = itemList.get(1);
                    if (itemInfo instanceof FilterAdapter.OriginalItemInfo) {
                        ((FilterAdapter.OriginalItemInfo) itemInfo).m_thumb = originThumb;
                    }
                }
                // The rebuilt head item gets the previous blur and dark choices so the UI agrees
                // with selectBlur and selectDark.
                if (itemList != null && itemList.size() > 1) {
                    FilterAdapter.ItemInfo info = itemList.get(0);
                    if (info instanceof FilterAdapter.HeadItemInfo) {
                        ((FilterAdapter.HeadItemInfo) info).isSelectBlur = selectBlur;
                        ((FilterAdapter.HeadItemInfo) info).isSelectDark = selectDark;
                    }
                }
                if (filterAdapter != null) {
                    filterAdapter.setItems(itemList);
                    filterAdapter.notifyDataSetChanged();
                    // -1 means no theme id was given. Otherwise the scroll is delayed 200 ms after
                    // notifyDataSetChanged so the adapter has applied the new items first.
                    if (selectThemeId != -1) {
                        postDelayed(() -> scrollToItem(selectThemeId), 200);
                    }
                }
            }
        }
        super.onNotify(msgId, params);
    }

    private void scrollToItem(int selectThemeId) {
        if (filterAdapter != null) {
            // Existing selection is cleared before expanding the item with the theme id.
            filterAdapter.clearSelection();
            filterAdapter.expandItemByUriAt(selectThemeId, 1);
        }
    }

    /**
     * With leave true, currentFilterId is not changed. The fallback below tests filterId. The
     * original filter is used only when filterId is 0; otherwise the theme manager is asked for
     * filterId.
     */
    public void selectFilter(int filterId, boolean leave) {
        // Nothing happens until the adapter exists, and onScreenLayout is where it is created.
        if (filterAdapter != null) {
            if (!leave) currentFilterId = filterId;
            currentFilterRes = FilterBuilder.findFilterRes(getContext(), itemList, filterId);
            if (currentFilterRes == null) {
                // When neither the item list nor the id 0 rule gives a resource, ThemeFilterResMgr
                // supplies it, so currentFilterRes may still end null.
                if (filterId == 0) {
                    currentFilterRes = FilterBuilder.createOriginalFilter();
                } else {
                    currentFilterRes = ThemeFilterResMgr.getInstance().getResById(getContext(), filterId);
                }
            }
            // The leave flag is passed to the adapter as well as used for the id above.
            filterAdapter.expandItemByUriWithFlags(filterId, true, true, leave);
        }
    }

    /**
     * Runs on the main looper with results from the render thread. It always returns false.
     */
    private boolean handleImageMessage(Message msg) {
        switch (msg.what) {
            // Message 12000 carries the task whose result ends the page. The bitmap comes from the
            // task or, failing that, the current filter bitmap of the preview. The page is marked
            // edited only when a file was written to a non-empty path, and then it closes.
            case 12000:
                if (msg.obj != null && msg.obj instanceof PortraitMessageHandler.RenderTask) {
                    PortraitMessageHandler.RenderTask task = (PortraitMessageHandler.RenderTask) msg.obj;
                    if (task.result != null) {
                        editBmp = task.result;
                    } else {
                        if (filterShowView != null) {
                            editBmp = filterShowView.getFilterBmp();
                        }
                    }
                    if (editBmp != null && !editBmp.isRecycled()) {
                        if (task.outputWritten && !TextUtils.isEmpty(task.outputPath)) {
                            editPath = task.outputPath;
                            edited = true;
                        }
                    }
                    showWaitDialog(false);
                    animatePage(false);
                }
                break;
            // Message 10001 updates the preview with the task's alpha. The first result after an
            // enter without source bitmap also becomes the old bitmap and triggers a relayout.
            // Compare visibility and the wait dialog are updated even when there is no result.
            case 10001:
                if (msg.obj != null && msg.obj instanceof PortraitMessageHandler.RenderTask) {
                    PortraitMessageHandler.RenderTask task = (PortraitMessageHandler.RenderTask) msg.obj;
                    if (task.result != null && filterShowView != null) {
                        int filterInt = 0;
                        if (task.filterRes != null) {
                            filterInt = task.filterRes.getAlpha();
                        }
                        filterShowView.setFilterBmpWithAlpha(task.result, filterInt);
                        if (needOldBmp) {
                            needOldBmp = false;
                            filterShowView.setOldBmp(task.result);
                            filterShowView.requestLayout();
                        } else {
                            filterShowView.refresh();
                        }
                    }
                }
                updateCompareVisibility(true);
                showWaitDialog(false);
                break;
        }
        return false;
    }

    private void onSlide(boolean next) {
        switchFilter(next);
    }

    /**
     * Converts filter alpha 0..100 to the seek bar scale. For example, alpha 50 gives round(0.5 *
     * (12 - 0)) = 6.
     */
    private void updateSeekBar() {
        if (seekBar != null && currentFilterRes != null) {
            float value = ((float) currentFilterRes.getAlpha()) / 100f;
            seekBar.setSelectedValue(Math.round(value * (seekBarConfig.maxValue - seekBarConfig.minValue)));
            seekBar.refresh();
        }
    }

    /**
     * Maps the seek value back to alpha and changes only the preview's blend alpha, without a new
     * render. Truncation applies: value 7 gives (int)(7 * 100 / 12) = (int)58.33 = 58.
     */
    private void onSeekBarChanged(HorLineSeekBar seekBar, float value, float maxValue, MotionEvent event) {
        if (currentFilterRes != null) {
            if (seekBarConfig != null) {
                float minValue = seekBarConfig.minValue;
                currentFilterRes.setAlpha((int) ((value - minValue) * 100.0F / (seekBarConfig.maxValue - minValue)));
                if (filterShowView != null) {
                    filterShowView.setFilterBmpAlpha(currentFilterRes.getAlpha());
                    filterShowView.refresh();
                    updateCompareVisibility(true);
                }
            }
        }
    }

    /**
     * Without pending effects nothing needs rendering, and the page leaves with the original path.
     * Otherwise an output file is rendered, and message 12000 closes the page.
     */
    private void onFinishClick() {
        if (compareEnabled) {
            requestImageProcess(true, true);
        } else {
            animatePage(false);
        }
    }

    private void onButtonClick(View view) {
        if (view == backButton) {
            animatePage(false);
        } else if (view == finishButton) {
            updateTjIds();
            onFinishClick();
        } else if (view == randomButton) {
            if (randomIds != null) {
                if (randomIds.size() == 0) {
                    if (filterHelper == null) {
                        filterHelper = new PositionIndexMap();
                        filterHelper.buildFromItems(itemList);
                    }
                    randomIds = filterHelper.collectValues(randomIds);
                }
                int count = randomIds.size();
                if (count > 0) {
                    randomMode = true;
                    int index = new Random().nextInt(count);
                    // index is an int, so this removes by position and returns the removed id. A
                    // value-based remove would take an Integer instead.
                    int value = randomIds.remove(index);
                    // leave is true, so currentFilterId is not set here. It is updated when
                    // onItemOpen handles the expanded item with randomMode still true.
                    selectFilter(value, true);
                    randomMode = false;
                }
            }
        }
    }

    /**
     * Only runs when the current filter has a name. The theme id finds the head item whose BaseRes
     * supplies the first slot.
     */
    private void updateTjIds() {
        if (currentFilterRes != null && currentFilterRes.m_name != null) {
            int shopId = 0;
            int subShopId = 0;
            boolean blur = currentFilterRes.m_blur,
                    vignette = currentFilterRes.m_vignette;
            FilterAdapter.ItemInfo headInfo = FilterBuilder.findItemByResId(getContext(), itemList, currentFilterRes.getThemeId());
            if (headInfo != null) {
                if (headInfo.m_ex != null && headInfo.m_ex instanceof BaseRes) {
                    shopId = ((BaseRes) headInfo.m_ex).m_tjId;
                }
            }
            subShopId = currentFilterRes.m_tjId;
            tjIds[0] = shopId;
            tjIds[1] = subShopId;
        }
    }

    /**
     * Steps to the next or previous filter in filterHelper order and wraps at both ends. With 5
     * entries, index 4 plus one wraps to 0, and index 0 minus one wraps to 4. Id 0 uses the
     * original resource at item index 1.
     */
    private void switchFilter(boolean next) {
        if (itemList != null && itemList.size() > 1) {
            if (filterHelper == null) {
                filterHelper = new PositionIndexMap();
                filterHelper.reset();
                filterHelper.buildFromItems(itemList);
            }
            currentIndex = filterHelper.findKeyByValue(currentFilterId);
            if (!next) {
                currentIndex = currentIndex - 1;
            } else {
                currentIndex = currentIndex + 1;
            }
            int count = filterHelper.size();
            if (currentIndex >= count) {
                currentIndex = 0;
            } else if (currentIndex < 0) {
                currentIndex = count - 1;
            }
            // After wrapping, this only fails when the map is empty, and then nothing changes.
            if (count != 0 && currentIndex < count && currentIndex >= 0) {
                int fileId = filterHelper.getMappedValue(currentIndex);
                if (fileId != 0) {
                    currentFilterId = fileId;
                    currentFilterRes = ThemeFilterResMgr.getInstance().getResById(getContext(), currentFilterId);
                } else {
                    currentFilterId = 0;
                    currentFilterRes = (FilterRes2) itemList.get(1).m_ex;
                }
                if (filterBaseView != null) {
                    // selectFilter looks up currentFilterRes again, so the blur and vignette
                    // values below land on the resource it chose.
                    selectFilter(currentFilterId, false);
                    currentFilterRes.m_blur = selectBlur;
                    currentFilterRes.m_vignette = selectDark;
                }
            } else {
                return;
            }
            if (currentFilterRes != null) {
                // Sliding always hides the seek bar and renders the new filter. Compare visibility
                // is recomputed here only for the original filter.
                showSeekBar(false);
                if (currentFilterRes.m_id == 0) {
                    updateCompareVisibility(true);
                }
                requestImageProcess(false, false);
            }
        }
    }

    /**
     * Showing slides the filter list down by a scaled 130 over 100 ms and reveals the seek bar
     * when that ends. Hiding hides it at once and slides the list back. Both guards test the real
     * visibility, not seekBarVisible.
     */
    private void showSeekBar(boolean show) {
        if (seekBar != null) {
            int distance = DimensionScaler.fitWidth1920(130);
            if (show) {
                if (seekBar.getVisibility() != View.VISIBLE) {
                    // seekBarVisible turns true before the animation ends, so a tap on the same
                    // filter during the slide already counts as shown.
                    seekBarVisible = true;
                    ObjectAnimator anim = ObjectAnimator.ofFloat(filterBaseView, "translationY", distance)
                            .setDuration(100);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (seekBar != null) {
                                showToastCentered(R.string.图片处理_滤镜_滤镜不透明度);
                                seekBar.setVisibility(VISIBLE);
                            }
                        }
                    });
                    anim.start();
                }
            } else {
                if (seekBar.getVisibility() == View.VISIBLE) {
                    showToastLong(R.string.图片处理_滤镜_滤镜不透明度);
                    seekBarVisible = false;
                    seekBar.setVisibility(GONE);
                    ObjectAnimator.ofFloat(filterBaseView, "translationY", distance, 0)
                            .setDuration(100)
                            .start();
                }
            }
        }
    }

    /**
     * The dialog is created on first use. waitDialogShowing always follows the last show or
     * dismiss call.
     */
    private void showWaitDialog(boolean show) {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(getContext(), this);
        }
        if (show) {
            waitDialogShowing = true;
            waitDialog.show();
        } else {
            waitDialogShowing = false;
            waitDialog.dismiss();
        }
    }

    /**
     * Built once and reused. Confirming leaves the page without the edited result unless edited is
     * already true, and cancelling only closes the dialog.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = AlbumTipDialog.obtain(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onConfirm(AlbumTipDialog dialog) {
                    animatePage(false);
                }

                @Override
                public void onCancel(AlbumTipDialog dialog) {

                }
            });
        }
        abandonDialog.show();
    }

    /**
     * Entering slides the top bar in from above and the bottom layout from below over 100 ms.
     * Leaving reverses this over 150 ms, and when it ends the site receives the result map.
     */
    private void animatePage(boolean enter) {
        if (enter) {
            AnimUtils.alphaTranslateY(topBar, 100, 0, 1, -DimensionScaler.fitWidth1920(174), 0, null);
            AnimUtils.alphaTranslateY(bottomLayout, 100, 0, 1, DimensionScaler.fitWidth1920(174), 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (needOldBmp) {
                        requestImageProcess(true, false);
                    }
                }
            });
        } else {
            // When effects were chosen but never saved, the preview's filter layer is faded out
            // over 150 ms while the bars leave.
            if (compareEnabled && !edited) {
                if (filterShowView != null) {
                    filterShowView.fadeFilter(150);
                }
            }
            AnimUtils.alphaTranslateY(topBar, 150, 1, 0, 0, -DimensionScaler.fitHeight1920Ratio(174), null);
            AnimUtils.alphaTranslateY(bottomLayout, 150, 1, 0, 0, DimensionScaler.fitHeight1920Ratio(174), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (site != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("key_use_filter_tj_ids", tjIds);
                        // The edited bitmap and path are returned only when both compareEnabled
                        // and edited are true. Otherwise the original picture path goes back with
                        // "key_is_edited" false.
                        if (!compareEnabled || !edited) {
                            map.put("key_is_edited", false);
                            map.put("key_current_show_picture_path", picturePath);
                        } else {
                            map.put("key_is_edited", true);
                            map.put("key_edit_bmp", editBmp);
                            map.put("key_edit_path", editPath);
                        }
                        site.startPage(getContext(), map);
                    }
                }
            });
        }
    }

    /**
     * Shows the wait dialog and sends message 10004 with a RenderTask to the render thread;
     * handleImageMessage dismisses the dialog. output maps to saveToFile and fromEdit to
     * fileSaved. Does nothing if initImageThread has not run.
     */
    private void requestImageProcess(boolean fromEdit, boolean output) {
        if (imageProcessor != null) {
            showWaitDialog(true);
            Message msg = imageProcessor.obtainMessage();
            msg.what = 10004;
            PortraitMessageHandler.RenderTask task = new PortraitMessageHandler.RenderTask();
            task.filterRes = currentFilterRes;
            task.applyFilter = selectDark;
            task.skipFace = selectBlur;
            task.type = task.filterRes != null ? task.filterRes.getAlpha() : 0;
            task.source = filterShowView != null ? filterShowView.getOldBmp() : null;
            task.path = picturePath;
            task.saveToFile = output;
            task.fileSaved = fromEdit;
            task.outputPath = AppDirs.getEditDir() + File.separator + System.currentTimeMillis() + "_" + "edit_" + (showPosition + 1) + ".jpg";
            msg.obj = task;
            imageProcessor.sendMessage(msg);
        }
    }

    private void initListeners() {
        seekBarListener = (bar, value, maxValue, event) -> onSeekBarChanged(bar, value, maxValue, event);
        clickListener = new ScaleViewBase() {
            @Override
            public void onClicked(View v) {
                onButtonClick(v);
            }

            @Override
            public void onReleased(View v) {
                // Holding the compare button shows only the old bitmap, and releasing restores the
                // filtered view. A long press on the preview does the same.
                if (v == compareButton) {
                    if (filterShowView != null) {
                        filterShowView.setOldOnly(false);
                        filterShowView.refresh();
                    }
                }
            }

            @Override
            public void onPressed(View v) {
                if (v == compareButton) {
                    if (filterShowView != null) {
                        filterShowView.setOldOnly(true);
                        filterShowView.refresh();
                    }
                }
            }
        };
        longPressListener = new FilterShowViewV2.LongPressListener() {
            @Override
            public void onLongPressStart(FilterShowViewV2 view) {
                if (filterShowView != null) {
                    filterShowView.setOldOnly(true);
                    filterShowView.refresh();
                }
            }

            @Override
            public void onLongPressEnd(FilterShowViewV2 view) {
                if (filterShowView != null) {
                    filterShowView.setOldOnly(false);
                    filterShowView.refresh();
                }
            }
        };
        slideListener = slide -> onSlide(slide);
        itemClickListener = new BaseExAdapter.OnExItemListener() {
            @Override
            public void onItemClick(BaseExAdapter.ItemInfo itemInfo, int position, int subPosition) {

            }

            @Override
            public void onItemOpen(BaseExAdapter.ItemInfo itemInfo, int position, int subPosition) {
                // A head item changes blur and dark. If no effect remains, the preview falls back
                // to the old bitmap and the compare button hides; otherwise the combined effect is
                // rendered.
                if (itemInfo instanceof FilterAdapter.HeadItemInfo) {
                    selectBlur = ((FilterAdapter.HeadItemInfo) itemInfo).isSelectBlur;
                    selectDark = ((FilterAdapter.HeadItemInfo) itemInfo).isSelectDark;
                    compareEnabled = selectBlur || selectDark || (currentFilterRes != null && currentFilterRes.getAlpha() != 0 && currentFilterId != 0);
                    if (!compareEnabled) {
                        if (filterShowView != null) {
                            filterShowView.setOldOnly(true);
                            filterShowView.refresh();
                            updateCompareVisibility(false);
                        }
                    } else {
                        requestImageProcess(false, false);
                    }
                } else if (itemInfo instanceof FilterAdapter.OriginalItemInfo) {
                    Object ex = ((FilterAdapter.OriginalItemInfo) itemInfo).m_ex;
                    if (ex instanceof FilterRes2) {
                        currentFilterId = ((FilterRes2) ex).m_id;
                        currentFilterRes = (FilterRes2) ((FilterAdapter.OriginalItemInfo) itemInfo).m_ex;
                    }
                    if (seekBarVisible) {
                        showSeekBar(false);
                    }
                    updateCompareVisibility(true);
                    requestImageProcess(false, false);
                } else if (itemInfo instanceof FilterAdapter.RecommendItemInfo) {
                    Object obj = ((FilterAdapter.RecommendItemInfo) itemInfo).m_ex;
                    if (obj != null && obj instanceof ThemeFilterRes) {
                        ThemeFilterRes res = (ThemeFilterRes) obj;
                        int artId = res.m_id;
                        //跳转相应的商城页
                        HashMap<String, Object> mapTag = new HashMap<>();
                        mapTag.put("key_theme_art_id", artId);
                        if (site != null) {
                            site.openThemeIntroSite(getContext(), mapTag);
                        }
                    }
                } else if (itemInfo instanceof FilterAdapter.DownloadItemInfo) {
                    HashMap<String, Object> mapTag = new HashMap<>();
                    mapTag.put("key_res_type", ResType.FILTER);
                    if (site != null) {
                        site.openThemePageSite(getContext(), mapTag);
                    }
                } else if (itemInfo instanceof FilterAdapter.ItemInfo) {
                    // Sub-positions start at 1, so group entry subPosition - 1 is used. For
                    // example, subPosition 3 takes m_group.get(2) and id m_uris[3]. A negative
                    // subPosition only closes the seek bar, and 0 does nothing.
                    if (subPosition > 0) {
                        FilterAdapter.ItemInfo info = ((FilterAdapter.ItemInfo) itemInfo);
                        int tmpId = info.m_uris[subPosition];
                        if (info.m_ex instanceof FilterGroupRes2) {
                            FilterGroupRes2 res = (FilterGroupRes2) info.m_ex;
                            if (res.m_group != null) {
                                int index = subPosition - 1;
                                if (index >= 0 && index < res.m_group.size()) {
                                    FilterRes2 tmpRes = res.m_group.get(index);
                                    if (tmpRes != null) {
                                        currentFilterRes = tmpRes;
                                        updateSeekBar();
                                    }
                                }
                            }
                            if (randomMode) {
                                showSeekBar(false);
                                requestImageProcess(false, false);
                            } else {
                                // Tapping the filter that is already current toggles the seek bar
                                // instead of re-rendering. currentFilterId is updated only after
                                // this comparison, and that ordering makes the toggle possible.
                                if (currentFilterId == tmpId) {
                                    showSeekBar(!seekBarVisible);
                                } else {
                                    requestImageProcess(false, false);
                                }
                            }
                            currentFilterId = tmpId;
                        }

                    } else if (subPosition < 0) {
                        if (seekBarVisible) {
                            showSeekBar(false);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(BaseExAdapter.ItemInfo itemInfo, int position, int childIndex) {

            }

            @Override
            public void onItemPressed(AbsAdapter.ItemInfo itemInfo, int i) {

            }

            @Override
            public void onItemReleased(AbsAdapter.ItemInfo itemInfo, int i) {

            }

            @Override
            public void onItemSelected(AbsAdapter.ItemInfo itemInfo, int i) {

            }
        };
    }

    /**
     * With inResult true, compareEnabled is recomputed. For example, blur off, dark off, filter id
     * 5 with alpha 0 gives false. With false, the current flag is only applied to the button.
     */
    private void updateCompareVisibility(boolean inResult) {
        if (inResult) {
            compareEnabled = selectBlur || selectDark || (currentFilterRes != null && currentFilterRes.getAlpha() != 0 && currentFilterId != 0);
        }
        if (compareButton != null) {
            compareButton.setVisibility(compareEnabled ? VISIBLE : GONE);
        }
    }

    /**
     * The processor works on the background looper and posts results to a Handler on the main
     * looper. Every view update in handleImageMessage therefore happens on the UI thread.
     */
    private void initImageThread() {
        imageThread = new HandlerThread("image_thread");
        imageThread.start();
        imageHandler = new Handler(Looper.getMainLooper(), msg -> handleImageMessage(msg));
        imageProcessor = new PortraitMessageHandler(imageThread.getLooper(), getContext(), imageHandler);
    }

}
