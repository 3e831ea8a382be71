/*
 * Shows a full-screen error tip: a card inflated from a layout, centred on a tinted backdrop, with
 * its text picked by a type code and a confirm button that closes the dialog. create builds the
 * dialog, then configure sets message and hasError before it calls initView. initView reads both
 * fields, so that order must hold. For types 1 to 3, initView also captures the activity's root
 * view and sets a blurred copy of it as the backdrop. That bitmap is kept in a field and recycled
 * when the dialog is dismissed.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.SafeDialog;

/**
 * 报错弹窗
 */
public class ErrorTipDialog extends SafeDialog implements View.OnClickListener
{
    /**
     * Root view of the dialog; it keeps its tint colour unless loadBlurBackground replaces it with
     * the blurred screenshot.
     */
    private RelativeLayout container;
    private Bitmap bitmap;
    private String message;
    /**
     * Set to true only by the known type codes in configure; while it stays false, initView keeps
     * the plain tint and takes no screenshot.
     */
    private Boolean hasError = false;

    private ErrorTipDialog(Activity activity)
    {
        // Picks the Notch variant of the transparent full-screen theme when DisplayUtils.hasNotch
        // is true.
        super(activity, DisplayUtils.hasNotch ?
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch
                : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
    }

    public static ErrorTipDialog create(Activity activity, int type)
    {
        ErrorTipDialog dialog = new ErrorTipDialog(activity);
        dialog.configure(activity, type);
        return dialog;
    }

    protected void initView(Activity activity)
    {
        container = new RelativeLayout(getContext());
        container.setBackgroundColor(activity.getResources().getColor(R.color.black_70));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        setContentView(container);

        View view = LayoutInflater.from(activity).inflate(R.layout.album_save_error_tip, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView textView = view.findViewById(R.id.tv_confirm);
        textView.setOnClickListener(this);
        TextView tv = view.findViewById(R.id.tv_error_tip);
        // message is still null here when configure got a type outside 1 to 3, since only those
        // cases assign it.
        tv.setText(message);
        container.addView(view, params);
        // Besides the confirm button, a back press can also close the dialog.
        setCancelable(true);
        if (hasError)
        {
            loadBlurBackground(activity);
        }
    }

    protected void loadBlurBackground(Activity activity)
    {
        // If captureView returns null, the container keeps its tint colour and bitmap stays null,
        // so dismiss has nothing to recycle.
        Bitmap bitmap = ScreenshotHelper.captureView(ActivityProvider.getRootView(activity));
        if (bitmap != null)
        {
            this.bitmap = ImageBlur.applyBlur(bitmap, ColorCompat.getCompatColor(activity, R.color.black_70));
            BitmapDrawable blurBackground = new BitmapDrawable(this.bitmap);
            container.setBackground(blurBackground);
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // The field is cleared after recycling, so a second dismiss finds null and does not
        // recycle the same bitmap again.
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    protected void configure(Activity activity, int type)
    {
        switch (type)
        {
            case 1:
                hasError = true;
                message = activity.getString(R.string.album_save_error_storage);
                break;
            case 2:
                hasError = true;
                message = activity.getString(R.string.album_save_error_unknow);
                break;
            case 3:
                hasError = true;
                message = activity.getString(R.string.no_Internet);
                break;
            default:
                break;
        }
        initView(activity);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_confirm)
        {
            dismiss();
        }
    }

    @Override
    public void show()
    {
        super.show();
    }
}
