/*
 * Shows maxItemCount media slots in a five-column grid and lets the user reorder filled slots by
 * pressing and dragging them. A touch-down on a filled slot whose entry does not have uploadState
 * 1 takes a snapshot of that child. After 150 ms a floating copy is added to the GridLayout given
 * to setRootView and the original is hidden. Each move translates the copy; over another filled
 * slot the neighbours are animated aside, mediaList is reordered and every child is rebuilt from
 * mediaList, and lifting the finger reports the net move. The upload methods update one slot's
 * state and switch off touch handling while the uploading flag is set.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridLayout;

import androidx.core.view.ViewCompat;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**************************************************
 * 相册View
 * 左右拖动完成头像排序
 *
 **************************************************/
public class AvatarViewV3 extends ViewGroup implements View.OnTouchListener {

    /**
     * Called from dispatchTouchEvent on ACTION_UP with the slot where the drag began and the last
     * slot it was shifted to; after dragging from 0 to 2 and back to 0 nothing is reported,
     * because the two are equal.
     */
    public interface OnItemChangeListener {
        void onItemChanged(int originIndex, int endIndex);
    }

    /**
     * click is true for a short tap on a filled slot and false for any touch-up on a slot past
     * lastItemIndex, where no movement or time check is made.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view, int position, boolean click);
    }

    private int touchDownX;
    private int touchDownY;
    /**
     * Floating copy shown in rootLayout during a drag; null when no drag is showing, which the
     * move and reset paths test.
     */
    private AvatarItem dragItem;
    /**
     * Snapshot of the pressed child taken on ACTION_DOWN and drawn into the floating copy;
     * recycled when the view is detached.
     */
    private Bitmap dragBitmap;
    /**
     * Half the pressed child's width (its left edge cancels out), so subtracting it centres the
     * floating copy on the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Raw screen X minus this view's local X at touch-down; adding it turns local coordinates into
     * screen coordinates.
     */
    private int dragDeltaX;
    private int dragDeltaY;
    private GridLayout rootLayout;
    private ViewGroup.MarginLayoutParams itemLayoutParams;
    private int scrollDistance;//要滑动的距离
    private OnItemChangeListener onItemChangeListener;
    /**
     * While true, dispatchTouchEvent and onTouch skip all their own handling.
     */
    private boolean uploading;
    /**
     * Set by startReupload so that finishUpload writes into the slot at dragIndex instead of the
     * last slot.
     */
    private boolean pendingUpload;
    private int measuredHeight;
    int touchX;
    int touchY;
    int clickDownX;
    int clickDownY;
    long clickDownTime;
    ObjectAnimator dragAnimator;
    OnItemClickListener onItemClickListener;
    private int itemWidth;
    private int itemHeight;
    /**
     * Child index of the slot being dragged; it becomes targetIndex after each reorder animation,
     * and the upload methods reuse it as the slot being uploaded.
     */
    private int dragIndex;
    public int horizontalPadding = -1;
    public int verticalPadding = -1;
    /**
     * Set once the floating copy appears; onTouch then keeps parents from intercepting the
     * gesture.
     */
    boolean autoHidden = false;
    Rect hitRect = new Rect();
    boolean animationEnabled = true;
    boolean scrollEnabled = true;
    AnimatorSet reorderAnimator = null;
    boolean dirty = false;
    int dragRound = 0;
    /**
     * One AvatarItem per child, in child order; cleared and refilled together with the children in
     * rebuildItems.
     */
    private List<AvatarItem> items = new ArrayList<>();
    /**
     * Data behind the filled slots; its order is the display order and is changed in place by the
     * reorder swaps.
     */
    private ArrayList<MediaData> mediaList = new ArrayList<>();
    /**
     * False while a reorder animation runs, so updateDragHover starts no second shift until it
     * ends.
     */
    private boolean animationIdle = true;
    /**
     * Slot the dragged entry landed in after the latest shift; onLayout hides the child there so
     * the rebuilt grid keeps a gap under the floating copy. -1 when none.
     */
    private int targetIndex = -1;
    /**
     * Highest index a drag may start from or land on: the last media index, one less when a
     * trailing entry has uploadState 1, and -1 when the list is empty.
     */
    private int lastItemIndex = -1;
    /**
     * Holds this view's top on screen, read by getStatusBarHeight; subtracting it from a screen Y
     * gives the floating copy's Y translation.
     */
    private int statusBarHeight = -1;
    /**
     * Last slot the drag was shifted to; compared with originalIndex on ACTION_UP.
     */
    private int hoverIndex = -1;
    /**
     * Slot where the drag began, recorded on the first shift only.
     */
    private int originalIndex = -1;
    /**
     * Set when onTouch reports a click, so hideDragRunnable does not start a drag for it.
     */
    private boolean suppressClick = false;
    /**
     * Child hidden while its floating copy is dragged; removeDragItem makes it visible again.
     */
    private View hiddenView = null;
    /**
     * Number of slots that rebuildItems always creates, filled or empty.
     */
    private int maxItemCount = 6;
    private Context context;

