/*
 * Controls the centred popup shown while a voice message is recorded, switching it between
 * recording, cancel and warning looks and updating its duration text and volume icon. showPopup
 * inflates the popup through PopupHelper and captures the child views in the onShow callback.
 * Every other update method first checks that the window exists and is showing, so calls made
 * before showPopup or after dismissPopup do nothing. The context must be an Activity, because
 * showPopup casts it.
 */
package com.elnenor.socialitylib.chat.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;

import com.elnenor.socialitylib.ui.widget.PopupHelper;

public class AudioRecordPopup {
    private Context context;
    private PopupWindow popupWindow;
    private TextView timeText;
    private TextView hintText;
    private ImageView recordingIcon;
    private ImageView cancelIcon;
    private ImageView warningIcon;

    public AudioRecordPopup(Context context) {
        this.context = context;
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Clearing the reference means the next showPopup builds a fresh window and looks up
            // its views again.
            popupWindow = null;
        }

    }

    public void showRecording() {
        if (popupWindow != null && popupWindow.isShowing()) {
            recordingIcon.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
            // The normal time colour comes from a colour resource, while the cancel and warning
            // looks use fixed colours parsed from hex strings.
            timeText.setTextColor(context.getResources().getColor(ColorRes2.audioTimeNormal));
            recordingIcon.setImageResource(DrawableIds.audioRecordingIcon);
            hintText.setText(StringRes2.audioRecording);
        }

    }

    public void showPopup() {
        // The view fields are assigned in onShow rather than here, so they depend on PopupHelper
        // invoking that callback with the inflated layout.
        popupWindow = PopupHelper.createPopup((Activity) context, ResourceIds.audioRecordPopup, false,
                android.R.style.Animation_Dialog, new PopupHelper.PopupListener() {
                    @Override
                    public void onShow(View view) {
                        recordingIcon = view.findViewById(IdRes2.audioRecordingImage);
                        cancelIcon = view.findViewById(IdRes2.audioCancelImage);
                        warningIcon = view.findViewById(IdRes2.audioWarningImage);
                        timeText = view.findViewById(IdRes2.audioTimeText);
                        hintText = view.findViewById(IdRes2.audioHintText);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        PopupHelper.showPopup((Activity) context, popupWindow, Gravity.CENTER, 1.0F);
    }

    public void showWarning() {
        if (popupWindow != null && popupWindow.isShowing()) {
            warningIcon.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.GONE);
            recordingIcon.setVisibility(View.GONE);
            timeText.setTextColor(Color.parseColor("#f55065"));
            recordingIcon.setImageResource(DrawableIds.audioWarningIcon);
            hintText.setText(StringRes2.audioWarning);
        }

    }

    public void updateDuration(int duration) {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Clamps to the range 0 to 60 and appends a double-quote mark as the seconds sign, so
            // 75 is shown as 60 and -3 as 0, each followed by the mark.
            if (duration < 0) {
                duration = 0;
            }

            if (duration > 60) {
                duration = 60;
            }

            timeText.setText(duration + "\"");
        }

    }

    public void updateVolume(int volume) {
        if (popupWindow != null && popupWindow.isShowing()) {
            int level;
            // Maps volume to five icon levels: above 15 gives 4, 10 to 15 gives 3, 5 to 9 gives 2,
            // 1 to 4 gives 1, and zero or negative gives 0. For example, 7 selects level 2.
            if (volume > 15) {
                level = 4;
            } else if (volume <= 15 && volume >= 10) {
                level = 3;
            } else if (volume <= 9 && volume >= 5) {
                level = 2;
            } else if (volume <= 4 && volume >= 1) {
                level = 1;
            } else {
                level = 0;
            }

            // The drawable is looked up by name at runtime, with the level appended to the fixed
            // prefix; getIdentifier returns 0 when no drawable has that name.
            int drawableId = context.getResources().getIdentifier("chat_record_audio_normal_v2" + level, "drawable", context.getPackageName());
            recordingIcon.setImageResource(drawableId);
        }

    }

    public void showCancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Only the cancel icon stays visible, and the hint text and time colour switch to the
            // cancel look.
            cancelIcon.setVisibility(View.VISIBLE);
            recordingIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
            timeText.setTextColor(Color.parseColor("#7a7a7a"));
            recordingIcon.setImageResource(DrawableIds.audioCancelIcon);
            hintText.setText(StringRes2.audioCancel);
        }

    }
}
