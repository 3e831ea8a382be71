/*
 * Keeps a list of effect items and draws each one through its transform matrix. For the selected
 * item it also draws an outline, control icons anchored at its corners, and, while a finger is
 * down, alignment guide lines. Touch input comes in through the inherited callbacks: onPress picks
 * plain drag or pivot mode, onDrag and onTouchMove apply move, rotate or scale, and onRelease
 * either handles a tap or pulls a dragged item back into the frame. Drawing and hit testing share
 * state: drawControls positions the icon shapes and sets the *Hit flags that onRelease later
 * checks. Selecting an item moves it to the end of effects, so it draws on top.
 */
package cn.garmevio.character.special_effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;

import cn.garmevio.character.CharacterGeometry;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.character.videotext.TextStyle;
import cn.garmevio.character.videotext.VideoTextItem;
import cn.garmevio.display.RelativeView;
import cn.garmevio.graphics.BitmapShape;
import cn.garmevio.graphics.Shape;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

import java.util.ArrayList;

public class BaseDrawView extends RelativeView
{
	/**
	 * Reports events to the owner. The view changes flip, selectedIndex and list order itself, but
	 * for delete and copy it only passes the index and leaves the list unchanged.
	 */
	public interface ControlCallback
	{
		void onEdit();
		void onFlipChanged(boolean isFlip);
		void onDeleteItem(int index);
		void onCopyItem(int index);
		//	单纯选择变化通知
		void onSelectionChanged(boolean isChange);
		//	下标改变通知
		void onIndexChanged(int index);
		/**
		 * Only scaleX is passed as the scale; scaleY is not reported.
		 */
		void onItemTransformed(SpecialEffectView2 item, float px, float py, float scale, float degree);
		//	操作结束
		void onTouchEnded();
		void onItemSelected(SpecialEffectView2 pendant);
		void onHandleSelected(int index, TextEffectInfo text);
	}

	//限制范围相对画面的比例
	public float borderScale = 0.25f;
	/**
	 * Resource ids for the control icons. loadBitmap turns an id of 0 into a null shape, which
	 * hides that icon and makes it untappable.
	 */
	public int editRes;	//编辑
	public int deleteRes = 0;	//删除
	public int rotateRes = 0;	//旋转
	public int copyRes = 0; //复制
	public int flipRes = 0; //翻转

	/**
	 * Icon shapes are placed at a selected-item corner on each drawControls pass, in logical
	 * coordinates, and keep that position until the next pass.
	 */
	protected BitmapShape editBitmap;	//编辑
	protected BitmapShape deleteBitmap; //删除
	protected BitmapShape rotateBitmap; //旋转
	protected BitmapShape copyBitmap; //复制
	protected BitmapShape flipBitmap; //翻转

	protected ControlCallback controlCallback;
	/**
	 * A value of -1 means nothing is selected. Every read checks the value against effects.size()
	 * first, because the list can change without this index being updated.
	 */
	protected int selectedIndex  = -1;
	/**
	 * List order is draw order, so the last element is drawn on top. All code here casts its
	 * elements to SpecialEffectView2.
	 */
	protected ArrayList<SpecialEffectView2> effects = new ArrayList<>();

	/**
	 * drawControls resets these flags and sets them only for icons it draws. onRelease needs both
	 * the flag and a positional hit, so an icon left at an old position cannot be tapped.
	 */
	protected boolean editHit = false;
	protected boolean selectHit = false;
	protected boolean deleteHit = false;
	protected boolean flipHit = false;
	protected boolean copyHit = false;
	protected boolean copyEnabled = true;

	/**
	 * moved starts false in onPress. It turns true after a drag of more than 20 px, or when a
	 * second finger lands. onRelease uses it to tell a tap from a drag.
	 */
	protected boolean moved = false;
	protected boolean touching = false;
	protected boolean scaling = false;

	/**
	 * View-space centre of the target, captured when the rotate icon is pressed. It is the pivot
	 * for the rotate or scale drag that follows.
	 */
	protected float downX;
	protected float downY;
	/**
	 * Time passed to getItemsAtTime in onRelease, so that only items active at that moment can be
	 * tapped.
	 */
	protected long touchTime;

	/**
	 * Scratch matrix shared by the corner, icon and item drawing code. fitPointsToScale needs it,
	 * and cornerBuffer, to still hold what getCorners or getCornerPoints just left there.
	 */
	protected Matrix tempMatrix = new Matrix();
	/**
	 * cornerBuffer holds unmapped corner input; cornerPoints holds the last mapped quad (A, D, C,
	 * B as x,y pairs).
	 */
	protected float[] cornerBuffer = new float[8];
	protected float[] cornerPoints = new float[8];

	protected Paint paint = new Paint();
	protected Path outlinePath = new Path();

	protected int rectColor = Color.WHITE;
	/**
	 * ARGB colour used for the dashed selection border.
	 */
	protected int dashColor = 0xfff5808e;

	/**
	 * When set: the copy icon is hidden, a tap on the edit icon is ignored, and tapping items
	 * reports them through onItemSelected or onHandleSelected instead of reselecting.
	 */
	protected boolean touchNoCancel = false; //选中item不取消


	/**
	 * onDrag returns before it sets moved. So with this flag on, a drag of any length still counts
	 * as a tap on release.
	 */
	protected boolean touchNoMove = false; //拖拽不起作用

	/**
	 * tmpPoint holds a corner in view space; tmpPoint2 holds the same point converted to logical
	 * space for icon placement.
	 */
	float[] tmpPoint = new float[2];
	float[] tmpPoint2 = new float[2];

	/**
	 * 0 enables press, drag and two-finger handling. Any other value makes onPress and onTouchDown
	 * do nothing. A value of -1 also makes onRelease only redraw; other non-zero values still run
	 * the tap logic.
	 */
	private int touchMode = 0;
	private boolean rotateEnable = true;
	private boolean tipLineEnable = true;
	private boolean drawRect = true;
	private boolean moveEnable = true;

	//region tip line features
	private boolean centerLineOnly = false;
	/**
	 * Dashed (10 on, 10 off) guide lines instead of solid ones.
	 */
	private boolean tipLineDotted = false;
	/**
	 * Snap tolerance in view pixels. A guide line shows only when the item centre is strictly
	 * closer than this to the guide.
	 */
	private float tipArea = 2.5f;

	/**
	 * Padding in px, from 19 dp and 7 dp, added around playMode 0 items horizontally and
	 * vertically when their corners are computed.
	 */
	private final int tipHalfWidth;
	private final int tipHalfHeight;
	//endregion

