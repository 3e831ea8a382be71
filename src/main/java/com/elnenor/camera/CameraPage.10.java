package com.elnenor.camera;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import cn.garmevio.image.PocoFace;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.album.ui.CommonDialog;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.filter.FilterResLoader;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterSorter;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera.widget.CameraLineView;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.config.IntroduceManager;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.home.config.AppConfigInfo;
import com.elnenor.record.ScreenRecordManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResource;
import com.elnenor.resource.LineRes;
import com.elnenor.share.UnlockShareView;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ToastUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements
        CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback,
        PermissionCallback, CameraUiCallback, TeachLineListener {


    /**
     * Static, so the value is shared by all instances of the page.
     */
    private static int cameraFacing = 1;

    private CameraLineView cameraLineView;
    private MessageHandler uiHandler;
    private HashMap<String, Object> extras = new HashMap<>();
    private boolean canTakePicture = false;
    private int cameraLineVisibility = VISIBLE;
    private int lastRatioMode = -1;
    private float mAnimProgress;
    private AnimatorSet animatorSet;
    private int lastVisibility = -1;
    private int captureState = -1;
    private int mPendingCount = 0;
    private int cameraRealHeadMaskH;   //上方的遮罩的高度
    private int cameraPreviewRatio;    //相机预览的实际比例
    private int screenOrientation;

    private FilterSorter filterAdapter;
    private BrightnessController brightnessController;
    private GestureDetector gestureDetector;
    private boolean isReady = false;
    private int cameraLineIndex;
    private int initialRatio;
    private float endX, endY;
    private float startX, startY;
    private GyroscopeSensor mGyroscopeSensor;
    RecordDialogListener mCaptureCallbackHolder;
    private MyCameraRenderView renderView;
    private int previewWidth, previewHeight;
    boolean isActive;

    private boolean beautyDismissed;
    private boolean captureEnabled;
    private Bitmap patchBitmap;
    private boolean isCapturing;
    private boolean brightnessVisible;
    private LinearLayout headPanel;
    private Space headSpace;
    private ImageView mIvFlash;
    private CommonDialog mRatioHelper;
    private BeautyShapeView2 beautyShapeView;
    private UnlockShareView unlockShareView;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean specialDetail;
    private HandlerThread handlerThread;
    private BeautyHandler beautyHandler;
    private int dialogState;
    private boolean isLineMode;

    //bottomMenu
    private ImageView flashIcon;

    //tab_filter
    private CameraFilterView filterView;
    private TextView filterNameText;
    private int filterIdRes;
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private FilterResource currentFilter;
    private int filterId;
    private int filterAlpha;
    private boolean filterDarked;
    private boolean blurEnabled;
    private ColorFilterRunnable filterTask;
    private ArrayList<Integer> filterIdQueue;
    private ColorAlphaRunnable alphaTask;


    private boolean isFilterVisible() {
        return filterView != null && filterView.getVisibility() == VISIBLE;
    }


    /**
     * A null filterRes leaves the cached id, alpha, vignette and blur fields unchanged but is
     * still passed on to the renderer.
     */
    private synchronized void setCurrentFilter(FilterResource filterRes, boolean showText) {
        if (filterRes != null) {
            currentFilter = filterRes;
            filterId = currentFilter.m_id;
            filterAlpha = currentFilter.m_alpha;
            filterDarked = currentFilter.m_vignette;
            blurEnabled = currentFilter.m_blur;

            if (showText && currentFilter.m_name != null)
                showToast(currentFilter.m_name);
            else
                filterNameText.setText("");
        }
        applyFilterToRender(filterRes);
    }

    /**
     * A single runnable is reused. If it is queued twice before the render thread runs it, both
     * runs apply the latest filter. With no renderView the filter is only stored.
     */
    private void applyFilterToRender(FilterResource filter) {
        if (filterTask == null) {
            filterTask = new ColorFilterRunnable();
        }
        filterTask.filter = filter;
        if (renderView != null) {
            renderView.queueEvent(filterTask);
        }
    }

    /**
     * Ids are drawn without replacement, so every filter comes up once before any repeats.
     * filterIdQueue must already be non-null here, because size() is called before any null check.
     */
    private void pickRandomFilter() {
        if (filterIdQueue.size() == 0) {
            if (filterAdapter == null) {
                filterAdapter = new FilterSorter();
                filterAdapter.sortIndex(filterItems);
            }
            // When the queue runs out it is refilled from the sorter, which is built from
            // filterItems only on first use.
            filterIdQueue = filterAdapter.getFilterIdsArr(filterIdQueue);
        }
        if (filterIdQueue != null && filterView != null) {
            int size = filterIdQueue.size();
            if (size > 0) {
                Random rand = new Random();
                int i = rand.nextInt(size);
                // remove(int) removes by index, so the drawn id leaves the queue for the rest of
                // this cycle.
                Integer filterId = filterIdQueue.remove(i);
                filterView.showSeekBar(false);
                filterView.SetSelectByUri(filterId, true);
            }
        }
    }

    @Override
    public void onPermissionBack() {
        onBack();
    }

    @Override
    public void onPermissionHelp() {
        // Nothing happens without mSite. The help URL is the base URL with the URL-encoded build
        // fingerprint appended. If encoding throws, the base URL is used unchanged.
        if (mSite != null) {
            HashMap<String, Object> params = new HashMap<>();
            String url = AppConfigInfo.mPermission_course;
            try {
                url = url + URLEncoder.encode(Build.FINGERPRINT, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
            params.put("key_show_url", url);
            mSite.onOpenPermissionHelper(getContext(), params);
        }
    }

    @Override
    public void closeTeachLine() {
        hideCameraLine();
    }

    @Override
    public void onSelectTeachLine(LineRes res) {
        // Records the preview ratio in effect when the line was chosen.
        initialRatio = cameraPreviewRatio;

        if (res != null) {
            extras.put("camera_preview_selected_line_id", res.m_id);
        }
        hidePatchTip();
        setCameraLine(res);
    }

    @Override
    public void onSelectFilter(FilterResource res, boolean showText) {
        cancelCountdown();
        setCurrentFilter(res, showText);
    }

    @Override
    public void onSlideUpdateAlpha(boolean showText) {
        cancelCountdown();
    }

    @Override
    public void onClickFilterRandom() {
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_滤镜列表页_随机滤镜);
        pickRandomFilter();
    }

    @Override
    public void isShowFilterAlphaSeekBar(boolean visibility) {
        cancelCountdown();
    }

    @Override
    public void onUpdateFilterAlpha(@Nullable FilterResource filter, @IntRange(from = 0, to = 100) int alpha) {
        setColorResAlpha(alpha);
        filterAlpha = alpha;
        if (filter != null) {
            filter.m_alpha = alpha;
        }
    }


    @Override
    public void onDetectFinish(ArrayList<PocoFace> faces, int width, int height) {
    }


    @Override
    public void onShowUnlockShareView(int tag) {
        // The view is built and added once, then reused. The tag is set on every call, so
        // shareSuccess reads the tag from the latest request.
        if (unlockShareView == null) {
            unlockShareView = new UnlockShareView(getContext(), UnlockShareView.Type.unlock_type);
            unlockShareView.setData(ColorUtils.setAlphaComponent(Color.BLACK, 204), new UnlockShareView.ShareCallback() {
                @Override
                public void shareSuccess() {
                    Toast.makeText(getContext(), cn.garmevio.bloglibs.R.string.share_success, Toast.LENGTH_SHORT).show();
                    onDismissUnlockShareView();
                    if (unlockShareView != null) {
                        // The tag stored by onShowUnlockShareView is autoboxed, so it unboxes back
                        // to an int here.
                        int id = (int) unlockShareView.getTag();
                        TagMgr.SetTag(getContext(), "adv_res_filter_" + id);
                        TagMgr.getInstance().Save(getContext());

                        filterItems = FilterResLoader.GetFilterRes(getContext(), false, true);
                        if (filterAdapter == null) {
                            filterAdapter = new FilterSorter();
                            filterAdapter.sortIndex(filterItems);
                        } else {
                            // The sorter is reset before re-sorting so the reloaded list is
                            // ordered from scratch.
                            filterAdapter.reset();
                            filterAdapter.sortIndex(filterItems);
                        }
                        filterIdQueue = filterAdapter.getFilterIdsArr(filterIdQueue);
                        cameraLineIndex = filterAdapter.getPositionByFilterId(filterId);

                        // The head item at index 0 mirrors the current blur and vignette state.
                        // This runs only when the list has more than one item.
                        if (filterItems != null && filterItems.size() > 1) {
                            FilterAdapter.ItemInfo res = filterItems.get(0);
                            if (res instanceof FilterAdapter.HeadItemInfo) {
                                FilterAdapter.HeadItemInfo inverted = (FilterAdapter.HeadItemInfo) res;
                                inverted.isSelectBlur = blurEnabled;
                                inverted.isSelectDark = filterDarked;
                            }
                        }
                        if (filterView != null) {
                            filterView.setData(filterItems);
                        }
                    }
                }

                @Override
                public void shareCancel() {
                    Toast.makeText(getContext(), com.elnenor.camera21.R.string.share_cancel, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void shareFail() {
                    Toast.makeText(getContext(), com.elnenor.camera21.R.string.share_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void close() {

                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(unlockShareView, params);
        }
        unlockShareView.setTag(tag);
        unlockShareView.show();
    }

    @Override
    public void onDismissUnlockShareView() {
        if (unlockShareView != null) {
            unlockShareView.dismiss();
        }
    }

    private synchronized void setColorResAlpha(@IntRange(from = 0, to = 100) int alpha) {
        if (alphaTask == null) {
            alphaTask = new ColorAlphaRunnable();
        }
        alphaTask.alpha = alpha;
        renderView.queueEvent(alphaTask);
    }

    /**
     * Screen recording is allowed only when no special detail is set.
     */
    private boolean getIsCanRecordScreen() {
        return specialDetail == null;
    }

    @Override
    public void onShutter() {

    }

    /**
     * dialogState picks the tip: 0 home, 1 album, 2 line. Any other value shows the dialog without
     * a title tip.
     */
    private void showRecordScreenDialog() {
        mRatioHelper = CommonDialog.getInstance(getContext(), 1);
        if (dialogState == 0) {
            mRatioHelper.setTitleTip(getContext().getString(com.elnenor.camera21.R.string.camera_recordScreen_home_tip));
        } else if (dialogState == 1) {
            mRatioHelper.setTitleTip(getContext().getString(com.elnenor.camera21.R.string.camera_recordScreen_album_tip));
        } else if (dialogState == 2) {
            mRatioHelper.setTitleTip(getContext().getString(com.elnenor.camera21.R.string.camera_recordScreen_line_tip));
        }
        mRatioHelper.setDialogItemClickListener(getRecordScreenDialogListener());
        mRatioHelper.show();
    }

    private RecordDialogListener getRecordScreenDialogListener() {
        if (mCaptureCallbackHolder == null)
            mCaptureCallbackHolder = new RecordDialogListener();
        return mCaptureCallbackHolder;
    }

    private class RecordDialogListener implements DialogInterface.OnDismissListener, CommonDialog.DialogItemClickListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            beautyDismissed = true;
        }

        // dialogState: 0 home, 1 album, 2 line
        @Override
        public void onConfirm(CommonDialog dialog) {
            // Every confirm branch stops screen recording and leaves line mode before navigating.
            if (dialogState == 0) {
                ScreenRecordManager.stopScreenRecord(getContext());
                isLineMode = false;
                onBack();
            } else if (dialogState == 1) {
                ScreenRecordManager.stopScreenRecord(getContext());
                isLineMode = false;
                openAlbumPage();
            } else if (dialogState == 2) {
                ScreenRecordManager.stopScreenRecord(getContext());
                isLineMode = false;
                toggleCameraLine();
            }
            // Both confirm and cancel reset dialogState to -1, so a later dismiss cannot repeat an
            // old action.
            dialogState = -1;
        }

        @Override
        public void onCancel(CommonDialog dialog) {
            dialogState = -1;
        }
    }

    public void closeHeadView() {
        headPanel.setVisibility(GONE);
    }

    /**
     * The page is paused before the introduction web page opens.
     */
    private void openRecordIntroduce() {
        if (mSite != null) {
            onPause();
            HashMap<String, Object> map = new HashMap<>();
            map.put("key_show_url", IntroduceManager.GetInstance(getContext()).GetRecordIntroduce());
            mSite.onOpenRecordIntroduceWeb(getContext(), map);
        }
    }

    /**
     * All three permissions are needed. Audio must also pass ScreenRecordManager's own check.
     * Recording starts only if it is not already running.
     */
    private void checkRecordPermissions() {
        boolean morePermission = PermissionChecker.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO") == PermissionChecker.PERMISSION_GRANTED && ScreenRecordManager.queryAudioRecordPermission();
        boolean morePermission1 = PermissionChecker.checkSelfPermission(getContext(), "android.permission.CAMERA") == PermissionChecker.PERMISSION_GRANTED;
        boolean morePermission2 = PermissionChecker.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED;
        if (morePermission && morePermission1 && morePermission2) {
            isLineMode = true;
            if (!ScreenRecordManager.isRecording()) {
                // The context must be an Activity, or the cast throws ClassCastException.
                ScreenRecordManager.startScreenRecord((Activity) (getContext()), 65285);
            }
        } else {
            // Each missing permission's name is added to tip, separated by the list separator, for
            // the toast text.
            String tip = "";
            if (!morePermission)
                tip = "录音";
            if (!morePermission1)
                if (TextUtils.isEmpty(tip))
                    tip += "镜头";
                else
                    tip += "、镜头";
            if (!morePermission2)
                if (TextUtils.isEmpty(tip))
                    tip += "存储";
                else
                    tip += "、存储";
            ToastUtils.show(getContext(), getContext().getString(com.elnenor.camera21.R.string.record_lack_permission1, tip));
            // When permissions are missing, the line view goes back to plain line use.
            if (cameraLineView != null) {
                cameraLineView.toUseLine();
            }
        }
    }

    /**
     * While recording, the flash icon is given the recording drawable but kept INVISIBLE so it
     * still takes up layout space.
     */
    private void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            isLineMode = true;
            headSpace.setVisibility(VISIBLE);
            mIvFlash.setImageResource(com.elnenor.camera21.R.drawable.ic_recording_bg);
            mIvFlash.setVisibility(INVISIBLE);
        } else {
            isLineMode = false;
            headSpace.setVisibility(GONE);
            mIvFlash.setVisibility(GONE);
            headPanel.setVisibility(VISIBLE);

            // The line countdown is cancelled, and the UI reset, only if a timer exists.
            if (cameraLineView != null && cameraLineView.mCountDownTimer != null) {
                cameraLineView.mCountDownTimer.cancel();
                cameraLineView.changeUiForRecordScreen();
            }
        }
    }

    @Override
    public void onTabTypeChange(int tabType) {

    }


    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17: {
                    Window window = ShareData.getWindow(getContext());
                    // Message 17 hides the status bar whenever the decor visibility differs from
                    // lastVisibility. Resetting that value to -1 makes the next check compare
                    // against -1 again.
                    if (window != null && window.getDecorView().getSystemUiVisibility() != lastVisibility) {
                        lastVisibility = -1;
                        setStatusBarVisibility(GONE);
                    }
                    break;
                }
                case 18: {
                    if (RenderHelper.getCameraHandler() != null) {
                        // Capture states 1 and 4, and fast-take mode, use picture type 0.
                        // Everything else uses type 1.
                        if (captureState == 1 || captureState == 4)
                            RenderHelper.getCameraHandler().takePictureByType(0);
                        else {
                            if (isFastTaken) {
                                RenderHelper.getCameraHandler().takePictureByType(0);
                            } else {
                                RenderHelper.getCameraHandler().takePictureByType(1);
                            }
                        }
                    }
                    break;
                }
                case 19:
                    // VISIBLE is 0, so the initial value does nothing. Values 1 and 2 open the
                    // beauty shape panel and 4 opens the filter panel.
                    if (cameraLineVisibility != 0) {
                        if (cameraLineVisibility == 1 || cameraLineVisibility == 2) {
                            showBeautyShapeView();
                        } else if (cameraLineVisibility == 4) {
                            showFilterView();
                        }
                    }
                    break;
                case 20:
                    checkRecordPermissions();
                    break;
                case 21:
                    hideCameraLine();
                    break;
                case 22:
                    openRecordIntroduce();
                    break;
                case 23:
                    setCameraFocus(startX, startY, endX, endY);
                    break;
                case 24:
                    cancelShutterProgress();
                    // The message's reference to the result is dropped and the result is cleared
                    // once its bitmap and path have been read. When getComeFrom() is 1 the saved
                    // image path is used, otherwise the bitmap.
                    if (msg.obj != null && msg.obj instanceof CaptureResult) {
                        CaptureResult result = (CaptureResult) msg.obj;
                        msg.obj = null;
                        Bitmap finalBitmap = result.mFinalBmp;
                        String beautyImgPath = result.mBeautyImgPath;
                        result.clearAll();

                        if (getComeFrom() == 1) {
                            openPreviewPage(beautyImgPath);
                        } else {
                            openPreviewPage(finalBitmap);
                        }
                    }
                    break;
                case 32: {
                    // Frames that arrive while capture is disabled and no sequence has started
                    // (captureState -1) are dropped. Otherwise each frame moves captureState on by
                    // one, so the first frame shows patch step 0.
                    if (!captureEnabled && captureState == -1) {
                        return;
                    }
                    isCapturing = false;
                    Bitmap patchBmp = null;
                    byte[] data = (byte[]) msg.obj;
                    // decodeByteArray returns null for data it cannot decode, so patchBitmap may
                    // be null even when bytes arrived.
                    patchBmp = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : patchBmp;
                    patchBitmap = patchBmp;
                    captureState++;
                    showPatchView(captureState);
                    brightnessVisible = false;
                    break;
                }
                case 33:
                    // focus on the center of the preview
                    setCameraFocus(previewWidth / 2, previewHeight / 2, -1.0f, -1.0f);
                    break;
            }
        }
    }

    /**
     * Runs on the render thread. Liquefying follows the filter's blur flag and is switched off
     * when the filter is null.
     */
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        public FilterResource filter;

        @Override
        public void run(RenderThread thread, MyRenderManager arg) {
            if (arg != null) {
                arg.setColorRes(filter);
                arg.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    private static final class BeautyDataRunnable implements RenderRunnable<MyRenderManager> {
        BeautyData beautyData;

        @Override
        public void run(RenderThread thread, MyRenderManager arg) {
            if (arg != null) {
                arg.setBeautyData(beautyData);
            }
        }
    }

    private static final class BeautyShapeRenderRunnable implements RenderRunnable<MyRenderManager> {
        BeautyShapeData beautyShapeData;

        @Override
        public void run(RenderThread thread, MyRenderManager arg) {
            if (arg != null) {
                arg.setBeautyShapeData(beautyShapeData);
            }
        }
    }

    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager arg) {
            if (arg != null) {
                arg.setColorResAlpha(alpha);
            }
        }
    }

    /**
     * The fields are read when run() executes, not when the task is built, so changes made after
     * posting are still captured.
     */
    private class CaptureTask implements Runnable {

        private byte[] cameraData;
        private int degreeLast;

        CaptureTask(byte[] imgData, int degree) {
            cameraData = imgData;
            degreeLast = degree;
        }

        @Override
        public void run() {
            savePreviewParams();
            CameraCaptureData pathData = new CameraCaptureData();
            pathData.setImgData(cameraData);
            pathData.setCameraViewWH(new int[]{previewWidth, previewHeight});
            pathData.setCameraRealHeadMaskH(cameraRealHeadMaskH);
            pathData.setDegree(degreeLast);
            pathData.setScreenOrientation(screenOrientation);
            pathData.setFront(isFront);
            pathData.setFullRatio(isFullRatio);
            pathData.setSelfMirror(isSelfMirror);
            pathData.setCameraPreviewRatio(cameraPreviewRatio);
            CaptureResult result = new CaptureResult();
            result.cameraCaptureData = pathData;
            result.beautyData = BeautyShapeManager.getInstance().getCurrentShowTempBeautyData();
            result.shapeData = BeautyShapeManager.getInstance().getCurrentShowTempShapeData();
            result.filterRes = currentFilter;
            // With no filter the result falls back to alpha 80, no blur and no vignette.
            result.filterAlpha = currentFilter == null ? 80 : currentFilter.m_alpha;
            result.isBlur = currentFilter == null ? false : currentFilter.m_blur;
            result.isDark = currentFilter == null ? false : currentFilter.m_vignette;
            result.isCacheOrgImg = false;
            result.isCacheBeautyImg = getSaveBeautyGLImgPath();
            result.isDealSave = false;
            result.isDrawWaterMark = false;
            // The beauty thread is started once, on the first capture, and reused. Its handler is
            // given uiHandler.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("beauty_thread");
                handlerThread.start();
                beautyHandler = new BeautyHandler(handlerThread.getLooper(), getContext(), uiHandler);
            }
            // Message 24 carries the CaptureResult. MessageHandler handles 24 by opening the
            // preview.
            beautyHandler.obtainMessage(24, result).sendToTarget();
        }
    }
}
