/*
 * Shows up to maxItemCount media thumbnails in a centred three-column grid, where the first item
 * spans two columns and two rows, and lets the user reorder filled items by dragging. mediaList
 * holds the data and items holds one AvatarItem child per slot at the same index. rebuildItems
 * recreates every child from mediaList, so it or setMaxItemCount must run before bindMedia,
 * addMedia or the upload calls read items. A press on a filled, uploaded slot snapshots it, and
 * 150 ms later a floating copy is added to the GridLayout given by setRootView and follows the
 * finger. Hovering another filled slot runs animateShift, which reorders mediaList at once and
 * rebuilds the children when its animation ends, and release reports the move; taps are reported
 * separately by each item's onTouch, and while busy is set neither path reacts.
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
import android.view.animation.OvershootInterpolator;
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

/**
 * Registers itself as the touch listener of every item in bindItemListeners, so onTouch handles
 * taps per item while dispatchTouchEvent sees the same gestures first and tracks dragging.
 */
public class AvatarView extends ViewGroup implements View.OnTouchListener
{
    /**
     * Latest pointer position in this view's coordinates, updated on ACTION_MOVE and ACTION_UP.
     */
    int touchX;
    int touchY;
    /**
     * Press position and time recorded by onTouch on ACTION_DOWN in the item's own coordinates;
     * ACTION_UP compares against them to tell a tap from a drag.
     */
    int clickX;
    int clickY;
    long clickTime;

    /**
     * 垂直方向上item间距
     */
    public int verticalPadding = -1;
    /**
     * 水平方向上item间距
     */
    public int horizontalPadding = -1;
    /**
     * 大item的宽高
     */
    private int bigItemWidth;
    /**
     * Set in onLayout to two small items plus one gap; with itemHeight 273 px and verticalPadding
     * 24 px the big item is 273*2+24 = 570 px high. Until the first layout both stay zero, and
     * onMeasure and createItemParams read them as they are.
     */
    private int bigItemHeight;
    /**
     * item的宽高
     */
    private int itemWidth;
    /**
     * Assigned at the start of every onLayout from fixed sizes scaled to the screen width, so each
     * layout pass sets them again.
     */
    private int itemHeight;
    /**
     * 动画移动标记
     */
    boolean flowRight = true;
    /**
     * Direction flags kept between animateShift calls for slots from six onward: flowRight is
     * refreshed only when a forward shift reaches an index divisible by three, and flowLeft only
     * when a backward shift reaches an index one below a multiple of three, so a run that begins
     * between those indices uses the value a previous call left.
     */
    boolean flowLeft = true;
    /**
     * Moves the floating copy from its slot to the finger; moveDragItem ends it early so its
     * remaining frames cannot overwrite the finger position.
     */
    ObjectAnimator translateAnimator;
    /**
     * Created once and reused for every shift; its listeners are removed after each run, so the
     * next call adds a fresh one.
     */
    AnimatorSet shiftAnimator = null;
    /**
     * Counts small items from the fourth child during onLayout to find the third item of each row;
     * reset to 1 after each layout pass.
     */
    int columnIndex = 1;
    /**
     * Horizontal step for the next small item in onLayout: false steps left, true steps right. It
     * flips at the end of every row of three so rows alternate, and is reset to false after each
     * layout pass.
     */
    boolean zigzag = false;  //锯齿

    /**
     * 整个容器的高度
     */
    private int contentHeight;

    //当前拖拽时的item
    private AvatarItem dragItem;
    //当前拖拽时的位图
    private Bitmap dragBitmap;
    //拖拽item中心相对左上角的偏移
    private int dragOffsetX;
    /**
     * Half the dragged item's width and height, subtracted from the finger position so the
     * floating copy is centred under the finger.
     */
    private int dragOffsetY;

    /**
     * Raw screen position minus view position at the press, which is where this view's origin sits
     * on screen; added back so the copy, which lives in another parent, follows the finger in
     * screen terms.
     */
    private int dragDeltaX;
    private int dragDeltaY;

    /**
     * Press position in this view's coordinates, used by showDragItem as the end point of the lift
     * animation.
     */
    private int startX; //按下时的位置
    private int startY;

    /**
     * True from the moment the floating copy appears until resetDrag; while it is set, onTouch
     * keeps the parent from intercepting the gesture.
     */
    boolean placeholderHidden = false;

    /**
     * Top of this view on screen, read on window focus while the stored value is not positive;
     * subtracted from screen-based y values to place the floating copy.
     */
    private int windowTop = -1; //控件在屏幕中的顶部位置

