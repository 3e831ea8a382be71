package com.elnenor.camera21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.CommonPage;
import com.elnenor.view.IconWord;

/** The plain title bar of the app's pages: a back button (id ic_return) and a centred title. */
public class TitleBar extends FrameLayout {

    public final ImageView backButton;
    public final TextView titleText;

    public TitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);

        backButton = new ImageView(context);
        backButton.setId(R.id.ic_return);
        backButton.setImageResource(R.drawable.match_back_icon);
        int pad = height / 4;
        backButton.setPadding(pad, pad, pad, pad);
        addView(backButton, new LayoutParams(height, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL)); // within the bar the page gives
        TextView backWord = IconWord.beside(backButton, R.string.back);
        backWord.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        CommonPage.actsAsIcon(backWord, backButton); // a finger on the word is on the back
        addView(backWord);

        titleText = new TextView(context);
        titleText.setTextColor(0xFF222222);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }
}
