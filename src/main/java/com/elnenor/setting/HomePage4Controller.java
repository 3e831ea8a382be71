/*
 * Slides four side panels over a main page, driven by touch and by openPage/closePage.
 * dispatchTouchEvent sends single-pointer events to onTouchDown, onTouchMove and onTouchUp, and
 * sends every event to a gesture detector whose onFling only records velocity. A move past the
 * touch slop picks one side from the drag direction and from mFinishMoveType, the side left open
 * last. Further moves push a clamped offset and progress through the Callback. On release an end
 * offset is chosen and animated by a Scroller stepped through Handler messages; resetState then
 * destroys whichever of main page or panel ended hidden.
 */
package com.elnenor.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;

import java.util.HashMap;

/**
 * Implements OnGestureListener only to capture fling velocity; all gesture state lives in instance
 * fields shared by touch handling, the handler loop and openPage/closePage.
 */
public class HomePage4Controller implements GestureDetector.OnGestureListener {
    /**
     * Host side of the controller: it reports panel sizes and current offsets, builds and destroys
     * the main page and panels on request, and receives every position change.
     */
    public interface Callback {
        /**
         * Asked on each touch down; false leaves the gesture untracked, so its moves and release
         * change nothing.
         */
        boolean CanControl();

        //主页面
        void InitMain();

        /**
         * Called from resetState when a gesture or animation ends with a side panel recorded as
         * open; InitMain is called when a drag or closePage starts to close that panel.
         */
        void DestroyMain();

        //左边
        void InitLeft();

        void DestroyLeft();

        /**
         * Left panel width; the left offset range becomes [-GetLeftW(), 0], and offset 0 is where
         * a gesture ends with the left side recorded open.
         */
        int GetLeftW();

        /**
         * Gets the left offset, the touch y and a fraction running from 0 at -GetLeftW() to 1 at
         * offset 0.
         */
        void SetLeft(int currentX, int currentY, float i);

        /**
         * Read as the origin of a new left drag and as the release position in onTouchUp.
         */
        int GetCurrentLeftX();


        //上面
        void InitTop();

        void DestroyTop();

        int GetTopH();

        /**
         * Same scheme as SetLeft on the y axis: touch x, top offset in [-GetTopH(), 0], fraction 0
         * at the hidden end and 1 at 0.
         */
        void SetTop(int currentX, int currentY, float i);

        int GetCurrentTopY();


        //右边
        void InitRight();

        void DestroyRight();

        int GetRightW();

        /**
         * Gets the right offset in [0, GetRightW()] with a fraction of 0 at offset 0, the end
         * recorded as open, and 1 at GetRightW(); this runs the opposite way from SetLeft.
         */
        void SetRight(int currentX, int currentY, float i);

        int GetCurrentRightX();

        //下面
        void InitBottom();

        void DestroyBottom();

        int GetBottomH();

        void SetBottom(int currentX, int currentY, float i);

        int GetCurrentBottomY();

        /**
         * Used only when openPage or closePage are given data, to call onEnter on the returned
         * page; closePage asks with MOVE_TYPE_NONE.
         */
        IPage getPage(int type);

        /**
         * Called by resetState with mFinishMoveType each time a snap or animation completes.
         */
        void getShowingView(int finishMoveType);   //当前正在显示的界面

        /**
         * Called after every single-pointer move with moveType, including moves that changed
         * nothing.
         */
        void getCurrentView(int mFinishMoveType); //当前手指正在滑动的界面
    }

    /**
     * Distinct powers of two, but the code only ever compares them for equality and never combines
     * them.
     */
    public static final int MOVE_TYPE_NONE = 0;
    public static final int MOVE_TYPE_LEFT = 1;
    public static final int MOVE_TYPE_TOP = 2;
    public static final int MOVE_TYPE_RIGHT = 4;
    public static final int MOVE_TYPE_BOTTOM = 8;


    /**
     * Singleton built by getInstance and cleared by clearAll.
     */
    private static HomePage4Controller instance;
    private static Object lock = new Object();
    private GestureDetectorCompat gestureDetector;
    private Callback callback;
    /**
     * Static, so each construction overwrites it; it is compared against the distance from the
     * down point before a side is chosen.
     */
    private static int touchSlop;
    /**
     * Last single-pointer position; while the scroller runs it supplies the coordinate on the axis
     * that is not animated, and openPage/closePage set it to 0.
     */
    private float touchX;
    private float touchY;
    /**
     * Down position of the gesture; startX decides whether a rightward drag may open the left
     * panel.
     */
    private float startX;
    private float startY;
    /**
     * Panel offset when the current drag began, read from the Callback.
     */
    private int startOffset;
    /**
     * Offset range of the side in moveType: [-size, 0] for left and top, [0, size] for right and
     * bottom; moveView and the progress fractions depend on it matching that side.
     */
    private int minOffset;
    private int maxOffset;
    private Scroller scroller;

    /**
     * Drag reference point: set to the down position, moved to the point where the slop is
     * crossed, and shifted whenever the offset hits a limit.
     */
    protected float mDownX;
    protected float mDownY;

