/*
 * Builds a panel anchored to the bottom of the screen, made of three stacked parts: a transparent
 * strip holding a reset button (plus, in debug builds, an image you press and hold), a ViewPager
 * of frame pages, and a tab indicator panel below. One PageListener receives every page, tab and
 * item event from the pages, writes strength values into the temporary data held by
 * BeautyShapeManager, passes them on to the optional ShapeCallback, and calls scheduleUiUpdate.
 * That method runs a shared ResetTask on a thread pool, and the task's result comes back as
 * EventHub event 11, which fades the reset button in or out and sets whether it can be clicked.
 * Child pages are found by view tag, so every page helper does nothing when that page is not
 * attached. Confirming the reset dialog runs refreshAll.
 */
package com.elnenor.camera.beautyShape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import app.beauty.shape.ItemData;
import app.config.ConfigStorage;
import app.ids.touch.ScaleViewBase;

import cn.garmevio.framework.EventHub;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.beauty.data.FaceShapeArgs;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.SpecialFace;
import com.elnenor.beauty.data.SpecialFaceHolder;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeConfig;
import com.elnenor.beauty.data.base.ShapeItem;
import com.elnenor.camera.beautyShape.recycler.makeup.MakeupFramePager;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeFramePager;
import com.elnenor.camera.widget.viewpagerIndicator.TabPageIndicator;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.ThreadPoolManager;

public class BeautyShapeView2 extends FrameLayout {

    private ViewPager viewPager;
    private BeautyShapeAdapter adapter;
    private FrameLayout pagerContainer;
    private TabPageIndicator tabIndicator;
    private FrameLayout bottomPanel;
    private int topHeight;
    private int bottomHeight;
    private int pagerHeight;
    private View divider;
    private ResetBtn resetBtn;
    private ImageView noteImage;
    /**
     * Package-private so DialogCallbackImpl can clear it while the reset dialog is showing and set
     * it again when the dialog closes; the touch handlers ignore input while it is false.
     */
    boolean interactive = true;
    private boolean closed;
    protected StylePagerInfo config;
    private int currentPage = 0;
    /**
     * Read by NoSwipeViewPager; while it is false, the pager neither intercepts nor consumes touch
     * events.
     */
    boolean swipeEnabled = false;
    /**
     * True from the start to the end of a reset-button fade; animateResetBtn uses it to decide
     * whether to cancel a running fade or to skip a call that would change nothing.
     */
    private boolean animating;
    private PageListener pageListener;
    private View.OnTouchListener touchListener;
    private DialogCallback dialogListener;
    ShapeCallback callBack;
    /**
     * The most recently started fade, kept so that a later fade can cancel it.
     */
    private AnimatorSet resetAnimSet;
    private AlbumTipDialog resetDialog;
    /**
     * Set in both seek callbacks to the opposite of fromUser, so it is true after a value change
     * that came from code.
     */
    private boolean scrollLocked = false;

    public BeautyShapeView2(Context context, StylePagerInfo config) {
        super(context);
        this.config = config;
        // readConfig also builds pageListener and touchListener through initListeners, and
        // initViews hands those listeners to the views it creates, so this order is required;
        // reversing it would attach null listeners.
        this.readConfig();
        this.initViews();
    }

    private void readConfig() {
        StylePagerInfo config = this.config;
        // Fails before any child view is created, so a half-built panel is never added.
        if (config == null || config.config == null) {
            throw new IllegalStateException("config is null or builder not instantiation");
        }
        // Heights of the three stacked regions: the reset strip on top, the pager in the middle
        // and the tab panel at the bottom. initViews stacks them by using these heights as bottom
        // margins.
        this.topHeight = DimensionScaler.fitHeight1920Ratio(150);
        this.bottomHeight = DimensionScaler.fitHeight1920Ratio(126);
        this.pagerHeight = DimensionScaler.fitHeight1920Ratio(352);
        initListeners();
    }

