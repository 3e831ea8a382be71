/*
 * Cuts one bitmap into top, middle and bottom bands at two horizontal dashed lines, lays out a
 * fitted preview of those bands inside the view, and renders an output bitmap whose middle band is
 * stretched or shrunk by stretchDegree. updateData is the layout step: it fits the bitmap into the
 * width between the margins and into viewHeight, then fills the preview rects, the source rects,
 * the two dashed-line paths and validArea. It takes one of three routes: rescaling after a size
 * change, cutting at the default lines while stretching, or plain fitting. setDashed,
 * recordExDashed and setStretchDegree only change state, so updateData must run afterwards before
 * the preview reflects them. getOutPutBitmap repeats the cut and offset math against the default
 * lines to build the result.
 */
package com.elnenor.edit.widget.heighten;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.FloatRange;

import com.elnenor.utils.PercentUtil;

/**
 * <b>Description:</b> 区域信息
 */

public class RegionInfo
{
    /**
     * Dashed-line positions as pixel y values in the drawing area, plus the same positions as
     * fractions of that area's height. On a size change the pixel values are rebuilt from the
     * fractions.
     */
    static class DashedLoc
    {
        int top;//顶部虚线的y坐标
        int bottom;//底部虚线的y坐标
        float topRatio;//顶部虚线y坐标占控件高度的比例
        float bottomRatio;//底部虚线y坐标占控件高度的比例
    }

    /**
     * Source image, read by updateData and getOutPutBitmap; isValid is simply a non-null check on
     * it.
     */
    Bitmap bitmap;
    Rect srcTopRect; //源图片实际显示的绘制
    Rect srcMidRect; //源图片实际显示的绘制
    Rect srcBotRect;
    Rect bmpPreTopRect;//位图绘制的矩形，就是用来在控件中间显示图片的绘制
    Rect bmpPreMidRect;
    Rect bmpPreBotRect;
    /**
     * Vertical band between the two dashed lines, rebuilt by updateLinePaths and used for touch
     * hit-testing.
     */
    Rect validArea;//判断可拉动的区域
    Path topLinePath; //顶部虚线的路径
    Path bottomLinePath;//底部虚线的路径
    float stretchDegree;//拉伸程度

    /**
     * viewHeight caps the preview height when fitting and follows height deltas on a size change.
     * outPreHeight is the height of the stretched preview, or 0 once a plain layout has run.
     */
    private int viewHeight, outPreHeight;
    private Object tag;//对象的标识
    private boolean onSizeChange;//视图大小改变
    private int scaleType;//绘制类型
    private int stretchOffset;//拉伸的偏移值，拉伸偏移的比例不大于0时生效，拉伸量：拉伸的偏移值 * 拉伸度
    private float stretchScale = 1f;//拉伸偏移的比例，大于0时，拉伸量： abs(中间区域的高 * 拉伸度 * 拉伸偏移的比例)

    private int marginLeft;//控件左边距
    private int marginRight;//控件右边距
    /**
     * curDashedLoc follows the lines as drawn. defDashedLoc is the cut used while stretching and
     * is only written when stretchDegree is 0 or followDashed resets it.
     */
    private DashedLoc curDashedLoc;
    private DashedLoc defDashedLoc;
    /**
     * Stays 0 until updateData runs with a bitmap; setDashed divides by it to derive ratios.
     */
    private int lastSelfHeight;//最近一次绘制区域高度

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getTag()
    {
        return tag;
    }

    /**
     * 视图大小改变
     *
     * @param onSizeChange true：改变视图大小，动态切换图片类型
     */
    public void setOnSizeChange(boolean onSizeChange)
    {
        this.onSizeChange = onSizeChange;
    }

    /**
     * 绘制类型
     *
     * @param scaleType {@link HeightenViewV2.ScaleType}
     */
    public void setScaleType(@HeightenViewV2.ScaleType int scaleType)
    {
        this.scaleType = scaleType;
    }

