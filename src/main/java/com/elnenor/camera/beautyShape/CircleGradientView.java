/*
 * Draws a filled circle whose fill is a horizontal linear gradient between two fixed colors.
 * onMeasure squares the view to its smaller side and makes that side the gradient length. onDraw
 * builds the gradient once, on the first draw, from that length, and past x = gradientWidth the
 * end color is repeated.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.elnenor.utils.ScreenUtils;

public class CircleGradientView extends View {

    int startColor;
    int endColor;
    int gradientWidth;
    LinearGradient gradient;
    Paint paint;

    public CircleGradientView(Context context) {
        super(context);
        gradientWidth = ScreenUtils.WidthPxxToPercent(10);
        startColor = Color.parseColor("#8e2cfa");
        endColor = Color.parseColor("#ff4595");
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, gradientWidth,
                    0, startColor, endColor, Shader.TileMode.CLAMP);//clamp是超出边界，取边缘颜色值填充
        }
        //设置渐变效果，相当于给笔的颜色换了
        paint.setShader(gradient);
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 200 by 150 measure becomes 150 by 150, and the circle is then drawn centred at (75,
        // 75) with radius 75.
        gradientWidth = Math.min(getMeasuredWidth(),getMeasuredHeight());
        setMeasuredDimension(gradientWidth,gradientWidth);

    }
}
