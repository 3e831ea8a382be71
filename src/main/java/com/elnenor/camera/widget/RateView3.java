/*
 * Draws a row of `total` evenly spaced level points with a draggable selector and turns its
 * horizontal position into a level index and a signed offset from `zeroPos`. `restRateView`
 * derives all geometry from the constructor's fixed width, height and paddings, `onDraw` paints
 * from those cached fields, and `onTouchEvent` moves the selector and reports changes through
 * `OnChangeLitener`. After `drawLittlePointColor` is called, the view is in color mode: each point
 * is tinted from `pointColors`, the selector becomes a tinted circle with an overlay icon, and the
 * number text is hidden. The four-argument `restRateView` returns the view to plain mode.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MakeBmp;

import com.elnenor.camera21.R;
import com.elnenor.edit.resBean.PointColor;
import com.elnenor.utils.PercentUtil;

import java.util.ArrayList;

public class RateView3 extends View {

  private OnChangeLitener listener;

  private Paint colorPaint;
  private ArrayList<PointColor> pointColors;
  private int iconSize;

  private float downRawX;
  private float textY;
  private float selectorX;
  private float selectorY;
  /**
   * Diameter of the selector image. `drawLittlePointColor` enlarges it for color mode, and the
   * four-argument `restRateView` puts it back.
   */
  private int selectorSize = PercentUtil.WidthPxxToPercent(54);
  // logic 选中点的值
  private int currentLevel = 0;
  //logic true则是移动过程中进行回调
  private boolean moveCallbackEnabled = false;
  /**
   * Minimum finger travel, in pixels, before a gesture counts as a drag instead of a tap.
   */
  private int touchSlop;
  private float pointY;
  /**
   * Holds the left edge of the last point passed to `getPointX`, not a center. It is overwritten
   * as a side effect of every call.
   */
  private float pointCenterX;
  private float pointSpacing;
  private int paddingLeft;
  private int paddingRight;
  private float textX;
  /**
   * Signed distance of `currentLevel` from `zeroPos`. For example, with `zeroPos` 2, level 4 gives
   * 2 and is shown as "+2", and level 1 gives -1.
   */
  private int offsetValue;
  private Paint textPaint;
  private int touchStartLevel;
  public int total;
  public int zeroPos;
  private int viewWidth;
  private int height;
  private Bitmap normalBitmap;
  private Bitmap originalBitmap;
  private Bitmap selectedBitmap;
  private Bitmap adjustBitmap;
  private Context context;
  private boolean uiLocked = false;
  private int adjustIconSize;


  public RateView3(Context context, int width, int height, int paddingLeft, int paddingRight, int total, int zeroPos, int currentLevel) {
    super(context);
    this.context = context;
    this.viewWidth = width;
    this.height = height;
    this.paddingLeft = paddingLeft;
    this.paddingRight = paddingRight;
    this.total = total;
    this.zeroPos = zeroPos;
    this.currentLevel = currentLevel;
    //图标初始化
    initBitmaps();
  }

  /**
   * Bitmaps are loaded once here. The original icon marks `zeroPos`, the normal icon marks every
   * other point, the selected icon is the plain selector, and the adjust icon is drawn over the
   * color-mode circle. Each decoded bitmap is replaced by the result of `MakeBmp.CreateFixBitmap`
   * at its target edge length.
   */
  private void initBitmaps() {
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    iconSize = PercentUtil.WidthPxxToPercent(21);
    adjustIconSize = PercentUtil.WidthPxxToPercent(66);

    originalBitmap = Utils.DecodeImage(context, R.drawable.ic_rate_nor_original, 0, -1, -1, -1);
    originalBitmap = MakeBmp.CreateFixBitmap(originalBitmap, iconSize, iconSize, 2, 0, Bitmap.Config.ARGB_8888);

    normalBitmap = Utils.DecodeImage(context, R.drawable.ic_rate_nor, 0, -1, -1, -1);
    normalBitmap = MakeBmp.CreateFixBitmap(normalBitmap, iconSize, iconSize, 2, 0, Bitmap.Config.ARGB_8888);

    selectedBitmap = Utils.DecodeImage(context, R.drawable.ic_rate_sel, 0, -1, -1, -1);
    selectedBitmap = MakeBmp.CreateFixBitmap(selectedBitmap, selectorSize, selectorSize, 2, 0, Bitmap.Config.ARGB_8888);

    adjustBitmap = Utils.DecodeImage(context, R.drawable.ic_adjust, 0, -1, -1, -1);
    adjustBitmap = MakeBmp.CreateFixBitmap(adjustBitmap, adjustIconSize, adjustIconSize, 2, 0, Bitmap.Config.ARGB_8888);

    restRateView(total, zeroPos, currentLevel);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int i;
    for (i = 0; i < total; i++) {
      if (i != zeroPos) {
        if (colorPaint != null && pointColors != null) {
          // The tint for point i comes from list entry i - 1, so entry k colors level k + 1. Index
          // `zeroPos` is drawn untinted with the original icon instead.
          colorPaint.setColorFilter(new PorterDuffColorFilter(pointColors.get(i - 1).getDrawColor(), PorterDuff.Mode.SRC_IN));
          canvas.drawBitmap(normalBitmap, getPointX(i), pointY, colorPaint);
        } else {
          canvas.drawBitmap(normalBitmap, getPointX(i), pointY, null);
        }
      } else {
        canvas.drawBitmap(originalBitmap, getPointX(i), pointY, null);
      }
    }

    // The offset number is drawn only in plain mode. A plus sign is added only for positive
    // offsets, and only when `zeroPos` is not 0.
    if (colorPaint == null && pointColors == null) {
      if (zeroPos == 0 || offsetValue <= 0) {
        canvas.drawText(offsetValue + "", textX, textY, textPaint);
      } else {
        canvas.drawText("+" + offsetValue, textX, textY, textPaint);
      }
    }

    // In color mode, level 0 gets a white circle. Any other level uses entry `currentLevel` - 1,
    // the same mapping the points use.
    if (colorPaint != null) {
      //选中点 也使用选中点 的关联颜色进行填充
      if (currentLevel != 0 && pointColors != null)
        colorPaint.setColorFilter(new PorterDuffColorFilter(pointColors.get(currentLevel - 1).getDrawColor(), PorterDuff.Mode.SRC_IN));
      else
        colorPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
      canvas.drawCircle(getSelectorLeft(), getColorSelTop(), PercentUtil.WidthPxxToPercent(33), colorPaint);
      canvas.drawBitmap(adjustBitmap, selectorX - iconSize / 2 + PercentUtil.WidthPxxToPercent(10), selectorY - iconSize / 2 + PercentUtil.WidthPxxToPercent(4), null);
    } else {
      canvas.drawBitmap(selectedBitmap, selectorX, selectorY, null);
    }
  }

  /**
   * Recomputes every layout value from scratch and drops both color-mode fields, which returns the
   * view to plain drawing. It must run before the first draw or touch, because `pointSpacing`,
   * `selectorX` and `textPaint` are only set here or in the one-argument overload.
   */
  public void restRateView(int total, int zeroPos, int currentLevel) {
    this.currentLevel = currentLevel;
    this.zeroPos = zeroPos;
    this.total = total;
    selectorSize = PercentUtil.WidthPxxToPercent(54);
    this.iconSize = PercentUtil.WidthPxxToPercent(21);
    offsetValue = currentLevel - zeroPos;
    touchStartLevel = 0;
    // logic：正常点距离，通过计算
    pointSpacing = (viewWidth - paddingLeft - paddingRight - iconSize * total) * 1f / (total - 1);
    pointY = (height - iconSize) / 2f;

    selectorX = getPointLeft(currentLevel);
    selectorY = (height - selectorSize) / 2f;

    textPaint = new Paint();
    int sp2px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, context.getResources().getDisplayMetrics());
    textPaint.setTextSize(sp2px);
    textPaint.setColor(getResources().getColor(R.color.white));


    textX = getRatevalueX();
    Paint.FontMetrics fm = textPaint.getFontMetrics();
    // `fm.top` is negative, so subtracting it moves the baseline down by the font's top extent.
    // This centers the text vertically in the band above the selector.
    textY = (selectorY - sp2px) / 2 - fm.top;

    pointColors = null;
    colorPaint = null;
  }

  /**
   * Moves to `currentLevel` without changing `total`, `zeroPos` or `selectorSize`. It clears
   * `pointColors` but keeps `colorPaint`, so `onDraw` still takes the circle-selector path, with a
   * white circle.
   */
  public void restRateView(int currentLevel) {
    this.currentLevel = currentLevel;
    offsetValue = currentLevel - zeroPos;

    pointSpacing = (viewWidth - paddingLeft - paddingRight - total * iconSize) * 1f / (total - 1);
    pointY = (height - iconSize) / 2f;

    selectorX = getPointLeft(currentLevel);
    selectorY = (height - selectorSize) / 2f;

    textPaint = new Paint();
    int sp2px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, context.getResources().getDisplayMetrics());
    textPaint.setTextSize(sp2px);
    textPaint.setColor(getResources().getColor(R.color.white));

    textX = getRatevalueX();
    Paint.FontMetrics fm = textPaint.getFontMetrics();
    textY = (selectorY - sp2px) / 2 - fm.top;

    pointColors = null;

  }


  public void setIsMoveCallback(boolean iscall) {
    moveCallbackEnabled = iscall;
  }

  public void setOnChangeLitener(OnChangeLitener listener) {
    this.listener = listener;
  }

  /**
   * Left edge of point x. Continuing the spacing example, the points start at 50 + 220 * x, giving
   * 50, 270, 490 and so on.
   */
  private float getPointX(int x) {
    //不含selector box的 点 左侧 位置
    pointCenterX = paddingLeft + (pointSpacing + iconSize) * x;
    return pointCenterX;
  }

  /**
   * Subtracting half the size difference puts the selector's center on the point's center. With
   * `selectorSize` 54 and `iconSize` 20, point 1 gives 270 - 17 = 253.
   */
  private float getPointLeft(int x) {
    //含selector box的 点 左侧 位置  用于绘制blueBox滑动
    return paddingLeft + (pointSpacing + iconSize) * x - (selectorSize - iconSize) / 2f;
  }

  /**
   * Centers the offset text within the selector's width and stores the result in `textX` as well
   * as returning it. `offsetValue` must already be current.
   */
  private float getRatevalueX() {
    if (zeroPos == 0 || offsetValue <= 0) {
      return textX = selectorX + (selectorSize - textPaint.measureText(offsetValue + "")) / 2f;
    } else {
      return textX = selectorX + (selectorSize - textPaint.measureText("+" + offsetValue)) / 2f;
    }
  }

  private float getSelectorLeft() {
    // 含selector box的 点 中心 位置 用于对齐color选择指示器
    return selectorX + selectorSize / 2;
  }

  private float getColorSelTop() {
    return selectorY + selectorSize / 2 - iconSize / 2 + PercentUtil.WidthPxxToPercent(4);
  }

  public void setUILock(boolean lock) {
    uiLocked = lock;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (uiLocked) {
      return true;
    }
    event.getRawX();

    float pointX = event.getX();//相对于子view的坐标

    // Clamps x to the centers of the first and last points, so the selector never slides past the
    // ends. This also ensures `updateLevelByX` finds a level.
    if (pointX < getPointLeft(0) + (selectorSize / 2f)) {
      //限制 坐标不能超出首尾两个点
      pointX = getPointLeft(0) + (selectorSize / 2f);
    } else if (pointX > (getPointLeft(total - 1) + (selectorSize / 2f))) {
      pointX = getPointLeft(total - 1) + (selectorSize / 2f);
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // `downRawX` stores the clamped view-local x, not the raw screen x. The slop tests below
        // compare against it.
        downRawX = pointX;
        touchStartLevel = currentLevel;
        updateLevelByX(pointX);
        selectorX = pointX - (selectorSize / 2f);
        offsetValue = currentLevel - zeroPos;
        textX = getRatevalueX();
        if (listener != null)
          listener.onEven(MotionEvent.ACTION_DOWN);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_OUTSIDE:
        updateLevelByX(pointX);
        offsetValue = currentLevel - zeroPos;
        // On release, the selector snaps from the finger position to the chosen point's exact
        // spot.
        selectorX = getPointLeft(currentLevel);
        textX = getRatevalueX();
        invalidate();

        // A tap is a gesture with travel under the slop that ends on the starting level. It
        // triggers only `onclick`, and the `break` skips both `onChange` and `onEven(ACTION_UP)`.
        if (Math.abs(pointX - downRawX) < touchSlop && currentLevel == touchStartLevel && null != listener) {
          //点击
          listener.onclick(currentLevel, offsetValue);
          break;
        }
        if (null != listener) {
          //滑动改变
          listener.onChange(currentLevel, offsetValue);
        }
        if (listener != null)
          listener.onEven(MotionEvent.ACTION_UP);
        break;
      case MotionEvent.ACTION_MOVE:

        if (Math.abs(pointX - downRawX) >= touchSlop) {
          updateLevelByX(pointX);
          // While dragging, the selector follows the finger freely rather than snapping. The level
          // still updates, and listeners hear about it only when move callbacks are enabled.
          selectorX = pointX - (selectorSize / 2f);
          offsetValue = currentLevel - zeroPos;
          textX = getRatevalueX();
          invalidate();
          if (null != listener) {
            if (moveCallbackEnabled) {
              listener.onChange(currentLevel, offsetValue);
            }
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        if (listener != null) {
          listener.onEven(MotionEvent.ACTION_CANCEL);
        }
        break;
    }
    return true;
  }

  /**
   * Picks the first point whose right edge plus half a gap lies past x, which puts each boundary
   * at the middle of a gap. In the example, x = 200 fails 50 + 20 + 100 = 170 for level 0 and
   * passes 390 for level 1. If no point matches, `currentLevel` is left unchanged.
   */
  private void updateLevelByX(float pointX) {
    for (int i = 0; i < total; i++) {
      if (pointX < getPointX(i) + (iconSize + pointSpacing / 2f)) {
        currentLevel = i;
        return;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = viewWidth;

    setMeasuredDimension(width, height);

  }

  public interface OnChangeLitener {
    /**
     * The first argument receives the level index and the second the signed offset from `zeroPos`.
     */
    void onChange(int top, int level);

    void onclick(int top, int level);

    /**
     * @param action down遮罩 up解除遮罩
     */
    void onEven(int action);
  }

  /**
   * Switches to color mode. `selectorX` and `selectorY` are not recomputed here, so they still
   * reflect the previous selector size until the next reset or touch.
   */
  public void drawLittlePointColor(ArrayList<PointColor> pointColors) {
    selectorSize = PercentUtil.WidthPxxToPercent(66);
    colorPaint = new Paint();
    colorPaint.setAntiAlias(true);
    this.pointColors = pointColors;
    invalidate();
  }
}
