/*
 * Shows a full-screen result message for the save, share and wall-post type codes: an icon over a
 * line of text on a blurred snapshot of the activity. create runs configure, which picks the icon
 * and string for the type and then calls initView. The first initView call builds the views; later
 * calls only refresh the icon, the text and, if needed, the blurred backdrop. show notifies the
 * listener and dismisses the dialog after 2000 ms unless a tap on the backdrop already did so.
 * dismiss recycles the snapshot and notifies the listener.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.SafeDialog;

/**
 * 显示各种情况下分享、保存结果的弹窗
 */
public class ResultDialog extends SafeDialog implements View.OnClickListener
{
    /** 保存成功 */
    public static final int TYPE_SAVE_SUCCESSFUL = 1;
    /** 保存失败 */
    public static final int TYPE_SAVE_FAILED = 2;
    /** 分享成功 */
    public static final int TYPE_SHARE_SUCCESSFUL = 3;
    /** 分享失败 */
    public static final int TYPE_SHARE_FAILED = 4;
    /** 取消分享 */
    public static final int TYPE_SHARE_CANCLED = 5;
    /** 成功上墙 */
    public static final int TYPE_SUCCESSFUL_WALL = 6;
    /** 上墙失败 */
    public static final int TYPE_FAILED_WALL = 7;

    /**
     * Drawable id set by configure; it stays 0 for a type the switch does not handle.
     */
    private int iconRes;
    private String message;
    /**
     * Blurred snapshot used as the backdrop; it is null after dismiss, which makes the next
     * loadBlurBackground capture again.
     */
    private Bitmap bitmap;
    private RelativeLayout container;
    private ImageView glassImage;
    private TextView messageView;

    /**
     * Set by a tap on the container, so the timed dismiss queued in show skips its own call.
     */
    private boolean clicked;
    /**
     * Receives onShow from each show and onDismiss from each dismiss, whether the dismiss came
     * from a tap or from the timeout.
     */
    protected ResultDialogListener listener;

    private ResultDialog(Activity activity)
    {
        super(activity, DisplayUtils.hasNotch ?
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch
                : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
    }

    public static ResultDialog create(Activity activity, int type)
    {
        ResultDialog resultDialog = new ResultDialog(activity);
        resultDialog.configure(activity, type);
        return resultDialog;
    }

    public interface ResultDialogListener
    {
        void onDismiss();

        void onShow();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (bitmap != null)
        {
            // The backdrop is detached before the bitmap is recycled, so the container no longer
            // refers to a recycled bitmap.
            if (container != null)
            {
                container.setBackground(null);
            }
            bitmap.recycle();
            bitmap = null;
        }
        if (listener != null)
        {
            listener.onDismiss();
        }
    }

    protected void initView(Activity activity)
    {
        // The views are built only on the first call; configure may run again on the same dialog,
        // and then only the content below is updated.
        if (container == null)
        {
            container = new RelativeLayout(activity);
            // The whole container is the tap target, so onClick dismisses on any tap on the
            // backdrop.
            container.setClickable(true);
            container.setOnClickListener(this);
            container.setBackgroundColor(activity.getResources().getColor(R.color.black_70));
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);
            setContentView(container);

            glassImage = new ImageView(activity);
            // The message's BELOW rule finds the icon through this id.
            glassImage.setId(R.id.iv_fake_glass);
            RelativeLayout.LayoutParams glassImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            glassImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The icon's top offset is 774 scaled by DimensionScaler, and the message sits 68 dp
            // below the icon.
            glassImageParams.topMargin = DimensionScaler.fitHeight1920Ratio(774);
            glassImage.setLayoutParams(glassImageParams);
            container.addView(glassImage);

            messageView = new TextView(activity);
            messageView.setTextColor(Color.parseColor("#ffffff"));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageParams.addRule(RelativeLayout.BELOW, R.id.iv_fake_glass);
            messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            messageParams.topMargin = DisplayUtils.dpToPx(68);
            messageView.setLayoutParams(messageParams);
            container.addView(messageView);
            // The blurred backdrop is a snapshot of the activity root taken during create or
            // configure, not at show.
            loadBlurBackground(activity);
            // The dialog is not cancelable, so the back key does not close it; only a tap or the
            // timeout in show does.
            setCancelable(false);
        }
        // On the first call this finds the bitmap already set and does nothing; it captures again
        // only when the earlier capture returned null or dismiss recycled the bitmap.
        loadBlurBackground(activity);
        if (glassImage != null)
        {
            glassImage.setImageResource(iconRes);
            glassImage.setColorFilter(0xffb8a5f2);
        }
        if (messageView != null)
        {
            messageView.setText(message);
            // This colour replaces the white set when the view was built, so every configured
            // message uses the same tint as the icon's colour filter.
            messageView.setTextColor(Color.parseColor("#b8a5f2"));
        }
    }

    protected void loadBlurBackground(Activity activity)
    {
        // Skips capturing while a live snapshot is still in place.
        if (bitmap == null || bitmap.isRecycled())
        {
            Bitmap bitmap = ScreenshotHelper.captureView(ActivityProvider.getRootView(activity));
            if (bitmap != null)
            {
                this.bitmap = ImageBlur.applyBlur(bitmap, ColorCompat.getCompatColor(activity, R.color.white_90));
                BitmapDrawable blurBackground = new BitmapDrawable(this.bitmap);
                if (container != null)
                {
                    container.setBackground(blurBackground);
                }
            }
        }
    }

    public void configure(Activity activity, int type)
    {
        switch (type)
        {
            case TYPE_SAVE_SUCCESSFUL:
                iconRes = R.drawable.ic_share_success;
                message = activity.getString(R.string.save_success);
                break;
            case TYPE_SAVE_FAILED:
                iconRes = R.drawable.ic_share_fail;
                message = activity.getString(R.string.saveFail);
                break;
            case TYPE_SHARE_SUCCESSFUL:
                iconRes = R.drawable.ic_share_success;
                message = activity.getString(R.string.shareSuccess);
                break;
            case TYPE_SHARE_FAILED:
                iconRes = R.drawable.ic_share_fail;
                message = activity.getString(R.string.shareFail);
                break;
            case TYPE_SHARE_CANCLED:
                iconRes = R.drawable.ic_share_fail;
                message = activity.getString(R.string.shareCancel);
                break;
            case TYPE_SUCCESSFUL_WALL:
                iconRes = R.drawable.ic_share_success;
                message = activity.getString(R.string.commitSuccess);
                break;
            case TYPE_FAILED_WALL:
                iconRes = R.drawable.ic_share_fail;
                message = activity.getString(R.string.commitFail);
                break;
            default:
                break;
        }
        initView(activity);
    }

    @Override
    public void onClick(View v)
    {
        if (v == container)
        {
            // clicked is set before dismiss, so the pending timed callback finds it and does not
            // dismiss a second time.
            clicked = true;
            dismiss();
        }
    }

    public void setDlgListener(ResultDialogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void show()
    {
        super.show();
        // Reset on each show, so a tap during an earlier showing does not cancel this timeout.
        clicked = false;
        if (listener != null)
        {
            listener.onShow();
        }
        // For example, a tap at 1500 ms dismisses the dialog; at 2000 ms this callback sees
        // clicked and only removes itself.
        container.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!clicked)
                {
                    dismiss();
                }
                container.removeCallbacks(this);
            }
        }, 2000);

    }
}
