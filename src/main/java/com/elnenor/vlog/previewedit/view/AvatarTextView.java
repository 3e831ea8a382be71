/*
 * Text view with a fixed look: a drawable background and 9 dp white text centred both ways. It has
 * only the code constructor, so it is built in code, not inflated from XML.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elnenor.camera21.R;

@SuppressLint("AppCompatCustomView")
public class AvatarTextView extends TextView {

    public AvatarTextView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.shape_bg_preview_edit_text);
        // In dp, so the text ignores the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        setTextColor(0xffFFFFFF);
        setGravity(Gravity.CENTER);
    }

}
