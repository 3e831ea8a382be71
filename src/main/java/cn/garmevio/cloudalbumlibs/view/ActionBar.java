/*
 * Builds its child views lazily: each setter creates its title or button the first time, adds it
 * to this RelativeLayout with its alignment rules, and on later calls only updates text, colour,
 * size or image. Callers can therefore call a setter again to change the bar without stacking
 * extra views.
 */
package cn.garmevio.cloudalbumlibs.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

/** Title bar of the cloud album's frames: a centred title, an image button left, a text or image button right. */
public class ActionBar extends RelativeLayout {
    /**
     * These four stay null until their setter first runs.
     */
    private TextView titleView;
    private ImageView leftImageBtn;
    private ImageView rightImageBtn;
    private TextView rightTextBtn;

    public ActionBar(Context context) {
        super(context);
    }

    /**
     * sizeDip goes in as dip, so the title scales with screen density but not with the user's font
     * size setting.
     */
    public void setUpActionbarTitle(String title, int color, float sizeDip) {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            // A long title stays on one line and does not wrap.
            titleView.setSingleLine();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(titleView, params);
        }
        titleView.setText(title);
        titleView.setTextColor(color);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
    }

    public void setUpLeftImageBtn(int resId) {
        // The first call adds the button at the left edge; later calls swap only its image.
        if (leftImageBtn == null) leftImageBtn = addImageBtn(ALIGN_PARENT_LEFT);
        leftImageBtn.setImageResource(resId);
    }

    public void setUpRightImageBtn(int resId) {
        if (rightImageBtn == null) rightImageBtn = addImageBtn(ALIGN_PARENT_RIGHT);
        rightImageBtn.setImageResource(resId);
    }

    /** An image button 90 px (xhdpi) wide, full height, at the given side. */
    private ImageView addImageBtn(int side) {
        ImageView btn = new ImageView(getContext());
        btn.setScaleType(ImageView.ScaleType.CENTER);
        // Full bar height and a fixed width from ShareData, with the image centred and unscaled in
        // that box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(90), LayoutParams.MATCH_PARENT);
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        addView(btn, params);
        return btn;
    }

    public void setRightTextBtn(String text, int color, float sizeDip) {
        if (rightTextBtn == null) {
            rightTextBtn = new TextView(getContext());
            rightTextBtn.setGravity(Gravity.CENTER);
            // Horizontal padding keeps the label off the right edge and widens its touch area; its
            // height matches the bar.
            rightTextBtn.setPadding(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            addView(rightTextBtn, params);
        }
        rightTextBtn.setText(text);
        rightTextBtn.setTextColor(color);
        rightTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
    }

    /** Null until setRightTextBtn has run. */
    public TextView getRightTextBtn() {
        return rightTextBtn;
    }
}
