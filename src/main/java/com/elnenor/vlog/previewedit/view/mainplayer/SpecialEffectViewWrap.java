/*
 * Hosts a special-effect canvas centred in this frame, sized to the largest 16:9 or 9:16 rectangle
 * that fits the frame's bounds. Callers load one effect with startEffect. While idle, they push
 * times through setCurTime. Otherwise they call startPreview, whose background thread loops a 0 to
 * 3000 ms clock and posts each value to the UI thread until stop. The playing and enabled flags,
 * read by both threads, decide which path may set the time. The first item's position and texts
 * can be read out and written back, with line breaks stored as '$' inside the effect.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import cn.garmevio.character.special_effect.BaseDrawView;
import cn.garmevio.character.special_effect.SpecialEffectView;
import cn.garmevio.character.special_effect.SpecialEffectView2;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.character.special_effect.render.TextDrawer;

import com.elnenor.camera21.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the context-and-size constructor exists, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class SpecialEffectViewWrap extends FrameLayout
{

    private SpecialEffectView effectView;

    private FrameLayout.LayoutParams layoutParams;

    private float viewWidth,viewHeight;

    /**
     * Only exactly 16f / 9f or 9f / 16f selects a branch in computeSize; any other value keeps the
     * previous canvas size.
     */
    private float aspectRatio = 16f / 9f;
    /**
     * Bounds the canvas must fit in: set by the constructor, then replaced by the real bounds on
     * each changed layout.
     */
    private float wrapWidth = 0, wrapHeight = 0;
    /**
     * Written on the UI thread and read on the ticker thread; while true, setCurTime is ignored
     * and only ticker times reach the canvas.
     */
    private boolean playing = false;
    private boolean enabled = true;

    private EffectTicker timeTicker;


    public SpecialEffectViewWrap(@NonNull Context context,int wrapWidth,int wrapHeight)
    {
        super(context);
        this.wrapWidth = wrapWidth;
        this.wrapHeight = wrapHeight;
        initCallback();
        initView();
    }



    private BaseDrawView.ControlCallback controlCallback;


    private void initCallback()
    {
        // Every handler is empty, so copy, delete, edit, selection and transform reports from the
        // canvas cause no action here.
        controlCallback = new BaseDrawView.ControlCallback() {
            @Override
            public void onCopyItem(int index) {

            }

            @Override
            public void onEdit() {

            }

            @Override
            public void onDeleteItem(int index) {
            }

            @Override
            public void onIndexChanged(int index) {

            }

            @Override
            public void onHandleSelected(int index, TextEffectInfo extraInfo) {

            }

            @Override
            public void onSelectionChanged(boolean selected) {

            }

            @Override
            public void onItemSelected(SpecialEffectView2 item) {

            }

            @Override
            public void onItemTransformed(SpecialEffectView2 item, float offsetX, float offsetY, float scaleFactor, float rotateAngle) {

            }

            @Override
            public void onTouchEnded() {

            }

            @Override
            public void onFlipChanged(boolean flip) {

            }
        };
    }

    private void initView()
    {
        // The size must be known first because the canvas is built with it and the same values
        // feed the layout params. Nothing is selectable or selected until startPreview.
        computeSize();
        effectView = new SpecialEffectView(this.getContext(), (int)viewWidth,(int)viewHeight);
        effectView.setItemSelectable(false);
        effectView.setCurSelItemIndex(-1);
        effectView.setRotateEnable(false);
        effectView.setTipLineUseDottedLine(true);
        effectView.setTipArea(3.5f);
        effectView.setControlCallback(controlCallback);
        effectView.setRotateRes(R.drawable.ic_21_preview_edit_special_effect_move);
        layoutParams = new FrameLayout.LayoutParams((int)viewWidth,(int)viewHeight);
        layoutParams.gravity = Gravity.CENTER;
        addView(effectView,layoutParams);
    }


    /**
     * Fits the ratio inside the wrap bounds: if the full-width height would overflow, the height
     * is capped and the width derived. E.g. 1080x1920 at 16:9 gives 1080/16*9 = 607.5, not above
     * 1920, so 1080x607.5; at 9:16, 1080/9*16 = 1920 is not above 1920, so 1080x1920.
     */
    private void computeSize()
    {
        if(aspectRatio == 16f/9f)
        {
            if((wrapWidth / 16f * 9f) > wrapHeight)
            {
                viewHeight = wrapHeight;
                viewWidth = (wrapHeight / 9f) * 16f;
            }
            else
            {
                viewWidth = wrapWidth;
                viewHeight = (wrapWidth / 16f) * 9f;
            }
        }
        else if(aspectRatio == 9f/16f)
        {
            if((wrapWidth / 9f * 16f) > wrapHeight)
            {
                viewHeight = wrapHeight;
                viewWidth = (wrapHeight / 16f) * 9f;
            }
            else
            {
                viewWidth = wrapWidth;
                viewHeight = (wrapWidth / 9f) * 16f;
            }
        }
    }


    private void updateLayout()
    {
        // Resizes the canvas's drawing surface as well as its layout params, reusing the params
        // set in initView.
        effectView.resizeCanvas((int)viewWidth,(int)viewHeight);
        layoutParams = (FrameLayout.LayoutParams)effectView.getLayoutParams();
        layoutParams.width = (int)viewWidth;
        layoutParams.height = (int)viewHeight;
        layoutParams.gravity = Gravity.CENTER;
        effectView.setLayoutParams(layoutParams);
    }


    /**
     * Runs on the ticker thread; post hands the value to the UI thread, where views must be
     * touched. Times are dropped once preview stops or the wrapper is disabled.
     */
    private void setTimeFromEditThread(final long time)
    {
        if(enabled && playing)
        {
            if(effectView != null)
            {
                this.post(() -> effectView.setCurItemTime(time));
            }
        }
    }




    /**
     * 指定图层位置加入特效
     */
    public void startEffect(int layerIndex,GroupEffectInfo effect)
    {
        if(effect == null) return;
        // Clearing first leaves only this effect loaded.
        effectView.clearItems();
        // 3000 is also the bound at which EffectTicker wraps its clock.
        effectView.addEffectAt(layerIndex,effect,0,3000,0,0);
    }


    /**
     * 开始时效预览
     */
    public void startPreview()
    {
        playing = true;
        // Interrupting the previous ticker keeps a single thread posting times; the old one exits
        // at its loop check or from its sleep.
        if(timeTicker != null)
        {
            timeTicker.interrupt();
        }
        timeTicker = new EffectTicker();
        timeTicker.start();
        effectView.setItemSelectable(true);
        effectView.setCurSelItemIndex(0);
    }


    /**
     * 获取特效位置信息
     */
    public EffectPosition getPosition()
    {
        List<SpecialEffectView2> text = effectView.getAllText();
        if(text != null && text.size() > 0)
        {
            SpecialEffectView2 effect = text.get(0);
            EffectPosition position = new EffectPosition();
            position.posX = effect.x;
            position.posY = effect.y;
            position.scaleX = effect.scaleX;
            position.scaleY = effect.scaleY;
            position.rotation = effect.rotation;
            return position;
        }
        return null;
    }


    /**
     * 获取{@link SpecialEffectView}对象
     */
    public SpecialEffectView getSpecialEffectView()
    {
        return effectView;
    }



    /**
     * 获取特效文字
     */
    public ArrayList<String> getText()
    {
        // Empty when the canvas has no items; otherwise one entry per text child of the first
        // item, in child order, with '$' turned back into newlines as setText stored them.
        ArrayList<String> texts = new ArrayList<>();
        List<SpecialEffectView2> list = effectView.getAllText();
        if(list.isEmpty()) return texts;
        SpecialEffectView2 effect = list.get(0);
        if(effect != null && !effect.info.children.isEmpty())
        {
            ArrayList<StyledEffectInfo> children = effect.info.children;
            for(StyledEffectInfo child : children)
            {
                if(child instanceof TextEffectInfo)
                    texts.add(TextDrawer.getDisplayText((TextEffectInfo) child).replace("$","\n"));
            }
        }
        return texts;
    }


    public void reset()
    {
        effectView.releaseItems();
    }


    public void stop()
    {
        if(timeTicker != null)
        {
            timeTicker.interrupt();
        }
        // Clearing the field lets startPreview start fresh; playing is cleared last, after which
        // setCurTime drives the time again.
        timeTicker = null;
        effectView.setItemSelectable(false);
        effectView.setCurSelItemIndex(-1);
        playing = false;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Only real size changes recompute, replacing the constructor's wrap size with the
        // laid-out bounds.
        if(changed)
        {
            wrapWidth = right - left;
            wrapHeight = bottom - top;
            computeSize();
            updateLayout();
        }
    }



    @UiThread
    public void setCurTime(final long time)
    {
        if(enabled)
        {
            // Skipped while previewing so that external times do not fight the ticker's clock.
            if(!playing)
                effectView.setCurItemTime(time);
        }
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        // Time resets to 0, and GONE also drops the wrapper from layout.
        if(!enabled) effectView.setCurItemTime(0);
        this.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }



    public void setFrame(float ratio)
    {
        aspectRatio = ratio;
        computeSize();
        updateLayout();
    }


    /**
     * 设置特效位置信息
     */
    public void setPosition(EffectPosition position)
    {
        List<SpecialEffectView2> text = effectView.getAllText();
        // A null position or an empty canvas is ignored; only the first item is moved.
        if(position != null && text != null && text.size() > 0)
        {
            SpecialEffectView2 effect = text.get(0);
            effect.x = position.posX;
            effect.y = position.posY;
            effect.scaleX = position.scaleX;
            effect.scaleY = position.scaleY;
            effect.rotation = position.rotation;
        }
    }


    /**
     * 设置特效文字
     */
    public void setText(ArrayList<String> texts)
    {
        // Item 0 is selected while the texts are written and deselected after, restoring the
        // no-selection state from initView. Entry i is written at index i with newlines stored as
        // '$'.
        effectView.setCurSelItemIndex(0);
        for(int i = 0; i < texts.size(); i++)
        {
            String content = texts.get(i).replace("\n","$");
            effectView.setSelectedText(i,content);
        }
        effectView.setCurSelItemIndex(-1);
    }


    /*模拟播放位置更改*/
    private class EffectTicker extends Thread
    {

        /**
         * Needed because catching InterruptedException clears the thread's interrupt flag, so the
         * loop check alone would keep running.
         */
        private boolean stopped = false;

        private long elapsedTime = 0;

        @Override
        public void run()
        {
            while(!isInterrupted())
            {
                if(stopped) return;
                setTimeFromEditThread(elapsedTime);
                // Steps 100 ms per 100 ms sleep and wraps after passing 3000: 2900, 3000, then
                // 3100 becomes 0, so each cycle posts 0 through 3000 inclusive.
                elapsedTime += 100;
                if(elapsedTime > 3000)
                    elapsedTime = 0;
                try
                {
                    sleep(100);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                    stopped = true;
                }
            }
        }
    }




    /**
     * Holder for the first item's position, scale and rotation, read by getPosition and applied by
     * setPosition.
     */
    public static class EffectPosition
    {
        public float posX,posY,scaleX,scaleY,rotation;
    }

}
