/*
 * Draws a circular marker: a filled outer circle centered in the view, then an inner circle drawn
 * with SRC_IN blending so it paints only over pixels already on the canvas. The view always
 * measures itself to the width and height passed to the constructor.
 */
package com.elnenor.edit.widget.graffiti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.FileUtils2;

public class MyCircleView extends View{

	/**
	 * Both sizes are diameters; onDraw halves them, so an outerSize of 40 gives a circle of radius
	 * 20 around the view center.
	 */
	private int outerSize , outerColor ;
	private int innerSize , innerColor ;
	private boolean visible ;
	private Paint paint = new Paint() ;
	
	private int viewWidth , viewHeight ;

	public MyCircleView(Context context , int w , int h , boolean visible , int outerSize , int outerColor , int innerSize , int innerColor) {
		super(context);
		this.viewWidth = w ;
		this.viewHeight = h ;
		this.visible = visible ;
		this.outerSize = outerSize ;
		this.outerColor = outerColor ;
		this.innerSize = innerSize ;
		this.innerColor = innerColor ;
		FileUtils2.prepareView(this) ;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT) ;
		
		paint.reset() ;
		paint.setColor(this.outerColor) ;
		paint.setAntiAlias(true) ;
		canvas.drawCircle(viewWidth / 2f, viewHeight / 2f , this.outerSize / 2f , paint) ;
		
		paint.reset() ;
		paint.setAntiAlias(true) ;
		if(!this.visible){
			paint.setAlpha(0) ;
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)) ;
		// A zero innerSize skips the inner circle, leaving only the outer one.
		if(innerSize != 0){
			// When hidden, the alpha byte of innerColor is masked off, so the inner circle is
			// drawn fully transparent.
			paint.setColor(this.visible ? this.innerColor : (this.innerColor & 0x00FFFFFF)) ;
			canvas.drawCircle(viewWidth / 2f, viewHeight / 2f , this.innerSize / 2f , paint) ;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so layout parameters cannot resize this view.
		setMeasuredDimension(viewWidth ,viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	
}
