/*
 * Shows a full-screen status tip with an icon and a message for save, share and commit results
 * over a blurred capture of the current page. getInstance builds the dialog and calls setStatus,
 * which picks the icon and string and then runs initView. show starts a two-second timer that
 * dismisses unless the user tapped first, and dismiss cancels the timer, recycles the blurred
 * bitmap and notifies the listener.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.bloglibs.R;
import cn.garmevio.tianutils.FullScreenDlg;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.AlbumUtil;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;

public class FakeGlassDlg extends FullScreenDlg implements View.OnClickListener {

    /**
     * Status codes accepted by setStatus and getInstance; success codes use the success icon, and
     * all failure and cancel codes use the fail icon.
     */
    public static final int SAVE_SUCCESS = 1;
    public static final int SAVE_FAIL = 2;
    public static final int SHARE_SUCCESS = 3;
    public static final int SHARE_FAIL = 4;
    public static final int SHARE_CANCEL = 5;
    public static final int COMMIT_SUCCESS = 6;
    public static final int COMMIT_FAIL = 7;


    private RelativeLayout rootLayout;
    private int iconRes;
    private String tipText;
    private ImageView iconView;
    private TextView tipView;
    private Bitmap fakeGlassBitmap;
    /**
     * Set when the user taps the background, so the pending timer does not dismiss the dialog a
     * second time.
     */
    private boolean clicked;
    private Runnable dismissRunnable;
    protected OnDialogListener mListener;

    private FakeGlassDlg(Activity activity) {
        this(activity, R.style.MyTheme_Dialog_Transparent_Fullscreen);
    }

    private FakeGlassDlg(Activity activity, int styleId) {
        super(activity, styleId);
    }

    /**
     * An unknown status leaves the previous icon and text. Because initView runs every time, this
     * can also retarget a dialog that is already built.
     */
    public void setStatus(Activity activity, int status) {
        switch (status) {
            case SAVE_SUCCESS:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_success;
                tipText = activity.getString(com.elnenor.camera21.R.string.share_save_success);
                break;
            case SAVE_FAIL:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_fail;
                tipText = activity.getString(com.elnenor.camera21.R.string.saveFail);
                break;
            case SHARE_SUCCESS:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_success;
                tipText = activity.getString(com.elnenor.camera21.R.string.shareSuccess);
                break;
            case SHARE_FAIL:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_fail;
                tipText = activity.getString(com.elnenor.camera21.R.string.shareFail);
                break;
            case SHARE_CANCEL:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_fail;
                tipText = activity.getString(com.elnenor.camera21.R.string.shareCancel);
                break;
            case COMMIT_SUCCESS:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_success;
                tipText = activity.getString(com.elnenor.camera21.R.string.commitSuccess);
                break;
            case COMMIT_FAIL:
                iconRes = com.elnenor.camera21.R.drawable.ic_share_fail;
                tipText = activity.getString(com.elnenor.camera21.R.string.commitFail);
                break;
            default:
                break;
        }
        initView(activity);
    }

    public void setDlgListener(OnDialogListener listener) {
        mListener = listener;
    }

    protected void initView(Activity activity) {
        // The view tree is built only on the first call; later calls only refresh the icon, the
        // text and the background.
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(activity);
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(this);
            rootLayout.setBackgroundColor(activity.getResources().getColor(com.elnenor.camera21.R.color.black_70));
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            super.AddView(rootLayout, rootParams);
            iconView = new ImageView(activity);
            // The id lets the tip's BELOW rule anchor the text under the icon.
            iconView.setId(com.elnenor.camera21.R.id.iv_fake_glass);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp2.topMargin = PercentUtil.HeightPxxToPercent(774);
            iconView.setLayoutParams(lp2);
            rootLayout.addView(iconView);
            tipView = new TextView(activity);
            tipView.setTextColor(Color.parseColor("#ffffff"));
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.iv_fake_glass);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp2.topMargin = ShareData.PxToDpi_xxhdpi(68);
            tipView.setLayoutParams(lp2);
            rootLayout.addView(tipView);
            // Not cancelable, so the back key does nothing; only a tap or the timer closes it.
            setCancelable(false);
        }
        if (iconView != null) {
            iconView.setImageResource(iconRes);
        }
        if (tipView != null) {
            tipView.setText(tipText);
        }
        setFakeGlassBg(activity);
    }

    protected void setFakeGlassBg(Activity activity) {
        // The blurred capture is reused until dismiss recycles it, so a dialog shown again
        // recaptures the page. If the capture is null, the black_70 color stays as the background.
        if (fakeGlassBitmap == null || fakeGlassBitmap.isRecycled()) {
            Bitmap bitmap = AlbumUtil.captureWithView(MyFramework.GetTopPage(activity));
            if (bitmap != null) {
                fakeGlassBitmap = filter.fakeGlass(bitmap, ResCompat.getColor(activity, com.elnenor.camera21.R.color.black_70));
                Drawable bg = new BitmapDrawable(fakeGlassBitmap);
                if (rootLayout != null) {
                    rootLayout.setBackground(bg);
                }
            }
        }
    }

    public static FakeGlassDlg getInstance(Activity activity, int status) {
        FakeGlassDlg dlg = new FakeGlassDlg(activity);
        dlg.setStatus(activity, status);
        return dlg;
    }

    @Override
    public void show() {
        super.show();
        if (mListener != null) {
            mListener.onDlgShow();
        }
        clicked = false;
        // The runnable captures this show's clicked flag, which was just reset, and then removes
        // itself from the root's queue.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (!clicked) {
                    dismiss();
                }
                rootLayout.removeCallbacks(this);
            }
        };
        // Auto-dismiss fires 2000 ms after show, unless dismiss has already removed it.
        rootLayout.postDelayed(dismissRunnable, 2000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the runnable stops a late timer from calling dismiss again after a tap or an
        // external dismiss.
        rootLayout.removeCallbacks(dismissRunnable);
        if (fakeGlassBitmap != null) {
            fakeGlassBitmap.recycle();
            fakeGlassBitmap = null;
        }
        if (mListener != null) {
            mListener.onDlgDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the full-screen root is wired to this listener, so any tap on the dialog closes it.
        if (v == rootLayout) {
            clicked = true;
            dismiss();
        }
    }

    public interface OnDialogListener {
        void onShare(boolean success);

        void onDlgShow();

        void onDlgDismiss();
    }
}
