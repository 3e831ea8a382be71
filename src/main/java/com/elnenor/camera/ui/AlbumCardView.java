/*
 * Shows recent album thumbnails as a row of up to three overlapping white circular cards, newest
 * at the left, with a fourth slot used while cards slide out. Each CardItem holds a key, a bitmap
 * and a top-left position. set places a batch directly in their slots and fades the row in.
 * addItem inserts at index 0 from off the left edge and slides every card one slot right.
 * removeItemAt either snaps or animates the remaining cards into place. computeOffsets gives each
 * slot's start and end x, the position animator interpolates between them, and onDraw paints the
 * cards. A shared loading bitmap can stand in for a thumbnail and be spun by the rotate animator.
 */
package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * 最新照片卡片
 */
public class AlbumCardView extends View {
    /**
     * 是否回收
     * 默认true
     */
    private boolean recycleEnabled = true;
    //最多可显示的卡片数
    private int visibleCount;
    //最多可显示的卡片数，占用的宽度
    private int totalWidth;
    // 卡片大小
    private int cardRadius;
    //当前View的高度
    private int totalHeight;

    //卡片缩略图的半径
    private int thumbRadius;
    /**
     * Horizontal overlap between neighbouring cards. With the initView sizes (cardRadius 30,
     * overlap 27, three visible cards), totalWidth is 3 × 60 − 2 × 27 = 126, so the three slots
     * start at x 0, 33 and 66, and the last ends exactly at 126.
     */
    private int overlap;
    //当前view支持显示的卡片
    private ArrayList<CardItem> items;
    /**
     * Paint alpha applied to every card circle and bitmap; set() animates it from 0 to 255, and
     * otherwise it keeps its last value.
     */
    private int alpha = 255;
    /**
     * True from the start to the end of a position animation; animateCards drops any call made
     * while it is set, along with that call's listener.
     */
    private boolean animating;

    /**
     * Current spin angle of the loading overlay in degrees; -1 means no spin, and onDraw draws the
     * rotated overlay only when the angle is 0 or more.
     */
    private float rotationAngle = -1;

    private Paint paint;
    /**
     * Shared placeholder bitmap owned by this view. removeItem and addItem skip it when dropping
     * an item's bitmap, and release is the only place that recycles it.
     */
    private Bitmap loadingBmp;
    private ValueAnimator rotateAnimator;

    public AlbumCardView(Context context) {
        super(context);
        initView();
    }

