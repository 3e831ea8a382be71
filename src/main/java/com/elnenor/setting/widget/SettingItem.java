/*
 * Lays out one settings row: a single-line title on the left and, on the right, a container that
 * holds at most one supplied view. When needPress is set, the background follows a colour state
 * list as the row's drawable state changes. setClickAble enables or disables the row and fades the
 * title (and the sub-text, if present) to alpha 51 of 255. It also forwards the state to the
 * right-side view recorded by the title-and-button constructor.
 */
package com.elnenor.setting.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;

public class SettingItem extends RelativeLayout {

    TextView titleView;
    TextView subTextView;
    private boolean needPress;
    RelativeLayout buttonContainer;
    private ColorStateList colorStates;
    private boolean clickable = true;
    /**
     * Set only by the title-and-button constructor, not by setButton. setClickAble casts it to
     * SettingArrowBtn, so passing any other view type there makes setClickAble throw
     * ClassCastException.
     */
    private View arrowButton;

    public SettingItem(Context context) {
        super(context);
        init(context);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SettingItem(Context context, String title, View button) {
        super(context);
        init(context);
        setText(title);
        // With a null button the container stays empty and arrowButton stays null, so setClickAble
        // only restyles the text.
        if (button != null) {
            arrowButton = button;
            setButton(button);
        }
    }

    public void setIsNeedPress(boolean flag) {
        needPress = flag;
    }

    protected void init(Context context) {
        // The context must be an Activity because of this cast.
        ShareData.InitData((Activity) context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setLayoutParams(titleParams);
        addView(titleView);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.6666667f);
        titleView.setTextColor(ThemeColors.getTextColor());
        titleView.setSingleLine();
        titleView.setPadding(ShareData.PxToDpi_xxhdpi(40), 0, 0, 0);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonContainer = new RelativeLayout(context);
        buttonContainer.setLayoutParams(buttonParams);
        addView(buttonContainer);
        buttonContainer.setPadding(0, 0, ShareData.PxToDpi_xxhdpi(40), 0);
        // Being clickable lets the row enter the pressed state. That state change triggers
        // drawableStateChanged and the press tint.
        setClickable(true);
        Resources resources = context.getResources();
        colorStates =resources.getColorStateList( R.color.setting_background_color);
        // This is the resting background. It is replaced on the first state change only when
        // needPress is true.
        setBackgroundColor(ThemeColors.getBackgroundColor());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // If no state in setting_background_color matches, the theme text colour is used as the
        // fallback background.
        if (needPress)
            setBackgroundColor(colorStates.getColorForState(getDrawableState(),
                    ThemeColors.getTextColor()));
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setButton(View button) {
        // Clearing first keeps the container to a single button, so repeated calls replace the
        // view instead of stacking them.
        buttonContainer.removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonContainer.addView(button, params);
    }

    /**
     * Unlike View.setClickable, this disables the whole row, which blocks clicks and the pressed
     * state. For example, alpha 51 turns an opaque 0xFF000000 into 0x33000000, about 20%, matching
     * the arrow's 0.2 alpha.
     */
    public void setClickAble(boolean enabled) {
        if (enabled) {
            setEnabled(true);
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.getTextColor());
            }
            if (subTextView != null) {
                subTextView.setTextColor(ThemeColors.getTextColor());
            }
            if (arrowButton != null) {
                ((SettingArrowBtn) arrowButton).setClickAble(true);
            }
        } else {
            setEnabled(false);
            if (titleView != null) {
                titleView.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 51));
            }
            if (subTextView != null) {
                subTextView.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 51));
            }
            if (arrowButton != null) {
                ((SettingArrowBtn) arrowButton).setClickAble(false);
            }
        }
    }
}
