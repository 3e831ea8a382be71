/*
 * Clickable span that holds a link address and styles its text with a chosen color, optional fake
 * bold and no underline. Its click and long-press methods are empty. The background color is only
 * stored here, and the touch handler reads it as the pressed highlight.
 */
package com.elnenor.socialitylib.ui.widget.link;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    /**
     * 链接地址
     */
    private final String url;
    /**文字颜色*/
    private int textColor = 0xff96a8d0;
    /**高亮颜色*/
    private int backgroundColor = 0x8096a8d0;
    /**加粗*/
    private boolean bold = false;
    /**文字大小*/
    private float textSize = 0;


    public LinkSpan(String url) {
        this.url = url;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getUrl() {
        return url;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * 更新 画笔绘制的 文字状态
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(bold);
        // Zero means the paint keeps its current size.
        if (textSize !=0){
            ds.setTextSize(textSize);
        }
    }

    @Override
    public void onClick(View widget) {
    }

    /**
     * Invoked by SpanMovementMethod's long-press runnable, not by the framework.
     */
    public void onLongPress(View widget) {

    }
}
