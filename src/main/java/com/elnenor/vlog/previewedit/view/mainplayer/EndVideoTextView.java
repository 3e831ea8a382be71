/*
 * Renders the closing card of a video: a centred logo, up to three wrapped title lines and an
 * optional "Directed by" credit with a decorative line above it. These are drawn once into a 16:9
 * and a 9:16 offscreen bitmap whenever the author or the text changes. onDraw picks the bitmap
 * that matches the current ratio and scales it into a frame, the largest box of that ratio that
 * fits the view, centred, with a black rectangle behind it while running. startAnimation launches
 * a background thread that advances a 3000 ms cycle every 50 ms and fades the card in over the
 * first 500 ms of each cycle through the shared volatile pulseAlpha. initPaints must run before
 * the bitmaps are built, because the layout uses the font metrics it computes.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

import java.util.ArrayList;

public final class EndVideoTextView extends View {

    private Paint bitmapPaint;
    private Paint framePaint;

    /**
     * Design sizes for the 16:9 card, passed through DisplayUtils.scaleSize; the portrait card
     * reuses the same logo, gap and line sizes through the scaled copies below.
     */
    private final float landscapeWidth = DisplayUtils.scaleSize(1920f);
    private final float landscapeHeight = DisplayUtils.scaleSize(1080f);
    private final float logoWidth = DisplayUtils.scaleSize(142f);
    private final float logoHeight = DisplayUtils.scaleSize(162f);
    private final float logoGap = DisplayUtils.scaleSize(58f);

    private final float listGap = DisplayUtils.scaleSize(51f);
    private final float lineWidth = DisplayUtils.scaleSize(63f);
    private final float lineHeight = DisplayUtils.scaleSize(7f);
    private final float authorGap = DisplayUtils.scaleSize(59f);

    /**
     * The 9:16 card swaps the landscape width and height, so both cards share one set of element
     * sizes but have different free space to centre the block in.
     */
    private final float portraitWidth = DisplayUtils.scaleSize(1080f);
    private final float portraitHeight = DisplayUtils.scaleSize(1920f);

    private Paint textPaint;
    /**
     * Filled by initPaints from the font metrics: line height is bottom minus top, and the
     * baseline is the distance from a line's top to the y that drawText expects.
     */
    private float textBaseline;
    private float textLineHeight;
    private Paint authorPaint;
    private float authorBaseline;
    private float authorLineHeight;

    private float frameWidth;
    private float frameHeight;
    private float viewWidth;
    private float viewHeight;

    private Bitmap landscapeBitmap;
    private Bitmap portraitBitmap;

    /**
     * running controls the black backing frame and the pulse fade; drawText controls whether the
     * card bitmap is drawn at all.
     */
    private boolean running = false;
    private boolean drawText = true;

    /**
     * Width over height of the target video; only the exact value 16f / 9 selects the landscape
     * card, and every other value selects the portrait one.
     */
    private float ratio = 9f / 16;

    private Rect displayRect;
    private Rect bitmapRect;

    private AnimationThread animationThread;
    private final long duration = 3000;
    private Paint scaledTextPaint;
    private float scaledTextBaseline;
    private float scaledTextLineHeight;
    private Paint scaledAuthorPaint;
    private float scaledAuthorBaseline;
    private float scaledAuthorLineHeight;

    private String author;

    private ArrayList<String> textLines = new ArrayList<>();

    /**
     * Portrait element sizes; the factor is 1, so they equal the landscape sizes, and textScale
     * does the same for the scaled paints.
     */
    private final float scaledLogoHeight = logoHeight * 1f;
    private final float scaledLogoWidth = logoWidth * 1f;
    private final float scaledLogoGap = logoGap * 1f;
    private final float scaledListGap = listGap * 1f;
    private final float scaledLineWidth = lineWidth * 1f;
    private final float scaledLineHeight = lineHeight * 1f;
    private final float scaledAuthorGap = authorGap * 1f;

    /**
     * Extra space added before every title line except the first; at zero, lines touch at their
     * font metric bounds.
     */
    private float lineSpacing = 0f;
    private float scaledLineSpacing = 0f;
    private float textScale = 1f;

    public EndVideoTextView(Context context) {
        super(context);

        displayRect = new Rect();
        bitmapRect = new Rect();

        // Starts fully opaque so the card shows at full strength before any animation tick.
        pulseAlpha = 1f;

        // Paints and metrics must exist before updateBitmaps measures line heights from them; here
        // author is null and textLines is empty, so the first bitmaps hold only the logo.
        initPaints();

        updateBitmaps();
    }

    /**
     * Written by AnimationThread and read by onDraw on the UI thread, hence volatile.
     */
    private volatile float pulseAlpha;

    private class AnimationThread extends Thread {
        private boolean stop = false;
        private long playTime = 0;

        @Override
        public void run() {
            // An interrupt that arrives during sleep clears the interrupt flag, so the catch sets
            // stop to end the loop.
            while (!isInterrupted() && !stop) {
                long duration = 50;
                // Each tick adds 50 ms; once playTime passes 3000 (at 3050) it wraps to 0, so one
                // cycle is 61 ticks and the tick right after the wrap draws at alpha 0.
                playTime += duration;
                if (playTime > EndVideoTextView.this.duration) {
                    playTime = 0;
                }

                long remainTime = playTime;
                // 每个周期前500毫秒渐显
                if (remainTime > 500) {
                    pulseAlpha = 1f;
                } else {
                    pulseAlpha = remainTime * 1f / 500f;
                }

                // postInvalidate is used because this runs off the UI thread; onDraw then reads
                // the new pulseAlpha.
                EndVideoTextView.this.postInvalidate();
                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    stop = true;
                }
            }
        }
    }

    /**
     * Fits the largest box of the current ratio into the view. For a 1000 x 1000 view, portrait
     * needs 1000 / 9 * 16 ≈ 1778 height, which is more than 1000, so height is 1000 and width
     * 562.5. Landscape needs 562.5, so width is 1000 and height 562.5.
     */
    private void updateFrameSize() {

        if (ratio == 16f / 9) {
            if (viewWidth / 16f * 9f > viewHeight) {
                frameHeight = viewHeight;
                frameWidth = frameHeight / 9f * 16f;
            } else {
                frameWidth = viewWidth;
                frameHeight = frameWidth / 16f * 9f;
            }
        } else {

            if (viewWidth / 9f * 16f > viewHeight) {
                frameHeight = viewHeight;
                frameWidth = frameHeight / 16f * 9f;
            } else {
                frameWidth = viewWidth;
                frameHeight = frameWidth / 9f * 16f;
            }
        }
    }

    private void updateBitmaps() {
        buildLandscapeBitmap();
        buildPortraitBitmap();
    }

    /**
     * Treats the logo, the title lines and, with an author, the gap, line image and credit as one
     * block and centres it vertically: contentHeight is the height left over, and half of it goes
     * above the block. For example, 400 px left over puts the logo top at 200.
     */
    private void buildLandscapeBitmap() {
        float contentHeight;
        if (!TextUtils.isEmpty(author)) {
            contentHeight = landscapeHeight
                    - logoHeight - logoGap - (textLineHeight * textLines.size())
                    - listGap - lineHeight - authorGap - authorLineHeight;
        } else {
            contentHeight = landscapeHeight
                    - logoHeight - logoGap - (textLineHeight * textLines.size());
        }
        float start = contentHeight / 2f;

        // A new full-size ARGB bitmap is allocated on every rebuild; onDraw later scales it into
        // the frame.
        landscapeBitmap = Bitmap.createBitmap((int) landscapeWidth, (int) landscapeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(landscapeBitmap);
        // 先画logo
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.vlog_21_end_video_logo);
        // The logo is centred horizontally and stretched from its decoded size to logoWidth x
        // logoHeight.
        Rect frame1 = new Rect((int) (landscapeWidth / 2f - logoWidth / 2f), (int) start,
                (int) (landscapeWidth / 2f + logoWidth / 2f), (int) (start + logoHeight));

        Rect bmpRect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        canvas.drawBitmap(logo, bmpRect, frame1, bitmapPaint);
        // 画标题
        int size = textLines.size();
        float textStart = start + (logoHeight + logoGap);
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                textStart += lineSpacing;
            }
            // The paint is centre-aligned, so x is the card centre; y adds the baseline offset to
            // the line's top.
            canvas.drawText(textLines.get(i), landscapeWidth / 2f, textStart + textBaseline, textPaint);
            textStart += textLineHeight;
        }
        if (!TextUtils.isEmpty(author)) {
            textStart = textStart + listGap;
            // 画装饰线
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.vlog_21_end_video_line);
            // The decorative line sits listGap below the last title line, centred and stretched to
            // lineWidth x lineHeight.
            Rect frame2 = new Rect((int) (landscapeWidth / 2f - lineWidth / 2f), (int) textStart,
                    (int) (landscapeWidth / 2f + lineWidth / 2f), (int) (textStart + lineHeight));
            Rect lineRect = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            canvas.drawBitmap(bitmap1, lineRect, frame2, bitmapPaint);
            // 画作者
            textStart = textStart + (lineHeight + authorGap);
            canvas.drawText(getAuthor(), landscapeWidth / 2, textStart + authorBaseline, authorPaint);
        }
    }

    /**
     * Same layout as buildLandscapeBitmap on the portrait design canvas, using the scaled sizes
     * and paints; the taller canvas leaves more free height to split above and below the block.
     */
    private void buildPortraitBitmap() {
        float contentHeight;
        if (!TextUtils.isEmpty(author)) {
            contentHeight = portraitHeight
                    - scaledLogoHeight - scaledLogoGap - (scaledTextLineHeight * textLines.size())
                    - scaledListGap - scaledLineHeight - scaledAuthorGap - scaledAuthorLineHeight;
        } else {
            contentHeight = portraitHeight
                    - scaledLogoHeight - scaledLogoGap - (scaledTextLineHeight * textLines.size());
        }
        float start = contentHeight / 2f;

        portraitBitmap = Bitmap.createBitmap((int) portraitWidth, (int) portraitHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(portraitBitmap);
        // 先画logo
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.vlog_21_end_video_logo);
        Rect frame1 = new Rect((int) (portraitWidth / 2f - scaledLogoWidth / 2f), (int) start,
                (int) (portraitWidth / 2f + scaledLogoWidth / 2f), (int) (start + scaledLogoHeight));

        Rect bmpRect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        canvas.drawBitmap(logo, bmpRect, frame1, bitmapPaint);
        // 画标题
        int size = textLines.size();
        float textStart = start + (scaledLogoHeight + scaledLogoGap);
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                textStart += scaledLineSpacing;
            }
            canvas.drawText(textLines.get(i), portraitWidth / 2f, textStart + scaledTextBaseline, scaledTextPaint);
            textStart += scaledTextLineHeight;
        }
        // 画作者
        if (!TextUtils.isEmpty(author)) {
            textStart = textStart + scaledListGap;
            // 画装饰线
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.vlog_21_end_video_line);
            Rect frame2 = new Rect((int) (portraitWidth / 2f - scaledLineWidth / 2f), (int) textStart,
                    (int) (portraitWidth / 2f + scaledLineWidth / 2f), (int) (textStart + scaledLineHeight));
            Rect lineRect = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            canvas.drawBitmap(bitmap1, lineRect, frame2, bitmapPaint);
            // 画作者
            textStart = textStart + (scaledLineHeight + scaledAuthorGap);
            canvas.drawText(getAuthor(), portraitWidth / 2, textStart + scaledAuthorBaseline, scaledAuthorPaint);
        }
    }

    /**
     * Text sizes 42 and 36 are raw pixels on the card bitmaps and are not passed through
     * scaleSize.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);

        bitmapPaint.setColor(Color.BLACK);

        // framePaint draws both the black backing rectangle and the card bitmap; onDraw resets its
        // alpha before each use.
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setFilterBitmap(true);
        framePaint.setAntiAlias(true);

        framePaint.setColor(Color.BLACK);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(42);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textLineHeight = fontMetrics.bottom - fontMetrics.top;
        textBaseline = -fontMetrics.top;

        authorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        authorPaint.setAntiAlias(true);
        authorPaint.setTextSize(36);
        authorPaint.setColor(Color.WHITE);
        authorPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics1 = authorPaint.getFontMetrics();
        authorLineHeight = fontMetrics1.bottom - fontMetrics1.top;
        authorBaseline = -fontMetrics1.top;

        // Copies used for the portrait card; with textScale at 1 they measure the same as the
        // landscape paints.
        scaledTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaledTextPaint.setAntiAlias(true);
        scaledTextPaint.setTextSize(42 * textScale);
        scaledTextPaint.setColor(Color.WHITE);
        scaledTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = scaledTextPaint.getFontMetrics();
        scaledTextLineHeight = metrics.bottom - metrics.top;
        scaledTextBaseline = -metrics.top;

        scaledAuthorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaledAuthorPaint.setAntiAlias(true);
        scaledAuthorPaint.setTextSize(36 * textScale);
        scaledAuthorPaint.setColor(Color.WHITE);
        scaledAuthorPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics1 = scaledAuthorPaint.getFontMetrics();
        scaledAuthorLineHeight = metrics1.bottom - metrics1.top;
        scaledAuthorBaseline = -metrics1.top;
    }

    /**
     * The prefix is prepended to whatever author holds; both build methods draw it only after
     * checking that author is non-empty.
     */
    private String getAuthor() {
        String prefix = "Directed by ";
        return prefix + author;
    }

    /**
     * Restores the view alpha that stopAnimation set to 0 and replaces any running thread; the old
     * thread is interrupted but not waited for.
     */
    public void startAnimation() {
        running = true;
        //直接显示文字
        setAlpha(1f);
        invalidate();

        if (animationThread != null) {
            animationThread.interrupt();
        }

        animationThread = new AnimationThread();
        animationThread.start();

    }

    /**
     * Uses the same exact-ratio test as updateFrameSize to pick which card is shown.
     */
    public Bitmap getBitmap() {
        return ratio == (16f / 9) ? landscapeBitmap : portraitBitmap;
    }

    /**
     * A view alpha of 0 hides everything onDraw paints until startAnimation sets it back to 1.
     */
    public void stopAnimation() {
        if (animationThread != null) {
            animationThread.interrupt();
        }
        animationThread = null;
        running = false;
        setAlpha(0f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The black rectangle fills the frame behind the card while running, so the fading card
        // blends against black rather than whatever lies beneath the view.
        if (running) {
            // 画外框
            framePaint.setAlpha(255);
            canvas.drawRect((viewWidth - frameWidth) / 2,
                    (viewHeight - frameHeight) / 2,
                    (viewWidth - frameWidth) / 2 + frameWidth,
                    (viewHeight - frameHeight) / 2 + frameHeight,
                    framePaint);
        }

        if (drawText) {
            Bitmap bitmap = getBitmap();
            // The alpha is set before the null check; while not running, the card is drawn opaque.
            framePaint.setAlpha((int) ((running ? pulseAlpha : 1) * 255));
            if (bitmap != null) {
                // 画图片，处理黑边
                displayRect.left = (int) ((viewWidth - frameWidth) / 2);
                displayRect.right = (int) ((viewWidth - frameWidth) / 2 + frameWidth);
                displayRect.top = (int) ((int) (viewHeight - frameHeight) / 2f);
                displayRect.bottom = (int) ((viewHeight - frameHeight) / 2 + frameHeight);

                bitmapRect.left = 0;
                bitmapRect.top = 0;
                bitmapRect.right = bitmap.getWidth();
                bitmapRect.bottom = bitmap.getHeight();

                canvas.drawBitmap(bitmap, bitmapRect, displayRect, framePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a changed layout recomputes the frame; until the first layout, viewWidth and
        // viewHeight are 0 and the frame is empty.
        if (changed) {
            viewWidth = right - left;
            viewHeight = bottom - top;

            updateFrameSize();
            invalidate();
        }

    }

    /**
     * The author changes the block height and whether the credit is drawn, so both bitmaps are
     * rebuilt.
     */
    public void setAuthor(String author) {
        this.author = author;
        updateBitmaps();

        invalidate();
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;

        invalidate();
    }

    /**
     * Wrap width for title lines, measured with textPaint; the portrait card uses the same line
     * split.
     */
    private float maxTextWidth = DisplayUtils.scaleSize(774f);

    /**
     * Splits content into at most 3 lines. Each line takes characters while the measured width
     * stays within maxTextWidth, and a '\n' or '\r' ends the line and is consumed. For example,
     * "ab\ncd" gives ["ab", "cd"]. Text beyond the third line is dropped, and null or empty
     * content clears the lines.
     */
    public final void setEndText(String content) {

        // 按换行或宽度分行，最多3行
        if (content != null && !content.isEmpty()) {
            int totalLen = content.length();
            int curIndex = 0;
            boolean finished = false;
            ArrayList<String> dstLines = new ArrayList<>();
            for (int line = 0; line < 3; line++) {
                // 一行
                StringBuilder builder = new StringBuilder();
                boolean lineFinished = false;
                while (!lineFinished) {
                    if (totalLen == curIndex) {
                        lineFinished = true;
                        finished = true;
                    } else {
                        char c = content.charAt(curIndex);
                        String testString = builder.toString();
                        testString += c;
                        float width = textPaint.measureText(testString);
                        // A character that would overflow is not consumed, so it becomes the first
                        // character of the next line.
                        if (width <= maxTextWidth && c != '\n' && c != '\r') {
                            builder.append(c);
                            curIndex++;
                        } else {
                            if (c == '\n' || c == '\r') {
                                curIndex++;
                            }
                            lineFinished = true;
                        }
                    }
                }
                // A line is added even when empty; for example, "ab\n" gives ["ab", ""].
                dstLines.add(builder.toString());
                if (finished) {
                    break;
                }
            }
            // The list is replaced rather than refilled, so the previous list object is left
            // unchanged.
            textLines = dstLines;
        } else {
            textLines.clear();
        }
        updateBitmaps();

        invalidate();
    }

    /**
     * Only the frame is recomputed; both bitmaps already exist, and getBitmap picks one by the new
     * ratio.
     */
    public void setFrame(float ratio) {
        this.ratio = ratio;
        updateFrameSize();

        invalidate();
    }
}
