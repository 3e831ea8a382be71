package com.elnenor.camera.widget.viewpagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that paints its own dividers between children and reserves room for them by
 * rewriting child margins at measure time.
 */
class IcsLinearLayout
  extends LinearLayout
{
  private int dividerColor = -65536;
  private int dividerHeight;
  private int dividerPadding;
  private Paint dividerPaint = new Paint();
  private int dividerWidth;
  /**
   * Bit mask in LinearLayout's SHOW_DIVIDER_* form; 0 draws no dividers, and only the 0x2 (middle)
   * bit is ever tested.
   */
  private int showDividers = 0;
  
  public IcsLinearLayout(Context paramContext)
  {
    super(paramContext);
    setDividerColor(this.dividerColor);
  }
  
  private void drawHorizontalDivider(Canvas paramCanvas, int paramInt)
  {
    paramCanvas.drawRect(getPaddingLeft() + this.dividerPadding, paramInt, getWidth() - getPaddingRight() - this.dividerPadding, paramInt + this.dividerHeight, this.dividerPaint);
  }
  
  /**
   * Runs for horizontal orientation, so it paints vertical bars at each child's left edge, moved
   * left by the margin that measureChildWithMargins reserved.
   */
  private void drawHorizontalDividers(Canvas paramCanvas)
  {
    int j = getChildCount();
    int i = 0;
    while (i < j)
    {
      Object localObject = getChildAt(i);
      int k;
      if ((localObject != null) && (((View)localObject).getVisibility() != GONE) && (hasDividerBefore(i)))
      {
        k = ((View)localObject).getLeft();
        localObject = (LinearLayout.LayoutParams)((View)localObject).getLayoutParams();
        drawVerticalDivider(paramCanvas, k - ((LinearLayout.LayoutParams)localObject).leftMargin);
      }
      i += 1;
    }
    if (hasDividerBefore(j))
    {
      View localView = getChildAt(j - 1);
      if (localView == null) {
        i = getWidth() - getPaddingRight() - this.dividerWidth;
      } else {
        i = localView.getRight();
      }
      drawVerticalDivider(paramCanvas, i);
    }
  }
  
  private void drawVerticalDivider(Canvas paramCanvas, int paramInt)
  {
    paramCanvas.drawRect(paramInt, getPaddingTop() + this.dividerPadding, paramInt + this.dividerWidth, getHeight() - getPaddingBottom() - this.dividerPadding, this.dividerPaint);
  }
  
  /**
   * Runs for vertical orientation: horizontal bars at each child's top, moved up by the reserved
   * top margin.
   */
  private void drawVerticalDividers(Canvas paramCanvas)
  {
    int j = getChildCount();
    int i = 0;
    while (i < j)
    {
      Object localObject = getChildAt(i);
      int k;
      if ((localObject != null) && (((View)localObject).getVisibility() != GONE) && (hasDividerBefore(i)))
      {
        k = ((View)localObject).getTop();
        localObject = (LinearLayout.LayoutParams)((View)localObject).getLayoutParams();
        drawHorizontalDivider(paramCanvas, k - ((LinearLayout.LayoutParams)localObject).topMargin);
      }
      i += 1;
    }
    if (hasDividerBefore(j))
    {
      View localView = getChildAt(j - 1);
      if (localView == null) {
        i = getHeight() - getPaddingBottom() - this.dividerHeight;
      } else {
        i = localView.getBottom();
      }
      drawHorizontalDivider(paramCanvas, i);
    }
  }
  
  /**
   * Index 0 and index == childCount always answer false, so only gaps between children qualify. A
   * child after a leading run of GONE children gets no divider.
   */
  private boolean hasDividerBefore(int paramInt)
  {
    boolean bool1 = false;
    if ((paramInt == 0) || (paramInt == getChildCount())) {
      return false;
    }
    if ((this.showDividers & 0x2) == 0) {
      return false;
    }
    // a divider is drawn only when some earlier child is not GONE
    paramInt -= 1;
    while (paramInt >= 0)
    {
      if (getChildAt(paramInt).getVisibility() != GONE)
      {
        bool1 = true;
        break;
      }
      paramInt -= 1;
    }
    return bool1;
  }
  
  /**
   * The divider size is written into the child's margin before measuring, which reserves its
   * space. This replaces any margin the child set on that side, on every measure pass.
   */
  @Override
  protected void measureChildWithMargins(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int m = indexOfChild(paramView);
    int n = getOrientation();
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)paramView.getLayoutParams();
    if (hasDividerBefore(m))
    {
      // Orientation 1 is LinearLayout.VERTICAL.
      if (n == 1) {
        localLayoutParams.topMargin = this.dividerHeight;
      } else {
        localLayoutParams.leftMargin = this.dividerWidth;
      }
    }
    int j = getChildCount();
    if ((m == j - 1) && (hasDividerBefore(j)))
    {
      if (n == 1) {
        localLayoutParams.bottomMargin = this.dividerHeight;
      } else {
        localLayoutParams.rightMargin = this.dividerWidth;
      }
    }
    super.measureChildWithMargins(paramView, paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    // Dividers are painted before super.onDraw, so they sit beneath anything the base class draws.
    if (getOrientation() == 1) {
      drawVerticalDividers(paramCanvas);
    } else {
      drawHorizontalDividers(paramCanvas);
    }
    super.onDraw(paramCanvas);
  }
  
  public void setDividerColor(int paramInt)
  {
    this.dividerColor = paramInt;
    this.dividerPaint.setColor(paramInt);
    invalidate();
  }
  
  @Override
  public void setDividerPadding(int paramInt)
  {
    this.dividerPadding = paramInt;
    requestLayout();
  }
  
  /**
   * Layout is requested because the margins reserved in measureChildWithMargins depend on this
   * mask.
   */
  @Override
  public void setShowDividers(int paramInt)
  {
    this.showDividers = paramInt;
    requestLayout();
  }
}