	public BaseDrawView(Context ctx, int supportWidth, int supportHeight)
	{
		// Tip padding is fixed at construction, from the display density at that time.
		super(ctx, supportWidth, supportHeight);

		tipHalfWidth = dpToPx(ctx, 19);
		tipHalfHeight = dpToPx(ctx ,7);
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive results to nearest. With density 2.5, 7 dp
	 * gives 17.5 + 0.5 = 18 px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * The line is drawn at the guide position, not at the item centre, and spans startX to stopX.
	 * The returned flag is ignored by every caller here.
	 */
	private boolean drawHorizontalTip(Canvas canvas, float y, float tip, float area, float startX, float stopX, boolean dotted) {
		boolean valid = Math.abs(y - tip) < area;

		if (valid) {
			drawDashLine(canvas, startX, tip, stopX, tip, dotted, paint);
		}
		return valid;
	}

	private void drawDashLine(Canvas canvas, float startX, float startY, float stopX, float stopY, boolean dotted, Paint paint) {
		// The path effect is cleared afterwards because paint is shared; otherwise later strokes
		// would inherit the dashes.
		paint.setPathEffect(dotted ? new DashPathEffect(new float[]{10, 10}, 0) : null);
		canvas.save();
		canvas.drawLine(startX, startY, stopX, stopY, paint);
		canvas.restore();
		paint.setPathEffect(null);
	}

	/**
	 * Vertical counterpart of drawHorizontalTip: compares x with the guide and draws a line from
	 * startY to stopY.
	 */
	private boolean drawVerticalTip(Canvas canvas, float x, float tip, float area, float startY, float stopY, boolean dotted) {
		boolean valid = Math.abs(x - tip) < area;

		if (valid) {
			drawDashLine(canvas, tip, startY, tip, stopY, dotted, paint);
		}
		return valid;
	}

	/**
	 * Snaps the angle, then moves the item so that its centre stays inside the frame bounds.
	 * Example of the snap: degree 5 or -3 becomes 0, and 355 becomes 360. The angle is not
	 * normalised first, so 725 stays as it is.
	 */
	protected void fitToFrame(BitmapShape item)
	{
		if(item == null) return;

		float angle = item.degree;
		float angleWeight = 7;

		//接近0°或360°时吸附
		if(Math.abs(angle) < angleWeight)
		{
			item.degree = 0;
		}
		else if(Math.abs(angle - 360) < angleWeight)
		{
			item.degree = 360;
		}

		// getCorners never reads its canvas argument, so a blank Canvas is enough here.
		Canvas canvas = new Canvas();
		float[] points = getCorners(canvas, item, false);
		// Item centre in view space, taken as the midpoint of opposite corners A and C.
		float cx = (points[0] + points[4]) / 2;
		float cy = (points[1] + points[5]) / 2;
		float editPadding;
		// The padding comes from the frame's longer side. With borderScale 0.25, width 1000,
		// height 600 and scaleX 1, editPadding is 250.
		if(shape.width > shape.height) {
			editPadding = borderScale * shape.width * shape.scaleX;
		}else{
			float tmp = borderScale * shape.height;
			editPadding = shape.scaleY * tmp;
		}

		//以画面范围作为限制，item的中心不能超出该范围
		float halfW = shape.scaleX * shape.centerX;
		// The limits are the frame's scaled extent around its own centre. The item centre must
		// stay between minx..maxx and miny..maxy.
		float halfH = shape.scaleY * shape.centerY;
		float minx = shape.x + shape.centerX - halfW;
		float miny = shape.y + shape.centerY - halfH;
		float maxx = shape.x + shape.centerX + halfW;
		float maxy = shape.y + shape.centerY + halfH;

		// Half of each on-screen side of the item. If a half-side is larger than editPadding, the
		// limits grow by the excess. Example: w 400 and padding 250 widen both x limits by 150.
		float w = MathUtils2.distance(points[0] - points[2],points[1] - points[3]) / 2;
		float h = MathUtils2.distance(points[0] - points[6],points[1] - points[7]) / 2;
		float diff;
		if(w > editPadding){
			diff = w - editPadding;
			minx -= diff;
			maxx += diff;
		}
		if(h > editPadding){
			diff = h - editPadding;
			miny -= diff;
			maxy += diff;
		}

		// Halving again gives a quarter side. An item pushed back in lands with its centre a
		// quarter side inside the limit.
		w /= 2;
		h /= 2;

		float[] rects1 = new float[]{minx, miny, maxx, maxy};
		// Coordinates on the other axis are left as 0 in both arrays, so the cross-axis offsets
		// they produce are 0.
		float[] points1 = new float[]{minx, 0, maxx, 0,0, miny, 0, maxy};

		float[] rects2 = new float[]{cx - w, cy - h, cx + w, cy + h};
		float[] points2 = new float[]{cx - w, 0, cx + w, 0,0, cy - h, 0, cy + h};

		// Example: minx 0, cx -30 and w 50 give offsets[0] = 0 - (-30 - 50) = 80, which moves the
		// centre to 50.
		float[] offsets = new float[]{rects1[0] - rects2[0], rects1[1] - rects2[1], rects1[2] - rects2[2], rects1[3] - rects2[3]};

		if(cx < minx)
		{
			// The matrix and the x/y fields move by the same amount so that they stay consistent.
			// Only one side per axis can apply.
			item.matrix.postTranslate(offsets[0], points1[1] - points2[1]);
			item.x += offsets[0]; item.y += points1[1] - points2[1];
		}
		else if(cx > maxx)
		{
			item.matrix.postTranslate(offsets[2], points1[3] - points2[3]);
			item.x += offsets[2]; item.y += points1[3] - points2[3];
		}

		if(cy < miny)
		{
			item.matrix.postTranslate(points1[4] - points2[4], offsets[1]);
			item.y += offsets[1]; item.x += points1[4] - points2[4];
		}
		else if(cy > maxy)
		{
			item.matrix.postTranslate(points1[6] - points2[6], offsets[3]);
			item.y += offsets[3]; item.x += points1[4] - points2[4];
		}

	}

	/**
	 * 绘制控制点
	 */
	protected void drawControls(Canvas canvas, BitmapShape item)
	{
		// Icon anchors: delete at A (corners 0,1), edit and flip at D (2,3), rotate at C (4,5),
		// copy at B (6,7). Corners come from getCornerPoints with editBitmap's size, so the icons
		// sit outside the item.
		editHit = false;
		flipHit = false;
		deleteHit = false;
		copyHit = false;
		selectHit = false;

		if(item == null)
		{
			// With no item, no icon is drawn, but a second tap on a selection is still accepted.
			selectHit = true;
			return;
		}

		GroupEffectInfo info = null;
		boolean isSpecialEffect = item instanceof SpecialEffectView2;
		boolean showControl = isSpecialEffect && ((SpecialEffectView2) item).needsUpdate;

		cornerPoints = getCornerPoints(canvas, item, editBitmap, true);

		//画编辑图标
		if(editBitmap != null && showControl) {
			// True for playMode 1, which hides the edit icon. selectHit is still set, so a second
			// tap on the item reaches the text-handle check in onRelease.
			boolean hitEdit = (isSpecialEffect && (info = ((SpecialEffectView2) item).info) != null && info.playMode == 1);
			if(!hitEdit)
			{
				//获取D点的坐标
				tmpPoint[0] = cornerPoints[2];
				tmpPoint[1] = cornerPoints[3];
				// The icon is centred on the corner in logical space. applyMatrixNoFlip maps it
				// back to view space without stage scale.
				viewToLogic(tmpPoint2, tmpPoint);

				//以D点为锚，放置图标
				editBitmap.x = tmpPoint2[0] - editBitmap.centerX;
				editBitmap.y = tmpPoint2[1] - editBitmap.centerY;
				//放置编辑图标

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				applyMatrixNoFlip(tempMatrix, editBitmap);
				canvas.drawBitmap(editBitmap.bmp, tempMatrix, paint);

				editHit = true;
			}
			selectHit = true;
		}
		// In playMode 2 with needsUpdate set, edit and flip both sit on D. onRelease tests edit
		// first.
		if(flipBitmap != null && isSpecialEffect && (info = ((SpecialEffectView2) item).info) != null && info.playMode == 2) {
			//获取D点的坐标
			tmpPoint[0] = cornerPoints[2];
			tmpPoint[1] = cornerPoints[3];
			viewToLogic(tmpPoint2, tmpPoint);

			//以D点为锚，放置图标
			flipBitmap.x = tmpPoint2[0] - flipBitmap.centerX;
			flipBitmap.y = tmpPoint2[1] - flipBitmap.centerY;
			//放置翻转图标

			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			applyMatrixNoFlip(tempMatrix, flipBitmap);
			canvas.drawBitmap(flipBitmap.bmp, tempMatrix, paint);

			flipHit = true;
		}

		if(rotateBitmap != null)
		{
			//获取C点的坐标
			tmpPoint[0] = cornerPoints[4];
			tmpPoint[1] = cornerPoints[5];
			viewToLogic(tmpPoint2, tmpPoint);

			//以C点为锚，放置图标
			rotateBitmap.x = tmpPoint2[0] - rotateBitmap.centerX;
			rotateBitmap.y = tmpPoint2[1] - rotateBitmap.centerY;
			//放置旋转图标

			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			applyMatrixNoFlip(tempMatrix, rotateBitmap);
			canvas.drawBitmap(rotateBitmap.bmp, tempMatrix, paint);
		}

		if(deleteBitmap != null)
		{
			// The flag is set before drawing; the icon is shown whenever its bitmap is loaded.
			deleteHit = true;
			//获取A点的坐标
			tmpPoint[0] = cornerPoints[0];
			tmpPoint[1] = cornerPoints[1];
			viewToLogic(tmpPoint2, tmpPoint);

			//以A点为锚，放置图标
			deleteBitmap.x = tmpPoint2[0] - deleteBitmap.centerX;
			deleteBitmap.y = tmpPoint2[1] - deleteBitmap.centerY;
			//放置删除图标

			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			applyMatrixNoFlip(tempMatrix, deleteBitmap);
			canvas.drawBitmap(deleteBitmap.bmp, tempMatrix, paint);
		}

		// The copy icon needs both copyBitmap and copyEnabled, and is hidden entirely while
		// touchNoCancel is set.
		if(!touchNoCancel)
		{
			if (copyBitmap != null && copyEnabled)
			{
				copyHit = true;
				//获取B点的坐标
				tmpPoint[0] = cornerPoints[6];
				tmpPoint[1] = cornerPoints[7];
				viewToLogic(tmpPoint2, tmpPoint);

				//以B点为锚，放置图标
				copyBitmap.x = tmpPoint2[0] - copyBitmap.centerX;
				copyBitmap.y = tmpPoint2[1] - copyBitmap.centerY;
				//放置复制图标

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				applyMatrixNoFlip(tempMatrix, copyBitmap);
				canvas.drawBitmap(copyBitmap.bmp, tempMatrix, paint);
			}
		}
	}

	/**
	 * 绘制item边框
	 */
	protected void drawSelectionBorder(Canvas canvas, BitmapShape item)
	{
		// Dashed outline of the padded item quad in dashColor. The fill style and translucent
		// colour set first are replaced before drawing, so only the stroke appears.
		if (!drawRect) {
			return;
		}
		// get corner points
		cornerPoints = getCorners(canvas, item, true);

		outlinePath.reset();
		outlinePath.moveTo(cornerPoints[0], cornerPoints[1]);
		outlinePath.lineTo(cornerPoints[2], cornerPoints[3]);
		outlinePath.lineTo(cornerPoints[4], cornerPoints[5]);
		outlinePath.lineTo(cornerPoints[6], cornerPoints[7]);
		outlinePath.close();


		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x33ffffff);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeWidth(DisplayUtils.dpToPx(2));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(dashColor);
		paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
		canvas.drawPath(outlinePath, paint);
	}

