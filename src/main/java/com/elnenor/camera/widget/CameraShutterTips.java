/*
 * Builds a two-line white tip overlay on a background drawable, placing the second line under the
 * first with gaps that grow slightly on screens taller than 16:9. The caller supplies an
 * OnDismissListener at construction, and dismiss() passes the event on to it.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

public class CameraShutterTips extends RelativeLayout {

    private OnDismissListener listener;

    public CameraShutterTips(@NonNull Context context, OnDismissListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        // Height-to-width ratio of the real screen; for example 2340 by 1080 gives about 2.17,
        // above 16/9 (about 1.78), so the larger margins of 90 and 8 are used instead of 84 and 6.
        float ratio = (float) ShareData.m_screenRealHeight / ShareData.m_screenRealWidth;
        boolean isFullScreen = ratio > (16f / 9f);

        setBackgroundResource(R.drawable.camera_shutter_tips_bg);

        TextView textView1 = new TextView(context);
        // A generated id is needed because the second line's BELOW and ALIGN_LEFT rules refer to
        // this view by id.
        textView1.setId(View.generateViewId());
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView1.setText(R.string.camera_shutter_tips1);
        textView1.setTextColor(0xFFFFFFFF);
        textView1.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams firstLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstLineParams.topMargin = DimenUtils.scaleHeight(isFullScreen ? 90 : 84);
        addView(textView1, firstLineParams);

        TextView textView2 = new TextView(context);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView2.setText(R.string.camera_shutter_tips2);
        textView2.setTextColor(0xFFFFFFFF);
        textView2.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams secondLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondLineParams.addRule(RelativeLayout.ALIGN_LEFT, textView1.getId());
        secondLineParams.addRule(RelativeLayout.BELOW, textView1.getId());
        secondLineParams.topMargin = DimenUtils.scaleHeight(isFullScreen ? 8 : 6);
        addView(textView2, secondLineParams);
    }

    public void dismiss() {
        // Restores full opacity, notifies the listener, then drops the reference so this view no
        // longer holds it.
        setAlpha(1);
        listener.onDismiss();
        listener = null;
    }


    public interface OnDismissListener {
        void onDismiss();
    }
}
