/*
 * Builds a style page: a horizontal list of style items, with a seek bar that slides in over it,
 * and relays choices and seek values to the shared shapeCallback when that callback is a
 * StyleItemCallback. initData must run before initView, because initView hands the adapter its
 * recycler and the bar takes the value listener made in initListeners. Picking an item slides the
 * bar in or out through slideSeekBar and resets its thumb to the style's default, and dragging
 * reports the value for the selected item. setData fills the list from the data map and, when
 * pagerInfo holds saved values, restores them after a delay. slideSeekBar and isSeekBarShown read
 * state only from the two views' translationY.
 */
package com.elnenor.camera.beautyShape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.beauty.shape.ItemData;
import app.theme.ThemeColors;

import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.beauty.data.base.ShapeConfig;
import com.elnenor.camera.beautyShape.recycler.StyleFrameAdapter;
import com.elnenor.camera.beautyShape.recycler.StyleItemState;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 风格设置
 */
public class StyleFramePager extends BaseFramePager
{
    /** 风格条目点击 */
    private StyleFrameAdapter.ItemClickListener itemClickListener;
    /**
     * Created in initListeners; getSeekBar attaches it to each new bar, so it must exist first.
     */
    private ValueChangeListener<HorLineSeekBar> valueListener;
    /**
     * Created in initData; initView calls setRecyclerView on it, so initData has to run before
     * initView.
     */
    private StyleFrameAdapter adapter;
    private RecyclerView recycler;
    private HorLineSeekBar seekBar;
    private SeekBarConfig seekConfig;
    /**
     * These are the list's translation while the bar is shown and the bar's translation while
     * hidden; initView sets both, the bar's to minus its own 140-unit height so it sits above its
     * slot.
     */
    private int recyclerOffset;
    private int seekBarOffset;
    /**
     * Set from an animation's start until its end; slideSeekBar starts nothing while it is true.
     */
    private boolean animating = false;

    public StyleFramePager(@NonNull Context context, StylePagerInfo info) {
        super(context, info);
    }

    /**
     * Switches the bar to seekConfig if it holds another config, stores value as the tick, resets
     * the tag to 17, places the thumb at centerValue and redraws. Item clicks pass the style's
     * default for both arguments, and restoreStyle passes the saved current value and tick.
     */
    private void applySeekBar(float centerValue, float value) {
        if (seekBar != null) {
            SeekBarConfig config = seekBar.getConfig();
            if (config != seekConfig) {
                seekBar.setConfig(seekConfig);
            }
            if (config != null && config.tick != null) {
                // 设置刻度值。
                config.tick.value = value;
            }
            // 重置tag。
            seekBar.setTag(17);
            // 重置滑动条滑块位置。
            seekBar.setSelectedValue(centerValue);
            seekBar.refresh();
        }
    }

