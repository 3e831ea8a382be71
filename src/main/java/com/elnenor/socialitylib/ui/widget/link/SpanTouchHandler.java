/*
 * Touch listener that, on down, finds the LinkSpan under the finger, tints it with a
 * BackgroundColorSpan in that span's background color and passes the event to the shared
 * SpanMovementMethod. The active flag and linkText carry from that down to the up. On up, the
 * link's url goes to the callback unless the gesture was cancelled, and every BackgroundColorSpan
 * in the text is removed. Only a down on a link returns true.
 */
package com.elnenor.socialitylib.ui.widget.link;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanTouchHandler implements View.OnTouchListener {
    private boolean active = false;
    private int highlightColor = 0x8096a8d0;
    private String linkText;
    OnSpanClickListener callback;
    private boolean cancelled = false;

    public interface OnSpanClickListener {
        void onClick(String tag);
    }

    public void setCallback(OnSpanClickListener callback) {
        this.callback = callback;
    }


    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final TextView widget = (TextView) view;
        final Layout layout = widget.getLayout();

        if (layout == null) {
            return false;
        }

        // valueOf reuses the text when it already is a SpannableString and copies it otherwise;
        // the setText calls below push changes back into the view.
        SpannableString buffer = SpannableString.valueOf(widget.getText());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Padding is subtracted and the scroll offset is added here.
                int x = (int) event.getX() - widget.getPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getPaddingTop() + widget.getScrollY();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                int start = 0, end = 0;

                // 没有取消
                cancelled = false;

                // 返回文字控件中的 LinkSpan
                LinkSpan[] link = buffer.getSpans(0, buffer.length(), LinkSpan.class);

                // 查找触点所在的 LinkSpan
                for (LinkSpan _link : link) {
                    // Assigned before the range test, so after a hit it holds the hit span's
                    // color.
                    highlightColor = _link.getBackgroundColor();
                    int spanStart = buffer.getSpanStart(_link);
                    int spanEnd = buffer.getSpanEnd(_link);
                    // Both ends are inclusive, so an offset just after a span's last character
                    // still counts as inside it.
                    if (spanStart <= off && off <= spanEnd) {
                        active = true;
                        linkText = _link.getUrl();
                        start = spanStart;
                        end = spanEnd;
                        break;
                    }
                }

                float lineWidth = layout.getLineWidth(line);
                // getOffsetForHorizontal snaps points beyond the text to the line end, so a touch
                // past the line width is rejected: with a 200-pixel line, an x of 250 clears
                // active.
                if (active &= (lineWidth >= x)) {
                    // 添加链接 此 监听
                    SpanMovementMethod.getInstance().onTouchEvent(widget, buffer, event);

                    // 改变背景颜色
                    buffer.setSpan(new BackgroundColorSpan(highlightColor), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    widget.setText(buffer);
                }
                return active;

            case MotionEvent.ACTION_MOVE:
                if (active) {
                    // 添加链接 此 监听
                    SpanMovementMethod.getInstance().onTouchEvent(widget, buffer, event);
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
                if (active) {
                    cancelled = true;
                }
                // 继续按抬起处理
            case MotionEvent.ACTION_UP:
                if (active) {
                    // A cancelled gesture skips the callback but still gets the cleanup below.
                    if (callback != null && !TextUtils.isEmpty(linkText) && !cancelled) {
                        callback.onClick(linkText);
                    }

                    SpanMovementMethod.getInstance().onTouchEvent(widget, buffer, event);
                    SpanMovementMethod.getInstance().cancelLongPress();

                    // 点击 再松开 时
                    // 去除 所有的 BackgroundColorSpan
                    BackgroundColorSpan[] backgroundSpans = buffer.getSpans(0, buffer.length(),
                            BackgroundColorSpan.class);
                    // Removes every BackgroundColorSpan in the text, including any this handler
                    // did not add.
                    for (BackgroundColorSpan backgroundSpan : backgroundSpans) {
                        buffer.removeSpan(backgroundSpan);
                    }

                    widget.setText(buffer);
                    active = false;
                }

                if (cancelled) {
                    // 一次点击结束后重置取消状态
                    cancelled = false;
                }
                // Returning false on move and up lets the view's own touch handling run too.
                return false;

            default:
                return false;
        }
    }
}
