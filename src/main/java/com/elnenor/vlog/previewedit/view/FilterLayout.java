/*
 * A bottom panel for choosing a video filter and its strength in a preview-edit screen, with every
 * view built in code. Taps in the horizontal filter list change selectedRes and selectedId and are
 * reported through FilterLayoutListener. Drags on the seek bar store a pending 0–100 alpha per
 * filter id in alphaMap; confirming writes the selected filter's pending value into its resource,
 * and cancelling throws all pending values away. show() and hide() slide the panel and set the
 * animating flag, and the toolbar and back handling ignore input while it is set. List items that
 * open the shop or intro page are answered in handleActivityResult, which rebuilds the list and
 * the pool used by the random button.
 */
package com.elnenor.vlog.previewedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.theme.ThemeColors;

import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.recycleview.OnItemClickListenerAdapter;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.PositionIndexMap;
import com.elnenor.camera21.R;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SemiFinishedSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.resource.FilterGroupRes2;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.resourceShop.activity.ThemeActivity;
import com.elnenor.resourceShop.activity.ThemeIntroActivity;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.vlog.previewedit.data.PreviewEditState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds a floating random-pick button with its caption and a sliding bottom panel; the host must
 * forward activity results and back presses here for shop returns and cancel-on-back to work.
 */
public class FilterLayout extends FrameLayout {
    private FrameLayout panel;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Null until a random pick or a shop refresh first needs it; it is built from itemInfos, and
     * its collectValues fills randomIds.
     */
    private @Nullable PositionIndexMap randomPicker;

    private FrameLayout toolbarContainer;
    private PreviewEditToolbar toolbar;
    private RecyclerView recyclerView;
    private @Nullable VideoEditPanelSizes source;
    private FilterAdapter adapter;
    @Nullable
    private FilterRes2 selectedRes;
    /**
     * -1 until a filter is chosen. A tapped group item's uri is compared with it to tell a repeat
     * tap, which toggles the seek bar, from a new choice.
     */
    private int selectedId = -1;
    /**
     * Null until loadFilterList runs; handleActivityResult replaces it with a freshly built list
     * after the shop reports a change.
     */
    private ArrayList<FilterAdapter.ItemInfo> itemInfos;
    private SeekBarConfig seekBarConfig;
    /**
     * Set as soon as a show is requested, before the bar actually turns visible at the end of the
     * recycler slide.
     */
    private boolean seekBarShown = false;
    private HorLineSeekBar alphaSeekBar;
    private ImageView randomButton;
    private TextView randomWord; // its word, shown and faded with it
    /**
     * Pending alpha per filter id for the current panel session; both onConfirmEdit and
     * onCancelEdit clear it.
     */
    private SparseIntArray alphaMap = new SparseIntArray();
    /**
     * Ids not yet drawn by the random button; each pick removes one, and an empty pool is refilled
     * from randomPicker.
     */
    private ArrayList<Integer> randomIds = new ArrayList<>();
    /**
     * True only around the findFilter call in pickRandomFilter. Item clicks that arrive meanwhile
     * always notify and close the seek bar, and notifyFilterSelected skips its stat event.
     */
    private boolean randomPicking = false;
    /**
     * True while a panel slide runs; toolbar buttons and handleBack do nothing until it is
     * cleared.
     */
    private boolean animating = false;

    private FilterLayoutListener listener;
    private PreviewEditToolbar.ToolbarListener toolbarListener;

    /**
     * Set by any list tap or seek drag; onConfirmEdit posts a PreviewEditState refresh only when
     * it is set.
     */
    private boolean alphaChanged = false;

    /**
     * Builds the list only once, because later calls find itemInfos non-null; handleActivityResult
     * rebuilds it without this guard. It needs adapter to exist already.
     */
    private void loadFilterList() {
        if (itemInfos == null) {
            itemInfos = FilterBuilder.buildItemList(getContext(), SettingStorage.getAppUserMode(), false, false, true);
            adapter.setItems(itemInfos);
        }
    }