    /**
     * Every rect and path is allocated here so later set calls can write into them; the rects stay
     * empty until updateData runs.
     */
    public RegionInfo(int viewHeight)
    {
        this.viewHeight = viewHeight;
        defDashedLoc = new DashedLoc();
        curDashedLoc = new DashedLoc();
        topLinePath = new Path();
        bottomLinePath = new Path();
        initMargins();
        resetSrcRects();
        resetBmpPreRects();
        resetValidArea();
    }

    private void initMargins()
    {
        marginLeft = PercentUtil.WidthPxxToPercent(56);
        marginRight = PercentUtil.WidthPxxToPercent(56);
        stretchScale = 1f;
    }

    private void resetValidArea()
    {
        if (validArea == null)
        {
            validArea = new Rect();
        }
        validArea.setEmpty();
    }

    private void resetBmpPreRects()
    {
        if (bmpPreTopRect == null)
        {
            bmpPreTopRect = new Rect();
        }
        if (bmpPreMidRect == null)
        {
            bmpPreMidRect = new Rect();
        }
        if (bmpPreBotRect == null)
        {
            bmpPreBotRect = new Rect();
        }
        bmpPreTopRect.setEmpty();
        bmpPreMidRect.setEmpty();
        bmpPreBotRect.setEmpty();
    }

