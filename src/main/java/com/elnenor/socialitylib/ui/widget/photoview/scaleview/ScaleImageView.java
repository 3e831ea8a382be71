/*
 * Shows one bitmap fitted to the view width, and lets the user pan it with one finger and
 * pinch-zoom it with two. setImageBitmap stores the bitmap and calls resetTransform. onMeasure
 * records the view size and calls fitImage, which builds an ImageInfo holding a base scale and
 * centering offsets. The user's zoom and pan live in currentState. onTouchEvent updates
 * currentState, clamps the scale between minScale and maxScale, clamps the offsets to bounds
 * derived from the scaled image size, and then invalidates. onDraw combines the centering offset,
 * the product of both scales and the user pan into one Matrix.
 */
package com.elnenor.socialitylib.ui.widget.photoview.scaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ScaleImageView extends View
{


	public ScaleImageView( Context context )
	{
		super( context );
		initStates();
	}

	public ScaleImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initStates();
	}

	public ScaleImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		initStates();
	}


	/**
	 * Fitted layout of the current bitmap, rebuilt by fitImage on every measure and reset. While
	 * it is null or its bitmap is recycled, drawing and touch handling do nothing.
	 */
	private ImageInfo imageInfo;

	public class ImageInfo
	{
		private Bitmap bitmap;
		private int width;
		private int height;
		private int centerX;
		private int centerY;
		/**
		 * Base scale that makes the bitmap fill the view width; the user's zoom multiplies it.
		 */
		private float scale = 1;
		/**
		 * These offsets center the unscaled bitmap in the view, and scaling then happens around
		 * the view center.
		 */
		private int offsetX;
		private int offsetY;
	}

	public static interface OnScaleListener
	{
		public void onScaleChanged( float currentScale );
	}


	private void initStates()
	{
		startState = new Transform();
		currentState = new Transform();
	}

	private Transform startState;
	private Transform currentState;

	/**
	 * User zoom and pan on top of the fitted layout. Offsets are in view pixels because they are
	 * applied after scaling.
	 */
	public class Transform
	{
		int offsetX = 0;
		int offsetY = 0;
		float scale = 1;
	}

	private Bitmap bitmap;

	private int containerWidth;
	private int containerHeight;
	private int baseWidth;
	private int baseHeight;

	private int viewWidth;
	private int viewHeight;

	private final float maxScale = 10;


	private OnScaleListener scaleListener;


	/**
	 * Under EXACTLY this returns the spec size. Otherwise it returns the bitmap width plus
	 * horizontal padding, capped at the spec size only under AT_MOST. Example: a 400 px bitmap
	 * with 16 px padding on each side gives 432 under UNSPECIFIED and 300 under AT_MOST 300.
	 */
	private int measureWidth( int widthMeasureSpec )
	{
		int preferred = 0;

		int specMode = MeasureSpec.getMode( widthMeasureSpec );
		int specSize = MeasureSpec.getSize( widthMeasureSpec );

		if( specMode != MeasureSpec.EXACTLY )
		{

			if( bitmap != null && !bitmap.isRecycled() )
			{
				preferred = bitmap.getWidth();
			}


			preferred += getPaddingLeft() + getPaddingRight();

			if( specMode == MeasureSpec.AT_MOST )
			{
				preferred = Math.min( preferred, specSize );
			}
		}
		else
		{

			preferred = specSize;
		}

		return preferred;
	}

	/**
	 * Same rule as measureWidth, using the bitmap height and vertical padding.
	 */
	private int measureHeight( int heightMeasureSpec )
	{
		int preferred = 0;

		int specMode = MeasureSpec.getMode( heightMeasureSpec );
		int specSize = MeasureSpec.getSize( heightMeasureSpec );

		if( specMode != MeasureSpec.EXACTLY )
		{

			if( bitmap != null && !bitmap.isRecycled() )
			{
				preferred = bitmap.getHeight();
			}


			preferred += getPaddingTop() + getPaddingBottom();

			if( specMode == MeasureSpec.AT_MOST )
			{
				preferred = Math.min( preferred, specSize );
			}
		}
		else
		{

			preferred = specSize;
		}

		return preferred;
	}


	/**
	 * Both scale factors come out at about viewWidth / width, because baseWidth is viewWidth and
	 * baseHeight keeps the bitmap's aspect ratio. Example: a 400x800 bitmap in a view 1080 px wide
	 * gives aspectRatio 2, a base of 1080x2160 and a scale of 2.7. offsetX = (1080 - 400) / 2 =
	 * 340 centers the unscaled bitmap.
	 */
	private void fitImage()
	{
		if( bitmap != null && !bitmap.isRecycled() )
		{
			Log.v( "clipviewv2", "viewWidth--->" + viewWidth );
			Log.v( "clipviewv2", "viewHeight--->" + viewHeight );
			imageInfo = new ImageInfo();
			imageInfo.bitmap = bitmap;
			imageInfo.width = imageInfo.bitmap.getWidth();
			imageInfo.height = imageInfo.bitmap.getHeight();
			imageInfo.centerX = imageInfo.width / 2;
			imageInfo.centerY = imageInfo.height / 2;

			aspectRatio = imageInfo.height * 1f / imageInfo.width;

			containerWidth = viewWidth;

			containerHeight = (int) ( containerWidth * aspectRatio );

			baseWidth = containerWidth;
			baseHeight = containerHeight;

			float scaleX = ( baseWidth * 1f ) / imageInfo.width;
			float scaleY = ( baseHeight * 1f ) / imageInfo.height;

			imageInfo.scale = scaleX > scaleY ? scaleX : scaleY;


			imageInfo.offsetX = (int) ( ( viewWidth - imageInfo.width ) / 2f );
			imageInfo.offsetY = (int) ( ( viewHeight - imageInfo.height ) / 2f );

			// Dividing by the chosen scale makes minScale about 1, so pinching cannot shrink the
			// image below the fitted width. Truncating baseHeight can leave the Y term slightly
			// under 1, which is why the larger term is kept.
			float minScaleX = ( baseWidth * 1f ) / imageInfo.width / imageInfo.scale;
			float minScaleY = ( baseHeight * 1f ) / imageInfo.height / imageInfo.scale;

			minScale = minScaleX > minScaleY ? minScaleX : minScaleY;
		}
	}


	private int defaultWidth = 3;

	private int defaultHeight = 4;

	private float minScale = 1f;

	private float aspectRatio = 0.8f;

	/**
	 * 修复矩阵以适配控件
	 */
	public void resetTransform()
	{
		// Clears the user's zoom and pan before refitting, so the image returns to the fitted
		// width and is centered at the last measured size.
		currentState.scale = 1f;
		currentState.offsetX = 0;
		currentState.offsetY = 0;
		fitImage();
		invalidate();
	}


	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint();

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		canvas.save();
		// 画图片
		if( imageInfo != null && imageInfo.bitmap != null && !imageInfo.bitmap.isRecycled() )
		{
			// The order of steps matters. The first translate centers the unscaled bitmap.
			// postScale then applies the fitted scale times the user scale about the view center.
			// The last translate pans in view pixels, so the pan offsets are not scaled.
			matrix.reset();
			// 平移至中心
			matrix.postTranslate( imageInfo.offsetX, imageInfo.offsetY );

			// 缩放
			matrix.postScale( imageInfo.scale * currentState.scale, imageInfo.scale * currentState.scale, viewWidth / 2, viewHeight / 2f );


			matrix.postTranslate( currentState.offsetX, currentState.offsetY );


			paint.reset();
			paint.setFilterBitmap( true );
			paint.setAntiAlias( true );

			canvas.drawBitmap( imageInfo.bitmap, matrix, paint );
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// Measuring also refits the bitmap, because fitImage depends on viewWidth and viewHeight.
		// A bitmap set before the first measure is fitted here, and currentState survives the
		// refit.
		int w = measureWidth( widthMeasureSpec );
		int h = measureHeight( heightMeasureSpec );
		viewWidth = w;
		viewHeight = h;
		if( defaultWidth == 0 )
		{
			defaultWidth = w;
		}
		if( defaultHeight == 0 )
		{
			defaultHeight = h;
		}
		fitImage();
		setMeasuredDimension( w, h );
	}

	private float firstPointerX;
	private float firstPointerY;

	private float secondPointerX;
	private float secondPointerY;

	private float midpointX;
	private float midpointY;

	private float lastTouchX;
	private float lastTouchY;

	/**
	 * Snapshot of currentState taken when the second finger goes down. Each pinch move is computed
	 * from this snapshot, not from the previous move.
	 */
	private float savedScale;
	private int savedOffsetX;
	private int savedOffsetY;


	/**
	 * 根据两个点的坐标计算两指距离的比例
	 *
	 * @param x1 点1的x
	 * @param y1 点1的y
	 * @param x2 点2的x
	 * @param y2 点2的y
	 * @return 比例
	 */
	private float computeSpanRatio( float x1, float y1, float x2, float y2 )
	{

		// 计算最开始两指的距离
		float xInit = firstPointerX - secondPointerX;
		float yInit = firstPointerY - secondPointerY;
		float spanInit = (float) Math.sqrt( xInit * xInit + yInit * yInit );

		// 本次两指的距离
		float spanX = x1 - x2;
		// Example: fingers that started 200 px apart and are now 300 px apart give a ratio of 1.5.
		// The arguments are the current positions, and the starting positions come from the
		// fields.
		float spanY = y1 - y2;
		float span = (float) Math.sqrt( spanX * spanX + spanY * spanY );

		//本次距离与最开始距离的比例
		return span / spanInit;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Returning true here and at the end of the method keeps the gesture delivered to this
		// view. Without a true result on ACTION_DOWN, later events would not arrive.
		if( imageInfo == null || imageInfo.bitmap == null || imageInfo.bitmap.isRecycled() )
		{
			return true;
		}
		final int action = event.getActionMasked();
		switch( action )
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				dragging = true;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Only pointers 0 and 1 are tracked. The snapshot taken here makes each pinch
				// relative to this moment, so pinching after an earlier zoom multiplies the
				// existing scale.
				firstPointerX = event.getX( 0 );
				firstPointerY = event.getY( 0 );

				secondPointerX = event.getX( 1 );
				secondPointerY = event.getY( 1 );

				// 两指的中心点
				midpointX = ( firstPointerX + secondPointerX ) / 2;
				midpointY = ( firstPointerY + secondPointerY ) / 2;

				savedScale = currentState.scale;
				savedOffsetX = currentState.offsetX;
				savedOffsetY = currentState.offsetY;
				break;

			case MotionEvent.ACTION_MOVE:
				if( event.getPointerCount() > 1 )
				{
					float spanRatio = computeSpanRatio( event.getX( 0 ), event.getY( 0 ), event.getX( 1 ), event.getY( 1 ) );

					// 由此计算scale
					currentState.scale = savedScale * spanRatio;

					// Example: savedScale 2 and a spanRatio of 1.5 give 3. A ratio of 0.3 gives
					// 0.6, which is raised to minScale.
					if( currentState.scale < minScale )
					{
						currentState.scale = minScale;
					}

					if( currentState.scale > maxScale )
					{
						currentState.scale = maxScale;
					}


					// follow the movement of the fingers' midpoint and scale around the initial midpoint
					float offsetX = savedOffsetX + ( event.getX( 0 ) + event.getX( 1 ) ) / 2 - midpointX + ( savedOffsetX + containerWidth / 2 - midpointX ) * ( spanRatio - 1 );
					float offsetY = savedOffsetY + ( event.getY( 0 ) + event.getY( 1 ) ) / 2 - midpointY + ( savedOffsetY + viewHeight / 2f - midpointY ) * ( spanRatio - 1 );

					// The last term keeps the point under the starting midpoint under the fingers
					// while scaling about the view center. Example: saved offset 0, center 540,
					// midpoint 340 and ratio 2 give 200. The point at -200 from center scales to
					// -400, and the shift of 200 brings it back to 340.
					currentState.offsetX = (int) offsetX;
					currentState.offsetY = (int) offsetY;

					// Each bound is half the difference between the scaled image and the base
					// size, so the image can pan until its edge meets the base edge. Example: a
					// scaled width of 2160 against a base of 1080 allows ±540. At user scale 1
					// both bounds are about 0.
					int boundX = (int) Math.abs( ( baseWidth - imageInfo.width * imageInfo.scale * currentState.scale ) / 2 );
					int boundY = (int) Math.abs( ( baseHeight - imageInfo.height * imageInfo.scale * currentState.scale ) / 2 );

					if( currentState.offsetX < -boundX )
					{
						currentState.offsetX = -boundX;
					}

					if( currentState.offsetX > boundX )
					{
						currentState.offsetX = boundX;
					}

					if( currentState.offsetY < -boundY )
					{
						currentState.offsetY = -boundY;
					}

					if( currentState.offsetY > boundY )
					{
						currentState.offsetY = boundY;
					}

					// The listener hears only pinch changes; panning and resetTransform do not
					// call it.
					if( scaleListener != null )
					{
						scaleListener.onScaleChanged( currentState.scale );
					}
					invalidate();

				}
				else
				{
					// dragging is set only by ACTION_DOWN and cleared when any finger lifts. So
					// after a pinch, the remaining finger does not pan from a stale lastTouch
					// position.
					if( dragging )
					{
						// lastTouch advances only by the whole pixels applied, so each step adds
						// the new delta and fractions carry over to the next move.
						int dx = (int) ( event.getX() - lastTouchX );
						int dy = (int) ( event.getY() - lastTouchY );
						currentState.offsetX += dx;
						currentState.offsetY += dy;
						// Same clamp as in the pinch branch, computed from the current scale.
						int boundX = (int) Math.abs( ( baseWidth - imageInfo.width * imageInfo.scale * currentState.scale ) / 2 );
						int boundY = (int) Math.abs( ( baseHeight - imageInfo.height * imageInfo.scale * currentState.scale ) / 2 );
						if( currentState.offsetX < -boundX )
						{
							currentState.offsetX = -boundX;
						}

						if( currentState.offsetX > boundX )
						{
							currentState.offsetX = boundX;
						}
						if( currentState.offsetY < -boundY )
						{
							currentState.offsetY = -boundY;
						}

						if( currentState.offsetY > boundY )
						{
							currentState.offsetY = boundY;
						}
						lastTouchX += dx;
						lastTouchY += dy;
						invalidate();
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				dragging = false;
				break;

			case MotionEvent.ACTION_UP:
				dragging = false;
				break;
		}
		return true;
	}


	/**
	 * A null bitmap is ignored and the current one stays. Any other bitmap resets zoom and pan,
	 * and the replaced bitmap is not recycled here.
	 */
	public void setImageBitmap( Bitmap b )
	{
		if( b != null )
		{
			bitmap = b;
			resetTransform();
		}
	}


	boolean dragging = false;


	/**
	 * Keeps one listener; each call replaces the previous one.
	 */
	public void setOnStateChangedListener( OnScaleListener l )
	{
		scaleListener = l;
	}
}