    /**
     * True from a down that CanControl accepted until the release; while it is set the handler
     * skips animation frames.
     */
    private boolean tracking;
    /**
     * Set when a drag direction is not allowed in the current state, for example any swipe while
     * the top panel is open except an upward one; the rest of that gesture is then ignored.
     */
    private boolean blocked;
    /**
     * Required by onTouchUp before it snaps; set once the slop is crossed, or at once on a down
     * that grabs a running animation.
     */
    private boolean dragging;
    /**
     * When false, touches are dropped, invalidate posts nothing, and queued handler messages do
     * nothing and post no follow-up.
     */
    private boolean uiEnabled = true;

    /**
     * Velocity in pixels per second from the last onFling of a tracked gesture; reset on each
     * down, so a release without a fling uses the position thresholds.
     */
    private float flingVelocityX;
    private float flingVelocityY;

    /**
     * True once a drag has claimed a side; cleared by blocking, by an untracked release and by
     * resetState.
     */
    private boolean intercepting = false;
    /**
     * False while a release, openPage or closePage animation runs; openPage and closePage refuse
     * to start until resetState sets it again.
     */
    private boolean settled = true;

    //是否开启滑动
    protected boolean left = true;
    /**
     * The four side toggles, left included, gate opening each side by swipe from the main page;
     * initView and moveView also check them before calling that side's Init and Set methods.
     */
    protected boolean top = true;
    protected boolean right = true;
    protected boolean bottom = true;

    //滑动类型
    private int moveType = 0;
    /**
     * moveType, declared above, is the side being dragged or animated and is 0 when idle;
     * mFinishMoveType is the side recorded open after the last finished gesture and is 0 while the
     * main page shows.
     */
    public int mFinishMoveType = 0;

    //是否触摸拦截
    public boolean InterceptEvent() {
        // True from the moment a drag claims a side until blocking, an untracked release or
        // resetState clears it.
        return intercepting;
    }

    /**
     * touchSlop is computed from 30 through ShareData.PxToDpi_xhdpi after ShareData is initialised
     * with the context.
     */
    private HomePage4Controller(Context context) {
        ShareData.InitData(context);
        touchSlop = ShareData.PxToDpi_xhdpi(30);
        gestureDetector = new GestureDetectorCompat(context, this);
        scroller = new Scroller(context);
    }

