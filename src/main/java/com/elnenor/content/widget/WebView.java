/*
 * Extends the platform WebView only to call invalidate() at the start of every measure pass, so
 * each layout also schedules a redraw; the constructors just pass their arguments on.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView
{
    public WebView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public WebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
