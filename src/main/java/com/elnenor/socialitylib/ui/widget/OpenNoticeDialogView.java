/*
 * Shows a notice as a remote image over a tinted background, with a close button that calls the
 * DismissListener. Each constructor inflates the layout and wires the close button. Chainable
 * setters then load the image, tint the background and attach an action listener to it. The last
 * three methods forward to those setters under other names.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class OpenNoticeDialogView extends RelativeLayout implements DismissableView, View.OnClickListener {
    RelativeLayout rootView;
    RelativeLayout backgroundView;
    ImageView imageView;
    ImageView closeButton;
    DismissListener dismissCallback;

    public OpenNoticeDialogView(Context context) {
        super(context);
        inflateViews();
    }

    private void inflateViews() {
        rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds.openNoticeDialogView, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.addView(rootView,params);
        imageView = (ImageView) rootView.findViewById(IdRes2.noticeImage);
        backgroundView = (RelativeLayout) rootView.findViewById(IdRes2.noticeBackground);
        closeButton = (ImageView) rootView.findViewById(IdRes2.closeButton);
        // Only the close button is wired here, so taps elsewhere do nothing until
        // setActionListener gives the background a listener.
        closeButton.setOnClickListener(this);
    }

    public OpenNoticeDialogView setNoticeBackgroundColor(int backgroundColor) {
        // mutate() gives this view its own drawable state, so the colour change does not reach
        // other views that share the same background resource. The background must be a non-null
        // GradientDrawable for this cast to succeed.
        GradientDrawable drawable = (GradientDrawable) backgroundView.getBackground().mutate();
        drawable.setColor(backgroundColor);
        return this;
    }

    public OpenNoticeDialogView setActionListener(OnClickListener actionListener) {
        backgroundView.setOnClickListener(actionListener);
        return this;
    }

    public OpenNoticeDialogView setImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A null or empty URL skips loading and leaves the image as inflated. fitCenter keeps
            // the whole image visible inside imageView.
            Glide.with(getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .fitCenter()
                    .into(imageView);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (dismissCallback != null) dismissCallback.onDismiss();
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener l) {
        this.dismissCallback =l;
    }

    public OpenNoticeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public OpenNoticeDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    // ---- The names DialogUtils uses. ----
    /** The notice is the image at this URL. */
    public OpenNoticeDialogView setMessage(String url) {
        return setImageUrl(url);
    }

    public OpenNoticeDialogView setThemeColor(int color) {
        return setNoticeBackgroundColor(color);
    }

    public OpenNoticeDialogView setOnOpenClickListener(OnClickListener listener) {
        return setActionListener(listener);
    }
}
