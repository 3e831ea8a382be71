/*
 * Runs a full-screen carousel over a list of HomeShowInfo items, each a drawable id or a file
 * path. showCurrentItem picks the display by source: drawables and image files are fitted to the
 * screen in FakeImageView and get a blurred copy cached per position. A file whose header gives no
 * image type is played as a muted video in BeautyVideoView. TurningTask moves to the next item on
 * a timer through the view's message queue. It stops after a video item, and the video's finish
 * callback starts it again. Horizontal drags are intercepted and change the item by fling speed or
 * drag direction; taps report the index. clearAll sets mReleased, and after that the main methods
 * return early.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.util.AccountConstant;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 首页轮播视图：图片与视频全屏显示，支持左右滑动切换
 */

public class HomePlayView extends FrameLayout implements View.OnClickListener {
    // 自动切换间隔（毫秒）
    public static final int TURNING_TIME = 4 * 1000 + 500;
    /**
     * Compared with item.mResType only to decide whether to keep the timer running. Which view
     * shows the item depends on what the file header decodes to.
     */
    public static final String RESTYPE_VIDEO = "restype_video";
    public static final String RESTYPE_IMG = "restype_img";
    // 自动播放运行的Runnable
    private TurningTask mTurningTask;
    // 当前显示的是第几条
    private int mCurrentIndex;
    private Context mContext;

    /**
     * Read by scheduleNext each time, so setTurningTime affects the next delay that gets
     * scheduled.
     */
    private int mTurningTime = TURNING_TIME;

    private int mHeight;

    // 虚化背景路径缓存
    private HashMap<Integer, String> mGlassPathCache = new HashMap<>();
    // 是否播放视频
    private boolean mIsVideoMode;
    // 是否已经清除所有，将从内存中移除
    private boolean mReleased = false;
    private List<IHomePlayView.HomeShowInfo> mHomeInfoList;
    private FakeImageView mFakeImageView;
    private BeautyVideoView mVideoView;

    /*******************************************************************************************/
    //触摸联动
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;//判定有效滑动的阈值
    /**
     * -1 means no tracked pointer; getPointerX and getPointerY then return -1.
     */
    private int mActivePointerId;
    private boolean mIsDragging;
    //加速度
    private VelocityTracker mVelocityTracker;

    private IHomePlayView.OnHomePlayViewClickListener mClickListener;

    /*******************************************************************************************/
    //构造函数相关
    public HomePlayView(@NonNull Context context) {
        this(context, null);
    }

