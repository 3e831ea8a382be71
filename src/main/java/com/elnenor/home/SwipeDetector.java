/*
 * Interprets one touch gesture as a swipe along a single axis. On ACTION_DOWN it records the start
 * point. On the first move beyond touchSlop it locks a direction from 1 to 4, then reports the
 * offset along that axis through onDrag. On release or cancel it chooses a settle value (0 none, 1
 * or 2) from the fling velocity when there is one, otherwise by comparing distance with a range
 * from the RangeProvider. A GestureDetector wrapping this object supplies the fling velocity. It
 * is fed before the switch, so onFling on ACTION_UP runs before the settle logic reads the
 * velocity.
 */
package com.elnenor.home;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnenor.utils.DimensionScaler;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

    public interface DragListener {
        /**
         * dragging.
         */
        void onDrag(float offset, int direction);

        /**
         * drag end.
         */
        void onSettle(int settle, int direction);
    }

    public interface RangeProvider {

        int getLeftRange();

        int getRightRange();

        int getUpRange();

        int getDownRange();

    }

    //--------------------------- field ---------------------------

    private int touchSlop;
    /**
     * Wraps this listener so that its onFling callback can record the velocity of the current
     * gesture.
     */
    private GestureDetector detector;
    private boolean horizontalEnabled;
    private boolean verticalEnabled;

    /**
     * Fling velocities are reset on every down, so they are non-zero only if onFling fired during
     * the current gesture.
     */
    private float downX, downY, flingX, flingY;
    private int direction = 0;//0:none 1:+x 2:-x 3:+y 4:-y

    private DragListener listener;
    private RangeProvider rangeProvider;

    //--------------------------- constructor ---------------------------

    public SwipeDetector(Context context) {
        detector = new GestureDetector(context, this);
        // The slop is 30 units scaled by DimensionScaler's height-based fit.
        touchSlop = DimensionScaler.fitHeight1080(30);
        setEnabledAxes(true, true);
    }

    //--------------------------- event dispatcher ---------------------------

    public boolean handleDown(MotionEvent event) {
        // ANDing the action with its masked form gives the masked action, so pointer-index bits do
        // not affect this check.
        if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            flingX = 0;
            flingY = 0;
            direction = 0;
        }
        // Resets state without feeding the GestureDetector, and always returns true.
        return true;
    }

    public boolean handleTouch(final MotionEvent event) {
        if (detector != null) {
            // Must run before the switch: on ACTION_UP the detector may call onFling, which sets
            // flingX and flingY that the settle logic reads.
            detector.onTouchEvent(event);
        }
        int currentAction = (event.getAction() & event.getActionMasked());
        switch (currentAction) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                flingX = 0;
                flingY = 0;
                direction = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // The direction is chosen once per gesture; after it is locked, later moves only
                // report offsets.
                if (direction == 0) {
                    final float xDiff = Math.abs(event.getX() - downX);
                    final float yDiff = Math.abs(event.getY() - downY);
                    // With a slop of 30, for example, dx = 40 and dy = 10 lock the horizontal
                    // axis, and a positive dx gives direction 1.
                    if (xDiff > touchSlop || yDiff > touchSlop) {
                        // 横向移动
                        if (xDiff > yDiff) {
                            if (!horizontalEnabled) {
                                // Returns false when the chosen axis is disabled. The direction
                                // stays 0 and onDrag is skipped for this event, so the next move
                                // is tested again.
                                return false;
                            }
                            // 向右
                            if ((event.getX() - downX) > 0) {
                                direction = 1;
                            } else if ((event.getX() - downX) < 0) {
                                direction = 2;
                            }
                        } else { // 纵向移动
                            if (!verticalEnabled) {
                                return false;
                            }
                            if ((event.getY() - downY) > 0) {
                                direction = 3;
                            } else if ((event.getY() - downY) < 0) {
                                direction = 4;
                            }
                        }
                    }
                }
                // While no direction is locked, the offset stays 0, so onDrag(0, 0) is reported
                // for moves still inside the slop.
                float offset = 0f;
                switch (direction) {
                    case 1:
                    case 2:
                        offset = event.getX() - downX;
                        break;

                    case 3:
                    case 4:
                        offset = event.getY() - downY;
                        break;
                }

                if (null != listener) {
                    listener.onDrag(offset, direction);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                final float offsetX = event.getX() - downX;
                final float offsetY = event.getY() - downY;

                // Stays 0 unless a branch below chooses 1 or 2.
                int settle = 0;
                switch (direction) {
                    case 1:
                        int leftRange = 0;
                        if (rangeProvider != null) {
                            leftRange = rangeProvider.getLeftRange();
                        }
                        // For direction 1, the sign of the fling decides first. Without a fling,
                        // the distance is compared with the left range. With a range of 200, an
                        // offset of 250 gives 1 and an offset of -50 gives 0. A missing provider
                        // leaves the range at 0, so any non-zero offset settles.
                        if (flingX > 0) {
                            settle = 1;
                        } else if (flingX < 0) {
                            settle = 2;
                        } else if (offsetX < 0 && Math.abs(offsetX) >= leftRange) {
                            settle = 2;
                        } else if (offsetX > 0 && offsetX >= leftRange) {
                            settle = 1;
                        }
                        break;

                    case 2:
                        int rightRange = 0;
                        if (rangeProvider != null) {
                            rightRange = rangeProvider.getRightRange();
                        }
                        // Mirrors case 1 for direction 2: a positive fling or offset gives 2, and
                        // a negative one gives 1.
                        if (flingX > 0) {
                            settle = 2;
                        } else if (flingX < 0) {
                            settle = 1;
                        } else if (offsetX > 0 && offsetX >= rightRange) {
                            settle = 2;
                        } else if (offsetX < 0 && Math.abs(offsetX) >= rightRange) {
                            settle = 1;
                        }
                        break;

                    case 3:
                        int downRange = 0;
                        if (rangeProvider != null) {
                            downRange = rangeProvider.getDownRange();
                        }
                        // For direction 3, a positive vertical fling or offset gives 1 and a
                        // negative one gives 2, with distances compared against the down range.
                        if (flingY > 0) {
                            settle = 1;
                        } else if (flingY < 0) {
                            settle = 2;
                        } else if (offsetY < 0 && Math.abs(offsetY) >= downRange) {
                            settle = 2;
                        } else if (offsetY > 0 && offsetY >= downRange) {
                            settle = 1;
                        }
                        break;

                    case 4:
                        int upRange = 0;
                        if (rangeProvider != null) {
                            upRange = rangeProvider.getUpRange();
                        }
                        // For direction 4, a negative vertical fling or offset gives 1 and a
                        // positive one gives 2, with distances compared against the up range.
                        if (flingY < 0) {
                            settle = 1;
                        } else if (flingY > 0) {
                            settle = 2;
                        } else if (offsetY > 0 && offsetY >= upRange) {
                            settle = 2;
                        } else if (offsetY < 0 && Math.abs(offsetY) >= upRange) {
                            settle = 1;
                        }
                        break;

                    // A gesture that never passed the slop has direction 0 and settles at 0.
                    default:
                        break;
                }

                // Called on every up, cancel or outside event, even when direction is 0.
                if (listener != null) {
                    listener.onSettle(settle, direction);
                }

                break;
        }

        // Always returns false.
        return false;
    }

    //--------------------------- 设置 ---------------------------

    public void setRangeProvider(RangeProvider rangeProvider) {
        this.rangeProvider = rangeProvider;
    }

    public void setEnabledAxes(boolean horizontal, boolean vertical) {
        this.horizontalEnabled = horizontal;
        this.verticalEnabled = vertical;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the sign of each velocity is used later, to choose between settle 1 and 2.
        flingX = velocityX;
        flingY = velocityY;
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
