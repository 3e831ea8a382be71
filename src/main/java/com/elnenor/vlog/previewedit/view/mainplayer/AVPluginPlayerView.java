/*
 * Draws a bitmap center-cropped to a fixed aspect ratio and centers it in the view with bars on
 * the sides. A curFrame of exactly 0.5625 selects 9:16; any other value selects 16:9. onLayout
 * records the view size, and setBitmap triggers a redraw.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public final class AVPluginPlayerView extends View {
	private Bitmap bitmap;
	float viewHeight = 0.0F;
	float viewWidth = 0.0F;
	/**
	 * Acts only as a selector: exactly 0.5625 means 9:16, anything else means 16:9.
	 */
	float curFrame = 0.5625F;
	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();
	private Paint paint = new Paint();

	public AVPluginPlayerView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bitmapHeight = (float)this.bitmap.getHeight();
		float bitmapWidth = (float)this.bitmap.getWidth();
		float ratio = this.viewWidth / this.viewHeight;

		float srcOffset;
		float bitmapRatio;
		float dstOffset;
		// Example: a 1200x1600 view has ratio 0.75, which is above 0.5625. The frame then fills
		// the height, is 900 wide, and spans 150 to 1050.
		if(this.curFrame == 0.5625F) {
			if(ratio > this.curFrame) {
				this.dstRect.top = 0.0F;
				this.dstRect.bottom = this.viewHeight;
				this.dstRect.left = (this.viewWidth - this.viewHeight * 9.0F / 16.0F) / 2.0F;
				this.dstRect.right = this.viewWidth - (this.viewWidth - this.viewHeight * 9.0F / 16.0F) / 2.0F;
			} else {
				this.dstRect.left = 0.0F;
				this.dstRect.right = this.viewWidth;
				this.dstRect.top = (this.viewHeight - this.viewWidth * 16.0F / 9.0F) / 2.0F;
				this.dstRect.bottom = this.viewHeight - (this.viewHeight - this.viewWidth * 16.0F / 9.0F) / 2.0F;
			}

			// Example: a 1920x1080 bitmap gives a 9:16 crop 607.5 wide, so left is 656 and right
			// is 1263 after truncation.
			ratio = bitmapWidth / bitmapHeight;
			if(this.curFrame == 0.5625F) {
				if(ratio > 0.5625F) {
					this.srcRect.top = 0;
					this.srcRect.bottom = (int)bitmapHeight;
					ratio = bitmapWidth - bitmapHeight * 9.0F / 16.0F;
					this.srcRect.left = (int)(ratio / 2.0F);
					this.srcRect.right = (int)(bitmapWidth - ratio / 2.0F);
				} else {
					this.srcRect.left = 0;
					this.srcRect.right = (int)bitmapWidth;
					ratio = bitmapHeight - bitmapWidth * 16.0F / 9.0F;
					this.srcRect.top = (int)(ratio / 2.0F);
					this.srcRect.bottom = (int)(bitmapHeight - ratio / 2.0F);
				}
			}
		} else {
			// The 16:9 frame fills the height when the view is wider than 16:9, otherwise the
			// width.
			if(ratio > 1.7777778F) {
				this.dstRect.top = 0.0F;
				this.dstRect.bottom = this.viewHeight;
				dstOffset = this.viewWidth - this.viewHeight * 16.0F / 9.0F;
				this.dstRect.left = dstOffset / 2.0F;
				this.dstRect.right = this.viewWidth - dstOffset / 2.0F;
			} else {
				this.dstRect.left = 0.0F;
				this.dstRect.right = this.viewWidth;
				dstOffset = this.viewHeight - this.viewWidth * 9.0F / 16.0F;
				this.dstRect.top = dstOffset / 2.0F;
				this.dstRect.bottom = this.viewHeight - dstOffset / 2.0F;
			}

			// Crops the bitmap's excess width or height equally from both sides to reach 16:9.
			bitmapRatio = bitmapWidth / bitmapHeight;
			if(bitmapRatio > 1.7777778F) {
				this.srcRect.top = 0;
				this.srcRect.bottom = (int)bitmapHeight;
				srcOffset = bitmapWidth - bitmapHeight * 16.0F / 9.0F;
				this.srcRect.left = (int)(srcOffset / 2.0F);
				this.srcRect.right = (int)(bitmapWidth - srcOffset / 2.0F);
			} else {
				this.srcRect.left = 0;
				this.srcRect.right = (int)bitmapWidth;
				srcOffset = bitmapHeight - bitmapWidth * 9.0F / 16.0F;
				this.srcRect.top = (int)(srcOffset / 2.0F);
				this.srcRect.bottom = (int)(bitmapHeight - srcOffset / 2.0F);
			}
		}

		// Scales the cropped source region into the centered frame.
		canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size is only refreshed when the bounds actually change.
		if(changed) {
			this.viewHeight = (float)(bottom - top);
			this.viewWidth = (float)(right - left);
			this.invalidate();
		}

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.invalidate();
	}

	/**
	 * Does not invalidate, so the new ratio applies at the next draw.
	 */
	public void setCurFrame(float curFrame) {
		this.curFrame = curFrame;
	}
}
