/*
 * An edit text that takes over the paste menu action, so pasted plain text is merged into the
 * current text and the whole result is re-rendered with emoji spans; all other menu actions use
 * the default handling.
 */
package com.elnenor.socialitylib.chat.custom;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elnenor.socialitylib.chat.emotion.EmojiUtils;
import com.elnenor.socialitylib.ui.widget.AmendEditText;

public class CustomPasteEditText extends AmendEditText {
    public CustomPasteEditText(Context context) {
        super(context);
    }

    public CustomPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipText = cmb.getText();
            String pasteString = clipText == null ? null : clipText.toString();
            // Null or empty clipboard text falls through to the superclass's paste handling.
            if (!TextUtils.isEmpty(pasteString)) {
                int index = this.getSelectionStart();
                StringBuilder builder = new StringBuilder(this.getText().toString());
                // The text is inserted at the selection start, and then the full text is converted
                // with emoji images sized at 1.5 times the text size. For "ab" with the cursor at
                // 1, pasting "XY" gives "aXYb", and setSelection puts the cursor at 3, right after
                // the pasted text.
                builder.insert(index, pasteString);
                this.setText(EmojiUtils.toEmojiSpannable(1, this.getContext(), (int) (this.getTextSize() * 1.5), builder.toString()));
                this.setSelection(index + pasteString.length());
                return true;
            }
        }

        return super.onTextContextMenuItem(id);
    }
}
