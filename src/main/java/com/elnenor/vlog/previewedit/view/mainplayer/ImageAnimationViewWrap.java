/*
 * Hosts one SpecialEffectView sized to the largest 16:9 or 9:16 box that fits the container,
 * centred in it. The container size comes first from the constructor and later from onLayout, and
 * setFrame changes the ratio. Whenever the computed size differs from the child's layout params,
 * updateLayout snapshots the text items, clears them, resizes the effect canvas and re-adds each
 * GroupEffectInfo item with its selection and time span. The other methods forward editing,
 * selection, timing and hit testing to the effect view and look only at the first text item.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import cn.garmevio.character.special_effect.BaseDrawView;
import cn.garmevio.character.special_effect.SpecialEffectView;
import cn.garmevio.character.special_effect.SpecialEffectView2;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;

import com.elnenor.videotemplatelibs.template.bean.PictureRatio;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ImageAnimationViewWrap extends FrameLayout {
    /**
     * 实际的视频大小
     */
    private int viewWidth, viewHeight;
    private PictureRatio ratio = PictureRatio.RATIO_WH_16_9;
    private SpecialEffectView specialEffectView;
    /**
     * 父容器大小
     */
    private int containerWidth, containerHeight;

    /**
     * The parent size is taken up front so the effect view can be sized before the first layout
     * pass.
     */
    public ImageAnimationViewWrap(@NonNull Context context, int parentWidth, int parentHeight) {
        super(context);

        containerWidth = parentWidth;
        containerHeight = parentHeight;
        prepare();
        createEffectView();
    }

    private void prepare() {
    }

    /**
     * Only RATIO_WH_9_16 gives a portrait box; every other PictureRatio is treated as 16:9. For a
     * 1080 x 1920 container, 16:9 needs 1080 / 16 * 9 = 607.5 height, which fits, giving 1080 x
     * 607 after truncation. 9:16 needs exactly 1920, which is not more than the height, giving
     * 1080 x 1920.
     */
    private void computeViewSize(PictureRatio ratio) {
        if (ratio == PictureRatio.RATIO_WH_9_16) {
            if (containerWidth * 1f / 9f * 16f > containerHeight) {
                viewHeight = containerHeight;
                viewWidth = (int) (containerHeight * 1f / 16f * 9f);
            } else {
                viewWidth = containerWidth;
                viewHeight = (int) (containerWidth * 1f / 9f * 16f);
            }
        } else {
            if (containerWidth * 1f / 16f * 9f > containerHeight) {
                viewHeight = containerHeight;
                viewWidth = (int) (containerHeight * 1f / 9f * 16f);
            } else {
                viewWidth = containerWidth;
                viewHeight = (int) (containerWidth * 1f / 16f * 9f);
            }
        }
    }

    private void createEffectView() {
        computeViewSize(ratio);

        // The effect view starts editable, with rotating and moving off, rect and tip-line drawing
        // off, and no item selected.
        specialEffectView = new SpecialEffectView(getContext(), viewWidth, viewHeight);

        specialEffectView.setEditable(true);
        specialEffectView.setCurSelItemIndex(-1);
        specialEffectView.setRotateEnable(false);
        specialEffectView.setDrawRect(false);
        specialEffectView.setDrawTipLine(false);
        specialEffectView.setMoveEnable(false);
        LayoutParams lp = new LayoutParams(viewWidth, viewHeight);
        lp.gravity = Gravity.CENTER;
        addView(specialEffectView, lp);
    }

    private void updateLayout() {
        LayoutParams lp = (LayoutParams) specialEffectView.getLayoutParams();
        // The rebuild is skipped when the size is unchanged, so repeated layouts leave the items
        // alone.
        if (lp.width != viewWidth || lp.height != viewHeight) {
            // Text items are read before clearItems so the loop below can re-add them on the
            // resized canvas; items whose info is not a GroupEffectInfo are not re-added.
            List<SpecialEffectView2> allText = specialEffectView.getAllText();

            specialEffectView.clearItems();
            specialEffectView.resizeCanvas(viewWidth, viewHeight);
            lp.width = viewWidth;
            lp.height = viewHeight;
            lp.gravity = Gravity.CENTER;
            specialEffectView.setLayoutParams(lp);

            if (!allText.isEmpty()) {
                // 重新添加特效
                for (SpecialEffectView2 effectView : allText) {
                    if (effectView != null) {
                        if (effectView.info instanceof GroupEffectInfo) {
                            // Each item is re-added at offset 0, 0 with its saved selection index
                            // and start and end times.
                            specialEffectView.addEffectAt(effectView.getSelectedIndex(), effectView.info,
                                    effectView.getStartTime(), effectView.getEndTime(), 0, 0);
                        }
                    }
                }
            }
        }
    }

    public void setEditable(boolean editable) {
        this.specialEffectView.setEditable(editable);
    }

    public void clearSelection() {
        this.specialEffectView.clearItems();
        this.specialEffectView.setCurSelItemIndex(-1);
    }

    /**
     * Only the first text item is hit-tested.
     */
    public boolean isTouchOnText(float x, float y) {
        List<SpecialEffectView2> allText = this.specialEffectView.getAllText();
        if (allText != null && allText.size() > 0) {
            SpecialEffectView2 effectView = allText.get(0);
            return this.specialEffectView.hitTestItem(effectView, x, y);
        }
        return false;
    }

    @Nullable
    public GroupEffectInfo getEffectInfo() {
        List<SpecialEffectView2> allText = specialEffectView.getAllText();
        if (allText != null && !allText.isEmpty()) {
            SpecialEffectView2 effectView2 = allText.get(0);
            if (effectView2 != null && effectView2.info != null) {
                return effectView2.info;
            }
        }
        return null;
    }

    public SpecialEffectView getSpecialEffectView() {
        return specialEffectView;
    }

    /**
     * 获取实际内容框大小
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * 获取实际内容框大小
     */
    public int getViewWidth() {
        return viewWidth;
    }

    public void refresh() {
        specialEffectView.releaseItems();
    }

    @Nullable
    public void addEffect(GroupEffectInfo info, long duration, long offset) {
        // Existing items are removed first, so this call leaves at most the one new effect; a null
        // info leaves the view empty.
        specialEffectView.clearItems();
        if (info == null) {
            return;
        }
        // info.hashCode() is the first argument; a negative index leaves nothing selected.
        int index = specialEffectView.addEffect(info.hashCode(), info, duration, offset);
        if (index >= 0) {
            specialEffectView.setCurSelItemIndex(index);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The container size now follows the real layout bounds and replaces the constructor
        // values.
        if (changed) {
            containerWidth = right - left;
            containerHeight = bottom - top;

            computeViewSize(ratio);
            updateLayout();
        }
    }

    public void setControlCallback(BaseDrawView.ControlCallback callback) {
        this.specialEffectView.setControlCallback(callback);
    }

    @UiThread
    public void setCurrentTime(long curTimeMs) {
        this.specialEffectView.setCurItemTime(curTimeMs);
    }

    public void setFrame(PictureRatio ratio) {
        this.ratio = ratio;
        computeViewSize(ratio);
        updateLayout();
    }
}
