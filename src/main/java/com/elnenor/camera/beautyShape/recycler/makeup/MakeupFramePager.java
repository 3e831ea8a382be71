/*
 * Builds the makeup panel: a horizontal list of makeup items with one shared seek bar stacked
 * above it, which slide down into view or back up together. initData must run before initView,
 * because it creates the listeners and the adapter that the list and the seek bar are wired to. A
 * list click finds the chosen item, reads its current and default strength from
 * BeautyShapeManager, reconfigures the seek bar, slides the panel in or out and reports the choice
 * through shapeCallback. Seek bar drags go back through onSeekBarTouch and notifySeekChanged to
 * the same callback, and selMakeupId is the selection state shared with the adapter.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.beauty.shape.ItemData;

import app.theme.ThemeColors;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.camera.beautyShape.BaseFramePager;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.ShapeDataCallback;
import com.elnenor.camera.beautyShape.StylePagerInfo;
import com.elnenor.camera.beautyShape.StyleSeekCallback;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 美妆 FramePager
 * <p>
 * 包含美妆列表（recycler）与 SeekBar，两者可一起滑入或收回。
 */
public class MakeupFramePager extends BaseFramePager {

    /**
     * Created in initData; initView and every listener, getter and refresh below read it.
     */
    private MakeupAdapter adapter;
    /**
     * Built in initListeners and handed to the adapter; applyCurrentSelection calls it directly,
     * so it needs onClose not to have cleared it yet.
     */
    private MakeupAdapter.MakeupListener adapterListener;
    /**
     * Given to each seek bar in getSeekBar; it forwards every touch to onSeekBarTouch.
     */
    private ValueChangeListener<HorLineSeekBar> valueChangeListener;
    /**
     * Makeup type reported to the adapter through getStyleId and by getSelMakeupsShadowId; a click
     * on type 35, a reset, or resetSelection sets it back to 35.
     */
    private int selMakeupId = 35; // 默认类型 35

    // 美妆列表，初始处于收起位置（translationY 为负值）
    private MakeupRecyclerView recyclerView;
    // 共用的 SeekBar，位于 recyclerView 上方
    private HorLineSeekBar seekBar;
    // 收起时的 translationY（负值，向上偏移）
    private int recyclerHiddenY;
    /**
     * Collapsed offset of the seek bar, equal to minus its own layout height of 140 scaled units,
     * so when collapsed it sits wholly above the pager's top edge.
     */
    private int seekBarHiddenY;
    // 三种 SeekBar 配置：normal / shape（类型 26、27）/ dim，在 initConfigs 中创建并缓存
    private SeekBarConfig normalConfig;
    /**
     * Used only when the item type is 26 or 27; it draws a three-colour track instead of a
     * single-colour one.
     */
    private SeekBarConfig shapeConfig;
    /**
     * Chosen whenever updateSeekBar is called with isSwitch false; its range starts at 0 and it
     * shows no plus sign.
     */
    private SeekBarConfig dimConfig;

    /**
     * Only passes its arguments to the base pager; the adapter and views are built later by
     * initData and initView.
     */
    public MakeupFramePager(@NonNull Context context, StylePagerInfo pagerInfo) {
        super(context, pagerInfo);
    }

    @Override
    public void initData() {
        // Listeners come first because the adapter is given adapterListener on the next lines and
        // getSeekBar later reads valueChangeListener.
        initListeners();
        MakeupParams params = new MakeupParams();
        // Tab 0 marks the selected style that refreshTheme later keeps in step with the tab.
        params.setSelected(pagerInfo.getTab() == 0);
        adapter = new MakeupAdapter(params);
        adapter.setListener(adapterListener);
    }

