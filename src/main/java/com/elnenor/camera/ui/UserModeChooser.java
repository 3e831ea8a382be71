/*
 * Inflates a two-item picker with a female and a male item, and turns taps on them into
 * onUserModeChanged calls on the listener given at construction. It is a UserModeListener itself:
 * when told of a mode it marks that item selected and, from API 23, lays a translucent white
 * foreground over the other item.
 */
package com.elnenor.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.elnenor.camera21.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.UserModeListener;

/**
 * 用户模式选择
 */
public class UserModeChooser implements UserModeListener {

    public Context context;
    public LinearLayout root;
    public LinearLayout femaleView, maleView;
    private UserModeListener modeListener;

    public UserModeChooser(@NonNull Context context, UserModeListener listener) {
        this.context = context;
        modeListener = listener;
        // Inflated without a parent, so the caller has to add root to a view tree.
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_camera_app_user_mode_choser_layout, null, false);
        // One listener serves both items, and onModeClick tells them apart by id.
        View.OnClickListener clickListener = v -> onModeClick(v);
        femaleView = root.findViewById(R.id.ll_user_mode_female);
        femaleView.setOnClickListener(clickListener);
        maleView = root.findViewById(R.id.ll_user_mode_male);
        maleView.setOnClickListener(clickListener);
        setItemsClickable(true);
    }

    private void onModeClick(View v) {
        if (v.getId() == R.id.ll_user_mode_female) {
            // Clicks are dropped while setItemsClickable(false) is in force; a null listener also
            // drops them.
            if (!v.isClickable()) return;
            if (modeListener != null) {
                modeListener.onUserModeChanged(AppUserMode.female);
            }
        } else if (v.getId() == R.id.ll_user_mode_male) {
            if (!v.isClickable()) return;
            if (modeListener != null) {
                modeListener.onUserModeChanged(AppUserMode.male);
            }
        }
    }

    public void setItemsClickable(boolean clickable) {
        maleView.setClickable(clickable);
        femaleView.setClickable(clickable);
    }

    public void selectMode(@NonNull AppUserMode mode) {
        // Any other mode leaves both items as they are.
        if (mode == AppUserMode.male) {
            femaleView.setSelected(false);
            maleView.setSelected(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Alpha 102 of 255 is 40% white, fading the unselected item; View.setForeground
                // needs API 23, so older devices only get the selected state.
                femaleView.setForeground(new ColorDrawable(ColorUtils.setAlphaComponent(Color.WHITE, 102)));
                maleView.setForeground(null);
            }
        } else if (mode == AppUserMode.female) {
            femaleView.setSelected(true);
            maleView.setSelected(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                maleView.setForeground(new ColorDrawable(ColorUtils.setAlphaComponent(Color.WHITE, 102)));
                femaleView.setForeground(null);
            }
        }
    }

    @Override
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        // Lets the chooser mirror a mode change reported from elsewhere.
        selectMode(mode);
    }
}
