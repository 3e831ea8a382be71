/*
 * Builds a full-size overlay with a loading square and an optional title and subtitle stacked
 * beneath it, all centred horizontally. During construction it lays out the children. When a
 * bitmap is available for the current page, it darkens that bitmap with a black_70 mask and uses
 * it as the background. Callers then drive the overlay through setProgress, which forwards to the
 * loading view, and setTexts, which shows or hides each text line.
 */
package com.elnenor.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ViewUtils;

import com.elnenor.album.tool.StatKeys;
import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.camera21.R;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ColorUtils2;

public class RectProgressRemindView extends RelativeLayout
{
    private SquareLoadingView loadingView;
    private TextView titleView;
    private TextView subtitleView;
    private String title;
    private String subtitle;

    public RectProgressRemindView(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The column fills the parent and only centres its children horizontally, so their top
        // margins alone set how far down each one sits.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(contentLayout, params);

        //loading
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The loading square's vertical position comes only from this scaled top margin.
        loadingParams.setMargins(0, DimenUtils.scaleSize(748), 0, 0);

        loadingView = new SquareLoadingView(context);
        loadingView.setIsNeedDrawText(false);
        loadingView.setLoadingBorderWith(6);
        contentLayout.addView(loadingView, loadingParams);

        //主标题文字
        LinearLayout.LayoutParams handTxtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        handTxtParams.topMargin = DimenUtils.scaleSize(72);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Color.parseColor("#ffffffff"));
        contentLayout.addView(titleView, handTxtParams);

        //次标题文字
        LinearLayout.LayoutParams prohibitTxtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        prohibitTxtParams.topMargin = DimenUtils.scaleSize(77);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTextColor(Color.parseColor("#80ffffff"));
        contentLayout.addView(subtitleView, prohibitTxtParams);

        // Both fields are still null here, so each text line starts GONE until a caller passes
        // non-empty text.
        setTexts(title, subtitle);

        // The lookup may give null, and so may the mask. In either case the view keeps no
        // background.
        Bitmap backBmp = StatKeys.getBitmap(FrameworkUtils.getCurrentPage(context));
        if (backBmp != null)
        {
            backBmp = ViewUtils.maskBitmap(backBmp, ColorUtils2.getColor(context, R.color.black_70));
            if (backBmp != null)
            {
                this.setBackground(new BitmapDrawable(backBmp));
            }
        }
    }

    /**
     * 设置loading进度
     *
     * @param progress
     */
    public void setProgress(float progress)
    {
        if (loadingView != null)
        {
            loadingView.setCurrentProgress(progress);
        }
    }

    /**
     * 获取loading进度
     *
     * @return
     */
    public float getProgress()
    {
        if (loadingView != null)
        {
            return loadingView.getCurrentProgress();
        }
        // Reports zero when there is no loading view.
        return 0;
    }

    /**
     * 设置主标题和次标题
     *
     * @param title
     * @param subtitle
     */
    public void setTexts(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
        // TextUtils.isEmpty treats null and "" alike. GONE takes the view out of the layout, so it
        // uses neither space nor its top margin.
        if (!TextUtils.isEmpty(this.title))
        {
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        } else
        {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(this.subtitle))
        {
            subtitleView.setText(this.subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else
        {
            subtitleView.setVisibility(View.GONE);
        }
    }
}