    /**
     * Only the first call's context is used; later calls return the same controller whatever
     * context they pass.
     */
    public static HomePage4Controller getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HomePage4Controller(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops this controller's references and the static singleton, so the next getInstance call
     * builds a new controller.
     */
    public void clearAll() {
        gestureDetector = null;
        scroller = null;
        instance = null;
        callback = null;
        mHandler = null;
    }

    public void setUIEnabled(boolean uiEnabled) {
        this.uiEnabled = uiEnabled;
    }

    /**
     * Entry point for touch events; nothing happens while the UI is disabled.
     */
    public void dispatchTouchEvent(MotionEvent eve) {
        if (!uiEnabled) {
            return;
        }
        // Every event, multi-pointer ones included, goes to the detector first, so onFling has
        // stored its velocity before onTouchUp runs on the same ACTION_UP.
        gestureDetector.onTouchEvent(eve);

        // Moves made with more than one pointer down are ignored.
        if (eve.getPointerCount() == 1) {
            touchX = eve.getX();
            touchY = eve.getY();
            switch (eve.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    onTouchUp(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(touchX, touchY);
                    break;
            }
        } else {
            // When one pointer of several lifts, the drag restarts as a new down from another
            // pointer: index 1 if pointer 0 lifted, otherwise index 0. The offset therefore does
            // not jump to the other finger, but mid-drag this re-runs initView for the side being
            // dragged.
            if ((eve.getAction() & MotionEvent.ACTION_MASK)
                    == MotionEvent.ACTION_POINTER_UP) {
                if (eve.getActionIndex() == 0) {

                    onTouchDown(eve.getX(1), eve.getY(1));
                } else {
                    onTouchDown(eve.getX(), eve.getY());
                }
            }
        }
    }

    /**
     * Starts tracking a gesture and resets the drag flags; when a side is still moving, it takes
     * that side over from its current offset.
     */
    private void onTouchDown(float tx, float ty) {
        // Cleared before the callback check, so a stale fling never reaches a later release.
        flingVelocityX = flingVelocityY = 0;
        if (callback == null) {
            return;
        }
        if (!callback.CanControl()) {
            tracking = false;
            return;
        }
        tracking = true;
        blocked = false;
        dragging = false;
        intercepting = false;
        startX = tx;
        startY = ty;
        mDownX = tx;
        mDownY = ty;
        // Stops any running animation where it is, so the new drag continues from the panel's
        // present offset; the handler loop stops too, because tracking is now true.
        scroller.abortAnimation();

        // moveType stays nonzero while an earlier release, openPage or closePage animation is
        // unfinished. In that case the finger grabs that side at once, with no slop check, and
        // dragging is set, so even a tap makes onTouchUp snap it.
        switch (moveType) {
            // initView destroys and rebuilds the left panel; its offset, read after that, becomes
            // the drag origin in the range [-width, 0].
            case MOVE_TYPE_LEFT:
                //初始化
                initView(MOVE_TYPE_LEFT);
                //移动
                startOffset = callback.GetCurrentLeftX();
                minOffset = -callback.GetLeftW();
                maxOffset = 0;
                dragging = true;
                intercepting = true;
                break;
            case MOVE_TYPE_TOP:
                //初始化
                initView(MOVE_TYPE_TOP);
                //移动
                startOffset = callback.GetCurrentTopY();
                minOffset = -callback.GetTopH();
                maxOffset = 0;
                dragging = true;
                intercepting = true;
                break;
            // Right and bottom use [0, size], where 0 is the end recorded as open.
            case MOVE_TYPE_RIGHT:
                //初始化
                initView(MOVE_TYPE_RIGHT);
                //移动
                startOffset = callback.GetCurrentRightX();
                minOffset = 0;
                maxOffset = callback.GetRightW();
                dragging = true;
                intercepting = true;
                break;
            case MOVE_TYPE_BOTTOM:
                //初始化
                initView(MOVE_TYPE_BOTTOM);
                //移动
                startOffset = callback.GetCurrentBottomY();
                minOffset = 0;
                maxOffset = callback.GetBottomH();
                dragging = true;
                intercepting = true;
                break;
            default:
            case MOVE_TYPE_NONE:
                break;
        }
    }

    /**
     * Before a side is chosen, this picks one from direction and state; after that, it moves the
     * chosen side with the finger.
     */
    private void onTouchMove(float tx, float ty) {
        if (tracking && !blocked && callback != null) {
            // Positive dx means the finger moved left of mDownX; positive dy means it moved up.
            float dx = mDownX - tx;
            float dy = mDownY - ty;
            if (moveType == MOVE_TYPE_NONE) {
                float f = ImageUtils.Spacing(dx, dy);
                // Nothing is chosen until the finger is farther from mDownX/mDownY than touchSlop,
                // as measured by ImageUtils.Spacing.
                if (f > touchSlop) {
                    dragging = true;
                    // Measurement restarts here, so the panel does not jump by the slop distance
                    // when the drag begins.
                    mDownX = tx;
                    mDownY = ty;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0) {
                            // Finger moving left: from the main page this opens the right panel;
                            // with the left panel open it starts closing it, with InitMain
                            // rebuilding the main page first; with top, right or bottom open the
                            // gesture is blocked.
                            switch (mFinishMoveType) {
                                case MOVE_TYPE_NONE:
                                    // With right switched off, moveType stays NONE and each later
                                    // move re-tests the direction.
                                    if (right) {
                                        moveType = MOVE_TYPE_RIGHT;
                                        //初始化
                                        initView(moveType);
                                        //移动
                                        startOffset = callback.GetCurrentRightX();
                                        minOffset = 0;
                                        maxOffset = callback.GetRightW();
                                        intercepting = true;
                                    }
                                    break;
                                case MOVE_TYPE_LEFT:
                                    moveType = mFinishMoveType;
                                    callback.InitMain();
                                    //初始化
                                    initView(moveType);
                                    //移动
                                    startOffset = callback.GetCurrentLeftX();
                                    minOffset = -callback.GetLeftW();
                                    maxOffset = 0;
                                    intercepting = true;
                                    break;
                                default:
                                    blocked = true;
                                    intercepting = false;
                                    break;
                            }
                        } else {
                            // Finger moving right: from the main page this opens the left panel;
                            // with the right panel open it starts closing it; any other open side
                            // blocks the gesture.
                            switch (mFinishMoveType) {
                                case MOVE_TYPE_NONE:
                                    if (left) {
                                        //回去
                                        if (startX <= ShareData.m_screenWidth * 0.1f) {
                                            moveType = MOVE_TYPE_LEFT;
                                            //初始化
                                            initView(moveType);
                                            //移动
                                            startOffset = callback.GetCurrentLeftX();
                                            minOffset = -callback.GetLeftW();
                                            maxOffset = 0;
                                            intercepting = true;
                                        }
                                    }
                                    break;
                                case MOVE_TYPE_RIGHT:
                                    moveType = mFinishMoveType;
                                    callback.InitMain();
                                    //初始化
                                    initView(moveType);
                                    //移动
                                    startOffset = callback.GetCurrentRightX();
                                    minOffset = 0;
                                    maxOffset = callback.GetRightW();
                                    intercepting = true;
                                    break;
                                default:
                                    blocked = true;
                                    intercepting = false;
                                    break;
                            }
                        }
                    } else {
                        // Finger moving up opens the bottom panel from the main page, or starts
                        // closing an open top panel; other open sides block the gesture.
                        if (dy > 0) {
                            switch (mFinishMoveType) {
                                case MOVE_TYPE_NONE:
                                    if (bottom) {
                                        moveType = MOVE_TYPE_BOTTOM;
                                        //初始化
                                        initView(moveType);
                                        //移动
                                        startOffset = callback.GetCurrentBottomY();
                                        minOffset = 0;
                                        maxOffset = callback.GetBottomH();
                                        intercepting = true;
                                    }
                                    break;
                                case MOVE_TYPE_TOP:
                                    moveType = mFinishMoveType;
                                    callback.InitMain();
                                    //初始化
                                    initView(moveType);
                                    //移动
                                    startOffset = callback.GetCurrentTopY();
                                    minOffset = -callback.GetTopH();
                                    maxOffset = 0;
                                    intercepting = true;
                                    break;
                                default:
                                    blocked = true;
                                    intercepting = false;
                                    break;
                            }
                        } else {
                            // Finger moving down opens the top panel from the main page, or starts
                            // closing an open bottom panel; other open sides block the gesture.
                            switch (mFinishMoveType) {
                                case MOVE_TYPE_NONE:
                                    if (top) {
                                        moveType = MOVE_TYPE_TOP;
                                        //初始化
                                        initView(moveType);
                                        //移动
                                        startOffset = callback.GetCurrentTopY();
                                        minOffset = -callback.GetTopH();
                                        maxOffset = 0;
                                        intercepting = true;
                                    }
                                    break;
                                case MOVE_TYPE_BOTTOM:
                                    moveType = mFinishMoveType;
                                    callback.InitMain();
                                    //初始化
                                    initView(moveType);
                                    //移动
                                    startOffset = callback.GetCurrentBottomY();
                                    minOffset = 0;
                                    maxOffset = callback.GetBottomH();
                                    intercepting = true;
                                    break;
                                default:
                                    blocked = true;
                                    intercepting = false;
                                    break;
                            }
                        }
                    }
                }
            } else {
                dragging = true;
                switch (moveType) {
                    case MOVE_TYPE_LEFT:
                        // The offset follows the finger from the drag origin: startOffset -300,
                        // mDownX 100 and touchX 250 give -150.
                        float offsetX = touchX - mDownX + (float) startOffset;
                        // At a limit mDownX is moved so the clamped offset matches the current
                        // touch, and turning back moves the panel at once. With startOffset -300,
                        // mDownX 100 and touchX 500, the offset 100 clamps to 0 and mDownX becomes
                        // 200; touchX 450 then gives -50.
                        if (offsetX > maxOffset) {
                            offsetX = maxOffset;
                            mDownX = touchX + (float) startOffset - offsetX;
                        } else if (offsetX < minOffset) {
                            offsetX = minOffset;
                            mDownX = touchX + (float) startOffset - offsetX;
                        }
                        // Progress runs from 0 at minOffset to 1 at maxOffset: -150 in [-300, 0]
                        // gives 0.5.
                        int leftOffset = (int) (offsetX + 0.5f);
                        float progress = (float) (leftOffset - minOffset) / (float) (maxOffset - minOffset);
                        callback.SetLeft(leftOffset, (int) touchY, progress);
                        break;
                    case MOVE_TYPE_TOP:
                        // Same clamp and progress on the y axis; the touch x is passed through
                        // unchanged.
                        float offsetY = touchY - mDownY + (float) startOffset;

                        if (offsetY > maxOffset) {
                            offsetY = maxOffset;
                            mDownY = touchY + (float) startOffset - offsetY;
                        } else if (offsetY < minOffset) {
                            offsetY = minOffset;
                            mDownY = touchY + (float) startOffset - offsetY;
                        }

                        int topOffset = (int) (offsetY + 0.5f);
                        float topProgress = (float) (topOffset - minOffset) / (float) (maxOffset - minOffset);
                        callback.SetTop((int) touchX, topOffset, topProgress);
                        break;
                    case MOVE_TYPE_RIGHT:
                        float rightOffsetX = touchX - mDownX + (float) startOffset;

                        if (rightOffsetX > maxOffset) {
                            rightOffsetX = maxOffset;
                            mDownX = touchX + (float) startOffset - rightOffsetX;
                        } else if (rightOffsetX < minOffset) {
                            rightOffsetX = minOffset;
                            mDownX = touchX + (float) startOffset - rightOffsetX;
                        }

                        int rightOffset = (int) (rightOffsetX + 0.5f);
                        // For the right panel the fraction is 0 at offset 0, its open end, and 1
                        // at its hidden end.
                        float rightProgress = (float) (rightOffset - minOffset) / (float) (maxOffset - minOffset);
                        callback.SetRight(rightOffset, (int) touchY, rightProgress);
                        break;
                    case MOVE_TYPE_BOTTOM:
                        float bottomOffsetY = touchY - mDownY + (float) startOffset;
                        if (bottomOffsetY > maxOffset) {
                            bottomOffsetY = maxOffset;
                            mDownY = touchY + (float) startOffset - bottomOffsetY;
                        } else if (bottomOffsetY < minOffset) {
                            bottomOffsetY = minOffset;
                            mDownY = touchY + (float) startOffset - bottomOffsetY;
                        }
                        int bottomOffset = (int) (bottomOffsetY + 0.5f);
                        float bottomProgress = (float) (bottomOffset - minOffset) / (float) (maxOffset - minOffset);
                        callback.SetBottom((int) touchX, bottomOffset, bottomProgress);
                        break;
                    default:
                        break;
                }
            }
        }
        // Reported after every single-pointer move, even when the gesture is untracked or blocked.
        if (callback != null) {
            callback.getCurrentView(moveType);
        }
    }

