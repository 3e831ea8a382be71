/*
 * A DrawableTextView that switches its text colour, background resource and four compound
 * drawables between a normal set and a selected set whenever setSelected is called. Each setter
 * takes a [normal, selected] array and only stores values. A change becomes visible on the next
 * setSelected call. Side drawables are kept in SparseIntArrays keyed 0 = left, 1 = top, 2 = right,
 * 3 = bottom.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

public class SelectedButton extends DrawableTextView {
    private SparseIntArray normalDrawables;//normal资源
    private SparseIntArray selectedDrawables;//selected资源
    @ColorInt
    private int normalTextColor;
    @ColorInt
    private int selectedTextColor;
    @DrawableRes
    private int normalBackgroundRes;
    @DrawableRes
    private int selectedBackgroundRes;

    public SelectedButton(Context context) {
        super(context);
        // Defaults are white text in both states and -1 for both backgrounds, meaning no
        // background.
        resetColors();
    }

    private Drawable getStateDrawable(boolean isSelected, int index) {
        // SparseIntArray.get returns 0 for a missing key, so a side never set yields no drawable.
        int resId = 0;
        if (isSelected) {
            if (selectedDrawables != null) {
                resId = selectedDrawables.get(index);
            }
        } else {
            if (normalDrawables != null) {
                resId = normalDrawables.get(index);
            }
        }
        Drawable drawable = null;
        // Both 0 and -1 mean "no drawable" here.
        if (resId != 0 && resId != -1) {
            drawable = getContext().getDrawable(resId);
        }
        if (drawable != null) {
            // Bounds are set here because setCompoundDrawables draws each drawable at its current
            // bounds. Here those are the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    private void resetColors() {
        selectedTextColor = normalTextColor = Color.WHITE;
        normalBackgroundRes = selectedBackgroundRes = -1;
    }

    /**
     * Element 0 becomes the normal drawable and element 1 the selected one; further elements are
     * ignored. A null or empty array leaves the existing entries for that side unchanged.
     */
    private void putDrawables(int index, @DrawableRes int[] drawables) {
        if (drawables != null) {
            if (drawables.length > 0) {
                if (normalDrawables == null) {
                    normalDrawables = new SparseIntArray();
                }
                normalDrawables.put(index, drawables[0]);
            }
            if (drawables.length > 1) {
                if (selectedDrawables == null) {
                    selectedDrawables = new SparseIntArray();
                }
                selectedDrawables.put(index, drawables[1]);
            }
        }
    }

    private void setInnerSelected(boolean isSelected) {
        if (isSelected) {
            if (selectedBackgroundRes != -1) {
                setBackgroundResource(selectedBackgroundRes);
            } else {
                // A background of -1 clears any existing background.
                setBackgroundDrawable(null);
            }
            setTextColor(selectedTextColor);
            setCompoundDrawables(getStateDrawable(true, 0), getStateDrawable(true, 1), getStateDrawable(true, 2), getStateDrawable(true, 3));
        } else {
            if (normalBackgroundRes != -1) {
                setBackgroundResource(normalBackgroundRes);
            } else {
                setBackgroundDrawable(null);
            }
            setTextColor(normalTextColor);
            setCompoundDrawables(getStateDrawable(false, 0), getStateDrawable(false, 1), getStateDrawable(false, 2), getStateDrawable(false, 3));
        }
    }

    /**
     * 每个参数有两个值 [0,1] 0:normal , 1:selected
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setStateDrawables(@DrawableRes int[] left, @DrawableRes int[] top, @DrawableRes int[] right, @DrawableRes int[] bottom) {
        // Stores values only; call setSelected afterwards to show them.
        putDrawables(0, left);
        putDrawables(1, top);
        putDrawables(2, right);
        putDrawables(3, bottom);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // The superclass is updated first, so isSelected() already reports the new state while the
        // visuals are refreshed.
        super.setSelected(isSelected);
        setInnerSelected(isSelected);
    }

    /**
     * res[0] becomes the normal background and res[1] the selected one. Values take effect on the
     * next setSelected call.
     */
    public void setSelectedBackgroundResource(@DrawableRes int[] res) {
        if (res != null) {
            if (res.length > 0) {
                normalBackgroundRes = res[0];
            }
            if (res.length > 1) {
                selectedBackgroundRes = res[1];
            }
        }
    }

    /**
     * Element 0 is the normal text colour and element 1 the selected one. A one-element array
     * changes only the normal colour.
     */
    public void setSelectedTextColors(@ColorInt int[] selectedTextColors) {
        if (selectedTextColors != null) {
            if (selectedTextColors.length > 0) {
                normalTextColor = selectedTextColors[0];
            }
            if (selectedTextColors.length > 1) {
                selectedTextColor = selectedTextColors[1];
            }
        }
    }
}
