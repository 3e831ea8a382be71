/*
 * Drives one page of the face-shape editor: a horizontal list of shape items and a seek bar that
 * sits above it and edits the selected item's strength. A click on an item reads its current and
 * default UI values from the beauty shape data held by BeautyShapeManager, loads them into one of
 * two seek bar configs and slides the seek bar into view. Dragging the seek bar reports values
 * through ShapeDataCallback and blocks list touches until the finger is lifted. The adapter and
 * listeners come from initAdapter and must exist before createView builds the views, and onClose
 * drops the listeners so that later selection calls do nothing.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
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

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.beauty.data.FaceShapeArgs;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.SpecialFace;
import com.elnenor.beauty.data.SpecialFaceHolder;
import com.elnenor.beauty.data.base.ShapeArgs2;
import com.elnenor.camera.beautyShape.BaseFramePager;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.ShapeDataCallback;
import com.elnenor.camera.beautyShape.StylePagerInfo;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.TimeLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class ShapeFramePager extends BaseFramePager
{
    /**
     * List of shape items; its touch handling is switched off while the seek bar is being dragged.
     */
    private ShapeRecyclerView recyclerView;
    private ShapeAdapter adapter;
    /**
     * Added to this pager rather than to the parent passed to createView, at the top; its tag, 17
     * or 18, records which of the two configs it currently shows.
     */
    private HorLineSeekBar seekBar;
    private ItemListener itemListener;
    private ValueChangeListener<HorLineSeekBar> valueListener;

    /**
     * Seek bar config with range 0 to 10 and no plus sign, used for non-face items and for every
     * special item.
     */
    private SeekBarConfig config;
    /**
     * Seek bar config with range -5 to 5 that shows a plus sign, used when the clicked item is a
     * face type.
     */
    private SeekBarConfig altConfig;

    /**
     * Translations used by slideViews when it hides the views: the seek bar moves up by its full
     * 140-unit height and the list by 42 units.
     */
    private int recyclerOffset;
    private int seekBarOffset;
    /**
     * Set by the animator listeners in slideViews so that a second slide cannot start while one is
     * still running.
     */
    private boolean animating = false;

    public ShapeFramePager(@NonNull final Context context, final StylePagerInfo info)
    {
        super(context, info);
    }

    /**
     * 创建滑动条
     */
    private HorLineSeekBar getSeekBar()
    {
        // Every seek bar gets the same valueListener, so it must be created after initListeners;
        // if the listener is still null the bar reports nothing.
        final HorLineSeekBar seekBar = new HorLineSeekBar(getContext());
        seekBar.setValueChangeListener(valueListener);
        return seekBar;
    }

    /**
     * 更新滑动条
     *
     * @param isAlt   是否为脸型项
     * @param uiValue 值
     * @param def     标准值
     */
    private void updateSeekBar(boolean isAlt, float uiValue, float def)
    {
        // A nonzero list translation means slideViews has hidden the views, so a newly built seek
        // bar starts hidden at the same offset.
        final boolean isHide = recyclerView.getTranslationY() != 0;
        // The seek bar is normally built in createView; this branch builds it here only if that
        // has not happened yet.
        if (seekBar == null)
        {
            seekBar = getSeekBar();
            seekBar.setTag(isAlt ? 18 : 17);
            seekBar.setTranslationY(isHide ? seekBarOffset : 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.screenWidth, DimensionScaler.fitHeight1920Ratio(140));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addView(seekBar, params);
        } else
        {
            // Only the tag changes when switching configs; the config itself is applied below, so
            // the tag and config always match after this method.
            final boolean curIsAlt = (Integer) seekBar.getTag() == 18;
            if (curIsAlt != isAlt)
            {
                if (isAlt)
                {
                    seekBar.setTag(18);
                } else
                {
                    seekBar.setTag(17);
                }
            }
        }
        // Update SeekBar value & configs
        if (seekBar != null)
        {
            // The default value becomes the tick position; for example def 0 hides the tick, while
            // def 2 on the 0 to 10 config draws a tick at 2.
            if (isAlt)
            {
                applyStrength(altConfig, def);
                seekBar.setConfig(altConfig);
            } else
            {
                applyStrength(config, def);
                seekBar.setConfig(config);
            }
            // The value is set after the config so it is placed within the new range, and refresh
            // redraws with both.
            seekBar.setSelectedValue(uiValue);
            seekBar.refresh();
        }
    }

    /**
     * 初始化回调监听
     */
    private void initListeners()
    {
        valueListener = new ValueChangeListener<HorLineSeekBar>()
        {
            @Override
            public void onValueChanged(final HorLineSeekBar seekBarView, final float newValue, final float totalDeltaX, final MotionEvent ev)
            {
                // The tag set by updateSeekBar tells which config is live, so the value is read in
                // the right range.
                final boolean isAlt = (int) seekBarView.getTag() == 18;
                // Up, cancel and outside all end the drag and count as a finished change; every
                // other event is an intermediate value.
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    onSeekBarChanged(seekBarView, newValue, true, isAlt);
                } else
                {
                    onSeekBarChanged(seekBarView, newValue, false, isAlt);
                }
            }
        };

        itemListener = new ItemListener()
        {
            private boolean allowClick = true;

            @SuppressLint("WrongConstant")
            @Override
            public void onItemClick(AbsAdapter.ItemInfo itemInfo, int pos)
            {
                // A plain item click passes subPos -1, so handleItemClick resolves an item only
                // when the clicked entry is a single ShapeItemInfo.
                onSubItemClick((BaseExAdapter.ItemInfo) itemInfo, pos, -1);
            }

            @Override
            public void onSubItemClick(BaseExAdapter.ItemInfo itemInfo, int pos, int subPos)
            {
                handleItemClick(itemInfo, pos, subPos, true);
            }

            @Override
            public int getTipIndex(BaseExAdapter.ItemInfo itemInfo)
            {
                // A group whose first sub-item has id 100 reports the special shape type currently
                // set in the temp data, or -1 if there is none.
                if (itemInfo instanceof ShapeAdapter.ItemInfo)
                {
                    Object exData = ((ShapeAdapter.ItemInfo) itemInfo).m_ex;
                    if (exData instanceof ArrayList && ((ArrayList) exData).size() > 0)
                    {
                        ItemData.Item item = (ItemData.Item) ((ArrayList) exData).get(0);
                        if (item.id == 100)
                        {
                            IBeautyShapeDataImpl data = BeautyShapeManager.getInstance().getTempShapeData();
                            if (data != null)
                            {
                                return data.getSpecialShapeType();
                            }
                        }
                    }
                }
                return -1;
            }

            @Override
            public boolean isTipShown(ItemData.Item item, int position)
            {
                if (item == null)
                {
                    return false;
                }

                // A special item shows its tip only when it is the special type currently selected
                // and that special face is active; other items show it when their own shape value
                // is active.
                if (item.isSpecial())
                {
                    if (BeautyShapeManager.getInstance().getSpecialShapeType() == item.id)
                    {
                        return BeautyShapeManager.getInstance().isSpecialFaceActive(item.id);
                    }
                    return false;
                } else
                {
                    return BeautyShapeManager.getInstance().isShapeValueActive(item.id);
                }
            }

            @Override
            public void handleItemClick(BaseExAdapter.ItemInfo itemInfo, int position, int subPos, boolean isSlideEnabled)
            {
                ItemData.Item item = null;
                // A single item carries its ItemData.Item directly; a group carries a list and is
                // resolved by subPos, where 0 and negative values yield no item, and so no action.
                if (itemInfo instanceof ShapeAdapter.ShapeItemInfo)
                {
                    Object exData = ((ShapeAdapter.ShapeItemInfo) itemInfo).m_ex;
                    if (exData instanceof ItemData.Item)
                    {
                        item = (ItemData.Item) exData;
                    }
                } else if (itemInfo instanceof ShapeAdapter.ItemInfo)
                {
                    if (subPos > 0)
                    {
                        Object exData = ((ShapeAdapter.ItemInfo) itemInfo).m_ex;
                        if (exData instanceof ArrayList && subPos < ((ArrayList) exData).size())
                        {
                            item = (ItemData.Item) ((ArrayList) exData).get(subPos);
                        }
                    }
                }

                if (item != null)
                {
                    final int faceType = item.id;
                    final boolean isFaceItem = BeautyUtils.isFaceType(faceType);
                    final IBeautyShapeDataImpl data = BeautyShapeManager.getInstance().getTempShapeData();

                    // Special items set the temp data's special shape type first, because the
                    // lookup of the default below reads that type back.
                    if (item.isSpecial())
                    {
                        if (data != null)
                        {
                            data.setSpecialShapeType(item.id);

                            final FaceShapeArgs specialFace = data.getSpecialFace();
                            if (specialFace instanceof SpecialFace)
                            {
                                // The strength of a SpecialFace is read from its args under key
                                // 37, and the default comes from the same key in the base shape
                                // data or, if that is null, in freshly built default data.
                                final ShapeArgs2 specialArgs = ((SpecialFace) specialFace).getArgs(37);
                                if (specialArgs != null)
                                {
                                    float uiValue = specialArgs.getUI4Value(specialArgs.getStrength());
                                    // Look up the default value
                                    final IBeautyShapeDataImpl base = BeautyShapeManager.getInstance().getBaseShapeData();
                                    final IBeautyShapeDataImpl forDef = base != null ? base : BeautyDataFactory.createShapeData39();
                                    final FaceShapeArgs defSpecialFace = forDef.getSpecialFace(data.getSpecialShapeType());
                                    float def = 0;
                                    if (defSpecialFace instanceof SpecialFace)
                                    {
                                        final ShapeArgs2 defSpecialArgs = ((SpecialFace) defSpecialFace).getArgs(37);
                                        if (defSpecialArgs != null)
                                        {
                                            def = defSpecialArgs.getUIArea().getUiDefMid();
                                        }
                                    }
                                    // Special items always use the 0 to 10 config, whatever their
                                    // face type.
                                    updateSeekBar(false, uiValue, def);
                                    slideViews(true);
                                }
                            } else if (specialFace instanceof SpecialFaceHolder)
                            {
                                // A holder carries a single ShapeArgs2; a null holder or a null UI
                                // area leaves the value and the default at 0, which also hides the
                                // tick.
                                final ShapeArgs2 holder = ((SpecialFaceHolder) specialFace).getShapeArgs();
                                float uiValue = 0;
                                float def = 0;
                                if (holder != null)
                                {
                                    uiValue = holder.getUI4Value(holder.getStrength());
                                    if (holder.getUIArea() != null)
                                    {
                                        def = holder.getUIArea().getUiDefMid();
                                    }
                                }
                                updateSeekBar(false, uiValue, def);
                                slideViews(true);
                                TimeLogger.logDebug("ShapeFramePager", "ShapeFramePager --> OnItemClick: type:" + item.id + " args:" + (holder != null ? holder.toString() : "") + " def:" + def + " ui:" + uiValue);
                            }
                        }
                        // The row is redrawn after a short delay so its tip reflects the special
                        // type just set.
                        postDelayed(() -> ShapeFramePager.this.refreshItem(position), 150);
                    } else
                    {
                        // Regular items need ShapeData2; any other temp data implementation, or
                        // null, leaves the seek bar and the views as they are.
                        if (data instanceof ShapeData2)
                        {
                            final float uiValue = ((ShapeData2) data).getArgs_UI_Value(faceType, 0);
                            // Look up the default value
                            final IBeautyShapeDataImpl base = BeautyShapeManager.getInstance().getBaseShapeData();
                            final IBeautyShapeDataImpl forDef;
                            // Without base data the default is taken from new default data of the
                            // same kind as the temp data, male or not, so the tick matches the
                            // data being edited.
                            if (base == null)
                            {
                                if (data instanceof ShapeDataMale2)
                                {
                                    forDef = BeautyDataFactory.createShapeDataMale45();
                                } else
                                {
                                    forDef = BeautyDataFactory.createShapeData39();
                                }
                            } else
                            {
                                forDef = base;
                            }
                            final float def = ((ShapeData2) forDef).getArgs_UI_Value(faceType, 0);
                            updateSeekBar(isFaceItem, uiValue, def);
                            slideViews(true);
                        }
                    }
                    // Calls that only restore the seek bar pass false here, so the callback hears
                    // only about real clicks.
                    if (isSlideEnabled && shapeCallback instanceof ShapeDataCallback)
                    {
                        ((ShapeDataCallback) shapeCallback).onItemChanged(item, position);
                    }
                    this.setAllowClick(true);
                }
            }

            @Override
            boolean setAllowClick(boolean allow)
            {
                allowClick = allow;
                return allowClick;
            }
        };
    }

    private void initConfigs()
    {
        // Tab 0 uses the light-on-dark theme: translucent white track and white labels; other tabs
        // use a light gray track and black labels. refreshTheme repeats these two choices and must
        // stay in step with this method.
        final boolean framePagerTheme = pagerInfo.getTab() == 0;

        // If the factory does not return a SeekBarConfig, altConfig stays null and applyStrength
        // skips it.
        final SeekBarConfigBase base = SeekBarConfigFactory.create(0);
        if (base instanceof SeekBarConfig)
        {
            final SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.shape = 1;
            thumb.drawType = 0;
            thumb.color = ThemeColors.getMutedColor();
            thumb.shape = 3;
            thumb.cornerRadius = DimensionScaler.fitHeight1080(3);
            thumb.radius = DimensionScaler.fitHeight1080(6);
            thumb.height = DimensionScaler.fitHeight1920Ratio(18);

            final SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.gradientMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.fillMode = 0;

            final SeekBarConfig.LineStyle track = new SeekBarConfig.LineStyle();
            track.colors = new int[]{framePagerTheme ? ColorUtils.setAlphaComponent(0xffffff, 0x33) : 0xffd1d1d1};
            track.color = ThemeColors.getMutedColor();
            track.width = DimensionScaler.fitHeight1920Ratio(5);

            final SeekBarConfig.TickStyle tick = new SeekBarConfig.TickStyle();
            tick.value = 0;
            tick.color = ThemeColors.getMutedColor();
            tick.drawType = 0;
            tick.shape = 1;
            tick.height = DimensionScaler.fitHeight1920Ratio(6);

            final SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            label.color = framePagerTheme ? 0xffffffff : 0xff000000;

            final SeekBarConfig config = (SeekBarConfig) base;
            config.thumb = thumb;
            config.dot = dot;
            config.track = track;
            config.label = label;
            config.tick = tick;
            // A symmetric range around 0, so a face item can be weakened or strengthened and the
            // label shows +n for positive values.
            config.minValue = -5;
            config.maxValue = 5;
            config.cornerRadius = 4;
            config.roundValues = 1;
            config.padding = DimensionScaler.fitHeight1080(90);
            config.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            config.showValue = true;
            config.showTrack = true;
            config.showPlusSign = true;
            this.altConfig = config;
        }

        // The second config differs from the first in its thumb, a 0 to 10 range and no plus sign;
        // the track, tick and label settings are the same.
        final SeekBarConfigBase base2 = SeekBarConfigFactory.create(0);
        if (base2 instanceof SeekBarConfig)
        {
            final SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.shape = 0;
            thumb.drawType = 0;
            thumb.color = 0xffffffff;
            thumb.shape = 0;

            final SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.gradientMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.fillMode = 0;

            final SeekBarConfig.LineStyle track = new SeekBarConfig.LineStyle();
            track.colors = new int[]{framePagerTheme ? ColorUtils.setAlphaComponent(0xffffff, 0x33) : 0xffd1d1d1};
            track.color = ThemeColors.getMutedColor();
            track.width = DimensionScaler.fitHeight1920Ratio(5);

            final SeekBarConfig.TickStyle tick = new SeekBarConfig.TickStyle();
            tick.value = 0;
            tick.color = ThemeColors.getMutedColor();
            tick.drawType = 0;
            tick.shape = 1;
            tick.height = DimensionScaler.fitHeight1920Ratio(6);

            final SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            label.color = framePagerTheme ? 0xffffffff : 0xff000000;

            final SeekBarConfig config = (SeekBarConfig) base2;
            config.thumb = thumb;
            config.dot = dot;
            config.track = track;
            config.label = label;
            config.tick = tick;
            config.minValue = 0;
            config.maxValue = 10;
            config.cornerRadius = 4;
            config.roundValues = 1;
            config.padding = DimensionScaler.fitHeight1080(90);
            config.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            config.showValue = true;
            config.showTrack = true;
            config.showPlusSign = false;
            this.config = config;
        }
    }

    /**
     * 设置分页的默认选中 item
     */
    private void selectDefaultShape()
    {
        // With count -1, index 16 or 9 selects nothing and any other index selects shape type 15;
        // otherwise count is taken as the shape type, so count 3 selects type 3.
        int index = -1;
        if (pagerInfo == null || pagerInfo.getCount() == -1)
        {
            if (pagerInfo.getIndex() == 16 || pagerInfo.getIndex() == 9)
            {
                index = -1;
            } else
            {
                index = 15;
            }
        } else
        {
            index = pagerInfo.getCount();
        }
        if (index != -1)
        {
            // isVideo is false here, so selectShape calls setAllowClick(false) before expanding
            // the item.
            selectShape(index, true, true, true, false);
        }
    }

    private void applyStrength(final SeekBarConfig config, final float strength)
    {
        if (config != null)
        {
            // A default of 0 hides the tick, since the track already starts at or passes through
            // 0.
            config.showTick = strength != 0;

            if (config.tick != null)
            {
                config.tick.value = strength;
            }
        }
    }

    private void onSeekBarChanged(final HorLineSeekBar seekBar, final float progress, final boolean finished, final boolean isAlt)
    {
        if (recyclerView != null)
        {
            // Passing finished disables list touches for the whole drag and enables them again on
            // release, so an item cannot be tapped mid-drag.
            recyclerView.setUienable(finished);
        }

        if (shapeCallback instanceof ShapeDataCallback)
        {
            // Seek bar changing
            int selectedItem = adapter.getCurrentPosition();
            // The group position and the sub-position together pick the item being edited, which
            // may be null if nothing is selected.
            int selectedSpecial = adapter.getSelectedPosition3();
            final ItemData.Item item = adapter.getExtraData(selectedItem, selectedSpecial);
            ((ShapeDataCallback) shapeCallback).onSeekChanged(item, progress, isAlt, finished);
        }

        // Refresh current item on releasing finger
        if (finished && adapter != null)
        {
            // Only the selected row is redrawn, and only at release, so its tip reflects the final
            // value.
            adapter.notifyItemChanged(adapter.getCurrentPosition());
        }
    }

    @Override
    public void initAdapter()
    {
        // Listeners must exist before the adapter, because the adapter is handed itemListener as
        // its tips listener straight away.
        initListeners();

        ShapeConfig conf = new ShapeConfig();
        conf.setSelected(pagerInfo.getTab() == 0);
        adapter = new ShapeAdapter(conf);
        adapter.setTipsListener(itemListener);
    }

    @Override
    public void createView(@NonNull FrameLayout parent)
    {
        initConfigs();
        // Both offsets are negative, so hiding moves the views upward.
        recyclerOffset = DimensionScaler.fitHeight1920Ratio(-42);
        seekBarOffset = DimensionScaler.fitHeight1920Ratio(-140);

        // RecyclerView
        recyclerView = new ShapeRecyclerView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(212));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The top margin equals the seek bar height, so the list starts just below the seek bar.
        params.topMargin = DimensionScaler.fitHeight1920Ratio(140);
        parent.addView(recyclerView, params);

        adapter.attachRecyclerView(recyclerView);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);

        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ListItemDecoration(adapter.config.spacing, 1));
        recyclerView.setPadding(DimensionScaler.fitHeight1920Ratio(54), 0, DimensionScaler.fitHeight1920Ratio(54), 0);
        // With no clipping, items can scroll into the 54-unit side padding instead of being cut
        // off at its edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        seekBar = getSeekBar();
        // Starts in the state for the 0 to 10 config; updateSeekBar changes the tag when a face
        // item is clicked.
        seekBar.setTag(17);
        FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(DisplayUtils.screenWidth, DimensionScaler.fitHeight1920Ratio(140));
        seekBarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(seekBar, seekBarParams);
    }

    @Override
    public void release()
    {
        super.release();
        // onClose runs after the base release, so seek bar bitmaps and listeners are let go on
        // release too.
        onClose();
    }

    @Override
    public String getFramePagerTAG()
    {
        return "ShapeFramePager";
    }

    @Override
    public void refreshTheme()
    {
        // Only the theme-dependent track color and label color are rewritten; the other config
        // fields keep their values from initConfigs.
        final boolean framePagerTheme = pagerInfo.getTab() == 0;
        if (config != null)
        {
            config.track.colors = new int[]{framePagerTheme ? ColorUtils.setAlphaComponent(0xffffff, 0x33) : 0xffd1d1d1};
            config.label.color = framePagerTheme ? 0xffffffff : 0xff000000;
        }
        if (altConfig != null)
        {
            altConfig.track.colors = new int[]{framePagerTheme ? ColorUtils.setAlphaComponent(0xffffff, 0x33) : 0xffd1d1d1};
            altConfig.label.color = framePagerTheme ? 0xffffffff : 0xff000000;
        }
        if (seekBar != null) seekBar.refresh();

        if (adapter != null)
        {
            // Updating the adapter's frame selection state and then notifying the whole list
            // redraws every item in the new theme.
            adapter.getShapeFrame().setSelected(framePagerTheme);
            adapter.notifyDataSetChanged();
        }
    }

    public int getCurrentSelShapeType()
    {
        if (adapter != null)
        {
            // Returns the id of the item at the current group and sub-position, or -1 when there
            // is no adapter or no item.
            int selectedItem = adapter.getCurrentPosition();
            int selectedSpecial = adapter.getSelectedPosition3();
            final ItemData.Item item = adapter.getExtraData(selectedItem, selectedSpecial);
            if (item != null)
            {
                return item.id;
            }
        }
        return -1;
    }

    public void clearSelection()
    {
        if (adapter != null)
        {
            // Collapses any expanded group before clearing the selection, so no group stays open
            // without a selected item.
            adapter.setExpandedPosition(-1);
            adapter.clearSelection();
        }
    }

    /**
     * A RecyclerView whose touch input can be switched off; while disabled, dispatchTouchEvent
     * returns false without passing the event on.
     */
    public static class ShapeRecyclerView extends RecyclerView
    {
        private boolean uiEnabled = true;

        public ShapeRecyclerView(final Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(final MotionEvent ev)
        {
            return uiEnabled && super.dispatchTouchEvent(ev);
        }

        public void setUienable(final boolean uiEnabled)
        {
            this.uiEnabled = uiEnabled;
        }
    }

    /**
     * out true slides the list and the seek bar back to translation 0, but only if both are
     * currently moved away; out false moves both from 0 to their offsets, but only if both are at
     * 0. Mixed states, or a slide already running, do nothing.
     */
    public void slideViews(final boolean out)
    {
        boolean backShow = recyclerView != null && recyclerView.getTranslationY() != 0;
        boolean seekShow = seekBar != null && seekBar.getTranslationY() != 0;
        if (backShow && seekShow && !animating && out)
        {
            // Both animations run together for 120 ms, so the list and the seek bar move as one.
            ObjectAnimator backAnim = ObjectAnimator.ofFloat(recyclerView, "translationY", recyclerOffset, 0);
            ObjectAnimator seekAnim = ObjectAnimator.ofFloat(seekBar, "translationY", seekBarOffset, 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(backAnim, seekAnim);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(final Animator animation)
                {
                    animating = false;
                }

                @Override
                public void onAnimationStart(final Animator animation)
                {
                    animating = true;
                }
            });
            set.start();
        } else if (!backShow && !seekShow && !animating && !out)
        {
            ObjectAnimator backAnim = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, recyclerOffset);
            ObjectAnimator seekAnim = ObjectAnimator.ofFloat(seekBar, "translationY", 0, seekBarOffset);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(backAnim, seekAnim);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(final Animator animation)
                {
                    animating = false;
                }

                @Override
                public void onAnimationStart(final Animator animation)
                {
                    animating = true;
                }
            });
            set.start();
        }
    }

    @Override
    public void setData(final HashMap<String, Object> data)
    {
        // The shape item list is read from the key "bundle_key_data_shape_item"; a missing or
        // non-list value leaves the adapter unchanged.
        super.setData(data);
        ArrayList pagerData = null;
        if (data != null)
        {
            Object obj = data.get("bundle_key_data_shape_item");
            if (obj instanceof ArrayList)
            {
                pagerData = (ArrayList) obj;
            } else
            {
                pagerData = null;
            }
        }
        if (adapter != null && pagerData != null)
        {
            adapter.setItems(pagerData);
            adapter.notifyDataSetChanged();
            // The default selection is posted 300 ms later so the new items are bound first; only
            // pager indexes -1, 16 and 9 get one.
            if (pagerInfo != null && (pagerInfo.getIndex() == -1 || pagerInfo.getIndex() == 16 || pagerInfo.getIndex() == 9))
            {
                postDelayed(() -> ShapeFramePager.this.selectDefaultShape(), 300);
            }
        }
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onClose()
    {
        super.onClose();
        if (seekBar != null)
        {
            seekBar.releaseBitmaps();
        }
        // After this, triggerSelectedItem, reselectCurrent and selectShape (also the default
        // selection setData posted) skip their work because itemListener is null.
        itemListener = null;
        valueListener = null;
    }

    public void notifyDataChanged()
    {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void triggerSelectedItem()
    {
        // Runs only while the seek bar is visible at translation 0, and restores it for the
        // current selection.
        if (seekBar != null && seekBar.getTranslationY() == 0)
        {
            int selectedItem = adapter.getCurrentPosition();
            BaseExAdapter.ItemInfo info = adapter.getItemInfo(selectedItem);
            if (info != null && itemListener != null)
            {
                // 特殊项
                if (info.m_uri == 100)
                {
                    int type = itemListener.getTipIndex(info);
                    adapter.expandItemByUri(type);
                } else
                {
                    itemListener.handleItemClick(info, adapter.getCurrentPosition(), adapter.getSelectedPosition3(), false);
                }
            }
        }
    }

    public void selectShape(final int shapeType, final boolean selectStrength, final boolean selectStrength2, final boolean isFromInit, final boolean isVideo)
    {
        if (adapter != null && itemListener != null)
        {
            // A non-video call disables clicks until the resulting handleItemClick calls
            // setAllowClick(true).
            itemListener.setAllowClick(isVideo);
            adapter.expandItemByUriWithFlags(shapeType, selectStrength, selectStrength2, isFromInit);
        }
    }

    public void scrollToShape(int shapeType)
    {
        if (adapter != null)
        {
            // The first element of the returned array is the list position; a null array or a
            // negative first element means the shape type is not in the list, and nothing scrolls.
            int[] itemPos = adapter.getPositionsByUri(shapeType);
            if (itemPos != null)
            {
                if (itemPos[0] >= 0)
                {
                    adapter.scrollToItem(itemPos[0], false);
                }
            }
        }
    }

    public void reselectCurrent()
    {
        // Like triggerSelectedItem, but every item, special groups included, goes straight to
        // handleItemClick with callbacks off.
        if (seekBar != null && seekBar.getTranslationY() == 0)
        {
            int selectedItem = adapter.getCurrentPosition();
            BaseExAdapter.ItemInfo info = adapter.getItemInfo(selectedItem);
            if (info != null && itemListener != null)
            {
                itemListener.handleItemClick(info, adapter.getCurrentPosition(), adapter.getSelectedPosition3(), false);
            }
        }
    }

    /**
     * Adds the click resolution and click gating used by this pager to the adapter's tips
     * listener; initListeners creates the only implementation.
     */
    protected abstract static class ItemListener extends ShapeAdapter.ShapeTipsListener
    {
        abstract void handleItemClick(BaseExAdapter.ItemInfo itemInfo, int position, int subPos, boolean isSlideEnabled);

        abstract boolean setAllowClick(final boolean allow);
    }


    /**
     * Redraws one row if the adapter exists; used by the delayed refresh after a special item
     * click.
     */
    private void refreshItem(int position)
    {
        if (adapter != null)
        {
            adapter.notifyItemChanged(position);
        }
    }
}
