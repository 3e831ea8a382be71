/*
 * Builds an upload tile in code. A circle image sits centered in a FrameLayout, and a full-size
 * vertical LinearLayout over it holds a cloud icon and a single-line white label from the
 * cloud_album_upload string. Every view is created once, in initView, from the constructor.
 * getViewBg exposes the circle image so callers can change it, and setBackground puts the default
 * circle resource back.
 */
package cn.garmevio.cloudalbumlibs.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;

import static cn.garmevio.tianutils.ShareData.PxToDpi_xhdpi;

public class UploadPhotoCell extends FrameLayout {

    private ImageView mBg;
    private ImageView mCloudIcon;
    private TextView  mText;
    private LinearLayout mViewContainer;

    public UploadPhotoCell(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The circle and the container are both centered, and the container fills the cell, so the
        // icon and text stack over the middle of the circle.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mBg = new ImageView(context);
        mBg.setImageResource(R.drawable.cloudalbum_upload_circle);
        mBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBg.setLayoutParams(params);
        addView(mBg);
        mViewContainer = new LinearLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mViewContainer.setOrientation(LinearLayout.VERTICAL);
        mViewContainer.setLayoutParams(containerParams);
        addView(mViewContainer);
        mCloudIcon = new ImageView(context);
        mCloudIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCloudIcon.setImageResource(R.drawable.cloudalbum_upload);
        LinearLayout.LayoutParams cloudIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloudIconParams.gravity = Gravity.CENTER;
        // The 36-unit top margin, rather than vertical centering, fixes the icon's distance from
        // the top of the cell; the label follows 11 units below the icon.
        cloudIconParams.topMargin = PxToDpi_xhdpi(36);
        mViewContainer.addView(mCloudIcon, cloudIconParams);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setText(getResources().getString(R.string.cloud_album_upload));
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // The label is forced onto one line: long text is cut rather than wrapped, so the icon and
        // label keep their vertical positions.
        mText.setLines(1);
        mText.setSingleLine(true);
        mText.setMaxLines(1);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = PxToDpi_xhdpi(11);
        textParams.gravity = Gravity.CENTER;
        mViewContainer.addView(mText, textParams);
    }

    /**
     * Restores the same resource that initView set, replacing any image a caller put on the view
     * returned by getViewBg.
     */
    public void setBackground() {
       mBg.setImageResource(R.drawable.cloudalbum_upload_circle);
    }

    public ImageView getViewBg() {
        return mBg;
    }
}
