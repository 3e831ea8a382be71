/*
 * Hosts a floating image that acts as the drag preview for a DragRecycleView, and registers itself
 * as its drag callback through setDragRecycleView. When a drag starts it snapshots the item view
 * into a bitmap, hides the original, and lays the copy over it. A runnable re-reads the item's
 * screen position every 10 ms while dragging. When the drag ends it stops polling, shows the
 * original again if the drop is refused, or plays a shrink-and-fade if it is accepted. Acceptance
 * is isItemDraggable AND isPositionDroppable, both false here, for subclasses to override.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.dialog.ViewUtils;

import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.DragRecycleView;

public class PublishDragContainerView extends FrameLayout implements DragRecycleView.DragCallBack{
    protected AppCompatImageView dragImageView;
    protected Handler handler;
    protected View dragView;
    protected DragRecycleView dragRecycleView;
    /**
     * dragImageView is centered, so translations are measured from this screen point: for example
     * a 1080x2340 screen with a 60 px status bar gives (540, 1200).
     */
    protected int centerX;
    protected int centerY;
    public PublishDragContainerView(@NonNull Context context) {
        this(context,null);
    }

    public PublishDragContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PublishDragContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context ctx){
        // Handler() binds to the looper of the constructing thread, which for views is the main
        // thread.
        handler = new Handler();
        centerX = ViewUtils.getScreenWidth() / 2;
        centerY = (ViewUtils.getScreenHeight() + ViewUtils.getStatusBarHeight(ctx)) / 2;
        dragImageView =new AppCompatImageView(getContext());
        dragImageView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(dragImageView, params);
    }

    @Override
    public void onDragStart(View view, AbsDragAdapter.ItemInfo item, int downRawX, int downRawY) {
        // Alpha and scale are reset because a previous drop animation leaves the image at scale 0
        // and alpha 0.
        dragImageView.setAlpha(1.0f);
        dragImageView.setScaleX(1.0f);
        dragImageView.setScaleY(1.0f);
        dragView = view;
        // Bitmap.createBitmap throws IllegalArgumentException if the view's width or height is 0.
        Bitmap b = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        dragImageView.setImageBitmap(b);
        updateFloatingPosition(view);
        dragImageView.setVisibility(View.VISIBLE);
        // Only the floating copy stays visible; onDragEnd shows the original again when the drop
        // is refused.
        view.setVisibility(View.INVISIBLE);
        handler.post(updateRunnable);
    }

    @Override
    public boolean canDrop(AbsDragAdapter.ItemInfo item, int rawX, int rawY) {
        return isItemDraggable(item) && isPositionDroppable(rawX, rawY);
    }

    public boolean isItemDraggable(AbsDragAdapter.ItemInfo item) {
        return false;
    }

    public boolean isPositionDroppable(int rawX, int rawY) {
        return false;
    }


    @Override
    public void onDragEnd(View originView,AbsDragAdapter.ItemInfo dragItem, int upRawX, int upRawY) {
        // Polling stops before dragView is cleared, so the runnable cannot reposition the image
        // after the drop.
        handler.removeCallbacks(updateRunnable);
        if(!canDrop(dragItem, upRawX, upRawY)){
            //未落在目标区域，恢复原视图显示
            originView.setVisibility(View.VISIBLE);
        }
        // On an accepted drop the image is shown again and animated to scale 0 and alpha 0, and
        // the original item stays invisible.
        dragImageView.setVisibility(View.GONE);
        dragView = null;
        if(isItemDraggable(dragItem)) {
            if(canDrop(dragItem, upRawX, upRawY)){
                //落在目标区域，播放缩小淡出动画
                dragImageView.setVisibility(View.VISIBLE);
                dragImageView.animate()
                        .scaleX(0)
                        .scaleY(0)
                        .alpha(0)
                        .setDuration(200)
                        .start();
            }
        }
    }

    @Override
    public void onDragMove(View view, AbsDragAdapter.ItemInfo item, int dropRawX, int dropRawY) {

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    protected void updateFloatingPosition(View view) {
        if (view == null) return;

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Worked example: location (100,400) with a 200x200 view at scale 1 gives a center of
        // (200,500); with centerX 540 the translation X is -340.
        int viewCenterX = (int) (location[0] + (view.getWidth() * view.getScaleX() + 0.5f) / 2);
        int viewCenterY = (int) (location[1] + (view.getHeight() * view.getScaleY() + 0.5f) / 2);

        dragImageView.setTranslationX(viewCenterX - centerX);
        dragImageView.setTranslationY(viewCenterY - centerY);

        dragImageView.setScaleX(view.getScaleX());
        dragImageView.setScaleY(view.getScaleY());
    }


    public void setDragRecycleView(DragRecycleView dragRecycleView) {
        this.dragRecycleView = dragRecycleView;
        if(dragRecycleView !=null){
            dragRecycleView.setDragCallBack(this);
        }
    }

    /**
     * Reposts itself every 10 ms only while dragView is set; onDragEnd removes it and clears
     * dragView.
     */
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if(dragView !=null) {
                updateFloatingPosition(dragView);
                handler.postDelayed(updateRunnable,10);
            }
        }
    };
}