    public HomePlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePlayView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initChildViews();
        init();
    }

    /**
     * 初始化轮播任务与触摸阈值
     */
    private void init() {
        mTurningTask = new TurningTask();

        if (mHomeInfoList != null && mHomeInfoList.size() > 0) {
            showCurrentItem();
            IHomePlayView.HomeShowInfo item = mHomeInfoList.get(0);
            if (mHomeInfoList.size() > 1 && !(item.mResType.equals(RESTYPE_VIDEO))) {
                startTurning(mTurningTime);
            }
        }
        // Minimum move in pixels before a gesture counts as a drag or is no longer a tap.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    /**
     * 开始轮播
     */
    public void startTurning(int delay) {
        if (mReleased) return;

        // Both conditions are needed, because the video view stays GONE until onReadyToPlay.
        // Before then the timer branch is used even in video mode.
        if (mIsVideoMode && mVideoView.getVisibility() == VISIBLE) {
            // 播放视频
            mVideoView.resume();
        } else {
            if (mTurningTask != null) {
                mTurningTask.startTurning(delay);
            }
        }
    }

    /**
     * 停止轮播
     */
    public void stopTurning() {
        if (mReleased) return;
        if (mIsVideoMode && mVideoView.getVisibility() == VISIBLE) {
            // 暂停视频
            mVideoView.pause();
        } else {
            if (mTurningTask != null) {
                mTurningTask.stopTurning();
            }
        }
    }

    /**
     * Reports only the timer flag; a playing video is not counted.
     */
    public boolean isCurrentTurning() {
        return mTurningTask != null && mTurningTask.mCanTurning;
    }

    public void setTurningTime(int timeMs) {
        mTurningTime = timeMs;
    }

    /**
     * Stops the timer, drops the listener, frees the bitmaps and releases the player, then nulls
     * the views. mReleased makes later startTurning, stopTurning, slide and showCurrentItem calls
     * return at once.
     */
    public void clearAll() {
        if (mTurningTask != null) {
            mTurningTask.clearAll();
            mTurningTask = null;
        }
        mClickListener = null;

        mFakeImageView.clearAllBmp();
        mVideoView.release();
        mFakeImageView = null;
        mVideoView = null;
        mReleased = true;
    }

    /**
     * 注意，这里应该是已经下载到文件了
     *
     * @param homeInfoList 已经下载好的文件
     */
    public void setHomeInfoList(List<IHomePlayView.HomeShowInfo> homeInfoList) {
        // A null or empty list is ignored and the old one stays. The index is kept when it still
        // fits, so a refresh stays on the same position.
        if (homeInfoList != null && homeInfoList.size() > 0) {
            mHomeInfoList = homeInfoList;
            // Cleared because the keys are positions, and positions belong to the old list.
            mGlassPathCache.clear();
            if (mCurrentIndex >= homeInfoList.size()) {
                mCurrentIndex = 0;
            }
            showCurrentItem();
            IHomePlayView.HomeShowInfo item = mHomeInfoList.get(0);
            // The timer is started only for two or more items, and only when item 0 is not typed
            // as video.
            if (homeInfoList.size() > 1 && !(item.mResType.equals(RESTYPE_VIDEO))) {
                startTurning(mTurningTime);
            }
        }
    }

    /******************************************************************************************/
    //触摸事件处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                mDownX = getPointerX(ev);
                mDownY = getPointerY(ev);
                // -1 is the sentinel from getPointerX and getPointerY for a pointer missing from
                // the event.
                if (mDownX == -1 || mDownY == -1) {
                    mIsDragging = false;
                    return super.onInterceptTouchEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //拖动时判断是否为左右滑动

                float x = getPointerX(ev);
                float y = getPointerY(ev);
                float dx = x - mDownX;
                float dy = y - mDownY;
                // Drags that start in the left tenth of the width are never intercepted. With a
                // width of 1080, the touch must start at x of 108 or more (integer division).
                if (mDownX >= getWidth() / 10) {
                    //左右滑动超过阈值则拦截
                    if (Math.abs(dx) >= mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mIsDragging = true;
                    }
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                onPointerUp(ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                //UP表明事件分发完毕
                float x = getPointerX(ev);
                float y = getPointerY(ev);

                final float dx = x - mDownX;
                final float dy = y - mDownY;
                // A tap is no drag with both offsets under the slop. The click is reported from
                // here, and the event itself is not intercepted.
                if (!mIsDragging && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    //响应点击事件
                    resetTouchState();
                    if (mClickListener != null) {
                        mClickListener.onClick(mCurrentIndex);
                    }
                }
                break;
            }
        }

        // Once mIsDragging is set, the rest of the gesture goes to this view's onTouchEvent.
        return mIsDragging || super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                mDownX = getPointerX(ev);
                mDownY = getPointerY(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    // Created on the first move, so the down event is never added.
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(ev);
                // Returning true keeps move and up events coming to this view.
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                    mVelocityTracker = null;
                }
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_UP: {
                /***加速度处理***/
                if (mIsDragging && mVelocityTracker != null && mActivePointerId != -1) {
                    // The units become pixels per second. Above 2500 to the right goes to the
                    // previous item and below -2500 goes to the next. For example, 3000 px/s goes
                    // back one item, and 1000 px/s falls through to the direction check.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float dx = mVelocityTracker.getXVelocity(mActivePointerId);
                    mVelocityTracker.clear();
                    mVelocityTracker = null;
                    if (dx >= 2500) {
                        slideToPrevious();
                        break;
                    } else if (dx <= -2500) {
                        slideToNext();
                        break;
                    }
                }
                if (mIsDragging) {
                    // 按滑动方向切换
                    float dx = getPointerX(ev) - mDownX;
                    // A dx of zero or less goes to the next item.
                    if (dx > 0) {
                        slideToPrevious();
                    } else {
                        slideToNext();
                    }
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                // update mActivePointerId when a finger lifts
                onPointerUp(ev);
                break;
            }
        }
        return super.onTouchEvent(ev);//点击事件
    }

    // 重置标志位
    private void resetTouchState() {
        mDownX = 0;
        mDownY = 0;
        mActivePointerId = -1;
        mIsDragging = false;
    }

    private void moveToNext() {
        // Wraps at the end: with 3 items, index 2 becomes 3 and is set back to 0.
        mCurrentIndex++;
        // 超出末端，跳到开始
        if (mCurrentIndex > mHomeInfoList.size() - 1) {
            mCurrentIndex = 0;
        }
        // 表示不会数组越界
        mCurrentIndex %= mHomeInfoList.size();
    }

    // 切换到上一张图片
    private void moveToPrevious() {
        // Wraps at the start: with 3 items, index 0 becomes -1 and is set to 2.
        mCurrentIndex--;
        // 超出首部，跳到末端
        if (mCurrentIndex < 0) {
            mCurrentIndex = mHomeInfoList.size() - 1;
        }
        // 表示不会数组越界
        mCurrentIndex %= mHomeInfoList.size();
    }

    // 滑动至上一张图片
    private void slideToPrevious() {
        if (mReleased) return;

        // Clears the drag state first, so the rest of the gesture is not read as another drag.
        resetTouchState();
        if (mHomeInfoList != null && mHomeInfoList.size() > 0) {
            moveToPrevious();
            // Stops the old video before the new item loads. The timer starts again only when the
            // new item is not typed as video.
            if (mIsVideoMode) {
                // 当前是播放视频
                mVideoView.stop();
            }
            if (mTurningTask != null) {
                mTurningTask.stopTurning();
            }
            showCurrentItem();
            if (!(mHomeInfoList.get(mCurrentIndex).mResType.equals(RESTYPE_VIDEO)) && mTurningTask != null) {
                mTurningTask.startTurning(mTurningTime);
            }
        }
    }

    // 滑动至下一张图片
    private void slideToNext() {
        if (mReleased) return;

        resetTouchState();
        if (mHomeInfoList != null && mHomeInfoList.size() > 0) {
            moveToNext();
            if (mIsVideoMode) {
                // 当前是播放视频
                mVideoView.stop();
            }
            if (mTurningTask != null) {
                mTurningTask.stopTurning();
            }
            showCurrentItem();
            if (!(mHomeInfoList.get(mCurrentIndex).mResType.equals(RESTYPE_VIDEO)) && mTurningTask != null) {
                mTurningTask.startTurning(mTurningTime);
            }
        }
    }

    private void onPointerUp(MotionEvent ev) {
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = ev.getPointerId(actionIndex);
        // only change active pointer,when the active pointer is ACTION_POINTER_UP
        if (pointerId == mActivePointerId) {
            // When the tracked finger lifts, the finger at the other index takes over. For
            // example, if index 0 lifts, the pointer at index 1 becomes active.
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private float getPointerX(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return ev.getX(pointerIndex);
    }

    private float getPointerY(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return ev.getY(pointerIndex);
    }
    /******************************************************************************************/
    //view相关

    /**
     * 初始化子view
     */
    private void initChildViews() {
        mFakeImageView = new FakeImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFakeImageView.setLayoutParams(params);
        // Both children start GONE, and showCurrentItem makes one of them visible. The video view
        // is added second, so it is drawn on top.
        mFakeImageView.setVisibility(GONE);
        mFakeImageView.setClickable(true);
        addView(mFakeImageView);

        mVideoView = new BeautyVideoView(mContext);
        // Muting before any source is set means every video plays silently.
        mVideoView.setVideoMute(true);
        mVideoView.setVisibility(GONE);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mVideoView.setLayoutParams(p);
        mVideoView.setClickable(true);
        addView(mVideoView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
    }

    /**
     * Makes a blurred half-size copy once per list position and saves it, e.g. 1080x1920 becomes
     * 540x960. The file name is the resource id for drawables or the last path segment for files.
     * Keyed by position; setHomeInfoList clears the map for each new list.
     */
    private void cacheGlassBackground(Bitmap bmp, Object object, int index) {
        // 不是视频处理
        if (!mGlassPathCache.containsKey(index)) {
            // 再做处理存到文件，避免下次还要做处理
            Bitmap temp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
            // 处理虚化蒙版
            ImageBlur.blur(temp, 0);
            String path = "";
            if (object instanceof Integer) {
                // A drawable's name is its resource id; a file's name is the text after the last
                // slash, so /a/b.jpg gives b.jpg.
                path = PathUtils.getHomeGlassPath() + File.separator + object;
            } else if (object instanceof String) {
                String objString = (String) object;
                path = PathUtils.getHomeGlassPath() + File.separator + objString.substring(objString.lastIndexOf("/") + 1);
            }
            PhotoUtils.SaveImg(mContext, temp, path, 100, false);
            mGlassPathCache.put(index, path);
            // The shared static always holds the blur path for the item shown last, both when it
            // is created and when it is reused.
            AccountConstant.sCacheFilePath = path;
            if (mClickListener != null) {
                mClickListener.onGlassBackGroundReady(path);
            }
        } else {
            // 重用
            String path = mGlassPathCache.get(index);
            AccountConstant.sCacheFilePath = path;
            // A reused path is reported only when non-empty, while a new path is reported every
            // time.
            if (mClickListener != null && !TextUtils.isEmpty(path)) {
                mClickListener.onGlassBackGroundReady(path);
            }
        }
    }

    // 播放指定Index
    private void showCurrentItem() {
        if (mReleased) return;

        // The callers make sure the list is set and mCurrentIndex is in range before this runs.
        IHomePlayView.HomeShowInfo item = mHomeInfoList.get(mCurrentIndex);
        // 图片——压缩处理
        Object object = item.mFileSource;
        if (object instanceof Integer) {
            // drawable，直接在当前线程读取
            Bitmap bmp = Utils.DecodeImage(mContext, object, 0, -1, -1, -1);
            if (bmp != null) {
                // Fitted to the real screen size; the blur cache is made from this fitted bitmap.
                Bitmap temp = MakeBmp.CreateFixBitmap(bmp, ShareData.m_screenRealWidth, ShareData.m_screenRealHeight, 2, 0, Bitmap.Config.ARGB_8888);

                cacheGlassBackground(temp, object, mCurrentIndex);
                mFakeImageView.setVisibility(VISIBLE);
                mVideoView.setVisibility(GONE);
                mFakeImageView.setImageBmp(temp);
                if (mClickListener != null) {
                    mClickListener.onShowPosChange(mCurrentIndex, item.mIsShowLogo);
                }
            }
        } else if (object instanceof String) {
            // file
            String filePath = (String) object;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header. A null outMimeType means the file is not a readable image, so
            // it is handled as a video.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outMimeType != null) {
                // A GIF is not decoded and the view keeps its current content, but the position
                // change is still reported.
                if (!options.outMimeType.equals("image/gif")) {
                    Bitmap bmp = Utils.DecodeImage(mContext, object, 0, -1, -1, -1);
                    if (bmp != null) {
                        Bitmap temp = MakeBmp.CreateFixBitmap(bmp, ShareData.m_screenRealWidth, ShareData.m_screenRealHeight, 1, 0, Bitmap.Config.ARGB_8888);

                        cacheGlassBackground(temp, object, mCurrentIndex);
                        mVideoView.setVisibility(GONE);
                        mFakeImageView.setVisibility(VISIBLE);
                        mFakeImageView.setImageBmp(temp);

                    }

                }
                if (mClickListener != null) {
                    mClickListener.onShowPosChange(mCurrentIndex, item.mIsShowLogo);
                }
            } else {
                // 视频处理
                if (mClickListener != null) {
                    mClickListener.onShowPosChange(mCurrentIndex, item.mIsShowLogo);
                    mClickListener.onGlassBackGroundReady(null);
                }
                mFakeImageView.setVisibility(GONE);
                mFakeImageView.clearAllBmp();
                // mIsVideoMode is set false for this call so that stopTurning stops the timer
                // rather than pausing the video.
                mIsVideoMode = false;
                stopTurning();
                mIsVideoMode = true;
                // Stays hidden until onReadyToPlay, so nothing shows before the player is ready.
                mVideoView.setVisibility(GONE);
                mVideoView.setVideoCallback(new BeautyVideoView.VideoCallback() {
                    @Override
                    public void onReadyToPlay() {
                        if (mVideoView != null) {
                            mVideoView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onPlayFinish() {
                        mIsVideoMode = false;
                        // With mIsVideoMode false, startTurning(0) posts the timer task to move on
                        // right away.
                        startTurning(0);
                    }
                });
                // The order is needed: load the path, prepare, then start.
                mVideoView.setVideoPath(filePath);
                mVideoView.prepared();
                mVideoView.start();
            }
        }
    }

    /**
     * 自动轮播任务
     */
    private class TurningTask implements Runnable {
        /**
         * run checks this flag, so the task does nothing after stopTurning.
         */
        public boolean mCanTurning;

        @Override
        public void run() {
            if (mCanTurning && mHomeInfoList != null && mHomeInfoList.size() > 0) {
                // 下一张
                moveToNext();

                showCurrentItem();

                IHomePlayView.HomeShowInfo item = mHomeInfoList.get(mCurrentIndex);
                // No next run is scheduled after a video item; onPlayFinish starts the timer
                // again.
                if (!(item.mResType.equals(RESTYPE_VIDEO))) {
                    // 继续执行下次自动播放
                    scheduleNext();
                }
            }
        }

        private void scheduleNext() {
            postDelayed(this, mTurningTime);
        }

        private void runNow() {
            post(this);
        }

        /**
         * Zero runs on the next pass of the message queue. Any other delay waits mTurningTime, not
         * the value passed in.
         */
        public void startTurning(int delay) {
            mCanTurning = true;
            // 立即开始或者延迟开始
            if (delay == 0) {
                runNow();
            } else {
                scheduleNext();
            }
        }

        public void stopTurning() {
            mCanTurning = false;
            // Removes any pending post of this task.
            removeCallbacks(this);
        }

        public void clearAll() {
            mCanTurning = false;
            stopTurning();
        }
    }

    public void setHomeClickListener(IHomePlayView.OnHomePlayViewClickListener listener) {
        mClickListener = listener;
    }

    // 子view的点击事件，暂不处理
    @Override
    public void onClick(View v) {

    }
}