    /**
     * Chooses where a dragged side should end, records the resulting open side in mFinishMoveType,
     * and starts the snap animation or places the panel directly.
     */
    private void onTouchUp(float tx, float ty) {
        if (tracking && !blocked && dragging && callback != null) {
            boolean defined = false;
            // The release offset on the side's axis: x for left and right, y for top and bottom.
            int viewX = 0;
            switch (moveType) {
                case MOVE_TYPE_LEFT:
                    defined = true;
                    viewX = callback.GetCurrentLeftX();
                    break;
                case MOVE_TYPE_TOP:
                    defined = true;
                    viewX = callback.GetCurrentTopY();
                    break;
                case MOVE_TYPE_RIGHT:
                    defined = true;
                    viewX = callback.GetCurrentRightX();
                    break;
                case MOVE_TYPE_BOTTOM:
                    defined = true;
                    viewX = callback.GetCurrentBottomY();
                    break;
                default:
                    break;
            }
            if (defined) {
                int endX = 0;
                int duration = 0;
                float scl;
                // Opening from the main page uses 0.7 and closing an open panel uses 0.3; together
                // with the checks below, this sets how far a drag must go before the release snaps
                // to the other end.
                if (mFinishMoveType == MOVE_TYPE_NONE) {
                    scl = 0.7f;
                } else {
                    scl = 0.3f;
                }

                switch (moveType) {
                    case MOVE_TYPE_LEFT:
                    case MOVE_TYPE_TOP:
                        // Top ends open when more than (1 - scl) of its range is shown. When
                        // opening a 400-high panel released at -250, 150 > 120, so it opens; the
                        // left panel always uses half its range.
                        float s = 1.0f - scl;
                        if (moveType == MOVE_TYPE_LEFT) {
                            s = 0.5f;
                        }

                        if (Math.abs(viewX - minOffset) < (maxOffset - minOffset) * s) {
                            if (moveType == MOVE_TYPE_LEFT) {
                                endX = minOffset;
                                mFinishMoveType = 0;
                            } else {
                                endX = minOffset;
                                mFinishMoveType = 0;
                            }
                        } else {
                            endX = maxOffset;
                            mFinishMoveType = moveType;
                        }
                        break;
                    case MOVE_TYPE_RIGHT:
                    case MOVE_TYPE_BOTTOM:
                        // Here 0 is the open end and maxOffset the hidden end. When opening a
                        // 400-wide panel (scl 0.7) released at 250, 250 > 280 fails, so it ends
                        // open at 0; when closing (scl 0.3), any offset past 120 ends hidden.
                        if (Math.abs(viewX) - minOffset > (maxOffset - minOffset) * scl) {
                            endX = maxOffset;
                            mFinishMoveType = 0;
                        } else {
                            endX = minOffset;
                            mFinishMoveType = moveType;
                        }
                        break;
                    default:
                        break;
                }

                // A fling faster than 1500 px/s on the side's axis overrides the position result:
                // positive velocity (right or down) drives to maxOffset and negative to minOffset,
                // and mFinishMoveType follows whichever end is open for that side.
                switch (moveType) {
                    case MOVE_TYPE_LEFT:
                        if (Math.abs(flingVelocityX) > 1500) {
                            if (flingVelocityX > 1500) {
                                mFinishMoveType = MOVE_TYPE_LEFT;
                                endX = maxOffset;
                            } else if (flingVelocityX < -1500) {
                                mFinishMoveType = 0;
                                endX = minOffset;
                            }

                            // Covers the remaining distance at half the fling speed: 300 px at
                            // 3000 px/s gives 200 ms, which the floor below then raises to 250 ms.
                            duration = (int) Math.abs((endX - viewX) * 1000 * 2 / flingVelocityX);
                        }
                        break;
                    case MOVE_TYPE_TOP:
                        if (Math.abs(flingVelocityY) > 1500) {
                            if (flingVelocityY > 1500) {
                                mFinishMoveType = MOVE_TYPE_TOP;
                                endX = maxOffset;
                            } else if (flingVelocityY < -1500) {
                                mFinishMoveType = 0;
                                endX = minOffset;
                            }

                            duration = (int) Math.abs((endX - viewX) * 1000 * 2 / flingVelocityY);
                        }
                        break;
                    case MOVE_TYPE_RIGHT:
                        if (Math.abs(flingVelocityX) > 1500) {
                            if (flingVelocityX > 1500) {
                                endX = maxOffset;
                                mFinishMoveType = 0;
                            } else if (flingVelocityX < -1500) {
                                endX = minOffset;
                                mFinishMoveType = MOVE_TYPE_RIGHT;
                            }

                            duration = (int) Math.abs((endX - viewX) * 1000 * 2 / flingVelocityX);
                        }
                        break;
                    case MOVE_TYPE_BOTTOM:
                        if (Math.abs(flingVelocityY) > 1500) {
                            if (flingVelocityY > 1500) {
                                endX = maxOffset;
                                mFinishMoveType = 0;
                            } else if (flingVelocityY < -1500) {
                                endX = minOffset;
                                mFinishMoveType = MOVE_TYPE_BOTTOM;
                            }

                            duration = (int) Math.abs((endX - viewX) * 1000 * 2 / flingVelocityY);
                        }
                        break;
                    default:
                        break;
                }

                switch (moveType) {
                    case MOVE_TYPE_LEFT:
                    case MOVE_TYPE_RIGHT:
                        // Gaps of 10 or less skip the animation: the panel is placed at endX and
                        // the state settles at once.
                        if (Math.abs(viewX - endX) > 10) {
                            if (duration == 0) {
                                // Without a fling, the time scales at 700 ms per screen width and
                                // is then held to 250–350 ms; 540 px on a 1080-wide screen gives
                                // 350 ms.
                                duration = 700 * Math.abs(viewX - endX) / ShareData.m_screenWidth;
                            }
                            if (duration < 250) {
                                duration = 250;
                            }
                            if (duration > 350) {
                                duration = 350;
                            }
                            // settled stays false until the handler loop reaches resetState;
                            // invalidate queues the first step.
                            settled = false;
                            scroller.startScroll(viewX, 0, endX - viewX, 0, duration);
                            invalidate();
                        } else {
                            moveView(moveType, endX, (int) touchY);
                            resetState();
                        }
                        break;
                    case MOVE_TYPE_TOP:
                    case MOVE_TYPE_BOTTOM:
                        if (Math.abs(viewX - endX) > 10) {
                            if (duration == 0) {
                                // Vertical snaps scale at 800 ms per screen height and are held to
                                // 250–400 ms.
                                duration = 800 * Math.abs(viewX - endX) / ShareData.m_screenHeight;
                            }
                            if (duration < 250) {
                                duration = 250;
                            }
                            if (duration > 400) {
                                duration = 400;
                            }
                            settled = false;
                            scroller.startScroll(0, viewX, 0, endX - viewX, duration);
                            invalidate();
                        } else {
                            moveView(moveType, (int) touchX, endX);
                            resetState();
                        }
                        break;
                    default:
                        resetState();
                        tracking = false;
                        dragging = false;
                        return;
                }
            } else {
                // A drag that never claimed a side leaves the main page as the recorded state.
                mFinishMoveType = MOVE_TYPE_NONE;
                intercepting = false;
            }
        } else {
            // Untracked, blocked or tap-only gestures just release the intercept.
            intercepting = false;
        }
        // Cleared after invalidate has queued the first frame; since the handler skips frames
        // while tracking is true, this relies on that message running after this method returns.
        tracking = false;
        dragging = false;
    }

