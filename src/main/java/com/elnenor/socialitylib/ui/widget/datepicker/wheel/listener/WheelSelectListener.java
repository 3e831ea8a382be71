package com.elnenor.socialitylib.ui.widget.datepicker.wheel.listener;

/**
 * The wheel settled on the item at index.
 */
public interface WheelSelectListener {
    void onItemSelected(int index);
}
