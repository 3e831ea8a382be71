/*
 * A two-state pay switch made of two child ImageViews. Each click flips between state 1 and state
 * 2, sets the images for the new state and reports it through an optional SelectListener. Only the
 * first state's left image comes from the theme; every other image is fixed.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.ResourceIds;
import app.callbacks.dialog.SelectListener;
import com.elnenor.datingwalletlib.frame.ThemeApplier;

/**
 * 支付页面的两态切换开关.
 */
public class PaySwitchView extends RelativeLayout implements View.OnClickListener {

    private SelectListener switchListener;
    private int state = 1;
    private ImageView leftImage;
    private ImageView rightImage;
    /**
     * Both children share this params object, so each is sized to wrap its own image.
     */
    private ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public PaySwitchView(Context context) {
        this(context, null);
    }

    public PaySwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PaySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftImage = new ImageView(context);
        rightImage = new ImageView(context);
        addView(leftImage, childLayoutParams);
        addView(rightImage, childLayoutParams);
        // This runs before a listener can be set, so no value is reported at construction.
        showFirstState();
        setOnClickListener(this);
    }

    // 第二张图片
    public void showSecondState() {
        leftImage.setImageResource(ResourceIds.paySwitchSecondLeft);
        rightImage.setImageResource(ResourceIds.paySwitchSecondRight);
        if (switchListener != null) {
            switchListener.onValueChanged(2);
            // onClick updates state before calling this method, so clicks flip correctly with or
            // without a listener.
            state = 2;
        }
    }

    public void showFirstState() {
        ThemeApplier.applyPaySwitchFirstImage(leftImage);
        rightImage.setImageResource(ResourceIds.paySwitchFirstRight);
        if (switchListener != null) {
            switchListener.onValueChanged(1);
            state = 1;
        }
    }

    @Override
    public void onClick(View v) {
        if (state == 1) {
            state = 2;
            showSecondState();
        } else if (state == 2) {
            state = 1;
            showFirstState();
        }
    }

    /**
     * Once set, each later state change reports 1 or 2 through onValueChanged.
     */
    public void setISwitchViewStateChangeListener(SelectListener l) {
        this.switchListener = l;
    }

}
