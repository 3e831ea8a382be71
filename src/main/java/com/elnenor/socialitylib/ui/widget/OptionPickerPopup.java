/*
 * Drop-down picker placed below an anchor, with three fixed options and an on/off toggle whose
 * state is read from and written to UserPrefs. Tapping an option records a StatHelper event,
 * reports its index and label to the OnItemSelectListener, closes the window and stores the index.
 * Tapping the toggle or its label flips the flag, saves it, reports it with the current index and
 * closes the window. Tapping the background closes the window, and the window's dismiss callback
 * forwards to the DismissListener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.stat.StatHelper;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.ui.listener.DismissListener;
import app.dialog.UserPrefs;

public class OptionPickerPopup {

    private Context context;
    private View contentView;
    private TextView optionOne, optionTwo, optionThree;
    private ImageView toggleButton;
    private TextView toggleLabel;
    private OnItemSelectListener itemClickListener;
    private PopupWindow popupWindow;
    /**
     * An option tap sets this to 0, 1 or 2; selectOption stores any int, but only 0 to 2 change
     * the look.
     */
    private int selectedIndex;
    private boolean isPopupShowing;
    private View backgroundView;
    private boolean toggled;
    DismissListener onDismissListener;

    private View.OnClickListener optionClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This local shadows the field and defaults to 0, so a view that matches none of the
            // three still reports index 0 with an empty label.
            int selectedIndex = 0;
            String itemText = "";
            // Every tap clears any pressed look that selectOption set.
            optionOne.setPressed(false);
            optionTwo.setPressed(false);
            optionThree.setPressed(false);
            if (view == optionOne) {
                itemText = context.getString(StringRes2.optionOneLabel);
                StatHelper.onEventRes(context, StringRes2.statOptionOne);
            } else if (view == optionTwo) {
                selectedIndex = 1;
                itemText = context.getString(StringRes2.optionTwoLabel);
                StatHelper.onEventRes(context, StringRes2.statOptionTwo);
            } else if (view == optionThree) {
                selectedIndex = 2;
                itemText = context.getString(StringRes2.optionThreeLabel);
                StatHelper.onEventRes(context, StringRes2.statOptionThree);
            }
            if (itemClickListener != null) {
                // The listener runs before the window closes and before the field is updated, so
                // during the callback selectedIndex still holds the previous choice.
                itemClickListener.onItemClick(view, selectedIndex, itemText);
            }
            if (popupWindow != null) {
                if (!isContextInvalid()) popupWindow.dismiss();
            }
            OptionPickerPopup.this.selectedIndex = selectedIndex;
        }
    };

    private View.OnClickListener toggleClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state is shown on the button, saved in UserPrefs and reported before the
            // window closes.
            toggled = !toggled;
            toggleButton.clearFocus();
            toggleButton.setPressed(toggled);
            UserPrefs.setOnlyCertify(context, toggled);
            if (itemClickListener != null) {
                // The report pairs the last selected index with the new toggle state.
                itemClickListener.onToggle(selectedIndex, toggled);
            }
            if (popupWindow != null) {
                if (!isContextInvalid()) popupWindow.dismiss();
            }
        }
    };

    public OptionPickerPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(ResourceIds.popupOptionPicker, null);
        backgroundView = contentView.findViewById(IdRes2.backgroundView);
        optionOne = (TextView) contentView.findViewById(IdRes2.optionOne);
        optionTwo = (TextView) contentView.findViewById(IdRes2.optionTwo);
        optionThree = (TextView) contentView.findViewById(IdRes2.optionThree);
        toggleLabel = (TextView) contentView.findViewById(IdRes2.toggleLabel);
        toggleButton = (ImageView) contentView.findViewById(IdRes2.toggleButton);
        // The stored preference sets both the field and the button's pressed look when the picker
        // is built.
        toggleButton.setPressed(toggled = UserPrefs.isOnlyCertify(context));
        bindListeners();
    }

    private boolean isContextInvalid() {
        return context == null || (!(context instanceof Activity)) || ((Activity) context).isDestroyed();
    }

    public interface OnItemSelectListener {
        void onItemClick(View view, int index, String itemText);

        void onToggle(int index, boolean checked);
    }

    private void bindListeners() {
        // When the window closes normally, its own dismiss callback notifies the DismissListener,
        // so the return avoids a second call.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null){
                    if (!isContextInvalid()) {
                        popupWindow.dismiss();
                        return;
                    }
                }
                // Called here only when the window's own dismiss callback did not run.
                if (onDismissListener != null)onDismissListener.onDismiss();
            }
        });
        optionOne.setOnClickListener(optionClickHandler);
        optionTwo.setOnClickListener(optionClickHandler);
        optionThree.setOnClickListener(optionClickHandler);
        toggleButton.setOnClickListener(toggleClickHandler);
        toggleLabel.setOnClickListener(toggleClickHandler);
    }

    public void selectOption(int index) {
        // For example, selectOption(1) stores 1 and presses optionTwo, while 5 is stored but
        // changes no view; options pressed earlier are not released here.
        this.selectedIndex = index;
        switch (index) {
            case 0:
                optionOne.setPressed(true);
                break;
            case 1:
                optionTwo.setPressed(true);
                break;
            case 2:
                optionThree.setPressed(true);
                break;
            default:
                break;
        }
    }

    public void show(View anchor) {
        if (isPopupShowing) return;
        if (anchor == null || isContextInvalid()) return;
        isPopupShowing = true;
        // Unlike the other popups, the height wraps the content and the window is placed under the
        // anchor with showAsDropDown.
        popupWindow = new PopupWindow(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(StyleIds.dropDownAnimation);
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.BOTTOM);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                context = null;
                // The DismissListener runs before isPopupShowing is cleared.
                if (onDismissListener != null)onDismissListener.onDismiss();
                isPopupShowing = false;
            }
        });
    }


    public void setOnDialogDismissListener(DismissListener listener){
        onDismissListener = listener;
    }

    public void setOnItemClickListener(OnItemSelectListener listener) {
        this.itemClickListener = listener;
    }
}
