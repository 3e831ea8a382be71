/*
 * Builds a fixed-width vertical dialog body in code. A centered message 240 units tall sits above
 * a one-unit divider and an 88-unit button, all 540 scaled units wide. The setters change the
 * message text, the button text, the button background and the click listener after construction.
 * The view does not show or dismiss anything itself, so the caller supplies the dialog that holds
 * it and the button's behaviour.
 */
package cn.garmevio.cloudalbumlibs.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import static cn.garmevio.tianutils.ShareData.PxToDpi_xhdpi;

public class ReloginDialogView extends LinearLayout {

    private TextView confirmButton;
    private TextView notification;
    private View verticalDividerLine;

    public ReloginDialogView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        notification = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PxToDpi_xhdpi(540), PxToDpi_xhdpi(240));
        notification.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        notification.setTextColor(Color.BLACK);
        notification.setGravity(Gravity.CENTER);
        addView(notification, params);
        verticalDividerLine = new View(context);
        params = new LinearLayout.LayoutParams(PxToDpi_xhdpi(540), PxToDpi_xhdpi(1));
        verticalDividerLine.setBackgroundColor(Color.parseColor("#f0f0f0"));
        addView(verticalDividerLine, params);
        // The button keeps the same 540-unit width as the message and divider, so the three stack
        // as one block.
        params = new LayoutParams(PxToDpi_xhdpi(540), PxToDpi_xhdpi(88));
        confirmButton = new TextView(context);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setTextColor(Color.parseColor("#32bea0"));
        addView(confirmButton, params);
    }

    public void setNotificationMessage(CharSequence text) {
        if (notification != null) {
            notification.setText(text);
        }
    }

    public void setButtonText(CharSequence text) {
        confirmButton.setText(text);
    }

    /**
     * The button has no background until this is called, so by default it draws over whatever
     * background its container has.
     */
    public void setClickButtonBackgroundResId(int resid) {
        confirmButton.setBackgroundResource(resid);
    }

    /**
     * The listener is set on the button only; taps on the message or divider do not reach it.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
