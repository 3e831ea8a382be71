/*
 * Shows a save-progress screen while each given photo file is copied to the pictures location on a
 * pool thread. create builds the dialog, whose constructor lays out the views and captures a
 * blurred backdrop; it then stores the items and keeps the finish listener in a static field. show
 * starts the copy loop, which posts each new count to the handler to update the text and the
 * SquareLoadingView. When that view reaches full progress, it fades in its finish image and calls
 * onFinish, which shows the success text, calls the listener once and dismisses after 200 ms. With
 * no items, the dialog just closes after 300 ms.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.storage.ImageFileUtils;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ThreadPoolManager2;

import java.util.ArrayList;

/**
 * 显示保存进度的dialog
 */
public class SaveProgressDialog extends SafeDialog
{
    protected Bitmap bitmap;
    protected RelativeLayout container;
    /**
     * Used for resources, the screenshot and the file copies; it is set before initView runs,
     * which needs it.
     */
    protected Activity activity;
    private ArrayList<PhotoItem> items = new ArrayList<>();
    private SquareLoadingView loadingView;
    private TextView tipText;
    /**
     * Created on the thread that builds the dialog, so updateProgress and the delayed close run on
     * that thread's looper, not on the pool thread.
     */
    private Handler handler = new Handler();
    /**
     * Written by the copy loop and read by updateProgress when its post runs, so a post may show a
     * later count than the one current when it was queued.
     */
    private int done;
    /**
     * Size of the last non-empty list passed to addItems; progress is done divided by total.
     */
    private int total;
    /**
     * Static, so all instances share it and a later create replaces the listener given to an
     * earlier one; onFinish clears it after the first call, so it fires once.
     */
    private static ImageSaveHelper.OnFinishedListener sListener;

    private SaveProgressDialog(Activity activity)
    {
        super(activity, DisplayUtils.hasNotch ?
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch
                : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        this.activity = activity;
        initView();
    }

    public static SaveProgressDialog create(Context context, ArrayList<PhotoItem> items, ImageSaveHelper.OnFinishedListener listener)
    {
        // The context must be an Activity, since the cast fails otherwise.
        SaveProgressDialog progressDialog = new SaveProgressDialog((Activity) context);
        progressDialog.addItems(items);
        sListener = listener;
        return progressDialog;
    }

    private void initView()
    {
        container = new RelativeLayout(getContext());
        // Plain fill that stays in place when the screenshot capture returns null.
        container.setBackgroundColor(activity.getResources().getColor(R.color.white_90));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(layoutParams);
        setContentView(container);

        View view = LayoutInflater.from(activity).inflate(R.layout.album_save_loading, null);
        loadingView = view.findViewById(R.id.square_view);
        // The loading view calls onFinish after its finish fade ends, and that fade starts only
        // once progress reaches 1.
        loadingView.setLoadingListener(new SquareLoadingView.LoadingListener()
        {
            @Override
            public void onFinish()
            {
                tipText.setText(getContext().getString(R.string.save_success));
                if (sListener != null)
                {
                    sListener.onFinished();
                    sListener = null;
                }
                // Closes the dialog 200 ms after the success text is set, on the handler's thread.
                handler.postDelayed(() -> {
                    close();
                }, 200);
            }

            private void close()
            {
                dismiss();
            }
        });
        tipText = view.findViewById(R.id.tv_save_tip);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(view, params);
        loadBlurBackground();
    }

    private void dismissDialog()
    {
        dismiss();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
        // Each dismiss also removes every child view from the container.
        container.removeAllViews();
    }

    public void addItems(ArrayList<PhotoItem> items)
    {
        // A null or empty list is ignored and leaves total unchanged; otherwise total becomes the
        // size of this list.
        if (items != null && items.size() > 0)
        {
            this.items.addAll(items);
            total = items.size();
        }
    }

    protected void loadBlurBackground()
    {
        Bitmap bitmap = ScreenshotHelper.captureView(ActivityProvider.getRootView(activity));
        if (bitmap != null)
        {
            this.bitmap = ImageBlur.applyBlur(bitmap, ColorCompat.getCompatColor(activity, R.color.white_80));
            BitmapDrawable blurBackground = new BitmapDrawable(this.bitmap);
            container.setBackground(blurBackground);
        }
    }

    @Override
    public void show()
    {
        super.show();
        // items is set at declaration and only grows, so this test closes the dialog after 300 ms
        // whenever nothing was added, without copying anything.
        if (items == null || items.size() <= 0)
        {
            container.postDelayed(() -> dismissDialog(), 300);
        } else
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    for (PhotoItem item : items)
                    {
                        // Items whose file is missing are not copied but still count, so
                        // progress reaches 1, and the fade, listener and dismiss follow it, once
                        // every item has been handled.
                        if (item != null && FileUtil.isExistingFile(item.getResPath()))
                        {
                            ImageFileUtils.copyToPictures(activity, item.getResPath());
                        }
                        // done is counted after the copy, so progress 1 and the finish fade
                        // begin only once the last copy has ended. For example, with 4 items,
                        // 1 done shows 1/4 and progress 0.25.
                        done++;
                        handler.post(() -> updateProgress());
                    }
                }

                private void updateProgress()
                {
                    // For example, done 3 of total 4 shows the 3/4 string and sets progress 0.75.
                    tipText.setText(getContext().getString(R.string.saveing_count_4_total, done, total));
                    loadingView.setCurrentProgress(done * 1.0f / total);
                }
            };
            // The copies run off the UI thread; only the posted updateProgress touches views.
            ThreadPoolManager2.getInstance().execute(runnable);
        }
    }
}