    private void resetSrcRects()
    {
        if (srcTopRect == null)
        {
            srcTopRect = new Rect();
        }
        if (srcMidRect == null)
        {
            srcMidRect = new Rect();
        }
        if (srcBotRect == null)
        {
            srcBotRect = new Rect();
        }
        srcTopRect.setEmpty();
        srcMidRect.setEmpty();
        srcBotRect.setEmpty();
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * 切图和处理数据
     * 尝试改变自定义控件的大小,保持切图源和bitmap的分割切图数据的比例一致
     *
     * @param oldWidth   控件原来的宽度
     * @param oldHeight  控件原来的高度
     * @param selfWidth  绘制区域宽度
     * @param selfHeight 绘制区域高度
     */
    public void updateData(int oldWidth, int oldHeight, int selfWidth, int selfHeight)
    {
        // followDashed false keeps the current dashed positions rather than resetting them to the
        // default.
        updateData(oldWidth, oldHeight, selfWidth, selfHeight, false);
    }

    /**
     * 切图和处理数据
     * 尝试改变自定义控件的大小,保持切图源和bitmap的分割切图数据的比例一致
     *
     * @param oldWidth     控件原来的宽度
     * @param oldHeight    控件原来的高度
     * @param selfWidth    绘制区域宽度
     * @param selfHeight   绘制区域高度
     * @param followDashed true：忽略拉伸的数据处理（重置到默认位置）
     */
    public void updateData(int oldWidth, int oldHeight, int selfWidth,
                           int selfHeight, boolean followDashed)
    {
        // With no bitmap the previous layout is left untouched.
        if (!isValid()) return;
        lastSelfHeight = selfHeight;
        //获取原图的宽高
        int dstWidth = bitmap.getWidth();
        int dstHeight = bitmap.getHeight();
        int maxWidth = selfWidth - marginLeft - marginRight;
        int maxHeight = viewHeight;

        float scaleWTopH = (float) maxWidth / dstWidth;
        // Fit scale, the smaller of the two ratios. Example: maxWidth 900, bitmap 1800x1200,
        // viewHeight 800 gives min(0.5, 0.667) = 0.5, a 900x600 preview.
        float scaleDef = Math.min(scaleWTopH, maxHeight * 1.0f / dstHeight);

        int bmpPreWidthDef = (int) (scaleDef * dstWidth);
        int bmpPreHeightDef = (int) (scaleDef * dstHeight);
        // Size-change route: it shifts the preview, rescales the lines from their ratios and
        // returns early, leaving the source rects as they were.
        if (onSizeChange)
        {
            //加上高度的变化量
            if (viewHeight != 0)
            {
                // Adds the height delta so the preview limit tracks the view; a viewHeight of 0 is
                // left unchanged.
                viewHeight += selfHeight - oldHeight;
            }

            int realMaxHeight = viewHeight;
            scaleDef = Math.min(scaleWTopH, realMaxHeight * 1.0f / dstHeight);
            //最终原图的显示宽度
            bmpPreWidthDef = (int) (scaleDef * dstWidth);
            //最终原图的显示高度
            bmpPreHeightDef = (int) (scaleDef * dstHeight);

            // When a stretched preview exists, its height is carried over by the same delta
            // instead of being refitted from the bitmap.
            if (outPreHeight != 0)
            {
                //校正高度
                bmpPreHeightDef = outPreHeight + (selfHeight - oldHeight);
                outPreHeight = bmpPreHeightDef;
            }

            int centerBmpX = (selfWidth - bmpPreWidthDef) / 2;
            int rightBmpX = centerBmpX + bmpPreWidthDef;
            int centerBmpY = (selfHeight - bmpPreHeightDef) / 2;

            // Ratios stored against the old height turn into pixels for the new one; for example
            // 0.5 at a new height of 1200 gives 600.
            curDashedLoc.top = (int) (curDashedLoc.topRatio * selfHeight);
            curDashedLoc.bottom = (int) (curDashedLoc.bottomRatio * selfHeight);

            defDashedLoc.top = (int) (defDashedLoc.topRatio * selfHeight);
            defDashedLoc.bottom = (int) (defDashedLoc.bottomRatio * selfHeight);

            bmpPreTopRect.set(centerBmpX, centerBmpY, rightBmpX, curDashedLoc.top);
            bmpPreMidRect.set(centerBmpX, curDashedLoc.top, rightBmpX, curDashedLoc.bottom);
            bmpPreBotRect.set(centerBmpX, curDashedLoc.bottom, rightBmpX, centerBmpY + bmpPreHeightDef);

            updateLinePaths(centerBmpX, (selfWidth + bmpPreWidthDef) / 2, curDashedLoc.top,
                    curDashedLoc.bottom);
            return;
        }

        // Stretch route: the source is cut at the default lines and only the middle band changes
        // height; followDashed or a zero degree falls through to the plain layout.
        if (!followDashed && stretchDegree != 0)
        {
            //当前的预览高度大于当前高度时不处理
            if (outPreHeight <= selfHeight)
            {
                // topH is the source height above the default top line and botH the source height
                // below the default bottom line. Example: selfHeight 1000, preview 600 (top edge
                // at 200), bitmap 1200 tall, lines at 500 and 650: ta = 300 gives topH 600; tb =
                // 150 gives botH 300.
                float ta = defDashedLoc.top - (selfHeight - bmpPreHeightDef) / 2.0f;
                int topH = (int) (ta * dstHeight * 1.0f / bmpPreHeightDef);
                float tb = (selfHeight + bmpPreHeightDef) / 2.0f - defDashedLoc.bottom;
                int botH = (int) (dstHeight * tb * 1.0f / bmpPreHeightDef);
                //固定顶部和底部
                srcTopRect.set(0, 0, dstWidth, topH);
                srcMidRect.set(0, topH, dstWidth, dstHeight - botH);
                srcBotRect.set(0, dstHeight - botH, dstWidth, dstHeight);
                // offset is the middle band's source height. With 300 and stretchDegree 0.5 at
                // stretchScale 1, offsetValue = ceil(150) = 150.
                float offset = dstHeight - topH - botH;
                boolean isAdd = stretchDegree > 0;int offsetValue;
                if (stretchScale > 0)
                {//根据拉伸的比例来偏移
                    offsetValue = (int) Math.abs(Math.ceil(Math.abs(offset * stretchDegree * stretchScale)));
                } else //从拉伸的偏移值和图片的高进行偏移
                    if (stretchOffset > 0)
                    {
                        offsetValue = (int) (stretchOffset * stretchDegree);
                    } else
                    {
                        offsetValue = (int) Math.abs(Math.ceil(Math.abs(offset * stretchDegree)));
                    }

                // A positive degree adds the offset and a negative one subtracts it, so 1200
                // becomes 1350 or 1050 in that example.
                int dstExPreHeight = dstHeight + offsetValue * (isAdd ? 1 : -1);
                // scaleType 0 refits the stretched height into viewHeight; any other type keeps
                // the unstretched scale, so the preview grows or shrinks with the stretch.
                if (scaleType == 0)
                {//按拉伸后的高度重新计算缩放比例
                    scaleDef = Math.min(scaleWTopH, maxHeight * 1.0f / dstExPreHeight);
                }
                bmpPreWidthDef = (int) (dstWidth * scaleDef);
                bmpPreHeightDef = (int) (dstExPreHeight * scaleDef);
                // Fitting keeps the preview inside the view at the output's aspect ratio, and
                // later stretch updates still run.
                if (bmpPreHeightDef > selfHeight)
                {
                    scaleDef = selfHeight * 1.0f / dstExPreHeight;
                    bmpPreWidthDef = (int) (dstWidth * scaleDef);
                    bmpPreHeightDef = selfHeight;
                }
                // A non-zero value switches the size-change route to carrying this height over. A
                // value above selfHeight makes the stretch route skip its work on later calls.
                outPreHeight = bmpPreHeightDef;//最终的高度

                int centerBmpY = (selfHeight - bmpPreHeightDef) / 2;

                //为了坐标统一，topLoction和bottomLoction是相对与控件的y坐标
                int topLoction = centerBmpY + (int) (topH * bmpPreWidthDef * 1.0f / dstWidth);
                int bottomLoction = (selfHeight + bmpPreHeightDef) / 2 - (int) (botH * bmpPreWidthDef
                        * 1.0f / dstWidth);

                curDashedLoc.top = topLoction;
                // Ratios are refreshed so a later size change rescales the stretched lines and not
                // the default ones.
                curDashedLoc.topRatio = topLoction * 1.0f / selfHeight;
                curDashedLoc.bottom = bottomLoction;
                curDashedLoc.bottomRatio = bottomLoction * 1.0f / selfHeight;

                int centerBmpX = (selfWidth - bmpPreWidthDef) / 2;
                int rightBmpX = centerBmpX + bmpPreWidthDef;

                bmpPreTopRect.set(centerBmpX, centerBmpY, rightBmpX, curDashedLoc.top);
                bmpPreMidRect.set(centerBmpX, curDashedLoc.top, rightBmpX, curDashedLoc.bottom);
                bmpPreBotRect.set(centerBmpX, curDashedLoc.bottom, rightBmpX, centerBmpY + bmpPreHeightDef);

                updateLinePaths(centerBmpX, rightBmpX, curDashedLoc.top, curDashedLoc.bottom);
            }

        } else
        {
            //切图比例与原图一致
            int bmpPreWidth = bmpPreWidthDef;
            // Plain route: the bitmap is shown at its fitted size with no stretch. Clearing
            // outPreHeight below marks the preview as unstretched.
            int bmpPreHeight = bmpPreHeightDef;
            int centerBmpX = (selfWidth - bmpPreWidth) / 2;
            int rightBmpX = centerBmpX + bmpPreWidth;
            int topBmpY = (selfHeight - bmpPreHeight) / 2;
            int bottomBmpY = topBmpY + bmpPreHeight;

            outPreHeight = 0;
            if (followDashed)
            {
                // Reset puts the top line at the preview's middle and the bottom line a quarter of
                // the preview height below it. Example: preview 600 starting at 200 gives 500 and
                // 650.
                defDashedLoc.top = topBmpY + bmpPreHeightDef / 2;
                defDashedLoc.topRatio = defDashedLoc.top * 1.0f / selfHeight;
                defDashedLoc.bottom = (int) (defDashedLoc.top + bmpPreHeightDef * 0.25f);
                defDashedLoc.bottomRatio = defDashedLoc.bottom * 1.0f / selfHeight;

                curDashedLoc.top = defDashedLoc.top;
                curDashedLoc.topRatio = defDashedLoc.topRatio;
                curDashedLoc.bottom = defDashedLoc.bottom;
                curDashedLoc.bottomRatio = defDashedLoc.bottomRatio;
            }

            bmpPreTopRect.set(centerBmpX, topBmpY, rightBmpX, curDashedLoc.top);
            bmpPreMidRect.set(centerBmpX, curDashedLoc.top, rightBmpX, curDashedLoc.bottom);
            bmpPreBotRect.set(centerBmpX, curDashedLoc.bottom, rightBmpX, bottomBmpY);

            float ta = curDashedLoc.top - (selfHeight - bmpPreHeight) / 2.0f;

            int topH = (int) (ta * dstHeight * 1.0f / bmpPreHeight);
            float tb = curDashedLoc.bottom - (selfHeight - bmpPreHeight) / 2.0f;
            int botH = (int) (dstHeight * tb * 1.0f / bmpPreHeight);

            srcTopRect.set(0, 0, dstWidth, topH);
            srcMidRect.set(0, topH, dstWidth, botH);
            srcBotRect.set(0, botH, dstWidth, dstHeight);

            updateLinePaths(centerBmpX, (selfWidth + bmpPreWidth) / 2, curDashedLoc.top, curDashedLoc.bottom);
        }
    }

    public boolean isValid()
    {
        return bitmap != null;
    }

    /**
     * Copies positions from another DashedLoc; null is ignored. The default lines are only
     * replaced when no stretch is applied.
     */
    public void recordExDashed(DashedLoc exDashedLoc)
    {
        if (exDashedLoc == null) return;
        curDashedLoc.top = exDashedLoc.top;
        curDashedLoc.topRatio = exDashedLoc.topRatio;
        curDashedLoc.bottom = exDashedLoc.bottom;
        curDashedLoc.bottomRatio = exDashedLoc.bottomRatio;
        if (stretchDegree == 0)
        {
            defDashedLoc.top = exDashedLoc.top;
            defDashedLoc.topRatio = exDashedLoc.topRatio;
            defDashedLoc.bottom = exDashedLoc.bottom;
            defDashedLoc.bottomRatio = exDashedLoc.bottomRatio;
        }
    }

    public void setStretchDegree(@FloatRange(from = -1.0f, to = 1.0f) float stretchDegree)
    {
        this.stretchDegree = stretchDegree;
    }

    /**
     * Sets the drawn lines in pixels. The ratios are refreshed only after a layout has recorded a
     * positive height, otherwise the old ratios stay.
     */
    public void setDashed(int topValue, int botValue)
    {
        curDashedLoc.top = topValue;
        curDashedLoc.bottom = botValue;
        if (lastSelfHeight > 0)
        {
            curDashedLoc.topRatio = topValue * 1.0f / lastSelfHeight;
            curDashedLoc.bottomRatio = botValue * 1.0f / lastSelfHeight;
        }

        // The ratios follow the pixel positions, measured against the last drawn height.
        if (stretchDegree == 0)
        {
            defDashedLoc.top = topValue;
            defDashedLoc.topRatio = curDashedLoc.topRatio;
            defDashedLoc.bottom = botValue;
            defDashedLoc.bottomRatio = curDashedLoc.bottomRatio;
        }
    }

    /**
     * While stretching only curDashedLoc moves, so this snaps it back to the default cut. With
     * stretchDegree 0 both locations already agree.
     */
    public void setDashedToDef()
    {
        setDashed(defDashedLoc.top, defDashedLoc.bottom);
    }

    /**
     * Rebuilds both lines as horizontal segments across the preview width, and the hit band
     * between them.
     */
    private void updateLinePaths(int left, int right, int topY, int bottomY)
    {
        resetValidArea();
        topLinePath.reset();
        topLinePath.moveTo(left, topY);
        topLinePath.lineTo(right, topY);
        bottomLinePath.reset();
        bottomLinePath.moveTo(left, bottomY);
        bottomLinePath.lineTo(right, bottomY);
        validArea.set(left, topY, right, bottomY);
    }

    /**
     * While stretching the drawn lines differ from the cut lines, so the current ones are
     * reported; otherwise the default ones are.
     */
    int getDashedPos(boolean isTop)
    {
        if (stretchDegree != 0)
        {
            return isTop ? curDashedLoc.top : curDashedLoc.bottom;
        } else
        {
            return isTop ? defDashedLoc.top : defDashedLoc.bottom;
        }
    }

    /**
     * Only y is tested, with both edges inclusive; x is ignored.
     */
    public boolean isTouchOnDashedValidArea(float y)
    {
        float top = validArea != null ? validArea.top : 0;
        float bottom = validArea != null ? validArea.bottom : 0;
        return y >= top && y <= bottom;
    }

    public int getBmpPreBotLoc()
    {
        return bmpPreBotRect != null ? bmpPreBotRect.bottom : 0;
    }

    public int getBmpPreTopLoc()
    {
        return bmpPreTopRect != null ? bmpPreTopRect.top : 0;
    }

    /**
     * 0 means the last layout was unstretched.
     */
    public int getOutPutBmpPreHeight()
    {
        return outPreHeight;
    }

    /**
     * Returns the live object, so changes the caller makes alter this region's state.
     */
    public DashedLoc getCurPreDashedLoc()
    {
        return curDashedLoc;
    }

    /**
     * Builds a new bitmap at the stretched height; the source bitmap is only read.
     */
    public Bitmap getOutPutBitmap(int selfWidth, int selfHeight)
    {
        if (!isValid()) return null;

        int dstWidth = bitmap.getWidth();
        int dstHeight = bitmap.getHeight();

        int maxWidth = selfWidth - marginLeft - marginRight;
        int maxHeight = viewHeight;

        float scaleWTopH = (float) maxWidth / dstWidth;
        float scaleHRight = (float) maxHeight / dstHeight;

        float scaleDef = Math.min(scaleWTopH, scaleHRight);

        int bmpPreHeightDef = (int) (scaleDef * dstHeight);

        // Same cut as the stretch route: the default lines are measured against the unstretched
        // fitted preview. It uses the current viewHeight, which size changes may have adjusted.
        float ta = defDashedLoc.top - (selfHeight - bmpPreHeightDef) / 2.0f;
        int topH = (int) (ta * dstHeight * 1.0f / bmpPreHeightDef);

        float tb = (selfHeight + bmpPreHeightDef) / 2.0f - defDashedLoc.bottom;
        int botH = (int) (dstHeight * tb * 1.0f / bmpPreHeightDef);

        // Writes into the shared source rects, so anything that draws from them afterwards sees
        // this cut.
        srcTopRect.set(0, 0, dstWidth, topH);
        srcMidRect.set(0, topH, dstWidth, dstHeight - botH);
        srcBotRect.set(0, dstHeight - botH, dstWidth, dstHeight);

        float offset = dstHeight - topH - botH;

        boolean isAdd = stretchDegree > 0;
        int offsetValue;
        if (stretchScale > 0)
        {//根据拉伸的比例来偏移
            offsetValue = (int) Math.abs(Math.ceil(Math.abs(offset * stretchDegree * stretchScale)));
        } else //从拉伸的偏移值和图片的高进行偏移
            if (stretchOffset > 0)
            {
                offsetValue = (int) (stretchOffset * stretchDegree);
            } else
            {
                offsetValue = (int) Math.abs(Math.ceil(Math.abs(offset * stretchDegree)));
            }

        int dstExPreHeight = dstHeight + offsetValue * (isAdd ? 1 : -1);

        // This local shadows the field; this.bitmap below is the source image.
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstExPreHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        // The top band is copied 1:1, the bottom band is pinned to the new bottom edge, and the
        // middle band is scaled into the gap. Example: 1200 to 1350 with topH 600 and botH 300
        // puts the middle at [600, 1050] and the bottom at [1050, 1350].
        Rect dstTopRect = srcTopRect;
        Rect dstMidRect = new Rect(0, srcTopRect.height(),
                dstWidth, dstExPreHeight - srcBotRect.height());

        Rect dstBotRect = new Rect(0, dstExPreHeight - srcBotRect.height(),
                dstWidth, dstExPreHeight);

        // The save/restore pair keeps the canvas state balanced around the three band draws.
        canvas.save();

        canvas.drawBitmap(this.bitmap, srcTopRect, dstTopRect, paint);
        canvas.drawBitmap(this.bitmap, srcMidRect, dstMidRect, paint);
        canvas.drawBitmap(this.bitmap, srcBotRect, dstBotRect, paint);
        canvas.restore();

        return bitmap;
    }
}
