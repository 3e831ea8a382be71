/*
 * A row of media slots, each an AvatarItem child, that shows a list of MediaData images and
 * reports taps on them. mediaList holds the data for the filled slots, items holds the child views
 * in the same order, and lastIndex marks the last filled slot. updateItem and setImage change
 * mediaList and refresh only views that already exist. rebuild recreates every child from
 * mediaList and pads with empty slots up to maxItemCount. onLayout centres fixed-size slots in one
 * row, and onTouch on each child turns a quick tap into an onItemClick call.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class AvatarViewV2 extends ViewGroup implements View.OnTouchListener
{
    /**
     * Kept for Glide requests and for creating AvatarItem children.
     */
    private Context context;
    /**
     * Screen top of this view, captured in onWindowFocusChanged.
     */
    private int windowTop;
    private int itemWidth;
    private int itemHeight;
    /**
     * Gap in pixels between neighbouring slots; the constructor sets it to 18 dp.
     */
    public int itemSpacing = -1;
    private int contentHeight;
    
    /**
     * Slot views in child order, so a slot's list index, child index and tag are the same number.
     */
    private List<AvatarItem> items = new ArrayList<>();
    
    private ArrayList<MediaData> mediaList = new ArrayList<>();
    
    
    /**
     * Slot that onLayout sets to GONE after positioning it; -1 matches no slot.
     */
    private int hiddenIndex = -1;
    
    /**
     * Index of the last filled slot, always mediaList.size() - 1 after updateItem; a touch on a
     * slot at or below it counts as a filled-slot tap.
     */
    private int lastIndex = -1;
    
    /**
     * Holds the params from the latest createItemLayoutParams call; each call replaces it.
     */
    private ViewGroup.MarginLayoutParams itemLayoutParams;
    /**
     * Time and position of the last ACTION_DOWN on a slot, compared on ACTION_UP to detect a tap.
     */
    long downTime;
    int downX;
    int downY;
    
    /**
     * Number of slots rebuild creates when mediaList is shorter, and the cap setImage applies to a
     * list.
     */
    private int maxItemCount = 5;
    
    /**
     * While true, onTouch ignores all events and dispatchTouchEvent skips its hit test.
     */
    private boolean touchLocked;
    
    OnItemClickListener onItemClickListener;
    Rect hitRect = new Rect();
    boolean interactive = true;
    private int touchedIndex;
    private int touchX;
    private int touchY;
    boolean animationEnabled = true;
    AnimatorSet animatorSet = null;
    private boolean placeholderEnabled = true;
    
    public AvatarViewV2(Context context) {
        this(context , null);
    }
    public AvatarViewV2(Context context, AttributeSet attrs)
    {
        this(context , attrs , 0);
    }
    public AvatarViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        itemSpacing = ViewUtils.dpToPx(18);
    }
    
    /**
     * UNSPECIFIED falls through to contentSize; for example, AT_MOST 300 with content 480 gives
     * 300, and EXACTLY 300 gives 300 whatever the content.
     */
    private int resolveSize(int size, int measureSpec, int contentSize) {
        switch (measureSpec) {
            case MeasureSpec.AT_MOST:
                return Math.min(contentSize, size);
            case MeasureSpec.EXACTLY:
                return size;
        }
        return contentSize;
    }
    
    
    private MarginLayoutParams createItemLayoutParams(int index) {
        // Sizes come from itemWidth and itemHeight as they are now, so params made before the
        // first onLayout are 0 by 0 until onLayout replaces them.
        itemLayoutParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
        
        itemLayoutParams.width = itemWidth;
        itemLayoutParams.height = itemHeight;
        return itemLayoutParams;
    }
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get MarginLayoutParams, whatever the attributes, so that onLayout can install
        // its own sized params.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }
    /**
     * 获取uploadState为0的图片集合
     */
    public ArrayList<MediaData> getImageList(){
        // Builds a new list and leaves mediaList unchanged; entries with uploadState 1, which
        // rebuild shows as uploading, are left out.
        ArrayList<MediaData> lists = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).uploadState ==0) {
                lists.add(mediaList.get(i));
            }
        }
        return lists;
    }
    /**
     * 获取View在屏幕中的top
     */
    private int getScreenTop(Context context) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int top = location[1];
        // A screen y of 0 falls back to the position within the window.
        if (top == 0) {
            getLocationInWindow(location);
            top = location[1];
        }
        return top;
    }
    /**
     * 初始化ItemView,并对item加上点击事件
     */
    private void bindItemListeners() {
        // Each tag is the slot index that onTouch reads back; the long-click handler asks the
        // parent not to intercept, and onTouch lets the parent intercept again on ACTION_UP.
        AvatarItem itemView = null;
        for (int i = 0; i < items.size(); i++) {
            itemView = items.get(i);
            itemView.setTag(i);
            itemView.setOnTouchListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }
    /**
     * 更新item图片
     * @param index
     * @param data
     */
    public void updateItem(int index , MediaData data){
        // The item view is only updated when it exists for this index; rebuild shows the rest.
        if (index < items.size()) {
        AvatarItem itemView = items.get(index);
        // TextUtils.isEmpty is also true for null, so a missing local path falls back to
        // photo_url.
        if (TextUtils.isEmpty(data.local_photo_url)){
            Glide.with(context).load(data.photo_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemView.getImageView());
        }else {
            Glide.with(context).load(data.local_photo_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemView.getImageView());
        }
        if (data.type == 2){
            //视频
            itemView.getVideoImageView().setVisibility(VISIBLE);
        }else {
            itemView.getVideoImageView().setVisibility(GONE);
        }
        }
        // An index past the end appends, so updateItem(4, d) on a list of 2 stores d at index 2,
        // not 4.
        if (index < mediaList.size())
            mediaList.set(index,data);
        else mediaList.add(data);

        lastIndex = mediaList.size() - 1;
    }
    
    private int findChildAt(int x, int y) {
        // Scans from the last child, which is drawn on top, and skips hidden children; the hit
        // rect is in this view's coordinates, so x and y must be too.
        int l = getChildCount() - 1;
        while (true) {
            if (l < 0) {
                return -1;
            }
            View child = getChildAt(l);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return l;
                }
            }
            l--;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchLocked && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            touchedIndex = findChildAt(touchX, touchY);
            // Both checks come before mediaList.get: an index above lastIndex, or -1, would fall
            // outside mediaList.
            if (touchedIndex > lastIndex) {
                return super.dispatchTouchEvent(ev);
            }
            if (touchedIndex == -1 || mediaList.get(touchedIndex).uploadState == 1) {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // With no width limit the row is five 120 dp slots plus four gaps; if dpToPx(120) gives
        // 360 and the spacing is 54, that is 1800 + 216 = 2016 px plus padding.
        int width = getPaddingLeft() + getPaddingRight() + ViewUtils.dpToPx(120) * 5 + itemSpacing * (5 - 1);
        // With an UNSPECIFIED width, the content width is the five slots laid out in onLayout.
        if (wMode == MeasureSpec.AT_MOST || wMode == MeasureSpec.EXACTLY) {
            width = wSize;
        }
        // Height is padding plus one 160 dp slot, whatever the children measure.
        contentHeight = getPaddingTop() + getPaddingBottom();
        itemHeight = ViewUtils.dpToPx(160);
        contentHeight += itemHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(resolveSize(wSize, wMode, width), resolveSize(hSize, hMode, contentHeight));
    }
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Item sizes are first set here (onMeasure sets itemHeight too), so layout params made
        // before the first layout are 0 until then.
        itemWidth = ViewUtils.dpToPx(120);
        itemHeight = ViewUtils.dpToPx(160);
        // Offset that centres the row; with a measured width of 1080 and the numbers above, start
        // = (1080 - 2016) / 2 = -468, so the row overflows equally on both sides.
        int start = (getMeasuredWidth() - (itemWidth * 5 + itemSpacing * (5-1))) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets fresh params at the current slot size, replacing those given in
            // rebuild.
            MarginLayoutParams childLayoutParams = createItemLayoutParams(i);
            child.setLayoutParams(childLayoutParams);
            child.layout(start, 0, start +itemWidth, childLayoutParams.height);
            start = start + itemWidth + itemSpacing;
            // The hidden slot is hidden only after the row position advances, so the slots after
            // it keep their places.
            if (i == hiddenIndex) {
                child.setVisibility(GONE);
            }
        }
    }
    /**
     * 清除glide缓存，防止内存泄漏
     */
    private void clearGlideMemory(){
        // Clears Glide's whole memory cache, not only this view's images.
        Glide.get(context).clearMemory();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearGlideMemory();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so the slot itself gets no further handling of these events.
        if (!touchLocked){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Positions here are relative to the slot view, not to this view.
                    int index = (int) v.getTag();
                    int currIndex = index;
                    // A filled slot needs a quick tap, under 200 ms and under 20 px of travel, and
                    // reports click true; an empty slot reports click false on any release.
                    if (index <= lastIndex) {
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        // moveY holds the horizontal travel and moveX the vertical; both must stay
                        // under 20.
                        int moveY = Math.abs(upX - downX);
                        int moveX = Math.abs(upY - downY);
                        if (moveY < 20 && moveX < 20 && System.currentTimeMillis() - downTime < 200 && !touchLocked) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(getChildAt(currIndex), currIndex, true);
                            }
                        }
                    } else if (!touchLocked){
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(getChildAt(currIndex), currIndex, false);
                        }
                    }
                    break;
            }
        }
        return true;
    }
   
    public void setImage(List<MediaData> datas) {
        // A null or empty list changes nothing; a longer list is cut to maxItemCount, so 7 entries
        // with a max of 5 update slots 0 to 4, and entries already past that index stay in
        // mediaList.
        if (datas == null || datas.size() == 0) return;
        int max = datas.size();
        max = datas.size() > maxItemCount ? maxItemCount : max;
        for (int i = 0; i < max; i++) {
            updateItem(i , datas.get(i));
        }
    }
    public void setImage(MediaData data) {
        // Appends to mediaList and shows nothing new until rebuild creates a view for it.
        updateItem(mediaList.size() , data);
    }
    
    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }
    
    public interface OnItemClickListener {
        /**
         * click is true for a tap on a filled slot and false for a release on an empty one.
         */
        void onItemClick(View v, int index, boolean click);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Retried on each focus change until a positive top is found, then kept.
        if (windowTop <= 0) {
            windowTop = getScreenTop(context);
        }
    }
    /**
     * 向view中添加ItemView
     */
    public void rebuild() {
        removeAllViews();
        items.clear();
        for (int i = 0; i < mediaList.size(); i++) {
            AvatarItem view = new AvatarItem(context);
            String path = "";
            // An entry still uploading loads fake_url, shows the progress image and skips the
            // video marker.
            if (mediaList.get(i).uploadState == 1){
                path = mediaList.get(i).fake_url;
                view.getProgressImageView().setVisibility(VISIBLE);
                view.getProgressImageView().setImageResource(DrawableIds.placeholder);
            }else {
                path = TextUtils.isEmpty(mediaList.get(i).local_photo_url) ? mediaList.get(i).photo_url:mediaList.get(i).local_photo_url;
                if (mediaList.get(i).type == 2){
                    //视频
                    view.getVideoImageView().setVisibility(VISIBLE);
                }else {
                    view.getVideoImageView().setVisibility(GONE);
                }
            }
            // The image fades in over 300 ms.
            Glide.with(context).load(path).transition(DrawableTransitionOptions.withCrossFade(300)).into(view.getImageView());
            items.add(view);
            addView(view, createItemLayoutParams(i));
        }
        // A mediaList longer than maxItemCount still gets one view per entry and no empty slots.
        if (mediaList.size() < maxItemCount){
            for (int i = mediaList.size(); i < maxItemCount; i++) {
                AvatarItem view = new AvatarItem(context);
                items.add(view);
                addView(view, createItemLayoutParams(i));
            }
        }
        // Listeners are bound after all children are added, so each tag matches the child index.
        bindItemListeners();
    }
    public void setMaxItemCount(int maxItemCount) {
        // The change takes effect at once through rebuild, which keeps mediaList.
        this.maxItemCount = maxItemCount;
        rebuild();
    }
   
}