    /**
     * Must run before initViews, which hands toolbarListener to the toolbar. Both buttons hide
     * first, so listener.onClose fires before onConfirm or onCancel.
     */
    private void initToolbarListener() {
        toolbarListener = new PreviewEditToolbar.ToolbarListener() {
            @Override
            public void onFinish() {
                // A tap during the slide is dropped, so a second hide and a second confirm cannot
                // start part-way through the animation.
                if (animating) return;
                hide();
                onConfirmEdit();
                StatHelper.onEventRes(getContext(),R.string.vlog生成页_滤镜页_完成);
            }

            @Override
            public void onCancel() {
                if (animating) return;
                hide();
                onCancelEdit();
                StatHelper.onEventRes(getContext(),R.string.vlog生成页_滤镜页_取消);
            }
        };
    }


    /**
     * Styles a factory config for a 0–12 range starting at 0 and stores it in seekBarConfig. If
     * the factory result is not a SeekBarConfig, it returns whatever the field already holds,
     * which is null on the first call.
     */
    private SeekBarConfig getSeekBarConfig() {
        SeekBarConfigBase base = SeekBarConfigFactory.create(0);
        if (base instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle thumbStyle = new SeekBarConfig.ThumbStyle();
            thumbStyle.shape = 0;
            thumbStyle.drawType = 0;
            thumbStyle.alignment = 0;


            SeekBarConfig.DotStyle dotStyle = new SeekBarConfig.DotStyle();
            dotStyle.color = ThemeColors.getMutedColor();
            dotStyle.gradientMode = 0;
            dotStyle.fillMode = 0;
            dotStyle.size = DisplayUtils.getRealPixel(38);

            SeekBarConfig.LineStyle lineStyle = new SeekBarConfig.LineStyle();
            lineStyle.colors = new int[]{0xffd1d1d1};
            lineStyle.color = ThemeColors.getMutedColor();
            lineStyle.width = DisplayUtils.getRealPixel(4);

            SeekBarConfig.LabelStyle labelStyle = new SeekBarConfig.LabelStyle();
            labelStyle.color = 0xff000000;
            labelStyle.gap = DisplayUtils.getRealPixel(10);
            labelStyle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());

            SeekBarConfig config = (SeekBarConfig) base;
            config.thumb = thumbStyle;
            config.dot = dotStyle;
            config.track = lineStyle;
            config.label = labelStyle;
            // seekBarListener and restoreSeekBar both scale alpha against this range, so each step
            // of the bar is 100 / 12 ≈ 8.33 alpha; changing min or max changes those steps.
            config.minValue = 0f;
            config.maxValue = 12f;
            config.value = 0f;
            config.roundValues = 0;

            config.padding = DisplayUtils.getRealPixel(63);
            config.verticalOffset = DisplayUtils.getRealPixel(14);

            config.showTrack = true;
            config.showValue = true;
            config.showPlusSign = true;

            seekBarConfig = config;
        }
        return seekBarConfig;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        randomButton = new ImageView(getContext());
        randomButton.setVisibility(View.GONE);
        randomButton.setImageResource(R.drawable.ic_21_vlog_edit_filter_random);
        randomButton.setOnTouchListener(viewClickListener);

        // The layoutParams field is reassigned before each addView, so every child gets its own
        // params object.
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.rightMargin = DisplayUtils.getRealPixel(16);
        layoutParams.bottomMargin = DisplayUtils.getRealPixel(440);
        addView(randomButton, layoutParams);
        randomWord = com.elnenor.utils.CommonPage.addWordOn(this, randomButton, R.string.preview_edit_filter_random);

        // The panel is what slides in and out; setPanelVisible animates it, not this layout.
        panel = new FrameLayout(getContext());
        panel.setBackgroundColor(0);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(panel, layoutParams);