    /**
     * Asks the Callback to tear down one side; MOVE_TYPE_NONE and unknown values do nothing.
     */
    private void destroyView(int tp) {
        if (callback == null) {
            return;
        }
        switch (tp) {
            case MOVE_TYPE_LEFT:
                callback.DestroyLeft();
                break;
            case MOVE_TYPE_TOP:
                callback.DestroyTop();
                break;
            case MOVE_TYPE_RIGHT:
                callback.DestroyRight();
                break;
            case MOVE_TYPE_BOTTOM:
                callback.DestroyBottom();
                break;
            case MOVE_TYPE_NONE:
                break;
        }
    }

    /**
     * Always destroys the side first, so a panel that is already shown is rebuilt; when the side
     * is switched off, the Init call is skipped but the destroy is not.
     */
    private void initView(int tp) {
        destroyView(tp);
        if (callback == null) {
            return;
        }
        switch (tp) {
            case MOVE_TYPE_LEFT:
                if (left) {
                    callback.InitLeft();
                }
                break;
            case MOVE_TYPE_TOP:
                if (top) {
                    callback.InitTop();
                }
                break;
            case MOVE_TYPE_RIGHT:
                if (right) {
                    callback.InitRight();
                }
                break;
            case MOVE_TYPE_BOTTOM:
                if (bottom) {
                    callback.InitBottom();
                }
                break;
            case MOVE_TYPE_NONE:
                break;
        }
    }


