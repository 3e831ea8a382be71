/*
 * Draws the view's image clipped to a circle and cropped to fill it, with an optional shadowed
 * border disc, a fill colour behind transparent pixels, and one or two centred lines of text on
 * top. Every image setter rebuilds a bitmap from the current drawable through reloadBitmap.
 * setupShader then derives the square outer bounds, the inset image bounds and both radii from the
 * size, padding and border, and builds a BitmapShader whose matrix centre-crops the bitmap into
 * the image bounds. onDraw only reads that shared state, so setters that change geometry call
 * setupShader again, while colour-only setters just update a Paint and invalidate.
 */
package com.elnenor.socialitylib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import app.res.StringRes2;

/**
 * 圆形图片控件，可在圆内居中绘制一行或两行文字
 */
public class FloatingCircleView extends AppCompatImageView
{
    /**
     * Fixed scale type: setScaleType rejects any other value and getScaleType always reports this
     * one, because updateShaderMatrix always centre-crops.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * imageBounds is outerBounds inset by the border (unless borderOverlay is set), and
     * outerBounds is the largest centred square inside the padding.
     */
    private final RectF imageBounds = new RectF();
    private final RectF outerBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint circleBackgroundPaint = new Paint();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private int circleBackgroundColor = Color.TRANSPARENT;

    /**
     * Stays null when there is no drawable, when conversion fails, or while circular
     * transformation is disabled; onDraw then draws nothing of its own.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float outerRadius;
    private ColorFilter colorFilter;
    private boolean ready = true;
    private boolean initialized;
    private boolean borderOverlay;
    private boolean disableCircularTransformation;
    /**
     * Set when setupShader is called before init has run, so that init can replay the setup once.
     */
    private boolean pendingUpdate;
    private String text;
    private Paint textPaint;
    /**
     * Taken from the measure specs and used only to centre the text, so text is centred in the
     * whole measured area, padding included, not in the circle.
     */
    private int measuredWidth;
    private int measuredHeight;
    private int textX;
    private int textY;
    private Rect textBounds = new Rect();
    private Paint.FontMetrics fontMetrics;
    private OnCircleClickListener clickListener;

    public FloatingCircleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FloatingCircleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FloatingCircleView(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * 更新图片过滤色
     */
    private void updateColorFilter()
    {
        imagePaint.setColorFilter(colorFilter);
    }

    /**
     * Example: with a 200x120 view and padding 10 on every side, the content area is 180x100, the
     * side is 100, and the result is (50, 10, 150, 110).
     */
    private RectF getSquareBounds()
    {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int finalNumber = Math.min(viewWidth, viewHeight);
        float left = getPaddingLeft() + (viewWidth - finalNumber) / 2f;
        float top = getPaddingTop() + (viewHeight - finalNumber) / 2f;

        return new RectF(left, top, left + finalNumber, top + finalNumber);
    }

    /**
     * BitmapDrawable returns its own bitmap without copying, and any other drawable is rendered
     * into a new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable == null)
        {
            return null;
        } else if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try
        {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable)
            {
                // ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to hold its
                // single colour for the shader to stretch.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else
            {
                // Drawables without a positive intrinsic size make createBitmap throw; the catch
                // below turns that into a null bitmap.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Squared distance is compared with the squared radius, e.g. centre (100,100), radius 50,
     * point (130,140): 900 + 1600 = 2500, which is inside.
     */
    private boolean isInsideCircle(float x, float y)
    {
        // Before the first setup the bounds are empty, and every point counts as inside so touches
        // are not lost.
        if (outerBounds.isEmpty())
        {
            return true;
        }

        double one = Math.pow(x - outerBounds.centerX(), 2D);
        double two = Math.pow(y - outerBounds.centerY(), 2D);

        return one + two <= Math.pow(outerRadius, 2D);
    }

    private void init(Context context)
    {
        // Goes to the superclass because the override here only validates and never applies the
        // type.
        super.setScaleType(SCALE_TYPE);
        initialized = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setOutlineProvider(new CircleOutlineProvider());
        }

        // At this point the width is usually still 0, so the replayed setup returns early and the
        // real setup happens in onSizeChanged.
        if (pendingUpdate)
        {
            setupShader();
            pendingUpdate = false;
        }
        text = getContext().getString(StringRes2.floatingDefaultText);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
    }

    private void reloadBitmap()
    {
        // With circular transformation disabled no bitmap is kept, and onDraw falls back to the
        // plain ImageView drawing.
        bitmap = disableCircularTransformation ? null : drawableToBitmap(getDrawable());

        setupShader();
    }

