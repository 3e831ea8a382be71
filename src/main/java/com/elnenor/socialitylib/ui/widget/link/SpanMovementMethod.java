/*
 * Turns taps on LinkSpan ranges into clicks or long presses, and lets arrow and Enter keys step
 * through and activate the links visible on screen. onTouchEvent records the down point and posts
 * a LongPressRunnable. On up it clicks the span unless the runnable already fired, while moving
 * more than six pixels clears the touching flag the runnable checks. Key moves go through
 * handleSpanNavigation, which uses the text selection as its cursor. getInstance hands out one
 * shared object, so this touch state is common to all its users.
 */
package com.elnenor.socialitylib.ui.widget.link;

import android.os.Handler;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Handle long-click, touch and keyboard events to move selection and activate
 * clickable spans when appropriate.
 */
public class SpanMovementMethod extends ScrollingMovementMethod {
    /**
     * Zero-length marker set at offset 0 on backward focus; navigation then treats the cursor as
     * being at the end of the text.
     */
    private static Object marker = new NoCopySpan.Concrete();
    private static SpanMovementMethod instance;
    private boolean touching;
    private float[] downPoint;
    /**
     * Set when the long press fires so the matching up event skips the click; cleared each time a
     * new long press is scheduled.
     */
    private boolean longPressTriggered;
    private boolean enabled;
    private Handler handler;
    private LongPressRunnable pendingLongPress;

    /**
     * The no-argument Handler binds to the current thread's Looper, so the first instance must be
     * created on a thread that has one.
     */
    public SpanMovementMethod() {
        // 监听事件的控制者
        handler = new Handler();
        enabled = true;
        downPoint = new float[2];
    }

