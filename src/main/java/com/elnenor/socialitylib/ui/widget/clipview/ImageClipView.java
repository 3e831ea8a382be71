/*
 * Shows a bitmap inside a centred clip rectangle, lets the user pan it with one finger and
 * pinch-zoom it with two, and can render the chosen crop into a new bitmap. Measuring sets the
 * view size and, once, a base size. layoutImage turns these and the mode into a clip rectangle, a
 * content size and the image's fit scale and centring offset in ImageState. onDraw and
 * createClipBitmap both combine that fit with the user's zoom and pan from clipParams in a shared
 * Matrix. Touch handling changes clipParams, clamps the pan against the content size and reports
 * scale changes to the listener.
 */
package com.elnenor.socialitylib.ui.widget.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ImageClipView extends View
{
	/**
	 * Bounds for pinch zoom. The value multiplies the fit scale, so 1.0 shows the image at its
	 * layout fit and zooming out further is not possible.
	 */
	private final float maxScale = 10.0F;
	private final float minScale = 1.0f;

	private OnStateChangedListener stateListener;

	private int viewWidth;
	private int viewHeight;
	/**
	 * Size of the centred clip rectangle in view pixels, recomputed by layoutImage from the view
	 * size.
	 */
	private int clipWidth;
	private int clipHeight;

	/**
	 * Recorded only while still 0, so after the first non-zero measure they keep that size. The
	 * non-1 mode uses them as the fixed aspect ratio.
	 */
	private int baseWidth;
	private int baseHeight;

	/**
	 * Starts equal to the clip size. In mode 1 a pinch grows it with the zoom, capped at the view
	 * size, and it bounds the pan and scales offsets into the output bitmap.
	 */
	private int contentWidth;
	private int contentHeight;

	//mode图片裁剪方式
	//mode==1  按图片比例裁剪
	//其他值   按视图初始比例裁剪
	public class ClipParams {
		/**
		 * Offsets are a pan in view pixels applied after scaling. scale is the user zoom on top of
		 * ImageState.scale.
		 */
		int offsetX = 0;
		int offsetY = 0;
		float scale = 1.0f;
		int mode = 1;

		/**
		 * Returns a separate object holding only primitives, so callers of getClipParams cannot
		 * change the view's state through it.
		 */
		public ClipParams copy() {
			ClipParams params = new ClipParams();
			params.offsetX = this.offsetX;
			params.offsetY = this.offsetY;
			params.scale = this.scale;
			params.mode = this.mode;
			return params;
		}

		public void copyFrom(ClipParams params) {
			this.offsetX = params.offsetX;
			this.offsetY = params.offsetY;
			this.scale = params.scale;
			this.mode = params.mode;
		}
	}

	private ClipParams clipParams;

	private ClipParams backupParams;

	public class ImageState {
		/**
		 * Result of layoutImage: scale is the fit of the whole bitmap to the clip rectangle, and
		 * the offsets place the unscaled bitmap's centre on the clip centre.
		 */
		private Bitmap bitmap;
		private int width;
		private int height;
		private int halfWidth;
		private int halfHeight;

		//图片截取偏移量
		private int offsetX;
		private int offsetY;

		private float scale = 1.0f;
	}

	private ImageState imageState = null;

	private final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private final PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	private final PorterDuffXfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
	private final PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 1);

	//拖动操作获取原始位置
	float lastTouchX;
	float lastTouchY;

	//缩放两个点的原始位置
	float touchX0;
	float touchY0;
	float touchX1;
	float touchY1;
	/**
	 * Midpoint of the two fingers at ACTION_POINTER_DOWN. It is the pivot kept steady during the
	 * pinch.
	 */
	float midX;
	float midY;

	//缩放操作的原始缩放属性
	private float startScale;
	/**
	 * Pan captured when the second finger lands. Pinch offsets are computed from this and not
	 * accumulated per move.
	 */
	private int startOffsetX;
	private int startOffsetY;

	/**
	 * Shared by onDraw and createClipBitmap; each resets it before use.
	 */
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint();

	/**
	 * Set on ACTION_DOWN and cleared when any pointer lifts, so after a pinch the remaining finger
	 * does not pan until a new touch begins.
	 */
	boolean isDragging = false;

	//缩放比例计算
	//参数为第一个手指和第二个手指的当前实时坐标
	public float calcScaleRatio(float x0, float y0, float x1, float y1) {
		// Ratio of the current finger spacing to the spacing at pointer-down. For example, 100 px
		// at the start and 150 px now gives 1.5. A zero starting spacing yields infinity, which
		// the caller clamps to maxScale.
		float l0 = (float) Math.sqrt((touchX0 - touchX1) * (touchX0 - touchX1) + (touchY0 - touchY1) * (touchY0 - touchY1));
		float l1 = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
		return l1 / l0;
	}

	public ImageClipView(Context context)
	{
		// Each constructor ends in init so that clipParams exists before any setter or measure
		// runs.
		super(context);
		init();
	}

	public ImageClipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ImageClipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void reset() {
		// Clears zoom and pan but keeps the mode, then recomputes the fit from the current view
		// size. No listener call is made.
		clipParams.scale = 1.0f;
		clipParams.offsetX = 0;
		clipParams.offsetY = 0;
		layoutImage();
		invalidate();
	}

	public ClipParams getClipParams() {
		return clipParams.copy();
	}


	public Bitmap getProfileBmp() {
		Bitmap bmp = null;
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return null;
		}
		// The output's longer side equals the source's shorter side. For example, a 3000x2000
		// source gives size 2000, and createClipBitmap derives the other side.
		int resultSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		bmp = createClipBitmap(resultSize);
		return bmp;
	}

	//按照裁剪参数生成图片
	private Bitmap createClipBitmap(int size) {
		if (imageState.bitmap == null || imageState.bitmap.isRecycled()) {
			return null;
		}
		int bmpWidth = 0;
		int bmpHeight = 0;
		// In mode 1 the output follows the content aspect. For example, a 2000x3000 image, size
		// 2000 and content 400x600 give a 1333x2000 output.
		if (clipParams.mode == 1) {
			if(imageState.width < imageState.height)
			{
				bmpHeight = size;
				bmpWidth = contentWidth * size / contentHeight;
			}else {
				bmpWidth = size;
				bmpHeight = contentHeight * size / contentWidth;
			}
			Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			//图片居中偏移
			int offsetX = (int) Math.ceil((bmpWidth - imageState.width) / 2.0f);
			int offsetY = (int) Math.ceil((bmpHeight - imageState.height) / 2.0f);
			float scaleX = bmpWidth * 1.0f / imageState.width;
			float scaleY = bmpHeight * 1.0f / imageState.height;
			float scale = scaleX < scaleY ? scaleX : scaleY;

			matrix.reset();
			matrix.postTranslate(offsetX, offsetY);
			matrix.postScale(scale * clipParams.scale, scale * clipParams.scale, bmpWidth / 2, bmpHeight / 2);
			matrix.postTranslate((clipParams.offsetX * 1.0f * bmpWidth / contentWidth), (clipParams.offsetY * 1.0f * bmpHeight / contentHeight));

			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(imageState.bitmap, matrix, paint);
			return bmp;
		} else {
			// The output keeps the base aspect. For example, a base of 1080x1920 (ratio 0.5625)
			// and size 2000 give 1125x2000.
			float radio = baseWidth * 1.0f / baseHeight;
			if (radio > 1) {
				bmpWidth = size;
				bmpHeight = (int) (size / radio);
			} else {
				bmpHeight = size;
				bmpWidth = (int) (size * radio);
			}
		}
		Bitmap bmp = null;
		boolean result = false;
		// On OutOfMemoryError both sides are halved and retried, e.g. 1125x2000, then 562x1000,
		// then 281x500. If a side reaches 0, bmp stays null and null is returned.
		do {
			try {
				bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
				result = true;
			} catch (OutOfMemoryError error) {
				bmpWidth = bmpWidth / 2;
				bmpHeight = bmpHeight / 2;
				error.printStackTrace();
			}
		} while (!result && bmpWidth > 0 && bmpHeight > 0);

		if (bmp != null) {
			Canvas canvas = new Canvas(bmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			//图片居中偏移
			int offsetX = (int) ((bmpWidth - imageState.width) / 2.0f);
			int offsetY = (int) ((bmpHeight - imageState.height) / 2.0f);
			// The two extra pixels enlarge the scale slightly. Taking the larger ratio makes the
			// image cover the output, matching the cover fit of layoutImage for this mode.
			float scaleX = (bmpWidth + 2) * 1.0f / imageState.width;
			float scaleY = (bmpHeight + 2) * 1.0f / imageState.height;

			float scale = scaleX > scaleY ? scaleX : scaleY;

			matrix.reset();
			matrix.postTranslate(offsetX, offsetY);
			matrix.postScale(scale * clipParams.scale, scale * clipParams.scale, bmpWidth / 2, bmpHeight / 2);
			// The pan is rescaled by the clip size. In this mode touch never changes contentWidth,
			// so it equals the clip size.
			matrix.postTranslate(((clipParams.offsetX * 1.0f)  * bmpWidth / clipWidth) , (((clipParams.offsetY * 1.0f) ) * bmpHeight / clipHeight));

			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(imageState.bitmap, matrix, paint);
		}
		return bmp;
	}

	private void init() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		backupParams = new ClipParams();
		clipParams = new ClipParams();
	}

	private int measureHeight(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		// Without an exact size the view asks for the bitmap height plus padding, or padding alone
		// if there is no bitmap. AT_MOST caps it: a 3000 px bitmap with 20 px padding under
		// AT_MOST 1500 gives 1500. UNSPECIFIED leaves it uncapped.
		if (specMode != MeasureSpec.EXACTLY)
		{
			if (sourceBitmap == null || sourceBitmap.isRecycled())
			{
				result = getPaddingTop() + getPaddingBottom();
			} else
			{
				int padding = getPaddingTop() + getPaddingBottom();
				result = padding + sourceBitmap.getHeight();
			}
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		} else
		{
			result = specSize;
		}

		return result;
	}

	//根据约束条件测量长度
	private int measureWidth(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;

		// Mirrors measureHeight for the horizontal axis.
		if (specMode != MeasureSpec.EXACTLY)
		{
			if (sourceBitmap == null || sourceBitmap.isRecycled())
			{
				result = getPaddingLeft() + getPaddingRight();
			} else
			{
				int padding = getPaddingLeft() + getPaddingRight();
				result = padding + sourceBitmap.getWidth();
			}
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		} else
		{
			result = specSize;
		}
		return result;
	}
	private Bitmap sourceBitmap;

	public void setClipParams(ClipParams params) {
		// Copies the values, so the caller's object stays independent. Layout still recomputes the
		// fit from the view size, while the restored scale and pan are applied on top, and the
		// listener hears the restored scale.
		clipParams.copyFrom(params);
		backupParams.copyFrom(params);
		layoutImage();
		invalidate();
		if (this.stateListener != null) {
			this.stateListener.onScaleChanged(clipParams.scale);
		}
	}

	public void setImageBitmap(Bitmap bmp) {
		// A null bitmap is ignored and the current image is kept. A new bitmap drops any zoom and
		// pan.
		if (bmp != null) {
			sourceBitmap = bmp;
			reset();
		}
	}

	public void setMode(int mode) {
		// Changing the mode goes through reset, so zoom and pan are discarded.
		clipParams.mode = mode;
		reset();
	}

	//设置缩放状态变化监听
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.stateListener = listener;
	}

	//初始化图片参数
	private void layoutImage() {
		// With no usable bitmap imageState is left as it was (null at first), and onDraw and
		// onTouchEvent then skip the image.
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		if (clipParams.mode == 1) { //充满模式
			imageState = new ImageState();
			imageState.bitmap = sourceBitmap;
			imageState.width = imageState.bitmap.getWidth();
			imageState.height = imageState.bitmap.getHeight();
			imageState.halfWidth = imageState.width / 2;
			imageState.halfHeight = imageState.height / 2;

			// Fits a rectangle of the image's aspect into the view. A 1080x1500 view with a
			// 4000x3000 image gives 1080x810. A 3000x4000 image first gives 1125x1500, then the
			// width is capped to 1080 and the result is 1080x1440.
			if (imageState.width >= imageState.height) { //图片为横图
				clipWidth = viewWidth;
				clipHeight = (int) (clipWidth * 1.0f * imageState.height / imageState.width);
				if (clipHeight > viewHeight) {
					clipHeight = viewHeight;
					clipWidth = (int) (clipHeight * 1.0f * imageState.width / imageState.height);
				}
			} else { //图片为竖图
				clipHeight = viewHeight;
				clipWidth = (int) (clipHeight * 1.0f * imageState.width / imageState.height);
				if (clipWidth > viewWidth) {
					clipWidth = viewWidth;
					clipHeight = (int) (clipWidth * 1.0f * imageState.height / imageState.width);
				}
			}

			contentWidth = clipWidth;
			contentHeight = clipHeight;

			//计算图片初始缩放和偏移
			float scaleX = contentWidth * 1.0f / imageState.width;
			float scaleY = contentHeight * 1.0f / imageState.height;

			// The smaller ratio shows the whole image. In the 1080x810 example both ratios are
			// 0.27.
			imageState.scale = scaleX < scaleY ? scaleX : scaleY;

			//图片居中偏移
			imageState.offsetX = (int) ((clipWidth - imageState.width) / 2.0f);
			imageState.offsetY = (int) ((clipHeight - imageState.height - 2) / 2.0f);
		} else {
			imageState = new ImageState();
			imageState.bitmap = sourceBitmap;
			imageState.width = imageState.bitmap.getWidth();
			imageState.height = imageState.bitmap.getHeight();
			imageState.halfWidth = imageState.width / 2;
			imageState.halfHeight = imageState.height / 2;

			//计算图片初始缩放和偏移 保持初始视图比例
			float scaleX = viewWidth * 1.0f / baseWidth;
			float scaleY = viewHeight * 1.0f / baseHeight;
			float scale = Math.min(scaleX, scaleY);
			clipWidth = (int) (baseWidth * scale);
			clipHeight = (int) (clipWidth * 1.0f * baseHeight / baseWidth);

			contentWidth = clipWidth;
			contentHeight = clipHeight;

			scaleX = contentWidth * 1.0f / imageState.width;
			scaleY = contentHeight * 1.0f / imageState.height;

			// The larger ratio makes the image cover the clip rectangle, and onDraw's clipRect
			// cuts off the excess.
			imageState.scale = scaleX > scaleY ? scaleX : scaleY;

			//图片居中偏移
			imageState.offsetX = (int) ((clipWidth - imageState.width) / 2.0f);
			imageState.offsetY = (int) ((clipHeight - imageState.height - 2) / 2.0f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Mode 1 fills the whole view with light grey and does not clip, so an image zoomed past
		// the clip stays visible. Other modes draw only inside the centred clip rectangle.
		if (clipParams.mode == 1) {
			canvas.drawColor(0xfff0f0f0, PorterDuff.Mode.SRC_OVER);
		} else {
			canvas.clipRect(0 + (viewWidth - clipWidth) / 2.0f, 0 + (viewHeight - clipHeight) / 2.0f, clipWidth + ((viewWidth - clipWidth) / 2.0f), clipHeight + ((viewHeight - clipHeight) / 2.0f));

		}
		if (imageState != null && imageState.bitmap != null && !imageState.bitmap.isRecycled()) {
			// Order matters: centre the bitmap in clip coordinates, scale by fit times zoom around
			// the clip centre, then move the clip to the view centre and add the pan. With zoom 1,
			// a 4000x3000 image in a 1080x810 clip maps its corner (0,0) to about (0,0).
			matrix.reset();
			matrix.postTranslate(imageState.offsetX, imageState.offsetY);
			matrix.postScale(clipParams.scale * imageState.scale, clipParams.scale * imageState.scale, clipWidth / 2.0f, clipHeight / 2.0f);
			matrix.postTranslate((viewWidth - clipWidth) / 2.0f + clipParams.offsetX, (viewHeight - clipHeight) / 2.0f + clipParams.offsetY);

			paint.reset();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			//绘制默认图片
			canvas.drawBitmap(imageState.bitmap, matrix, paint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);
		viewWidth = w;
		viewHeight = h;
		//仅首次测量时记录基准尺寸
		if (baseWidth == 0) {
			baseWidth = w;
		}

		if (baseHeight == 0) {
			baseHeight = h;
		}
		layoutImage();
		setMeasuredDimension(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Events are consumed even without an image, so the gesture stream keeps coming here.
		if (imageState == null || imageState.bitmap == null || imageState.bitmap.isRecycled()) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {//双点触摸时进行缩放操作
					//计算缩放比例 和 最终缩放点中点的偏移量
					float scaleRatio = calcScaleRatio(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					// The zoom is relative to the scale at pointer-down and is clamped to [1, 10].
					clipParams.scale = startScale * scaleRatio;

					if (clipParams.scale < minScale) {
						clipParams.scale = minScale;
					}

					if (clipParams.scale > maxScale) {
						clipParams.scale = maxScale;
					}
					Log.d("clipView", "scale--->" + clipParams.scale);

					if (clipParams.mode == 1) { //内容区域不超过视图
						// Both the zoomed clip and the view cap each content side. At zoom 2 a
						// 1080-wide clip gives content 1080 in a 1080 view.
						contentWidth = (int) (clipWidth * clipParams.scale) < viewWidth ? (int) (clipWidth * clipParams.scale) : viewWidth;
						contentHeight = (int) (clipHeight * clipParams.scale) < viewHeight ? (int) (clipHeight * clipParams.scale) : viewHeight;
					}


					//计算所需的偏移量缩放点居中
					float fixX = (startOffsetX + (viewWidth - clipWidth) / 2.0f + (clipWidth / 2.0f) - midX) * (scaleRatio - 1);
					float fixY = (startOffsetY + (viewHeight - clipHeight) / 2.0f + (clipHeight / 2.0f) - midY) * (scaleRatio - 1);

					this.clipParams.offsetX = (int) (startOffsetX + (((event.getX(0) + event.getX(1)) / 2) - midX) + fixX);
					this.clipParams.offsetY = (int) (startOffsetY + (((event.getY(0) + event.getY(1)) / 2) - midY) + fixY);

					// The pan limit is half the gap between content and drawn image. Content 1080
					// and an image drawn 2160 wide allow ±540, and zoom 1 allows 0.
					int offsetX = (int) Math.abs((contentWidth - (imageState.width * imageState.scale * clipParams.scale)) / 2.0f);
					int offsetY = (int) Math.abs((contentHeight - (imageState.height * imageState.scale * clipParams.scale)) / 2.0f);
					//提供偏移量范围限制
					if (this.clipParams.offsetX < -offsetX) {
						this.clipParams.offsetX = -offsetX;
					}

					if (this.clipParams.offsetX > offsetX) {
						this.clipParams.offsetX = offsetX;
					}

					if (this.clipParams.offsetY < -offsetY) {
						this.clipParams.offsetY = -offsetY;
					}

					if (this.clipParams.offsetY > offsetY) {
						this.clipParams.offsetY = offsetY;
					}
					if (this.stateListener != null) {
						this.stateListener.onScaleChanged(this.clipParams.scale);
					}
					invalidate();
				} else if (isDragging) {
					// Adds the finger movement since the last event. The compound assignment
					// truncates fractions to int.
					this.clipParams.offsetX += (event.getX() - lastTouchX);
					this.clipParams.offsetY += (event.getY() - lastTouchY);
					int offsetX = (int) Math.abs((contentWidth - (imageState.width * imageState.scale * clipParams.scale)) / 2.0f);
					int offsetY = (int) Math.abs((contentHeight - (imageState.height * imageState.scale * clipParams.scale)) / 2.0f);

					//提供偏移量范围限制
					if (this.clipParams.offsetX < -offsetX) {
						this.clipParams.offsetX = -offsetX;
					}

					if (this.clipParams.offsetX > offsetX) {
						this.clipParams.offsetX = offsetX;
					}

					if (this.clipParams.offsetY < -offsetY) {
						this.clipParams.offsetY = -offsetY;
					}

					if (this.clipParams.offsetY > offsetY) {
						this.clipParams.offsetY = offsetY;
					}

					lastTouchX = event.getX();
					lastTouchY = event.getY();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				isDragging = true;

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Snapshots pointers 0 and 1 with the current scale and pan. Each later pinch move
				// is computed from this snapshot, and another pointer-down takes a new one.
				touchX0 = event.getX(0);
				touchY0 = event.getY(0);
				touchX1 = event.getX(1);
				touchY1 = event.getY(1);

				midX = (touchX0 + touchX1) / 2;
				midY = (touchY0 + touchY1) / 2;
				startScale = this.clipParams.scale;
				startOffsetX = this.clipParams.offsetX;
				startOffsetY = this.clipParams.offsetY;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isDragging = false;
				break;
			case MotionEvent.ACTION_UP:
				isDragging = false;
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Receives the user zoom after pinch moves and after setClipParams.
	 */
	public interface OnStateChangedListener {
		void onScaleChanged(float scale);
	}
}
