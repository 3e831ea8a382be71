package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.garmevio.image.PocoFace;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.MakeBmpV2;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.beauty.shape.ShapeConfig;
import com.elnenor.camera.beautyShape.BeautyShapeCallback;
import com.elnenor.camera.beautyShape.BeautyShapeCallbackAdapter;
import com.elnenor.camera.beautyShape.BeautyShapeConfig;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.filter.FilterResLoader;
import com.elnenor.camera.line.LineDataHolder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterSorter;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera.widget.CameraLineView;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.record.ScreenRecordManager;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResMgr;
import com.elnenor.resource.FilterResource;
import com.elnenor.resource.LineRes;
import com.elnenor.share.UnlockShareView;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ScreenUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, CameraUiCallback, TeachLineListener, CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback {

    private CameraFilterView filterView;
    private RelativeLayout rootLayout;
    private GyroscopeSensor gyroscopeSensor;
    private RelativeLayout.LayoutParams layoutParams;
    private CameraLineView cameraLineView;
    private FilterSorter filterAdapter;
    private BeautyShapeView2 beautyShapeView;
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private int beautyStyleId = -1;

    private BeautyShapeCallback beautyShapeCallback;

    private boolean isClosed = false;
    private boolean hasShown = false;
    private boolean filterAnimating;
    private boolean lineCoverShown;
    private int baseDegree = 90;
    private int defaultRotation = 90;
    private boolean firstShow = true;
    private boolean firstResume = true;
    private int lastRatioMode = -1;
    private int pendingRatio = -1;
    private int lastOrientation = -1;
    private int mPendingCount = 0;
    private boolean isTouching = false;
    private boolean isScaling = false;
    boolean isReady;

    // region 构线图

    private int layoutId = -1;
    private boolean capturing = false;
    private int cameraLineVisibility = 0;

    private ImageView cameraLineTipView;
    private ImageView deleteView;
    private ImageView lineToggleView;
    private boolean lineSelected;
    private int lineId;
    private String lineSource;
    private String lineCover;
    private boolean rotateLineImage;
    private boolean isLineMode;
    private int dialogState;

    private String cameraLineTipState;

    // endregion

    private AnimatorSet animatorSet;
    private boolean firstFocus = true;
    private int cameraPreviewRatio;
    private int previewHeight;
    private int selectedIndex;
    private float touchDownX;
    private float touchDownY;
    private float lastTouchX;
    private float lastTouchY;
    private float touchDistance;
    private Timer timer;
    private MyCameraRenderView renderView;
    private UnlockShareView unlockShareView;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean specialDetail;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;
    private BrightnessController brightnessController;

    private MessageHandler uiHandler;

    private int heightPercent;

    // region 美型数据

    private BeautyShapeRenderRunnable mShapeRunnable;

    private BeautyDataRunnable beautyDataTask;
    private boolean beautyDismissed;

    // endregion

    // region 亮度

    private BrightnessBar brightnessBar;
    private boolean brightnessVisible;

    // endregion

    // region 滤镜状态

    private boolean filterDarked;
    private boolean blurEnabled;
    private int filterId;

    // endregion

    // region 构线图
    private void toggleCameraLine() {
        // The first tap turns the hint off and saves that for good, whatever else the tap does.
        if (cameraLineTipState.equals("on")) {
            cameraLineTipState = "off";
            cameraLineTipView.setVisibility(GONE);
            TagMgr.SetTagValue(getContext(), "camera_line_tip", cameraLineTipState);
            TagMgr.getInstance().Save(getContext());
        }
        if (lineSelected) {
            if (isLineMode) {
                // dialogState 2 makes sure the record-screen dialog is shown only once per entry
                // into that state.
                if (dialogState != 2) {
                    dialogState = 2;
                    showRecordScreenDialog();
                }
            } else {
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_取消构图线);
                updateCameraLineIcon(true);
                deleteView.setImageBitmap(null);
                lineId = -1;
                lineSource = "";
                lineCover = "";
                rotateLineImage = false;
                deleteView.setRotation(0);

                setSizeToggleEnabled(true);
                lineToggleView.setVisibility(GONE);
                lineToggleView.setImageResource(R.drawable.ic_line_show_nor);
                lineCoverShown = false;
                lineSelected = false;
                if (mSite.m_myParams != null) {
                    mSite.m_myParams.put("camera_preview_selected_line_id", -1);
                }
            }
        } else {
            // Opening the picker is refused while the recording tip is on screen, before onPause
            // runs, so no pause is left unmatched.
            if (ScreenRecordManager.isRecodingTipShow()) return;
            onPause();
            MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_选择构图线);
            MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_选择构图);
            if (cameraLineView == null) {
                // A layout id left pending by setCameraLineById is applied to the freshly created
                // picker once, then cleared.
                ensureCameraLineView();
                if (layoutId != -1) {
                    cameraLineView.changeSel(layoutId);
                    layoutId = -1;
                }
                cameraLineView.setIsCanRecordScreen(getIsCanRecordScreen());
            } else {
                cameraLineView.setVisibility(VISIBLE);
            }
            if (cameraLineView != null) {
                cameraLineView.refreshData();
            }
            StatService.onPageStart(getContext(), getResources().getResourceEntryName(R.integer.构线图页));
            AnimaUtils.translateANIM(cameraLineView, 200, 1, 0, 0, 0, false, null);
        }
    }

    private void ensureCameraLineView() {
        if (cameraLineView == null) {
            cameraLineView = new CameraLineView(getContext(), uiHandler);
            cameraLineView.setCameraUICallback(this);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootLayout.addView(cameraLineView, layoutParams);
        }
    }

    private boolean isCameraLineShowing() {
        return cameraLineView != null && cameraLineView.getVisibility() == VISIBLE;
    }

    /**
     * The stats calls and isOpen = false run even when a close animation is already in progress.
     * The isReady check only stops a second animation from being started.
     */
    private void hideCameraLine() {
        if (cameraLineView != null && cameraLineView.getVisibility() == VISIBLE) {
            StatService.onPageEnd(getContext(), getResources().getResourceEntryName(R.integer.构线图页));
            MyBeautyStat.onClickByRes(R.string.拍照页_构图线_退出选择构图);
            MyBeautyStat.onPageEndByRes(R.string.拍照_拍照页_选择构图);
            cameraLineView.isOpen = false;
            if (isReady) {
                return;
            }
            AnimaUtils.translateANIM(cameraLineView, 200, 0, 1, 0, 0, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isReady = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // onResume here pairs with the onPause done when the picker was opened in
                    // toggleCameraLine.
                    isReady = false;
                    cameraLineView.close();
                    cameraLineView.setVisibility(GONE);
                    onResume();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * With a PK article, lineIndex is ignored. A pending id in m_myParams wins and is removed so
     * it applies only once, and -1 there means no line. With no pending id, the line comes from
     * the article.
     */
    public void setCameraLineById(int lineIndex){
        LineRes res = null;
        if (pkArticle != null) {
            Object lineId = mSite.m_myParams.get("camera_preview_selected_line_id");
            if (lineId != null && lineId instanceof Integer) {
                mSite.m_myParams.remove("camera_preview_selected_line_id");
                layoutId = (Integer) lineId;
                if (layoutId != -1) {
                    res = LineDataHolder.getLineRes(layoutId);
                }
            } else {
                res = buildSpecialLineRes();
            }
        } else {
            res = LineDataHolder.getLineRes(lineIndex);
        }
        if (res != null) {
            setCameraLine(res);
        } else {
            // When no line resource was found, the size mode is still applied so the preview
            // matches the current state.
            applySizeMode(false);
        }
    }

    /**
     * Must only be called with pkArticle non-null. Any ratio other than 1:1, 3:4 or 9:16 makes the
     * line image load rotated by 90 degrees. This method never sets rotateLineImage back to false.
     */
    private LineRes buildSpecialLineRes() {
        if (pkArticle.getComposition_line() != null) {
            LineRes res = new LineRes();
            res.m_id = 0;
            res.m_ratio = pkArticle.getComposition_line().getScale();
            if (!res.m_ratio.equals("1:1") && !res.m_ratio.equals("3:4") && !res.m_ratio.equals("9:16")) {
                rotateLineImage = true;
            }
            res.m_source = pkArticle.getComposition_line().getMaterialImg();
            res.m_cover = pkArticle.getComposition_line().getComposeImg();
            return res;
        }
        return null;
    }

    private void setCameraLine(LineRes res) {
        if (res == null) {
            return;
        }
        lineId = res.m_id;
        setSizeToggleEnabled(false);
        updateCameraLineIcon(false);
        // The picker is closed before lineSelected is set and before the image loads, so its close
        // animation starts from the old state.
        hideCameraLine();
        lineSelected = true;
        // Maps the ratio text to a preview ratio mode: 1:1 to 2, 3:4 to 1, 9:16 to 0. Any other
        // text gets mode 1, the same as 3:4.
        switch (res.m_ratio) {
            case "1:1":
                cameraPreviewRatio = 2;
                break;
            case "3:4":
                cameraPreviewRatio = 1;
                break;
            case "9:16":
                cameraPreviewRatio = 0;
                break;
            default:
                cameraPreviewRatio = 1;
                break;
        }
        lineSource = (String) res.m_source;
        lineCover = (String) res.m_cover;
        loadLineImage(lineSource);
        applySizeMode(false);
        setupLineToggle();
        lineToggleView.setVisibility(VISIBLE);
    }

    private void setupLineToggle() {
        if (lineToggleView == null) {
            lineToggleView = (ImageView) rootLayout.findViewById(R.id.iv_line_show);
        }

        lineToggleView.setOnTouchListener(mOnClickListener);
    }

    /**
     * Does nothing without a cover image. The cover is drawn at 0.6 alpha over the preview.
     */
    private void showLinePreview() {
        if (lineCover == null || lineCover.equals("")) {
            return;
        }
        lineToggleView.setImageResource(R.drawable.ic_line_show_sel);
        deleteView.clearAnimation();
        deleteView.setAlpha(0.6f);
        loadLineImage(lineCover);
        MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_切换构图线模式);
    }

    /**
     * Restores the line image and fades it from 0.6 to full alpha. This is the reverse of
     * showLinePreview.
     */
    private void hideLinePreview() {
        if (lineCover == null || lineCover.equals("")) {
            return;
        }
        lineToggleView.setImageResource(R.drawable.ic_line_show_nor);
        loadLineImage(lineSource);
        deleteView.setAlpha(1f);
        deleteView.clearAnimation();
        AnimaUtils.alphaANIM(deleteView, 300, 0, 0.6f, 1f, false, null);
    }

    /**
     * Both toggle helpers do nothing until a line is selected and the toggle view has been looked
     * up.
     */
    private void showLineToggle() {
        if (!lineSelected || lineToggleView == null) {
            return;
        }
        lineToggleView.setVisibility(VISIBLE);
    }

    private void hideLineToggle() {
        if (!lineSelected || lineToggleView == null) {
            return;
        }
        lineToggleView.setVisibility(GONE);
    }

    private void loadLineImage(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (source.startsWith("teach_line_data/")) {
            Uri uri = Uri.parse("file:///android_asset/" + source);
            Glide.with(getContext()).load(uri).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // rotateLineImage is read when the bitmap arrives, not when the load starts,
                    // so a change in between affects loads still in flight.
                    if (rotateLineImage) {
                        Bitmap bitmap1 = MakeBmpV2.CreateBitmapV2(resource, 90, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
                        deleteView.setImageBitmap(bitmap1);
                    } else {
                        deleteView.setImageBitmap(resource);
                    }
                }
            });

        } else {
            Glide.with(getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (rotateLineImage) {
                        Bitmap bitmap1 = MakeBmpV2.CreateBitmapV2(resource, 90, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
                        deleteView.setImageBitmap(bitmap1);
                    } else {
                        deleteView.setImageBitmap(resource);
                    }
                }
            });

        }
    }

    // endregion

    // region 美型

    private void ensureBeautyShapeView() {
        if (beautyShapeView == null) {
            //美型配置
            final BeautyShapeConfig mBeautyShapeConfig;
            BeautyShapeConfig.BeautyShapeConfigBuilder builder = new BeautyShapeConfig.BeautyShapeConfigBuilder();
            builder.addTabType(1);
            builder.addTabType(2);
            builder.setViewType(0);
            // -1 falls back to shape 288, -2 starts with no shape selected
            builder.setInitShapeId(beautyStyleId == -1 ? 288 : beautyStyleId == -2 ? -1 : beautyStyleId);
            // cameraLineVisibility 1 or 2 picks the starting tab. Any other value keeps the
            // builder's default tab.
            if (cameraLineVisibility == 1) {
                builder.setCurrentTabType(1);
            } else if (cameraLineVisibility == 2) {
                builder.setCurrentTabType(2);
            }
            mBeautyShapeConfig = builder.build(getContext());
            beautyShapeView = new BeautyShapeView2(getContext(), mBeautyShapeConfig);
            beautyShapeView.setCallBack(getBeautyShapeCallback());
            // Created hidden and as tall as heightPercent, so showBeautyShapeView can slide it up
            // by exactly that distance.
            beautyShapeView.setVisibility(GONE);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    heightPercent
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(beautyShapeView, layoutParams);
        }
    }

    private void showBeautyShapeView() {
        hideLineToggle();
        ensureBeautyShapeView();
        beautyShapeView.setVisibility(VISIBLE);
        // hasShown is true only while a slide animation runs, in either direction. If one is
        // running, the panel is made visible but no new animation starts and the bottom bar is
        // left alone. If TranslationY returns null, the bottom bar is not animated either.
        if (!hasShown) {
            ObjectAnimator translation = AnimatorUtils.TranslationY(beautyShapeView, new float[]{heightPercent, 0.0F});
            if (null != translation) {
                translation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hasShown = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        hasShown = true;
                    }
                });
                translation.setDuration(200).start();
                animateBottomBar(false, false);
            }
        }
    }

    private boolean hideBeautyShapeView() {
        return hideBeautyShapeView(null);
    }

    /**
     * Returns false when the panel was never created, is already hidden, or is mid-animation.
     * Returns true once the slide-out has started. The adapter, when given, goes to the bottom bar
     * animation, not to the panel's own.
     */
    private boolean hideBeautyShapeView(AnimatorListenerAdapter adapter) {
        if (beautyShapeView == null || beautyShapeView.getVisibility() != VISIBLE || hasShown) {
            return false;
        }
        ObjectAnimator translation = AnimatorUtils.TranslationY(beautyShapeView, new float[]{0.0F, heightPercent});
        if (null != translation) {
            translation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hasShown = false;
                    showLineToggle();
                    if (beautyShapeView != null) {
                        beautyShapeView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    hasShown = true;
                }
            });
            translation.setDuration(200).start();
            if (adapter == null) {
                animateBottomBar(true, false);
            } else {
                animateBottomBarWithListener(true, false, adapter);
            }
            return true;
        }
        return false;
    }

    private boolean isBeautyShapeVisible() {
        return this.beautyShapeView != null && beautyShapeView.getVisibility() == VISIBLE;
    }


    public boolean isAnimationBeautyShapeView() {
        return hasShown;
    }

    /**
     * Only a restored page takes its data from the shared BeautyShapeManager holder. Otherwise
     * nothing is applied here.
     */
    private void applyBeautyDataFromHolder(boolean restored) {
        if (!restored) {
            return;
        }
        applyBeautyData(BeautyShapeManager.getInstance().getCurrentShowTempBeautyData());
        applyBeautyShape(BeautyShapeManager.getInstance().getCurrentTempShapeData());
    }

    /**
     * Re-queues whatever beauty and shape runnables already exist. Either one may still be null if
     * nothing was applied yet.
     */
    private void queueRenderTasks() {
        if (beautyDataTask != null && renderView != null) {
            renderView.queueEvent(beautyDataTask);
        }
        if (mShapeRunnable != null && renderView != null) {
            renderView.queueEvent(mShapeRunnable);
        }
    }

    /**
     * Built lazily as a single instance, so every view set up with it shares the same callback.
     */
    private BeautyShapeCallback getBeautyShapeCallback() {
        if (beautyShapeCallback == null) {
            beautyShapeCallback = new BeautyShapeCallbackAdapter() {
                @Override
                public void onDialogDismiss() {
                    super.onDialogDismiss();
                    // Every interaction with the panel cancels a running countdown.
                    beautyDismissed = true;
                    cancelCountdown();
                }

                @Override
                public void onDialogShow() {
                    super.onDialogShow();
                    cancelCountdown();
                }

                // While show is true, fresh runnables with null data are queued, clearing beauty
                // and shape on the renderer. When show turns false, the stored runnables are
                // queued again so the last chosen values return.
                @Override
                public void toShowOrgCamera(boolean show) {
                    capturing = show;
                    cancelCountdown();
                    if (renderView != null) {
                        if (show) {
                            renderView.queueEvent(new BeautyDataRunnable());
                            renderView.queueEvent(new BeautyShapeRenderRunnable());
                        } else {
                            renderView.queueEvent(beautyDataTask);
                            renderView.queueEvent(mShapeRunnable);
                        }
                    }
                }

                @Override
                public void onBeautyUpdate(int oldId, BeautyData beautyData) {
                    applyBeautyData(beautyData);
                }

                @Override
                public void onShapeUpdate(int oldId, @Nullable BeautyShapeData shapeData) {
                    applyBeautyShape(shapeData);
                }

                @Override
                public void onResetDataCallback() {
                    showToast("已恢复默认参数");
                }

                @Override
                public void onShapeItemClick(ShapeConfig.BeautyItemInfo info, int position) {
                    super.onShapeItemClick(info, position);
                    cancelCountdown();
                }

                @Override
                public void onTabClick(int index) {
                    super.onTabClick(index);
                    cancelCountdown();
                }
            };

        }
        return beautyShapeCallback;
    }

    /**
     * The same runnable instance is reused and only its field is replaced before queueing. The
     * render thread reads the field when the event runs, so several updates queued before it runs
     * all apply the newest shape data. Nothing is stored when renderView is null, so such an
     * update is lost.
     */
    private void applyBeautyShape(BeautyShapeData shapeData) {
        cancelCountdown();
        if (renderView != null) {
            if (mShapeRunnable == null) {
                mShapeRunnable = new BeautyShapeRenderRunnable();
            }
            mShapeRunnable.beautyShapeData = shapeData;
            renderView.queueEvent(mShapeRunnable);
        }
    }

    /**
     * Reuses one runnable the same way as applyBeautyShape, so the render thread always applies
     * the latest beauty data it sees. Updates made while renderView is null are dropped.
     */
    private void applyBeautyData(BeautyData beautyData) {
        cancelCountdown();
        if (renderView != null) {
            if (beautyDataTask == null) {
                beautyDataTask = new BeautyDataRunnable();
            }
            beautyDataTask.beautyData = beautyData;
            renderView.queueEvent(beautyDataTask);
        }
    }

    /**
     * Static, so a runnable queued on the render thread holds no implicit reference to the page.
     */
    private static final class BeautyShapeRenderRunnable implements RenderRunnable<MyRenderManager> {
        BeautyShapeData beautyShapeData;

        @Override
        public void run(RenderThread bindThread, MyRenderManager managerable) {
            if (managerable != null) {
                managerable.setBeautyShapeData(beautyShapeData);
            }
        }
    }

    private static final class BeautyDataRunnable implements RenderRunnable<MyRenderManager> {
        BeautyData beautyData;

        @Override
        public void run(RenderThread bindThread, MyRenderManager managerable) {
            if (managerable != null) {
                managerable.setBeautyData(beautyData);
            }
        }
    }

    // endregion

    private void applyFlashMode(@Nullable CameraHandler cameraHandler, String flashMode) {
        // The flash mode is applied only outside special-activity and PK modes, and only for a
        // non-empty mode with a handler.
        if (specialDetail == null && pkArticle == null && cameraHandler != null && !TextUtils.isEmpty(flashMode)) {
            cameraHandler.setFlashMode(flashMode);
        }
    }

    /**
     * Returns true when the beauty panel started closing or is mid-animation. Otherwise it tries
     * the filter panel the same way. It returns false only when nothing was open or moving.
     */
    private boolean collapseOverlays() {
        if (!hideBeautyShapeView() && !isAnimationBeautyShapeView()) {
            return hideFilterView() || isAnimationCameraFilterView();
        }
        return true;
    }

    /**
     * Ratio, blur and dark flags are set before the view is attached. The items are set before the
     * initial filter id so that id can be found in them.
     */
    private void ensureFilterView() {
        if (null == filterView) {
            filterView = new CameraFilterView(getContext());
            filterView.setCameraUICallback(this);
            filterView.changeByRatio(cameraPreviewRatio);
            filterView.isBlured = blurEnabled;
            filterView.isDarked = filterDarked;
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ScreenUtils.HeightPxxToPercent(540));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(filterView, layoutParams);
            filterView.setData(filterItems);
            filterView.initFilterId(filterId);
        }
    }

    // region 过滤

    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        public FilterResource filter;

        @Override
        public void run(RenderThread bindThread, MyRenderManager managerable) {
            // A null filter clears the colour resource and also turns liquefying off. Liquefying
            // is on only for a filter whose m_blur is set.
            if (managerable != null) {
                managerable.setColorRes(filter);
                managerable.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        /**
         * Filter strength as a percentage, 0 to 100.
         */
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread bindThread, MyRenderManager managerable) {
            if (managerable != null) {
                managerable.setColorResAlpha(alpha);
            }
        }
    }

    /**
     * Returns null while filterItems is null. Otherwise it looks the id up in the list first. Id 0
     * then falls back to the original filter, other ids to FilterResMgr, and anything still
     * missing to the original filter.
     */
    private
    @Nullable
    FilterResource resolveFilterRes(int filterId) {
        FilterResource res = null;
        if (filterItems != null) {
            res = FilterResLoader.GetFilterResById(getContext(), filterItems, filterId);
            if (res == null) {
                res = filterId == 0 ? FilterResLoader.GetOriginalFilterRes() :
                        FilterResMgr.getInstance().GetFilter(getContext(), filterId);
                if (res == null) res = FilterResLoader.GetOriginalFilterRes();
            }
        }
        return res;
    }

    // endregion

    private void changeFilterRatio(int mode) {
        // Ratio changes made before the filter view exists are picked up by ensureFilterView from
        // cameraPreviewRatio.
        if (filterView != null) {
            filterView.changeByRatio(mode);
        }
    }

    private void showFilterView() {
        ensureFilterView();
        filterView.setVisibility(VISIBLE);
        // Gated on the beauty panel's animation flag, not on filterAnimating.
        if (!hasShown) {
            AnimaUtils.translateANIM(filterView, 200, 0, 0, 1, 0, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    filterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animateBottomBar(false, true);
        }
    }

    public boolean isAnimationCameraFilterView() {
        return filterAnimating;
    }

    private boolean filterHideRequested;

    private boolean hideFilterView() {
        return hideFilterView(null);
    }

    /**
     * Refuses while the filter panel is still sliding. After the slide-out the panel is hidden and
     * its seek bar is closed, so it reopens without it.
     */
    private boolean hideFilterView(AnimatorListenerAdapter adapter) {
        if (filterView == null || filterView.getVisibility() != VISIBLE || filterAnimating) {
            return false;
        }
        MyBeautyStat.onClickByRes(R.string.拍照页_滤镜列表页_收起滤镜列表);
        filterHideRequested = true;
        AnimaUtils.translateANIM(filterView, 200, 0, 0, 0, 1, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterAnimating = false;
                filterView.setVisibility(GONE);
                filterView.showSeekBar(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (adapter == null) {
            animateBottomBar(true, true);
        } else {
            animateBottomBarWithListener(true, true, adapter);
        }
        return true;
    }



}