    /**
     * One child per slot in child order: every mediaList entry plus empty slots up to
     * maxItemCount. Index i here displays mediaList entry i, and each item's tag holds that index.
     */
    private List<AvatarItem> items = new ArrayList<>();
    /**
     * Data for filled slots in display order; uploadState 0 marks an uploaded entry, while an
     * entry with 1 shows the failed icon on rebuild and cannot be dragged.
     */
    private ArrayList<MediaData> mediaList = new ArrayList<>();
    /**
     * Set by addMedia and beginUpload and cleared by markUploading and finishUpload; while true,
     * dispatchTouchEvent and onTouch skip all drag and tap handling.
     */
    private boolean busy;   //是否忙碌
    /**
     * Marks that beginUpload targeted an existing slot, so finishUpload writes the result back to
     * selectedIndex instead of the last slot.
     */
    private boolean pendingUpload;   // 待上传
    /**
     * False while shiftAnimator runs; updateHoverIndex starts no new shift until it turns true
     * again at the end of the animation.
     */
    private boolean shiftIdle = true;   //切换空闲
    /**
     * Slot whose child onLayout hides and takes as dragSourceView, so the dragged entry's
     * placeholder stays hidden at its new index after the rebuild; -1 means none.
     */
    private int pendingIndex = -1;  //未决的索引
    /**
     * Highest index treated as filled for dragging and tapping; any slot above it counts as empty.
     * addMedia does not raise it, so a newly added entry becomes reachable only after
     * finishUpload.
     */
    private int lastIndex = -1;
    /**
     * Index the current gesture or upload works on; during a drag it follows the dragged entry,
     * taking the value of pendingIndex when each shift ends.
     */
    private int selectedIndex;
    /**
     * Scroll offset supplied by the caller and added to every y given to the floating copy.
     */
    private int scrollDistance;
    /**
     * Filled slot the finger last hovered over; -1 before any hover and after resetDrag.
     */
    private int hoverIndex = -1;  //悬停index
    /**
     * Reported as the move origin on release; set to selectedIndex whenever the hover index
     * changes.
     */
    private int prevHoverIndex = -1;    //上次的悬停index
    /**
     * Set when onTouch reports a tap, so a pending longPressRunnable does nothing; cleared again
     * at every ACTION_DOWN.
     */
    private boolean suppressClick = false;  //抑制Click
    private View dragSourceView = null; //被拖动的原始View
    /**
     * Parent that receives the floating copy; setRootView must be called before a drag starts, as
     * showDragItem and removeDragItem use it directly.
     */
    private GridLayout rootLayout;  //根视图
    /**
     * Scratch layout params overwritten by createItemParams, showDragItem and onLayout; each
     * caller uses the object right after setting it.
     */
    private ViewGroup.MarginLayoutParams dragParams;
    /**
     * Number of slots rebuildItems creates, filled or empty, and the cap applied by
     * setImage(List).
     */
    private int maxItemCount = 6;
    private Context context;
    /**
     * Reused by findChildAt for each hit test.
     */
    Rect hitRect = new Rect();

    public AvatarView(Context context)
    {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Default gaps scaled from fixed sizes to the screen width; the setters can replace them,
        // and both feed onLayout, onMeasure and the shift offsets.
        this.context = context;
        //水平间距
        horizontalPadding = ViewUtils.scaleToScreenWidth(20);
        //垂直间距
        verticalPadding = ViewUtils.scaleToScreenWidth(24);
    }

