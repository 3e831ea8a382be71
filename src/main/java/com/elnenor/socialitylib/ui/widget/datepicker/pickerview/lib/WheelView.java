/*
 * Wraps the platform NumberPicker so it reads from a NumericRangeAdapter. setAdapter copies the
 * item texts into the picker's displayed values over picker values 0..count-1, so the picker's
 * value is the item index. Selection flows back through the picker's value-change callback to the
 * WheelSelectListener, and setCurrentItem and getCurrentItem write and read that same value.
 */
package com.elnenor.socialitylib.ui.widget.datepicker.pickerview.lib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.elnenor.socialitylib.ui.widget.datepicker.wheel.adapter.NumericRangeAdapter;
import com.elnenor.socialitylib.ui.widget.datepicker.wheel.listener.WheelSelectListener;

/**
 * A scrolling wheel of adapter items (the platform number picker showing the item texts); the
 * listener hears of the index it settles on.
 */
public class WheelView extends FrameLayout {
    private final NumberPicker picker;
    private NumericRangeAdapter adapter;
    private WheelSelectListener listener;
    private boolean customTextSize;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        // Blocks focus to the picker's inner text field, so it can't be focused for typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (listener != null) listener.onItemSelected(newVal);
        });
    }

    public void setAdapter(NumericRangeAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // The old position is kept but clamped to the new range: a picker at 11 given a 5-item
        // adapter lands on 4.
        int current = Math.min(picker.getValue(), Math.max(0, count - 1));
        // The picker needs at least one displayed value even for a 0..0 range, so an empty or null
        // adapter shows a single blank entry.
        String[] texts = new String[Math.max(1, count)];
        for (int i = 0; i < count; i++) texts[i] = adapter.getItemText(i);
        if (count == 0) texts[0] = "";
        // values shrink before the displayed list does, or the picker rejects the new list
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, count - 1));
        picker.setDisplayedValues(texts);
        picker.setValue(current);
    }

    public NumericRangeAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        // Out-of-range indexes are clamped, not rejected: with 12 items, 20 selects 11 and -3
        // selects 0.
        picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), index)));
    }

    public int getCurrentItem() {
        return picker.getValue();
    }

    public void setCyclic(boolean cyclic) {
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setOnItemSelectedListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    public void setGravity(int gravity) {
        LayoutParams lp = (LayoutParams) picker.getLayoutParams();
        lp.gravity = gravity;
        picker.setLayoutParams(lp);
    }

    public void setCustomTextSizeEnable(boolean enable) {
        this.customTextSize = enable;
    }

    /** In sp; applied where the platform picker allows it (API 29+) and custom size is on. */
    public void setTextSize(float size) {
        if (customTextSize && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // NumberPicker.setTextSize takes pixels, so the sp size is converted first. On older
            // platforms, or while custom size is off, the call changes nothing.
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        }
    }
}
