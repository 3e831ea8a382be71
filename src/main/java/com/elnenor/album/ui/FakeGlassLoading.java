/*
 * Shows a full-screen dialog over a frosted snapshot of the top page while a list of images is
 * copied on a pool thread. After each item it updates a count text and a square progress view.
 * getInstance builds the dialog and hands it the list, and show then starts the copy loop or, with
 * nothing to export, closes the dialog after 300 ms. Progress goes through a Handler to the thread
 * that built the dialog, and when the progress view reports finish, the tip changes and the dialog
 * closes 200 ms later. dismiss recycles the frosted bitmap and empties the root layout.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.bloglibs.R;
import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.AlbumUtil;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.utils.ResCompat;
import com.elnenor.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存loading框
 */

public class FakeGlassLoading extends FullScreenDlg {

    /**
     * The dialog's own list of images to export, filled by setExportImages and walked on a pool
     * thread in show.
     */
    private List<ImageStore.ImageInfo> exportImages=new ArrayList<>();

    /**
     * Counts processed entries, including those skipped for an empty path, and feeds both the tip
     * text and the progress fraction.
     */
    private int savedCount;
    /**
     * Divisor for the progress fraction. It is set only together with a non-empty list, so it is
     * non-zero whenever the copy loop runs.
     */
    private int exportCount;

    private SquareLoadingView loadingView;
    private TextView tipView;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the dialog, so the
     * progress updates and the delayed close run on that thread.
     */
    private Handler handler=new Handler();


    protected RelativeLayout mRl_Back;
    protected Activity mActivity;

    protected String mTip;
    protected int mIvResId;
    protected boolean mIsSetMiss;
    protected Bitmap mGasBitMap;


    private FakeGlassLoading(Activity activity) {
        this(activity, R.style.MyTheme_Dialog_Transparent_Fullscreen);
    }

    private FakeGlassLoading(Activity activity, int themeStyleResId) {
        super(activity, themeStyleResId);
        mActivity = activity;
        initView();
    }


    private void initView() {
        mRl_Back = new RelativeLayout(getContext());
        // Plain dark fill, replaced by the frosted snapshot in setFakeGlassBg when the capture
        // succeeds.
        mRl_Back.setBackgroundColor(mActivity.getResources().getColor(com.elnenor.camera21.R.color.black_70));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        AddView(mRl_Back, lp);
        View loadingView = LayoutInflater.from(mActivity).inflate(com.elnenor.camera21.R.layout.album_save_loading, null);
        RelativeLayout.LayoutParams relParams = null;
        this.loadingView= (SquareLoadingView) loadingView.findViewById(com.elnenor.camera21.R.id.square_view);
        this.loadingView.setLoadingListener(new SquareLoadingView.LoadingListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish() {

                // tipView is assigned below, after this listener is set, which works because the
                // callback only reads it when it fires later.
                tipView.setText("保存成功");
                // A short pause so the success text can be seen before the dialog closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },200);
            }
        });
        tipView= (TextView) loadingView.findViewById(com.elnenor.camera21.R.id.tv_save_tip);
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRl_Back.addView(loadingView, relParams);
        setFakeGlassBg();
    }


    protected void setFakeGlassBg() {
        // Runs from the constructor, before show, so the capture is of the page beneath the
        // dialog. A null capture keeps the plain fill.
        Bitmap gasBitMap = AlbumUtil.captureWithView(MyFramework.GetTopPage(mActivity));
        if (gasBitMap != null){
            mGasBitMap = filter.fakeGlass(gasBitMap, ResCompat.getColor(mActivity, com.elnenor.camera21.R.color.black_70));
            BitmapDrawable drawable = new BitmapDrawable(mGasBitMap);
            mRl_Back.setBackground(drawable);
        }
    }


    public static FakeGlassLoading getInstance(Context context, List<ImageStore.ImageInfo> exportImages) {
        // The cast needs an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        FakeGlassLoading instance = new FakeGlassLoading(activity);
        instance.setExportImages(exportImages);
        return instance;
    }



    public void setExportImages(List<ImageStore.ImageInfo> exportImages) {
        // A null or empty list is ignored and leaves exportCount at 0, so show takes the
        // close-after-300 ms path.
        if (exportImages!=null&&exportImages.size()>0){
            this.exportImages.addAll(exportImages);
            exportCount=exportImages.size();
        }

    }

    @Override
    public void show() {
        super.show();
        if (exportImages !=null&& exportImages.size()>0){
            Runnable task=new Runnable() {
                @Override
                public void run() {
                    for (ImageStore.ImageInfo imageInfo : exportImages) {
                        if (!TextUtils.isEmpty(imageInfo.image)) {
                            AlbumFileUtils.fileCopyAndScanDuplicated(mActivity, imageInfo.image);
                        }
                        // Progress is posted after the copy, and an entry with an empty path is
                        // counted without one, so the count reaches exportCount only once the
                        // last copy has ended.
                        savedCount++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // savedCount is read when the post runs, not when it was
                                // queued, so a count that has moved on since is shown.
                                tipView.setText("正在保存(" + savedCount + "/" + exportCount + ")");
                                // Example: 3 of 4 saved gives 0.75f. The 1.0f factor forces float
                                // division, since 3/4 in ints is 0.
                                loadingView.setCurrentProgress(savedCount * 1.0f / exportCount);
                            }
                        });
                    }
                }
            };
            // The copy loop runs on the shared pool so that file copies do not run on the thread
            // that called show.
            ThreadPoolUtil.getInstance().addTaskInMyThPool(task);
        }else {
            // Nothing to save, so the dialog closes after 300 ms, posted on the root view.
            mRl_Back.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },300);
        }
    }

    @Override
    public void dismiss() {
        // After the window closes, the frosted bitmap is recycled and nulled, so a second dismiss
        // skips it. Removing the children detaches the loading view.
        super.dismiss();
        if (mGasBitMap!=null){
            mGasBitMap.recycle();
            mGasBitMap=null;
        }
        mRl_Back.removeAllViews();
    }



}
