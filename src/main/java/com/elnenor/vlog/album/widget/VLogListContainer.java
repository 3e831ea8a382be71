/*
 * Hosts the draggable clip list and its drag-to-delete overlay. setupViews adds a dimming shade,
 * the list and a delete hint, and it derives the delete zone from the shade's margin. When a drag
 * starts, the shade and hint fade in. While it moves, the hint gets a red rounded background
 * whenever the dragged point is in the zone. When it ends, both fade out and the dragged view is
 * restored before the base class finishes the drop. Each phase is then forwarded to the
 * DragListener given to the constructor.
 */
package com.elnenor.vlog.album.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.DragRecycleView;
import cn.garmevio.recycleview.DragRecycleViewContainer2;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

public class VLogListContainer extends DragRecycleViewContainer2 {
    private Drawable deleteBackground;

    public VLogListContainer(Context context, AbsDragAdapter adapter, DragListener dragListener) {
        super(context);
        // setupViews must run in the constructor, because dropArea, deleteHint and shadeView are
        // created only there and every drag callback uses them.
        this.dragListener = dragListener;
        DragRecycleView recyclerView = new DragRecycleView(getContext(), adapter);
        setDragRecycleView(recyclerView);
        setupViews(recyclerView);
    }

    private DragListener dragListener;

    protected TextView deleteHint;

    public interface DragListener {
        void onDragStart();

        void onDragMove();

        void onDragEnd();
    }

    @Override
    public void onItemDragEnd(View view, AbsDragAdapter.ItemInfo itemInfo, int mDownX, int mDownPos) {
        shadeView.animate().alpha(0).setDuration(100).start();
        deleteHint.animate().alpha(0).setDuration(100).start();
        // Undoes the shrink-and-fade that onItemDragStart may have started, so the drag view is
        // back at full size and opacity.
        this.dragView.setAlpha(1);
        this.dragView.setScaleX(1);
        this.dragView.setScaleY(1);
        deleteHint.setBackground(null);
        super.onItemDragEnd(view, itemInfo, mDownX, mDownPos);
        if (dragListener != null) {
            dragListener.onDragEnd();
        }
    }

    @Override
    public void onItemDragStart(View view, AbsDragAdapter.ItemInfo itemInfo, int mDownX, int mDownPos) {
        super.onItemDragStart(view, itemInfo, mDownX, mDownPos);
        shadeView.animate().alpha(1).setDuration(100).start();
        deleteHint.animate().alpha(1).setDuration(100).start();
        // canDelete always returns true, so only shouldDelete matters. When it holds at the start
        // point, the drag view shrinks to nothing and fades out over 200 ms.
        if (canDelete(itemInfo) && shouldDelete(itemInfo, mDownX, mDownPos)) {
            this.dragView.setVisibility(VISIBLE);
            this.dragView.animate().scaleX(0).scaleY(0).alpha(0).setDuration(200).start();
        }
        if (dragListener != null) {
            dragListener.onDragStart();
        }
    }

    @Override
    public void onItemDragMove(View view, AbsDragAdapter.ItemInfo itemInfo, int mDownX, int mDownPos) {
        super.onItemDragMove(view, itemInfo, mDownX, mDownPos);
        // The red background shows only while the dragged point is inside dropArea and is cleared
        // as soon as the point leaves.
        if (isInDeleteArea(mDownX, mDownPos)) {
            deleteHint.setBackground(deleteBackground);
        } else {
            deleteHint.setBackground(null);
        }
        if (dragListener != null) {
            dragListener.onDragMove();
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        centerX = DisplayUtils.displayWidth / 2;
        // centerY is half of screenHeight plus heightOffset; for example, 2400 and 80 give 1240.
        centerY = (DisplayUtils.screenHeight + DisplayUtils.heightOffset) / 2;
    }

    // area above the list; an item dropped here gets deleted
    private Rect dropArea;

    @Override
    public boolean canDelete(AbsDragAdapter.ItemInfo itemInfo) {
        return true;
    }

    @Override
    public boolean isInDeleteArea(int mDraggingItemX, int mDraggingItemY) {
        // Rect.contains excludes the right and bottom edges, so a point exactly on the zone's
        // lower edge counts as outside.
        return dropArea.contains(mDraggingItemX, mDraggingItemY);
    }

    private View shadeView;

    protected void setupViews(RecyclerView recyclerView) {
        final int listBottomMargin = DisplayUtils.toPx(44);

        // A radius of toPx(35) is half of the hint's toPx(70) minimum height, so at that height
        // the red background is a full pill.
        deleteBackground = new RoundRectDrawable(0xffd8152c, DisplayUtils.toPx(35));

        deleteHint = new TextView(getContext());
        deleteHint.setPadding(DisplayUtils.toPx(37), 0, DisplayUtils.toPx(37), 0);
        deleteHint.setGravity(Gravity.CENTER);
        deleteHint.setMinHeight(DisplayUtils.toPx(70));
        deleteHint.setMinWidth(DisplayUtils.toPx(284));
        deleteHint.setTextColor(Color.WHITE);
        deleteHint.setTextSize(14);
        deleteHint.setText("拖到此处删除");
        deleteHint.setAlpha(0);
        deleteHint.setCompoundDrawablePadding(DisplayUtils.toPx(12));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_album_media_delete));
        deleteHint.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        deleteHint.setGravity(Gravity.CENTER);

        int hintBottomMargin = DisplayUtils.toPx(406);

        FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        flayoutParams.bottomMargin = hintBottomMargin;
        // Each child is inserted at index 0, so the last one added is drawn lowest. The shade ends
        // up below the list, the list below the hint, and any child already present is shifted
        // above all three.
        addView(deleteHint, 0, flayoutParams);

        FrameLayout.LayoutParams rlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rlayoutParams.gravity = Gravity.BOTTOM;
        rlayoutParams.bottomMargin = listBottomMargin;
        addView(recyclerView, 0, rlayoutParams);

        // This is toPx(300); the shade covers everything above a strip of that height at the
        // bottom.
        int shadeViewBottomMargin = DisplayUtils.toPx(170 + 64 + 66);

        shadeView = new View(getContext());
        shadeView.setAlpha(0);
        shadeView.setBackgroundColor(0xb2000000);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = shadeViewBottomMargin;
        params.gravity = Gravity.BOTTOM;
        addView(shadeView, 0, params);

        dropArea = new Rect();
        // For example, on a 2400-pixel-high screen where the margin converts to 900 pixels, the
        // zone spans y from 0 to 1500 and matches the shaded area.
        dropArea.set(0, 0, DisplayUtils.screenWidth, DisplayUtils.screenHeight - shadeViewBottomMargin);

        // dragView is inherited. Its outline uses the same 4 dp corner radius as VLogItem.
        if (!dragView.getClipToOutline()) {
            dragView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics()));
                }
            });
            dragView.setClipToOutline(true);
        }


    }
}
