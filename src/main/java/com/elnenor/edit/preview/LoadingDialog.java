/*
 * A full-screen translucent dialog that shows a rounded dark box with a spinning loading image
 * above an optional message. The whole view tree is built once in the constructor. After that,
 * show starts the spin and dismiss stops it. The rotation animator is created lazily on the first
 * show and reused afterwards, which relies on loadingImage already existing, as the constructor
 * ensures.
 */
package com.elnenor.edit.preview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.SafeDialog;

public class LoadingDialog extends SafeDialog {
    private ImageView loadingImage;
    private ObjectAnimator rotateAnimator;
    private TextView messageView;

    public LoadingDialog(Activity activity) {
        // The theme depends on DisplayUtils.hasNotch, which is read once when the dialog is
        // constructed.
        super(activity, DisplayUtils.hasNotch ? R.style.Dialog_FullScreen_Translucent_Notch : R.style.Dialog_FullScreen_Translucent);
        initViews(activity);
    }

    private void initViews(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        root.setClickable(false);
        root.setBackgroundColor(Color.TRANSPARENT);
        // The root fills the window, is transparent and is not clickable, so only the centred box
        // is visible.
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.setContentView(root);

        FrameLayout boxLayout = new FrameLayout(this.getContext());
        // The box background is a rounded rectangle in black_70, and every size goes through
        // DimensionScaler so the layout scales with the screen.
        boxLayout.setBackground(DrawableUtils.createRoundDrawable(activity.getResources().getColor(R.color.black_70), DimensionScaler.fitHeight1080(15)));
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(370), DimensionScaler.fitHeight1920Ratio(210));
        boxParams.gravity = Gravity.CENTER;
        root.addView(boxLayout, boxParams);

        loadingImage = new ImageView(this.getContext());
        loadingImage.setImageResource(R.drawable.ic_circle_loading_push);
        FrameLayout.LayoutParams loadingImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingImageParams.topMargin = DimensionScaler.fitHeight1920Ratio(40);
        boxLayout.addView(loadingImage, loadingImageParams);

        messageView = new TextView(this.getContext());
        messageView.setTextColor(activity.getResources().getColor(R.color.white));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The image sits a scaled 40 from the top of the box and the text a scaled 124, so the
        // text stays below the image inside the box, which is 210 high.
        messageParams.topMargin = DimensionScaler.fitHeight1920Ratio(124);
        boxLayout.addView(messageView, messageParams);
    }

    public void setMessage(String message) {
        // messageView is assigned in the constructor, so the text can be set at any time before or
        // after show.
        if (messageView != null) {
            messageView.setText(message);
        }
    }


    @Override
    public void dismiss() {
        // Cancelling stops the endless rotation once the dialog is hidden, but the animator is
        // kept so the next show can reuse it.
        super.dismiss();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void show() {
        super.show();
        // The first show creates the animator on loadingImage's rotation property. Later shows
        // cancel the running animator so start begins again from 0°.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(loadingImage,"rotation",0f,360f);
        } else {
            rotateAnimator.cancel();
        }
        // The image turns once every 500 ms and repeats forever until dismiss cancels it.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(500);
        rotateAnimator.start();
    }
}
