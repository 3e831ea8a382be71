/*
 * Stacks a determinate horizontal ProgressBar above a row of the same width that shows a
 * current-usage label at its left edge and a total label at its right edge. Callers drive the bar
 * through getmProgressBar and the labels through the text setters, which also cache the strings
 * for the getters.
 */
package cn.garmevio.cloudalbumlibs.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.ShareData;

/**
 *
 * 带文字的水平ProgressBar
 *
 */
public class ProgressBarWithText extends LinearLayout {

    private ProgressBar mProgressBar;
    private RelativeLayout textContainer;
    private TextView currentStorage;
    private TextView totalStorage;
    private String currentStorageText;
    private String totalStorageText;

    public ProgressBarWithText(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(VERTICAL);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar and the text row both use the scaled 560 px width, so the two labels line up
        // with the bar's ends.
        LayoutParams progressParam = new LayoutParams(ShareData.PxToDpi_xhdpi(560), ShareData.PxToDpi_xhdpi(18));
        // Starts empty; with the platform default maximum of 100, setProgress takes values from 0
        // to 100 unless the caller changes the maximum.
        mProgressBar.setProgress(0);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cloudalbum_progressbar_shape));
        addView(mProgressBar, progressParam);

        textContainer = new RelativeLayout(context);
        LayoutParams textContParam = new LayoutParams(ShareData.PxToDpi_xhdpi(560), LayoutParams.WRAP_CONTENT);
        // Leaves a 20 px gap, xhdpi-scaled, between the bar and the labels.
        textContParam.topMargin = ShareData.PxToDpi_xhdpi(20);
        addView(textContainer, textContParam);

        currentStorage = new TextView(context);
        currentStorage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        RelativeLayout.LayoutParams txParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        txParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        currentStorage.setGravity(Gravity.CENTER);
        textContainer.addView(currentStorage, txParam);

        totalStorage = new TextView(context);
        totalStorage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        RelativeLayout.LayoutParams txParamRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txParamRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        txParamRight.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        totalStorage.setGravity(Gravity.CENTER);
        textContainer.addView(totalStorage, txParamRight);

    }

    /**
     * The cached string is what getCurrentStorage returns; it is null until this is first called.
     */
    public void setCurrentStorageText(String text) {
        currentStorageText = text;
        currentStorage.setText(currentStorageText);
    }

    public String getCurrentStorage() {
        return currentStorageText;
    }

    /**
     * Same caching as the current label; getTotalStorage returns null before the first call.
     */
    public void setTotalStorageText(String text) {
        totalStorageText = text;
        totalStorage.setText(totalStorageText);
    }

    public String getTotalStorage() {
        return totalStorageText;
    }

    public ProgressBar getmProgressBar() {
        return mProgressBar;
    }
}
