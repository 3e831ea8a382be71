/*
 * Fills its parent and shows a tip box near the top, holding an icon that starts GONE and a
 * centred line of text. View changes are routed through a Handler by message code: 1 shows the
 * box, 2 hides it, 3 sets the text from msg.obj, and 4 and 5 switch the text to one of two fixed
 * colours. setTipsText only posts code 3, so it can be called from another thread.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

public class TipsView extends RelativeLayout {

    private LinearLayout container;
    private ImageView icon;
    private TextView tipsText;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                container.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                container.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                // msg.obj must be a CharSequence or the cast throws; setTipsText always passes a
                // String.
                tipsText.setText((CharSequence) msg.obj);
            } else if (msg.what == 4) {
                tipsText.setTextColor(0xffc0ac40);
            } else if (msg.what == 5) {
                tipsText.setTextColor(0xffe3675a);
            }
        }
    };

    public TipsView(Context context) {
        super(context);
        initViews(context);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        container = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(ALIGN_PARENT_TOP);
        // The status bar height is subtracted from the scaled offset, so the box is placed
        // relative to the screen top.
        layoutParams.topMargin = ViewUtils.scaleToScreenWidth(172) - ViewUtils.getStatusBarHeight(context);
        layoutParams.addRule(CENTER_HORIZONTAL);
        container.setBackgroundResource(DrawableIds.tipsBackground);
        container.setGravity(Gravity.CENTER);
        container.setAlpha(0.95f);
        container.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(container, layoutParams);

        icon = new ImageView(context);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        iconParams.leftMargin = ViewUtils.scaleToScreenWidth(45);
        iconParams.rightMargin = ViewUtils.scaleToScreenWidth(25);
        icon.setVisibility(View.GONE);
        container.addView(icon, iconParams);

        tipsText = new TextView(context);
        // A width of 0 with weight 1 lets the text take all the room the icon leaves in the box.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT
        );
        textParams.weight = 1;
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipsText.setTextColor(0xffffffff);
        tipsText.setGravity(Gravity.CENTER);
        tipsText.setText("");
        // This padding is in raw pixels, unlike the margins, which are scaled through ViewUtils.
        tipsText.setPadding(0, 32, 0, 32);
        container.addView(tipsText, textParams);
    }

    /**
     * This int overload sets the tip box's background, not this layout's.
     */
    public void setBackground(int res) {
        container.setBackgroundResource(res);
    }

    public void setTextSize(int value) {
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
    }

    public void setTipsText(String tipText) {
        // Because the text is set through the handler, it changes on a later pass of the message
        // loop rather than right away.
        Message message = new Message();
        message.what = 3;
        message.obj = tipText;
        handler.sendMessage(message);
    }

}
