/*
 * One editable line of header text with a clear button. Typing or clearing updates the cached text
 * and reports it through ItemTextListener. The clear button and its word show only while the text
 * holds more than whitespace. setData loads text from outside and sets the button to match.
 */
package com.elnenor.vlog.previewedit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.camera21.R;
import com.elnenor.view.IconWord;

import cn.garmevio.tianutils.DisplayUtils;

public class HeaderEditTextItemView extends FrameLayout implements View.OnClickListener {

    private VLogEditText editText;
    private ImageView deleteButton;
    private FrameLayout.LayoutParams params;
    private ItemTextListener itemTextListener;
    /**
     * Last text seen from typing, clearing or setData.
     */
    private String text;
    private VLogEditText.OnTextChangeListener editTextListener;
    public interface ItemTextListener{
        void onTextChanged(String text);
    }

    public HeaderEditTextItemView(@NonNull Context context) {
        this(context,null);
    }

    public HeaderEditTextItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The edit-text listener must exist before initViews passes it to the field.
     */
    public HeaderEditTextItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
        initViews();
    }

    private void initListener() {
        editTextListener = new VLogEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String editable, int lineCount) {
                text = editable;
                if(itemTextListener != null){
                    itemTextListener.onTextChanged(text);
                }
                // Shown for text with more than whitespace, as setData shows it.
                deleteButton.setVisibility(text.trim().length() > 0 ? VISIBLE : GONE);
            }
        };
    }

    private void initViews() {
        // The field grows from 100 to 244 scaled units and wraps lines instead of scrolling
        // sideways. Its 88 right margin leaves room for the 48-wide clear button and that button's
        // 20 margin.
        editText = new VLogEditText(getContext());
        editText.setMinHeight(DisplayUtils.scaleSize(100));
        editText.setMaxHeight(DisplayUtils.scaleSize(244));
        editText.setGravity(Gravity.TOP);
        editText.setVisibility(VISIBLE);
        editText.setLineSpacing(1,1.3f);
        editText.setBackground(null);
        editText.setHorizontallyScrolling(false);
        editText.setTextColor(0xFF333333);
        editText.setOnTextChange(editTextListener);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.scaleSize(88);
        params.leftMargin = DisplayUtils.scaleSize(30);
        addView(editText, params);

        deleteButton = new ImageView(getContext());
        deleteButton.setImageResource(R.drawable.ic_21_preview_edit_edit_text_delete);
        params = new FrameLayout.LayoutParams(DisplayUtils.scaleSize(48), DisplayUtils.scaleSize(48));
        params.rightMargin = DisplayUtils.scaleSize(20);
        params.bottomMargin = DisplayUtils.scaleSize(26);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        deleteButton.setOnClickListener(this);
        addView(deleteButton, params);
        // its word on it (a tap on the word acts on the button), shown while the button is
        TextView deleteWord = IconWord.of(deleteButton, R.string.clear);
        deleteWord.setTextColor(Color.WHITE);
        deleteWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        deleteWord.setIncludeFontPadding(false);
        deleteWord.setGravity(Gravity.CENTER);
        // A copy of the button's params (size, margins and gravity), so the word sits exactly over
        // the button.
        addView(deleteWord, new FrameLayout.LayoutParams(params));
    }

    @Override
    public void onClick(View v) {
        // Clearing empties the field, hides the button and reports the empty string to the
        // listener.
        if(v == deleteButton){
            text = "";
            editText.setText(text);
            deleteButton.setVisibility(GONE);
            if(itemTextListener != null){
                itemTextListener.onTextChanged(text);
            }
        }
    }

    /**
     * text must not be null, since trim is called on it. Unlike typing and clearing, this method
     * does not call the item listener itself.
     */
    public void setData(String text){
        this.text = text;
        editText.setText(this.text);
        deleteButton.setVisibility(this.text.trim().length() > 0 ? VISIBLE : GONE);
    }
    public void setOnItemTextChange(ItemTextListener listener){
        this.itemTextListener = listener;
    }

}