    @Override
    public void initView(@NonNull FrameLayout container) {
        // Configs are built before any view, so that updateSeekBar and refreshTheme find them
        // ready.
        initConfigs();

        // Collapsed list offset: the list's top margin is 140 scaled units, so when collapsed its
        // top sits at 140 - 42 = 98, under the hidden seek bar.
        recyclerHiddenY = DimensionScaler.fitHeight1920Ratio(-42);
        // SeekBar 收起时的偏移
        seekBarHiddenY = DimensionScaler.fitHeight1920Ratio(-140);

        recyclerView = new MakeupRecyclerView(getContext());
        // 默认处于收起位置
        recyclerView.setTranslationY(recyclerHiddenY);
        addView(recyclerView, buildRecyclerLp());
        adapter.attachRecyclerView(recyclerView);
        // Turning off change animations and their duration makes notifyItemChanged redraw the
        // selected item at once instead of cross-fading it.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Item spacing comes from the adapter's config, which is why the adapter must already
        // exist here.
        recyclerView.addItemDecoration(new ListItemDecoration(adapter.config.spacing, 1));
        // Equal side padding with clipToPadding off lets the first and last items scroll into the
        // padding rather than being clipped at it.
        recyclerView.setPadding(DimensionScaler.fitHeight1920Ratio(56), 0, DimensionScaler.fitHeight1920Ratio(56), 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        seekBar = getSeekBar();
        // Tag 17 marks the dim config; onSeekBarTouch reads the tag back to tell callbacks whether
        // a normal or shape config is active.
        seekBar.setTag(17);
        seekBar.setTranslationY(seekBarHiddenY);
        addView(seekBar, buildSeekBarLp());
    }

    // ==================== SeekBar 创建与配置 ====================

    private HorLineSeekBar getSeekBar() {
        // Every seek bar built here shares the one valueChangeListener, so its touches always
        // reach onSeekBarTouch.
        HorLineSeekBar seekBar = new HorLineSeekBar(getContext());
        seekBar.setValueChangeListener(valueChangeListener);
        return seekBar;
    }

    /**
     * 按当前美妆类型选择并更新 SeekBar 配置。
     *
     * @param isSwitch         为 true 时使用 normal/shape 配置，否则使用 dim 配置
     * @param paramsVal        当前选中值
     * @param defaultParamsVal 默认值
     * @param type             当前美妆类型
     */
    private void updateSeekBar(boolean isSwitch, float paramsVal, float defaultParamsVal, int type) {
        // A non-zero list offset means the panel is collapsed; a seek bar created here then starts
        // hidden as well, so both stay in the same state for animateRecycler.
        boolean notSelRecycler = recyclerView.getTranslationY() != 0;
        // 首次创建 seekBar
        if (seekBar == null) {
            seekBar = getSeekBar();
            seekBar.setTag(isSwitch ? 18 : 17);
            seekBar.setTranslationY(notSelRecycler ? seekBarHiddenY : 0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.screenWidth, DimensionScaler.fitHeight1920Ratio(140));
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            addView(seekBar, lp);
        }

        // 动态切换 SeekBar 配置
        SeekBarConfig config = seekBar.getConfig();
        if (isSwitch) {
            // Types 26 and 27 take shapeConfig; every other switchable type takes normalConfig.
            if (type != 26 && type != 27) {
                if (config != normalConfig) {
                    applyConfigStrength(normalConfig, defaultParamsVal);
                    seekBar.setConfig(normalConfig);
                } else {
                    applyConfigStrength(config, defaultParamsVal);
                }
            } else {
                if (config != shapeConfig) {
                    applyConfigStrength(shapeConfig, defaultParamsVal);
                    seekBar.setConfig(shapeConfig);
                } else {
                    applyConfigStrength(config, defaultParamsVal);
                }
            }
            seekBar.setTag(18);
        } else {
            if (config != dimConfig) {
                applyConfigStrength(dimConfig, defaultParamsVal);
                seekBar.setConfig(dimConfig);
            } else {
                applyConfigStrength(config, defaultParamsVal);
            }
            seekBar.setTag(17);
        }

        // The value is set after the config, so it is placed on the range of the config that is
        // now active.
        seekBar.setSelectedValue(paramsVal);
        seekBar.refresh();
    }

    /**
     * 初始化三种 SeekBarConfig：
     * - normalConfig：范围 -5~5
     * - shapeConfig：范围 -5~5，渐变色线条（类型 26、27）
     * - dimConfig：范围 0~10
     */
    private void initConfigs() {
        // Tab 0 picks white labels and a white track at alpha 51 of 255; any other tab picks black
        // labels and a 0xFFD1D1D1 track, the same choice refreshTheme makes later.
        int tab = pagerInfo.getTab();

        // ---- 1. normalConfig ----
        SeekBarConfigBase normalBase = SeekBarConfigFactory.create(0);
        // The config is filled in only when the factory returns a SeekBarConfig; otherwise
        // normalConfig stays null, which applyConfigStrength and refreshTheme both check for.
        if (normalBase instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.shape = 1;
            thumb.alignment = 0;
            thumb.color = ThemeColors.getMutedColor();
            thumb.width = 3;
            thumb.cornerRadius = DimensionScaler.fitHeight1080(3);
            thumb.radius = DimensionScaler.fitHeight1080(6);
            thumb.height = DimensionScaler.fitHeight1920Ratio(18);

            SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.fillMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.gradientMode = 0;

            SeekBarConfig.TickStyle tick = new SeekBarConfig.TickStyle();
            tick.fillMode = 0;
            tick.color = ThemeColors.getMutedColor();
            tick.drawType = 0;
            tick.width = 1;
            tick.height = DimensionScaler.fitHeight1920Ratio(6);

            SeekBarConfig.LineStyle line = new SeekBarConfig.LineStyle();
            // -1 is opaque white as an ARGB int, so this yields white with alpha 51.
            line.colors = new int[]{tab == 0 ? ColorUtils.setAlphaComponent(-1, 51) : 0xFFD1D1D1};
            line.color = ThemeColors.getMutedColor();
            line.width = DimensionScaler.fitHeight1920Ratio(5);

            SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            label.color = tab == 0 ? 0xFFFFFFFF : 0xFF000000;

            SeekBarConfig normal = (SeekBarConfig) normalBase;
            normal.thumb = thumb;
            normal.dot = dot;
            normal.track = line;
            normal.label = label;
            normal.tick = tick;
            // Range -5 to 5 with a plus sign, so positive values are labelled with a leading plus.
            normal.minValue = -5;
            normal.maxValue = 5;
            normal.spacing = 4.0f;
            normal.roundValues = 1;
            normal.padding = DimensionScaler.fitHeight1080(90);
            normal.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            normal.showTrack = true;
            normal.showValue = true;
            normal.showPlusSign = true;
            normal.showTick = true;
            normalConfig = normal;
        }

        // ---- 2. shapeConfig（26/27） ----
        SeekBarConfigBase shapeBase = SeekBarConfigFactory.create(0);
        // Same thumb, label and range as normalConfig; it differs in its fill modes, gradient
        // track colours and hidden track line.
        if (shapeBase instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.shape = 1;
            thumb.alignment = 0;
            thumb.color = ThemeColors.getMutedColor();
            thumb.width = 3;
            thumb.cornerRadius = DimensionScaler.fitHeight1080(3);
            thumb.radius = DimensionScaler.fitHeight1080(6);
            thumb.height = DimensionScaler.fitHeight1920Ratio(18);

            SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            // Fill mode 1 for dot and tick and no colour of their own, unlike normalConfig.
            dot.fillMode = 1;
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.gradientMode = 0;

            SeekBarConfig.TickStyle tick = new SeekBarConfig.TickStyle();
            tick.fillMode = 1;
            tick.drawType = 0;
            tick.width = 1;
            tick.height = DimensionScaler.fitHeight1920Ratio(6);

            SeekBarConfig.LineStyle line = new SeekBarConfig.LineStyle();
            // Track colours listed in order along the bar.
            line.colors = new int[]{0xFFE8251B, 0xFFFFB5B4, 0xFFE30C4C};
            line.color = ThemeColors.getMutedColor();
            line.width = DimensionScaler.fitHeight1920Ratio(5);

            SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            label.color = tab == 0 ? 0xFFFFFFFF : 0xFF000000;

            SeekBarConfig shape = (SeekBarConfig) shapeBase;
            shape.thumb = thumb;
            shape.dot = dot;
            shape.tick = tick;
            shape.track = line;
            shape.label = label;
            shape.minValue = -5;
            shape.maxValue = 5;
            shape.spacing = 4.0f;
            shape.roundValues = 1;
            shape.padding = DimensionScaler.fitHeight1080(90);
            shape.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            // showTick is not set here; applyConfigStrength switches it on when there is a
            // non-zero default.
            shape.showTrack = false;
            shape.showValue = true;
            shape.showPlusSign = true;
            shapeConfig = shape;
        }

        // ---- 3. dimConfig ----
        SeekBarConfigBase dimBase = SeekBarConfigFactory.create(0);
        // Dim config: range 0 to 10, a thumb of shape 0 with width 0, and no plus sign, because
        // its values are never negative.
        if (dimBase instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.shape = 0;
            thumb.alignment = 0;
            thumb.color = 0xFFFFFFFF;
            thumb.width = 0;

            SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.fillMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.gradientMode = 0;

            SeekBarConfig.LineStyle line = new SeekBarConfig.LineStyle();
            line.colors = new int[]{tab == 0 ? ColorUtils.setAlphaComponent(-1, 51) : 0xFFD1D1D1};
            line.color = ThemeColors.getMutedColor();
            line.width = DimensionScaler.fitHeight1920Ratio(5);

            SeekBarConfig.TickStyle tick = new SeekBarConfig.TickStyle();
            tick.fillMode = 0;
            tick.color = ThemeColors.getMutedColor();
            tick.drawType = 0;
            tick.width = 1;
            tick.height = DimensionScaler.fitHeight1920Ratio(6);

            SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            label.color = tab == 0 ? 0xFFFFFFFF : 0xFF000000;

            SeekBarConfig dim = (SeekBarConfig) dimBase;
            dim.thumb = thumb;
            dim.dot = dot;
            dim.track = line;
            dim.tick = tick;
            dim.label = label;
            dim.minValue = 0;
            dim.maxValue = 10;
            dim.spacing = 4.0f;
            dim.roundValues = 1;
            dim.padding = DimensionScaler.fitHeight1080(90);
            dim.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            dim.showTrack = true;
            dim.showValue = true;
            dim.showPlusSign = false;
            dimConfig = dim;
        }
    }

    /**
     * 按默认值设置 SeekBarConfig：默认值非 0 时显示默认值刻度，并写入刻度位置。
     */
    private void applyConfigStrength(SeekBarConfig config, float value) {
        // A null config is ignored. Example: a default of 2 turns the tick on at 2; a default of 0
        // hides it, so items with no stored default show no tick.
        if (config != null) {
            config.showTick = value != 0;
            if (config.tick != null) {
                config.tick.value = value;
            }
        }
    }

    // ==================== 监听器 ====================

    private void initListeners() {
        // Every seek bar event goes to onSeekBarTouch; paramsVal is passed through but not used
        // there.
        valueChangeListener = (view, sVal, paramsVal, event) -> {
            onSeekBarTouch(view, sVal, paramsVal, event);
        };
        adapterListener = new MakeupAdapter.MakeupListener() {
            // Full refresh used after a reset when no collapse animation was started.
            private void refreshAdapter() {
                if (MakeupFramePager.this.adapter != null) {
                    MakeupFramePager.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClick(AbsAdapter.ItemInfo info, int pos) {
                // A plain item click is handled as a sub-item click with subPos -1, which only the
                // MakeupItemInfo branch can resolve.
                onSubItemClick((BaseExAdapter.ItemInfo) info, pos, -1);
            }

            @Override
            public void onSubItemClick(BaseExAdapter.ItemInfo parent, int pos, int subPos) {
                // The clicked entry comes from the item's m_ex: an ItemData.Item for a
                // MakeupItemInfo, or the element at subPos of an ArrayList for a plain ItemInfo.
                ItemData.Item entry = null;
                if (parent instanceof MakeupAdapter.MakeupItemInfo) {
                    Object mExInfo = ((MakeupAdapter.MakeupItemInfo) parent).m_ex;
                    if (mExInfo instanceof ItemData.Item) {
                        entry = (ItemData.Item) mExInfo;
                    }
                } else if (parent instanceof MakeupAdapter.ItemInfo) {
                    Object mExInfo = ((MakeupAdapter.ItemInfo) parent).m_ex;
                    // subPos must be above 0 and below the list size; index 0, -1 or anything out
                    // of range leaves entry null and the click does nothing.
                    if (subPos > 0 && mExInfo instanceof ArrayList) {
                        ArrayList<ItemData.Item> args = (ArrayList<ItemData.Item>) mExInfo;
                        if (subPos < args.size()) {
                            entry = args.get(subPos);
                        }
                    }
                }
                if (entry != null) {
                    int tmpType = entry.id;
                    // Null args means the manager holds no temporary arguments for this type,
                    // which selects the reset branch below.
                    MakeUpsArgs.MakeUpArgs args = BeautyShapeManager.getInstance().getTempMakeUpsArgs(tmpType);
                    IBeautyShapeDataImpl dataImpl = BeautyShapeManager.getInstance().getTempShapeData();
                    if (args != null) {
                        // Face types take the normal or shape config (isSwitch true); all others
                        // take the dim config.
                        boolean sWitch = BeautyUtils.isFaceType(tmpType);
                        // 更新 SeekBar
                        float sVal;
                        // Current strength is converted to the seek bar's UI scale before it is
                        // shown.
                        sVal = args.getUI4Value(args.getStrength());
                        MakeUpsArgs.MakeUpArgs cargs = null;
                        float defaultParamsVal = 0.0f;
                        BaseShapeData mineMakeupsData = BeautyShapeManager.getInstance().getMineMakeUpsData();
                        if (mineMakeupsData != null) {
                            cargs = BeautyShapeManager.findArgsByShapeType(mineMakeupsData.getData(), tmpType);
                        }
                        // Default strength comes from the saved "mine" makeups data for the same
                        // type; when there is none, 0 is used and the default tick is hidden.
                        defaultParamsVal = cargs != null ? cargs.getUI4Value(cargs.getStrength()) : 0.0f;
                        updateSeekBar(sWitch, sVal, defaultParamsVal, tmpType);

                        boolean isSelRecycler = true;
                        // Type 35 collapses the panel; any other type slides it in.
                        // animateRecycler ignores the call when the panel is already in the
                        // requested state.
                        if (tmpType == 35) {
                            isSelRecycler = false;
                        }
                        animateRecycler(isSelRecycler, null);

                        // 美妆类型切换
                        if (tmpType == 30 || tmpType == 31 ||
                                tmpType == 32 || tmpType == 33 ||
                                tmpType == 35) {
                            BeautyShapeManager.getInstance().setMakeUpsType(tmpType);
                            selMakeupId = tmpType;
                            adapter.notifyItemChanged(pos);
                        }
                    } else {
                        // Reset path: defaults are restored, type 35 is made active and the panel
                        // collapses, with the list refreshed when the collapse animation ends.
                        BeautyShapeManager.getInstance().resetMakeUpsToDefault();
                        selMakeupId = 35;
                        BeautyShapeManager.getInstance().setMakeUpsType(35);
                        boolean anim = animateRecycler(false, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (MakeupFramePager.this.adapter != null) {
                                    MakeupFramePager.this.adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // When no animation starts, because the panel is already collapsed or
                        // mid-animation, the refresh is posted after 120 ms, the same length as
                        // the animation.
                        if (!anim) {
                            postDelayed(() -> {
                                refreshAdapter();
                            }, 120);
                        }
                    }

                    // 更新全部美妆数据
                    if (dataImpl instanceof ShapeData2) {
                        ((ShapeData2) dataImpl).updateAllMakeupsData(args);
                        // Runs on both paths, so args is null here after a reset; the loaded data
                        // is then passed on through a ShapeDataCallback.
                        if (shapeCallback instanceof ShapeDataCallback) {
                            ((ShapeDataCallback) shapeCallback).onDataLoaded(-1, dataImpl);
                        }
                    }
                    // 回调美妆UI
                    if (shapeCallback instanceof StyleSeekCallback) {
                        ((StyleSeekCallback) shapeCallback).onItemSelected(entry, pos, subPos);
                    }
                }
            }

            @Override
            public boolean isTipShown(ItemData.Item entry, int pos) {

                // Types 35 and 36 and a null entry never show a tip; any other item shows one when
                // the manager reports a strength for its id.
                if (entry == null || entry.id == 36 || entry.id == 35) {
                    return false;
                }
                return BeautyShapeManager.getInstance().hasStrength(entry.id);
            }

            @Override
            public int getStyleId() {
                return selMakeupId;
            }

            @Override
            public int getSubIndex(BaseExAdapter.ItemInfo info) {
                // Always -1, so the adapter is given no sub-index from this pager.
                return -1;
            }
        };
    }

    /**
     * SeekBar 触摸事件回调
     * @param view  SeekBar 自己
     * @param sVal      当前值
     * @param paramsVal 未使用
     * @param event     触摸事件
     */
    private void onSeekBarTouch(HorLineSeekBar view, float sVal, float paramsVal, MotionEvent event) {
        // Tag 18 means a normal or shape config is active and 17 the dim config, as set in
        // updateSeekBar.
        boolean isSwitch = (int) view.getTag() == 18;
        // Masking drops the pointer-index bits, so multi-touch actions compare as their base
        // action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // 抬起/取消/外部事件视为滑动结束
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_OUTSIDE) {
            notifySeekChanged(view, sVal, false, isSwitch);
        } else {
            notifySeekChanged(view, sVal, true, isSwitch);
        }
    }

    /***
     * 参数改变，通知美妆控制
     * @param view  SeekBar引用
     * @param curVal 当前值
     * @param isUIEnable  滑动是否结束（结束后列表可再次响应触摸）
     * @param switchVal 是否使用 normal/shape 配置
     */
    private void notifySeekChanged(HorLineSeekBar view, float curVal, boolean isUIEnable, boolean switchVal) {
        // The list ignores touches while the bar is dragged and takes them again when the drag
        // ends.
        if (recyclerView != null) {
            recyclerView.setUienable(isUIEnable);
        }
        MakeupAdapter adapter = this.adapter;
        // The reported entry is picked by the adapter's selected position plus its pending
        // sub-position, the same lookup getCurrentSelInfo uses.
        ItemData.Item info = adapter.getEntry(adapter.getSelectedPosition2(), this.adapter.getPendingPosition());
        if (shapeCallback instanceof StyleSeekCallback) {
            ((StyleSeekCallback) shapeCallback).onSeekValueChanged(info, curVal, switchVal, isUIEnable);
        }
        // The selected list item is redrawn only once, when the drag ends, not on every move
        // event.
        if (isUIEnable) {
            if (this.adapter != null) {
                this.adapter.notifyItemChanged(this.adapter.getSelectedPosition2());
            }
        }
    }

    // ==================== 布局参数 ====================

    private FrameLayout.LayoutParams buildRecyclerLp() {
        // The list is 212 scaled units tall and starts 140 below the top, right under the 140-tall
        // seek bar.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(212));
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = DimensionScaler.fitHeight1920Ratio(140);
        return lp;
    }

    private FrameLayout.LayoutParams buildSeekBarLp() {
        // The seek bar spans the full screen width and is top-aligned above the list.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.screenWidth, DimensionScaler.fitHeight1920Ratio(140));
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    @Override
    public void onHide() {
        // Hiding the pager also closes it, so its bitmaps are released and its listener fields
        // cleared.
        super.onHide();
        onClose();
    }

    @Override
    public void refreshTheme() {
        // The cached configs are changed in place, so the bar picks up the new colours after
        // refresh; shapeConfig keeps its gradient track and changes only its thumb and label
        // colours.
        int tab = pagerInfo.getTab();
        if (normalConfig != null) {
            normalConfig.track.colors = new int[]{tab == 0 ? ColorUtils.setAlphaComponent(-1, 51) : 0xFFD1D1D1};
            normalConfig.label.color = tab == 0 ? 0xFFFFFFFF : 0xFF000000;
        }
        if (shapeConfig != null) {
            shapeConfig.thumb.color = tab == 0 ? 0xFFFFFFFF : ThemeColors.getMutedColor();
            shapeConfig.label.color = tab == 0 ? 0xFFFFFFFF : 0xFF000000;
        }
        if (dimConfig != null) {
            dimConfig.track.colors = new int[]{tab == 0 ? ColorUtils.setAlphaComponent(-1, 51) : 0xFFD1D1D1};
            dimConfig.label.color = tab == 0 ? 0xFFFFFFFF : 0xFF000000;
        }
        if (seekBar != null) {
            seekBar.refresh();
        }
        if (adapter != null) {
            // The adapter's selected style follows the tab, then every item is rebound with it.
            adapter.getCallback().setSelected(tab == 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 before initData has created the adapter.
     */
    public int getCurrentSelIndex() {
        if (adapter != null) {
            return adapter.getSelectedPosition2();
        }
        return -1;
    }

    /**
     * Uses the same position and pending sub-position lookup as notifySeekChanged; null before the
     * adapter exists.
     */
    public ItemData.Item getCurrentSelInfo() {
        if (adapter != null) {
            return adapter.getEntry(adapter.getSelectedPosition2(), adapter.getPendingPosition());
        }
        return null;
    }

    public int getSelMakeupsShadowId() {
        return selMakeupId;
    }

    // ==================== 滑动动画 ====================
    private boolean animating;

    /**
     * show 为 true 且列表与 SeekBar 都处于收起位置时，两者滑入；
     * show 为 false 且两者都已滑入时，两者滑回收起位置。
     *
     * @param show 是否滑入
     * @return 是否启动了动画
     */
    public boolean animateRecycler(boolean show, AnimatorListenerAdapter listener) {
        // Each flag is true while its view is offset from 0, that is collapsed; a missing view
        // counts as false.
        boolean isRecShow = (recyclerView != null) ? (recyclerView.getTranslationY() != 0) : false;
        boolean isSBShow = (seekBar != null) ? (seekBar.getTranslationY() != 0) : false;

        // Slide in only when both views are collapsed, no animation is running and show is true.
        // Any mixed or already-open state falls through and returns false.
        if (isRecShow && isSBShow && !animating && show) {
            // 滑入
            ObjectAnimator recyclerAnim = ObjectAnimator.ofFloat(recyclerView, "translationY", recyclerHiddenY, 0);
            ObjectAnimator sbAnim = ObjectAnimator.ofFloat(seekBar, "translationY", seekBarHiddenY, 0);
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(recyclerAnim, sbAnim);
            animSet.setDuration(120);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The seek bar is made visible at start, because a previous collapse leaves it
                    // GONE.
                    animating = true;
                    if (seekBar != null) {
                        seekBar.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            animSet.start();
            return true;
        } else if (!isRecShow && !isSBShow && !animating && !show) {
            // 收回
            ObjectAnimator recyclerAnim = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, recyclerHiddenY);
            ObjectAnimator sbAnim = ObjectAnimator.ofFloat(seekBar, "translationY", 0, seekBarHiddenY);
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(recyclerAnim, sbAnim);
            animSet.setDuration(120);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (seekBar != null) {
                        // After sliding up the seek bar is also set GONE, so it takes no touches
                        // while hidden.
                        seekBar.setVisibility(View.GONE);
                    }

                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            animSet.start();
            return true;
        }
        // False lets callers such as the reset path fall back to their own delayed refresh.
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
        if (seekBar != null) {
            // Releases the seek bar's bitmaps; the adapter and views are kept, and only the two
            // listener fields are cleared.
            seekBar.releaseBitmaps();
        }
        adapterListener = null;
        valueChangeListener = null;
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetSelection() {
        selMakeupId = 35;
        if (adapter != null) {
            // Expands item 36 in the adapter and collapses the panel; the manager's makeup type is
            // not touched here.
            adapter.expandItemByUriWithFlags(36, true, true, false);
        }
        animateRecycler(false, null);
    }

    @Override
    public void setData(HashMap<String, Object> params) {
        super.setData(params);
        // Only an ArrayList stored under the makeup-item key is used; a missing key, a null map or
        // any other type leaves the adapter as it is.
        ArrayList data = null;
        // 放在 params 里的数据，解析成Adapter可用的数据
        Object mObject = params != null ? params.get("bundle_key_data_makeup_item") : null;
        if (mObject != null && mObject instanceof ArrayList) {
            data = (ArrayList) mObject;
        }
        if (adapter != null && data != null) {
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
            // A frame id of -1 means no item to expand; otherwise that item is expanded when the
            // data loads.
            if (pagerInfo != null && pagerInfo.getFrameId() != -1) {
                adapter.expandItemByUriWithFlags(pagerInfo.getFrameId(), true, true, false);
            }
            // 如果外部有带入默认选中的化妆项目
            if (pagerInfo != null && pagerInfo.getStyleId() != -1) {
                selMakeupId = pagerInfo.getStyleId();
            }
        }
    }

    /**
     * Replays a click on the adapter's current selection, so the seek bar, panel state and
     * callbacks follow the stored selection again.
     */
    public void applyCurrentSelection(boolean isanime) {
        if (adapter != null) {
            AbsAdapter.ItemInfo itemInfo = adapter.getItem(adapter.getSelectedPosition2());
            if (itemInfo != null) {
                // Item 36 starts no click; its selection is cleared only when isanime is false.
                if (itemInfo.m_uri == 36) {
                    if (!isanime) {
                        adapter.clearSelection2();
                    }
                } else if (itemInfo.m_uri == 29) {
                    // For item 29 a pending sub-position above 0 is replayed as a sub-item click,
                    // otherwise as a plain item click.
                    if (adapter.getPendingPosition() > 0) {
                        adapterListener.onSubItemClick((BaseExAdapter.ItemInfo) itemInfo, adapter.getSelectedPosition2(), adapter.getPendingPosition());
                    } else {
                        adapterListener.onItemClick(itemInfo, adapter.getSelectedPosition2());
                    }
                } else {
                    adapterListener.onItemClick(itemInfo, adapter.getSelectedPosition2());
                }
            }
        }
    }

    @Override
    public String getFramePagerTAG() {
        return "MakeupFramePager";
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * A RecyclerView whose touch handling can be switched off while the seek bar is being dragged.
     */
    public static class MakeupRecyclerView extends RecyclerView {

        private boolean uiEnabled = true;

        public MakeupRecyclerView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // When disabled, the short-circuit skips super entirely and returns false, so the
            // event is not handled by the list or its children.
            return uiEnabled && super.dispatchTouchEvent(ev);
        }

        public void setUienable(boolean b) {
            uiEnabled = b;
        }
    }

}