    /**
     * 初始化监听。
     */
    private void initListeners() {
        this.itemClickListener = new StyleFrameAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ItemData.Info styleInfo, int position, int operation, boolean byUser) {
                if (styleInfo != null) {
                    Object data = styleInfo.data;
                    final ShapeConfig shape;
                    if (data instanceof ShapeConfig) {
                        shape = (ShapeConfig) data;
                    } else {
                        shape = null;
                    }
                    int styleId = styleInfo.id;
                    // Ids 16 and 9 are the no-style items: the bar collapses and no value is
                    // applied.
                    if (styleId == 16 || styleId == 9) {
                        // 无风格，滑动收起滑动条。
                        slideSeekBar(false, null);
                    } else {
                        // 选中其他风格，显示滑动条并应用数值。
                        boolean processed = slideSeekBar(true, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (shape != null) {
                                    applySeekBar(shape.getDefaultValue(), shape.getDefaultValue());
                                }
                            }
                        });
                        if (!processed && shape != null) {
                            applySeekBar(shape.getDefaultValue(), shape.getDefaultValue());
                        }
                    }
                }
                ShapeCallback callback = StyleFramePager.this.shapeCallback;
                // Only user clicks reach the callback; a selection made in code, with byUser
                // false, only moves the bar.
                if (callback instanceof StyleItemCallback && byUser) {
                    ((StyleItemCallback) callback).onStyleItemClicked(styleInfo, position, operation);
                }
            }
        };
        valueListener = (sb, value, progress, event) -> onSeekTouch(sb, value, progress, event);
    }

    /**
     * Builds seekConfig only when the factory returns a SeekBarConfig; otherwise seekConfig stays
     * null. The range is 0 to 10, starting at 5, with roundValues 1; track and label colors depend
     * on whether the tab is 0, and updateColors repeats that choice.
     */
    private void initSeekConfig() {
        boolean male = pagerInfo.getTab() == 0;
        SeekBarConfigBase config = SeekBarConfigFactory.create(0);
        if (config instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle ts = new SeekBarConfig.ThumbStyle();
            ts.alignment = 0;
            ts.drawType = 0;
            ts.shape = 0;
            SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.gradientMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.fillMode = 0;
            SeekBarConfig.LineStyle track = new SeekBarConfig.LineStyle();
            // Tab 0 uses white at alpha 51 of 255, about 20 percent; other tabs use a fixed light
            // gray.
            track.colors = new int[] { male ? ColorUtils.setAlphaComponent(Color.WHITE, 51) : 0xFFD1D1D1 };
            track.color = ThemeColors.getMutedColor();
            track.width = DimensionScaler.fitHeight1920Ratio(5);
            SeekBarConfig.TickStyle tick = new SeekBarConfig.TickStyle();
            tick.fillMode = 0;
            tick.color = ThemeColors.getMutedColor();
            tick.drawType = 0;
            tick.shape = 1;
            tick.radius = DimensionScaler.fitHeight1920Ratio(6);
            SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            label.color = male ? Color.WHITE : Color.BLACK;

            SeekBarConfig styleSeekConfig = (SeekBarConfig) config;
            styleSeekConfig.thumb = ts;
            styleSeekConfig.dot = dot;
            styleSeekConfig.tick = tick;
            styleSeekConfig.track = track;
            styleSeekConfig.label = label;
            styleSeekConfig.minValue = 0f;
            styleSeekConfig.maxValue = 10f;
            styleSeekConfig.value = 5f;
            styleSeekConfig.roundValues = 1;
            styleSeekConfig.padding = DimensionScaler.fitHeight1080(90);
            styleSeekConfig.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            styleSeekConfig.showTrack = true;
            styleSeekConfig.showValue = true;
            styleSeekConfig.showPlusSign = false;
            this.seekConfig = styleSeekConfig;
        }
    }

    /**
     * Builds a new bar on each call, wired to valueListener.
     */
    private HorLineSeekBar getSeekBar() {
        HorLineSeekBar seekBar = new HorLineSeekBar(getContext());
        seekBar.setValueChangeListener(this.valueListener);
        return seekBar;
    }

    /**
     * Reports the bar's value for the selected item; the flag is true only when the gesture ends
     * (up, cancel or outside), so a drag from 3 to 7 sends false on each move and true once, at 7,
     * on release.
     */
    private void onSeekTouch(HorLineSeekBar sb, float value, float progress, MotionEvent event) {
        int position = this.adapter.getSelectedPosition();
        ItemData.Info item = this.adapter.getItem(position);
        notifyStyleChanged(item, value, event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE);
    }

    /**
     * styleValues is {tick, current}, as getStyleUIValue returns it. The bar and callback are
     * updated after the slide-in ends, or at once when no animation ran; either way the callback
     * gets the current value with the flag true.
     */
    private void restoreStyle(float[] styleValues) {
        boolean processed = slideSeekBar(true, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applySeekBar(styleValues[1], styleValues[0]);
                ItemData.Info item = adapter.getItem(adapter.getSelectedPosition());
                notifyStyleChanged(item, styleValues[1], true);
            }
        });
        if (!processed) {
            applySeekBar(styleValues[1], styleValues[0]);
            ItemData.Info item = adapter.getItem(adapter.getSelectedPosition());
            notifyStyleChanged(item, styleValues[1], true);
        }
    }

    /**
     * Does nothing unless the shared callback is a StyleItemCallback.
     */
    private void notifyStyleChanged(ItemData.Info styleInfo, float value, boolean byUser) {
        ShapeCallback callback = this.shapeCallback;
        if (callback instanceof StyleItemCallback) {
            ((StyleItemCallback) callback).onStyleValueChanged(styleInfo, value, byUser);
        }
    }

    @Override
    public void initData() {
        // 初始化监听。
        initListeners();
        // 构造适配器。
        StyleItemState state = new StyleItemState();
        // The flag follows whether the tab is 0; updateColors sets it again on the same state
        // object through the adapter.
        state.setFlagged(pagerInfo.getTab() == 0);
        adapter = new StyleFrameAdapter(getContext(), state);
        adapter.setItemClickListener(this.itemClickListener);
    }

    @Override
    public void initView(@NonNull FrameLayout content) {
        // Must come before the bar is built, because the bar takes seekConfig.
        initSeekConfig();
        recyclerOffset = DimensionScaler.fitHeight1920Ratio(45);
        seekBarOffset = DimensionScaler.fitHeight1920Ratio(-140);

        // 放置list。
        recycler = new RecyclerView(getContext());
        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(352));
        recyclerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        content.addView(recycler, recyclerParams);

        adapter.setRecyclerView(recycler);
        RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recycler.getItemAnimator().setChangeDuration(0);
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycler.setHorizontalScrollBarEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler.addItemDecoration(new ListItemDecoration(DimensionScaler.fitHeight1080(60), 1));
        recycler.setPadding(DimensionScaler.fitHeight1920Ratio(60), DimensionScaler.fitHeight1920Ratio(112), DimensionScaler.fitHeight1920Ratio(60), 0);
        // Lets items draw into the 60-unit side padding while scrolling instead of being cut at
        // its edge.
        recycler.setClipToPadding(false);
        recycler.setAdapter(adapter);

        // 放置滑动条。
        seekBar = getSeekBar();
        seekBar.setConfig(this.seekConfig);
        seekBar.setTag(17);
        FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(DisplayUtils.screenWidth, DimensionScaler.fitHeight1920Ratio(140));
        seekBarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The bar is added to the pager itself, not to content, and starts at seekBarOffset, the
        // state that slideSeekBar and isSeekBarShown read as hidden.
        seekBar.setTranslationY(seekBarOffset);
        addView(seekBar, seekBarParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list adapter through onClose.
        onClose();
    }

    @Override
    public void updateColors() {
        // Repeats the tab-0 color choice from initSeekConfig on the existing config, then redraws
        // the bar and rebinds the list with the updated flag.
        boolean male = pagerInfo.getTab() == 0;
        if (this.seekConfig != null) {
            this.seekConfig.track.colors =  new int[] { male ? ColorUtils.setAlphaComponent(Color.WHITE, 51) : 0xFFD1D1D1 };
            this.seekConfig.label.color = male ? Color.WHITE : Color.BLACK;
        }
        if (this.seekBar != null) {
            this.seekBar.refresh();
        }
        if (this.adapter != null) {
            this.adapter.getStyleInfo().setFlagged(male);
            this.adapter.notifyDataSetChanged();
        }
    }

    public int getCurrentSel() {
        // Returns -1 until initData has created the adapter.
        return adapter != null ? adapter.getSelectedPosition() : -1;
    }

    public ItemData.Info getCurrentStyleInfo() {
        return adapter != null ? adapter.getItem(adapter.getSelectedPosition()) : null;
    }

    /**
     * 获取当前风格值。
     * 滑动条未显示时返回 null。
     *
     * @return {刻度值, 当前值}。
     */
    @Nullable
    @Size(2)
    public float[] getStyleUIValue() {
        // Index 0 is the tick value, or 5 when the bar has no config or tick; index 1 is the
        // thumb's current value. A bar with tick 5 and thumb at 7.5 gives {5, 7.5}, which
        // restoreStyle later puts back.
        if (isSeekBarShown() && seekBar != null) {
            float defaultValue = 5;
            float[] styleValues = new float[] {
                    seekBar.getConfig() != null
                            && seekBar.getConfig().tick != null
                            ? seekBar.getConfig().tick.value
                            : defaultValue,
                    seekBar.getCurrentValue()
            };
            return styleValues;
        }
        return null;
    }

    /**
     * 清除列表选中状态。
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * 显示或收起滑动条，同时移动列表。
     *
     * @param in true 显示滑动条，false 收起滑动条。
     * @return 是否执行了动画。
     */
    public boolean slideSeekBar(boolean in, AnimatorListenerAdapter adapter) {
        // List at 0 with the bar off 0 means collapsed. Expanding moves the list down by
        // recyclerOffset and the bar to 0 over 120 ms, and collapsing reverses that. It returns
        // false and does nothing when the bar is already in the requested state, an animation is
        // running, or the translations match neither state.
        boolean showRecycler = recycler != null && recycler.getTranslationY() == 0;
        boolean showSeekBar = seekBar != null && seekBar.getTranslationY() != 0;

        if (showRecycler && showSeekBar && !animating && in) {
            // 滑出动画，列表显示状态。
            ObjectAnimator rla = ObjectAnimator.ofFloat(recycler, "translationY", 0, recyclerOffset);
            ObjectAnimator sba = ObjectAnimator.ofFloat(seekBar, "translationY", seekBarOffset, 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(rla, sba);
            set.setDuration(120);
            // Inside these listeners, adapter is the caller's listener parameter, which hides the
            // list adapter field and may be null; the caller's hooks run after animating is
            // updated.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (adapter != null) {
                        adapter.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    if (seekBar != null) {
                        // Made visible at the start so the bar shows while it slides in.
                        seekBar.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.onAnimationStart(animation);
                    }
                }
            });
            set.start();
            return true;
        } else if (!showRecycler && !showSeekBar && !animating && !in) {
            // 滑入动画，列表隐藏状态。
            ObjectAnimator rla = ObjectAnimator.ofFloat(recycler, "translationY", recyclerOffset, 0);
            ObjectAnimator sba = ObjectAnimator.ofFloat(seekBar, "translationY", 0, seekBarOffset);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(rla, sba);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (seekBar != null) {
                        // Hidden only after it has slid fully out.
                        seekBar.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    if (adapter != null) {
                        adapter.onAnimationStart(animation);
                    }
                }
            });
            set.start();
            return true;
        }
        return false;
    }

    /**
     * True when the list is off 0 and the bar is at 0, the end state of an expand; mid-animation
     * both are off 0, so it returns false.
     */
    public boolean isSeekBarShown() {
        boolean showRecycler = recycler != null && recycler.getTranslationY() == 0;
        boolean showSeekBar = seekBar != null && seekBar.getTranslationY() != 0;

        return !showRecycler
                && !showSeekBar;
    }

    @Override
    public void onClose() {
        super.onClose();
        if (adapter != null) {
            // Empties the list adapter; onDestroy also comes here.
            adapter.clear();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);
        ArrayList<ItemData.Info> sourceData = null;
        if (data != null && data.containsKey("bundle_key_data_style_item")) {
            // A value that is not an ArrayList throws on the cast, is logged, and leaves
            // sourceData null, so nothing below runs.
            try {
                sourceData = (ArrayList<ItemData.Info>) data.get("bundle_key_data_style_item");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sourceData != null && this.adapter != null) {
            this.adapter.setItems(sourceData);
            this.adapter.notifyDataSetChanged();
            final int style = pagerInfo.getIndex();
            final float[] styleValues = pagerInfo.getValues();
            // getIndex is passed to selectItemById as a style id. Saved values are restored only
            // for styles other than 16 and 9 and only when neither value is -1, and the restore
            // runs 400 ms later on the view's message queue.
            if (style != -1) {
                this.adapter.selectItemById(style, true);
                if (styleValues != null && style != 16 && style != 9
                        && styleValues[0] != -1f && styleValues[1] != -1f) {
                    // 存在保存的风格值时，延时恢复滑动条及数值。
                    postDelayed(() -> restoreStyle(styleValues), 400);
                }
            }
        }
    }

    @Override
    public String getFramePagerTAG() {
        return "StyleFramePager";
    }
}
