/*
 * Shows a cancelable full-screen error tip for failed album saves or a missing network, with a
 * confirm button from an inflated layout. getInstance builds the dialog and calls setStatus, which
 * picks the message, sets needsBackground and builds the views. A blurred capture of the top page
 * becomes the background when needsBackground is set, and dismiss recycles it.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.bloglibs.R;
import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.album.AlbumUtil;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.utils.ResCompat;

public class FakeGlassDlgError extends FullScreenDlg implements View.OnClickListener {

    /**
     * Status codes for setStatus; a third case is matched by the literal 3 and shows the
     * no-Internet string.
     */
    public final static int SAVE_ERROR_STORAGE = 1;
    public final static int SAVE_ERROR_UNKNOW = 2;

    private RelativeLayout rootLayout;

    private FakeGlassDlgError(Activity activity) {
        this(activity, R.style.MyTheme_Dialog_Transparent_Fullscreen);
    }

    private String message;


    private Bitmap fakeGlassBitmap;

    /**
     * Starts false, so an unrecognized status keeps the plain black_70 color and no null message
     * is shown over a capture.
     */
    private Boolean needsBackground = false;

    private FakeGlassDlgError(Activity activity, int theme) {
        super(activity, theme);
    }

    protected void setStatus(Activity activity, int status) {
        switch (status) {
            case SAVE_ERROR_STORAGE:
                needsBackground = true;
                message = activity.getString(com.elnenor.camera21.R.string.album_save_error_storage);
                break;
            case SAVE_ERROR_UNKNOW:
                needsBackground = true;
                message = activity.getString(com.elnenor.camera21.R.string.album_save_error_unknow);
                break;
            case 3:
                needsBackground = true;
                message = activity.getString(com.elnenor.camera21.R.string.no_Internet);
                break;
        }
        initView(activity);
    }

    protected void initView(Activity activity) {
        // A new root is created and added on every call, so setStatus should run once per dialog,
        // as getInstance does.
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundColor(activity.getResources().getColor(com.elnenor.camera21.R.color.black_70));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        AddView(rootLayout, lp);
        // The inflated layout must contain tv_confirm and tv_error_tip, or the findViewById casts
        // below return null.
        View contentView = LayoutInflater.from(activity).inflate(com.elnenor.camera21.R.layout.album_save_error_tip, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView confirm = (TextView) contentView.findViewById(com.elnenor.camera21.R.id.tv_confirm);
        confirm.setOnClickListener(this);
        TextView text = (TextView) contentView.findViewById(com.elnenor.camera21.R.id.tv_error_tip);
        text.setText(message);
        rootLayout.addView(contentView, rlp);
        // Cancelable, so the back key also closes the tip, as well as the confirm button.
        setCancelable(true);
        if (needsBackground) {
            setFakeGlassBg(activity);
        }
    }

    /**
     * Unlike FakeGlassDlg, the page is captured on every call, with no reuse check; a null capture
     * leaves the color background.
     */
    protected void setFakeGlassBg(Activity activity) {
        Bitmap bitmap = AlbumUtil.captureWithView(MyFramework.GetTopPage(activity));
        if (bitmap != null) {
            fakeGlassBitmap = filter.fakeGlass(bitmap, ResCompat.getColor(activity, com.elnenor.camera21.R.color.black_70));
            Drawable bg = new BitmapDrawable(fakeGlassBitmap);
            rootLayout.setBackground(bg);
        }
    }

    public static FakeGlassDlgError getInstance(Activity activity, int status) {
        FakeGlassDlgError dlg = new FakeGlassDlgError(activity);
        dlg.setStatus(activity, status);
        return dlg;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The blurred bitmap is recycled and cleared so a later dismiss does not recycle it twice.
        if (fakeGlassBitmap != null) {
            fakeGlassBitmap.recycle();
            fakeGlassBitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered, so this check passes just for that view.
        if (v.getId() == com.elnenor.camera21.R.id.tv_confirm) {
            dismiss();
        }
    }
}