    /**
     * navigationDirection: 1 点击选中的链接, 2 选中前一个链接, 3 选中后一个链接
     */
    private boolean handleSpanNavigation(int navigationDirection, TextView widget, Spannable buffer) {
        // Returns true only when a previous or next link was selected; direction 1 returns false
        // even after clicking, so Enter still reaches the superclass handling.
        boolean navigationResult;
        Layout pLayout = widget.getLayout();

        int pPadding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int pScrollY = widget.getScrollY();

        // The visible window runs from the scroll offset down by the view height minus vertical
        // padding; only spans on its first to last lines take part.
        int bottomBoundary = pScrollY + widget.getHeight() - pPadding;
        int pCurrentFirstVisibleLine = pLayout.getLineForVertical(pScrollY);
        int pCurrentLastVisibleLine = pLayout.getLineForVertical(bottomBoundary);

        int navigationRangeStart = pLayout.getLineStart(pCurrentFirstVisibleLine);
        int navigationRangeEnd = pLayout.getLineEnd(pCurrentLastVisibleLine);

        // 查找在可见范围内的 LinkSpan
        LinkSpan[] visibleSpans = buffer.getSpans(navigationRangeStart, navigationRangeEnd, LinkSpan.class);
        int selectionStart = Selection.getSelectionStart(buffer);
        int selectionEnd = Selection.getSelectionEnd(buffer);

        int selStart = Math.min(selectionStart, selectionEnd);
        int selEnd = Math.max(selectionStart, selectionEnd);

        // No selection plus the backward-focus marker puts the cursor at the end of the text.
        if (selStart < 0) {
            if (buffer.getSpanStart(marker) >= 0) {
                selEnd = selStart = buffer.length();
            }
        }
        // A selection lying wholly after or before the visible range collapses to MAX_VALUE or -1;
        // being collapsed, it then lets every visible span qualify below.
        if (selStart > navigationRangeEnd) {
            selEnd = selStart = Integer.MAX_VALUE;
        }
        if (selEnd < navigationRangeStart) {
            selEnd = selStart = -1;
        }
        switch (navigationDirection) {
            case 2:

                // Previous: among spans ending before the selection end, or all spans when the
                // selection is collapsed, the largest end wins. Spans 5–10 and 20–25 with
                // selection 20–25 give 5–10; with nothing selected they give 20–25.
                int bestStart = -1;
                int bestEnd = -1;
                for (int i = 0; i < visibleSpans.length; i++) {
                    int end = buffer.getSpanEnd(visibleSpans[i]);
                    if (end < selEnd ||
                            selStart == selEnd) {
                        if (end > bestEnd) {
                            bestStart = buffer.getSpanStart(visibleSpans[i]);
                            bestEnd = end;
                        }
                    }
                }
                if (bestStart >= 0) {
                    Selection.setSelection(buffer, bestEnd, bestStart);
                    navigationResult = true;
                } else
                    navigationResult = false;
                break;
            case 3:
                // Next: the smallest start after the selection start wins, or the first span when
                // the selection is collapsed. Selection 5–10 with spans 5–10 and 20–25 gives
                // 20–25.
                bestStart = bestEnd = Integer.MAX_VALUE;
                for (int i = 0; i < visibleSpans.length; i++) {
                    int start = buffer.getSpanStart(visibleSpans[i]);
                    if (start > selStart ||
                            selStart == selEnd) {
                        if (start < bestStart) {
                            bestStart = start;
                            bestEnd = buffer.getSpanEnd(visibleSpans[i]);
                        }
                    }
                }
                if (bestEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, bestStart, bestEnd);
                    navigationResult = true;
                } else
                    navigationResult = false;
                break;
            case 1:
                // Activation needs a non-empty selection covering exactly one LinkSpan.
                if (selStart == selEnd)
                    return false;
                LinkSpan[] links = buffer.getSpans(selStart, selEnd, LinkSpan.class);
                if (links.length != 1)
                    return false;
                links[0].onClick(widget);
                navigationResult = false;
                break;
            default:
                navigationResult = false;
                break;
        }
        return navigationResult;
    }

    private void scheduleLongPress(LinkSpan[] targets, View view) {
        // Only one long press is pending at a time; it is posted after the system long-press
        // timeout.
        cancelLongPress();
        longPressTriggered = false;
        pendingLongPress = new LongPressRunnable(targets, view);
        handler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    public static SpanMovementMethod getInstance() {
        if (instance == null)
            instance = new SpanMovementMethod();
        return instance;
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        // Down and right step to the next link, and scroll as usual only when there is none.
        if (handleSpanNavigation(3, widget, buffer))
            return true;
        return super.down(widget, buffer);
    }

    public boolean isTouching() {
        return touching;
    }

    public void cancelLongPress() {
        // 移除 监听事件
        if (pendingLongPress != null) {
            handler.removeCallbacks(pendingLongPress);
            pendingLongPress = null;
        }
    }

    // 按键控制 方法
    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                // Only an unmodified first key-down activates a link; anything else falls through.
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0 && handleSpanNavigation(1, widget, buffer)) {
                        return true;
                    }
                }
                break;
            }
        }
        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);

    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
        text.removeSpan(marker);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(2, widget, buffer))
            return true;
        return super.left(widget, buffer);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);
        // Backward focus sets the marker, so the first up or left selects the last visible link;
        // other directions remove it.
        if ((dir & View.FOCUS_BACKWARD) != 0)
            text.setSpan(marker, 0, 0, Spannable.SPAN_POINT_POINT);
        else
            text.removeSpan(marker);
    }

    // SpanMovementMethod 的重要 监听时间控制
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_UP) {
            // 控件里面的排版
            Layout layout = widget.getLayout();
            if (layout == null)
                return super.onTouchEvent(widget, buffer, event);
            // 点击的位置 x 轴坐标
            int x = (int) event.getX();
            // 点击的位置 y 轴坐标
            int y = (int) event.getY();

            // 减去内边距
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            // 加上滚动偏移
            x += widget.getScrollX();
            y += widget.getScrollY();

            /*
                getLineForVertical 获取垂直坐标的 line值 （行数）（几行文字）
                getOffsetForHorizontal 获取水平坐标的 line值，位置值，偏移量
             */
            int line = layout.getLineForVertical(y);
            // The point is moved into content coordinates and then mapped to a character offset; a
            // point past a line's end resolves to that line's last offset.
            int off = layout.getOffsetForHorizontal(line, x);

            // 返回文字控件中该位置的 LinkSpan
            LinkSpan[] link = buffer.getSpans(off, off, LinkSpan.class);
            // Up always ends the touch and cancels any pending long press.
            if (action == MotionEvent.ACTION_UP) {
                touching = false;
                cancelLongPress();
            }
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A long press that fired during this touch suppresses the click.
                    if (!longPressTriggered)
                        link[0].onClick(widget);
                    downPoint = new float[2];
                } else if (action == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    downPoint[0] = event.getX();
                    downPoint[1] = event.getY();
                    // Only a down on a link schedules a long press, and both branches claim the
                    // event.
                    scheduleLongPress(link, widget);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            downPoint = new float[2];
        } else if (action == MotionEvent.ACTION_MOVE) {
            float[] temp = {event.getX(), event.getY()};
            // Moving more than 6 pixels from the down point clears touching, so a pending long
            // press will not fire; a drag of 4 by 5 gives about 6.4 and counts as moved.
            double distance = Math.hypot(Math.abs(downPoint[0] - temp[0]), Math.abs(downPoint[1] - temp[1]));
            if (distance > 6) {
                touching = false;
            }
        } else {
            touching = false;
            downPoint = new float[2];
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(3, widget, buffer))
            return true;
        return super.right(widget, buffer);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(2, widget, buffer))
            return true;
        return super.up(widget, buffer);
    }

    class LongPressRunnable implements Runnable {
        LinkSpan[] spans;
        View view;

        public LongPressRunnable(LinkSpan[] mSpans, View view) {
            this.spans = mSpans;
            this.view = view;
        }

        @Override
        public void run() {
            // Fires only while the finger is still down and near its start; spans[0] is the first
            // span found at the touch offset.
            if (SpanMovementMethod.this.isTouching() && enabled) {
                spans[0].onLongPress(view);
                longPressTriggered = true;
            }
        }
    }
}