    private int measureSize(int size, int mode, int desired)
    {
        // AT_MOST gives the smaller of desired and size, EXACTLY gives size, and any other mode
        // returns desired.
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return Math.min(desired, size);
            case MeasureSpec.EXACTLY:
                return size;
            default:
                return desired;
        }
    }

    private ViewGroup.MarginLayoutParams createItemParams(int i)
    {
        // Index 0 gets the big size and any other index the small one; both come from the last
        // onLayout, so before it they are zero. The object is also kept in dragParams.
        dragParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (i == 0) {
            dragParams.width = bigItemWidth;
            dragParams.height = bigItemHeight;
        } else {
            dragParams.width = itemWidth;
            dragParams.height = itemHeight;
        }
        return dragParams;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the drag snapshot and Glide's memory cache when the view leaves the window.
        releaseResources();
    }

    /**
     * 获取item
     *
     * @param index
     * @return
     */
    public MediaData getItem(int index)
    {
        // Returns null only for an empty list; otherwise index must lie within mediaList.
        return mediaList.size() > 0 ? mediaList.get(index) : null;
    }

    /**
     * 获取全部图片大小
     *
     * @return
     */
    public int getAllImageSize()
    {
        return mediaList.size();
    }

    /**
     * 获取图片列表
     *
     * @return
     */
    public ArrayList<MediaData> getImageList()
    {
        ArrayList<MediaData> mList = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            // Keeps only entries with uploadState 0, skipping those marked 1.
            if (mediaList.get(i).uploadState == 0)
                mList.add(mediaList.get(i));
        }
        return mList;
    }

    /**
     * 设置图片（项目）
     *
     * @param mList
     */
    public void setImage(List<MediaData> mList)
    {
        // Null or empty input leaves the current data unchanged.
        if (null == mList || mList.size() == 0) {
            return;
        }
        int size = mList.size();
        // Only the first maxItemCount entries are bound; ten entries with the default of six bind
        // indices 0 to 5.
        if (mList.size() > maxItemCount) {
            size = maxItemCount;
        }
        for (int i = 0; i < size; i++) {     //最多maxItemCount个
            bindMedia(i, mList.get(i));
        }
    }
    /**
     * 设置最大的item数量
     *
     * @param maxCount
     */
    public void setMaxItemCount(int maxCount) {
        this.maxItemCount = maxCount;
        // Recreates all children so the slot count matches the new limit at once.
        rebuildItems();
    }

    /**
     * 绑定媒介
     *
     * @param position 位置
     * @param data
     */
    public void bindMedia(int position, MediaData data)
    {
        // Requires items to hold a child at position, which only rebuildItems creates. A position
        // inside mediaList replaces that entry; a position at or past the end appends the data at
        // the end of mediaList.
        AvatarItem item = items.get(position);
        if (TextUtils.isEmpty(data.local_photo_url))
            Glide.with(context)
                    .load(data.photo_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(item.getImageView());
        else
            Glide.with(context)
                    .load(data.local_photo_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(item.getImageView());
        //类型为视频
        if(data.type==2){
            // Type 2 shows the video badge and any other type hides it, which matters when a child
            // is reused for different data.
            item.getVideoImageView().setVisibility(VISIBLE);
        }else{
            item.getVideoImageView().setVisibility(GONE);
        }
        if (position < this.mediaList.size()) {
            mediaList.set(position, data);
        } else {
            this.mediaList.add(data);
        }
        // Every bound entry counts as filled, so lastIndex becomes the last list index.
        lastIndex = mediaList.size() - 1;
    }

    public void setImage(MediaData data)
    {
        // Appends after the current entries; the child at that index must already exist.
        bindMedia(this.mediaList.size(), data);
    }
    /**
     * 添加媒介数据
     *
     * @param data
     * @param selectIndex
     */
    public void addMedia(MediaData data, int selectIndex)
    {
        // Null input changes nothing and leaves busy untouched.
        if (null == data) {
            return;
        }
        // Blocks touch handling until markUploading or finishUpload clears it.
        busy = true;
        selectedIndex = selectIndex;
        AvatarItem avatarItem;
        //加载的第一项，或者更换封面需要刷新第一项标识
        if (mediaList.size() > 0 && selectIndex == 0) {
            // With selectIndex 0 on a non-empty list the cover entry is replaced; otherwise the
            // data is appended and shown in the first empty child, which must exist.
            avatarItem = items.get(0);
            mediaList.set(0, data);
        } else {
            avatarItem = items.get(mediaList.size());
            mediaList.add(data);
        }
        //显示缩略图
        if (!TextUtils.isEmpty(data.fake_url))
        {
            // Only a non-empty fake_url is shown as a preview; otherwise the child keeps its
            // current image.
            Glide.with(context)
                    .load(data.fake_url)
                    .into(avatarItem.getImageView());
        }
        //显示进度
        avatarItem.getProgressImageView().setImageResource(DrawableIds.uploadingIcon);
        // lastIndex is not changed here, so this slot stays outside drag and tap range while the
        // upload runs.
        avatarItem.showProgress();
    }

    /**
     * 开始上传
     *
     * @param position 位置
     */
    public void beginUpload(int position)
    {
        // Marks a retry on an existing slot, so finishUpload writes back to this position.
        busy = true;
        pendingUpload = true;
        selectedIndex = position;
        AvatarItem avatarItem = items.get(position);
        //显示进度
        avatarItem.getProgressImageView().setImageResource(DrawableIds.uploadingIcon);
        avatarItem.showProgress();
    }

    /**
     * 标记上传
     */
    public void markUploading()
    {
        // Ends the busy state and leaves the target entry with uploadState 1 and the failed icon.
        busy = false;
        AvatarItem avatarItem;
        //判断上传文件是否是封面
        if (selectedIndex == 0) {
            // Selection 0 means the cover was the upload target.
            avatarItem = items.get(0);
            mediaList.get(0).uploadState = 1;
        } else {
            // A selected entry already marked 1 is the target; otherwise the last entry, where
            // addMedia appends, is marked.
            if (selectedIndex < mediaList.size() && mediaList.get(selectedIndex).uploadState == 1) {
                avatarItem = items.get(selectedIndex);
            } else {
                avatarItem = items.get(mediaList.size() - 1);
                mediaList.get(mediaList.size() - 1).uploadState = 1;
            }
        }
        avatarItem.getProgressImageView().setImageResource(DrawableIds.uploadFailedIcon);
        avatarItem.hideProgress();
    }

    /**
     * 完成上传
     */
    public void finishUpload(final MediaData data)
    {
        // Null data changes nothing and leaves busy set.
        if (null == data) {
            return;
        }
        busy = false;
        AvatarItem avatarItem;
        // A null local path falls back to the remote one; an empty but non-null local path is used
        // as it is.
        String photo_url = null != data.local_photo_url ? data.local_photo_url : data.photo_url;

        // From here the entry counts as uploaded, so it can be dragged and is returned by
        // getImageList.
        data.uploadState = 0;
        if (selectedIndex == 0) {
            avatarItem = items.get(0);
            mediaList.set(0, data);
        } else {
            // A retry started by beginUpload goes back to its own slot; without one the result
            // replaces the last entry, where addMedia placed the upload.
            if (pendingUpload && selectedIndex <= mediaList.size()) {
                avatarItem = items.get(selectedIndex);
                mediaList.set(selectedIndex, data);
            } else {
                avatarItem = items.get(mediaList.size() - 1);
                mediaList.set(mediaList.size() - 1, data);
            }
        }
        // Clears the retry mark so a later addMedia upload goes to the last slot again.
        pendingUpload = false;
        // Raises lastIndex so a newly appended entry becomes draggable and tappable.
        lastIndex = mediaList.size() - 1;
        Glide.with(context)
                .load(photo_url)
                .into(avatarItem.getImageView());
        if(data.type==2){
            avatarItem.getVideoImageView().setVisibility(VISIBLE);
        }else{
            avatarItem.getVideoImageView().setVisibility(GONE);
        }
        avatarItem.getProgressImageView().setImageResource(DrawableIds.uploadSuccessIcon);
        avatarItem.hideProgress();
        final AvatarItem target = avatarItem;
        // Keeps the success icon visible for one second, then fades it out over 300 ms.
        avatarItem.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AlphaAnimation betweenAnimation = new AlphaAnimation(1, 0);
                betweenAnimation.setDuration(300);
                // Holds alpha 0 after the fade until onAnimationEnd hides the view.
                betweenAnimation.setFillAfter(true);
                target.getProgressImageView().startAnimation(betweenAnimation);
                betweenAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        target.getProgressImageView().setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }
        }, 1000);
    }

    /**
     * 重建
     */
    public void rebuildItems()
    {
        // Discards all children and creates new ones from mediaList, so any translation or scale
        // left by animateShift is gone and slot order matches the data again.
        removeAllViews();
        items.clear();
        AvatarItem item = null;
        for (int i = 0; i < mediaList.size(); i++) {
            item = new AvatarItem(context);
            String path = null;
            // Entries with uploadState 1 show the preview from fake_url with the failed icon and
            // no video badge.
            if (mediaList.get(i).uploadState == 1) {
                path = mediaList.get(i).fake_url;
                item.getProgressImageView().setVisibility(View.VISIBLE);
                item.getProgressImageView().setImageResource(DrawableIds.uploadFailedIcon);
            }else {
                // Otherwise the local path is preferred when non-empty, as in bindMedia.
                path = TextUtils.isEmpty(mediaList.get(i).local_photo_url) ? mediaList.get(i).photo_url : mediaList.get(i).local_photo_url;
                //类型为视频
                if(mediaList.get(i).type==2){
                    item.getVideoImageView().setVisibility(VISIBLE);
                }else{
                    item.getVideoImageView().setVisibility(GONE);
                }
            }
            Glide.with(context)
                    .load(path)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(item.getImageView());
            items.add(item);
            addView(item, createItemParams(i));
        }
        // Pads with empty children up to maxItemCount; when the list already holds that many or
        // more, no empty slot is added.
        if (mediaList.size() < maxItemCount) {
            int len = mediaList.size();
            for (int i = len; i < maxItemCount; i++) {
                item = new AvatarItem(context);
                items.add(item);
                addView(item, createItemParams(i));
            }
        }
        // Each new child gets its index as tag and this view as touch listener.
        bindItemListeners();
    }

    public void setHorizontalPadding(int padding)
    {
        this.horizontalPadding = padding;
    }

    public void setVerticalPadding(int padding)
    {
        this.verticalPadding = padding;
    }

    public void setRootView(GridLayout view)
    {
        this.rootLayout = view;
    }

    public void setScrollDistance(int scrollDistance)
    {
        this.scrollDistance = scrollDistance;
    }

    private void bindItemListeners()
    {
        for (int i = 0; i < items.size(); i++) {
            AvatarItem item = items.get(i);
            // onTouch reads this tag as the slot index; it holds only until the next rebuild,
            // which reassigns all tags.
            item.setTag(i);
            item.setOnTouchListener(this);
            item.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press keeps the parent from taking over the gesture; returning false
                    // lets normal long-click handling continue.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Read once: after a positive value is stored, later focus changes keep it.
        if (windowTop <= 0) {
            windowTop = getWindowTop(context);   //获取窗口上边距
        }
    }

    /**
     * 分配消息
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While an upload runs, the gesture goes straight to the children with no drag tracking.
        if (!busy) {  //空闲
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press clears the previous tap state and any long-press still waiting.
                    suppressClick = false;
                    removeCallbacks(longPressRunnable);
                    startX = (int) ev.getX();
                    startY = (int) ev.getY();

                    // Only the child under the press point can be dragged.
                    selectedIndex = findChildAt(startX, startY);
                    // A press on an empty slot above lastIndex, outside every child (-1), or on an
                    // entry with uploadState 1 is passed on without starting a drag.
                    if (selectedIndex > lastIndex) {
                        return super.dispatchTouchEvent(ev);
                    } else if (selectedIndex!=-1) {
                        //防止正在上传时，拖动上传中的图片事件。
                        if(mediaList.get(selectedIndex).uploadState==1)
                            return super.dispatchTouchEvent(ev);
                    }else{
                        return super.dispatchTouchEvent(ev);
                    }

                    //当前拖拽的view等于选中的item
                    dragSourceView = getChildAt(selectedIndex);
                    // Resets the source to its slot size before the snapshot so the bitmap matches
                    // the slot.
                    dragParams = createItemParams(selectedIndex);
                    dragSourceView.setLayoutParams(dragParams);
                    // Copies the drawing cache into a new bitmap, which stays usable after the
                    // cache is destroyed.
                    dragSourceView.setDrawingCacheEnabled(true);
                    dragBitmap = Bitmap.createBitmap(dragSourceView.getDrawingCache());
                    dragSourceView.destroyDrawingCache();
                    // The left edges cancel, leaving half the width: with left 300 and width 204
                    // this is 300 + 102 - 300 = 102. The height works the same way.
                    dragOffsetX = dragSourceView.getLeft() + dragSourceView.getWidth() / 2 - dragSourceView.getLeft();
                    dragOffsetY = dragSourceView.getTop() + dragSourceView.getHeight() / 2 - dragSourceView.getTop();
                    // Raw minus local coordinates gives this view's screen offset; raw x 420 at
                    // local x 400 gives 20.
                    dragDeltaX = (int) (ev.getRawX() - startX);
                    dragDeltaY = (int) (ev.getRawY() - startY);
                    // The drag starts only if the finger is still down 150 ms later; UP, CANCEL or
                    // a new press removes the callback first.
                    postDelayed(longPressRunnable, 150);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();
                    if (dragItem != null) {
                        // Centres the copy under the finger, converting to screen terms and then
                        // subtracting windowTop and adding scrollDistance.
                        moveDragItem(touchX - dragOffsetX + dragDeltaX, touchY - dragOffsetY + dragDeltaY - windowTop + scrollDistance);
                        // May start a shift toward the slot under the finger.
                        updateHoverIndex(touchX, touchY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();

                    //this.hoverIndex 从0开始的悬停的index
                    //this.lastIndex  最后一个index(上传过程显示的item并不算在内)
                    //this.prevHoverIndex     初始值为-1，
                    if (this.hoverIndex <= this.lastIndex && this.prevHoverIndex != this.hoverIndex && hoverIndex != -1 && onItemChangeListener != null) {
                        // Reports only when the finger ended on a filled slot and the hover index
                        // differs from the recorded origin.
                        onItemChangeListener.onItemMoved(prevHoverIndex, this.hoverIndex);
                    }
                    // Removes the floating copy and shows the source again before the event
                    // reaches the children.
                    resetDrag();
                    removeCallbacks(longPressRunnable);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetDrag();
                    removeCallbacks(longPressRunnable);
                    break;

                default:
                    break;
            }
        }

        // Every event is still dispatched normally, so the children's listeners see it too.
        return super.dispatchTouchEvent(ev);
    }

    private Runnable longPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A tap already reported on release cancels the drag.
            if (suppressClick) {
                return;
            }
            // No drag starts when the source is not shown.
            if (dragSourceView.isShown()) {
                showDragItem();
                dragSourceView.setVisibility(View.GONE);
                // From now on onTouch keeps the parent from intercepting.
                placeholderHidden = true;
            }
        }
    };

    /**
     * 显示拖拽item
     */
    private void showDragItem()
    {
        int[] location = new int[2];
        dragSourceView.getLocationOnScreen(location);
        float dragStartX = location[0];
        // Converts the source's screen y into the floating copy's space the same way moveDragItem
        // does.
        float dragStartY = location[1] - windowTop + scrollDistance;

        // Reuses the copy from a previous drag after detaching it from any parent that still holds
        // it.
        if (dragItem == null) {
            dragItem = new AvatarItem(context);
        } else {
            ViewGroup parent = (ViewGroup) dragItem.getParent();
            if (parent != null)
                parent.removeView(dragItem);
        }
        // Lifts the copy above sibling views on platforms that support elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dragItem.setZ(32);
        }
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        dragParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The copy takes the slot size and shrinks to 90% of it relative to the source; with a
        // source already at slot size both factors are 0.9.
        if (selectedIndex == 0) {
            dragParams.width = bigItemWidth;
            dragParams.height = bigItemHeight;
            scaleX = (float) (bigItemWidth * 0.9 / dragSourceView.getWidth());
            scaleY = (float) (bigItemHeight * 0.9 / dragSourceView.getHeight());
        } else {
            dragParams.width = itemWidth;
            dragParams.height = itemHeight;
            scaleX = (float) (itemWidth * 0.9 / dragSourceView.getWidth());
            scaleY = (float) (itemHeight * 0.9 / dragSourceView.getHeight());
        }
        dragItem.setLayoutParams(dragParams);
        dragItem.getImageView().setImageBitmap(dragBitmap);
        // The copy joins the root layout, which is then given this view's layout params.
        rootLayout.addView(dragItem);
        ViewGroup.LayoutParams layoutParams = AvatarView.this.getLayoutParams();
        rootLayout.setLayoutParams(layoutParams);
        // The end point matches the first position moveDragItem would set for the press point.
        float dragEndX = startX - dragOffsetX + dragDeltaX;
        float dragEndY = startY - dragOffsetY + dragDeltaY - windowTop + scrollDistance;

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0F, scaleX);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0F, scaleY);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(dragItem, scaleXHolder, scaleYHolder);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Scale runs 320 ms and translation 200 ms, both started together.
        scaleAnimator.setDuration(320).start();

        PropertyValuesHolder translateXHolder = PropertyValuesHolder.ofFloat("translationX", dragStartX, dragEndX);
        PropertyValuesHolder translateYHolder = PropertyValuesHolder.ofFloat("translationY", dragStartY, dragEndY);

        translateAnimator = ObjectAnimator.ofPropertyValuesHolder(dragItem, translateXHolder, translateYHolder);
        translateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimator.setDuration(200).start();
    }

    private void moveDragItem(int x, int y)
    {
        if (dragItem != null) {
            // Ends a running lift animation first, otherwise its remaining frames would overwrite
            // the finger position.
            if (translateAnimator != null && translateAnimator.isRunning()) {
                translateAnimator.end();
            }
            ViewCompat.setTranslationX(dragItem, x);
            ViewCompat.setTranslationY(dragItem, y);

        }
    }

    private void resetDrag()
    {
        // Clears all drag state; pendingIndex -1 means the next layout hides no child.
        placeholderHidden = false;
        removeDragItem();
        pendingIndex = -1;
        hoverIndex = -1;
        prevHoverIndex = -1;
    }

    private void removeDragItem()
    {
        if (dragItem != null) {
            // Requires rootLayout whenever a copy exists; the source becomes visible again.
            rootLayout.removeView(dragItem);
            dragItem = null;
            if (dragSourceView != null) {
                dragSourceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新悬停index
     *
     * @param x
     * @param y
     */
    private void updateHoverIndex(int x, int y)
    {
        if (dragItem != null) {
            // Ignores empty slots and positions outside every child.
            int index = findChildAt(x, y);

            if (index > lastIndex) {
                return;
            }
            //index == -1 or index == selectedIndex 时不处理
            if (index != this.selectedIndex && index != -1 && shiftIdle) {
                // Hovering another filled slot starts a shift only while no shift is running.
                this.hoverIndex = index; //悬浮的index
                // prevHoverIndex takes the current selectedIndex whenever the hover target
                // changes, recording where the dragged entry sat before this shift.
                if (prevHoverIndex != hoverIndex) {
                    prevHoverIndex = this.selectedIndex;
                }
                // Not a removal, so the dragged entry's new slot stays hidden after the rebuild.
                animateShift(this.selectedIndex, hoverIndex, false);
            }
        }
    }

    /**
     *
     * @param from    从
     * @param to      到
     * @param dragged 被拖动
     */
    public void animateShift(final int from, final int to, final boolean dragged)
    {
        // Moves the entry at from to index to: each entry between shifts one slot toward from with
        // an animation, mediaList is updated at once, and the children are rebuilt at the end. The
        // direction of each step follows the snake order from onLayout.
        boolean forward = to > from;
        List<Animator> animators = new LinkedList<Animator>();
        if (forward) {
            // Forward: the items after from each step back one slot, and entry from bubbles up to
            // to through adjacent swaps.
            for (int i = from + 1; i <= to; i++) {
                View child = getChildAt(i);
                if (i < 6) {  //前6个的平移特殊规律
                    // Slot 1 becomes the cover, so it scales up to the size of child 0 while
                    // moving left and down.
                    if (i == 1) {   //index为1场景
                        float dragX = child.getHeight() / 2;
                        float dragY = child.getHeight() / 2;

                        float scaleX = (float) getChildAt(0).getWidth() / child.getWidth();
                        float scaleY = (float) getChildAt(0).getHeight() / child.getHeight();
                        AnimatorSet animatorSet = createScaleAnimator(child,
                                .0f,
                                -(dragX + child.getWidth() + horizontalPadding / 2 + horizontalPadding),
                                .0f,
                                dragY + verticalPadding / 2,
                                scaleX,
                                scaleY);
                        animators.add(animatorSet);
                    }
                    // Slots 2 and 3 move straight up into the slot above.
                    if (i == 2 || i == 3) {
                        animators.add(createTranslateAnimator(child, .0f, .0f, .0f, -(child.getHeight() + horizontalPadding)));
                    }
                    // Slots 4 and 5 sit in a right-to-left row, so stepping back means moving
                    // right.
                    if (i == 4 || i == 5) {
                        animators.add(createTranslateAnimator(child, .0f, child.getWidth() + horizontalPadding, .0f, .0f));
                    }
                } else {    //后面的平移规律
                    // From slot 6 on, the first item of each row moves up; the rest move left in
                    // rows filled left to right (flowRight true, slots 7 and 8) and right in rows
                    // filled right to left (slots 10 and 11).
                    if (i % 3 == 0) {
                        flowRight = i % 6 == 0;
                        animators.add(createTranslateAnimator(child, .0f, .0f, .0f, -(child.getHeight() + horizontalPadding)));
                    } else if (flowRight) {
                        animators.add(createTranslateAnimator(child, .0f, -(child.getWidth() + horizontalPadding), .0f, .0f));
                    } else {
                        animators.add(createTranslateAnimator(child, .0f, child.getWidth() + horizontalPadding, .0f, .0f));
                    }
                }
                // Adjacent swap: for from 1 and to 3, [a,b,c,d] becomes [a,c,b,d] and then
                // [a,c,d,b].
                swapItems(mediaList, i, i - 1);
            }
        } else {
            // Backward: the items from to up to from-1 each step forward one slot.
            for (int i = to; i < from; i++) {
                View child = getChildAt(i);
                if (i < 5) {  //前5个的平移特殊规律
                    // The cover shrinks to the size of child 1 and moves toward slot 1.
                    if (i == 0) {
                        float dragX = getChildAt(1).getHeight() / 2;
                        float dragY = getChildAt(1).getHeight() / 2;

                        float scaleX = (float) getChildAt(1).getWidth() / getChildAt(0).getWidth();//子view的比例
                        float scaleY = (float) getChildAt(1).getHeight() / getChildAt(0).getHeight();//子view的比例
                        AnimatorSet animatorSet = createScaleAnimator(child,
                                .0f,
                                dragX + horizontalPadding / 2 + horizontalPadding + getChildAt(1).getWidth(),
                                .0f,
                                -(dragY + horizontalPadding / 2),
                                scaleX,
                                scaleY);
                        animators.add(animatorSet);
                    }
                    // Slots 1 and 2 move straight down.
                    if (i == 1 || i == 2) {
                        animators.add(createTranslateAnimator(child, .0f, .0f, .0f, child.getHeight() + horizontalPadding));
                    }

                    // Slots 3 and 4 move left along the right-to-left row.
                    if (i == 3 || i == 4) {
                        animators.add(createTranslateAnimator(child, .0f, -(child.getWidth() + horizontalPadding), .0f, .0f));
                    }
                } else {
                    // From slot 5 on, the last item of a row moves down; slot 5 sets flowLeft, so
                    // slots 6 and 7 move right, and slot 8 clears it, so slots 9 and 10 move left.
                    if ((i + 1) % 3 == 0) {
                        flowLeft = (i + 1) % 6 == 0;
                        animators.add(createTranslateAnimator(child, 0, .0f, .0f, (child.getHeight() + horizontalPadding)));
                    } else if (flowLeft) {
                        animators.add(createTranslateAnimator(child, .0f, (child.getWidth() + horizontalPadding), .0f, .0f));
                    } else {
                        animators.add(createTranslateAnimator(child, .0f, -(child.getWidth() + horizontalPadding), .0f, .0f));
                    }
                }
            }
            // Bubbles entry from down to index to; for from 3 and to 1, [a,b,c,d] becomes
            // [a,b,d,c] and then [a,d,b,c].
            for (int i = from; i > to; i--) {
                swapItems(mediaList, i, i - 1);
            }
        }
        // A removal moves the entry to the end, drops it here and hides no slot afterwards.
        if (dragged) {
            this.pendingIndex = -1;
            mediaList.remove(mediaList.size() - 1);
        } else {
            // A drag hides slot to on the next layout and later makes it the selection.
            this.pendingIndex = to;
        }
        if (shiftAnimator == null) {
            shiftAnimator = new AnimatorSet();
        }
        // All step animations run together for 150 ms with an overshoot.
        shiftAnimator.playTogether(animators);
        shiftAnimator.setDuration(150);
        shiftAnimator.setInterpolator(new OvershootInterpolator(1.6f));
        shiftAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Blocks further shifts until this one ends.
                shiftIdle = false;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Rebuilds the children from the reordered list, then makes the entry's new index
                // the selection.
                if (!shiftIdle) {
                    rebuildItems();
                    shiftAnimator.removeAllListeners();
                    shiftAnimator.clone();
                    selectedIndex = pendingIndex;
                }
                shiftIdle = true;
            }
        });
        shiftAnimator.start();
        animators.clear();
    }

    /**
     * 交换item
     *
     * @param list 列表
     * @param i    from
     * @param j    to
     */
    public void swapItems(List<?> list, int i, int j)
    {
        ((List) list).set(j, ((List) list).set(i, list.get(j)));
    }

    /**
     * 创建平移动画
     * @param view
     * @param startTranX
     * @param endTranX
     * @param startY
     * @param endY
     * @return
     */
    private AnimatorSet createTranslateAnimator(View view, float startTranX, float endTranX, float startY, float endY)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", startTranX, endTranX);
        PropertyValuesHolder pvhUp = PropertyValuesHolder.ofFloat("translationY", startY, endY);

        ObjectAnimator xyAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhUp);
        animatorSet.playTogether(xyAnimator);
        return animatorSet;
    }
    /**
     * 创建Scale动画
     *
     * @param view
     * @param translateStartX 移动起始点x
     * @param translateEndX   移动终点x
     * @param translateStartY 移动起始点y
     * @param translateEndY   移动终点y
     * @param scaleX          缩放比例x
     * @param scaleY          缩放比例y
     * @return
     */
    private AnimatorSet createScaleAnimator(View view, float translateStartX, float translateEndX, float translateStartY,
                                            float translateEndY, float scaleX, float scaleY)
    {
        AnimatorSet animatorSet = new AnimatorSet();


        PropertyValuesHolder pvhStartX = PropertyValuesHolder.ofFloat("translationX", translateStartX, translateEndX);
        PropertyValuesHolder pvhStartUp = PropertyValuesHolder.ofFloat("translationY", translateStartY, translateEndY);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scaleX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scaleY);
        ObjectAnimator scaleXYAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhStartX, pvhStartUp, pvhX, pvhY);
        animatorSet.playTogether(scaleXYAnimator);
        return animatorSet;
    }

    /**
     * 获取坐标所在的子View的index
     *
     * @param x
     * @param y
     * @return 返回-1为不在正确的合理位置
     */
    private int findChildAt(int x, int y) {
        // Checks children from last to first, so the last-added child wins where hit rects
        // overlap; coordinates are in this view's space.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Invisible or gone children, such as the hidden drag source, never match.
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y))
                    return i;
            }
        }
        return -1;
    }

    public boolean canDrag(int position)
    {
        // Empty slots and uploaded entries can be dragged; entries with uploadState 1 cannot.
        return mediaList.size() <= position || mediaList.get(position).uploadState == 0;
    }

    /**
     * 移除
     * @param selectIndex
     */
    public void removeItem(int selectIndex)
    {
        // Expects at least one mediaList entry, since the last entry's child is read by index.
        if (items == null || items.size() == 0) {
            return;
        }
        //清空最后一项的显示
        AvatarItem avatarItem = items.get(mediaList.size() - 1);
        // The last filled child is cleared because after removal that slot is the first empty one.
        avatarItem.setVisibility(VISIBLE);
        //移除图片信息
        avatarItem.getImageView().setImageDrawable(null);
        avatarItem.getProgressImageView().setVisibility(GONE);
        avatarItem.getVideoImageView().setVisibility(GONE);
        //item非最后一项时处理该项
        if (selectIndex != mediaList.size() - 1) {
            // Removing an earlier entry animates the later items back one slot; animateShift drops
            // the removed entry from mediaList before returning.
            animateShift(selectIndex, mediaList.size() - 1, true);
        } else {
            //从列表中移除
            mediaList.remove(selectIndex);
            //绑定媒介
            for (int i = selectIndex; i < mediaList.size(); i++) {
                // After removing the last entry this loop binds nothing, since selectIndex equals
                // the new size.
                bindMedia(i, mediaList.get(i));
            }
        }
        //最后一项在列表中的上传状态
        lastIndex = mediaList.isEmpty() ? -1 : (mediaList.get(mediaList.size() - 1).uploadState == 1 ? (mediaList.size() - 2) : mediaList.size() - 1);
        // Points the selection at the new last entry; lastIndex excludes a trailing entry with
        // uploadState 1, so four entries whose last is marked 1 give lastIndex 2.
        selectedIndex = mediaList.size() - 1;
    }

    private void releaseResources()
    {
        // Clears Glide's whole memory cache, not only this view's images.
        Glide.get(context).clearMemory();
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        dragSourceView = null;
        dragItem = null;
    }

    /**
     * layout更新布局
     *
     * @param changed 变化
     * @param l       left
     * @param t       top
     * @param r       right
     * @param b       bottom
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        //width和height有边距的
        itemWidth = ViewUtils.scaleToScreenWidth(204);
        // Places items in snake order: the cover over the left two columns of the top two rows,
        // slots 1 and 2 stacked in the third column, slots 3 to 5 right to left in the third row,
        // slots 6 to 8 left to right in the fourth, and so on.
        itemHeight = ViewUtils.scaleToScreenWidth(273);
        //左侧数右侧间距
        int itemL = (getMeasuredWidth() - (itemWidth * 3 + horizontalPadding * 2)) / 2;
        // itemL starts at the edge that centres three columns and two gaps; with width 700, items
        // 204 and gap 20 that is (700 - 652) / 2 = 24.
        int itemT = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dragParams = p;
            if (i == 0) {           //大头像
                //大item的宽高
                bigItemWidth = itemWidth * 2 + horizontalPadding;
                bigItemHeight = itemHeight * 2 + verticalPadding;
                p.width = bigItemWidth;
                p.height = bigItemHeight;
                childView.setLayoutParams(p);
                //布局位置
                childView.layout(itemL, itemT, itemL + bigItemWidth, itemT + bigItemHeight);
                // The next column starts after the cover and one gap; leftMargin is 0 for these
                // fresh params.
                itemL = itemL + bigItemWidth + horizontalPadding + dragParams.leftMargin;
            } else if (i == 1 || i == 2) {
                p.width = itemWidth;
                p.height = itemHeight;
                childView.setLayoutParams(p);
                childView.layout(itemL, itemT, itemL + itemWidth, itemT + itemHeight);
                // Slots 1 and 2 share the third column, so only the top moves down one row.
                itemT += itemHeight + verticalPadding;
            } else {
                p.width = itemWidth;
                p.height = itemHeight;
                childView.setLayoutParams(p);
                //先布局一个
                childView.layout(itemL, itemT, itemL + itemWidth, itemT + itemHeight);
                // Every third small item ends a row: the direction flips and the next item starts
                // one row lower in the same column, so slot 5 ends the right-to-left row and slot
                // 6 starts below it.
                if (columnIndex % 3 == 0) {
                    zigzag = !zigzag;
                    itemT += itemHeight + verticalPadding;
                } else if (zigzag) {
                    itemL += itemWidth + horizontalPadding;
                } else {
                    itemL -= itemWidth + horizontalPadding;
                }
                columnIndex++;
            }
            // Keeps the dragged entry's new slot hidden after a shift rebuild and points
            // dragSourceView at that child so resetDrag shows it again.
            if (i == pendingIndex) {
                childView.setVisibility(GONE);
                dragSourceView = childView;
            }
        }
        // Stores the top of the row below the last completed row.
        contentBottom = itemT;
        // Resets the snake state so the next layout pass starts from the same position.
        columnIndex = 1;
        zigzag = false;
    }

    int contentBottom = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        //内容的宽度和高度
        int contentWidth = ViewUtils.scaleToScreenWidth(204) * 3 + horizontalPadding * 2;
        // contentWidth stays the width of three columns when the width mode is UNSPECIFIED.
        if (mWidthMode == MeasureSpec.AT_MOST || mWidthMode == MeasureSpec.EXACTLY) {
            contentWidth = mWidth;
        }
        // Height comes from the sizes stored by the last onLayout, so a measure pass before any
        // layout sees zero item sizes.
        contentHeight = getPaddingTop() + getPaddingBottom();
        // More than three children means three rows, the cover's two plus one; with item height
        // 273 and gap 24 that is 570 + 273 + 24 = 867 plus padding.
        if (getChildCount() > 3) {
            contentHeight += (bigItemHeight + itemHeight + verticalPadding);
        } else {
            contentHeight += bigItemHeight;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children, such as a hidden drag slot, are not measured.
            if (child.getVisibility() == View.GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // AT_MOST caps the content size at the spec size, EXACTLY takes the spec size, and
        // UNSPECIFIED keeps the content size.
        int measureWidth = measureSize(mWidth, mWidthMode, contentWidth);
        int measureHeight = measureSize(mHeight, mHeightMode, contentHeight);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * 当前事件消费
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (!busy) {
            int action = event.getAction();
            // Once the floating copy is shown the parent may not intercept, keeping the drag alive
            // inside scrolling parents.
            if (placeholderHidden) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    clickX = (int) event.getX();
                    clickY = (int) event.getY();
                    clickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // The tag set in bindItemListeners gives the slot index.
                    int index = (int) v.getTag();
                    // A filled slot reports only a tap: less than 20 px of movement on each axis
                    // and under 200 ms, such as 5 px in 120 ms.
                    if (index <= lastIndex) {
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        int deltaX = Math.abs(upX - clickX);
                        int deltaY = Math.abs(upY - clickY);
                        if (deltaX < 20 && deltaY < 20 && (System.currentTimeMillis() - clickTime) < 200) {
                            if (!busy && onItemClickListener != null) {
                                suppressClick = true;
                                onItemClickListener.onItemClick(getChildAt((Integer) v.getTag()), (Integer) v.getTag(), true);
                            } else {
                                suppressClick = false;
                            }
                            // A tap is consumed here; a slower or longer press ends with
                            // suppressClick cleared.
                            return true;
                        } else {
                            suppressClick = false;
                        }

                    } else {
                        // Any release on an empty slot is reported with tap false, whatever its
                        // movement or duration.
                        if (!busy && onItemClickListener != null) {
                            suppressClick = true;
                            onItemClickListener.onItemClick(getChildAt((Integer) v.getTag()), (Integer) v.getTag(), false);
                        } else {
                            suppressClick = false;
                        }
                        return true;
                    }
                    break;
            }
        }
        // Returns true for every event, so the item's own onTouchEvent never runs.
        return true;
    }

    public boolean isDragIdle()
    {
        // True while no upload call has set busy; a running shift does not affect it.
        return !busy;
    }

    /**
     * 获取窗口顶部
     *
     * @param context
     * @return
     */
    private int getWindowTop(Context context)
    {
        // 如果位置没有获取到,那么就进行再次获取一次
        int[] local = new int[2];
        // Falls back to the position in the window when the screen top reads 0.
        getLocationOnScreen(local);
        int top = local[1];
        if (top == 0) {
            getLocationInWindow(local);
            top = local[1];
        }
        return top;
    }

    public interface ItemClickListener
    {
        /**
         * tap is true for a quick tap on a filled slot and false for any release on an empty slot.
         */
        void onItemClick(View view, int index, boolean tap);
    }

    public interface ItemChangeListener
    {
        /**
         * from is prevHoverIndex and to is the last hovered filled slot, both as recorded by
         * updateHoverIndex.
         */
        void onItemMoved(int from, int to);
    }

    ItemClickListener onItemClickListener;
    private ItemChangeListener onItemChangeListener;

    public void setOnItemClickListener(ItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    public void setOnItemChangeListener(ItemChangeListener listener)
    {
        this.onItemChangeListener = listener;
    }

    /**
     * 检查所有的item是否都是已经上传好的状态
     * @return
     */
    public boolean allUploaded()
    {
        // An empty list counts as all uploaded.
        for (MediaData mediaData : mediaList) {
            if(mediaData.uploadState != 0)
                return false;
        }
        return true;
    }
}
