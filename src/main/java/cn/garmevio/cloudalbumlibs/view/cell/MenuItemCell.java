/*
 * Builds one row of a settings list: a white FrameLayout with a left-aligned label, to which
 * callers can add a right-aligned arrow or a slide toggle. After building the label, the
 * constructor reads the stored "isWifiTransportImgs" tag through TagMgr. That value becomes the
 * toggle's starting state when setUpToggleBtn is called later. The arrow and the toggle are
 * created only on request, so their getters return null until the matching setUp method has run.
 */
package cn.garmevio.cloudalbumlibs.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import com.elnenor.setting.CustomView.EasySlideBtn;
import cn.garmevio.system.TagMgr;

import static cn.garmevio.tianutils.ShareData.PxToDpi_xhdpi;

public class MenuItemCell extends FrameLayout {

    private ImageView          arrow;
    private TextView           content;
    private EasySlideBtn       toggleButton;
    /**
     * Starting state for the toggle. The constructor overwrites it before setUpToggleBtn can read
     * it, so the initializer here never reaches the toggle.
     */
    private boolean            wifiPrefrerence = true;

    public MenuItemCell(Context context) {
        super(context);
        initView(context);
        // Only an explicitly stored non-"true" value turns the preference off
        String valueFromTag = TagMgr.GetTagValue(context, "isWifiTransportImgs");
        // For example, a missing tag and the value "true" both leave the preference on, while
        // "false" or "0" turn it off.
        if (valueFromTag != null && !valueFromTag.equals("true")) {
            wifiPrefrerence = false;
        } else {
            wifiPrefrerence = true;
        }
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        content = new TextView(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentParams.leftMargin = PxToDpi_xhdpi(30);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        content.setTextColor(Color.parseColor("#333333"));
        content.setGravity(Gravity.CENTER);
        addView(content, contentParams);
    }

    public void setCellBackground(int color) {
        setBackgroundColor(color);
    }

    public void setCellBackgroundResource(int resid) {
        setBackgroundResource(resid);
    }

    public void setMenuItemText(CharSequence text) {
        content.setText(text);
    }

    /**
     * Each call creates and adds a new arrow and replaces the field. Calling it twice leaves two
     * arrows in the row, and getArrowBtn returns only the last one.
     */
    public void setUpArrowBtn(Context context) {
        arrow = new ImageView(context);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        arrowParams.rightMargin = PxToDpi_xhdpi(30);
        arrow.setImageResource(R.drawable.cloudalbum_setting_arrow);
        addView(arrow, arrowParams);
    }

    public ImageView getArrowBtn() {
        return arrow;
    }

    /**
     * The listener is set on the cell itself, so the whole row area is the tap target rather than
     * only the label.
     */
    public void setUpMenuItemClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * The toggle shows the preference read at construction, not a fresh read of the tag. The
     * listener is attached only after setSwitchStatus, so the given listener cannot receive that
     * initial state.
     */
    public void setUpToggleBtn(Context context,  EasySlideBtn.OnSwitchListener listener) {
        toggleButton = new EasySlideBtn(context);
        toggleButton.setSwitchStatus(wifiPrefrerence);
        FrameLayout.LayoutParams toggleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        toggleParams.rightMargin = PxToDpi_xhdpi(30);
        addView(toggleButton, toggleParams);
        toggleButton.setOnSwitchListener(listener);
    }

    public EasySlideBtn getToggleBtn() {
        return toggleButton;
    }
}