    private void initViews() {
        // Theme is dark when the config's tab value is 0; updateTheme repeats the same test.
        boolean isDarkTheme = (this.config.getTab() == 0);
        LayoutParams flp;
        RelativeLayout.LayoutParams rlp;
        RelativeLayout baseLayout = new RelativeLayout(this.getContext());
        baseLayout.setBackgroundColor(Color.TRANSPARENT);
        baseLayout.setId(View.generateViewId());
        flp = new LayoutParams(DisplayUtils.screenWidth, this.topHeight);
        flp.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // 底部panel之上.
        flp.bottomMargin = (this.bottomHeight + this.pagerHeight);
        this.addView(baseLayout, flp);

        // base layout 下的控件
        this.resetBtn = new ResetBtn(this.getContext());
        this.resetBtn.setId(View.generateViewId());
        // The reset button starts hidden and not clickable; animateResetBtn shows it, and the
        // scheduleUiUpdate result or refreshAll makes it clickable.
        this.resetBtn.setVisibility(View.GONE);
        this.resetBtn.setOnTouchListener(this.touchListener);
        this.setResetViewClickable(false);

        rlp = new RelativeLayout.LayoutParams(DimensionScaler.fitHeight1080(140),
                DimensionScaler.fitHeight1920Ratio(72));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.leftMargin = DimensionScaler.fitHeight1080(20);
        rlp.bottomMargin = DimensionScaler.fitHeight1920Ratio(36);
        baseLayout.addView(this.resetBtn, rlp);

        // noteImage exists only in debug builds and stays null otherwise; the touch handlers
        // compare against it by identity, so a null field never matches.
        if (ConfigStorage.isDebug(this.getContext())) {
            this.noteImage = new ImageView(this.getContext());
            this.noteImage.setVisibility(View.GONE);
            this.noteImage.setImageResource(R.drawable.ic_show_notefect);
            this.noteImage.setOnTouchListener(this.touchListener);

            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
            baseLayout.addView(this.noteImage, rlp);
        }

        this.pagerContainer = new FrameLayout(this.getContext());
        this.pagerContainer.setId(View.generateViewId());
        // The alpha is 0.6 × 255, truncated to 153, giving 60% black on the dark theme;
        // updateTheme computes the same color.
        int aplpha15Color = ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.6f));
        this.pagerContainer.setBackgroundColor(isDarkTheme ? aplpha15Color : Color.WHITE);
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, this.pagerHeight);
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // 底部panel之上.
        flp.bottomMargin = this.bottomHeight;
        this.addView(this.pagerContainer, flp);

        // This pager ignores swipes unless swipeEnabled is set.
        this.viewPager = new NoSwipeViewPager(this, this.getContext());
        this.viewPager.setId(R.id.beauty_selector_view_pager);
        // Keeps up to two pages on each side of the current page attached, so tag lookups such as
        // findViewWithTag("ShapeFramePager") can reach pages that are not on screen.
        this.viewPager.setOffscreenPageLimit(2);
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        this.pagerContainer.addView(this.viewPager, flp);


        this.bottomPanel = new FrameLayout(this.getContext());
        this.bottomPanel.setBackgroundColor(isDarkTheme ? aplpha15Color : Color.WHITE);
        this.bottomPanel.setId(View.generateViewId());
        // The same 126 as bottomHeight, so the pager container's bottom margin lines up with the
        // top of this panel.
        flp = new LayoutParams(DisplayUtils.screenWidth, DimensionScaler.fitHeight1920Ratio(126));
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        this.addView(this.bottomPanel, flp);
        // 顶部分隔线.
        this.divider = new View(this.getContext());
        // 0.1 × 255 truncates to 25, a 10% line that contrasts with the theme: white on dark,
        // black on light.
        int alpha10Color = ColorUtils.setAlphaComponent(isDarkTheme ? Color.WHITE : Color.BLACK, (int) (255 * 0.1f));
        this.divider.setBackgroundColor(alpha10Color);
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(1));
        flp.gravity = Gravity.TOP;
        this.bottomPanel.addView(this.divider, flp);
        this.tabIndicator = new TabPageIndicator(this.getContext());
        this.tabIndicator.setId(R.id.beauty_selector_view_indicator);
        // The same PageListener receives both the extended page-change events and the tab-select
        // events.
        this.tabIndicator.setOnPageChangeExListener(this.pageListener);
        this.tabIndicator.setOnTabSelectListener(this.pageListener);
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(125));
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        this.bottomPanel.addView(this.tabIndicator, flp);


        this.adapter = new BeautyShapeAdapter(this.getContext(), this.pageListener);
        this.adapter.setDataSource(this.config);
        this.viewPager.setAdapter(this.adapter);
        // The configured selection is mapped to a tab index; -1 means it was not found, and the
        // indicator keeps its default tab.
        int sel = this.config.indexOfTab(this.config.getSelection());
        if (sel != -1) {
            this.tabIndicator.setSelectedTabIndex(sel);
        }
        this.tabIndicator.setViewPager(this.viewPager);
    }

    private void initListeners() {
        this.pageListener = new PageListener();
        // One touch listener is shared by the reset button and the debug image, and each handler
        // tells them apart by identity. A tap on the reset button opens the dialog only while
        // interactive and only when the button is clickable, which reflects the last
        // makeup-changed result.
        this.touchListener = new ScaleViewBase() {
            @Override
            public void onClick(View v) {
                if (!interactive) {
                    return;
                }
                if (v == resetBtn) {
                    if (resetBtn.isClickable()) {
                        showResetDialog(true);
                    }
                }
            }

            @Override
            public void onRelease(View v) {
                super.onRelease(v);
                if (v == noteImage) {
                    if (!interactive) {
                        return;
                    }
                    setFramePageUIEnable(true);
                    if (pageListener != null) {
                        pageListener.setEnabledState(false);
                    }
                }
            }

            @Override
            public void onPress(View v) {
                super.onPress(v);
                if (v == noteImage) {
                    if (!interactive) {
                        return;
                    }
                    // While the debug image is held down, every attached frame page has its UI
                    // disabled and the callback gets setEnabledState(true); on release, both are
                    // reversed.
                    setFramePageUIEnable(false);
                    if (pageListener != null) {
                        pageListener.setEnabledState(true);
                    }
                }
            }
        };
        // Created last because DialogCallbackImpl needs this view as its outer instance.
        this.dialogListener = new DialogCallbackImpl(this);
    }

    /**
     * The runnable is posted on the page view that carries the tag, after the given delay; it is
     * silently dropped if no attached page has that tag.
     */
    public void postToPager(@NonNull final String tag, Runnable run, long delay) {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag(tag);
            if (v != null) {
                v.postDelayed(run, delay);
            }
        }
    }

    private void setFramePageUIEnable(boolean b) {
        if (this.viewPager != null) {
            // Only children the ViewPager currently holds are changed; pages outside the offscreen
            // limit are not affected.
            for (int i = 0, size = this.viewPager.getChildCount(); i < size; i++) {
                View v = this.viewPager.getChildAt(i);
                if (v instanceof BaseFramePager) {
                    ((BaseFramePager) v).setUIEnable(b);
                }
            }
        }
    }

    /**
     * Forwards all five flags unchanged to ShapeFramePager.selectShape; nothing happens if the
     * shape page is not attached.
     */
    public void applyShapeState(final int shapeType, final boolean noChanged, final boolean inited, final boolean applyShape, final boolean applyAll) {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                ((ShapeFramePager) v).selectShape(shapeType, noChanged, inited, applyShape, applyAll);
            }
        }
    }

    /**
     * Asks the attached shape page to rebind its data; onStyleItemClicked and refreshAll call it
     * after changing the temporary shape data.
     */
    public void applyShapeData() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                ((ShapeFramePager) v).notifyDataChanged();
            }
        }
    }

    /**
     * Passes a listener and a flag from the UI thread to the pool thread. withListener and the
     * block at the start of run both lock this object, so the pair is always read as it was
     * written.
     */
    private abstract static class ResetTaskBase implements Runnable {

        protected int type = -1;
        protected EventHub.HubListener listener;
        protected boolean resetFlag;

        /**
         * Returns this so that a call can be chained straight into execute.
         */
        public synchronized ResetTaskBase withListener(EventHub.HubListener l, boolean resetStyle) {
            this.listener = l;
            this.resetFlag = resetStyle;
            return this;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private static class ResetTask extends ResetTaskBase {

        @Override
        public void run() {
            // Runs on a ThreadPoolManager thread, not the UI thread.
            long start = System.currentTimeMillis();
            EventHub.HubListener l;
            boolean flag;
            synchronized (this) {
                l = this.listener;
                flag = this.resetFlag;
                // Taken and cleared before the check, so a listener gets a result computed after
                // it was set. A rerun without withListener notifies no one.
                this.listener = null;
                this.resetFlag = false;
            }
            // 检测美妆是否有更改
            boolean changed = BeautyShapeManager.getInstance().updateMakeUpsChanged();
            if (l != null) {
                // Removing first keeps a listener from being registered twice. It is then inserted
                // with the stored flag before event 11 is sent, so this listener receives the
                // result; notifyListeners is called from the pool thread.
                EventHub.removeListener(l);
                EventHub.insertListener(l, flag);
                EventHub.notifyListeners(11, changed);
            }
        }
    }

    /**
     * Bundles the dialog's button listener with show and dismiss listeners, so that one object can
     * be passed to setListener, setOnShowListener and setOnDismissListener. It is a non-static
     * inner class, so each instance needs an enclosing BeautyShapeView2.
     */
    abstract class DialogCallback extends AlbumTipDialog.TipDialogListener implements
            DialogInterface.OnShowListener,
            DialogInterface.OnDismissListener {
    }

    /**
     * The single sink for page, tab and item events coming from the indicator and from the
     * adapter's pages; it turns them into temporary data updates, page refreshes and reset-button
     * rechecks.
     */
    private class PageListener extends ShapeCallbackAdapter implements TabPageIndicator.OnPageChangeListenerEx, TabPageIndicator.OnTabSelectListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Negative positions are ignored. Tab type 2 hides the reset button; types 1 and 4
            // show it and recheck it, and type 1 also reselects the current shape. Any other type
            // leaves the button as it is.
            if (position >= 0) {
                currentPage = position;
                StylePagerInfo.TabItem ti = null;
                if (config != null && (ti = config.getTabItem(position)) != null) {
                    if (ti.type == 2) {
                        animateResetBtn(false);
                    } else if (ti.type == 4 || ti.type == 1) {
                        animateResetBtn(true);
                        scheduleUiUpdate();
                        if (ti.type == 1) {
                            resetShapeFrame();
                        }
                    }
                }
            }
        }

        @Override
        public void onItemSelected(ItemData.Item item, int parentIndex, int itemIndex) {
            // Only item ids 36, 30 to 33 and 35 trigger a reset-button recheck, but the item, even
            // a null one, is always passed to a StyleSeekCallback.
            if (item != null) {
                if (item.id == 36) {
                    scheduleUiUpdate();
                } else if (item.id == 30 || item.id == 31
                        || item.id == 32 || item.id == 33
                        || item.id == 35) {
                    scheduleUiUpdate();
                }
            }
            if (callBack instanceof StyleSeekCallback) {
                ((StyleSeekCallback) callBack).onItemSelected(item, parentIndex, itemIndex);
            }
        }

        @Override
        public void setEnabledState(boolean b) {
            if (callBack != null) {
                callBack.setEnabledState(b);
            }
        }

        @Override
        public void onSeekChanged(ItemData.Item item, float value, boolean isTracking, boolean fromUser) {
            scrollLocked = !fromUser;
            if (item != null) {
                // Special items write their strength into the face object the temporary data
                // returns, whether that is a holder or a plain SpecialFace. Other items write a
                // per-id strength into the temporary shape data.
                if (item.isSpecial()) {
                    // 特殊脸型
                    IBeautyShapeDataImpl i = BeautyShapeManager.getInstance().getTempShapeData();
                    if (i != null) {
                        FaceShapeArgs o = null;
                        if ((o = i.getSpecialFace()) instanceof SpecialFaceHolder) {
                            ((SpecialFaceHolder) o).setHolderStrength(value);
                        } else if (o instanceof SpecialFace) {
                            ((SpecialFace) o).setStrength(value);
                        }
                    }
                    // The callback is told even when the temporary data is null, and it receives
                    // that null.
                    if (callBack instanceof ShapeDataCallback) {
                        ((ShapeDataCallback) callBack).onDataLoaded(item.id, i);
                    }
                } else {
                    IBeautyShapeDataImpl i = BeautyShapeManager.getInstance().getTempShapeData();
                    // ShapeDataMale2 is tested first, so a ShapeDataMale2 instance takes its own
                    // setter even if it is also a ShapeData2.
                    if (i instanceof ShapeDataMale2) {
                        ((ShapeDataMale2) i).setArgs_Strength_Value_4_UI(item.id, value);
                    } else if (i instanceof ShapeData2) {
                        ((ShapeData2) i).setArgs_Strength_Value_4_UI(item.id, value);
                    }
                    if (callBack instanceof ShapeDataCallback) {
                        ((ShapeDataCallback) callBack).onDataLoaded(item.id, i);
                    }
                }
                // Only changes made by the user clear the style page and recheck the reset button,
                // so setting a value from code does not wipe the chosen style.
                if (fromUser) {
                    clearStyleFrame();
                    scheduleUiUpdate();
                }
            }
        }

        @Override
        public void onSeekValueChanged(ItemData.Item item, float value, boolean isTracking, boolean fromUser) {
            scrollLocked = !fromUser;
            if (item != null) {
                MakeUpsArgs.MakeUpArgs args = BeautyShapeManager.getInstance().getTempMakeUpsArgs(item.id);
                if (args != null) {
                    // f is the sign flag: for example, -0.3 gives 0 and 0.5 gives 1, and it is
                    // passed as an int. The second value comes from the args' getValue4UI.
                    float f = value >= 0 ? 1f : 0f;
                    float abs = args.getValue4UI(value);
                    BeautyUtils.applyMakeUp(args, (int) f, abs, item.id);
                }
                IBeautyShapeDataImpl i = BeautyShapeManager.getInstance().getTempShapeData();
                if (callBack instanceof ShapeDataCallback) {
                    ((ShapeDataCallback) callBack).onDataLoaded(item.id, i);
                }
                if (fromUser) {
                    scheduleUiUpdate();
                }
            }
        }

        @Override
        public void onItemChanged(ItemData.Item selectItem, int index) {
            // A null item is neither handled nor forwarded to the callback.
            if (selectItem == null) return;
            if (selectItem.isSpecial()) {
                // The style page is cleared only when BeautyShapeManager reports that the selected
                // shape type differs; the reset button is rechecked for every special item.
                if (BeautyShapeManager.getInstance().hasSelectedShapeTypeDiff()) {
                    clearStyleFrame();
                }
                scheduleUiUpdate();
            }
            if (callBack instanceof ShapeDataCallback) {
                ((ShapeDataCallback) callBack).onItemChanged(selectItem, index);
            }
        }

        @Override
        public void onStyleItemClicked(ItemData.Info info, int position, int parentPosition) {
            if (info != null) {
                // Ids 16 and 9 take the branch in applyStyleShape that clears the shape selection
                // instead of restoring it.
                boolean isNotStyle = info.id == 16 || info.id == 9;
                // 记录选择状态
                BeautyShapeManager.getInstance().selectShapeType(info.id);
                if (callBack instanceof ShapeDataCallback) {
                    ((ShapeDataCallback) callBack).onDataLoaded(-1, BeautyShapeManager.getInstance().getTempShapeData());
                }
                // 美妆界面刷新
                setMakeupState(BeautyShapeManager.getInstance().isDefaultMakeUps());
                // 延时刷新瘦脸界面
                postDelayed(() -> applyStyleShape(isNotStyle), 120);
                // 重置按钮UI
                scheduleUiUpdate();
                // Toast
                StyleToastUtil.showStyleToast(BeautyShapeView2.this.getContext(), info.id, true);
            }
        }

        private void applyStyleShape(boolean isNotStyle) {
            // For ids 16 and 9, the shape selection is cleared and scrolled to index 15, and the
            // shape page rebinds 100 ms after that. Otherwise, the selection is restored from the
            // special shape type of the temporary data. The makeup page is refreshed in both
            // cases.
            if (isNotStyle) {
                // 重置瘦脸选择
                clearShapeFrame();
                setShapeSelection(15);
                postToPager("ShapeFramePager", () -> applyShapeData(), 100);
            } else {
                // 按当前数据恢复瘦脸选择
                IBeautyShapeDataImpl i = BeautyShapeManager.getInstance().getTempShapeData();
                if (i != null) {
                    applyShapeState(i.getSpecialShapeType(), true, true, true, false);
                }
            }
            clearMakeupFrame();
        }

        @Override
        public void onStyleValueChanged(ItemData.Info info, float value, boolean fromUser) {
            if (info != null) {
                // Only style infos whose data is a ShapeConfig change values. Each shape item gets
                // its own value, computed from the single slider value by config.computeValue.
                if (info.data instanceof ShapeConfig) {
                    IBeautyShapeDataImpl i = BeautyShapeManager.getInstance().getTempShapeData();
                    if (i != null) {
                        ShapeConfig config = (ShapeConfig) info.data;
                        SparseArray<ShapeItem> items = config.getShapeItems();
                        for (int j = 0, size = items.size(); j < size; j++) {
                            ShapeItem item = items.valueAt(j);
                            int type = item.getShapeType();
                            float newValue = config.computeValue(value, item);
                            // Face shape types update the special face object for that type. Other
                            // types are written only when the data is a ShapeData2, and are
                            // skipped otherwise.
                            if (BeautyUtils.isFaceShapeType(type)) {
                                // 特殊脸型
                                FaceShapeArgs o = i.getSpecialFace(i.getSpecialData(), type);
                                if (o instanceof SpecialFace) {
                                    ((SpecialFace) o).setStrength(newValue);
                                } else if (o instanceof SpecialFaceHolder) {
                                    ((SpecialFaceHolder) o).setHolderStrength(newValue);
                                }
                            } else {
                                // 其他美型
                                if (i instanceof ShapeData2) {
                                    ((ShapeData2) i).setArgs_Strength_Value_4_UI(type, newValue);
                                }
                            }
                        }
                        if (callBack instanceof ShapeDataCallback) {
                            ((ShapeDataCallback) callBack).onDataLoaded(-1, i);
                        }
                    }
                }
            }
            // Runs even when info is null, so every user-driven change reselects the current
            // shape.
            if (fromUser) {
                resetShapeFrame();
            }
        }

        @Override
        public void onTabSelected(int p, int s) {
            // Only the second index is passed on; the first is ignored.
            if (callBack != null) {
                callBack.onSelectionChanged(s);
            }
        }

        @Override
        public Object queryData(int type, String tag, String key, boolean exact) {
            // Returns the item list for the tag's matching bundle key, and null when the tag is
            // null or no key matches.
            if (tag != null) {
                switch (tag) {
                    case "StyleFramePager":
                        if (!TextUtils.isEmpty(key) && key.equals("bundle_key_data_style_item")) {
                            return ItemData.getStyleItems();
                        }
                    case "ShapeFramePager":
                        if (!TextUtils.isEmpty(key) && key.equals("bundle_key_data_shape_item")) {
                            // 美型
                            return ItemData.getShapeItems(BeautyShapeView2.this.getContext());
                        }
                    case "MakeupFramePager":
                        if (!TextUtils.isEmpty(key) && key.equals("bundle_key_data_makeup_item")) {
                            // 美妆项
                            return ItemData.getMakeupItems(BeautyShapeView2.this.getContext());
                        }
                }
            }

            return null;
        }

        @Override
        public void onTabClicked(int page) {
            // Unlike onPageSelected, a click never hides the button and never reselects a shape;
            // only tab types 1 and 4 show the button and recheck it.
            if (page >= 0) {
                StylePagerInfo.TabItem ti = null;
                if (config != null && (ti = config.getTabItem(page)) != null) {
                    if (ti.type == 1
                            || ti.type == 4) {
                        animateResetBtn(true);
                        scheduleUiUpdate();
                    }
                }
            }
        }
    }

    private void scheduleUiUpdate() {
        // A single ResetTask is created lazily and reused for every recheck; each call replaces
        // its listener before handing it to the pool again.
        if (this.resetTask == null) {
            this.resetTask = new ResetTask();
        }
        StylePagerInfo.TabItem ti = this.getCurrentTabUI();
        if (ti != null) {
            this.resetTask.setType(ti.type);
        } else {
            this.resetTask.setType(-1);
        }
        // Each call registers a fresh one-shot listener that removes itself on event 11. It shows
        // the reset button unless the current tab is type 2, and makes the button clickable
        // exactly when the Boolean result is true. A result that is not a Boolean changes nothing.
        this.resetTask.withListener(new EventHub.HubListener() {
            @Override
            public void onHubEvent(int event, Object[] args) {
                if (event == 11) {
                    // 刷新UI
                    EventHub.removeListener(this);
                    if (args != null && args.length > 0
                            && args[0] != null
                            && args[0] instanceof Boolean) {
                        boolean isMakeupsChanged = false;
                        StylePagerInfo.TabItem cur = BeautyShapeView2.this.getCurrentTabUI();
                        if (cur == null || cur.type != 2) {
                            animateResetBtn(true);
                        } else {
                            animateResetBtn(false);
                        }
                        // 重置按钮可点击与否
                        isMakeupsChanged = (boolean) args[0];
                        setResetViewClickable(isMakeupsChanged);
                    }
                }
            }
        }, false);
        // The check runs off the UI thread, so the button changes only after the task finishes.
        ThreadPoolManager.getInstance().execute(this.resetTask);
    }

    /**
     * Closes every attached LifecycleCallback page, releases the adapter and dismisses the dialog,
     * then drops the adapter, page listener and callback references. After this, the debug image
     * handlers skip the listener call, because pageListener is null.
     */
    public void release() {
        this.closed = true;
        if (this.viewPager != null) {
            for (int i = 0, size = this.viewPager.getChildCount(); i < size; i++) {
                View v = this.viewPager.getChildAt(i);
                if (v instanceof LifecycleCallback) {
                    ((LifecycleCallback) v).onClose();
                }
            }
        }
        if (this.adapter != null) {
            this.adapter.release();
        }
        if (this.resetDialog != null) {
            this.resetDialog.dismiss();
        }
        if (this.resetDialog != null) {
            this.resetDialog.dismiss();
        }
        this.adapter = null;
        this.pageListener = null;
        this.callBack = null;
    }

    /**
     * Only pages the ViewPager currently holds are paused or resumed.
     */
    public void pauseAll() {
        if (this.viewPager != null) {
            for (int i = 0, size = this.viewPager.getChildCount(); i < size; i++) {
                View v = this.viewPager.getChildAt(i);
                if (v instanceof LifecycleCallback) {
                    ((LifecycleCallback) v).onPause();
                }
            }
        }
    }

    public void resumeAll() {
        if (this.viewPager != null) {
            for (int i = 0, size = this.viewPager.getChildCount(); i < size; i++) {
                View v = this.viewPager.getChildAt(i);
                if (v instanceof LifecycleCallback) {
                    ((LifecycleCallback) v).onResume();
                }
            }
        }
    }

    private void showResetDialog(boolean isAll) {
        // The dialog is built once and reused. Because it is not cancelable, only its two buttons
        // close it, and they go through DialogCallbackImpl.
        if (this.resetDialog == null) {
            this.resetDialog = AlbumTipDialog.obtain(this.getContext(), 16);
            this.resetDialog.setCancelText(getResources().getString(R.string.cancel));
            this.resetDialog.setConfirmText(getResources().getString(R.string.reset));
            this.resetDialog.setListener(this.dialogListener);
            this.resetDialog.setOnShowListener(this.dialogListener);
            this.resetDialog.setOnDismissListener(this.dialogListener);
            this.resetDialog.setCancelable(false);
        }
        String tip = "";
        // The all-data text is used when isAll is true. Otherwise the text depends on the tab:
        // type 1 gets the beauty text, type 4 the makeups text, and any other tab gets no text.
        if (isAll) {
            tip = getResources().getString(R.string.page_camera_beauty_shape_view_reset_all_data);
        } else {
            StylePagerInfo.TabItem ti = this.getCurrentTabUI();
            if (ti != null) {
                if (ti.type == 1) {
                    tip = getResources().getString(R.string.page_camera_beauty_shape_view_reset_beauty_data);
                } else if (ti.type == 4) {
                    tip = getResources().getString(R.string.page_camera_beauty_shape_view_reset_makeups_data);
                }
            }
        }
        this.resetDialog.setTipText(tip);
        this.resetDialog.show();
    }

    /**
     * Runs when the reset is confirmed. Changes are committed first, so that the callback and the
     * clickability read the committed state; the pages are then cleared and rebound, and onReset
     * is sent last.
     */
    final void refreshAll() {
        BeautyShapeManager.getInstance().commitShapeChanges();
        if (this.callBack instanceof ShapeDataCallback) {
            ((ShapeDataCallback) this.callBack).onDataLoaded(-1, BeautyShapeManager.getInstance().getTempShapeData());
        }
        this.setResetViewClickable(BeautyShapeManager.getInstance().isMakeUpsChanged());
        this.animateResetBtn(true);

        this.clearStyleFrame();
        this.clearShapeState();
        this.applyShapeData();
        refreshMakeupPager();

        if (this.callBack instanceof ShapeDataCallback) {
            ((ShapeDataCallback) this.callBack).onReset();
        }
    }

    private void refreshMakeupPager() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("MakeupFramePager");
            if (v instanceof MakeupFramePager) {
                ((MakeupFramePager) v).resetSelection();
            }
        }
    }

    /**
     * Scrolls the shape page to the given item index; applyStyleShape passes 15.
     */
    public void setShapeSelection(int index) {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                ((ShapeFramePager) v).scrollToShape(index);
            }
        }
    }

    /**
     * Despite its name, this asks the shape page to trigger its selected item again.
     */
    public void clearShapeState() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                ((ShapeFramePager) v).triggerSelectedItem();
            }
        }
    }

    /**
     * Clears the shape page's selection and slides its views out, without animation arguments.
     */
    public void clearShapeFrame() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                ((ShapeFramePager) v).clearSelection();
                ((ShapeFramePager) v).slideViews(false);
            }
        }
    }

    public void resetShapeFrame() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                ((ShapeFramePager) v).reselectCurrent();
            }
        }
    }

    /**
     * Rebinds the style page and slides its seek bar out, so no style shows as active.
     */
    public void clearStyleFrame() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("StyleFramePager");
            if (v instanceof StyleFramePager) {
                ((StyleFramePager) v).refreshAdapter();
                ((StyleFramePager) v).slideSeekBar(false, null);
            }
        }
    }

    public void setMakeupState(boolean normal) {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("MakeupFramePager");
            if (v instanceof MakeupFramePager) {
                ((MakeupFramePager) v).applyCurrentSelection(normal);
            }
        }
    }

    public void clearMakeupFrame() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("MakeupFramePager");
            if (v instanceof MakeupFramePager) {
                ((MakeupFramePager) v).notifyAdapterChanged();
            }
        }
    }

    /**
     * Repeats the color rules from initViews for the current tab value, then asks the indicator
     * and every attached frame page to reapply their theme. It assumes initViews has run, because
     * none of these views is null-checked.
     */
    public void updateTheme() {
        boolean isDarkTheme = (this.config.getTab() == 0);
        int aplpha60Color = ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.6f));
        this.pagerContainer.setBackgroundColor(isDarkTheme ? aplpha60Color : Color.WHITE);
        this.bottomPanel.setBackgroundColor(isDarkTheme ? aplpha60Color : Color.WHITE);
        int alpha10Color = ColorUtils.setAlphaComponent(isDarkTheme ? Color.WHITE : Color.BLACK, (int) (255 * 0.1f));
        this.divider.setBackgroundColor(alpha10Color);
        this.tabIndicator.applyTheme();
        for (int i = 0, size = this.viewPager.getChildCount(); i < size; i++) {
            View v = this.viewPager.getChildAt(i);
            if (v instanceof BaseFramePager) {
                ((BaseFramePager) v).onThemeChanged();
            }
        }
    }

    private ResetTask resetTask;

    /**
     * The tag keeps a Boolean copy of the clickable state on the button itself.
     */
    private void setResetViewClickable(boolean clickable) {
        if (this.resetBtn != null) {
            this.resetBtn.setTag(clickable);
            this.resetBtn.setClickable(clickable);
        }
    }

    private void animateResetBtn(boolean show) {
        if (this.resetBtn != null) {
            boolean isShowing = (this.resetBtn.getVisibility() == View.VISIBLE);
            // While a fade is running and the button is visible, that fade is cancelled before the
            // new one starts. Its listeners are removed first, so its end callback cannot hide the
            // button. When nothing is animating and the button is already in the requested state,
            // the call returns early.
            if (this.animating) {
                if ((show && isShowing) || (!show && isShowing)) {
                    if (this.resetAnimSet != null) {
                        this.resetAnimSet.removeAllListeners();
                        this.resetAnimSet.cancel();
                    }
                }
            } else if (isShowing == show) {
                return;
            }
            // Example: when the button is hidden and nothing is running, show=true fades alpha
            // from 0 to 1 over 120 ms and makes the button VISIBLE at the start; hiding sets it to
            // GONE only when the fade ends.
            ObjectAnimator alphaAnim = show
                    ? ObjectAnimator.ofFloat(this.resetBtn, "alpha", 0f, 1f)
                    : ObjectAnimator.ofFloat(this.resetBtn, "alpha", 1f, 0f);
            this.resetAnimSet = new AnimatorSet();
            this.resetAnimSet.playTogether(alphaAnim);
            this.resetAnimSet.setDuration(120);
            this.resetAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    if (show) {
                        resetBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (!show) {
                        resetBtn.setVisibility(View.GONE);
                    }
                }
            });
            this.resetAnimSet.start();
        }
    }

    public void setCallBack(ShapeCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * False both before the dialog is first built and while it is hidden.
     */
    public boolean isResetDialogShowing() {
        return this.resetDialog != null && this.resetDialog.isShowing();
    }

    /**
     * Each of these page queries returns -1 (or null) when its page is not attached to the pager.
     */
    public int getCurrentSelShapeType() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("ShapeFramePager");
            if (v instanceof ShapeFramePager) {
                return ((ShapeFramePager) v).getCurrentSelShapeType();
            }
        }
        return -1;
    }

    public int getCurrentStyleSel() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("StyleFramePager");
            if (v instanceof StyleFramePager) {
                return ((StyleFramePager) v).getCurrentSel();
            }
        }
        return -1;
    }

    public int getCurrentStyleId() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("StyleFramePager");
            if (v instanceof StyleFramePager) {
                ItemData.Info i = ((StyleFramePager) v).getCurrentStyleInfo();
                if (i != null) {
                    return i.id;
                }
            }
        }
        return -1;
    }

    @Nullable
    public StylePagerInfo.TabItem getCurrentTabUI() {
        if (this.config != null && this.viewPager != null) {
            return this.config.getTabItem(this.viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * The tab type of the current page, or -1 when there is no tab item; the type values 1, 2 and
     * 4 are the ones the listener reacts to.
     */
    public int getCurrentTabUIType() {
        StylePagerInfo.TabItem ti = this.getCurrentTabUI();
        return ti != null ? ti.type : -1;
    }

    public StylePagerInfo getTabUIConfig() {
        return this.config;
    }

    /**
     * Returns the style page's own array, or null when that page is not attached.
     */
    public float[] getCurrentStyleFrameSeekBarUI() {
        if (this.viewPager != null) {
            View v = this.viewPager.findViewWithTag("StyleFramePager");
            if (v instanceof StyleFramePager) {
                return ((StyleFramePager) v).getStyleUIValue();
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
