/*
 * Extends the clearable edit text with two optional callbacks and tap-to-clear. Focus changes and
 * the text's empty or non-empty state are forwarded to listeners after the base class has updated
 * its icon. An ACTION_UP inside the right drawable's horizontal band empties the text while
 * canClear is true.
 */
package com.elnenor.account.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FCClearEditText extends ClearEditText {

    public FCClearEditText(Context context) {
        super(context);
    }
    public FCClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FCClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*********************************************************键盘的焦点监听*********************************************************/
    private FocusStatusListener focusStatusListener;

    public interface FocusStatusListener {

        void onFocusStatusChanged(FCClearEditText v, boolean hasFocus);
    }

    public void setFocusStatusChangeListenr(FocusStatusListener listener) {
        this.focusStatusListener = listener;
    }

    /**
     * 焦点变化的监听
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // super runs first, so the clear icon is already updated when the listener is told.
        super.onFocusChange(v, hasFocus);
        if (focusStatusListener != null) {
            focusStatusListener.onFocusStatusChanged(this, hasFocus);
        }
    }

    /*********************************************************内容变化的监听*********************************************************/
    private TextChangeListener textChangeListener;

    public interface TextChangeListener {
        void onTextStateChanged(FCClearEditText v, boolean hasText);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * 监听输入内容发生变化
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        super.onTextChanged(s,start,before,count);

        // Fires on every text change, not only when emptiness flips, so typing reports true
        // repeatedly.
        if (s.length() > 0) {
            if (textChangeListener != null) {
                textChangeListener.onTextStateChanged(this, true);
            }
        } else {
            if (textChangeListener != null) {
                textChangeListener.onTextStateChanged(this, false);
            }
        }
    }
    /*********************************************************切换状态，删除字符*********************************************************/
    private  boolean canClear=true;

    public void setIsCanClear(boolean isCanClear){
        canClear=isCanClear;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The right drawable is only present while the base class shows the icon, so
                // hidden icons never clear the text.
                if(canClear && getCompoundDrawables()[2] != null){
                    // 点击在右侧清除图标范围内时清空内容
                    boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                    if (touchable) {
                        // Setting empty text fires onTextChanged, which hides the icon and reports
                        // false to the text listener.
                        this.setText("");
                    }
                }
                break;
        }
        // The event still reaches the parent after clearing, so normal touch handling continues.
        return super.onTouchEvent(event);
    }
}
