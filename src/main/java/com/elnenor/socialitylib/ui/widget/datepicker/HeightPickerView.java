/*
 * Shows a height picker in centimetres as a full-size layer: a white panel at the bottom holds a
 * cancel/confirm bar above a single wheel, and the rest is a backdrop. After construction the
 * caller must call setSelectedHeight, which installs the wheel's adapter and selection listener.
 * The caller also supplies a HeightSelectListener and a DismissListener. Scrolling the wheel
 * updates selectedHeight. Confirm reports that value and then asks the owner to dismiss; cancel
 * drops the listener and dismisses; a tap on the backdrop only dismisses.
 */
package com.elnenor.socialitylib.ui.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes2;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.datepicker.pickerview.lib.WheelView;
import com.elnenor.socialitylib.ui.widget.datepicker.wheel.adapter.NumericRangeAdapter;
import com.elnenor.socialitylib.ui.widget.datepicker.wheel.listener.WheelSelectListener;

public class HeightPickerView extends RelativeLayout implements
        DismissableView {
    /**
     * Kept to build the child views in initViews, which every constructor calls.
     */
    private final Context context;
    LinearLayout panelLayout;
    TextView cancelButton;
    TextView confirmButton;

    /**
     * Range 140 to 240 inclusive maps to wheel indexes 0 to 100, with index = height − minHeight.
     */
    final int minHeight = 140;
    final int maxHeight = 240;
    final int defaultHeight = 170;

    private WheelView heightWheel;

    DismissListener actionCallback;
    /**
     * Set on the root, so it handles taps that no child consumes, such as taps on the backdrop. It
     * asks the owner to dismiss and does nothing when no callback is set.
     */
    View.OnClickListener outsideClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v != wheelFrame) {
                if (actionCallback != null) {
                    actionCallback.onDismiss();
                }
            }
        }
    };
    private FrameLayout wheelFrame;
    private HeightSelectListener heightListener;
    /**
     * Starts at 170 so confirm reports a value even if the wheel is never moved.
     */
    private int selectedHeight = defaultHeight;


    public HeightPickerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public HeightPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public HeightPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOnClickListener(outsideClickListener);

        panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        // Full-width panel pinned to the bottom; the area above it is the clickable backdrop.
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(panelLayout, rootParams);
        panelLayout.setBackgroundColor(0xFFFFFFFF);

        RelativeLayout menuLayout = new RelativeLayout(context);
        // The bar is 88 units high, scaled by ViewUtils to the screen width.
        LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(88));
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        panelLayout.addView(menuLayout, menuLayoutParams);

        cancelButton = new TextView(context);
        LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        cancelParams.addRule(ALIGN_PARENT_LEFT);
        cancelParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        menuLayout.addView(cancelButton, cancelParams);
        cancelButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        cancelButton.setText("取消");
        cancelButton.setTextColor(0xff898989);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        // Dropping the listener means that, after a cancel, a later confirm
                        // reports nothing until setHeightListener is called again.
                        heightListener = null;
                        if (actionCallback != null) {
                            actionCallback.onDismiss();
                        }
                    }
                }
        );

        confirmButton = new TextView(context);
        // A fixed 120-unit-wide button; right padding, not a margin, keeps the text off the edge
        // while the whole width stays tappable.
        LayoutParams confirmParams = new LayoutParams(ViewUtils.scaleToScreenWidth(120), LayoutParams.MATCH_PARENT);
        confirmParams.addRule(ALIGN_PARENT_RIGHT);
        confirmButton.setPadding(0, 0, ViewUtils.scaleToScreenWidth(30), 0);
        menuLayout.addView(confirmButton, confirmParams);
        confirmButton.setText("完成");
        confirmButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        confirmButton.setTextColor(getResources().getColor(ColorRes2.confirmTextColor));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        // Reports the height last picked on the wheel or set by setSelectedHeight,
                        // then dismisses whether or not a listener exists.
                        if (heightListener != null) {
                            heightListener.onHeightSelected(selectedHeight);
                        }
                        if (actionCallback != null) {
                            actionCallback.onDismiss();
                        }
                    }
                }
        );

        LinearLayout.LayoutParams pickerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wheelFrame = new FrameLayout(context);
        panelLayout.addView(wheelFrame, pickerLayoutParams);

        // The BOTTOM gravity from the constructor is replaced on the next line, so the wheel row
        // is only centred horizontally.
        FrameLayout.LayoutParams pickerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout pickerLayout = new LinearLayout(context);
        wheelFrame.addView(pickerLayout, pickerParams);
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams;

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        heightWheel = new WheelView(context);
        pickerLayout.addView(heightWheel, layoutParams);
        heightWheel.setGravity(Gravity.CENTER);

    }

    /**
     * Out-of-range input such as 250 or 0 falls back to 170; 175 selects index 35. The adapter is
     * created here, so the wheel shows no values until this runs.
     */
    public HeightPickerView setSelectedHeight(int selected_height) {
        if (selected_height < minHeight || selected_height > maxHeight) {
            selected_height = defaultHeight;
        }
        selectedHeight = selected_height;
        heightWheel.setAdapter(new NumericRangeAdapter(minHeight, maxHeight, "cm"));
        heightWheel.setCurrentItem(selected_height - minHeight);
        // This local listener shares its name with the field but only converts the index back:
        // index 30 gives 140 + 30 = 170.
        WheelSelectListener heightListener = new WheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                int height = minHeight + index;
                selectedHeight = height;
            }
        };
        heightWheel.setOnItemSelectedListener(heightListener);
        // Custom text size must be enabled for the size-20 setting on the next line to be applied.
        heightWheel.setCustomTextSizeEnable(true);
        heightWheel.setTextSize(20);
        return this;
    }

    public HeightPickerView setCyclic(boolean cyclic) {
        heightWheel.setCyclic(cyclic);
        return this;
    }

    /**
     * Replaces any earlier listener, including one that cancel cleared.
     */
    public HeightPickerView setHeightListener(HeightSelectListener dateListener) {
        this.heightListener = dateListener;
        return this;
    }

    @Override
    public void setOnViewActionCallBack(DismissListener actionCallback) {
        this.actionCallback = actionCallback;
    }

    public interface HeightSelectListener {
        void onHeightSelected(int height);
    }
}