    public AlbumCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Fade-in used by set(): alpha climbs from 0 to 255 over 500 ms, and each frame redraws the
     * view.
     */
    private ValueAnimator getAlphaAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * 卡片在1秒内匀速转一圈
     */
    private ValueAnimator getRotateAnimator() {
        // RESTART jumps the angle from 360 back to 0, which looks the same on screen. The animator
        // keeps repeating until stopRotate or release cancels it.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotationAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /**
     * Returns {start x, end x} of a card's left edge for slot index when count cards are present,
     * or null for an index outside 0..count−1. The ends fill totalWidth: with cardRadius 30,
     * overlap 27 and totalWidth 126, count 3 gives ends 0, 33 and 66, and count 2 gives 16 and 50
     * (integer overlap / 2 = 13). The start of index i is the end of index i−1 in the layout for
     * count−1 cards, and index 0 starts at −60, just off the left edge.
     */
    private int[] computeOffsets(int index, int count) {
        if (index < 0 || index >= count) {
            return null;
        }
        int[] offsets = new int[2];
        if (count == 1) {//只有1个
            if (index == 0) {
                offsets[0] = -2 * cardRadius;
                offsets[1] = totalWidth / 2 - cardRadius;
            }
        } else if (count == 2) {//有2个
            if (index == 0) {
                offsets[0] = -2 * cardRadius;
                offsets[1] = totalWidth / 2 - (2 * cardRadius - overlap / 2);
            } else if (index == 1) {
                offsets[0] = totalWidth / 2 - cardRadius;
                offsets[1] = totalWidth / 2 - overlap / 2;
            }
        } else if (count == 3) {//有3个
            if (index == 0) {
                offsets[0] = -2 * cardRadius;
                offsets[1] = totalWidth / 2 - (3 * cardRadius - overlap);
            } else if (index == 1) {
                offsets[0] = totalWidth / 2 - (2 * cardRadius - overlap / 2);
                offsets[1] = totalWidth / 2 - cardRadius;
            } else if (index == 2) {
                offsets[0] = totalWidth / 2 - overlap / 2;
                offsets[1] = totalWidth / 2 + (cardRadius - overlap);
            }
        } else {
            if (index == 0) {
                offsets[0] = -2 * cardRadius;
                offsets[1] = totalWidth / 2 - (3 * cardRadius - overlap);
            } else if (index == 1) {
                offsets[0] = totalWidth / 2 - (3 * cardRadius - overlap);
                offsets[1] = totalWidth / 2 - cardRadius;
            } else if (index == 2) {
                offsets[0] = totalWidth / 2 - cardRadius;
                offsets[1] = totalWidth / 2 + (cardRadius - overlap);
            } else {
                offsets[0] = totalWidth / 2 + (cardRadius - overlap);
                offsets[1] = totalWidth;
            }
        }
        return offsets;
    }

    private void animateIn() {
        animateCards(true, null);
    }

    private void animateCards(boolean in, AnimatorListenerAdapter listener) {
        if (animating) return;
        ValueAnimator animator = createPositionAnimator(in);
        // The wrapper keeps the animating flag in step with the real animation before forwarding
        // to the caller's listener, which may be null.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener != null)
                    listener.onAnimationStart(animation);
            }
        });
        animator.start();
    }

    /**
     * Moves each ready card's x between its computeOffsets start (v = 0) and end (v = 1). An in
     * animation runs 0→1, so cards move one slot right; an out animation runs 1→0, so they move
     * one slot left. Since each start equals the previous end for one card fewer, an out animation
     * leaves cards 1 onward in the count−1 slots. For example, with 4 cards they move 33→0, 66→33
     * and 126→66.
     */
    private ValueAnimator createPositionAnimator(boolean in) {
        ValueAnimator animator = ValueAnimator.ofFloat(in ? 0f : 1f, in ? 1f : 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                if (items != null && items.size() > 0) {
                    // Only the first visibleCount + 1 items move, matching what onDraw paints,
                    // while the offsets use the full list size.
                    int len = Math.min(visibleCount + 1, items.size());

                    for (int i = 0; i < len; i++) {
                        CardItem item = items.get(i);
                        if (!isItemReady(item)) {
                            continue;
                        }
                        int[] offset = computeOffsets(i, items.size());
                        if (offset != null && offset.length == 2) {
                            //只在X上有偏移
                            item.position.x = offset[0] + (offset[1] - offset[0]) * v;
                        }
                    }
                }
                invalidate();
            }
        });
        return animator;
    }

    /**
     * Bitmaps wider or taller than the thumbnail diameter (2 × thumbRadius) go through
     * BitmapUtils.toCircleBitmap at that diameter; smaller or null ones are returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap != null && (bitmap.getWidth() > thumbRadius * 2 || bitmap.getHeight() > thumbRadius * 2)) {
            bitmap = BitmapUtils.toCircleBitmap(bitmap, thumbRadius * 2);
        }
        return bitmap;
    }

    private void initView() {
        visibleCount = 3;
        cardRadius = DisplayUtils.dp(30);
        // thumbRadius is 3 dp below cardRadius, so the white circle drawn behind each thumbnail
        // shows as a ring around it.
        thumbRadius = DisplayUtils.dp(27);
        overlap = DisplayUtils.dp(27);
        totalWidth = cardRadius * 2 * visibleCount - overlap * (visibleCount - 1);
        totalHeight = cardRadius * 2;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);//防抖
        items = new ArrayList<>();
        // The placeholder is scaled once here and the result is kept, because isLoadingBitmap
        // recognises it by reference.
        loadingBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_vlog_material_loading);
        loadingBmp = scaleBitmap(loadingBmp);
    }

    /**
     * Recycles the item's bitmap unless it is the shared placeholder, then removes the item by
     * identity. Other cards' positions are not touched here; callers update them.
     */
    private void removeItem(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        CardItem item = items.get(index);
        if (item != null) {
            if (item.bitmap != null && item.bitmap != loadingBmp) {
                item.bitmap.recycle();//recycle
                item.bitmap = null;
            }
            if (item.position != null) {
                item.position = null;
            }
            items.remove(item);
        }
    }

    /**
     * 返回“正在加载”Bitmap,该bitmap是库内部的资源对象
     */
    public Bitmap getLoadingBmp() {
        return loadingBmp;
    }

    /**
     * 新增一个item，新增的item显示在第1个位置
     */
    public void addItem(CardItem item) {
        if (item == null || items == null) {
            return;
        }
        // New cards start at x = −2 × cardRadius, fully left of the view, and vertically centred
        // (top = totalHeight / 2 − cardRadius); animateIn then slides them into slot 0.
        PointF point = new PointF();
        point.x = -2 * cardRadius;
        point.y = totalHeight / 2f - cardRadius;
        item.bitmap = scaleBitmap(item.bitmap);
        item.position = point;
        items.add(0, item);
        // With recycling on, the list is capped at visibleCount + 1 = 4: three visible cards plus
        // the one sliding out past the right edge. The entry pushed to index 4 loses its position,
        // and its bitmap reference unless that is the placeholder, before it is removed.
        if (recycleEnabled && items.size() > visibleCount + 1) {
            CardItem removeItem = items.get(visibleCount + 1);
            if (removeItem != null) {
                if (removeItem.bitmap != null && removeItem.bitmap != loadingBmp) {
                    removeItem.bitmap = null;
                }
                if (removeItem.position != null) {
                    removeItem.position = null;
                }
            }
            items.remove(visibleCount + 1);
        }
        animateIn();
    }

    /**
     * 停止旋转
     */
    public void stopRotate() {
        // Setting −1 is what hides the spinning overlay on the next draw; cancelling alone would
        // leave the last angle in place.
        rotationAngle = -1;
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        invalidate();
    }

    /**
     * Drops all items, cancels the spinner and recycles the placeholder. Because items becomes
     * null, addItem, setItem, getItem, removeItemAt and onDraw do nothing afterwards, while set()
     * can install a new list.
     */
    public void release() {
        if (items != null) {
            for (CardItem item : items) {
                if (item != null) {
                    if (item.bitmap != null) {
                        item.bitmap = null;
                    }
                    if (item.position != null) {
                        item.position = null;
                    }
                }
            }
            items.clear();
            items = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (loadingBmp != null) {
            loadingBmp.recycle();
            loadingBmp = null;
        }
    }

    public CardItem getItem(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null || items.size() <= 0) {
            return;
        }
        paint.setAlpha(alpha);
        // Draws at most visibleCount + 1 cards, from the last to the first, so index 0 (the
        // newest) is painted on top of its neighbours.
        int len = Math.min(visibleCount + 1, items.size());
        for (int i = len - 1; i >= 0; i--) {
            CardItem item = items.get(i);
            if (!isItemReady(item)) {
                continue;
            }
            // position is the card's top-left corner. The thumbnail is inset by cardRadius −
            // thumbRadius, so the circle and the thumbnail share the centre (cx, cy).
            float cx = item.position.x + cardRadius;
            float cy = item.position.y + cardRadius;
            float thumbLeft = item.position.x + cardRadius - thumbRadius;
            float thumbTop = item.position.y + cardRadius - thumbRadius;
            canvas.drawCircle(cx, cy, cardRadius, paint);
            canvas.drawBitmap(item.bitmap, thumbLeft, thumbTop, paint);
            // A placeholder card is drawn twice while spinning: once upright, then again rotated
            // about the card centre by rotationAngle.
            if (isLoadingBitmap(item.bitmap)) {
                if (rotationAngle >= 0) {
                    canvas.save();
                    canvas.rotate(rotationAngle, cx, cy);
                    canvas.drawBitmap(loadingBmp, thumbLeft, thumbTop, paint);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // If the parent offers less width or height than the preferred size, totalWidth and
        // totalHeight shrink to the offered size for all later offset and centring maths; nothing
        // resets them upward.
        if (measuredWidth < totalWidth || measuredHeight < totalHeight) {
            totalWidth = measuredWidth;
            totalHeight = measuredHeight;
        } else {
            int widthMeasureSpecFixed = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.getMode(widthMeasureSpec));
            int heightMeasureSpecFixed = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.getMode(heightMeasureSpec));
            setMeasuredDimension(widthMeasureSpecFixed, heightMeasureSpecFixed);
        }
    }

    /**
     * Linear search from index 0; a null key is looked up as the empty string, and −1 means no
     * match.
     */
    public int indexOfKey(String key) {
        if (key == null) {
            key = "";
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CardItem item = items.get(i);
                if (item != null && item.key.equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 是否有卡片正在显示“正在加载”图片
     *
     * @return true表示至少有一张卡片的图片是“正在加载”Bitmap
     */
    public boolean hasLoadedImage() {
        if (items != null) {
            for (CardItem item : items) {
                if (isLoadingBitmap(item.bitmap)) return true;
            }
        }
        return false;
    }

    /**
     * Places up to visibleCount items directly at their end slots, with no slide, and fades the
     * whole row in. Items past that count are left untouched, so a fresh one has no position and
     * is not drawn. The given list itself becomes the view's list, so later addItem and
     * removeItemAt change it.
     */
    public void set(ArrayList<CardItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        // Offsets use count rather than the list size, so five items are laid out as a three-card
        // row at 0, 33 and 66.
        int count = Math.min(visibleCount, items.size());
        for (int i = 0; i < count; i++) {
            CardItem item = items.get(i);
            if (item != null) {
                PointF point = new PointF();
                point.x = -2 * cardRadius;
                point.y = totalHeight / 2f - cardRadius;
                int[] offset = computeOffsets(i, count);
                if (offset != null && offset.length == 2) {
                    point.x = offset[1];
                }
                item.bitmap = scaleBitmap(item.bitmap);
                item.position = point;
            }
        }
        this.items = items;
        getAlphaAnimator().start();
    }

    /**
     * 是否设置卡片回收
     */
    public void setRecycle(boolean enable) {
        this.recycleEnabled = enable;
    }

    /**
     * @param bitmap ui内部资源提供的loading bitmap
     */
    public boolean isLoadingBitmap(Bitmap bitmap) {
        // Compares references only: a scaled or decoded copy of the same image does not count.
        if (loadingBmp == bitmap) {
            return true;
        }
        return false;
    }

    /**
     * 是否正在旋转
     */
    public boolean isRotating() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * A card is drawn or animated only once it has both a bitmap and a position; items trimmed by
     * addItem fail this check.
     */
    public boolean isItemReady(CardItem item) {
        return item != null && item.bitmap != null && item.position != null;
    }

    /**
     * Three cases. An index at or past visibleCount is removed at once, since it sits past the
     * right edge or outside the drawn range. An index from 1 to visibleCount − 1 is removed, and
     * the cards after it snap to their end slots for the new size without animation. Index 0
     * slides every card one slot left and is removed when that animation ends.
     */
    public void removeItemAt(final int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        if (index >= visibleCount) {
            //如果要删除的卡片不在动画区域，直接删除即可
            removeItem(index);
        } else {
            if (index > 0) {
                removeItem(index);
                if (items != null && items.size() > 0) {
                    int len = Math.min(visibleCount + 1, items.size());
                    for (int i = index; i < len; i++) {
                        CardItem item = items.get(i);
                        if (isItemReady(item)) {
                            int[] offset = computeOffsets(i, items.size());
                            if (offset != null && offset.length == 2) {
                                //只在X上有偏移
                                item.position.x = offset[1];
                            }
                        }
                    }
                }
                invalidate();
            } else {
                //位置为0的卡片，需要播放动画+删除
                final int pos = index;
                //让所有卡片都移动一个位置
                animateCards(false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //移出index位置的卡片
                        removeItem(pos);
                    }
                });
            }
        }
    }

    /**
     * 设置某一个位置的元素
     * 不会对外层做回收
     */
    public void setItem(int index, CardItem item) {
        // Replaces one slot in place at its end position for the current list size; the replaced
        // item is dropped without touching its bitmap.
        if (item == null || items == null || index < 0 || index >= items.size()) {
            return;
        }
        PointF point = new PointF();
        point.x = -2 * cardRadius;
        point.y = totalHeight / 2f - cardRadius;
        int[] offset = computeOffsets(index, items.size());
        if (offset != null && offset.length == 2) {
            point.x = offset[1];
        }
        item.bitmap = scaleBitmap(item.bitmap);
        item.position = point;
        items.set(index, item);
        invalidate();
    }

    /**
     * Creates the animator on first use and restarts it from 0° if it is already running; onDraw
     * shows the overlay once the first update sets rotationAngle.
     */
    public void startRotate() {
        if (rotateAnimator == null) {
            rotateAnimator = getRotateAnimator();
        }
        if (rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        rotateAnimator.start();
    }

    /**
     * key is matched by indexOfKey. position is the card's top-left in view pixels and is always
     * assigned by this view. bitmap may be the shared placeholder.
     */
    public static class CardItem {
        String key;
        PointF position;
        Bitmap bitmap;
    }
}
