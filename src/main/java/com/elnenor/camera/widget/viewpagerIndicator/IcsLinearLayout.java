/*
 * Extends LinearLayout to draw dividers between its children. setShowDividers stores a mask.
 * measureChildWithMargins then sets each qualifying child's leading margin to the divider
 * thickness, and onDraw paints a rectangle into that margin gap. Orientation picks the draw loop:
 * vertical layouts get full-width bars above children, horizontal layouts get full-height bars
 * left of children. hasDividerBefore is the one rule that both measuring and drawing use, so they
 * agree on which children get a gap.
 */
package com.elnenor.camera.widget.viewpagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

class IcsLinearLayout
  extends LinearLayout
{
  private int dividerColor = -65536;
  private int dividerHeight;
  private int dividerPadding;
  /**
   * The one paint used for every divider; setDividerColor keeps its color in step with
   * dividerColor.
   */
  private Paint dividerPaint = new Paint();
  private int dividerWidth;
  /**
   * Bit mask in LinearLayout's SHOW_DIVIDER_* form; 0 draws no dividers, and only the
   * SHOW_DIVIDER_MIDDLE bit is ever tested.
   */
  private int showDividers = 0;
  
  public IcsLinearLayout(Context context)
  {
    super(context);
    // Pushes the field's starting color into the paint, which otherwise keeps its own default
    // color.
    setDividerColor(this.dividerColor);
  }
  
  private void drawHorizontalDivider(Canvas canvas, int top)
  {
    // The bar spans the content width less dividerPadding on each side and is dividerHeight pixels
    // tall, starting at top.
    canvas.drawRect(getPaddingLeft() + this.dividerPadding, top, getWidth() - getPaddingRight() - this.dividerPadding, top + this.dividerHeight, this.dividerPaint);
  }
  
  private void drawHorizontalDividers(Canvas canvas)
  {
    int j = getChildCount();
    int i = 0;
    while (i < j)
    {
      Object localObject = getChildAt(i);
      int left;
      if ((localObject != null) && (((View)localObject).getVisibility() != GONE) && (hasDividerBefore(i)))
      {
        left = ((View)localObject).getLeft();
        localObject = (LinearLayout.LayoutParams)((View)localObject).getLayoutParams();
        // For horizontal orientation: the strip starts at the child's left edge minus its left
        // margin, inside the gap reserved during measuring.
        drawVerticalDivider(canvas, left - ((LinearLayout.LayoutParams)localObject).leftMargin);
      }
      i += 1;
    }
    if (hasDividerBefore(j))
    {
      View lastChild = getChildAt(j - 1);
      if (lastChild == null) {
        i = getWidth() - getPaddingRight() - this.dividerWidth;
      } else {
        i = lastChild.getRight();
      }
      drawVerticalDivider(canvas, i);
    }
  }
  
  private void drawVerticalDivider(Canvas canvas, int left)
  {
    canvas.drawRect(left, getPaddingTop() + this.dividerPadding, left + this.dividerWidth, getHeight() - getPaddingBottom() - this.dividerPadding, this.dividerPaint);
  }
  
  private void drawVerticalDividers(Canvas canvas)
  {
    int j = getChildCount();
    int i = 0;
    while (i < j)
    {
      Object localObject = getChildAt(i);
      int top;
      if ((localObject != null) && (((View)localObject).getVisibility() != GONE) && (hasDividerBefore(i)))
      {
        top = ((View)localObject).getTop();
        localObject = (LinearLayout.LayoutParams)((View)localObject).getLayoutParams();
        // Subtracting topMargin moves the bar up to where the gap reserved by
        // measureChildWithMargins starts, so it fills that gap instead of covering the child.
        drawHorizontalDivider(canvas, top - ((LinearLayout.LayoutParams)localObject).topMargin);
      }
      i += 1;
    }
    if (hasDividerBefore(j))
    {
      View lastChild = getChildAt(j - 1);
      if (lastChild == null) {
        i = getHeight() - getPaddingBottom() - this.dividerHeight;
      } else {
        i = lastChild.getBottom();
      }
      drawHorizontalDivider(canvas, i);
    }
  }
  
  /**
   * Decides per child index whether a divider comes before it. Example: children A (GONE) and B
   * (visible), index 1: the loop checks A, finds it GONE and returns false, so B gets no divider
   * because nothing visible precedes it.
   */
  private boolean hasDividerBefore(int childIndex)
  {
    boolean hasVisibleBefore = false;
    if ((childIndex == 0) || (childIndex == getChildCount())) {
      return false;
    }
    if ((this.showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
      return false;
    }
    // a divider is drawn only when some earlier child is not GONE
    childIndex -= 1;
    while (childIndex >= 0)
    {
      if (getChildAt(childIndex).getVisibility() != GONE)
      {
        hasVisibleBefore = true;
        break;
      }
      childIndex -= 1;
    }
    return hasVisibleBefore;
  }
  
  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
  {
    int index = indexOfChild(child);
    int orientation = getOrientation();
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
    // The margin is overwritten, not added to, so a qualifying child loses any margin of its own
    // on that side. This happens before super measures, so the gap counts toward the layout's
    // size.
    if (hasDividerBefore(index))
    {
      if (orientation == VERTICAL) {
        params.topMargin = this.dividerHeight;
      } else {
        params.leftMargin = this.dividerWidth;
      }
    }
    int j = getChildCount();
    if ((index == j - 1) && (hasDividerBefore(j)))
    {
      if (orientation == VERTICAL) {
        params.bottomMargin = this.dividerHeight;
      } else {
        params.rightMargin = this.dividerWidth;
      }
    }
    super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    // Dividers are painted before super.onDraw; children are drawn afterwards in dispatchDraw, on
    // top of them.
    if (getOrientation() == VERTICAL) {
      drawVerticalDividers(canvas);
    } else {
      drawHorizontalDividers(canvas);
    }
    super.onDraw(canvas);
  }
  
  public void setDividerColor(int color)
  {
    this.dividerColor = color;
    this.dividerPaint.setColor(color);
    // A redraw is enough here because the color does not change any measured size.
    invalidate();
  }
  
  @Override
  public void setDividerPadding(int padding)
  {
    this.dividerPadding = padding;
    // Padding changes where the bars start and end, so layout is requested instead of only a
    // redraw.
    requestLayout();
  }
  
  /**
   * Layout is requested because the margins reserved in measureChildWithMargins depend on this
   * mask. While dividers show, the view group draws, so onDraw paints them without a background.
   */
  @Override
  public void setShowDividers(int showDividers)
  {
    this.showDividers = showDividers;
    setWillNotDraw(showDividers == 0);
    requestLayout();
  }
}
