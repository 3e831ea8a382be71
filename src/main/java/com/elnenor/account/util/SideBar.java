/*
 * Draws a vertical index made of a star followed by A to Z and reports the entry under the finger.
 * A touch's y position is mapped to an entry in proportion to the view's full height. Each move
 * onto a different entry notifies the listener and highlights that entry, and lifting the finger
 * clears the highlight. Drawing shares the height, less a 20-unit margin, equally among the
 * entries, so drawn rows are slightly shorter than touch rows.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ThemeColors;
import cn.garmevio.tianutils.DisplayUtils;

public class SideBar extends View {

    private OnLetterChangedListener listener;
    public static String[] LETTERS = new String[]{"★", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z",};

    private int textColor = ThemeColors.getBlackColor();

    private int selectedIndex = -1;
    private Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnLetterChangedListener listener = this.listener;
        // Example: height 540, 27 entries, y 100 gives (int)(100 / 540 * 27) = 5, which is E.
        // Indices outside 0 to 26, from touches past the edges, are ignored.
        final int c = (int) (y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Lifting clears the highlight but does not notify the listener; a cancel falls
                // into the default branch.
                selectedIndex = -1;
                invalidate();
                break;
            default:
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onLetterChanged(LETTERS[c]);
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int width = getWidth();
        // Example: height 560 with getRealPixel(20) equal to 20 gives 540 / 27 = 20 px per entry.
        // Entry i has its baseline at 20 * (i + 1), so the last one sits at 540.
        final int singleHeight = (height - DisplayUtils.getRealPixel(20)) / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {

            paint.setColor(textColor);
            paint.setAntiAlias(true);

            paint.setTextSize(DisplayUtils.getRealPixel(18));

            if (i == selectedIndex) {
                paint.setColor(ThemeColors.getMutedColor());
                paint.setFakeBoldText(true);
            }
            float xPos = width * 1.0f / 2 - paint.measureText(LETTERS[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Clears the colour and bold set for the selected entry so they do not carry over; the
            // next pass sets the paint again.
            paint.reset();

        }

    }

    public void setOnTouchingLetterChangedListener(
            OnLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not invalidate, so the new colour shows on the next redraw.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public interface OnLetterChangedListener {
        public void onLetterChanged(String s);
    }


}
