/*
 * Draws divider lines after a RecyclerView's visible children, on top of them, with one shared
 * Paint: under each child for a vertical layout, or to the right of each child otherwise. Colour
 * and thickness come from setColor and setDividerSize. The thickness starts at 0, so the filled
 * rectangles are empty until it is set, and nothing here reserves layout space for the lines.
 */
package com.elnenor.datingwalletlib.accountbill.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AccountBillItemDividerDecoration extends RecyclerView.ItemDecoration{

    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value takes the right-edge branch.
     */
    private int orientation;
    private Paint paint;
    private int dividerSize;
    private int color;

    public AccountBillItemDividerDecoration(int orientation){
        this.orientation=orientation;
        paint=new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // A vertical list gets horizontal lines between rows, hence drawHorizontal for the
        // vertical case.
        if (orientation== LinearLayoutManager.VERTICAL){
            drawHorizontal(c, parent);
        }else {
            drawVertical(c, parent);
        }
    }
    //垂直方向绘制分隔符
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int i;
        View child;
        ViewGroup.MarginLayoutParams params;
        //获取parent的宽度，并减去右边padding值，此值为分隔符右边的x坐标
        int right = parent.getWidth() - parent.getPaddingRight();
        //开始绘制分隔符
        int childCount = parent.getChildCount();
        // Stops at childCount - 1, so the last visible child has no line under it. The first
        // visible child's line starts at the parent's left padding, and the others start at x = 48.
        for (i=0; i<childCount-1;i++){
            // 48 is a raw pixel value, not scaled for screen density.
            int left=i==0?parent.getPaddingLeft():48;
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //分隔符上下左右顶点坐标
            int top = child.getBottom() + params.bottomMargin;
            int left2 = left;
            int bottom = top + dividerSize;
            //开始画线
            canvas.drawRect(left2,top,right,bottom,paint);
        }
    }
    //水平方向绘制分隔符
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int i;
        View child;
        ViewGroup.MarginLayoutParams params;
        int top=parent.getPaddingTop();
        //分隔符下边的y坐标
        int bottom=parent.getHeight()-parent.getPaddingBottom();
        //获取RecyclerView的所有Item的数量，并遍历每个Item
        int childCount = parent.getChildCount();
        // Unlike the vertical case, every visible child gets a line, the last one included, each
        // spanning the padded height.
        for (i=0;i<childCount;i++){
            child=parent.getChildAt(i);
            params=(RecyclerView.LayoutParams) child.getLayoutParams();
            //左侧x坐标，右侧x坐标
            int left=child.getRight()+params.rightMargin;
            int right=left+dividerSize;
            //画线
            canvas.drawRect(left,top,right,bottom,paint);
        }
    }
    /**
     * 设置分隔符的绘制颜色
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
    * 设置分隔符的厚度或高度
    */
    public void setDividerSize(int dividerSize) {
        // Nothing is redrawn here; the new size takes effect on the next draw pass.
        this.dividerSize = dividerSize;
    }


}