	/**
	 * The bitmap is drawn with tempMatrix rather than item.matrix, so for effect items it depends
	 * on applyTransform setting tempMatrix from this item.
	 */
	protected void drawItem(Canvas canvas, BitmapShape item)
	{
		if(item == null || item.bmp == null) return;

		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		applyMatrix(item.matrix, item);
		if (item instanceof SpecialEffectView2) {
			((SpecialEffectView2) item).applyTransform(paint, tempMatrix);
		}
		// The layer is composited with the paint that applyTransform configured. Alpha is then
		// reset to 255 so that the bitmap is not faded a second time inside the layer.
		canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
		paint.setAlpha(255);
		canvas.drawBitmap(item.bmp, tempMatrix, paint);

		canvas.restore();
	}

	/**
	 * Despite its name, it draws only a solid 2 dp outline in rectColor around the fitted quad;
	 * the fill settings are overridden before drawing.
	 */
	protected void drawSelectedFill(Canvas canvas, BitmapShape item)
	{
		// get corner points
		if (!drawRect) {
			return;
		}
		cornerPoints = getCorners(canvas, item, true);

		outlinePath.reset();
		outlinePath.moveTo(cornerPoints[0], cornerPoints[1]);
		outlinePath.lineTo(cornerPoints[2], cornerPoints[3]);
		outlinePath.lineTo(cornerPoints[4], cornerPoints[5]);
		outlinePath.lineTo(cornerPoints[6], cornerPoints[7]);
		outlinePath.close();

		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x33ffffff);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeWidth(DisplayUtils.dpToPx(2));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(rectColor);
		canvas.drawPath(outlinePath, paint);
	}

	/**
	 * Scales the quad about its centre so that its corners move outward by at least the edit
	 * icon's half width, and at least to the icon's size per side. Without editBitmap, scale stays
	 * 0 and src is returned unchanged. The scaling is applied to tempMatrix and then to
	 * cornerBuffer, so both must still hold what the caller just used.
	 */
	protected float[] fitPointsToScale(float[] src, BitmapShape item)
	{
		final float MAXX = 1024;
		final float MAXY = 1024;

		float scale = 0;
		float maxx = MAXX;
		float maxy = MAXY;
		if(item instanceof VideoTextItem){
			if(((VideoTextItem) item).style != null){
				TextStyle mTextStyle = ((VideoTextItem) item).style;
				if(mTextStyle.layoutType == 1 || mTextStyle.layoutType == 2){
					maxx = 1920;
					maxy = 1080;
				}else{
					maxx = MAXX;
					maxy = MAXY;
				}
			}
		}
		if(editBitmap != null){
			scale = editBitmap.centerX;
			maxx = editBitmap.width;
			maxy = editBitmap.height;
		}
		float b = MathUtils2.distance(src[0] - src[4], src[1] - src[5]) / 2;
		if(b <= 0 || scale <= 0) return src;
		float a = b + scale;
		// Example: diagonal 200 gives b 100; an icon 60 wide gives a 130 and h 1.3. A 160 px side
		// gives 60/160 = 0.375, so the scale stays 1.3 and each corner moves 30 px out along the
		// diagonal.
		float h = a / b;

		float pw = MathUtils2.distance(src[0] - src[2], src[1] - src[3]);
		float ph = MathUtils2.distance(src[0] - src[6], src[1] - src[7]);
		scale = Math.max(maxx / pw, h);
		float scaleY = Math.max(maxy / ph, h);

		if(scale == scaleY)
		{
			// With equal factors, one uniform scale of the original quad is enough.
			tempMatrix.postScale(scale, scale, (src[0] + src[4]) / 2, (src[1] + src[5]) / 2);
			tempMatrix.mapPoints(src, cornerBuffer);
			return src;
		}
		else
		{
			// With different factors, the x scale fixes the left and right edges and the y scale
			// fixes the top and bottom edges. Each corner is the crossing of one edge of each
			// kind.
			Matrix m1 = new Matrix();

			m1.preConcat(tempMatrix);

			float[] pts1 = new float[8];
			m1.postScale(scale, scale, (src[0] + src[4]) / 2, (src[1] + src[5]) / 2);
			m1.mapPoints(pts1, cornerBuffer);

			m1.reset();
			m1.postConcat(tempMatrix);
			m1.postScale(scaleY, scaleY, (src[0] + src[4]) / 2, (src[1] + src[5]) / 2);

			float[] pts2 = new float[8];
			m1.mapPoints(pts2, cornerBuffer);

			// l1 is edge A-B and l2 is edge D-C of the x-scaled quad; l3 is edge A-D and l4 is
			// edge C-B of the y-scaled quad.
			float[] l1 = { pts1[0], pts1[1], pts1[6], pts1[7] };
			float[] l2 = { pts1[2], pts1[3], pts1[4], pts1[5] };
			float[] l3 = { pts2[0], pts2[1], pts2[2], pts2[3] };
			float[] l4 = { pts2[4], pts2[5], pts2[6], pts2[7] };

			float[] src1 = CharacterGeometry.intersect(l1, l3);
			// When two edges do not cross (intersect returns null), that corner keeps its unscaled
			// value.
			if(src1 != null)
			{
				src[0] = src1[0];src[1] = src1[1];
			}
			src1 = CharacterGeometry.intersect(l1, l4);
			if(src1 != null)
			{
				src[6] = src1[0];src[7] = src1[1];
			}
			src1 = CharacterGeometry.intersect(l2, l4);
			if(src1 != null)
			{
				src[4] = src1[0];src[5] = src1[1];
			}
			src1 = CharacterGeometry.intersect(l2, l3);
			if(src1 != null)
			{
				src[2] = src1[0];src[3] = src1[1];
			}

			return src;
		}
	}

	/**
	 * Quad around the item with room for control icons. Both branches assume that an effect item's
	 * info is non-null.
	 */
	public float[] getCornerPoints(Canvas canvas, BitmapShape item, BitmapShape controlItem, boolean fit) {
		float[] points = new float[8];
		if (item != null) {

			if( (item instanceof SpecialEffectView2) && ((SpecialEffectView2) item).info.playMode == 0) {

				cornerBuffer[0] = 0;
				cornerBuffer[1] = 0;

				cornerBuffer[2] = item.width;
				cornerBuffer[3] = 0;

				cornerBuffer[4] = item.width;
				cornerBuffer[5] = item.height;

				cornerBuffer[6] = 0;
				cornerBuffer[7] = item.height;

				// playMode 0 items are mapped without rotation first, so that the padding can be
				// added along the screen axes before the rotation is applied.
				setScaledMatrix(tempMatrix, item);
				tempMatrix.mapPoints(cornerBuffer);
				float selfOffset = 0;
				float otherOffset = 0;
				if(controlItem != null){
					// 0.41 of the icon size, in view pixels. A 60×60 icon gives 24.6 px, plus the
					// tip half size on each axis.
					selfOffset = controlItem.width * 0.41f;
					otherOffset = controlItem.height * 0.41f;
				}
				float padX = Math.max(selfOffset, otherOffset);
				float padY = Math.max(selfOffset, otherOffset);
				padX += tipHalfWidth;
				padY += tipHalfHeight;

				cornerBuffer[0] += -padX;	cornerBuffer[1] += -padY;
				cornerBuffer[2] += padX;	cornerBuffer[3] += -padY;
				cornerBuffer[4] += padX;	cornerBuffer[5] += padY;
				cornerBuffer[6] += -padX;	cornerBuffer[7] += padY;

				tempMatrix.reset();

				// The quad is still axis-aligned here, so these midpoints give its centre for the
				// rotation.
				float cx = (cornerBuffer[0] + cornerBuffer[2]) / 2;
				float cy = (cornerBuffer[1] + cornerBuffer[5]) / 2;

				tempMatrix.postRotate(item.degree, cx, cy);
				tempMatrix.mapPoints(points, cornerBuffer);
			} else {
				applyMatrix(tempMatrix, item);
				float selfOffset = 0;
				float otherOffset = 0;
				if(controlItem != null){
					// Dividing by the item scale keeps the on-screen padding near 0.41 of the
					// icon. An icon 60 wide with scaleX 2 gives 12.3 local units, which is 24.6 px
					// on screen.
					selfOffset = controlItem.width * 0.41f / item.scaleX;
					otherOffset = controlItem.height * 0.41f / item.scaleY;
				}
				float padding = Math.max(selfOffset, otherOffset);
				cornerBuffer[0] = -padding;cornerBuffer[1] = -padding;
				cornerBuffer[2] = item.width + padding;cornerBuffer[3] = -padding;
				cornerBuffer[4] = item.width + padding;cornerBuffer[5] = item.height + padding;
				cornerBuffer[6] = -padding;cornerBuffer[7] = item.height + padding;
				tempMatrix.mapPoints(points, cornerBuffer);
				if (fit) {
					points = fitPointsToScale(points, item);
				}
			}
		}
		return points;
	}

	/**
	 * Same quad as getCornerPoints without icon room. playMode 0 items still get the tip padding.
	 * With fit set, the result goes through fitPointsToScale.
	 */
	public float[] getCorners(Canvas canvas, BitmapShape item, boolean fit) {
		float[] points = new float[8];
		if (item != null) {

			if( (item instanceof SpecialEffectView2) && ((SpecialEffectView2) item).info.playMode == 0) {

				cornerBuffer[0] = 0;
				cornerBuffer[1] = 0;

				cornerBuffer[2] = item.width;
				cornerBuffer[3] = 0;

				cornerBuffer[4] = item.width;
				cornerBuffer[5] = item.height;

				cornerBuffer[6] = 0;
				cornerBuffer[7] = item.height;

				setScaledMatrix(tempMatrix, item);
				tempMatrix.mapPoints(cornerBuffer);
				float padX = tipHalfWidth;
				float padY = tipHalfHeight;

				cornerBuffer[0] += -padX;	cornerBuffer[1] += -padY;
				cornerBuffer[2] += padX;	cornerBuffer[3] += -padY;
				cornerBuffer[4] += padX;	cornerBuffer[5] += padY;
				cornerBuffer[6] += -padX;	cornerBuffer[7] += padY;

				tempMatrix.reset();
				float cx = (cornerBuffer[0] + cornerBuffer[2]) / 2;
				float cy = (cornerBuffer[1] + cornerBuffer[5]) / 2;
				tempMatrix.postRotate(item.degree, cx, cy);
				tempMatrix.mapPoints(points, cornerBuffer);
			} else {
				applyMatrix(tempMatrix, item);

				{ cornerBuffer[0] = 0;  cornerBuffer[1] = 0; }
				{ cornerBuffer[2] = item.width; cornerBuffer[3] = 0; }
				{ cornerBuffer[4] = item.width; cornerBuffer[5] = item.height; }
				{ cornerBuffer[6] = 0; cornerBuffer[7] = item.height; }

				tempMatrix.mapPoints(points, cornerBuffer);

				if (fit) {
					points = fitPointsToScale(points, item);
				}
			}
		}
		return points;
	}

	/**
	 * 设置水平垂直镜像后的mMatrix
	 */
	protected void setFlipMatrix(Matrix m, BitmapShape item)
	{
		// Mirrors in local bitmap space first (vertical maps y to height - y), then moves the item
		// centre to its view position and scales and rotates about it. Stage scale is not applied.
		float[] correctP = {item.x + item.centerX, item.y + item.centerY};
		float[] dst = new float[2];
		logicToView(dst, correctP);

		m.reset();

		if(item.flip == Shape.Flip.VERTICAL) {
			m.setValues(new float[] {1, 0, 0, 0, -1, item.height, 0, 0, 1});
		} else if(item.flip == Shape.Flip.HORIZONTAL) {
			m.setValues(new float[] {-1, 0, item.width, 0, 1, 0, 0, 0, 1});
		}

		m.postTranslate(dst[0] - item.centerX, dst[1] - item.centerY);
		m.postScale(item.scaleX, item.scaleY, dst[0], dst[1]);
		m.postRotate(item.degree, dst[0], dst[1]);
	}

	/**
	 * applyMatrix with flip and without rotation. getCorners uses it to pad playMode 0 quads
	 * before rotating them.
	 */
	protected void setScaledMatrix(Matrix m, BitmapShape item)
	{
		float[] correctP = { item.x + item.centerX, item.y + item.centerY };
		float[] dst = new float[2];
		logicToView(dst, correctP);

		m.reset();

		if(item.flip == Shape.Flip.VERTICAL) {
			m.setValues(new float[] {1, 0, 0, 0, -1, item.height, 0, 0, 1});
		} else if(item.flip == Shape.Flip.HORIZONTAL) {
			m.setValues(new float[] {-1, 0, item.width, 0, 1, 0, 0, 0, 1});
		}

		m.postTranslate(dst[0] - item.centerX, dst[1] - item.centerY);
		m.postScale(item.scaleX * stage.scaleX, item.scaleY * stage.scaleY, dst[0], dst[1]);
	}

	/**
	 * 加载矩阵图片资源
	 */
	protected BitmapShape loadBitmap(int res) {
		// A resource id of 0 gives null. The centre is set to half the bitmap size, so placing the
		// shape at x - centerX centres it on a point.
		BitmapShape bitmap = null;
		if (res != 0) {
			bitmap = new BitmapShape();
			Bitmap src = BitmapFactory.decodeResource(getResources(), res);

			bitmap.bmp = src;
			bitmap.width = bitmap.bmp.getWidth();
			bitmap.height = bitmap.bmp.getHeight();
			bitmap.centerX = bitmap.width / 2.0f;
			bitmap.centerY = bitmap.height / 2.0f;
		}

		return bitmap;
	}

	protected boolean hitTest(BitmapShape item, float x, float y)
	{
		// Side effect: item.matrix is rebuilt from the item's current position before the test.
		applyMatrix(item.matrix, item);
		float k = 1.5f;
		// The tested box is 1.5 times the item's size, anchored at its local top-left, so it
		// extends right and down past the item. A 60×60 icon is tappable over 90×90 from its
		// corner.
		float[] corners = new float[]{0, 0, k * item.width, 0, k * item.width, k * item.height, 0, k * item.height};

		return CharacterGeometry.containsPoint(item.matrix, corners, x, y);
	}

	/**
	 * Guide positions come from the frame's quad: its centre lines, and its thirds unless
	 * centerLineOnly is set. Each line spans the frame's width or height and is shown only when
	 * the item centre is within tipArea of it.
	 */
	protected void drawTipLines(Canvas canvas, BitmapShape item) {
		if (!tipLineEnable) {
			return;
		}
		paint.reset();
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xfff5808e);
		paint.setAntiAlias(true);

		float[] frameCorners = getCorners(canvas, shape, false);
		float frameCenterX = (frameCorners[0] + frameCorners[4]) / 2;
		float frameCenterY = (frameCorners[1] + frameCorners[5]) / 2;

		float frameOneThirdX = frameCorners[0] + (frameCorners[4] - frameCorners[0]) / 3;
		float frameTwoThirdsX = frameCorners[4] - (frameCorners[4] - frameCorners[0]) / 3;
		float frameOneThirdY = frameCorners[1] + (frameCorners[5] - frameCorners[1]) / 3;
		float frameTwoThirdsY = frameCorners[5] - (frameCorners[5] - frameCorners[1]) / 3;

		float area = this.tipArea;

		float[] corners = getCorners(canvas, item, false);
		float centerX = (corners[0] + corners[4]) / 2;
		float centerY = (corners[1] + corners[5]) / 2;
		// Example: frame centre x 540, item centre x 541 and area 2.5 draw the vertical guide at
		// 540.
		drawVerticalTip(canvas, centerX, frameCenterX, area, frameCorners[1], frameCorners[7], tipLineDotted);
		drawHorizontalTip(canvas, centerY, frameCenterY, area, frameCorners[0], frameCorners[2], tipLineDotted);

		//	center line only, no others
		if (centerLineOnly) {
			return;
		}

		drawHorizontalTip(canvas, centerY, frameOneThirdY, area, frameCorners[0], frameCorners[2], tipLineDotted);
		drawHorizontalTip(canvas, centerY, frameTwoThirdsY, area, frameCorners[0], frameCorners[2], tipLineDotted);

		drawVerticalTip(canvas, centerX, frameOneThirdX, area, frameCorners[1], frameCorners[7], tipLineDotted);
		drawVerticalTip(canvas, centerX, frameTwoThirdsX, area, frameCorners[1], frameCorners[7], tipLineDotted);
	}

	/**
	 * Returns the index within the text-only children, not within info.children. The last text
	 * child is tested first, so it wins where children overlap. effect.matrix must be current for
	 * the result to be correct.
	 */
	protected int hitTestHandle(SpecialEffectView2 effect, float x, float y) {
		if (null == effect || null == effect.info || null == effect.bounds) {
			return -1;
		}
		float[] corners = new float[8];
		RectF rcView = new RectF();
		RectF rcText = new RectF();
		float ratio, textWidthInView, textHeightInView, leftInView, topInView, rightInView, bottomInView;
		ArrayList<TextEffectInfo> textEffectInfoList = new ArrayList<>();
		for (StyledEffectInfo child: effect.info.children) {
	        if (child instanceof TextEffectInfo) {
	            textEffectInfoList.add((TextEffectInfo) child);
	        }
        }

		int hit = -1;
		for (int i = textEffectInfoList.size() - 1; i >= 0; --i) {
			TextEffectInfo child = textEffectInfoList.get(i);
			rcView.set(effect.bounds);
			rcText.set(child.bounds);

			// Child bounds live in the same space as effect.bounds. Dividing by ratio converts
			// them to item pixels. Example: bounds width 2000 and item width 500 give ratio 4, so
			// a child left edge 400 past bounds.left becomes 100.
			ratio = 1.0f * rcView.width() / effect.width;
			textWidthInView = rcText.width() / ratio;
			textHeightInView = rcText.height() / ratio;
			leftInView = (rcText.left - rcView.left) / ratio;
			topInView = (rcText.top - rcView.top) / ratio;
			rightInView = leftInView + textWidthInView;
			bottomInView = topInView + textHeightInView;

			rcText.left = leftInView;
			rcText.top = topInView;
			rcText.right = rightInView;
			rcText.bottom = bottomInView;

			corners[0] = rcText.left;
            corners[1] = rcText.top;
            corners[2] = rcText.right;
            corners[3] = rcText.top;
            corners[4] = rcText.right;
            corners[5] = rcText.bottom;
            corners[6] = rcText.left;
            corners[7] = rcText.bottom;
            if (CharacterGeometry.containsPoint(effect.matrix, corners, x, y)) {
            	hit = i;
            	break;
			}
		}
		return hit;
	}

	//region 查找特定的item
	/**
	 * 查找item
	 */
	public int indexOfId(int id)
	{
		// Matches trackIndex and returns the first match, or -1 when none matches.
		for(int i = 0; i < effects.size(); i++)
		{
			if(effects.get(i).trackIndex == id) return i;
		}
		return -1;
	}

	/**
	 * Keeps the order of effects, so topmost items stay last in the result.
	 */
	public ArrayList<SpecialEffectView2> getItemsAtTime(long time) {
		ArrayList<SpecialEffectView2> items = new ArrayList<>();

		if(effects != null)
		{
			for(BitmapShape item : effects)
			{
				if(item instanceof SpecialEffectView2)
				{
					SpecialEffectView2 info = (SpecialEffectView2) item;
					if (info.isInRange(time)) {
						items.add(info);
					}
				}
			}
		}

		return items;
	}

	//endregion 查找特定的item

	//region 修改默认矩阵计算方式

	@Override
	protected void onTouchDown(MotionEvent e) {
		// A second finger starts a two-finger rotate and scale on the pressed target. moved is set
		// so that the release is not taken as a tap.
		if (touchMode == 0) {
			touching = true;
			scaling = false;
			moved = true;
			if (target != null) {
				if (rotateEnable) {
					initRotateAndScale(target, touchDownX1, touchDownY1, touchDownX2, touchDownY2);
				} else {
					initScaleOnly(target, touchDownX1, touchDownY1, touchDownX2, touchDownY2);
				}
				invalidate();
			}
		}
	}

	/**
	 * Two-finger update using pointers 0 and 1. The cast to SpecialEffectView2 relies on target
	 * coming from effects.
	 */
	@Override
	protected void onTouchMove(MotionEvent e)
	{
		if (touchNoMove) {
			return;
		}
		if (!moveEnable) {
			return;
		}
		if(target != null && touching) {
			//单纯的拖动变换
			if (rotateEnable) {
				rotateAndScale(this.target, e.getX(0), e.getY(0), e.getX(1), e.getY(1));
			} else {
				scaleOnly(this.target, e.getX(0), e.getY(0), e.getX(1), e.getY(1));
			}

			if(controlCallback != null) {
				SpecialEffectView2 view = (SpecialEffectView2) this.target;
				controlCallback.onItemTransformed(view, view.x, view.y, view.scaleX, view.degree);
			}

			invalidate();
		}
	}

	/**
	 * 拖动移动与矩阵变换都结束
	 */
	@Override
	protected void onTouchEnd(MotionEvent e) {
		// Both touch-end paths share the same release handling.
		onRelease(e);
	}

	/**
	 * 计算对象矩阵
	 */
	@Override
	protected void applyMatrix(Matrix m, BitmapShape item)
	{
		// Moves the item's local centre to the view position of its logical centre, then scales
		// (item times stage) and rotates about that point. Example: centerX 50 with the centre
		// mapped to (300, 200) puts local (50, centerY) at (300, 200). Flip is not applied.
		float[] correctP = {item.x + item.centerX, item.y + item.centerY};
		float[] dst = new float[2];
		logicToView(dst, correctP);

		m.reset();
		m.postTranslate(dst[0] - item.centerX, dst[1] - item.centerY);
		m.postScale(item.scaleX * stage.scaleX, item.scaleY * stage.scaleY, dst[0], dst[1]);
		m.postRotate(item.degree, dst[0], dst[1]);
	}

	public int getCurSelItemIndex() {
		return selectedIndex;
	}

	//endregion 修改默认矩阵计算方式

	//region touch event
	@Override
	protected void onPress(MotionEvent e)
	{
		// Only the selected item can be dragged; pressing another item moves nothing until a tap
		// selects it. The rotate icon is tested where the last drawControls left it.
		moved = false;
		target = null;
		if (touchMode != 0) {
			return;
		}
		touching = true;
		if(selectedIndex >= 0 && selectedIndex < effects.size())
		{
			target = effects.get(selectedIndex);
			if(rotateBitmap != null && hitTest(rotateBitmap, touchDownX, touchDownY)) {
				scaling = true;
				if (target != null) {
					// Pivot is the item's centre in view space, the same point that applyMatrix
					// rotates around.
					float[] correctP = { target.x + target.centerX, target.y + target.centerY };
					float[] dst = new float[2];
					logicToView(dst, correctP);

					downX = dst[0];
					downY = dst[1];
					if (rotateEnable) {
						initPivotRotateAndScale(this.target, downX, downY, touchDownX, touchDownY);
					} else {
						initPivotScaleOnly(this.target, downX, downY, touchDownX, touchDownY);
					}
				}
			} else {
				initMove(target, touchDownX, touchDownY);
				invalidate();
			}
		}
	}

	/**
	 * Dragging the rotate icon rotates or scales about downX/downY; any other drag moves the
	 * target.
	 */
	@Override
	protected void onDrag(MotionEvent e)
	{
		if (touchNoMove) {
			return;
		}
		float deltaX = Math.abs(e.getX() - touchDownX);
		float deltaY = Math.abs(e.getY() - touchDownY);
		// Movement beyond 20 px on either axis turns the gesture into a drag. moved is never reset
		// to false during a gesture.
		if(deltaX > 20 || deltaY > 20)
		{
			moved = true;
		}
		if (!moveEnable) {
			return;
		}
		if(target != null && touching)
		{
			if(scaling) {
				//旋转移动
				if (rotateEnable) {
					pivotRotateAndScale(this.target, downX, downY, e.getX(), e.getY());
				} else {
					pivotScaleOnly(this.target, downX, downY, e.getX(), e.getY());
				}
			} else {
				//单纯的拖动移动
				move(this.target, e.getX(), e.getY());
			}
			if(controlCallback != null)
			{
				SpecialEffectView2 view = (SpecialEffectView2) this.target;
				controlCallback.onItemTransformed(view, view.x, view.y, view.scaleX, view.degree);
			}
			invalidate();
		}
	}

	/**
	 * For a tap, icons are tried in a fixed order (edit, flip, delete, copy), then items active at
	 * touchTime. The first match handles the tap and returns.
	 */
	@Override
	protected void onRelease(MotionEvent e)
	{
		touching = false;
		if (touchMode == -1) {
			invalidate();
			return;
		}
		scaling = false;
		if(!moved) //单击选择
		{
			if (!touchNoCancel) {
				// Requires a valid selection; without one the tap falls through to the item
				// checks.
				if (editBitmap != null && hitTest(editBitmap, touchDownX, touchDownY) && editHit) //编辑
				{
					if (selectedIndex >= 0 && selectedIndex < effects.size()) {
						if (controlCallback != null) {
							controlCallback.onEdit();
						}
						invalidate();
						return;
					}
				}
			}

			if(flipBitmap != null && hitTest(flipBitmap, touchDownX, touchDownY) && flipHit) { //翻转
				if(selectedIndex >= 0 && selectedIndex < effects.size()) {
					BitmapShape item = effects.get(selectedIndex);
					if(item instanceof SpecialEffectView2) {
						SpecialEffectView2 view = (SpecialEffectView2) item;
						// Toggles between HORIZONTAL and NONE. Any other flip value becomes
						// HORIZONTAL.
						view.flip = view.flip == Shape.Flip.HORIZONTAL ? Shape.Flip.NONE : Shape.Flip.HORIZONTAL;
						if(controlCallback != null) {
							controlCallback.onFlipChanged(view.flip == Shape.Flip.HORIZONTAL);
						}
					}
					invalidate();
					return;
				}
			}

			if(deleteBitmap != null && hitTest(deleteBitmap, touchDownX, touchDownY) && deleteHit) //删除
			{
				if(selectedIndex >= 0 && selectedIndex < effects.size())
				{
					if(controlCallback != null)
					{
						controlCallback.onDeleteItem(selectedIndex);
					}
					invalidate();
					return;
				}
			}

			if(copyBitmap != null && hitTest(copyBitmap, touchDownX, touchDownY) && copyHit) //复制
			{
				if(selectedIndex >= 0 && selectedIndex < effects.size())
				{
					if(controlCallback != null)
					{
						controlCallback.onCopyItem(selectedIndex);
					}
					invalidate();
					return;
				}
			}

			// i indexes hits, not effects.
			ArrayList<SpecialEffectView2> hits = getItemsAtTime(touchTime);
			int i = hitTestIndex(hits, touchDownX, touchDownY);
			// selectedIndex is left unchanged in this branch. With no selection, the tapped item
			// (or null) is reported. With a selection, a tap on empty space clears the text
			// handle, and a tap on another item reports it and clears the handle. A tap on the
			// same item falls through.
			if (touchNoCancel) {
				if (selectedIndex < 0)
				{
					if (i >= 0 && i < hits.size()) {
						SpecialEffectView2 view = hits.get(i);
						if(controlCallback != null) {
							controlCallback.onItemSelected(view);
						}
					} else {
						if(controlCallback != null) {
							controlCallback.onItemSelected(null);
						}
					}
					invalidate();
					return;
				}
				if (i < 0) {
					if(controlCallback != null) {
						controlCallback.onHandleSelected(-1, null);
					}
					invalidate();
					return;
				}
				if (selectedIndex < effects.size()) {
					BitmapShape current = effects.get(selectedIndex);
					BitmapShape touched = hits.get(i);
					if (current != touched) {
						if(controlCallback != null) {
							controlCallback.onItemSelected((SpecialEffectView2) touched);
						}
						if(controlCallback != null) {
							controlCallback.onHandleSelected(-1, null);
						}
						invalidate();
						return;
					}
				}
			}
			// Maps the hit back to its position in effects through trackIndex.
			int index = -1;
			if(i >= 0)
			{
				index = hits.get(i).trackIndex;
				index = indexOfId(index);
			}
			else
			{
				if(selectedIndex < 0)
				{
					index = hits.size() - 1;
					index = -1;
				}
			}

			boolean hasSelItem = false;
			if (index >= 0) {
				if (index == selectedIndex) {
					//再次点击已选中的item
					if (selectHit) {
						// With selectHit set, a second tap on the selected item does not reselect
						// it. playMode 1 and 2 items check text handles; other items open the
						// editor.
						if (controlCallback != null) {
							BitmapShape base = effects.get(index);
							if (base instanceof SpecialEffectView2) {
								SpecialEffectView2 view = (SpecialEffectView2) base;
								if (view.info != null) {
									if (view.info.playMode == 1 || view.info.playMode == 2) {
										/*
											文字句柄
										 */
										int handle = hitTestHandle(view, e.getX(), e.getY());
										// No handle hit inside the item returns with no redraw. A
										// handle whose getTextItem is null falls through to
										// invalidate.
										if (handle == -1) {
											if (hitTest(base, e.getX(), e.getY())) {
												return;
											}
										} else {
											TextEffectInfo item = view.getTextItem(handle);
											if (item != null) {
												controlCallback.onHandleSelected(handle, item);
												invalidate();
												return;
											}
										}
									} else {
										controlCallback.onEdit();
									}
								} else {
									controlCallback.onEdit();
								}
							} else {
								controlCallback.onEdit();
							}
						}
						invalidate();
						return;
					}
				}
				// Moving the item to the end draws it on top. The new index is size - 1, and it is
				// reported.
				target = effects.get(index);
				effects.remove(index);
				effects.add((SpecialEffectView2) target);

				index = effects.size() - 1;
				selectedIndex = index;
				if(controlCallback != null)
				{
					controlCallback.onIndexChanged(index);
				}
				hasSelItem = true;
			}
			else
			{
				// Tapping empty space clears any selection and reports -1 once.
				if(selectedIndex >= 0)
				{
					selectedIndex = -1;
					if(controlCallback != null)
					{
						controlCallback.onIndexChanged(selectedIndex);
					}
				}
				target = null;
			}
			if(controlCallback != null)
			{
				controlCallback.onSelectionChanged(hasSelItem);
			}
			invalidate();
		}
		else
		{
			// After a drag or pinch the item is pulled back inside the shape. onTouchEnded fires
			// only while something is selected.
			if(selectedIndex != -1 && selectedIndex < effects.size())
			{
				BitmapShape item = effects.get(selectedIndex);
				fitToFrame(item);
				invalidate();
			}
			if(selectedIndex >= 0)
			{
				if(controlCallback != null)
				{
					controlCallback.onTouchEnded();
				}
			}
			invalidate();
		}
	}

	//endregion touch event

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Every item is drawn in list order, then the selected item's overlay. Controls are drawn
		// only when not touching, so the hit flags keep their values from the last idle frame
		// during a gesture.
		canvas.save();

		// 绘制元素
		for(BitmapShape item : effects) {
			drawItem(canvas, item);
		}
		if(selectedIndex >= 0 && selectedIndex < effects.size()) {
			BitmapShape item = effects.get(selectedIndex);
			if(item.bmp != null) {
				// 绘制选择区域
				drawSelectedFill(canvas, item);
				if (!touching) {
					// 绘制控制按钮
					drawControls(canvas, item);
				}
				if (touching) {
					drawTipLines(canvas, item);
				}
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return super.onTouchEvent(e);
	}

	public void setCenterLineOnly(boolean centerLineOnly) {
		this.centerLineOnly = centerLineOnly;
	}

	public void setControlCallback(ControlCallback callback) {
		this.controlCallback = callback;
	}

	public void setCopyEnable(boolean able) {
		copyEnabled = able;
	}

	public void setCopyRes(int res) {
		copyRes = res;
		copyBitmap = loadBitmap(res);
	}

	/**
	 * No bounds check; onDraw and the touch code simply treat an out-of-range value as no
	 * selection.
	 */
	public void setCurSelItemIndex(int index) {
		selectedIndex = index;
		invalidate();
	}

	public void setDeleteRes(int res) {
		deleteRes = res;
		deleteBitmap = loadBitmap(res);
	}

	public void setDrawRect(boolean drawRect) {
		this.drawRect = drawRect;
	}

	public void setDrawTipLine(boolean tipLine) {
		tipLineEnable = tipLine;
	}

	public void setEditRes(int res) {
		this.editRes = res;
		editBitmap = loadBitmap(res);
	}

	public void setFlipRes(int res) {
		flipRes = res;
		flipBitmap = loadBitmap(res);
	}

	public void setMoveEnable(boolean moveEnable) {
		this.moveEnable = moveEnable;
	}

	public void setRectColor(int rectColor) {
		this.rectColor = rectColor;
	}

	public void setRotateEnable(boolean rotateEnable) {
		this.rotateEnable = rotateEnable;
	}

	public void setRotateRes(int res) {
		rotateRes = res;
		rotateBitmap = loadBitmap(res);
	}

	public void setTipArea(@FloatRange(from = 0) float tipArea) {
		this.tipArea = tipArea;
	}

	/**
	 * Turning dots off leaves the software layer in place.
	 */
	public void setTipLineUseDottedLine(boolean dotted) {
		if (dotted) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		tipLineDotted = dotted;
	}

	public void setTouchDoNotCancelPendant(boolean b) {
		this.touchNoCancel = b;
	}

	public void setTouchDoNotMove(boolean b) {
		this.touchNoMove = b;
	}

	public void setTouchMode(int touchMode) {
		this.touchMode = touchMode;
	}

	/**
	 * Omits stage scale, so the control icons keep their bitmap pixel size at any stage zoom.
	 */
	@Override
	protected void applyMatrixNoFlip(Matrix m, BitmapShape item)
	{
		float[] correctP = { item.x + item.centerX, item.y + item.centerY };
		float[] dst = new float[2];
		logicToView(dst, correctP);

		m.reset();
		m.postTranslate(dst[0] - item.centerX, dst[1] - item.centerY);
		m.postScale(item.scaleX, item.scaleY, dst[0], dst[1]);
		m.postRotate(item.degree, dst[0], dst[1]);
	}
}
