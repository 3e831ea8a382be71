/*
 * Draws its image clipped to a circle, scaled like center-crop, with an optional stroked ring
 * around it. Each image setter turns the image into a Bitmap and calls updateShader. updateShader
 * builds a BitmapShader, works out the ring and image radii from the view size, and calls
 * updateShaderMatrix to scale and centre the bitmap in drawableRect. isReady and setupPending put
 * off that work until init has read the border attributes. Until then, setters reached from the
 * superclass constructor only mark setupPending, and setup applies it. onSizeChanged rebuilds
 * everything because both radii depend on the view's width and height.
 */
package com.elnenor.datingwalletlib.certification.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.wallet.resources.StyleableAttrs;

public class CircleImageView extends AppCompatImageView {

   private static final String TAG = CircleImageView.class.getSimpleName();
   /**
    * Full view bounds; the ring radius is measured from this rectangle.
    */
   private final RectF borderRect = new RectF();
   /**
    * When true, the image fills the whole view and the ring is drawn over its edge instead of
    * shrinking it.
    */
   private boolean borderOverlay;
   /**
    * Set only by setup; until then updateShader defers its work, because the paints and border
    * values may not be ready.
    */
   private boolean isReady;
   private boolean setupPending;
   private int borderColor ;
   private int borderWidth ;
   private final Paint imagePaint ;
   private final Paint borderPaint ;
   private final Matrix shaderMatrix ;
   /**
    * Area the bitmap is fitted into: borderRect, inset by borderWidth on every side unless
    * borderOverlay is set.
    */
   private final RectF drawableRect ;
   private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

   private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
   private Bitmap bitmap;
   private BitmapShader shader;
   private int bitmapWidth;
   private int bitmapHeight;
   private float circleRadius;
   private float borderRadius;
   private ColorFilter colorFilter;

   public CircleImageView(Context context) {
      this(context, null);
   }

   public CircleImageView(Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // The same default that init() uses for borderColor.
      this.borderColor = Color.BLACK;
      this.borderWidth = 0;
      // Anti-aliasing smooths the circle edges.
      this.imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.shaderMatrix = new Matrix();
      this.drawableRect = new RectF();
      this.init(context, attrs);
   }

   /**
    * Returns a BitmapDrawable's own bitmap unchanged; any other drawable is rendered into a new
    * ARGB_8888 bitmap. A ColorDrawable, or a drawable with no intrinsic size, gets a 2x2 bitmap,
    * which the shader matrix then stretches to fill the circle. Null input, or running out of
    * memory, gives null, and updateShader then leaves the previous shader in place.
    */
   private Bitmap getBitmapFromDrawable(Drawable drawable) {
      if (drawable == null) {
         return null;
      } else if (drawable instanceof BitmapDrawable) {
         return ((BitmapDrawable) drawable).getBitmap();
      } else {
         try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
               bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
               bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas, or the drawable paints only part of the bitmap (or
            // none of it).
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            Log.i(TAG, "getBitmapFromDrawable: " + canvas.getWidth() + "  canvas  :" + canvas.getHeight());
            Log.i(TAG, "getBitmapFromDrawable: " + bitmap.getWidth() + "  bitmap  :" + bitmap.getHeight());
            drawable.draw(canvas);
            return bitmap;
         } catch (OutOfMemoryError error) {
            return null;
         }
      }
   }

   private void setup() {
      // Calls super directly because the overridden setScaleType only validates and never applies
      // the type.
      super.setScaleType(SCALE_TYPE);
      this.isReady = true;
      // Applies any image set before init finished, such as a src attribute loaded by the
      // superclass constructor.
      if (this.setupPending) {
         this.updateShader();
         this.setupPending = false;
      }

   }

