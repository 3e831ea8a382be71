/*
 * Maps item indexes to consecutive integers starting at min and appends a fixed label to each. A
 * max below min is raised to min, so there is always at least one item.
 */
package com.elnenor.socialitylib.ui.widget.datepicker.wheel.adapter;

/**
 * The numbers min..max (inclusive) as wheel items, each followed by a unit label ("1月", "170cm").
 */
public class NumericRangeAdapter {
    private final int min;
    private final int max;
    private final String label;

    public NumericRangeAdapter(int min, int max, String label) {
        this.min = min;
        this.max = Math.max(min, max);
        this.label = label == null ? "" : label;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public Object getItem(int index) {
        // Example: with min 1 and label "月", index 0 gives 1 and text "1月"; an index outside the
        // range gives 0.
        return index >= 0 && index < getItemsCount() ? min + index : 0;
    }

    public String getItemText(int index) {
        return getItem(index) + label;
    }

    public int indexOf(Object o) {
        try {
            return (Integer) o - min;
        } catch (Exception e) {
            return -1;
        }
    }
}
