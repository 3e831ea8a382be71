/*
 * A hold-to-record button that drives an AudioRecordPopup and reports start, finish and cancel to
 * one AudioEventListener. A long click starts recording and shows the popup. Touch moves then
 * switch between a recording state and a cancel state, depending on whether the finger is still
 * over the button. Lifting the finger either cancels or finishes. While recording, the host calls
 * showDuration, showVolume and showWarning, and it calls dismissRecording to close the popup and
 * return the button to idle.
 */
package com.elnenor.socialitylib.chat.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.res.StringRes2;

public class AudioButton extends AppCompatButton {
    private AudioEventListener listener;
    // 1 = idle, 2 = recording, 3 = released outside (cancel)
    private int state = 1;
    /**
     * True only between the long click and the next reset; ACTION_MOVE ignores finger position
     * while it is false.
     */
    private boolean recording = false;
    /**
     * Built from getContext() during field initialisation, which runs after the superclass
     * constructor has stored the context; showPopup later casts that context to Activity.
     */
    private AudioRecordPopup popup = new AudioRecordPopup(getContext());

    public AudioButton(Context context) {
        this(context, null);
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Set before changeState(2) so that the recording branch there refreshes the
                // popup. The popup is shown first because its update methods do nothing while it
                // is not showing.
                recording = true;
                popup.showPopup();

                if (listener != null) {
                    listener.onRecordStart();
                }

                changeState(2);
                setAlpha(0.5F);
                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });
    }

    private void changeState(int newState) {
        // Requests for the current state are ignored, so the stream of ACTION_MOVE events does not
        // rewrite the label and popup on every event.
        if (state != newState) {
            state = newState;
            switch (newState) {
                case 1:
                    setText(StringRes2.audioIdle);
                    break;
                case 2:
                    setText(StringRes2.audioRecording);
                    if (recording) {
                        popup.showRecording();
                    }
                    break;
                case 3:
                    setText(StringRes2.audioCancel);
                    popup.showCancel();
                    break;
                default:
                    break;
            }
        }

    }

    private void resetState() {
        recording = false;
        setAlpha(1.0F);
        changeState(1);
    }

    // Allows 50px of slack above and below the button
    private boolean isOutside(int x, int y) {
        // Example with a 100px-high button: y = -60 is outside, while y = 140 is still inside
        // because the limit is 150. Horizontally there is no slack.
        return !(x >= 0) || !(x <= getWidth()) || !(y >= -50) || !(y <= getHeight() + 50);
    }

    public void dismissRecording() {
        popup.dismissPopup();
        resetState();
    }

    public void showWarning() {
        popup.showWarning();
    }

    public void showDuration(int duration) {
        popup.updateDuration(duration);
    }

    public void showVolume(int volume) {
        popup.updateVolume(volume);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                changeState(1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without an active recording just restores idle. A release in the
                // cancel state closes the popup and resets before onRecordCancel. Otherwise
                // onRecordFinish fires, and the popup and recording flag stay as they are until
                // dismissRecording is called.
                if (!recording) {
                    resetState();
                    break;
                } else if (state == 3) {
                    dismissRecording();
                    if (listener != null) {
                        listener.onRecordCancel();
                    }
                } else if (listener != null) {
                    listener.onRecordFinish();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    if (isOutside(x, y)) {
                        changeState(3);
                    } else {
                        changeState(2);
                    }
                }
                break;
            default:
                break;
        }

        // Always passed on to the superclass, which is where the long click itself is detected.
        return super.onTouchEvent(event);
    }

    public void setOnEventListener(AudioEventListener listener) {
        this.listener = listener;
    }

    public interface AudioEventListener {
        void onRecordStart();

        void onRecordFinish();

        void onRecordCancel();
    }
}