    /**
     * Pushes a position for side tp with progress as the absolute fraction of the range, on the
     * same scale as onTouchMove; minOffset and maxOffset must already belong to tp.
     */
    private void moveView(int tp, int tx, int ty) {
        if (callback == null) {
            return;
        }
        switch (tp) {
            case MOVE_TYPE_LEFT:
                if (left) {
                    float i = Math.abs((tx - minOffset) / (float) (maxOffset - minOffset));
                    callback.SetLeft(tx, ty, i);
                }
                break;
            case MOVE_TYPE_TOP:
                if (top) {
                    float i = Math.abs((ty - minOffset) / (float) (maxOffset - minOffset));
                    callback.SetTop(tx, ty, i);
                }
                break;
            case MOVE_TYPE_RIGHT:
                if (right) {
                    float i = Math.abs((tx - minOffset) / (float) (maxOffset - minOffset));
                    callback.SetRight(tx, ty, i);
                }
                break;
            case MOVE_TYPE_BOTTOM:
                if (bottom) {
                    float i = Math.abs((ty - minOffset) / (float) (maxOffset - minOffset));
                    callback.SetBottom(tx, ty, i);
                }
                break;
            default:
            case MOVE_TYPE_NONE:
                break;
        }
    }

    /**
     * Ends a gesture or animation. If it finished on the main page, the side that moved is
     * destroyed; otherwise the main page is destroyed, so only the visible one stays built. It
     * then reports the visible side and lets openPage/closePage run again.
     */
    private void resetState() {
        if (callback == null) {
            return;
        }
        if (mFinishMoveType == MOVE_TYPE_NONE) {
            switch (moveType) {
                case MOVE_TYPE_LEFT:
                    callback.DestroyLeft();
                    break;
                case MOVE_TYPE_TOP:
                    callback.DestroyTop();
                    break;
                case MOVE_TYPE_RIGHT:
                    callback.DestroyRight();
                    break;
                case MOVE_TYPE_BOTTOM:
                    callback.DestroyBottom();
                    break;
                case MOVE_TYPE_NONE:
                    break;
            }
        } else {
            callback.DestroyMain();
        }
        callback.getShowingView(mFinishMoveType);
        moveType = 0;
        intercepting = false;
        settled = true;
    }