    private void setupShader()
    {
        // Calls made before init has run only record pendingUpdate.
        if (!initialized)
        {
            pendingUpdate = true;

            return;
        } else if (getWidth() == 0 && getHeight() == 0)
        {
            return;
        } else if (bitmap == null)
        {
            // Redraws so that a cleared image disappears, since onDraw returns early without a
            // bitmap.
            invalidate();

            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);


        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);

        circleBackgroundPaint.setStyle(Paint.Style.FILL);
        circleBackgroundPaint.setAntiAlias(true);
        circleBackgroundPaint.setColor(circleBackgroundColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        outerBounds.set(getSquareBounds());
        // borderPaint uses the default FILL style, so the border is a filled disc of this radius
        // behind the image. For a 100px square with borderWidth 4 the radius is 48.
        outerRadius = Math.min((outerBounds.height() - borderWidth) / 2f, (outerBounds.width() - borderWidth) / 2f);

        imageBounds.set(outerBounds);

        if (!borderOverlay && borderWidth > 0)
        {
            // Insets by one pixel less than the border on each side: the 100px square with
            // borderWidth 4 becomes 94px, giving imageRadius 47 against outerRadius 48. With
            // borderOverlay the image radius stays 50 and covers the border disc.
            imageBounds.inset(borderWidth - 1f, borderWidth - 1f);
        }

        imageRadius = Math.min(imageBounds.height() / 2f, imageBounds.width() / 2f);

        updateColorFilter();
        updateShaderMatrix();
        invalidate();
    }

    private int spToPx(int sp)
    {
        // Rounds to the nearest pixel, e.g. 13sp at scaledDensity 2.75 gives 35.75 + 0.5,
        // truncated to 36.
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;//当前屏幕的缩放密度
        return (int) (sp * scaledDensity + 0.5f);
    }

