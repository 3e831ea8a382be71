package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.garmevio.tianutils.MakeBmpV2;
import com.elnenor.camera.data.LineDataManager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.cameralib.handler.CameraHandler;
import com.elnenor.cameralib.listener.CameraDataListener;
import com.elnenor.cameralib.listener.CameraStateListener;
import com.elnenor.cameralib.render.FaceDataListener;
import com.elnenor.cameralib.render.RenderListener;
import com.elnenor.face.IFace;
import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.GLDrawer;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderTarget;
import com.elnenor.render.Renderer;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.ThemeTeachLineRes;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.video.VideoRecorder;
import com.elnenor.video.bean.VideoBean;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener,
        CameraStateListener,
        CameraDataListener,
        FaceDataListener<IFace>,
        RenderListener {


    protected int previewWidth;
    protected int captureRotation = 90;//拍摄旋转角度
    protected int lineSiteId;
    protected int pageMode = 1;//照片、视频模式
    protected int spliceTemplateId = -1;

    protected int lastMusicIndex = -1;

    protected FrameLayout rootLayout;
    private int frameCount = 0;  //构图线id
    private int themeId = -1;//构图线所在专题ID
    private int guidelineY = 0;

    protected boolean compositionLineVisible;
    protected int aspectMode = 1;//照片比例
    protected int lastRatioIndex = -1; //上一次选择的比例
    protected int displayRotation = 90;//显示旋转角度

    protected AtomicBoolean capturing2 = new AtomicBoolean(false);
    protected boolean exiting = false;
    protected boolean backPending = false;
    protected boolean needsRefresh = false;
    protected boolean faceDetected = false;
    protected boolean dataReady = false;
    protected boolean faceDetectOn = true;
    protected boolean hasTeachLine = false;
    protected boolean isPaused = false;
    protected boolean isStopped = false;
    protected Bitmap previewBitmap;
    protected int lastOrientation = -1;
    private boolean beautyShapeInited = false;
    private int recordState = 0;//录制状态

    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private boolean hasSubtitle;//展示字幕
    private TextView hintText;//提示
    private int currentVideoIndex = -1;//当前显示的字幕下标
    private boolean musicScriptPending;
    private FrameLayout countdownContainer;//提示窗口
    private TextView countdownText;
    private LinearLayout leftBar;//字幕条
    private boolean countdownDone = false;
    protected VideoRecorder videoRecorder;
    private MusicRes2 musicRes;
    protected int videoRatio = 1;
    protected int maxRecordSeconds = 10;//最大录制秒数
    protected int videoSection = 4;
    protected String recordPath;
    protected String coverUrl;
    private TeachLineRes2 teachLine;
    protected int captureMode = 1;
    protected CameraMaskController maskController;
    private String musicScriptText;
    protected int countdownValue = -1;//倒计时值
    protected Timer countdownTimer;//计时器
    protected boolean flagFlipped;
    private boolean isMirrored = false;
    /**
     * These are static, so the flash choices are shared by all page instances and outlast a single
     * page.
     */
    protected static String flashMode = "off"; // 视频
    protected static String flashMode2 = "off"; // 照片

    protected static int countdownMode;

    protected CameraHeadController headController;
    protected CameraBottomController bottomController;

    private void applyTextStyle(int style) {

        // Applies only in video mode once the text view exists. Styles 1 and 4 give white text
        // with a dark shadow, and 2 and 3 give black text with no shadow. Any other value changes
        // nothing.
        if (this.pageMode != 2 || this.countdownText == null) {
            return;
        }
        switch (style) {
            case 1:
            case 4:
                this.countdownText.setTextColor(0xFFFFFFFF);
                this.countdownText.setShadowLayer(4.0F, 0, 0, ColorUtils2.getColor(getContext(), com.elnenor.camera21.R.color.black_30));
                break;
            case 2:
            case 3:
                this.countdownText.setTextColor(0xFF000000);
                this.countdownText.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
                break;
        }
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // 暂时不进行处理
        }
    }

    private interface BitmapCallback {
        @MainThread
        void onFail();

        @MainThread
        void onSuccess(Bitmap bitmap);
    }

    private interface RecordCallback extends PageCallback {
        void onStateChanged(int state);
    }

    private abstract static class RenderTask implements RenderRunnable<GLDrawer> {
    }

    protected static class IntensityRenderTask extends RenderTask {
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        /**
         * The orders in use are filter 1, intensity 2, beauty 3, shape 4 and alpha 10.
         */
        public int getRenderOrder() {
            return 2;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyIntensity(renderer, (GLDrawer) drawable);
        }

        public void applyIntensity(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setFilterStrength(this.intensity);
            }
        }
    }

    private static class FilterRenderTask extends RenderTask {
        public IColorFilterRes colorFilter;

        public int getRenderOrder() {
            return 1;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyFilter(renderer, (GLDrawer) drawable);
        }

        public void applyFilter(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setColorFilter(this.colorFilter);
                // Blur is on only for an IFilterRes whose getBlur is true. A null filter turns it
                // off.
                drawable.setBlurEnabled(this.colorFilter instanceof IFilterRes && ((IFilterRes) this.colorFilter).getBlur());
            }
        }
    }

    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        public int getRenderOrder() {
            return 3;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyBeauty(renderer, (GLDrawer) drawable);
        }

        public void applyBeauty(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setBeautyData(this.beautyData);
            }
        }

    }

    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        public int getRenderOrder() {
            return 4;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyShape(renderer, (GLDrawer) drawable);
        }

        public void applyShape(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setShapeData(this.shapeData);
            }
        }

    }

    private static class AlphaTask extends RenderTask {
        /**
         * volatile, so a value set on another thread is seen by the thread that runs the task.
         */
        public volatile float alpha;

        public int getRenderOrder() {
            return 10;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyAlpha(renderer, (GLDrawer) drawable);
        }

        public void applyAlpha(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setAlpha(this.alpha);
            }
        }
    }

    private void updateBottomPanel(boolean selected) {

        // If not selected, or captureMode is neither 2 nor 3, the album button stays usable, the
        // progress uses maxRecordSeconds and the subtitle bar is hidden.
        if (!selected || !(this.captureMode == 2 || this.captureMode == 3)) {
            if (this.bottomController != null) {
                this.bottomController.setBtnAlbumClickable(true);
                this.bottomController.showButtonType(true, 4);
                this.bottomController.setSectionCount(getSectionCount(this.videoSection));
                if (this.bottomController.recordProgress != null) {
                    this.bottomController.recordProgress.setDuration((long) this.maxRecordSeconds, true);
                    this.bottomController.recordProgress.setSections(this.videoSection, true);
                }
            }

            this.updateSubtitleBar(false);
            return;
        }

        if (this.bottomController != null) {
            this.bottomController.setBtnAlbumClickable(false);
            this.bottomController.showButtonType(true, 4);
            this.bottomController.setVideoSection(this.videoSection);
            if (this.captureMode == 2) {
                if (this.bottomController.recordProgress != null) {
                    this.bottomController.recordProgress.setMusicDuration(this.maxRecordSeconds);
                    this.bottomController.recordProgress.setSections(this.videoSection, false);
                }

                if (this.musicRes != null) {
                    // The section count comes from the music node found at the track's full
                    // m_duration.
                    MusicRes2.MusicNode musicNode = this.musicRes.getNodeByTime(this.musicRes.m_duration);
                    if (musicNode != null) {
                        this.bottomController.setSectionCount(musicNode.sectionCount);
                        // The first tip is read only while no subtitle is current: the index is
                        // -1, so index + 1 is 0. Its "&lt;br rel=auto&gt;" markers become line
                        // breaks.
                        if (this.currentVideoIndex == -1 && musicNode.tips != null && musicNode.tips.size() > 0) {
                            //下标加一
                            MusicRes2.MusicNode.MusicNodeTip musicTip = musicNode.tips.get(this.currentVideoIndex + 1);
                            if (musicTip != null && musicTip.text != null) {
                                this.musicScriptText = musicTip.text.replaceAll("&lt;br rel=auto&gt;", "\n");
                            }

                        }
                    }
                }

            } else if (this.captureMode == 3) {
                if (this.bottomController.recordProgress != null) {
                    this.bottomController.recordProgress.setDuration((long) this.maxRecordSeconds, false);
                    this.bottomController.recordProgress.setSections(this.videoSection, false);
                }
                this.bottomController.setSectionCount(getSectionCount(this.videoSection));
            }
        }

        // Shows the subtitle bar already checked, but setSubtitleShown acts on it only in pageMode
        // 2 with captureMode 2 and hasSubtitle.
        this.setSubtitleShown(true, true);
    }


    private void updateSubtitleBar(boolean visible) {
        // If visible is true but these conditions are not met, the bar is hidden only in
        // captureMode 3. Otherwise it is left as it is.
        if (visible && this.hasSubtitle && this.pageMode == 2
                && this.captureMode == 2) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(true);
            }
            // Restores the checked state last saved by setSubtitleShown.
            this.animateSubtitleLayout(this.musicScriptPending);
        } else if (!visible || this.captureMode == 3) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(false);
            }
            this.animateSubtitleLayout(false);
        }
    }

    private void setSubtitleShown(boolean hasSubtitle, boolean pending) {
        if (hasSubtitle && this.hasSubtitle && this.pageMode == 2 && this.captureMode == 2) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(true);
                this.bottomController.setSubtitleBtnChecked(pending);
            }
            //保存标志位
            this.musicScriptPending = pending;
            this.animateSubtitleLayout(pending);
        } else if (!hasSubtitle || this.captureMode == 3) {
            // This branch passes pending to the checkbox but does not store it in
            // musicScriptPending.
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(false);
                this.bottomController.setSubtitleBtnChecked(pending);
            }

            this.animateSubtitleLayout(false);
        }
    }


    private void animateSubtitleLayout(boolean showSubtitle) {
        if (this.leftBar != null) {
            // The visibility checks keep repeated calls from restarting the fade.
            if (showSubtitle && this.leftBar.getVisibility() != View.VISIBLE) {
                this.leftBar.setVisibility(View.VISIBLE);
                AnimUtils.alphaAnim(this.leftBar, 200L, 0L, 0.0F, 1.0F, false, null);
            } else if (!showSubtitle && this.leftBar.getVisibility() == View.VISIBLE) {
                this.leftBar.setVisibility(View.GONE);
                AnimUtils.alphaAnim(this.leftBar, 200L, 0L, 1.0F, 0.0F, false, null);
            }

            // The script text is refreshed on every call, even when visibility does not change.
            if (this.countdownText != null) {
                this.countdownText.setText(this.musicScriptText);
            }

        }
    }

    private void updateControlsVisibility(boolean lockControls) {
        if (lockControls) {
            //锁定
            if (this.bottomController != null) {
                this.bottomController.setModeTabVisible(false);
                this.bottomController.setSideBtnsVisible(false);
            }

            if (this.pageMode == 1) {
                if (this.hasTeachLine) {
                    this.setBottomTipVisible(false);
                }

            } else if (this.pageMode == 2) {
                if (this.hasSubtitle) {
                    this.updateSubtitleBar(false);
                }

                if (this.bottomController != null) {
                    // The delete button is touched only once at least one clip exists.
                    if (this.videoBeans.size() > 0) {
                        this.bottomController.setDeleteBtnVisible(false);
                    }

                    this.bottomController.setRecordBtnsVisible(false);
                    this.bottomController.setMusicBtnVisible(false);
                }
            }
        } else {
            if (this.bottomController != null) {
                this.bottomController.setModeTabVisible(true);
                this.bottomController.setSideBtnsVisible(true);
            }

            if (this.pageMode == 1) {
                if (this.hasTeachLine) {
                    this.setBottomTipVisible(true);
                }
            } else if (this.pageMode == 2) {
                if (this.hasSubtitle) {
                    this.updateSubtitleBar(true);
                }

                if (this.bottomController != null) {
                    // Once clips exist, the mode tab and the music button stay hidden after
                    // unlocking. Only the record and delete controls come back.
                    if (this.videoBeans.size() > 0) {
                        this.bottomController.setDeleteBtnVisible(true);
                        this.bottomController.setModeTabVisible(false);
                        this.bottomController.setRecordBtnsVisible(true);
                        this.bottomController.setMusicBtnVisible(false);
                    } else {
                        this.bottomController.setRecordBtnsVisible(true);
                        this.bottomController.setMusicBtnVisible(true);
                    }
                }
            }
        }
    }

    private void showToast(@NonNull String msg) {
        if (this.maskController != null && maskController.maskLayout != null) {
            // The container and its text view are built once and reused by later calls.
            if (this.countdownContainer == null) {

                this.countdownContainer = new FrameLayout(getContext());
                this.countdownContainer.setId(View.generateViewId());
                this.countdownContainer.setBackground(DrawableUtils.roundRectDrawable(getResources()
                        .getColor(com.elnenor.camera21.R.color.black_36), DimenUtils.px(16)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtils.px(526), DimenUtils.pxHeight(168));
                params.gravity = Gravity.CENTER;
                this.countdownContainer.setLayoutParams(params);

                this.hintText = new TextView(this.getContext());
                this.hintText.setTextColor(this.getResources().getColor(com.elnenor.certify.R.color.white));
                this.hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                this.hintText.getPaint().setFakeBoldText(true);
                this.hintText.setLineSpacing(DimenUtils.px(10), 1.0F);
                this.hintText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParam.gravity = Gravity.CENTER;
                this.countdownContainer.addView(this.hintText, textParam);
            }

            if (this.hintText != null) {
                this.hintText.setText(msg);
            }

            // The container is added only if it is not already in the mask layout; the generated
            // id makes this lookup possible. A view that already has a parent cannot be added to
            // another one.
            if (this.maskController.maskLayout.findViewById(this.countdownContainer.getId()) == null) {
                this.maskController.maskLayout.addView(this.countdownContainer);
            }

            // Fades the container out and removes it from the mask layout when the fade ends.
            AnimUtils.alphaAnim(this.countdownContainer, 500L, 2500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (maskController != null && maskController.maskLayout != null && countdownContainer != null) {
                        maskController.maskLayout.removeView(countdownContainer);
                    }

                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }


    private void hideToast() {
        if (this.maskController != null && maskController.maskLayout != null) {
            this.maskController.maskLayout.removeView(this.countdownContainer);
        }
        this.hintText = null;
    }

    private void applyTeachLine(TeachLineRes2 teachLineRes, boolean saveHistory) {
        if (teachLineRes != null && this.pageMode == 1) {
            //保存构图线
            teachLine = teachLineRes;
            hasTeachLine = true;

            lastMusicIndex = teachLineRes.m_id;

            // Collected lines get themeId -1. guidelineY takes the theme's m_tjId, or 0 when no
            // theme is found.
            themeId = teachLineRes.is_collected ? -1 : teachLineRes.getThemeId();
            frameCount = teachLineRes.m_tjId;

            ThemeTeachLineRes theme = LineDataManager.getTheme(themeId);
            guidelineY = theme != null ? theme.m_tjId : 0;
            recordPath = (String) teachLineRes.m_source;
            coverUrl = (String) teachLineRes.m_cover;
            // The previous aspect mode is kept before the line's ratio overwrites it.
            lastRatioIndex = aspectMode;

            // "1:1" maps to 2 and "9:16" to 0; "3:4" or any other text maps to 1.
            switch (teachLineRes.m_ratio) {
                case "1:1":
                    aspectMode = 2;
                    break;
                case "3:4":
                    aspectMode = 1;
                    break;
                case "9:16":
                    aspectMode = 0;
                    break;
                default:
                    aspectMode = 1;
                    break;
            }

            // Runs after aspectMode is set, so the preview uses the line's ratio.
            layoutPreview();

            setTeachLineMode(true);

            // lastMusicIndex holds the line id here. The site params are written only for a
            // nonzero id, and exitTeachLine writes 0 to both keys.
            if (lastMusicIndex != 0) {
                site.m_myParams.put("camera_preview_selected_line_id", this.lastMusicIndex);
                site.m_myParams.put("camera_line_page_result_site_id", this.lineSiteId);
            }

            // The stats take the theme's m_tjId and the line's m_tjId as strings.
            if (saveHistory) {
                MyBeautyStat.onChooseMaterial(MyBeautyStat.MaterialType.构图线, Integer.toString(this.guidelineY), Integer.toString(this.frameCount));
                MyBeautyStat.onUseMaterial(MyBeautyStat.MaterialType.构图线, Integer.toString(this.guidelineY), Integer.toString(this.frameCount));
            }

        }
    }


    private void exitTeachLine() {
        StatService.onPageEnd(MyApplication.getInstance(), this.getResources().getResourceEntryName(com.elnenor.camera21.R.integer.构线图页));
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_构图线_退出选择构图);
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_拍照页_取消构图线);
        MyBeautyStat.onPageEndByRes(com.elnenor.camera21.R.string.拍照_拍照页_选择构图);
        this.teachLine = null;
        this.lastMusicIndex = -1;
        this.hasTeachLine = false;
        this.compositionLineVisible = false;

        this.recordPath = null;
        this.coverUrl = null;
        this.setTeachLineMode(false);

        // 0 marks that no line is selected; applyTeachLine never writes 0 itself.
        site.m_myParams.put("camera_preview_selected_line_id", 0);
        site.m_myParams.put("camera_line_page_result_site_id", 0);
    }

    private void setTeachLineMode(boolean on) {
        // While a line is on, the camera size button cannot be clicked, since the ratio comes from
        // the line.
        if (on) {
            if (headController != null) {
                this.headController.setBtnCameraSizeClickable(false);
            }
            if (this.bottomController != null) {
                this.bottomController.showButtonType(true, 11);
            }
            // compositionLineVisible picks between the cover image at 0.6 alpha and the source
            // image at full alpha.
            if (this.compositionLineVisible) {
                this.showCoverPreview();
            } else {
                this.showSourcePreview();
            }
            this.updateMusicPanel(true, this.compositionLineVisible);

        } else {
            if (this.headController != null) {
                this.headController.setBtnCameraSizeClickable(true);
            }

            if (this.bottomController != null) {
                this.bottomController.showButtonType(true, 3);
            }

            if (this.maskController != null && this.maskController.lineView != null) {
                this.maskController.lineView.clearAnimation();
                this.maskController.lineView.setImageDrawable(null);
            }
            this.updateMusicPanel(false, false);
        }

    }

    private void showCoverPreview() {
        if (!TextUtils.isEmpty(this.coverUrl)) {
            if (this.maskController != null && this.maskController.lineView != null) {

                this.loadPreviewImage(this.coverUrl);
                this.maskController.lineView.clearAnimation();
                this.maskController.lineView.setAlpha(0.6F);

            }
        }
    }

    private void showSourcePreview() {
        if (!TextUtils.isEmpty(this.coverUrl)) {
            if (this.maskController != null && this.maskController.lineView != null) {

                this.loadPreviewImage(this.recordPath);
                this.maskController.lineView.setAlpha(1.0F);
                this.maskController.lineView.clearAnimation();
                // Fades in from the cover view's 0.6 alpha to full.
                AnimUtils.alphaAnim(this.maskController.lineView, 300L, 0L, 0.6F, 1.0F, false, null);
            }
        }


    }

    private void loadPreviewImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Asset paths are turned into an asset Uri, and anything else goes to Glide as given.
            if (ResourceManager.isAssetFile(url)) {
                Uri localUri = Uri.parse(ResourceManager.getAssetUri(url));
                Glide.with(this.getContext()).load(localUri).asBitmap().into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        this.showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // isMirrored and maskController are read when the bitmap arrives, not when
                        // the load starts, since Glide delivers the result later.
                        if (isMirrored) {
                            bitmap = MakeBmpV2.CreateBitmapV2(bitmap, 90, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888);
                        }
                        if (maskController != null && maskController.lineView != null) {
                            maskController.lineView.setImageBitmap(bitmap);
                        }

                    }
                });
            } else {
                Glide.with(this.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        this.showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (isMirrored) {
                            bitmap = MakeBmpV2.CreateBitmapV2(bitmap, 90, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888);
                        }
                        if (maskController != null && maskController.lineView != null) {
                            maskController.lineView.setImageBitmap(bitmap);
                        }

                    }
                });
            }

        }
    }

    private void setBottomTipVisible(boolean visible) {
        // Showing needs photo mode and an active line. Hiding has no condition.
        if (visible) {
            if (this.pageMode == 1 && this.hasTeachLine) {
                if (this.bottomController != null) {
                    this.bottomController.setLineBtnVisible(true);
                }
            }

        } else if (this.bottomController != null) {
            this.bottomController.setLineBtnVisible(false);
        }
    }

    /**
     * Only the showing branch updates compositionLineVisible; hiding leaves it unchanged.
     */
    private void updateMusicPanel(boolean shouldShow, boolean update) {
        if (shouldShow) {
            if (this.pageMode == 1 && this.hasTeachLine) {
                if (this.bottomController != null) {
                    this.compositionLineVisible = update;
                    this.bottomController.setLineBtnVisible(true);
                    this.bottomController.setLineExpanded(update);
                }
            }
        } else if (this.bottomController != null) {
            this.bottomController.setLineBtnVisible(false);
            this.bottomController.setLineExpanded(update);
        }
    }

    /**
     * A null handler or an empty message sends nothing.
     */
    private void applyHandlerMessage(@Nullable CameraHandler backend, String message) {
        if (backend != null && !TextUtils.isEmpty(message)) {
            backend.sendCommand(message);
        }
    }

    private void setCameraFlashOnPreviewTaken(boolean turnOn) {
        if (turnOn) {
            // Only an "on" or "torch" photo setting lights the torch here. With any other setting,
            // turnOn leaves the flash as it is.
            if (flashMode2.equals("on") || flashMode2.equals("torch")) {
                this.sendCameraFlashMode("torch", true);
            }
        } else {
            this.sendCameraFlashMode("off", true);
        }

    }

    private void sendCameraFlashMode(String mode, boolean immediate) {
        CameraHandler backend = this.getCameraHandler();
        if (backend != null) {
            backend.setFlashMode(mode, immediate);
        }
    }

    private void setCameraFlashMode(boolean turnOn) {
        String mode = "off";
        // Video mode reads flashMode and photo mode reads flashMode2. Any other pageMode sends
        // "off".
        if (this.pageMode == 2) {
            mode = flashMode;
        } else if (this.pageMode == 1) {
            mode = flashMode2;
        }
        this.sendCameraFlashMode(mode, turnOn);
    }

    private void resetFlashMode()
    {
        this.setCameraFlashMode(false);
    }

    //开始倒计时
    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // Photo mode counts down from the shared countdownMode setting, and video mode always from
        // 3. Any other pageMode keeps the current countdownValue.
        if (pageMode == 1) {
            countdownValue = countdownMode;
        } else if (pageMode == 2) {
            countdownValue = 3;
        }

        // Requires maskController and its timerText to be non-null. Unlike stopCountdown, nothing
        // here checks for null.
        maskController.timerText.setText(Integer.toString(countdownValue));
        maskController.timerText.setVisibility(View.VISIBLE);
        // Any running timer is cancelled first, so only one countdown ticks at a time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Each tick decrements countdownValue on the Timer thread, then posts the view update
        // through postHandlerTask. Starting at 3, ticks at 1 s, 2 s and 3 s give 2, 1 and 0. At 0
        // the timer cancels itself and the capture runs.
        TimerTask task = new TimerTask() {
            public void run() {
                --countdownValue;
                if (countdownValue <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
                postHandlerTask(this::updateCountdownText, 0L);
            }

            private void updateCountdownText() {
                // Only exactly 0 triggers the capture, and the value is first set back to -1, the
                // idle value stopCountdown also uses. A start value of 0 or less is already
                // negative after the first tick, so it only stops the countdown.
                if (countdownValue == 0) {
                    maskController.timerText.setVisibility(View.GONE);
                    countdownValue = -1;
                    takePhotoAfterCountdown();
                } else if (countdownValue <= 0) {
                    stopCountdown();
                } else {
                    maskController.timerText.setText(Integer.toString(countdownValue));
                }

            }
        };
        countdownTimer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms.
        countdownTimer.schedule(task, 1000L, 1000L);
    }

    //停止倒计时
    private void stopCountdown() {
        // countdownValue goes back to -1 only when a timer was running. The timer text is hidden
        // either way.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownValue = -1;
        }

        if (maskController != null && maskController.timerText != null) {
            maskController.timerText.setVisibility(View.GONE);
        }

    }

    //倒计时结束
    private void takePhotoAfterCountdown() {
        // Nothing happens unless the camera is open.
        CameraHandler backend = this.getCameraHandler();
        if (backend != null && backend.getCamera() != null && backend.getCamera().isOpened()) {
            if (this.pageMode == 2) {
                // Recording starts only when countdownDone is not yet set, recordState is 0, the
                // recorder is prepared and the capture button is not animating. This path also
                // needs bottomController to be non-null.
                if (!this.countdownDone) {
                    if (this.recordState == 0) {
                        //开始录制
                        if (videoRecorder != null && this.videoRecorder.isPrepared() && !this.bottomController.captureButton.getIsInAnm())
                        {
                            beautyShapeInited = false;
                            countdownDone = true;
                            this.dismissAnimatedPanel();
                            toggleMusicPlayback();
                            this.startVideoRecording();
                            return;
                        }
                    }
                }


                // If recording did not start here and there is a single section, the recording is
                // paused instead.
                if (this.videoSection == 1) {
                    this.pauseVideoRecording();
                }
            } else if (this.pageMode == 1) {
                // captureRotation is fixed to the display rotation at the moment of capture.
                this.exiting = true;
                this.captureRotation = displayRotation;
                // In patch mode only the shutter is reset, and no picture is taken here.
                if (this.isPatchMode()) {
                    this.resetCameraShutter();
                } else {
                    this.handleBackPressed();
                    this.clearFirstPatchFlag();

                    // With the front flash on, capture always goes through flashThenCapture.
                    // Otherwise pageSite picks onTakePicture over takePicture.
                    if (this.pageSite) {
                        if (this.frontFlashOn)
                        {
                            this.flashThenCapture(false);
                        } else {
                            this.onTakePicture();
                        }
                    } else if (this.frontFlashOn) {
                        this.flashThenCapture(false);
                    } else {
                        this.takePicture();
                    }
                }

                // Runs in photo mode whether or not a picture was taken.
                this.runBeautyInitAsync();
                this.postBeautyStats();


            }
        }
    }
}
