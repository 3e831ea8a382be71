/*
 * Draws a bitmap decoded from a drawable with a thin circular outline over it. The constructor
 * reads the border color, border width and image resource from the CircleBorder attributes and
 * keeps the defaults for any attribute that is absent. initDrawing then builds the stroke paint
 * and decodes the bitmap once. The view always measures DimenUtils.scaleWidth(142) on each side.
 * onSizeChanged works out the center and the bitmap's offset, and onDraw paints the bitmap first
 * and the circle over it.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

public class CircleBorder extends View {


	private int borderColor;
	private int borderWidth;
	private Paint paint;
	private int center;
	private int x;
	private Bitmap bitmap;
	private Matrix matrix;
	private int imageResId;

	public CircleBorder(Context context) {
		this(context, null);
	}

	public CircleBorder(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleBorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Only attributes present in attrs are visited by the loop. An absent attribute keeps the
		// default assigned before the loop.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CircleBorder, defStyleAttr, 0);
		borderColor = Color.parseColor("#19ffffff");
		borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
		imageResId = R.drawable.ic_register_man;
		int n = a.length();
		for (int i = 0; i < n; i++) {
			int index = a.getIndex(i);
			switch (index) {
				case R.styleable.CircleBorder_circle_border_color:
					borderColor = a.getColor(index, Color.parseColor("#19ffffff"));//默认白色,10%透明度
					break;
				case R.styleable.CircleBorder_circle_border_width:
					borderWidth = a.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()));
					break;
				case R.styleable.CircleBorder_sbd_image:
					imageResId = a.getResourceId(index,R.drawable.ic_register_man);
					break;
			}
		}
		a.recycle();
		initDrawing();
	}

	private void initDrawing() {
		// STROKE makes drawCircle paint only the ring, using the width and color already read from
		// attributes.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		// bitmap is decoded here, before any size change, because onSizeChanged and onDraw both
		// read it.
		bitmap = Utils.DecodeImage(getContext(), imageResId, -1, -1f, -1, -1);
		matrix = new Matrix();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored, so the view is square at this fixed size even if the
		// parent offers more or less space.
		int size = DimenUtils.scaleWidth(142);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		center = w / 2;
		// x is the offset that centers the bitmap across the width, and it is applied to both
		// axes. For example, a size of 142 with a 100 px wide bitmap gives a center of 71 and x =
		// 21. The vertical centering matches only when the bitmap is as tall as it is wide.
		x = center - (bitmap.getWidth()/2);
		matrix.postTranslate(x, x);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, matrix, null);

		// The stroke is centered on the radius, so insetting it by borderWidth plus 2 px keeps the
		// ring inside the view. With size 142 and a 1 px border, the radius is 71 - 1 - 2 = 68.
		canvas.drawCircle(center, center, center - borderWidth - 2, paint);
	}

}
