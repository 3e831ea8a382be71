/*
 * Shows a modal dialog inflated from the grade_dialog layout, with confirm and cancel buttons
 * whose clicks go to a GradeDialogListener. The dialog consumes every key event and refuses
 * cancelling by outside touch. It does not dismiss itself on a click, so the listener decides when
 * to close it. dismiss() clears the listener so that later clicks reach no one. The layout's root
 * view is clipped to a rounded rectangle.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.elnenor.camera21.R;
import com.elnenor.utils.SafeDialog;

public class GradeDialog extends SafeDialog implements View.OnClickListener {

    public interface GradeDialogListener {

        void onConfirm(GradeDialog dialog);

        void onCancel(GradeDialog dialog);

    }

    //--------------------------- field ---------------------------

    private GradeDialogListener listener;

    //--------------------------- constructor ---------------------------

    public GradeDialog(@NonNull Context context, GradeDialogListener listener) {
        super(context, R.style.Theme_AppCompat_Dialog_NoTitle);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        // Returns true for every key, back included, so keys never close or cancel the dialog.
        setOnKeyListener((dialog, keyCode, event) -> true);
    }

    /**
     * Nulls the listener before dismissing, so a click still queued after dismissal does not call
     * back into the owner.
     */
    @Override
    public void dismiss() {
        listener = null;
        super.dismiss();
    }

    //--------------------------- click event ---------------------------

    @Override
    public void onClick(View v) {
        // Each click only notifies the listener; the dialog stays open until the listener calls
        // dismiss.
        if (v.getId() == R.id.grade_dialog_cancel) {
            if (listener != null) listener.onCancel(this);
        } else if (v.getId() == R.id.grade_dialog_confirm) {
            if (listener != null) listener.onConfirm(this);
        }
    }

    //--------------------------- real dialog ---------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grade_dialog, null, false);
        // Semi-transparent black, about 70% alpha from the 0xb2 byte, dims whatever lies behind
        // the dialog.
        view.setBackgroundColor(0xb2000000);
        view.findViewById(R.id.grade_dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.grade_dialog_cancel).setOnClickListener(this);
        setContentView(view);
        View root_layout = view.findViewById(R.id.grade_dialog_root_layout);
        // The rounded outline is installed only when the layout has not already enabled outline
        // clipping.
        if (!root_layout.getClipToOutline()) {
            root_layout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Converting with COMPLEX_UNIT_PX returns the value unchanged, so the corner
                    // radius is 24 pixels whatever the screen density.
                    int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24f, view.getResources().getDisplayMetrics());
                    int width = view.getWidth();
                    int height = view.getHeight();
                    outline.setRoundRect(0, 0, width, height, radius);
                }
            });
            root_layout.setClipToOutline(true);
        }
    }

    /**
     * Only delegates. Because Dialog gives the key listener set in the constructor the first look
     * at each key, and that listener consumes all keys, this method is normally not reached.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores the argument and always passes false, so outside-touch cancelling cannot be switched
     * on, even by the constructor's own call.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

}