    public AvatarViewV3(Context context) {
        this(context, null);
    }

    public AvatarViewV3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both gaps are scaled from fixed design values; horizontalPadding is also the row gap used by
     * onLayout and shiftItems.
     */
    public AvatarViewV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        horizontalPadding = ViewUtils.scaleToScreenWidth(18);
        verticalPadding = ViewUtils.scaleToScreenWidth(24);
    }

    /**
     * Called from hideDragRunnable. Reuses dragItem after detaching it from any old parent, so
     * only one floating copy exists, and on API 21 and up gives it Z 32 to draw above siblings. It
     * scales over 320 ms from 1 to 0.9 times itemWidth over the hidden child's width, which is 0.9
     * when the two widths are equal. It also moves over 200 ms from the child's screen position to
     * the same finger-centred point that moveDragItem uses. setRootView must have been called
     * first.
     */
    private void startDragAnimation() {
        int[] location = new int[2];
        hiddenView.getLocationOnScreen(location);
        float startX = location[0];
        float startY = location[1] - statusBarHeight + scrollDistance;

        if (dragItem == null) {
            dragItem = new AvatarItem(context);
        } else {
            ViewGroup parent = (ViewGroup) dragItem.getParent();
            if (parent != null) {
                parent.removeView(dragItem);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dragItem.setZ(32.0f);
        }

        itemLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        itemLayoutParams.width = itemWidth;
        itemLayoutParams.height = itemHeight;
        float scaleX = (float) ((((double) itemWidth) * 0.9d) / ((double) hiddenView.getWidth()));
        float scaleY = (float) ((((double) itemHeight) * 0.9d) / ((double) hiddenView.getHeight()));
        dragItem.setLayoutParams(itemLayoutParams);
        dragItem.getImageView().setImageBitmap(dragBitmap);
        rootLayout.addView(dragItem);
        // Gives the root layout this view's own layout params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        rootLayout.setLayoutParams(layoutParams);
        // Same formula as in moveDragItem: a raw touch X of 300 over a 120-wide child gives 300
        // minus 60, so 240.
        float endX = ((float) (this.touchDownX - dragOffsetX)) + ((float) dragDeltaX);
        float endY = (((float) (this.touchDownY - dragOffsetY)) + ((float) dragDeltaY)) - ((float) statusBarHeight) + ((float) scrollDistance);

        // 头像变大
        PropertyValuesHolder scaleXAnim = PropertyValuesHolder
                .ofFloat("scaleX", new float[]{1.0f, scaleX});
        PropertyValuesHolder scaleYAnim = PropertyValuesHolder
                .ofFloat("scaleY", new float[]{1.0f, scaleY});

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                dragItem,
                scaleXAnim,
                scaleYAnim);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(320L).start();

        // 头像移动
        PropertyValuesHolder translateXAnim = PropertyValuesHolder
                .ofFloat("translationX", new float[]{startX, endX});
        PropertyValuesHolder translateYAnim = PropertyValuesHolder
                .ofFloat("translationY", new float[]{startY, endY});

        // Kept in a field so that moveDragItem can end it as soon as the finger moves and position
        // the copy directly.
        dragAnimator = ObjectAnimator.ofPropertyValuesHolder(dragItem, translateXAnim, translateYAnim);
        dragAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        dragAnimator.setDuration(200L).start();

    }


    /**
     * Wraps one animator that moves both translations of view from the start point to the end
     * point; no duration is set here, so the caller's set supplies it.
     */
    private AnimatorSet createTranslateAnimation(
            View view,
            float startX,
            float endX,
            float startY,
            float endY) {
        AnimatorSet set = new AnimatorSet();
        PropertyValuesHolder translateXAnim = PropertyValuesHolder
                .ofFloat("translationX", new float[]{startX, endX});
        PropertyValuesHolder translateYAnim = PropertyValuesHolder
                .ofFloat("translationY", new float[]{startY, endY});
        ObjectAnimator animX = ObjectAnimator
                .ofPropertyValuesHolder(view, translateXAnim, translateYAnim);
        set.playTogether(animX);
        return set;
    }

    /**
     * EXACTLY returns the spec size, AT_MOST caps size at the spec size and UNSPECIFIED keeps
     * size; for example, AT_MOST 500 with a size of 672 gives 500.
     */
    private int resolveSize(int specSize, int mode, int size) {
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                size = Math.min(size, specSize);
                break;
        }
        return size;
    }

    /**
     * index is not used, and each call replaces the shared itemLayoutParams field; itemWidth stays
     * 0 until the first onLayout, which resets every child's params.
     */
    private ViewGroup.MarginLayoutParams createItemLayoutParams(int index) {
        itemLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        itemLayoutParams.width = itemWidth;
        itemLayoutParams.height = itemHeight;
        return itemLayoutParams;
    }

    /**
     * The distance is added to every Y translation of the floating copy in startDragAnimation and
     * moveDragItem.
     */
    public void setScrollDistance(int distance) {
        scrollDistance = distance;
    }

    /**
     * Reads this view's Y on screen and falls back to its Y in the window when that is 0; the
     * context argument is not used.
     */
    private int getStatusBarHeight(Context context) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int statusBarHeight = location[1];
        if (statusBarHeight == 0) {
            getLocationInWindow(location);
            statusBarHeight = location[1];
        }
        return statusBarHeight;
    }

    /**
     * The tag holds the child index that onTouch reads back, so it is set again after every
     * rebuild. A long press keeps the parent from intercepting later moves, and returning false
     * leaves the long click unconsumed.
     */
    private void bindItemListeners() {
        for (int i = 0; i < items.size(); i++) {
            final AvatarItem item = items.get(i);
            item.setTag(Integer.valueOf(i));
            item.setOnTouchListener(this);
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }


    /**
     * A running pick-up translation is ended first so that it cannot overwrite the position set
     * here.
     */
    private void moveDragItem(int deltaX, int deltaY) {
        if (dragItem != null) {
            if (dragAnimator != null && dragAnimator.isRunning()) {
                dragAnimator.end();
            }
            ViewCompat.setTranslationX(dragItem, (float) deltaX);
            ViewCompat.setTranslationY(dragItem, (float) deltaY);
        }
    }

    /**
     * Clears all drag indexes so the next ACTION_DOWN starts fresh; removeDragItem also shows the
     * hidden child again.
     */
    private void resetDrag() {
        autoHidden = false;
        removeDragItem();
        targetIndex = -1;
        hoverIndex = -1;
        originalIndex = -1;
    }

    /**
     * x and y are in this view's coordinates. Only filled slots count, and a shift starts only
     * when the slot differs from dragIndex and no reorder animation is running, so at most one
     * shift runs at a time.
     */
    private void updateDragHover(int x, int y) {
        if (dragItem != null) {
            int index = findChildIndexAt(x, y);
            if (index > lastItemIndex) {//选中区域超出内容区域
                return;
            }
            if (index != dragIndex && index != -1 && animationIdle) {
                hoverIndex = index;
                if (originalIndex == -1) {
                    originalIndex = dragIndex;
                }
                shiftItems(dragIndex, index, false);
            }
        }
    }

    /**
     * Walks the children from last to first and skips those that are not visible, so the hidden
     * dragged child never matches; returns -1 when no hit rectangle holds the point.
     */
    private int findChildIndexAt(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs on detach: clears Glide's memory cache, recycles the snapshot and drops the drag
     * references.
     */
    private void releaseResources() {
        Glide.get(context).clearMemory();
        if (this.dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        hiddenView = null;
        dragItem = null;
    }

    private void removeDragItem() {
        if (dragItem != null) {
            rootLayout.removeView(dragItem);
            dragItem = null;
            if (hiddenView != null) {
                hiddenView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds right away so the new number of empty slots shows without another data call.
     */
    public void setMaxItemCount(int count) {
        maxItemCount = count;
        rebuildItems();
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    /**
     * Tracks the drag here, before the children see the event, while the children's onTouch
     * handles clicks; each action still passes the event on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!uploading) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    // Reports only a real net move: hoverIndex must be set, must be a filled slot
                    // and must differ from the start slot.
                    if (hoverIndex <= lastItemIndex && originalIndex != hoverIndex && hoverIndex != -1 && onItemChangeListener != null) {
                        onItemChangeListener.onItemChanged(originalIndex, hoverIndex);
                    }
                    resetDrag();
                    // Cancelling hideDragRunnable means a finger lifted within 150 ms never starts
                    // a drag.
                    removeCallbacks(this.hideDragRunnable);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    if (dragItem != null) {
                        // X is the screen touch X minus half the item width; Y also subtracts this
                        // view's screen top and adds scrollDistance.
                        moveDragItem((touchX - dragOffsetX) + dragDeltaX, ((touchY - dragOffsetY) + dragDeltaY) - statusBarHeight + scrollDistance);
                        updateDragHover(touchX, touchY);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    suppressClick = false;
                    removeCallbacks(hideDragRunnable);
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    dragIndex = findChildIndexAt(touchDownX, touchDownY);
                    // Touches on empty slots, outside every child or on an entry with uploadState
                    // 1 skip the drag setup; the earlier checks keep mediaList.get from running
                    // with -1.
                    if (dragIndex > lastItemIndex || dragIndex == -1 || mediaList.get(dragIndex).uploadState == 1) {
                        return super.dispatchTouchEvent(event);
                    }

                    hiddenView = getChildAt(dragIndex);
                    itemLayoutParams = createItemLayoutParams(dragIndex);
                    hiddenView.setLayoutParams(itemLayoutParams);
                    // The snapshot is read through the drawing cache after the item size is
                    // forced, and the cache is then released.
                    hiddenView.setDrawingCacheEnabled(true);
                    dragBitmap = Bitmap.createBitmap(hiddenView.getDrawingCache());
                    hiddenView.destroyDrawingCache();
                    dragOffsetX = (hiddenView.getLeft() + (hiddenView.getWidth() / 2)) - hiddenView.getLeft();
                    dragOffsetY = (hiddenView.getTop() + (hiddenView.getHeight() / 2)) - hiddenView.getTop();
                    dragDeltaX = (int) (event.getRawX() - touchDownX);
                    dragDeltaY = (int) (event.getRawY() - touchDownY);
                    // The floating copy appears only if the finger is still down and no click was
                    // reported after 150 ms.
                    postDelayed(hideDragRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetDrag();
                    removeCallbacks(hideDragRunnable);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getAllImageSize() {
        return this.mediaList.size();
    }

    /**
     * Returns a new list holding only the entries whose uploadState is 0.
     */
    public ArrayList<MediaData> getImageList() {
        ArrayList<MediaData> tempList = new ArrayList<>();
        for (int i = 0; i < this.mediaList.size(); i++) {
            if (this.mediaList.get(i).uploadState == 0) {
                tempList.add(this.mediaList.get(i));
            }
        }
        return tempList;
    }

    /**
     * Moves the entry at startIndex to endIndex by pairwise swaps in mediaList: moving 1 to 3
     * turns [A,B,C,D] into [A,C,D,B], and moving 3 to 1 gives [A,D,B,C]. Meanwhile the children in
     * between are animated one slot toward the gap. The children themselves are never reordered;
     * when the animation ends, the grid is rebuilt from mediaList, which also discards the
     * translations.
     */
    public void shiftItems(int startIndex, int endIndex, boolean deleteIndex) {
        int direction = endIndex > startIndex ? 1 : 0;
        List<Animator> animators = new LinkedList<>();
        View item;
        int i;
        if (direction != 0) {
            int childIndex = startIndex + 1;
            while (childIndex <= endIndex) {
                item = getChildAt(childIndex);
                // Indexes below 6 and those that are not multiples of 5 slide left by one item
                // width plus horizontalPadding; multiples of 5 from 10 up slide up by one item
                // height plus that padding.
                if (childIndex < 6) {//动画平移到指定位置
                    animators.add(createTranslateAnimation(item, 0.0f, (float) (-(item.getWidth() + horizontalPadding)), 0.0f, 0.0f));
                } else if (childIndex % 5 == 0) {
                    animators.add(createTranslateAnimation(item, 0.0f, 0.0f, 0.0f, (float) (-(item.getHeight() + horizontalPadding))));
                } else {
                    animators.add(createTranslateAnimation(item, 0.0f, (float) (-(item.getWidth() + horizontalPadding)), 0.0f, 0.0f));
                }
                swapItems(mediaList, childIndex, childIndex - 1);
                childIndex++;
            }
        } else {
            i = endIndex;
            while (i < startIndex) {
                item = getChildAt(i);
                // Mirror of the forward case: indexes below 5 and those where i+1 is not a
                // multiple of 5 slide right; from 9 up, the others slide down by one row.
                if (i < 5) {
                    animators.add(createTranslateAnimation(item, 0.0f, (float) (item.getWidth() + horizontalPadding), 0.0f, 0.0f));
                } else if ((i + 1) % 5 == 0) {
                    animators.add(createTranslateAnimation(item, 0.0f, 0.0f, 0.0f, (float) (item.getHeight() + horizontalPadding)));
                } else {
                    animators.add(createTranslateAnimation(item, 0.0f, (float) (item.getWidth() + horizontalPadding), 0.0f, 0.0f));
                }
                i++;
            }
            while (startIndex > endIndex) {
                swapItems(mediaList, startIndex, startIndex - 1);
                startIndex--;
            }
        }
        // With deleteIndex the moved entry, now last, is dropped, and no slot is hidden after the
        // rebuild.
        if (deleteIndex) {
            targetIndex = -1;
            i = mediaList.size() - 1;
            mediaList.remove(i);
        } else {
            targetIndex = endIndex;
        }
        // The set is reused while it is non-null; the end listener sets it to null so the next
        // shift builds a fresh one.
        if (reorderAnimator == null) {
            reorderAnimator = new AnimatorSet();
        }
        reorderAnimator.playTogether(animators);
        reorderAnimator.setDuration(150);
        reorderAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationIdle = false;
            }

            // Acts only once a start has been seen: rebuilds the children from the reordered
            // mediaList and moves dragIndex to the landing slot.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!animationIdle) {
                    rebuildItems();
                    reorderAnimator.removeAllListeners();
                    reorderAnimator = null;
                    dragIndex = targetIndex;
                }

                animationIdle = true;
            }
        });

        reorderAnimator.start();
        animators.clear();
    }

    /**
     * Clears the slot of the current last entry, since one fewer item will show, then removes the
     * entry at position. It is bubbled to the end with an animated shift, or removed at once when
     * it is already last. lastItemIndex then leaves out a trailing entry with uploadState 1.
     */
    public void removeItem(int position) {
        if (items != null && items.size() != 0) {
            AvatarItem item = this.items.get(this.mediaList.size() - 1);
            item.setVisibility(View.VISIBLE);
            item.getImageView().setImageDrawable(null);
            item.getProgressImageView().setVisibility(View.GONE);
            item.getVideoImageView().setVisibility(View.GONE);

            if (position != mediaList.size() - 1) {
                shiftItems(position, mediaList.size() - 1, true);
            } else {
                mediaList.remove(position);
                for (int i = position; i < mediaList.size(); i++) {
                    setItemData(i, mediaList.get(i));
                }
            }

            if (mediaList.size() > 0) {
                lastItemIndex = mediaList.get(mediaList.size() - 1).uploadState == 1 ? mediaList.size() - 2 : mediaList.size() - 1;
                dragIndex = mediaList.size() - 1;
            } else {
                dragIndex = lastItemIndex = -1;
            }
        }
    }

    /**
     * Returns null only when the list is empty.
     */
    public MediaData getMediaData(int position) {
        return mediaList.size() > 0 ? mediaList.get(position) : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    /**
     * Places children left to right, five per row, centred across the width: a width of 720 with
     * itemWidth 120 and horizontalPadding 18 gives startX (720 − 672) / 2 = 24. Rows are
     * itemHeight plus horizontalPadding apart. The child at targetIndex is hidden and becomes
     * hiddenView, so after a reorder rebuild the gap follows the drag.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        itemWidth = ViewUtils.scaleToScreenWidth(120);
        itemHeight = ViewUtils.scaleToScreenWidth(160);
        int startX = (getMeasuredWidth() - ((itemWidth * 5) + (horizontalPadding * 4))) / 2;
        int currentX = startX;
        int currentY = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            itemLayoutParams = params;
            itemLayoutParams.width = itemWidth;
            itemLayoutParams.height = itemHeight;
            child.setLayoutParams(itemLayoutParams);
            child.layout(currentX, currentY, itemWidth + currentX, itemHeight + currentY);
            if ((i + 1) % 5 == 0) {
                currentY += itemHeight + horizontalPadding;
                currentX = startX;
            } else {
                currentX += itemWidth + horizontalPadding;
            }
            if (i == targetIndex) {
                child.setVisibility(View.GONE);
                hiddenView = child;
            }
        }
    }

    /**
     * Width is the spec size under EXACTLY and AT_MOST, and otherwise the paddings plus five items
     * and four gaps. Height asks for the paddings plus one itemHeight, resolved against the spec
     * in the same way.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        super.onMeasure(widthSpec, heightSpec);

        int specWidth = View.MeasureSpec.getSize(widthSpec);
        int specWidthMode = View.MeasureSpec.getMode(widthSpec);
        int specHeight = View.MeasureSpec.getSize(heightSpec);
        int specHeightMode = View.MeasureSpec.getMode(heightSpec);

        // 1073741824 and Integer.MIN_VALUE are MeasureSpec.EXACTLY and AT_MOST. Those modes use
        // the given size; any other mode uses the five cells and four gaps laid out in onLayout.
        int calculatedWidth = (specWidthMode == 1073741824 || specWidthMode == Integer.MIN_VALUE) ? specWidth : getPaddingLeft() + getPaddingRight() + ViewUtils.scaleToScreenWidth(120) * 5 + horizontalPadding * 4;
        measuredHeight = getPaddingTop() + getPaddingBottom();
        itemHeight = ViewUtils.scaleToScreenWidth(160);
        measuredHeight += itemHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthSpec, heightSpec);
            }
        }
        setMeasuredDimension(resolveSize(specWidth, specWidthMode, calculatedWidth),
                resolveSize(specHeight, specHeightMode, measuredHeight));
    }

    /**
     * Touch listener on every child, consuming every event. It records the down position and time.
     * On up, a filled slot counts as a click when it moved under 20 px on both axes within 200 ms,
     * while an empty slot reports on any up. Reporting a click sets suppressClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!uploading) {
            if (autoHidden) {
                // Once a drag is showing, keeps scrolling parents from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    int childIndex = ((Integer) v.getTag()).intValue();
                    if (childIndex <= lastItemIndex) {
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();

                        int deltaX = Math.abs(upX - clickDownX);
                        int deltaY = Math.abs(upY - clickDownY);
                        long downTime = System.currentTimeMillis() - clickDownTime;

                        boolean click = deltaX < 20 && deltaY < 20 && downTime < 200;
                        if (!click) {
                            suppressClick = false;
                        } else if (uploading) {
                            suppressClick = false;
                            return true;
                        } else if (onItemClickListener != null) {
                            suppressClick = true;
                            onItemClickListener.onItemClicked(getChildAt(childIndex), childIndex, true);
                            return true;
                        } else {
                            suppressClick = false;
                        }
                    } else if (uploading) {
                        suppressClick = false;
                        return true;
                    } else if (onItemClickListener != null) {
                        suppressClick = true;
                        onItemClickListener.onItemClicked(getChildAt(childIndex), childIndex, false);
                        return true;
                    } else {
                        suppressClick = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    clickDownX = (int) event.getX();
                    clickDownY = (int) event.getY();
                    clickDownTime = System.currentTimeMillis();
                    break;
            }
        }
        return true;
    }

    /**
     * The screen offset is read on a window focus change and read again only while it is not
     * positive.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeight(context);
        }
    }

    /**
     * Discards all children and recreates them from mediaList, then adds empty items up to
     * maxItemCount, giving max(list size, maxItemCount) children. Entries with uploadState 1 show
     * fake_url and the uploading icon. Other entries load local_photo_url when it is non-empty,
     * else photo_url, and show the video badge for type 2. Index tags and listeners are bound
     * again at the end.
     */
    public void rebuildItems() {
        removeAllViews();
        items.clear();
        for (int i = 0; i < mediaList.size(); i++) {
            AvatarItem item;
            String url;
            item = new AvatarItem(context);
            if (mediaList.get(i).uploadState == 1) {
                url = mediaList.get(i).fake_url;
                item.getProgressImageView().setVisibility(View.VISIBLE);
                item.getProgressImageView().setImageResource(DrawableIds.uploading);
            } else {
                url = TextUtils.isEmpty(( mediaList.get(i)).local_photo_url) ? mediaList.get(i).photo_url : mediaList.get(i).local_photo_url;
                if ( mediaList.get(i).type == 2) {
                    item.getVideoImageView().setVisibility(View.VISIBLE);
                } else {
                    item.getVideoImageView().setVisibility(View.GONE);
                }
            }
            Glide.with(context)
                    .load(url).transition(DrawableTransitionOptions.withCrossFade(300)).into(item.getImageView());
            items.add(item);
            addView(item, createItemLayoutParams(i));
        }
        if (mediaList.size() < maxItemCount) {
            for (int i = mediaList.size(); i < maxItemCount; i++) {
                AvatarItem item = new AvatarItem(context);
                items.add(item);
                addView(item, createItemLayoutParams(i));
            }
        }

        bindItemListeners();
    }

    /**
     * Returns true for an empty list.
     */
    public boolean allUploaded() {
        for (MediaData media : mediaList) {
            if (media.uploadState != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indexes past the end of the list count as uploaded.
     */
    public boolean isUploadedAt(int index) {
        return mediaList.size() <= index || mediaList.get(index).uploadState == 0;
    }

    public void setHorizontalPadding(int padding) {
        horizontalPadding = padding;
    }

    /**
     * Writes into the first free slot, which needs an AvatarItem at that index.
     */
    public void setImage(MediaData data) {
        setItemData(mediaList.size(), data);
    }

    /**
     * Fills slots from 0 and ignores entries past maxItemCount; a null or empty list changes
     * nothing.
     */
    public void setImage(List<MediaData> mediaDatas) {
        if (mediaDatas == null || mediaDatas.size() == 0) return;

        int count = mediaDatas.size();
        if (mediaDatas.size() > maxItemCount) {
            count = maxItemCount;
        }

        for (int i = 0; i < count; i++) {
            setItemData(i, mediaDatas.get(i));
        }
    }

    /**
     * Loads the image into the existing item at position, preferring a non-empty local_photo_url,
     * then replaces the entry there or appends when position is at or past the end. No children
     * are rebuilt, and lastItemIndex becomes the last index whatever the upload state.
     */
    public void setItemData(int position, MediaData mediaData) {
        AvatarItem item = items.get(position);
        if (TextUtils.isEmpty(mediaData.local_photo_url)) {
            Glide.with(context)
                    .load(mediaData.photo_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(item.getImageView());
        } else {
            Glide.with(context)
                    .load(mediaData.local_photo_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(item.getImageView());
        }

        if (mediaData.type == 2) {
            item.getVideoImageView().setVisibility(View.VISIBLE);
        } else {
            item.getVideoImageView().setVisibility(View.GONE);
        }

        if (position < mediaList.size()) {
            mediaList.set(position, mediaData);
        } else {
            mediaList.add(mediaData);
        }

        lastItemIndex = mediaList.size() - 1;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * The floating drag copy is added to this layout, so it must be set before any drag.
     */
    public void setRootView(GridLayout rootView) {
        rootLayout = rootView;
    }


    /**
     * Appends mediaData into the next free slot with the pending icon and sets uploading, which
     * switches off touch handling until markLastUploading or finishUpload clears it. dragIndex
     * keeps position for those calls.
     */
    public void startUploading(MediaData mediaData, int position) {
        if (mediaData == null) {
            return;
        }
        uploading = true;
        dragIndex = position;

        AvatarItem item = items.get(mediaList.size());
        mediaList.add(mediaData);
        if (!TextUtils.isEmpty(mediaData.fake_url)) {
            Glide.with(context).load(mediaData.fake_url).into(item.getImageView());
        }
        item.getProgressImageView().setImageResource(DrawableIds.pending);
        item.showProgress();
    }

    // Marks an existing item as being uploaded again
    public void startReupload(int position) {
        // pendingUpload makes finishUpload write into this slot rather than the last one.
        uploading = true;
        pendingUpload = true;
        dragIndex = position;
        AvatarItem item = items.get(position);
        item.getProgressImageView().setImageResource(DrawableIds.pending);
        item.showProgress();
    }

    /**
     * Swaps two entries in one statement: the inner set stores the start value at endIndex and
     * returns the old value there, which the outer set stores at startIndex.
     */
    public void swapItems(List<?> lists, int startIndex, int endIndex) {
        ((List) lists).set(startIndex, ((List) lists).set(endIndex, ((List) lists).get(startIndex)));
    }

    /**
     * Clears uploading and swaps in the uploading icon. The slot is dragIndex when that entry
     * already has uploadState 1; otherwise it is the last entry, which is marked 1 here.
     */
    public void markLastUploading() {
        AvatarItem item;
        uploading = false;
        if (dragIndex < mediaList.size() && mediaList.get(dragIndex).uploadState == 1) {
            item = items.get(dragIndex);
        } else {
            item = items.get(mediaList.size() - 1);
            mediaList.get(mediaList.size() - 1).uploadState = 1;
        }
        item.getProgressImageView().setImageResource(DrawableIds.uploading);
        item.hideProgress();
    }

    /**
     * Stores mediaData with uploadState 0 at dragIndex after a re-upload, and otherwise over the
     * last entry. It loads the image, using local_photo_url when it is not null, and shows the
     * done icon, which fades out over 300 ms after one second and is then made invisible.
     * lastItemIndex is reset to the last index so the slot can be dragged again.
     */
    public void finishUpload(MediaData mediaData) {
        if (mediaData == null) {
            return;
        }
        uploading = false;
        String url;
        if (mediaData.local_photo_url == null) {
            url = mediaData.photo_url;
        } else {
            url = mediaData.local_photo_url;
        }

        mediaData.uploadState = 0;
        final AvatarItem item;
        if (pendingUpload && dragIndex <= mediaList.size()) {
            item = items.get(dragIndex);
            mediaList.set(dragIndex, mediaData);
        } else {
            item = items.get(mediaList.size() - 1);
            mediaList.set(mediaList.size() - 1, mediaData);
        }

        pendingUpload = false;
        lastItemIndex = mediaList.size() - 1;
        Glide.with(context).load(url).into(item.getImageView());

        if (mediaData.type == 2) {
            item.getVideoImageView().setVisibility(View.VISIBLE);
        } else {
            item.getVideoImageView().setVisibility(View.GONE);
        }

        item.getProgressImageView().setImageResource(DrawableIds.done);
        item.hideProgress();
        item.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(300);
                anim.setFillAfter(true);
                item.getProgressImageView().startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        item.getProgressImageView().setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, 1000);
    }

    /**
     * Posted 150 ms after a qualifying ACTION_DOWN. Does nothing if a click was reported or the
     * child is no longer shown; otherwise it starts the floating copy, hides the original and sets
     * autoHidden.
     */
    private Runnable hideDragRunnable = new Runnable() {
        @Override
        public void run() {
            if (suppressClick) {
                return;
            }
            if (hiddenView.isShown()) {
                startDragAnimation();
                hiddenView.setVisibility(View.GONE);
                autoHidden = true;
            }
        }
    };
}