   private void init(Context context, AttributeSet attrs) {
      // Reads the border width (0 if absent, which draws no ring), the border colour (black if
      // absent) and the overlay flag (false if absent), then recycles the array before setup.
      TypedArray styleable = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleImageViewStyleable);
      this.borderWidth = styleable.getDimensionPixelSize(StyleableAttrs.borderWidthAttr, 0);
      this.borderColor = styleable.getColor(StyleableAttrs.borderColorAttr, Color.BLACK);
      this.borderOverlay = styleable.getBoolean(StyleableAttrs.borderOverlayAttr, false);
      styleable.recycle();
      this.setup();
   }

   private void updateShader() {
      // Setters can run before init finishes, while the final Paint fields are still null;
      // deferring here keeps them from being touched.
      if (!this.isReady) {
         this.setupPending = true;
      } else if (this.bitmap != null) {
         Shader.TileMode tileMode = Shader.TileMode.CLAMP;
         this.shader = new BitmapShader(this.bitmap, tileMode, tileMode);
         this.imagePaint.setShader(this.shader);
         this.borderPaint.setColor(this.borderColor);
         this.borderPaint.setStrokeWidth(this.borderWidth);
         this.borderPaint.setStyle(Paint.Style.STROKE);
         this.bitmapWidth = this.bitmap.getWidth();
         this.bitmapHeight = this.bitmap.getHeight();
         this.borderRect.set(0.0F, 0.0F, this.getWidth(), this.getHeight());
         // The stroke is centred on its radius, so subtracting the width keeps the ring inside the
         // view. For example, a 100x100 view with borderWidth 4 gives (100-4)/2 = 48, and the ring
         // spans radii 46 to 50.
         this.borderRadius = Math.min((this.borderRect.width() - (float) this.borderWidth) / 2.0F, (this.borderRect.height() - (float) this.borderWidth) / 2.0F);
         this.drawableRect.set(this.borderRect);
         if (!this.borderOverlay) {
            this.drawableRect.inset((float) this.borderWidth, (float) this.borderWidth);
         }

         // With the same 100x100 view and width 4, drawableRect is 92x92, so the image radius is
         // 46 and meets the ring's inner edge. With overlay it would be 50, under the ring.
         this.circleRadius = Math.min(this.drawableRect.width() / 2.0F, this.drawableRect.height() / 2.0F);
         this.updateShaderMatrix();
         this.postInvalidate();
      }

   }

   /**
    * Scales the bitmap so it covers drawableRect on both axes. The overflowing axis is centred
    * with a rounded offset, and the result is shifted to drawableRect's corner. Example: a 200x100
    * bitmap in a 100x100 rect at (0,0) gives 200*100 > 100*100, so scale = 100/100 = 1 and dx =
    * (100-200)*0.5 = -50. Adding 0.5 and truncating toward zero gives a translation of -49.
    */
   private void updateShaderMatrix() {
      this.shaderMatrix.set(null);
      float dx = 0.0F;
      float scale = 0.0F;
      float dy;
      // Cross-multiplied aspect comparison avoids division: true when the bitmap is relatively
      // wider than the rect, so height decides the scale.
      if ((float) this.bitmapWidth * this.drawableRect.height() > this.drawableRect.width() * (float) this.bitmapHeight) {
         scale = this.drawableRect.height() / (float) this.bitmapHeight;
         dx = (this.drawableRect.width() - (float) this.bitmapWidth * scale) * 0.5F;
         dy = 0.0F;
      } else {
         scale = this.drawableRect.width() / (float) this.bitmapWidth;
         dy = (this.drawableRect.height() - (float) this.bitmapHeight * scale) * 0.5F;
      }

      this.shaderMatrix.setScale(scale, scale);
      this.shaderMatrix.postTranslate((float) ((int) (dx + 0.5F)) + this.drawableRect.left, (float) ((int) (dy + 0.5F)) + this.drawableRect.top);
      this.shader.setLocalMatrix(this.shaderMatrix);
   }

   public ScaleType getScaleType() {
      return SCALE_TYPE;
   }

   /**
    * Both circles share the view's centre, computed with integer division. Nothing is drawn while
    * there is no drawable.
    */
   protected void onDraw(Canvas canvas) {
      if (this.getDrawable() == null) {
         return;
      }
      canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.circleRadius, this.imagePaint);
      if (this.borderWidth != 0) {
         canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.borderRadius, this.borderPaint);
      }
   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      updateShader();
   }

   /**
    * Only false is accepted, and even that is ignored; true throws.
    */
   public void setAdjustViewBounds(boolean adjustViewBounds) {
      if (adjustViewBounds) {
         throw new IllegalArgumentException("adjustViewBounds not supported.");
      }
   }

   /**
    * Skips work when the same filter reference is passed again. The filter affects only the image
    * paint, not the ring.
    */
   public void setColorFilter(ColorFilter cf) {
      if (cf == this.colorFilter) {
         return;
      }
      this.colorFilter = cf;
      this.imagePaint.setColorFilter(this.colorFilter);
      this.postInvalidate();
   }

   public void setImageBitmap(Bitmap bm) {
      super.setImageBitmap(bm);
      this.bitmap = bm;
      this.updateShader();
   }

   public void setImageDrawable(@Nullable Drawable drawable) {
      super.setImageDrawable(drawable);
      this.bitmap = this.getBitmapFromDrawable(drawable);
      this.updateShader();
   }

   public void setImageResource(int resId) {
      super.setImageResource(resId);
      this.bitmap = this.getBitmapFromDrawable(this.getDrawable());
      this.updateShader();
   }

   public void setImageURI(@Nullable Uri uri) {
      super.setImageURI(uri);
      this.bitmap = this.getBitmapFromDrawable(this.getDrawable());
      this.updateShader();
   }

   /**
    * Any type other than CENTER_CROP throws; CENTER_CROP itself is accepted without a call to
    * super.
    */
   public void setScaleType(ScaleType scaleType) {
      if (scaleType != SCALE_TYPE) {
         throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
      }
   }
}
