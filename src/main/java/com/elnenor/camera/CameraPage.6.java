package com.elnenor.camera;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.IntRange;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.image.PocoFace;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.MakeBmp;

import com.elnenor.album.tool.AlbumSaveUtils;
import com.elnenor.album.tool.ScreenCaptureUtils;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyDataUtil;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.filter.FilterResLoader;
import com.elnenor.camera.guideline.LineDataHolder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes;
import com.elnenor.resource.ThemeLineRes;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.UiThreadUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, CameraUiCallback, TeachLineListener, CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback {
    /**
     * These statics outlive the page, so the facing, timer and flash choices carry over to the
     * next instance. Facing 1 is the front camera.
     */
    private static int cameraFacing = 1;
    private static int countdownSeconds;
    private static String flashMode = "off";
    private float mDownY;
    private ImageView backgroundView;
    private ImageView bitmapView;
    private TextView countdownText;
    private int cameraRealHeadMaskH;
    private Bitmap patchBitmap;
    private boolean brightnessVisible;
    private Timer countdownTimer;
    private ImageView albumBtn;
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private FilterRes currentFilter;
    private BeautyShapeView2 beautyShapeView;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;
    private float mDownX;
    private MessageHandler uiHandler;
    private boolean canTakePicture = false;
    private int lastRatioMode = -1;
    private int lastVisibility = -1;
    /**
     * -1 is normal capture. 1 and 4 are patch-capture steps, advanced by onScreenShot.
     */
    private int captureState = -1;
    /**
     * 90 is the orientation that needs no extra rotation of the captured frame.
     */
    private int baseDegree = 90;
    /**
     * -1 means no countdown is running. The shot paths reset it to -1.
     */
    private int countdownRemaining = -1;//-1: stopped
    private int cameraPreviewRatio;
    private boolean flagBV;
    boolean stateFlag;
    private int lineId;
    private boolean flagCB;

    /**
     * 设置颜色资源透明度
     */
    private static class ColorAlphaTask implements RenderRunnable<MyRenderManager> {
        /**
         * Range 0 to 100. It is applied on the render thread, and a null manager is skipped.
         */
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setColorResAlpha(alpha);
            }
        }
    }

    private void reportTakePhoto() {
        MyBeautyStat.TakePhotoStat b = new MyBeautyStat.TakePhotoStat();

        //美颜
        BeautyShapeData temp = BeautyShapeManager.getInstance().getCurrentShowTempShapeData();
        BeautyData data = BeautyShapeManager.getInstance().getCurrentShowTempBeautyData();
        if (data != null) {
            // Each stat is the UI rate times 10, truncated toward zero by the int cast.
            b.smooth = (int) (BeautyDataUtil.GetUIRate4Real(data.getSmoothSkin(), 15) * 10);
            b.skinColour = (int) (BeautyDataUtil.GetUIRate4Real(data.getSkinWhitening(), 17) * 10);
            b.toothBeauty = (int) (BeautyDataUtil.GetUIRate4Real(data.getTeethWhitening(), 16) * 10);
            b.clear = (int) (BeautyDataUtil.GetUIRate4Real(data.getClarityAlpha(), 18) * 10);
            b.liangyan = (int) (BeautyDataUtil.GetUIRate4Real(data.getEyeBright(), 19) * 10);
            b.quyandai = (int) (BeautyDataUtil.GetUIRate4Real(data.getEyeBags(), 20) * 10);
            b.liti = (int) (BeautyDataUtil.GetUIRate4Real(data.getFaceShadow(), 22) * 10);
        }
        if (temp != null) {
            b.faceLift = (int) (BeautyDataUtil.GetUIRate4Real(temp.getThinFace(), 0) * 10);
            b.smallFace = (int) (BeautyDataUtil.GetUIRate4Real(temp.getLittleFace(), 1) * 10);
            b.cutFace = (int) (BeautyDataUtil.GetUIRate4Real(temp.getShaveFace(), 2) * 10);
            b.forehead = (int) (BeautyDataUtil.GetUIRate4Real(temp.getForehead(), 7) * 10);
            b.jawbone = (int) (BeautyDataUtil.GetUIRate4Real(temp.getCheekBones(), 8) * 10);
            b.bigEye = (int) (BeautyDataUtil.GetUIRate4Real(temp.getBigEye(), 3) * 10);
            b.cants = (int) (BeautyDataUtil.GetUIRate4Real(temp.getCanthus(), 9) * 10);
            b.eyeDistance = (int) (BeautyDataUtil.GetUIRate4Real(temp.getEyeSpan(), 10) * 10);
            b.thinNose = (int) (BeautyDataUtil.GetUIRate4Real(temp.getShrinkNose(), 4) * 10);
            b.nosewing = (int) (BeautyDataUtil.GetUIRate4Real(temp.getNoseWing(), 11) * 10);
            b.nasalHeight = (int) (BeautyDataUtil.GetUIRate4Real(temp.getNoseHeight(), 12) * 10);
            b.jaw = (int) (BeautyDataUtil.GetUIRate4Real(temp.getChin(), 5) * 10);
            b.mouthShape = (int) (BeautyDataUtil.GetUIRate4Real(temp.getMouth(), 6) * 10);
            b.mouthPosition = (int) (BeautyDataUtil.GetUIRate4Real(temp.getMouthHeight(), 13) * 10);

            b.biliang = (int) (BeautyDataUtil.GetUIRate4Real(temp.getNoseRidge(), 25) * 10);
            b.bijian = (int) (BeautyDataUtil.GetUIRate4Real(temp.getNoseTip(), 21) * 10);
            b.fengchun = (int) (BeautyDataUtil.GetUIRate4Real(temp.getMouthThickness(), 23) * 10);
            b.zuikuan = (int) (BeautyDataUtil.GetUIRate4Real(temp.getMouthWidth(), 24) * 10);
        }
        //脸型
        int selStyleId = BeautyShapeManager.getInstance().getCurrentSelStyleId();
        int id = selStyleId;
        boolean flag = true;
        if (beautyShapeView != null) {
            id = beautyShapeView.getCurrentStyleId();
            // When the view reports -1, faceType is left unset for this shot.
            if (id == -1) {
                flag = false;
                id = selStyleId;
            }
        }
        if (flag) {
            // Style 16 maps to none and 288 to the user's own style. 1 to 3 are the presets, and
            // any other id is recorded as null.
            if (id == 16) {
                b.faceType = MyBeautyStat.FaceType.无;
            } else if (id == 288) {
                b.faceType = MyBeautyStat.FaceType.我的;
            } else if (id == 1) {
                b.faceType = MyBeautyStat.FaceType.预设脸型1;
            } else if (id == 2) {
                b.faceType = MyBeautyStat.FaceType.预设脸型2;
            } else if (id == 3) {
                b.faceType = MyBeautyStat.FaceType.预设脸型3;
            } else {
                b.faceType = null;
            }
        }
        //滤镜
        if (currentFilter != null) {
            // Filter stats and events are sent only when a filter is selected.
            StatService.onEvent(getContext(), String.valueOf(currentFilter.m_tjId), currentFilter.m_name);
            b.vignettePic = currentFilter != null && currentFilter.m_vignette;
            if (b.vignettePic) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_暗角)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_暗角));
            }
            b.blurPic = currentFilter != null && currentFilter.m_blur;
            if (b.blurPic) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_液化)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_液化));
            }
            //滤镜主题id
            b.filterThemeId = Integer.toString(currentFilter != null ? FilterResLoader.GetFilterThemeIdByResId(getContext(), filterItems, currentFilter.m_id) : 0);
            //滤镜id
            b.filterId = currentFilter != null ? Integer.toString(currentFilter.m_id) : "0";
            b.filterAlpha = currentFilter != null ? currentFilter.m_alpha : 0;
        }
        //引导线
        if (flagBV) {
            b.guidelineMode = flagCB ? MyBeautyStat.GuidelineMode.蒙层 : MyBeautyStat.GuidelineMode.线框;
            // A lineId of -1 is reported as 0, but the theme lookup still uses the raw lineId.
            int tmpLineId = lineId != -1 ? lineId : 0;
            b.guidelineId = Integer.toString(tmpLineId);
            ThemeLineRes res = LineDataHolder.getTeachLineTheme(lineId);
            b.guidelineThemeId = Integer.toString(res != null ? res.m_id : 0);

        }
        //闪光灯
        MyBeautyStat.FlashlightType t = MyBeautyStat.FlashlightType.关;
        // The flash is recorded only unless both detailBean and pkArticle are set. An unknown mode
        // is recorded as off.
        if (detailBean == null || pkArticle == null) {
            if (flashMode.equals("on")) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪关灯开启)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪关灯开启));
                t = MyBeautyStat.FlashlightType.开;
            } else if (flashMode.equals("auto")) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪光灯自动)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪光灯自动));
                t = MyBeautyStat.FlashlightType.自动;
            } else if (flashMode.equals("torch")) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_手电筒)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_手电筒));
                t = MyBeautyStat.FlashlightType.手电筒;
            } else if (flashMode.equals("off")) {
                t = MyBeautyStat.FlashlightType.关;
            }
            b.flashlight = t;
        }
        //定时
        MyBeautyStat.CountdownType ty = null;
        // Only 0, 1, 2, 3 and 10 seconds map to a type. Any other value records null.
        if (countdownSeconds == 1) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_1s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_1s));
            ty = MyBeautyStat.CountdownType._1s;
        } else if (countdownSeconds == 2) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_2s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_2s));
            ty = MyBeautyStat.CountdownType._2s;
        } else if (countdownSeconds == 3) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_3s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_3s));
            ty = MyBeautyStat.CountdownType._3s;
        } else if (countdownSeconds == 10) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_10s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_10s));
            ty = MyBeautyStat.CountdownType._10s;
        } else if (countdownSeconds == 0) {
            ty = MyBeautyStat.CountdownType.关;
        }
        b.countdown = ty;
        //轻触拍照
        if (isTouchToTaken) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_轻触拍照)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_轻触拍照));
        }
        b.tapToShoot = isTouchToTaken;
        //摄像头方向
        b.cameraSwitch = cameraFacing == 1 ? MyBeautyStat.CameraType.前置 : MyBeautyStat.CameraType.后置;
        //图片比例
        MyBeautyStat.PicRatioType tt = null;
        // Ratio 0 is 9:16, or full when isFullRatio is set. 1 is 3:4 and 2 is 1:1. Any other value
        // records null.
        if (cameraPreviewRatio == 0) {
            tt = MyBeautyStat.PicRatioType._9_16;//9:16
            if (isFullRatio) {
                tt = MyBeautyStat.PicRatioType.full;
            }
        } else if (cameraPreviewRatio == 1) {
            tt = MyBeautyStat.PicRatioType._3_4;
        } else if (cameraPreviewRatio == 2) {
            tt = MyBeautyStat.PicRatioType._1_1;
        }
        b.ratio = tt;
        MyBeautyStat.onTakePhoto(b);
    }

    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        countdownRemaining = countdownSeconds;
        countdownText.setText(Integer.toString(countdownRemaining));
        countdownText.setVisibility(VISIBLE);
        countdownTimer = new Timer();
        // Ticks run on the Timer thread, first after one second and then every second. UI work is
        // posted back. With countdownSeconds 3 the text shows 3, 2, 1 and the picture is taken at
        // about three seconds.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                countdownRemaining--;
                // The timer is cancelled on the tick that reaches zero, so no further decrement
                // can follow.
                if (countdownRemaining <= 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                }
                postWithDelay(() -> {
                    if (countdownRemaining == 0) {
                        countdownText.setVisibility(GONE);
                        countdownRemaining = -1;
                        takePicture();
                    } else {
                        // A start value of 0 or less lands here on the first tick, and the
                        // countdown is torn down without taking a picture.
                        if (countdownRemaining <= 0 && countdownTimer != null) {
                            cancelCountdown();
                        } else {
                            countdownText.setText(Integer.toString(countdownRemaining));
                        }
                    }
                }, 0);
            }
        };
        countdownTimer.schedule(task, 1000, 1000);
    }

    private void cancelCountdown() {
        // Clearing countdownTimer also makes a pending tick skip its own cancel. -1 marks the
        // countdown as stopped.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownText.setVisibility(GONE);
            countdownRemaining = -1;
        }
    }

    @Override
    public void onScreenShot(IntBuffer pixelBuffer, int width, int height) {
        // An empty or zero-sized frame ends the capture and re-enables the shutter without
        // touching the UI.
        if (pixelBuffer == null || width == 0 || height == 0) {
            canTakePicture = false;
            return;
        }
        uiHandler.post(() -> {
            brightnessVisible = true;
            backgroundView.clearAnimation();
            backgroundView.setBackgroundColor(0);

            // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
            // rewound to copy the frame from its start.
            pixelBuffer.rewind();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);

            Matrix matrix = new Matrix();
            // Every path flips vertically. An unmirrored front camera is also flipped
            // horizontally.
            if (!isSelfMirror && cameraFacing == 1) {
                matrix.postScale(-1, -1);
            } else {
                matrix.postScale(1, -1);
            }

            int newHeight = height;
            int y = 0;
            if (cameraPreviewRatio == 2) {
                // Square mode keeps a width-tall strip ending just above the head mask, clamped to
                // row 0. For width 1080, height 1920 and mask 200: newHeight = min(1720, 1080) =
                // 1080 and y = 1920 - 200 - 1080 = 640.
                newHeight = height - cameraRealHeadMaskH < width ? height - cameraRealHeadMaskH : width;
                y = height - cameraRealHeadMaskH - newHeight;
                y = y < 0 ? 0 : y;
            }

            // Rotation applies only outside patch capture, and never when baseDegree is 90.
            // baseDegree 0, 180 and 270 give -90, 90 and 180 degrees.
            if (captureState == -1 && (baseDegree == 0 || baseDegree == 180 || baseDegree == 270)) {
                int degree = baseDegree - 90;
                // An unmirrored front camera at 0 or 180 turns the other way, by 90 or 270
                // degrees.
                if (!isSelfMirror && cameraFacing == 1 && baseDegree % 180 == 0) {
                    degree = 90 + baseDegree;
                }
                matrix.postRotate(degree);
            }
            // The crop is taken in source pixels first, and then the flip and rotation are applied
            // to that strip.
            bitmap = Bitmap.createBitmap(bitmap, 0, y, width, newHeight, matrix, true);

            // Patch states 1 and 4 keep the frame as patchBitmap and advance to 2 or 5. Nothing is
            // saved and no page opens.
            if (captureState == 1 || captureState == 4) {
                patchBitmap = bitmap;
                captureState++;
                showPatchView(captureState);
                brightnessVisible = false;
            } else {
                savePreviewParams();
                // With detailBean set, the frame is written as a quality-100 JPEG with a
                // timestamped name, and the edit page opens on that file.
                if (detailBean != null) {
                    String path = PathUtils.getEditFolderPath() + File.separator
                            + "camera_21_" + System.currentTimeMillis() + ".jpg";
                    ImageUtils.WriteJpg(bitmap, 100, path);
                    openEditPage(path);
                } else {
                    if (isQualityHigh) {//高质量
                        if (isFastTaken) {//快速拍摄模式
                            animateShotToThumb(bitmap);
                        }
                    } else {
                        if (isFastTaken) {//快速拍摄模式
                            saveAndAnimateToThumb(bitmap);
                        } else {
                            openPreviewPage(bitmap);
                        }
                    }
                }
            }
        });
    }

    private void loadAlbumThumb() {
        // Loads only while the button is visible and a context exists. The placeholder shows until
        // the image arrives.
        if (albumBtn != null && albumBtn.getVisibility() == VISIBLE && getContext() != null) {
            Glide.with(getContext()).load(ScreenCaptureUtils.getAlbumThumb(getContext())).asBitmap().placeholder(R.drawable.ic_album)
                    .centerCrop().into(albumBtn);
        }
    }

    private void setThumbVisible(boolean visible) {
        if (albumBtn != null) {
            albumBtn.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void animateShotToThumb(Bitmap bitmap) {
        countdownRemaining = -1;

        bitmapView.setImageBitmap(bitmap);
        // The view shrinks to the button's width. A 100 px button over a 1000 px view gives 0.1.
        float scale = albumBtn.getWidth() * 1f / bitmapView.getWidth();

        // The translation moves the view's centre onto the button's centre. X uses the button's
        // left inside its parent, while Y uses its window position against the view's top.
        float deltaX = albumBtn.getWidth() / 2.0f + albumBtn.getLeft() - bitmapView.getWidth() / 2.0f;
        int[] pos = new int[2];
        albumBtn.getLocationInWindow(pos);
        float deltaY = albumBtn.getHeight() / 2.0f + pos[1] - (bitmapView.getHeight() / 2.0f + bitmapView.getTop());

        AnimaUtils.showANIM(bitmapView, 450, 1, scale, 0.5f, 0.5f, 0, 0, 0, deltaX, 0,
                deltaY, 1, 0, true, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The button keeps the full frame, and the overlay view is then cleared.
                        albumBtn.setImageBitmap(bitmap);
                        bitmapView.setImageBitmap(null);
                        AnimaUtils.jumpANIM(albumBtn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
        // These flags are reset right after the animation starts, not when it ends, so the shutter
        // is available again during it.
        brightnessVisible = false;
        canTakePicture = false;
    }

    private void saveAndAnimateToThumb(Bitmap bitmap) {
        countdownRemaining = -1;

        bitmapView.setImageBitmap(bitmap);
        // Saving runs with a callback, and the completion event is sent on the UI thread. The
        // animation below does not wait for it.
        AlbumSaveUtils.saveInAlbum(getContext(), bitmap, true, true, b -> UiThreadUtils.runOnUiThread(() -> {
            EventCenter.sendEvent(56);
        }));

        float scale = albumBtn.getWidth() * 1f / bitmapView.getWidth();

        float deltaX = albumBtn.getWidth() / 2.0f + albumBtn.getLeft() - bitmapView.getWidth() / 2.0f;
        int[] pos = new int[2];
        albumBtn.getLocationInWindow(pos);
        float deltaY = albumBtn.getHeight() / 2.0f + pos[1] - (bitmapView.getHeight() / 2.0f + bitmapView.getTop());

        // The thumbnail is sized to the button, and the button shows it once the animation ends.
        Bitmap thumb = MakeBmp.CreateFixBitmap(bitmap, albumBtn.getWidth(), albumBtn.getHeight(),
                2, 0, Bitmap.Config.ARGB_8888);
        AnimaUtils.showANIM(bitmapView, 450, 1, scale, 0.5f, 0.5f, 0, 0, 0, deltaX, 0,
                deltaY, 1, 0, true, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        albumBtn.setImageBitmap(thumb);
                        bitmapView.setImageBitmap(null);
                        AnimaUtils.jumpANIM(albumBtn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
        brightnessVisible = false;
        canTakePicture = false;
    }


}