    private void updateShaderMatrix()
    {
        float dx = 0;
        float dy = 0;
        float scale;

        // The matrix is reused between setups, so it is reset before scaling.
        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying: a 400x200 bitmap into 94x94 bounds gives
        // 37600 > 18800, so it is scaled to the height (0.47) and becomes 188 wide, with dx = -47
        // to centre the overflow.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight)
        {
            scale = imageBounds.height() / bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else
        {
            scale = imageBounds.width() / bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, so dx -47 becomes -46,
        // then shifted by the image bounds' top-left corner.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageBounds.left, (int) (dy + 0.5f) + imageBounds.top);


        // shader is never null here because setupShader, the only caller, creates it first.
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor()
    {
        return borderColor;
    }

    public int getBorderWidth()
    {
        return borderWidth;
    }

    public int getCircleBackgroundColor()
    {
        return circleBackgroundColor;
    }

    @Override
    public ColorFilter getColorFilter()
    {
        return colorFilter;
    }

    @Override
    public ScaleType getScaleType()
    {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The disabled state draws exactly like an ImageView, without border, background or text.
        if (disableCircularTransformation)
        {
            super.onDraw(canvas);

            return;
        } else if (bitmap == null)
        {
            return;
        }

        if (borderWidth > 0)
        {
            // The shadow layer is set on every draw so that turning the border off also clears it.
            borderPaint.setShadowLayer(7, 0, 0, Color.LTGRAY);//设置阴影
            canvas.drawCircle(outerBounds.centerX(), outerBounds.centerY(), outerRadius, borderPaint);
        } else
        {
            borderPaint.setShadowLayer(0, 0, 0, Color.LTGRAY);
        }


        // This is drawn before the image, so the background shows only through transparent parts of the image.
        if (circleBackgroundColor != Color.TRANSPARENT)
        {
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageRadius, circleBackgroundPaint);
        }

        canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageRadius, imagePaint);


        // Reset to 13sp on every draw because the two-line branch leaves the paint at 12sp.
        textPaint.setTextSize(spToPx(13));
        if (!TextUtils.isEmpty(text))
        {
            // The prefix check takes precedence over the newline check, so such text is drawn
            // whole as a single line.
            if (text.startsWith(getContext().getString(StringRes2.floatingTextPrefix)))
            {
                fontMetrics = textPaint.getFontMetrics();
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                textX = (measuredWidth - textBounds.width()) / 2;
                // Puts the baseline so that the text box is centred on half the height: with
                // height 120, ascent -30 and descent 8 this gives 60 + 19 - 8 = 71. Half the
                // height uses integer division.
                textY = (int) (measuredHeight / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
                canvas.drawText(text, textX, textY, textPaint);
            } else if (text.contains("\n"))
            {
                // 保留末尾空串，保证至少有两行
                String[] split = text.split("\n", -1);
                // split always has at least two entries here because the text contains a newline;
                // any pieces after the second are not drawn.
                String text1 = split[0];
                String text2 = split[1];

                // These metrics, taken at 13sp, are also used to place the 12sp second line.
                fontMetrics = textPaint.getFontMetrics();
                textPaint.getTextBounds(text1, 0, text1.length(), textBounds);
                textX = (measuredWidth - textBounds.width()) / 2;
                // The two lines are centred on 2/5 and 3/5 of the measured height.
                textY = (int) (measuredHeight * 2f / 5f + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
                canvas.drawText(text1, textX, textY, textPaint);

                textPaint.setTextSize(spToPx(12));
                textPaint.getTextBounds(text2, 0, text2.length(), textBounds);
                textX = (measuredWidth - textBounds.width()) / 2;
                textY = (int) (measuredHeight * 3f / 5f + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
                canvas.drawText(text2, textX, textY, textPaint);
            } else
            {
                fontMetrics = textPaint.getFontMetrics();
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                textX = (measuredWidth - textBounds.width()) / 2;
                textY = (int) (measuredHeight / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
                canvas.drawText(text, textX, textY, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes from the incoming spec, not from getMeasuredWidth, so it can differ from
        // the size the view finally settles on.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);//测量出来的宽
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);//测量出来的高
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // This is usually where the first full setup happens, since earlier calls return while the
        // size is 0.
        setupShader();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While drawing circular, touches outside the outer circle return false before the
        // superclass can handle them.
        return disableCircularTransformation ? super.onTouchEvent(event) : isInsideCircle(event.getX(), event.getY()) && super.onTouchEvent(event);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds)
    {
        // false is accepted but not passed to the superclass.
        if (adjustViewBounds)
        {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * Only the paint changes, so no new geometry is needed.
     */
    public void setBorderColor(@ColorInt int borderColor)
    {
        if (borderColor == this.borderColor)
        {
            return;
        }

        this.borderColor = borderColor;

        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay)
    {
        if (borderOverlay == this.borderOverlay)
        {
            return;
        }

        this.borderOverlay = borderOverlay;
        setupShader();
    }

    /**
     * The width changes both radii and the image inset, so the whole setup is redone.
     */
    public void setBorderWidth(int borderWidth)
    {
        if (borderWidth == this.borderWidth)
        {
            return;
        }

        this.borderWidth = borderWidth;
        setupShader();
    }

    public void setCircleBackgroundColor(@ColorInt int circleBackgroundColor)
    {
        if (circleBackgroundColor == this.circleBackgroundColor)
        {
            return;
        }

        this.circleBackgroundColor = circleBackgroundColor;

        circleBackgroundPaint.setColor(circleBackgroundColor);
        invalidate();
    }

    public void setCircleBackgroundColorResource(@ColorRes int circleBackgroundRes)
    {
        setCircleBackgroundColor(getContext().getResources().getColor(circleBackgroundRes));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // Compares references, so a different but equal filter instance is still applied.
        if (colorFilter == this.colorFilter)
        {
            return;
        }

        this.colorFilter = colorFilter;
        updateColorFilter();
        invalidate();
    }

    public void setDisableCircularTransformation(boolean disableCircularTransformation)
    {
        if (this.disableCircularTransformation == disableCircularTransformation)
        {
            return;
        }

        this.disableCircularTransformation = disableCircularTransformation;

        // Rebuilds or drops the bitmap according to the new flag.
        reloadBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // The superclass stores the drawable first, and reloadBitmap then reads it back through
        // getDrawable. The three setters below follow the same order.
        super.setImageBitmap(bitmap);
        reloadBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        reloadBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId)
    {
        super.setImageResource(resId);
        reloadBitmap();
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        reloadBitmap();
    }

    /**
     * An overload that takes OnCircleClickListener, separate from View.setOnClickListener; it only
     * stores the reference.
     */
    public void setOnClickListener(OnCircleClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        // Padding changes the square bounds, so the shader geometry is rebuilt.
        super.setPadding(left, top, right, bottom);

        setupShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom)
    {
        super.setPaddingRelative(start, top, end, bottom);

        setupShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        // Passing CENTER_CROP is a no-op, and anything else throws.
        if (scaleType != SCALE_TYPE)
        {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public void setText(CharSequence text)
    {
        // null clears the text; postInvalidate lets this be called from a thread other than the UI
        // thread.
        this.text = text == null ? null : text.toString();
        postInvalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class CircleOutlineProvider extends ViewOutlineProvider
    {
        @Override
        public void getOutline(View view, Outline outline)
        {
            Rect bounds = new Rect();

            // The bounds are rounded outward to whole pixels, and a corner radius of half the
            // width makes the outline a circle. Before the first setup the bounds are empty and so
            // is the outline.
            outerBounds.roundOut(bounds);
            outline.setRoundRect(bounds, bounds.width() / 2f);
        }
    }

    public interface OnCircleClickListener
    {

    }

}