        toolbarContainer = new FrameLayout(getContext());
        toolbarContainer.setBackgroundColor(Color.WHITE);
        // The container height, the toolbar height and the divider offset all subtract
        // PreviewEditBaseLayout.marginLarge, which keeps the divider directly under the toolbar.
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(424) - PreviewEditBaseLayout.marginLarge);
        layoutParams.gravity = Gravity.BOTTOM;
        panel.addView(toolbarContainer, layoutParams);

        toolbar = new PreviewEditToolbar(getContext(), R.string.preview_edit_filter_title);
        toolbar.setPositionBnText("确定");
        toolbar.setPreviewEditToolbarListen(toolbarListener);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(99) - PreviewEditBaseLayout.marginLarge);
        toolbarContainer.addView(toolbar, layoutParams);

        View divider = new View(getContext());
        divider.setBackgroundColor(0xfff0f0f0);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(1));
        layoutParams.topMargin = DisplayUtils.getRealPixel(99) - PreviewEditBaseLayout.marginLarge;
        toolbarContainer.addView(divider, layoutParams);

        alphaSeekBar = new HorLineSeekBar(getContext());
        alphaSeekBar.setConfig(getSeekBarConfig());
        // Starts GONE; showSeekBar makes it visible only after the recycler has moved down.
        alphaSeekBar.setVisibility(GONE);
        alphaSeekBar.setValueChangeListener(seekBarListener);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(105));
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DisplayUtils.getRealPixel(100);
        toolbarContainer.addView(alphaSeekBar, layoutParams);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = new RecyclerView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(176));
        layoutParams.gravity = Gravity.BOTTOM;
        // Pinned 74 pixels above the container bottom; showSeekBar shifts it down by
        // getRealPixel(35) while the seek bar is open.
        layoutParams.bottomMargin = DisplayUtils.getRealPixel(74);
        toolbarContainer.addView(recyclerView, layoutParams);

        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        source = new VideoEditPanelSizes();
        adapter = new FilterAdapter(source);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setPressRadius(80);
        adapter.setPressScale(0.95F);
        // Spacing and padding come from the adapter's config, so the adapter must be built first.
        recyclerView.addItemDecoration(new ListItemDecoration(adapter.config.itemSpacing, 1));
        recyclerView.setPadding(adapter.config.paddingLeft, adapter.config.paddingTop, adapter.config.paddingRight, adapter.config.paddingBottom);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        // Runs last, because it calls adapter.setItems.
        loadFilterList();
    }

    /**
     * Dispatches each list tap by item type: an original filter, a recommended theme, the
     * download/shop entry, or a filter group whose selected argument is a sub-item index.
     */
    private BaseExAdapter.OnExItemListener itemClickListener = new
            OnItemClickListenerAdapter() {
                @Override
                public void onItemOpen(BaseExAdapter.ItemInfo info, int pos, int selected) {
                    // Set for every tap, including ones that only open another page.
                    alphaChanged = true;
                    if (info instanceof FilterAdapter.OriginalItemInfo) {
                        Object obj = ((FilterAdapter.OriginalItemInfo) info).m_ex;
                        if (obj instanceof FilterRes2) {
                            selectedRes = (FilterRes2) obj;
                            selectedId = selectedRes.getId();
                        }
                        // The original filter shows no seek bar, so an open bar is closed.
                        if (seekBarShown) {
                            showSeekBar(false);
                        }
                        int value = getAlphaFor(selectedRes);
                        notifyFilterSelected(selectedRes, value);
                    } else if (info instanceof FilterAdapter.RecommendItemInfo) {
                        Object obj = ((FilterAdapter.RecommendItemInfo) info).m_ex;
                        if (obj instanceof ThemeFilterRes) {
                            int id = ((ThemeFilterRes) obj).m_id;
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("key_theme_art_id", id);
                            Intent intent = new Intent(getContext(), ThemeIntroActivity.class);
                            intent.putExtra("extra_data", hashMap);
                            ((Activity) getContext()).startActivityForResult(intent, 1212);
                        }
                    } else if (info instanceof FilterAdapter.DownloadItemInfo) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("key_res_type", ResType.FILTER);
                        hashMap.put("request_code", 1211);
                        Intent intent = new Intent(getContext(), ThemeActivity.class);
                        intent.putExtra("extra_data", hashMap);
                        ((Activity) getContext()).startActivityForResult(intent, 1211);
                    } else if (info instanceof FilterAdapter.ItemInfo) {
                        if (selected > 0) {
                            FilterAdapter.ItemInfo item = (FilterAdapter.ItemInfo) info;
                            // The filter id for this sub-item comes from the item's uri array at
                            // the same index.
                            int id = item.m_uris[selected];
                            Object object = item.m_ex;
                            if (!(object instanceof FilterGroupRes2)) return;
                            FilterGroupRes2 group = (FilterGroupRes2) object;
                            ArrayList<FilterRes2> list = group.m_group;
                            // sub item positions start at 1, group entries at 0
                            if (list != null && selected - 1 < list.size()) {
                                // Example: selected 1 reads m_group index 0, and the index check
                                // above rejects any selected beyond the group size.
                                FilterRes2 target = group.m_group.get(selected - 1);
                                if (target != null) {
                                    selectedRes = target;
                                    int alphaValue = getAlphaFor(selectedRes);
                                    // Moves the bar to this filter's remembered or stored alpha
                                    // before the branches below decide whether to show it.
                                    restoreSeekBar(alphaValue);
                                }
                            }
                            // On a normal tap, tapping the already-selected filter toggles the
                            // seek bar instead of notifying again, except for id 1000006, which
                            // only ever closes it. A different filter is reported with its alpha.
                            if (!randomPicking) {
                                if (selectedId == id) {
                                    if (selectedId == 1000006) {
                                        if (seekBarShown) {
                                            seekBarShown = false;
                                            showSeekBar(false);
                                        }
                                    } else {
                                        showSeekBar(!seekBarShown);
                                    }
                                } else {
                                    int alphaValue = getAlphaFor(selectedRes);
                                    notifyFilterSelected(selectedRes, alphaValue);
                                }
                            } else {
                                showSeekBar(false);
                                int alphaValue = getAlphaFor(selectedRes);
                                notifyFilterSelected(selectedRes, alphaValue);
                            }
                            // Updated after the comparison above, so the next tap is compared with
                            // this choice.
                            selectedId = id;
                            // Repeats the id 1000006 rule after every branch, so no path leaves
                            // the bar open for that id.
                            if (selectedId == 1000006 && seekBarShown) {
                                seekBarShown = false;
                                showSeekBar(false);
                            }
                        } else if (selected < 0) {
                            if (seekBarShown) {
                                showSeekBar(false);
                            }
                        }
                    }
                }
            };

    private ValueChangeListener seekBarListener = new ValueChangeListener() {
        @Override
        public void onValueChanged(SemiFinishedSeekBar semiFinishedSeekBar, float currentValue, float lastValue, MotionEvent motionEvent) {
            if (selectedRes == null || seekBarConfig == null) return;
            // Converts the bar position into a 0–100 alpha. With the 0–12 range set in
            // getSeekBarConfig, a value of 6 gives 6 * 100 / 12 = 50, and 7 gives 58.33, which the
            // int cast truncates to 58.
            int alpha = (int)(((currentValue - seekBarConfig.minValue) * 100) / (seekBarConfig.maxValue - seekBarConfig.minValue));
            // The alpha is stored under the selected filter's id, so each filter keeps its own
            // pending strength.
            int id = selectedRes.getId();
            onAlphaChanged(alpha, id);
            alphaChanged = true;
        }
    };

    /**
     * Records the pending value before forwarding it, so getAlphaFor and onConfirmEdit see the
     * same number the listener got.
     */
    private void onAlphaChanged(int alpha, int id) {
        alphaMap.put(id, alpha);
        if (listener != null) {
            listener.onAlphaChanged(alpha, id);
        }
    }

    /**
     * Pending alphas are dropped without being written to any resource, so every filter keeps the
     * alpha it had before the session.
     */
    private void onCancelEdit() {
        alphaMap.clear();
        if (listener != null) {
            listener.onCancel();
        }
        alphaChanged = false;
    }

    private void notifyDismissed() {
        if (listener != null) {
            listener.onPanelVisibilityChanged(false);
        }
    }

    /**
     * Writes only the selected filter's pending alpha; -1 means no entry. Example: alphaMap {5:40,
     * 9:70} with selectedId 9 calls setAlpha(70), and the 40 for id 5 is discarded by clear().
     */
    private void onConfirmEdit() {
        int alpha = alphaMap.get(selectedId, -1);
        if (alpha != -1) {
            selectedRes.setAlpha(alpha);
        }
        alphaMap.clear();
        if (listener != null) {
            listener.onConfirm(selectedId);
        }
        // Posts the refresh only when this session touched something, then resets the flag for the
        // next session.
        if (alphaChanged) {
            PreviewEditState.postRefresh();
            alphaChanged = false;
        }
    }

    private void notifyShown() {
        if (listener != null) {
            listener.onPanelVisibilityChanged(true);
        }
    }

    private void notifyFilterSelected(FilterRes2 res, int alpha) {
        if (listener != null) {
            listener.onFilterSelected(res, alpha);
        }
        if (!randomPicking) {
            StatHelper.onEventRes(getContext(), R.string.vlog生成页_滤镜页_选择滤镜);
        }
    }

    /**
     * Inverse of the seekBarListener mapping, computed on the range width. Alpha 58 gives 58 / 100
     * × 12 = 6.96, which rounds to 7, and 7 maps back to 58, so a stored alpha survives the round
     * trip.
     */
    private void restoreSeekBar(int alpha) {
        if (alphaSeekBar == null || selectedRes == null) return;

        int value = Math.round((float) alpha / 100 * (seekBarConfig.maxValue - seekBarConfig.minValue));

        alphaSeekBar.setSelectedValue(value);
        alphaSeekBar.refresh();
    }


    /**
     * Showing slides the recycler down by OFFSET over 100 ms and reveals the bar when that ends.
     * Hiding removes the bar at once and slides the recycler back to 0. Each path acts only when
     * the bar's visibility differs from the request, so repeated calls do nothing.
     */
    private void showSeekBar(boolean show) {
        if (null == alphaSeekBar) {
            return;
        }

        final int OFFSET = DisplayUtils.getRealPixel(35);

        if (show) {
            if (alphaSeekBar.getVisibility() != View.VISIBLE) {
                seekBarShown = true;
                ObjectAnimator recyclerViewAnimUp = ObjectAnimator.ofFloat(recyclerView, "translationY", OFFSET).setDuration(100);
                recyclerViewAnimUp.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (alphaSeekBar != null) {
                            alphaSeekBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                recyclerViewAnimUp.start();
            }
        } else {
            if (alphaSeekBar.getVisibility() == View.VISIBLE) {
                seekBarShown = false;
                alphaSeekBar.setVisibility(View.GONE);
                ObjectAnimator.ofFloat(recyclerView, "translationY", OFFSET, 0).setDuration(100).start();
            }
        }
    }


    /**
     * Clears the current highlight and expands the item whose uri is targetId;
     * handleActivityResult calls it after rebuilding the list.
     */
    private void refreshAndScroll(int targetId) {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.expandItemByUriAt(targetId, 1);
        }
    }

    /**
     * Looks the id up in the built list; if that fails it uses the original filter when selectedId
     * is 0, otherwise the theme filter manager. With keepSelected true, selectedId is left alone,
     * so the 0 check uses the previous id. Returns null only when no adapter exists or every
     * lookup fails.
     */
    @Nullable
    public FilterRes2 findFilter(int id, boolean keepSelected) {
        if (adapter != null) {
            if (!keepSelected)
                selectedId = id;
            selectedRes = FilterBuilder.findFilterRes(getContext(), itemInfos, id);
            if (null == selectedRes) {
                if (selectedId == 0) {
                    selectedRes = FilterBuilder.createOriginalFilter();
                } else {
                    selectedRes = ThemeFilterResMgr.getInstance().getResById(getContext(),id);
                }
            }
            // Expands and highlights the matching list item, passing keepSelected on to the
            // adapter.
            adapter.expandItemByUriWithFlags(id, true, true, keepSelected);
            return selectedRes;
        }
        return null;
    }

    /**
     * onFilterSelected fires on each choice and onAlphaChanged on each drag. Closing through the
     * toolbar calls onClose, then onConfirm or onCancel, and onPanelVisibilityChanged(false)
     * arrives last, when the slide ends.
     */
    public interface FilterLayoutListener {
        void onPanelVisibilityChanged(boolean shown);
        void onFilterSelected(FilterRes2 selected, int alpha);
        void onAlphaChanged(int alpha, int id);
        void onConfirm(int id);
        void onCancel();
        void onClose();
    }

    public void setFilterLayoutListen(FilterLayoutListener filterLayoutListen) {
        this.listener = filterLayoutListen;
    }

    /**
     * onClose fires right away, not when the slide-out animation ends.
     */
    public void hide() {
        StatHelper.onPageEndRes(getContext(), R.string.视频处理_vlog生成页_滤镜页);
        setPanelVisible(false, true);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Returns true for either request code once data is non-null, even when nothing is refreshed.
     * It returns false for other codes or null data, so the caller can pass those on.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // theme shop and theme intro pages
            case 1211:
            case 1212:
                if (data == null) return false;
                HashMap<String, Object> map = null;
                // A missing or non-HashMap extra leaves map null; nothing is rebuilt, but the
                // result still counts as handled.
                Serializable serializable = data.getSerializableExtra("extra_data");
                if (serializable instanceof HashMap) {
                    map = (HashMap<String, Object>) serializable;
                }
                if (map != null) {
                    Object needRefresh = map.get("need_refresh");
                    boolean flag = false;
                    if (needRefresh instanceof Boolean) {
                        flag = (Boolean) needRefresh;
                    }
                    Object themeArtId = map.get("key_theme_art_id");
                    int themeArtIntId = -1;
                    if (themeArtId instanceof Integer) {
                        themeArtIntId = (Integer) themeArtId;
                    }
                    // Rebuilds only when the page reported need_refresh. The picker is created or
                    // reset and refilled from the new list, and randomIds is refilled with it.
                    if (flag) {
                        itemInfos = FilterBuilder.buildItemList(getContext(), SettingStorage.getAppUserMode(), false, false, true);
                        if (randomPicker == null) {
                            randomPicker = new PositionIndexMap();
                            randomPicker.buildFromItems(itemInfos);
                        } else {
                            randomPicker.reset();
                            randomPicker.buildFromItems(itemInfos);
                        }
                        randomIds = randomPicker.collectValues(randomIds);
                        if (adapter != null) {
                            adapter.setItems(itemInfos);
                            adapter.notifyDataSetChanged();
                            final int targetThemeId = themeArtIntId;
                            if (themeArtIntId != -1) {
                                // Runs 200 ms later on this view's queue instead of right after
                                // notifyDataSetChanged, and only when the page returned a theme
                                // id.
                                postDelayed(() -> {
                                    refreshAndScroll(targetThemeId);
                                }, 200);
                            }
                        }
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Consumes back while a slide runs or while the layout is visible; a visible panel closes with
     * cancel rules, dropping pending alphas.
     */
    public boolean handleBack() {
        if (animating) return true;
        if (getVisibility() == VISIBLE) {
            hide();
            onCancelEdit();
            return true;
        }
        return false;
    }

    public void syncVisibility() {
        getVisibility();
    }

    /**
     * Draws ids without replacement. Example: pool [3, 8, 11] with nextInt(3) = 1 removes 8,
     * leaving [3, 11]. Once the pool is empty it is refilled from randomPicker.
     */
    void pickRandomFilter() {
        if (randomIds != null) {
            if (randomIds.size() == 0) {
                // Built lazily from itemInfos the first time the pool runs dry.
                if (randomPicker == null) {
                    randomPicker = new PositionIndexMap();
                    randomPicker.buildFromItems(itemInfos);
                }
                randomIds = randomPicker.collectValues(randomIds);
            }
            int size = randomIds.size();
            if (size > 0) {
                randomPicking = true;
                Random random = new Random();
                int index = random.nextInt(size);
                // remove(int) removes by position and returns the Integer there, which unboxes to
                // the drawn id.
                int id = randomIds.remove(index);
                // keepSelected is true, so only selectedRes and the list highlight change here,
                // not selectedId.
                findFilter(id, true);
                randomPicking = false;
                StatHelper.onEventRes(getContext(), R.string.vlog生成页_滤镜页_随机选择);
            }
        }
    }

    /**
     * Empties the adapter and frees the seek bar's bitmaps.
     */
    public void releaseResources() {
        if (adapter != null) {
            adapter.clearItems();
        }
        if (alphaSeekBar != null) {
            alphaSeekBar.releaseBitmaps();
        }
    }

    /**
     * findFilter with keepSelected false also makes id the selected id and expands its list item.
     * The alpha is set only when the resolved resource really has this id, because the fallback
     * lookups can return another one.
     */
    public void updateAlpha(int id, int alpha) {
        FilterRes2 res = findFilter(id, false);
        if (res != null) {
            if (res.getId() == id) {
                res.setAlpha(alpha);
            }
        }
        if (seekBarShown) {
            showSeekBar(false);
        }
    }

    public void ensureVisibility() {
        getVisibility();
    }

    /**
     * Pairs with the page-end stat in hide().
     */
    public void show() {
        StatHelper.onPageStartRes(getContext(), R.string.视频处理_vlog生成页_滤镜页);
        setPanelVisible(true, true);
    }

    /**
     * Showing makes this layout visible but keeps the panel INVISIBLE until the slide starts, then
     * reveals it in onAnimationStart. Hiding slides down and only then sets both views GONE. The
     * non-animated paths notify immediately.
     */
    public void setPanelVisible(boolean visible, boolean animate) {
        if (visible) {
            setVisibility(View.VISIBLE);
            panel.setVisibility(INVISIBLE);
            if (animate) {
                animating = true;
                // The Y offset goes from one panel height below its place (1) to its place (0), so
                // the panel rises from the bottom edge.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0
                );
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        panel.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        notifyShown();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Also clears the flag on repeat, so a repeating animation cannot leave
                        // input blocked.
                        animating = false;
                    }
                });
                panel.startAnimation(animation);
                setRandomButtonVisible(true);
            } else {
                panel.setVisibility(VISIBLE);
                setRandomButtonVisible(true);
                notifyShown();
            }
        } else {
            if (animate) {
                animating = true;
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1
                );
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // This layout becomes GONE only after the slide, so the panel stays drawn
                        // while it moves.
                        setVisibility(View.GONE);
                        panel.setVisibility(GONE);
                        notifyDismissed();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                panel.startAnimation(animation);
                setRandomButtonVisible(false);
            } else {
                setRandomButtonVisible(false);
                setVisibility(View.GONE);
                panel.setVisibility(GONE);
                notifyDismissed();
            }
        }
    }

    /**
     * Fades the button and its caption together with one 250 ms AlphaAnimation. The choice follows
     * the button's visibility only. clearAnimation first cancels a running fade. fillAfter keeps
     * the final alpha, but only the button's visibility is changed when the fade ends.
     */
    void setRandomButtonVisible(boolean visible) {
        randomButton.clearAnimation();
        randomWord.clearAnimation();
        if (visible && randomButton.getVisibility() != VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(250);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    randomButton.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            randomButton.startAnimation(animation);
            randomWord.startAnimation(animation);
        } else if (!visible && randomButton.getVisibility() == VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(250);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    randomButton.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            randomButton.startAnimation(animation);
            randomWord.startAnimation(animation);
        }
    }

    /**
     * Set as the random button's touch listener in initViews; onViewClick reacts only to that
     * button.
     */
    private DefaultPressScaleListener viewClickListener = new DefaultPressScaleListener() {
        @Override
        public void onViewClick(View v) {
            if (v == randomButton) {
                pickRandomFilter();
            }
        }
    };

    /**
     * Returns the pending alpha if there is one; otherwise it reads the resource's alpha and
     * caches it. Example: id 5 with no entry and res alpha 80 stores {5:80}, so later drags and
     * confirms start from 80.
     */
    private int getAlphaFor(FilterRes2 res) {
        int alpha = alphaMap.get(res.getId(), -1);
        if (alpha == -1) {
            alpha = res.getAlpha();
            alphaMap.put(res.getId(), alpha);
        }
        return alpha;
    }

    /**
     * Order matters: the toolbar listener must exist before initViews gives it to the toolbar.
     */
    public FilterLayout(@NonNull Context context) {
        super(context);
        initToolbarListener();
        initViews();
    }
}
