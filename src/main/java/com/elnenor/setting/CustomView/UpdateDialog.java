/*
 * A full-screen update prompt built entirely in code. It shows a white rounded card centered on
 * screen, a logo overlapping the card's top edge, a title, a message and a button that opens the
 * app store page for this package. initViews runs from the private constructor, reached through
 * create, and ends with applyForceFlag(2). As a result the dialog can't be cancelled with back or
 * an outside touch, and tapping the background doesn't close it. show captures and blurs the
 * activity's root view and uses that as the background before showing.
 */
package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.AppStoreUtils;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ToastUtils;

public class UpdateDialog extends SafeDialog implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private TextView downloadButton;
    private LinearLayout contentLayout;
    private Bitmap blurBitmap;
    /**
     * Only ever goes from false to true. Once it is true, onClick ignores taps on the background.
     */
    private boolean forceUpdate = false;
    /**
     * The activity is kept for building child views, launching the app store and capturing the
     * screenshot in show.
     */
    private Activity activity;

    private UpdateDialog(Activity context) {
        super(context, DisplayUtils.hasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        activity = context;
        initViews();
    }

    public static UpdateDialog create(Activity context) {
        return new UpdateDialog(context);
    }

    /**
     * Only code 2 turns force on, and no code turns it back off. Example: code 2 sets forceUpdate
     * to true, then calls setCancelable(false) and setCanceledOnTouchOutside(false).
     */
    private void applyForceFlag(final int code) {
        if (code == 2) {
            forceUpdate = true;
        }
        if (forceUpdate) {
            setCancelable(!forceUpdate);
            setCanceledOnTouchOutside(!forceUpdate);
        }
    }

    protected void initViews() {
        rootLayout = new RelativeLayout(getContext());
        // The root is clickable so that background taps reach onClick. The card registers the same
        // listener, so taps on it are consumed there and onClick ignores them, since the card is
        // neither the root nor the button.
        rootLayout.setClickable(true);
        rootLayout.setOnClickListener(this);
        // A placeholder background that show replaces with the blurred screenshot when capture
        // succeeds.
        rootLayout.setBackgroundResource(R.drawable.update_dialog_bg);
        FrameLayout.LayoutParams areaLayoutPrams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(areaLayoutPrams);
        setContentView(rootLayout);


        //中间内容层
        contentLayout = new LinearLayout(activity);
        // The card needs a generated id so the logo can be positioned above it with a
        // RelativeLayout rule.
        contentLayout.setId(View.generateViewId());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        RoundRectDrawable rect = new RoundRectDrawable();
        rect.setColor(Color.WHITE);
        rect.setRadius(DisplayUtils.scalePx(42.0F), DisplayUtils.scalePx(42.0F));
        contentLayout.setBackground(rect);
        contentLayout.setOnClickListener(this);
        // The card is 930 units wide at 1080 scale, its height wraps its content, and it is
        // centered in the root.
        RelativeLayout.LayoutParams perantLayoutPrams = new RelativeLayout.LayoutParams(DimensionScaler.fitHeight1080(930), RelativeLayout.LayoutParams.WRAP_CONTENT);
        perantLayoutPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(contentLayout, perantLayoutPrams);

        ImageView logoView = new ImageView(activity);
        logoView.setBackgroundColor(Color.parseColor("#00000000"));
        logoView.setImageResource(R.drawable.update_logo);
        RelativeLayout.LayoutParams logoPerantLayoutPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoPerantLayoutPrams.addRule(RelativeLayout.ABOVE, contentLayout.getId());
        logoPerantLayoutPrams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative bottom margin pulls the logo down so it overlaps the card's top edge. The
        // title's 174-unit top margin leaves room for it.
        logoPerantLayoutPrams.setMargins(0, 0, 0, DimensionScaler.fitHeight1920Ratio(-114));
        rootLayout.addView(logoView, logoPerantLayoutPrams);


        TextView titleHeader = new TextView(activity);
        titleHeader.setText(getContext().getResources().getString(R.string.find_new_version));
        titleHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleHeader.setTextColor(Color.parseColor("#333333"));
        titleHeader.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(DimensionScaler.fitHeight1080(66), DimensionScaler.fitHeight1920Ratio(174), DimensionScaler.fitHeight1080(66), 0);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(titleHeader, titleParams);


        TextView messageTextView = new TextView(activity);
        messageTextView.setLineSpacing(DimensionScaler.fitHeight1920Ratio(21), 1.0F);
        messageTextView.setText(getContext().getString(R.string.update_version));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageTextView.setTextColor(Color.parseColor("#4c4c4c"));
        LinearLayout.LayoutParams messageTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageTextViewParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(80), 0, 0);
        contentLayout.addView(messageTextView, messageTextViewParams);


        //底部操作层
        RelativeLayout descLayout = new RelativeLayout(activity);
        // A fixed-size holder, 738 by 123 in scaled units, that the download button fills
        // completely.
        LinearLayout.LayoutParams descLayoutPrams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(738), DimensionScaler.fitHeight1920Ratio(123));
        descLayoutPrams.gravity = Gravity.CENTER_HORIZONTAL;
        descLayoutPrams.setMargins(0, DimensionScaler.fitHeight1920Ratio(86), 0, DimensionScaler.fitHeight1080(76));
        contentLayout.addView(descLayout, descLayoutPrams);


        RelativeLayout.LayoutParams btnLayoutPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        downloadButton = new TextView(activity);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setText(getContext().getString(R.string.download_now));
        downloadButton.getPaint().setFakeBoldText(true);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        downloadButton.setOnClickListener(this);
        descLayout.addView(downloadButton, btnLayoutPrams);


        // Force mode is applied unconditionally at the end of construction.
        applyForceFlag(2);
    }

    /**
     * A background tap closes the dialog only when forceUpdate is false. The download button opens
     * the store listing for this package, and any Throwable from that shows a long toast about
     * installing an app store.
     */
    @Override
    public void onClick(View v) {
        if (v == rootLayout && !forceUpdate) {
            this.dismiss();
            this.cancel();
        }
        if (v == this.downloadButton) {
            try {
                AppStoreUtils.openAppStore(activity, activity.getApplicationContext().getPackageName());
            } catch (Throwable e) {
                ToastUtils.showToast(activity, getContext().getString(R.string.installAppStore), Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }

    /**
     * When the capture returns null, the drawable background set in initViews is kept. Otherwise
     * the screenshot is blurred with a black_10 tint and becomes the root background before the
     * dialog is shown.
     */
    @Override
    public void show() {
        Bitmap bitmap = ScreenshotHelper.captureView(ActivityProvider.getRootView(activity));
        if (bitmap != null) {
            blurBitmap = ImageBlur.blur(bitmap, ColorCompat.getCompatColor(activity, R.color.black_10));
            BitmapDrawable bd = new BitmapDrawable(blurBitmap);
            rootLayout.setBackground(bd);
        }
        super.show();
    }
}
