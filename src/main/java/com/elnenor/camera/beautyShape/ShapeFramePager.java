/*
 * Builds a beauty and shape adjustment panel: a horizontal item list with one slider above it, the
 * two able to slide up together into a folded position. Clicking an item reads its current value
 * from BeautyShapeManager's temp data, converts it to a slider rate, shows a slider of the
 * matching kind, unfolds the panel and reports the click. Moving the slider converts the rate back
 * to a real value for onSlideUpdate and blocks touches on the list until a finishing type arrives.
 * initData must run before onCreateContainerView, which uses the adapter and listener it creates.
 */
package com.elnenor.camera.beautyShape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.config.ShapeConfig;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyDataUtil;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.beautyShape.recycler.ShapeAdapter;
import com.elnenor.edit.widget.portrait.BeautyFloatSeekBar;
import com.elnenor.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShapeFramePager extends BaseFramePager {
    public static final String FRAME_PAGER_TAG = "ShapeFramePager";
    private ShapeAdapter adapter;
    private BeautyFloatSeekBar seekBar;
    private ShapeRecyclerView recyclerView;
    private BeautyFloatSeekBar.SeekBarChangeListener seekBarListener;
    private ShapeAdapter.ShapeCallback itemListener;

    /**
     * Negative translationY values for the folded state; a view at translation 0 is unfolded, and
     * doingFoldAnim moves both views between these values.
     */
    private int seekBarHiddenOffset;
    private int recyclerHiddenOffset;
    /**
     * Set while a fold or unfold runs, so a second request is ignored instead of starting a
     * competing animation.
     */
    private boolean isAnimating = false;

    public static final String BUNDLE_KEY_DATA_SHAPE_ITEM = "bundle_key_data_shape_item";

    public ShapeFramePager(@NonNull Context context, BeautyShapeConfig config) {
        super(context, config);
    }

    @Override
    public void onCreateContainerView(@NonNull FrameLayout container) {
        recyclerHiddenOffset = ScreenUtils.HeightPxxToPercent(-42);
        seekBarHiddenOffset = ScreenUtils.HeightPxxToPercent(-140);

        recyclerView = new ShapeRecyclerView(getContext());
        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.HeightPxxToPercent(212));
        recyclerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        recyclerParams.topMargin = ScreenUtils.HeightPxxToPercent(140);
        container.addView(recyclerView, recyclerParams);

        // adapter comes from initData and must already exist here.
        adapter.setRecyclerView(recyclerView);

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ListItemDecoration(ScreenUtils.WidthPxxToPercent(97),1));
        recyclerView.setPadding(ScreenUtils.HeightPxxToPercent(52),0,ScreenUtils.HeightPxxToPercent(52),0);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        // The first slider is built unfolded and of the first kind, tagged 17; tag 18 marks the
        // second kind, and the tag is what showSeekBar and the listener read to tell the two
        // apart.
        seekBar = createSeekBar(false);
        seekBar.setTag(17);
        FrameLayout.LayoutParams seekbarParams = new FrameLayout.LayoutParams(
                ShareData.m_screenRealWidth, ScreenUtils.HeightPxxToPercent(140));
        seekbarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(seekBar, seekbarParams);
    }

    @Override
    public void initData() {
        initListeners();
        adapter = new ShapeAdapter(getContext());
        adapter.setOnCallback(itemListener);
    }

    private void initListeners() {
        seekBarListener = new BeautyFloatSeekBar.SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChange(BeautyFloatSeekBar seekBar, float currentValue, int type) {
                // The slider's tag, not the clicked item, decides which kind is reported.
                boolean isSecondSeekBar = (int)seekBar.getTag() == 18;

                // Types 1, 3 and 4 are passed on as finished, which re-enables the list and
                // refreshes the selected item; other types are treated as still moving.
                if (type == 1 || type == 3 || type == 4) {
                    notifySeekBarChange(seekBar, currentValue, true, isSecondSeekBar);
                } else {
                    notifySeekBarChange(seekBar, currentValue, false, isSecondSeekBar);
                }
            }
        };

        itemListener = new ShapeAdapter.ShapeCallback() {
            @Override
            public boolean isShowTip(ShapeConfig.BeautyItemInfo item, int position) {
                if (item == null) {
                    return false;
                }
                if (item.isBeauty()) {
                    // The tip flag follows whether the manager holds valid data for this type,
                    // checked in beauty or shape data by item kind.
                    return BeautyShapeManager.getInstance().getCurrentBeautyDataIsValid(item.type);
                } else {
                    return BeautyShapeManager.getInstance().getCurrentTempShapeDataIsValid(item.type);
                }
            }

            @Override
            public void onItemClick(ShapeConfig.BeautyItemInfo item, int position) {
                if (item != null) {
                    int type = item.type; // 点击了哪个美型item
                    // The seek-bar kind comes from the item type; 18 picks the second kind.
                    boolean isSecondSeekBar = BeautyDataUtil.GetSeekbarType(type) == 18;

                    BeautyShapeData beautyShapeData = BeautyShapeManager.getInstance().getCurrentTempShapeData();
                    //美肤
                    BeautyData beautyData;
                    // Style id 16 reads the non-beauty temp data instead of the beauty temp data.
                    if (BeautyShapeManager.getInstance().getCurrentSelStyleId() == 16) {
                        beautyData = BeautyShapeManager.getInstance().getCurrentTempNonBeautyData();
                    } else {
                        beautyData = BeautyShapeManager.getInstance().getCurrentTempBeautyData();
                    }

                    float seekvalue;
                    if (item.isBeauty()) {
                        //美肤
                        if (beautyData != null) {
                            // Stored real values are turned into slider rates here, and
                            // notifySeekBarChange does the reverse with GetReal4UIRate. If the
                            // needed data is null, no slider update or unfold happens, but the
                            // click is still reported.
                            seekvalue = BeautyDataUtil.GetUIRate4Real(BeautyDataUtil.GetBeautyData(beautyData, type), type);

                            showSeekBar(isSecondSeekBar, seekvalue);
                            doingFoldAnim(true);
                        }

                    } else {
                        //美型
                        if(beautyShapeData != null){
                            seekvalue = BeautyDataUtil.GetUIRate4Real(BeautyDataUtil.GetShapeData(beautyShapeData, type), type);
                            showSeekBar(isSecondSeekBar, seekvalue);
                            doingFoldAnim(true);
                        }
                    }

                    if (mCallback != null && mCallback instanceof BeautyShapeCallback) {
                        ((BeautyShapeCallback) mCallback).onShapeItemClick(item, position);
                    }
                }
            }
        };
    }

    private void notifySeekBarChange(BeautyFloatSeekBar seekBar, float currentValue, boolean finish, boolean isSecondSeekBar) {
        if(recyclerView != null) {
            // While the slider is moving the list drops all touches, so the selection cannot
            // change mid-drag.
            recyclerView.setUienable(finish);
        }
        // The value goes out for the adapter's current selection, so a slider move reaches the
        // callback only when an item is selected and the callback is a BeautyShapeCallback.
        if (mCallback != null && mCallback instanceof BeautyShapeCallback && adapter.getItem(adapter.getCurrentSel()) != null) {
            ShapeConfig.BeautyItemInfo item = adapter.getItem(adapter.getCurrentSel());
            //这里把uirate转成真实的值给后面用
            currentValue = BeautyDataUtil.GetReal4UIRate(currentValue, item.type);
            ((BeautyShapeCallback) mCallback).onSlideUpdate(item,currentValue,isSecondSeekBar,finish);
        }
        if (finish && adapter != null) {
            // Only on finish is the selected item rebound, so isShowTip is asked again after the
            // value has settled.
            adapter.notifyItemChanged(adapter.getCurrentSel());
        }
    }

    private BeautyFloatSeekBar createSeekBar(boolean isSecond) {
        BeautyFloatSeekBar newSeekBar = new BeautyFloatSeekBar(getContext());
        newSeekBar.setShowPlusLogo(true); //开启中心 + 的图标
        newSeekBar.setShowGradientLogo(true); //开启虹彩渐变图标
        // The listener is captured at creation, so seekBarListener must already exist; a slider
        // made after onClose gets null.
        newSeekBar.setSeekBarChangeListener(seekBarListener);
        return newSeekBar;
    }

    private void showSeekBar(boolean isSecond, float seekValue) {
        // A slider created while the list is folded starts at the folded offset too, keeping the
        // two aligned.
        boolean isTranslation = recyclerView.getTranslationY() != 0;
        if (seekBar == null) {
            seekBar = createSeekBar(isSecond);
            seekBar.setTag(isSecond ? 18 : 17);
            seekBar.setTranslationY(isTranslation ? seekBarHiddenOffset : 0);
            FrameLayout.LayoutParams seekbarParams = new FrameLayout.LayoutParams(
                    ShareData.m_screenRealWidth, ScreenUtils.HeightPxxToPercent(140));
            seekbarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addView(seekBar, seekbarParams);
        } else {
            // seekbar与要显示的seekbar类型不同的情况下，移除并重新创建
            if (((int)seekBar.getTag() == 18) != isSecond) {
                if (seekBar != null) {
                    removeView(seekBar);
                    seekBar.setSeekBarChangeListener(null);
                    seekBar = null;
                }

                if (isSecond) {
                    seekBar = createSeekBar(true);
                    seekBar.setTag(18);
                } else {
                    seekBar = createSeekBar(false);
                    seekBar.setTag(17);
                }
                if (seekBar != null) {
                    seekBar.setTranslationY(isTranslation ? seekBarHiddenOffset : 0);
                    FrameLayout.LayoutParams seekbarParams = new FrameLayout.LayoutParams(
                            ShareData.m_screenRealWidth, ScreenUtils.HeightPxxToPercent(140));
                    seekbarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    addView(seekBar, seekbarParams);
                }
            }
        }

        if (seekBar != null) {
            int leftPadding = ScreenUtils.WidthPxxToPercent(56);
            int rightpadding = ScreenUtils.WidthPxxToPercent(56);
            // The second kind uses center logo type 5 and the first type 0; both kinds otherwise
            // get the same 11-step setup.
            int centerLogoType = isSecond ? 5 : 0;
            int topMargin = ScreenUtils.HeightPxxToPercent(10);
            int bottomMargin = ScreenUtils.HeightPxToPercent(10);
            // Splits the width left after both paddings and 11 marks into 10 gaps; if the helpers
            // gave a 1080 width, 60 per padding and 24 per mark, the gap is (1080 - (120 + 264)) /
            // 10 = 69.
            int textVertorPadding = (ShareData.m_screenRealWidth - (leftPadding + rightpadding + ScreenUtils.WidthPxxToPercent(22) * 11)) / 10;

            if (isSecond) {
                seekBar.setParams(11,
                        centerLogoType,
                        seekValue,
                        0,
                        leftPadding, rightpadding,
                        topMargin, bottomMargin,
                        -1, -1,
                        textVertorPadding);

                seekBar.setSelectedValue(seekValue);

                seekBar.update();
            } else {
                seekBar.setParams(11,
                        centerLogoType,
                        seekValue,
                        0,
                        leftPadding, rightpadding,
                        topMargin, bottomMargin,
                        -1, -1,
                        textVertorPadding);
                seekBar.setSelectedValue(seekValue);
                seekBar.update();
            }
        }
    }

    /**
     * Removing the slider also moves the list to its folded offset, so the next item click builds
     * a slider at the folded offset and doingFoldAnim(true) finds both folded and slides them down
     * together.
     */
    public void removeSeekBar() {
        if (seekBar != null) {
            removeView(seekBar);
            seekBar.setSeekBarChangeListener(null);
            seekBar = null;
        }

        if (recyclerView != null) {
            recyclerView.setTranslationY(recyclerHiddenOffset);
        }
    }

    public void cancelSelShapeItem() {
        if (adapter != null) {
            adapter.cancelSel();
        }
    }

    @Override
    public void notifyDataChanged() {
    }

    @Override
    public void onPageSelected(int position, Object data) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setData(HashMap<String, Object> params) {
        super.setData(params);
        ArrayList<ShapeConfig.BeautyItemInfo> originData = null;
        if (params != null) {
            Object object = params.get(BUNDLE_KEY_DATA_SHAPE_ITEM);
            if (object != null && object instanceof ArrayList) {
                originData = (ArrayList<ShapeConfig.BeautyItemInfo>) object;
            }
        }
        if (adapter != null && originData != null) {
            // index stays -1 when no item has type 15, and -1 is still handed to the adapter as
            // the selection.
            int index = -1;

            // 查找默认到哪去
            int len = originData.size();
            // The default selection is the first item of type 15.
            for (int i = 0; i < len; i++) {
                ShapeConfig.BeautyItemInfo tmpInfo = originData.get(i);
                if (tmpInfo != null && tmpInfo.type == 15) {
                    index = i;
                    break;
                }
            }

            //设置默认item的index
            adapter.setCurrentSelOnly(index);

            adapter.setList(originData);
            adapter.notifyDataSetChanged();
            // setCurrentSel(index, true) runs only when a type-15 item exists and the tab config
            // reports no initial shape id, that is -1.
            if(index > -1){
                if(mTabUIConfig != null && mTabUIConfig.getInitShapeId() == -1) {
                    adapter.setCurrentSel(index, true);
                }
            }
        }
    }

    public void updateBeautyShapeData() {
        // Translation 0 means the slider is unfolded; replaying the click on the current item
        // reloads its value from the manager into the slider.
        if(seekBar != null && seekBar.getTranslationY() == 0){
            ShapeConfig.BeautyItemInfo info = adapter.getItem(adapter.getCurrentSel());
            if(info != null && itemListener != null){
                itemListener.onItemClick(info,adapter.getCurrentSel());
            }
        }
    }

    public void updateSeekBar(final float val) {
    }

    public void setCurrentType(int type,boolean isSlim){
        if(adapter != null){
            adapter.setCurrentType(type,isSlim);
        }
    }

    public void notifyAdapterDataChanged() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void scroll2Position(){
        if(adapter != null){
            adapter.scroll2Position(adapter.getCurrentSel());
        }
    }

    public ShapeConfig.BeautyItemInfo getCurrentSelInfo(){
        if(adapter != null){
            return adapter.getItem(adapter.getCurrentSel());
        }
        return null;
    }

    /**
     * -1 is returned when there is no adapter.
     */
    public int getCurrentSelIndex(){
        if(adapter != null){
            return adapter.getCurrentSel();
        }
        return -1;
    }

    /**
     *
     * @param doAnim true 展开，false 收起
     */
    public void doingFoldAnim(boolean doAnim){
        //是否滑动过
        boolean isTranslationRecyclerView = recyclerView != null && recyclerView.getTranslationY() != 0;
        boolean isTranslationSeekBar = seekBar != null && seekBar.getTranslationY() != 0;
        ObjectAnimator animator;
        ObjectAnimator animator2;

        // Unfolding needs both views folded and no animation running; both then move from their
        // folded offsets to 0 over 120 ms. Any mixed state, such as only one view folded, is left
        // as it is.
        if(isTranslationRecyclerView && isTranslationSeekBar && !isAnimating && doAnim){
            animator = ObjectAnimator.ofFloat(recyclerView,"translationY",recyclerHiddenOffset,0);
            animator2 = ObjectAnimator.ofFloat(seekBar,"translationY",seekBarHiddenOffset,0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator,animator2);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // isAnimating is set only once the set starts and is cleared when it ends,
                    // which also happens after a cancel.
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });
            set.start();
        }else if(!isTranslationRecyclerView && !isTranslationSeekBar && !isAnimating && !doAnim){
            animator = ObjectAnimator.ofFloat(recyclerView,"translationY",0,recyclerHiddenOffset);
            animator2 = ObjectAnimator.ofFloat(seekBar,"translationY",0,seekBarHiddenOffset);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator,animator2);
            set.setDuration(120);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });
            set.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing on view destruction releases the adapter data and both listeners.
        onClose();
    }

    @Override
    public void onClose() {
        super.onClose();
        if (adapter != null) {
            adapter.clear();
        }
        if (seekBar != null) {
            seekBar.setSeekBarChangeListener(null);
        }

        // Once itemListener is null, updateBeautyShapeData stops replaying clicks.
        itemListener = null;
        seekBarListener = null;
    }

    @Override
    public String getFramePagerTAG() {
        return FRAME_PAGER_TAG;
    }

    public static class ShapeRecyclerView extends RecyclerView{
        private boolean uiEnabled = true;

        public ShapeRecyclerView(Context context) {
            super(context);
        }
        public void setUienable(boolean uienable){
            uiEnabled = uienable;
        }
        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            // When disabled, events are swallowed before reaching the list or its children, and
            // false is returned so the gesture counts as unhandled.
            boolean ret = false;
            if(uiEnabled){
                ret = super.dispatchTouchEvent(e);
            }
            return ret;
        }
    }
}
