/*
 * An EditText that strips the characters isInvalidChar rejects as they are typed or pasted. It
 * reports the cleaned text to an OnTextChangeListener together with an integer index taken from
 * the view's tag. One TextWatcher, registered in the constructor, does both jobs. onTouchEvent
 * keeps a parent from taking drags while the field can scroll its own content.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class VLogEditText extends EditText
{

    private OnTextChangeListener listener;
    private TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }

        // Only the inserted span is checked, so deletions (count 0) return early. If the span
        // holds a rejected character, the whole text is replaced by its cleaned form and the
        // cursor moves to the end. That setText runs the watcher again, but the cleaned text holds
        // nothing to remove, so the chain stops there.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            String insertedText = charSequence.subSequence(start, start + count).toString();
            if (count == 0)
            {
                return;
            }
            if(containsInvalidChar(insertedText))
            {
                setText(removeInvalidChars(charSequence));
                setSelection(getText().length());
            }
        }

        // A set tag must be an Integer, since it is cast to int; with no tag the index is -1. The
        // text is cleaned again here, so the listener only ever receives accepted characters.
        @Override
        public void afterTextChanged(Editable editable)
        {
            if (listener != null)
            {
                int position = -1;
                if (getTag() != null)
                {
                    position = (int) getTag();
                }
                String changedString = editable.toString();
                if(containsInvalidChar(changedString))
                {
                    changedString = removeInvalidChars(changedString);
                }
                listener.onTextChange(changedString, position);
            }
        }
    };

    public VLogEditText(Context context)
    {
        super(context);
        addWatcher();
    }

    /**
     * The range is the laid-out text height minus the height inside the compound paddings. Content
     * 300 with inner 200 gives range 100, and at scrollY 0 the test 0 < 99 reports scrollable.
     * Shorter content gives a negative range, and at scrollY 0 both tests fail.
     */
    private boolean canScroll(EditText editText)
    {
        int scrollY = editText.getScrollY();
        //内容高度减去可见高度，即可滚动的距离
        int scrollRangeY = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRangeY == 0)
        {
            return false;
        }
        if (scrollY > 0 || (scrollY < scrollRangeY - 1))
        {
            return true;
        }
        return false;
    }

    private void addWatcher()
    {
        addTextChangedListener(watcher);
    }

    private boolean containsInvalidChar(CharSequence input)
    {
        for (int i = 0; i < input.length(); i++)
        {
            char ch = input.charAt(i);
            if (isInvalidChar(ch))
            {
                return true;
            }
        }
        return false;
    }

    private String removeInvalidChars(CharSequence input)
    {
        String result = "";
        for (int i = 0; i < input.length(); i++)
        {
            char ch = input.charAt(i);
            if (!isInvalidChar(ch))
            {
                result += ch;
            }
        }
        return result;
    }

    /**
     * After this call the field neither strips characters nor notifies the listener.
     */
    public void removeWatcher()
    {
        removeTextChangedListener(watcher);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While the field is focused and can scroll, every event tells the parent not to
        // intercept, so drags scroll the text; ACTION_UP hands control back.
        if (canScroll(this) && hasFocus() )
        {
            getParent().requestDisallowInterceptTouchEvent(true);
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onTouchEvent(event);
    }



    public void setOnTextChange(OnTextChangeListener listener)
    {
        this.listener = listener;
    }

    public interface OnTextChangeListener
    {
        void onTextChange(String newText, int index);
    }

    /**
     * Accepted values are 0x00, 0x09, 0x0A, 0x0D, 0x20 through 0xD7FF except 0x263A, and 0xE000
     * through 0xFFFD; everything else is rejected. Surrogate halves fall outside these ranges, so
     * a character stored as a surrogate pair is removed in full.
     */
    public static boolean isInvalidChar(char c)
    {
        return !(c == 0x00 ||
                c == 0x09 ||
                c == 0x0A ||
                c == 0x0D ||
                (c >= 0x20 && c <= 0xD7FF &&
                        c != 0x263A) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF));
    }
}