    /**
     * Each call queues one message 100; the handler posts the next one, so the scroller advances
     * one step per pass through the message queue.
     */
    protected void invalidate() {
        if (uiEnabled) {
            Message msg = mHandler.obtainMessage();
            msg.what = 100;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Built in a field initializer with no looper given, so it runs on the looper of the thread
     * that constructs the controller.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (uiEnabled) {
                if (msg.what == 100) {
                    // A new touch sets tracking and stops this loop; onTouchDown has already
                    // aborted the scroller and picks the panel up where it stopped.
                    if (!tracking && scroller != null) {
                        if (scroller.computeScrollOffset()) {
                            switch (moveType) {
                                case MOVE_TYPE_LEFT:
                                case MOVE_TYPE_RIGHT:
                                    // Only the animated axis comes from the scroller; the other
                                    // coordinate is the last touch point, or 0 after
                                    // openPage/closePage.
                                    moveView(moveType, scroller.getCurrX(), (int) touchY);
                                    break;
                                case MOVE_TYPE_TOP:
                                case MOVE_TYPE_BOTTOM:
                                    moveView(moveType, (int) touchX, scroller.getCurrY());
                                    break;
                                default:
                                    break;
                            }
                            HomePage4Controller.this.invalidate();
                        } else {
                            // Once the scroller finishes, resetState settles the state and no
                            // further message is posted.
                            resetState();
                        }
                    }
                }
            }
            return false;
        }
    });

    /**
     * This and the other listener callbacks apart from onFling have no effect.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Stores velocity for onTouchUp only while a gesture is tracked.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        if (tracking) {
            flingVelocityX = velocityX;
            flingVelocityY = velocityY;
        }
        return true;
    }

    /**
     * Opens side tp in code with a slide from its hidden end to 0 over showtime ms, or over 350 ms
     * horizontally and 800 ms vertically when showtime is -1. It is ignored with no callback or
     * while an animation runs, and its Init call does not check the side's toggle.
     */
    public void openPage(int tp, final HashMap<String, Object> data, int showtime) {
        if (callback == null || !settled) {
            return;
        }
        // Both fields are set to tp first, so the resetState at the end of the slide destroys the
        // main page.
        moveType = tp;
        mFinishMoveType = tp;
        touchX = 0;
        touchY = 0;
        if (settled) {
            settled = false;
            switch (tp) {
                case MOVE_TYPE_LEFT:
                    callback.InitLeft();
                    break;
                case MOVE_TYPE_TOP:
                    callback.InitTop();
                    break;
                case MOVE_TYPE_RIGHT:
                    callback.InitRight();
                    break;
                case MOVE_TYPE_BOTTOM:
                    callback.InitBottom();
                    break;
                case MOVE_TYPE_NONE:
                    break;
            }
            switch (tp) {
                case MOVE_TYPE_LEFT: {
                    minOffset = -callback.GetLeftW();
                    maxOffset = 0;
                    int scrollDuration;
                    if (showtime != -1) {
                        scrollDuration = showtime;
                    } else {
                        scrollDuration = 350;
                    }
                    // Called with the zeroed touch point to close out any touch state and clear
                    // tracking and dragging, since the handler advances the scroller only while
                    // tracking is false.
                    onTouchUp(touchX, touchY);
                    // Left slides from -width to 0.
                    scroller.startScroll(minOffset, 0, 0 - minOffset, 0, scrollDuration);
                    if (data != null) {
                        // When data is given, the opened side's page gets it through onEnter; the
                        // result of getPage(tp) is used directly, so the callback must return a
                        // page for tp.
                        IPage page = callback.getPage(tp);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_TOP: {
                    minOffset = -callback.GetTopH();
                    maxOffset = 0;
                    int scrollDuration;
                    if (showtime != -1) {
                        scrollDuration = showtime;
                    } else {
                        scrollDuration = 800;
                    }
                    onTouchUp(touchX, touchY);
                    // Top slides from -height to 0.
                    scroller.startScroll(0, minOffset, 0, -minOffset, scrollDuration);
                    if (data != null) {
                        IPage page = callback.getPage(tp);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_RIGHT: {
                    minOffset = 0;
                    maxOffset = callback.GetRightW();
                    int scrollDuration;
                    if (showtime != -1) {
                        scrollDuration = showtime;
                    } else {
                        scrollDuration = 350;
                    }
                    onTouchUp(touchX, touchY);
                    // Right slides from +width to 0.
                    scroller.startScroll(maxOffset, 0, 0 - maxOffset, 0, scrollDuration);
                    if (data != null) {
                        IPage page = callback.getPage(tp);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_BOTTOM: {
                    minOffset = 0;
                    maxOffset = callback.GetBottomH();
                    int scrollDuration;
                    if (showtime != -1) {
                        scrollDuration = showtime;
                    } else {
                        scrollDuration = 800;
                    }
                    onTouchUp(touchX, touchY);
                    // Bottom slides from +height to 0.
                    scroller.startScroll(0, maxOffset, 0, -maxOffset, scrollDuration);
                    if (data != null) {
                        IPage page2 = callback.getPage(tp);
                        page2.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_NONE:
                    break;
            }
        }

    }

    /**
     * Closes side tp in code, sliding it from 0 to its hidden end over 350 ms horizontally or 800
     * ms vertically; it is also refused while the UI is disabled. The main page is built before
     * the slide and receives any data.
     */
    public void closePage(int tp, HashMap<String, Object> data) {
        if (callback == null || !settled || !uiEnabled) {
            return;
        }
        moveType = tp;
        touchX = 0;
        touchY = 0;
        if (settled && uiEnabled) {
            settled = false;
            switch (tp) {
                case MOVE_TYPE_LEFT: {
                    minOffset = -callback.GetLeftW();
                    maxOffset = 0;
                    onTouchUp(touchX, touchY);
                    callback.InitMain();
                    // Left moves from 0 to -width.
                    scroller.startScroll(0, 0, minOffset, 0, 350);
                    // Set after onTouchUp so nothing there can overwrite it; with NONE, resetState
                    // destroys the panel when the slide ends.
                    mFinishMoveType = MOVE_TYPE_NONE;
                    if (data != null) {
                        // getPage(MOVE_TYPE_NONE) is the main page, which receives the data.
                        IPage page = callback.getPage(MOVE_TYPE_NONE);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_TOP: {
                    minOffset = -callback.GetTopH();
                    maxOffset = 0;
                    onTouchUp(touchX, touchY);
                    callback.InitMain();
                    // Top moves from 0 to -height.
                    scroller.startScroll(0, 0, 0, minOffset, 800);
                    mFinishMoveType = MOVE_TYPE_NONE;
                    if (data != null) {
                        IPage page = callback.getPage(MOVE_TYPE_NONE);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_RIGHT: {
                    minOffset = 0;
                    maxOffset = callback.GetRightW();
                    onTouchUp(touchX, touchY);
                    callback.InitMain();
                    // Right moves from 0 to +width.
                    scroller.startScroll(0, 0, maxOffset, 0, 350);
                    mFinishMoveType = MOVE_TYPE_NONE;
                    if (data != null) {
                        IPage page = callback.getPage(MOVE_TYPE_NONE);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_BOTTOM: {
                    minOffset = 0;
                    maxOffset = callback.GetBottomH();
                    onTouchUp(touchX, touchY);
                    callback.InitMain();
                    // Bottom moves from 0 to +height.
                    scroller.startScroll(0, 0, 0, maxOffset, 800);
                    mFinishMoveType = MOVE_TYPE_NONE;
                    if (data != null) {
                        IPage page = callback.getPage(MOVE_TYPE_NONE);
                        page.onEnter(data);
                    }
                    invalidate();
                    break;
                }
                case MOVE_TYPE_NONE:
                    break;
            }

        }
    }

    /**
     * 设置是否开启滑动
     */
    public void setToggles(Boolean _left, Boolean _top, Boolean _right, Boolean _bottom) {
        // The Boolean arguments are unboxed, so a null throws NullPointerException. A side
        // switched off cannot be opened by swipe and skips its Init and Set calls, but openPage
        // still opens it.
        left = _left;
        top = _top;
        right = _right;
        bottom = _bottom;
    }

    /**
     * Until a callback is set, downs return before tracking starts and openPage/closePage do
     * nothing.
     */
    public void setCallBack(Callback callBack) {
        callback = callBack;
    }
}
