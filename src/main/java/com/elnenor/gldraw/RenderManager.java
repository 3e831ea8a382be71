/*
 * Drives a chain of GL filters, stored in a map under integer slots, that turns a camera texture
 * or a still image into the displayed, captured or recorded picture. stop() builds the filter
 * groups and fills the slots. setZoom() sets the output size and start() then creates the
 * ping-pong framebuffers. Each frame, transformMatrix() calls renderFilters(), which draws the
 * slots in ascending order: every pass but the last writes into the framebuffer, and the last
 * writes to the screen. captureBitmap() and renderImageToBitmap() reuse the same chain off-screen
 * and read the pixels back into a Bitmap, and the setters push beauty, shape, makeup and color
 * data into the slot filters.
 */
package com.elnenor.gldraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import cn.garmevio.image.PocoFace;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.DisplayFilter;
import com.elnenor.gl.filter.FacePointFilter280;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.gl.filter.base.IFilter;
import com.elnenor.gl.filter.beauty.BeautyFilterGroup;
import com.elnenor.gl.filter.beauty.BeautySharpFilter;
import com.elnenor.gl.filter.beauty.SkinColorFilter;
import com.elnenor.gl.filter.camera.CameraFilterGroup;
import com.elnenor.gl.filter.color.CircleBlurFilter;
import com.elnenor.gl.filter.color.ColorFilterGroup;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.data.specialeffects.glitch.iml.GlitchData;
import com.elnenor.gl.filter.data.watermark.IWaterMarkRes;
import com.elnenor.gl.filter.makeup.MakeUpFilterGroup;
import com.elnenor.gl.filter.makeup.MakeUpMouthV2;
import com.elnenor.gl.filter.makeup.MakeUpWrapFilter;
import com.elnenor.gl.filter.makeup.MouthTeethFilter;
import com.elnenor.gl.filter.shape.BeautifyFilterGroup;
import com.elnenor.gl.filter.shape.BeautifyFilterV3;
import com.elnenor.gl.filter.shape.ShapeFilterGroup;
import com.elnenor.gl.filter.specialeffects.CartoonFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsFilterGroup;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.TimeLogger;

import app.config.ConfigStorage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 取景控制和录制控制类
 */

public class RenderManager extends BaseRenderManager implements com.elnenor.render.RenderManager<IFace> {
//    4 美白
//    5 美牙
//    6 美型美妆
//    10 滤镜
//    11 特效
//    12 卡通
//    13 点阵
    private final Drawable2d drawable2d = new Drawable2d();
    private final boolean beautyEnabled = true;
    private final boolean faceTracking = true;
    /**
     * True when the last style-mode pass was also drawn into beautyFramebuffer; the replay path in
     * renderFilters then reads that texture instead of the chain's previous output.
     */
    private boolean beautyBound;
    /**
     * When true, renderFilters disables slots 2, 3, 5, 6, 9, 10, 11 and 12 every frame, which
     * leaves only the camera, skin, face-point and display slots able to draw.
     */
    boolean sceneDisabled = false;
    /**
     * Factor from setZoom applied to the view size; framebuffers and filters work at the scaled
     * size, while the final pass draws at the full view size.
     */
    private float renderScale = 1.0f;
    private int viewWidth, viewHeight;
    private int scaledWidth, scaledHeight;
    private int cameraWidth, cameraHeight;
    /**
     * Height divided by width of the destination, set by setZoom.
     */
    private float aspectRatio;
    private Context context;
    private AbstractFilter currentFilter;
    private AbstractFilter nextFilter;
    private Integer currentFilterId = 0;
    private Integer nextFilterId = 0;
    private float[] identityMatrix;
    /**
     * Ping-pong target created in start() at the scaled size; it is destroyed whenever setZoom
     * changes the size, so start() has to follow setZoom before the next frame.
     */
    private GLFramebuffer framebuffer;
    private GLFramebuffer beautyFramebuffer;
    /**
     * Gates the look-ahead in renderFilters that chains passes through the framebuffer; set by
     * start() and cleared only by release().
     */
    private boolean hasFramebuffer;
    private boolean hasNextBind;
    private CameraFilterGroup cameraFilterGroup;
    private BeautyFilterGroup beautyFilterGroup;
    private ColorFilterGroup colorFilterGroup;
    private CompositeFilterGroup compositeFilterGroup;
    private ShapeFilterGroup shapeFilterGroup;
    private MakeUpFilterGroup makeUpFilterGroup;
    private BeautifyFilterGroup beautifyFilterGroup;
    private SkinColorFilter skinColorFilter;
    private SpecialEffectsFilterGroup specialEffectsFilterGroup;
    /**
     * Slot id to filter. renderFilters draws slots in ascending id order, so the key decides where
     * a filter sits in the chain: 0 camera, 1 skin level, 2 beauty, 3 sharpen, 4 skin color, 5
     * mouth, 6 beautify, 8 shape, 9 circle blur, 10 color, 11 special effect, 12 cartoon, 13 face
     * points, 14 display, and 15 is used only by the capture.
     */
    private HashMap<Integer, AbstractFilter> filterMap;
    private boolean ready = true;
    private IBeautyData beautyData;
    private IShapeData shapeData;
    private IBeautyMakeUpsData beautyMakeUpsData;
    private boolean teethEnabled;
    private boolean specialEffectEnabled;
    private boolean cartoonEnabled;
    private float[] textureMatrix;
    /**
     * Set by setFilterType for codes 3 and 5; while set, only slots 0, 7 and 14 count as active.
     * transformMatrix clears it after one frame.
     */
    private boolean drawTypeDirty;
    /**
     * Set by setFilterType code 6. It makes whitening go through slot 4 instead of the beauty
     * group, and it enables the replay path and the extra beautyFramebuffer pass.
     */
    private boolean styleMode;
    /**
     * True only during captureBitmap; it keeps the framebuffer from being reset, gives slot 14 the
     * input matrix and ends the chain right after slot 14 draws.
     */
    private boolean capturing;
    private boolean renderingImageFlag;
    /**
     * When set, the final pass draws into it instead of the default framebuffer;
     * renderImageToBitmap destroys it after its readback.
     */
    private GLFramebuffer bitmapFramebuffer;
    /**
     * These rects keep the width and height in right and bottom rather than edge coordinates,
     * because they are passed directly as glViewport's width and height arguments.
     */
    private Rect viewportRect; // 矩形视频区域
    private Rect scaledViewportRect; // 矩形视频区域

    // -----------视频录制-----------
    private int videoWidth, videoHeight;
    private Rect videoViewportRect;
    private int videoRotation;
    private boolean faceRectEnabled;
    private boolean isRunningFlag;
    private boolean blendEnabled;
    private boolean drawTypeEnabled;
    private boolean beautyOn = true;
    /**
     * When false, the smoothing strength is halved before it reaches the beauty group; changing it
     * through setSmoothEnabled forces the parameters to be pushed again.
     */
    private boolean smoothLow = false;
    /**
     * True when the makeup data carries a visible lip layer; renderFilters then keeps the mouth
     * slot 5 disabled.
     */
    private boolean lipMakeUp;
    /**
     * Turns on the face-point slot 13 only in a debug build whose stored config also reports
     * debug.
     */
    private boolean faceTrackingFilterEnabled;


    public RenderManager(Context context) {
        this.context = context;
        filterMap = new HashMap<>();
        identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
        viewportRect = new Rect();
        scaledViewportRect = new Rect();
        videoViewportRect = new Rect();
        isRunningFlag = true;
        // Computed once here, so stop() creates slot 13 and renderFilters enables it only if both
        // debug checks held at construction.
        faceTrackingFilterEnabled = com.elnenor.camera21.BuildConfig.DEBUG && ConfigStorage.isDebug(context);
        appUserMode = SettingStorage.getAppUserMode();
    }

    // ---------- 基础设置 ----------


    private void putFilter(Integer key, AbstractFilter filter) {
        if (filterMap != null)
            filterMap.put(key, filter);
    }

    /**
     * Caches the blend state so repeated calls with the same value issue no GL calls; the cache
     * reflects only changes made through this method. Blending uses premultiplied alpha: color =
     * src + dst·(1−srcAlpha), alpha = srcAlpha + dstAlpha, and depth writes are off while it is
     * on.
     */
    private void setBlendEnabled(boolean enabled) {
        if (enabled == blendEnabled) return;
        blendEnabled = enabled;
        if (enabled) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE,
                    GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }

    /**
     * Fits the surface's aspect ratio into the video frame and stores the result as (x, y, width,
     * height) in videoViewportRect. A surface of 1080x1080 with a 720x1280 video takes the first
     * branch: width = 1280 and x = (720−1280)/2 = −280. A 1080x1920 surface with a 1080x1080 video
     * takes the second: height = 1920 and y = −420 plus the rotation offset.
     */
    private void updateViewport(float rotation, boolean skipTransform, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        // With no surface size yet, the whole video frame is used, which avoids a division by zero
        // in the ratio below.
        if (surfaceWidth <= 0) {
            videoViewportRect.set(0, 0, videoWidth, videoHeight);
            return;
        }

        int newWidth = videoWidth;
        int newHeight = videoHeight;
        int rotatedSurfaceWidth;
        int rotatedSurfaceHeight;

        float surfaceSizeRatio = 1.0f * surfaceHeight / surfaceWidth;
        float videoSizeRatio = 1.0f * videoHeight / videoWidth;

        int y = 0;
        if (videoSizeRatio > surfaceSizeRatio) {
            newWidth = Math.round(videoHeight / surfaceSizeRatio);
        } else {
            newHeight = Math.round(videoWidth * surfaceSizeRatio);
            // rotation is used here as a pixel offset in surface units and is rescaled to the new
            // height; for example 96 on a 1920-high surface with a newHeight of 1280 gives y = 64.
            y = Math.round(rotation / surfaceHeight * newHeight);
        }

        rotatedSurfaceWidth = (videoWidth - newWidth) / 2;
        rotatedSurfaceHeight = (videoHeight - newHeight) / 2 + y;
        videoViewportRect.set(rotatedSurfaceWidth, rotatedSurfaceHeight, newWidth, newHeight);
    }

    private boolean isFilterActive(int id) {
        // When the draw-type restriction is off, every slot counts as active.
        return !drawTypeDirty || id == 0 || id == 7 || id == 14;
    }

    /**
     * Returns whether the slot exists; callers in this class ignore the result, and a missing slot
     * is simply skipped.
     */
    private boolean setFilterEnabled(Integer key, boolean enabled) {
        AbstractFilter filter = getFilter(key);
        if (filter != null) {
            filter.setFilterEnable(enabled);
            return true;
        }
        return false;
    }

    private AbstractFilter getFilter(Integer key) {
        if (filterMap == null)
            return null;
        return filterMap.get(key);
    }

    /**
     * Gives the texture that the previous pass wrote into the framebuffer. When there is no
     * framebuffer, or it reports an id below 1 (for instance after a reset), the caller's input
     * texture is used, which is how the first pass reads the camera or image texture.
     */
    private int getPreviousTextureId(int textureId) {
        if (framebuffer != null) {
            int id = framebuffer.getPreviousTextureId();
            if (id >= 1) {
                return id;
            }
        }
        return textureId;
    }

    /**
     * Builds slot 6 once, together with its shape group and a makeup wrapper that shares
     * makeUpFilterGroup; stop() calls this after creating that group so that the wrapper gets it.
     * If the constructor throws, filter stays null and nothing is stored. A failed group leaves
     * null passed to setFilterGroups.
     */
    private void initBeautifyFilter() {
        AbstractFilter filter = getFilter(6);
        if (filter == null) {
            try {
                filter = new BeautifyFilterV3(context);
                putFilter(6, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filter != null) {
                if (beautifyFilterGroup == null) {
                    try {
                        beautifyFilterGroup = new BeautifyFilterGroup(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        beautifyFilterGroup = null;
                    }
                    filter.setFilterGroups(beautifyFilterGroup);
                    try {
                        MakeUpWrapFilter makeUpWrapFilter = new MakeUpWrapFilter(context);
                        makeUpWrapFilter.setFilterGroups(makeUpFilterGroup);
                        ((BeautifyFilterV3) filter).setMakeUpWrapFilter(makeUpWrapFilter);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private CircleBlurFilter circleBlurFilter;

    /**
     * Creates slot 9 once, keeps it in circleBlurFilter for setRatioAndOrientation, and sizes it
     * with the current scaled size; setZoom updates it again later.
     */
    private void initCircleBlurFilter() {
        if (getFilter(9) == null) {
            try {
                circleBlurFilter = new CircleBlurFilter(context);
                putFilter(9, circleBlurFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (circleBlurFilter != null) {
                circleBlurFilter.setRenderScale(renderScale);
                circleBlurFilter.setViewSize(scaledWidth, scaledHeight);
            }
        }
    }

    /**
     * Creates slot 4 on first use. The size is applied on every call, so calling it again also
     * refreshes an existing filter.
     */
    private void initSkinColorFilter() {
        AbstractFilter filter = getFilter(4);
        if (filter == null) {
            try {
                filter = skinColorFilter = new SkinColorFilter(context);
                putFilter(4, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filter != null) {
            filter.setRenderScale(renderScale);
            filter.setViewSize(scaledWidth, scaledHeight);
        }
    }

    private boolean yuvFilter;

    /**
     * Per-frame chain. It first decides the enable flags and swaps in changed group filters, then
     * either replays the last filter (draw type plus style mode) or walks the slots. Example with
     * slots 0, 2, 10 and 14 enabled: 0 draws into the framebuffer, then 2, then 10 (given the
     * composite group), and 14 finds no later enabled slot, so it draws to the screen and the loop
     * breaks.
     */
    private void renderFilters(float[] vRenderMatrix, FloatBuffer vertexArray, int vertexOffset, int vertexCount, int coordsPerVertex, int vertexStrid, float[] inputMatrix, FloatBuffer texCoordArray, int textureId, int texCoordStrid) {
        yuvFilter = false;
        boolean _beautyOn = beautyOn;
        // Despite its name, this local is true whenever the face helper holds at least one face;
        // it gates the face-dependent slots 5 and 6.
        boolean _teethEnabled = FaceDataHelper.getInstance().getFaceSize() > 0;
        //判断是否有磨皮
        if (beautyData == null || (isStyleMode() && beautyData.getSmoothSkin() <= 0)
                || (!isStyleMode() && beautyData.getSmoothSkin() <= 0 && beautyData.getSkinWhitening() <= 0)) {
            _beautyOn = false;
        }

        if (cameraFilterGroup != null) {
            yuvFilter = cameraFilterGroup.isYuvFilter();
            // A camera group that can smooth skin itself takes the beauty switch, and slot 2 is
            // then turned off so that smoothing is not applied twice.
            if (cameraFilterGroup.hasBeauty()) {
                cameraFilterGroup.setBeautyEnable(_beautyOn);
                _beautyOn = false;
            }
            // Group filters are swapped into their slots only when the group reports a change, so
            // the map keeps the same object across frames otherwise.
            if (cameraFilterGroup.canSwitchToYuvFilter()) {
                if (cameraFilterGroup.filterIsChange()) {
                    putFilter(0, cameraFilterGroup.getFilter());
                }
            }
        }
        boolean beautyChanged = false;
        if (beautyFilterGroup != null && beautyFilterGroup.filterIsChange()) {
            putFilter(2, beautyFilterGroup.getFilter());
            beautyChanged = true;
        }
        // filterChanged comes from setSmoothEnabled on another thread; consuming it here forces
        // the beauty parameters below to be pushed again.
        if (filterChanged) {
            filterChanged = false;
            beautyChanged = true;
        }
        // Example: smoothSkin 0.8 with smoothLow false gives 0.4. In style mode whitening is sent
        // as 0, because slot 4 handles it there.
        if (beautyFilterGroup != null && beautyData != null && beautyChanged) {
            float smooth = beautyData.getSmoothSkin();
            if (!smoothLow) {
                smooth *= 0.5f;
            }
            float whiten = isStyleMode() ? 0 : beautyData.getSkinWhitening();
            beautyFilterGroup.setBeautyParams(smooth, whiten);
        }
        if (colorFilterGroup != null && colorFilterGroup.filterIsChange()) {
            putFilter(10, colorFilterGroup.getFilter());
        }
        if (shapeFilterGroup != null && shapeFilterGroup.filterIsChange()) {
            putFilter(8, shapeFilterGroup.getFilter());
        }

        // These flags are recomputed from the current data every frame, so any enable set
        // elsewhere, such as in onUserModeChanged, lasts only until the next frame.
        setFilterEnabled(4, isStyleMode() && beautyData != null && beautyData.getSkinWhitening() != 0);
        setFilterEnabled(13, faceTrackingFilterEnabled);

        setFilterEnabled(2, !sceneDisabled && _beautyOn);

        setFilterEnabled(5, !sceneDisabled && _teethEnabled && !lipMakeUp && beautyData != null && beautyData.getTeethWhitening() > 0);
        setFilterEnabled(3, !sceneDisabled && beautyData != null && beautyData.getClarityAlpha() > 0);
        setFilterEnabled(6, !sceneDisabled && _teethEnabled && (shapeData != null || beautyMakeUpsData != null));
        setFilterEnabled(9, !sceneDisabled && teethEnabled);
        setFilterEnabled(10, !sceneDisabled && !cartoonEnabled);
        setFilterEnabled(11, !sceneDisabled && specialEffectEnabled);
        setFilterEnabled(12, !sceneDisabled && cartoonEnabled);
        // After release() the map is null, so nothing is drawn.
        if (filterMap == null || filterMap.isEmpty()) {
            return;
        }
        // Replay path: it redraws only the filter left as current by the last full pass, into the
        // video viewport. It reads the beautyFramebuffer copy when that pass produced one, and
        // otherwise the framebuffer's previous texture.
        if (drawTypeEnabled && styleMode && this.currentFilter != null) {
            GLES20.glViewport(videoViewportRect.left, videoViewportRect.top, videoViewportRect.right, videoViewportRect.bottom);
            setBlendEnabled(currentFilter.isNeedBlend());
            textureMatrix = identityMatrix;
            if (currentFilterId == 0) {
                textureMatrix = inputMatrix;
            }
            int _textureId;
            if (beautyBound && beautyFramebuffer != null) {
                _textureId = beautyFramebuffer.getTextureId();
            } else {
                _textureId = getPreviousTextureId(textureId);
            }
            currentFilter.onDraw(vRenderMatrix, vertexArray, vertexOffset, vertexCount, coordsPerVertex, vertexStrid, textureMatrix, texCoordArray, _textureId, texCoordStrid);
            setBlendEnabled(false);
        } else {
            GLES20.glViewport(scaledViewportRect.left, scaledViewportRect.top, scaledViewportRect.right, scaledViewportRect.bottom);
            // Converts the pending face data before any face-dependent filter draws in this pass.
            FaceDataHelper.getInstance().checkAndConvertData();
            currentFilterId = 0;
            nextFilterId = 0;
            currentFilter = null;
            nextFilter = null;
            hasNextBind = false;
            beautyBound = false;
            if (framebuffer != null) {
                // During a capture the framebuffer keeps the state from the capture's set-up pass
                // instead of being reset.
                if (!capturing) {
                    framebuffer.reset();
                }
            }
            // At most 16 iterations. Each one either skips an absent or inactive slot or draws one
            // filter. The first present, active slot is drawn without checking its enable flag;
            // later slots are reached only through the look-ahead, which does require it.
            for (int i = 0; i < 16 && currentFilterId <= 16; ++i) {
                currentFilter = filterMap.get(currentFilterId);
                if (currentFilter != null && isFilterActive(this.currentFilterId)) {
                    nextFilterId = currentFilterId + 1;
                    hasNextBind = false;
                    int temp = nextFilterId;
                    // Look-ahead: it scans the following slots, up to 15, for one that is present,
                    // active and enabled. Finding one means the current filter draws into the
                    // framebuffer so that the next one can read it; finding none makes the current
                    // filter the final pass.
                    while (hasFramebuffer && temp < 16 && nextFilterId <= 16) {
                        nextFilter = filterMap.get(nextFilterId);
                        if (nextFilter == null || !isFilterActive(nextFilterId) || !nextFilter.isFilterEnable()
                                || framebuffer == null) {
                            ++nextFilterId;
                            ++temp;
                        } else {
                            currentFilter.setFramebuffer(framebuffer);
                            // Only the color slot gets the composite group, and only when another
                            // pass follows it.
                            if (currentFilterId == 10) {
                                currentFilter.setFilterGroups(compositeFilterGroup);
                            }
                            hasNextBind = framebuffer.bindNext(true);
                            break;
                        }
                    }
                    // 混合模式,render结束后混合模式为默认模式,包括fbo初始化时关闭后,也会还原为普通 模式.导致定制fbo混合无效
                    setBlendEnabled(currentFilter.isNeedBlend());
                    textureMatrix = identityMatrix;
                    // Slot 0 gets the caller's input matrix so that the source texture's
                    // orientation is applied once; later passes read framebuffer textures with
                    // identity, except slot 14 during a capture or image render.
                    if (currentFilterId == 0) {
                        textureMatrix = inputMatrix;
                    } else if (capturing || renderingImageFlag) {
                        if (currentFilterId == 14) {
                            textureMatrix = inputMatrix;
                        }
                    }
                    int _textureId = getPreviousTextureId(textureId);
                    // Final pass: it unbinds the chain, optionally keeps a style-mode copy in
                    // beautyFramebuffer for the replay path, and draws at the full view size
                    // either to the default framebuffer or into bitmapFramebuffer.
                    if (!hasNextBind) {
                        if (framebuffer != null) {
                            framebuffer.setHasBind(false);
                        }
                        if (styleMode && beautyFramebuffer != null) {
                            beautyBound = beautyFramebuffer.bind(true);
                            if (beautyBound) {
                                currentFilter.onDraw(vRenderMatrix, vertexArray, vertexOffset, vertexCount, coordsPerVertex, vertexStrid, textureMatrix, texCoordArray, _textureId, texCoordStrid);
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            }
                        }
                        // When slot 0 is the only pass, nothing has been bound by the chain, so no
                        // unbind is issued.
                        if (!beautyBound && currentFilterId != 0) {
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        }
                        if (bitmapFramebuffer != null) {
                            bitmapFramebuffer.bind(true);
                        }
                        GLES20.glViewport(viewportRect.left, viewportRect.top, viewportRect.right, viewportRect.bottom);
                        currentFilter.onDraw(vRenderMatrix, vertexArray, vertexOffset, vertexCount, coordsPerVertex, vertexStrid, textureMatrix, texCoordArray, _textureId, texCoordStrid);
                        setBlendEnabled(false);
                        break;
                    }
                    currentFilter.onDraw(vRenderMatrix, vertexArray, vertexOffset, vertexCount, coordsPerVertex, vertexStrid, textureMatrix, texCoordArray, _textureId, texCoordStrid);
                    // The capture stops here with slot 14's output still in the bound framebuffer,
                    // where captureBitmap reads it; slot 15 is never drawn.
                    if (capturing && currentFilterId == 14) {
                        return;
                    }
                    // The chain jumps straight to the slot found by the look-ahead; the next
                    // iteration fetches that same filter again from the map.
                    currentFilterId = nextFilterId;
                    currentFilter = nextFilter;
                    nextFilter = null;
                } else {
                    ++currentFilterId;
                }
            }
            setBlendEnabled(false);
        }
    }



    private boolean renderEnabled = true;

    @Override
    public boolean isReady() {
        // Reports style mode rather than any initialization state.
        return styleMode;
    }

    @Override
    public boolean isRunning() {
        // Set true in the constructor and not changed anywhere in this class.
        return isRunningFlag;
    }

    @Override
    public void setTrackData(ArrayList<IFace> faces) {
        // Faces go into the shared helper; renderFilters converts them and counts them to enable
        // the face slots.
        FaceDataHelper.getInstance().setFaceData(faces);
    }

    @Override
    public void setSize(int width, int height) {
        // Groups that are not created yet are skipped and keep their own defaults.
        cameraWidth = width;
        cameraHeight = height;
        if (cameraFilterGroup != null) {
            cameraFilterGroup.setCameraSize(cameraWidth, cameraHeight);
        }
        if (beautyFilterGroup != null) {
            beautyFilterGroup.setCameraSize(cameraWidth, cameraHeight);
        }
        if (makeUpFilterGroup != null) {
            makeUpFilterGroup.setCameraSize(cameraWidth, cameraHeight);
        }
    }

    @Override
    public void setZoom(int dstWidth, int dstHeight, float zoom) {
        if (dstWidth <= 0 || dstHeight <= 0 || zoom <= 0) {
            return;
        }
        viewWidth = dstWidth;
        viewHeight = dstHeight;
        renderScale = zoom;
        aspectRatio = 1.0f * dstHeight / dstWidth;

        scaledWidth = Math.round(dstWidth * renderScale);
        scaledHeight = Math.round(dstHeight * renderScale);
        viewportRect.set(0, 0, viewWidth, viewHeight);
        scaledViewportRect.set(0, 0, scaledWidth, scaledHeight);
        GLES20.glViewport(scaledViewportRect.left,
                scaledViewportRect.top,
                scaledViewportRect.right,
                scaledViewportRect.bottom);
        // The old framebuffer no longer matches the new size; start() creates a new one.
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.setRenderScale(renderScale);
                    filter.setViewSize(scaledWidth, scaledHeight);
                }
            }
        }
        if (cameraFilterGroup != null) {
            cameraFilterGroup.setRenderScale(renderScale);
            cameraFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (beautyFilterGroup != null) {
            beautyFilterGroup.setRenderScale(renderScale);
            beautyFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (colorFilterGroup != null) {
            colorFilterGroup.setRenderScale(renderScale);
            colorFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (specialEffectsFilterGroup != null) {
            specialEffectsFilterGroup.setRenderScale(renderScale);
            specialEffectsFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (shapeFilterGroup != null) {
            shapeFilterGroup.setRenderScale(renderScale);
            shapeFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (makeUpFilterGroup != null) {
            makeUpFilterGroup.setRenderScale(renderScale);
            makeUpFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (beautifyFilterGroup != null) {
            beautifyFilterGroup.setRenderScale(renderScale);
            beautifyFilterGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (skinColorFilter != null) {
            skinColorFilter.setRenderScale(renderScale);
            skinColorFilter.setViewSize(scaledWidth, scaledHeight);
        }
    }

    @Override
    public void transformMatrix(float[] vRenderMatrix, int textureId, float[] inputMatrix) {
        if (!renderEnabled) {
            return;
        }
        renderFilters(vRenderMatrix, drawable2d.getVertexArray(), 0,
                drawable2d.getVertexCount(), drawable2d.getCoordsPerVertex(),
                drawable2d.getVertexStride(), inputMatrix, drawable2d.getTexCoordArray(), textureId, drawable2d.getTexCoordStride());
        if (drawTypeDirty) {
            drawTypeDirty = false;
        }
    }

    @Override
    public void prepare() {
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    // Resets per-filter state in every slot without touching the groups or
                    // framebuffers.
                    filter.resetFilterData();
                }
            }
        }
    }

    @Override
    public void start() {
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
        if (scaledWidth > 0 && scaledHeight > 0) {
            framebuffer = new GLFramebuffer(5, scaledWidth, scaledHeight);
            hasFramebuffer = true;
        }
        if (beautyFramebuffer != null) {
            beautyFramebuffer.destroy();
        }
        if (scaledWidth > 0 && scaledHeight > 0) {
            beautyFramebuffer = new GLFramebuffer(scaledWidth, scaledHeight);
        }
    }

    @Override
    public void setFilterType(int code) {
        // Codes 3 and 5 restrict the next frame to slots 0, 7 and 14; code 6 turns on style mode;
        // any other code clears both.
        drawTypeDirty = (code == 3 || code == 5);
        styleMode = code == 6;
    }

    /**
     * Renders a decoded still through the chain at the capture size and returns the cropped
     * result. Example: a 3000x4000 target with aspect 1.0 gives cameraRatio 1.333, so alignHeight
     * = 3000, and with the screen ratio applied alignY = 500. The clamps keep the read rectangle
     * inside the target.
     */
    public Bitmap captureBitmap(com.elnenor.image.CameraDataBuilder captureData) {
        capturing = true;
        int captureWidth = captureData.getTargetWidth();
        int captureHeight = captureData.getTargetHeight();
        int alignWidth = captureWidth;
        int alignHeight = captureHeight;
        int alignX = 0;
        int alignY = 0;
        float cameraRatio = 1.0f * captureHeight / captureWidth;
        if (captureData.getAspectRatio() != 0 && captureData.getAspectRatio() != cameraRatio) {
            if (captureData.getAspectRatio() > cameraRatio) {
                alignWidth = Math.round(captureHeight / captureData.getAspectRatio());
                if (captureData.isScreenRatioApplied()) {
                    alignX = (captureWidth - alignWidth) / 2;
                }
            } else {
                alignHeight = Math.round(captureWidth * captureData.getAspectRatio());
                if (captureData.isScreenRatioApplied()) {
                    alignY = (captureHeight - alignHeight) / 2;
                }
            }
        }
        if (alignX + alignWidth > captureWidth) {
            alignX = captureWidth - alignWidth;
        }
        if (alignY + alignHeight > captureHeight) {
            alignY = captureHeight - alignHeight;
        }
        // With no decoded image the capture ends early and clears capturing, so later preview
        // frames reset the framebuffer again.
        if (captureData.getDecodedBitmap() == null) {
            capturing = false;
            return null;
        }

        // Turns the image rotation into quarter turns for the tracker: 90 gives (360−90)/90 = 3,
        // and 0 gives 0.
        int trackRotation = (360 - captureData.getRotation()) % 360 / 90;
        ArrayList<PocoFace> faceRects = PocoFaceTracker.getInstance().trackFacesToList(captureData.getDecodedBitmap(), trackRotation);
        if (faceRects != null) {
            ArrayList<IFace> temp = new ArrayList<>(faceRects.size());
            int angle = (360 - captureData.getRotation()) % 360;
            boolean mirror = captureData.isMirror();
            for (int i = 0; i < faceRects.size(); i++) {
                temp.add(faceRects.get(i).rotateFace(false, angle).flipFace(false, mirror ? 1 : 0));
            }
            FaceDataHelper.getInstance().setFaceData(temp);
        } else {
            FaceDataHelper.getInstance().setFaceData(null);
        }
        // Taken over now, so the still's chain (its enable flags too) sees the still's faces.
        FaceDataHelper.getInstance().checkAndConvertData();
        // The image is uploaded once and the reference on the builder is dropped; the texture is
        // deleted after the set-up pass below.
        int textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, captureData.getDecodedBitmap());
        captureData.setDecodedBitmap(null);

        // Resizes the chain and its framebuffers to the capture size at scale 1; the preview size
        // is not restored afterwards.
        setZoom(captureWidth, captureHeight, 1);
        start();
        CaptureFilter beautyFilter = new CaptureFilter(context);
        beautyFilter.setRenderScale(1);
        beautyFilter.setViewSize(viewWidth, viewHeight);
        // One capture filter fills slots 0, 14 and 15, so it starts the chain, takes slot 14's
        // place, and gives slot 14 a following slot for the look-ahead to find.
        putFilter(0, beautyFilter);
        putFilter(14, beautyFilter);
        putFilter(15, beautyFilter);


        // The camera group is released and cleared; stop() creates a new one the next time it
        // runs.
        if (cameraFilterGroup != null) {
            cameraFilterGroup.release(true);
            cameraFilterGroup = null;
        }

        // Rotates about the texture centre by the image rotation; facing 1 mirrors horizontally, 2
        // flips vertically and 3 does both.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, captureData.getRotation(), 0, 0, 1f);
        if (captureData.getFacing() == 1) {
            Matrix.scaleM(matrix, 0, -1.0f, 1.0f, 1.0f);
        } else if (captureData.getFacing() == 2) {
            Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
        } else if (captureData.getFacing() == 3) {
            Matrix.scaleM(matrix, 0, -1.0f, -1.0f, 1.0f);
        }
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
        // Set-up pass: it draws the oriented image once into the framebuffer, and the chain then
        // starts from that texture.
        framebuffer.bindNext(true);
        beautyFilter.onDraw(identityMatrix, drawable2d.getVertexArray(), 0, drawable2d.getVertexCount(), drawable2d.getCoordsPerVertex(), drawable2d.getVertexStride(), matrix, drawable2d.getTexCoordArray(), textureId, drawable2d.getTexCoordStride());
        int lastTextureId = framebuffer.getCurrentTextureId();
        framebuffer.unbind();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);

        // With a square aspect the ratio passed is 1/1 = 1, and alignY becomes the cut.
        if (captureData.getAspectRatio() == 1.0f) {
            setRatioAndOrientation(1 / captureData.getAspectRatio(), 0, alignY);
        }

        // Second matrix, given to slots 0 and 14 during the chain: a vertical flip, with a
        // horizontal mirror first for the front camera.
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        if (captureData.isFrontCamera()) {
            Matrix.scaleM(matrix, 0, -1.0f, 1.0f, 1.0f);
        }
        Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);

        GLES20.glClearColor(1.0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        transformMatrix(identityMatrix, lastTextureId, matrix);

        // The buffer is sized for the whole target, although only the aligned rectangle is read
        // into it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(captureWidth * captureHeight * 4);
        // Reads from whatever framebuffer the chain left bound, which during a capture is the one
        // slot 14 drew into.
        GLES20.glReadPixels(alignX, alignY, alignWidth, alignHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        ((Buffer) buffer).rewind();
        Bitmap bitmap = Bitmap.createBitmap(alignWidth, alignHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        capturing = false;
        return bitmap;
    }

    /**
     * Renders an image frame off-screen through either the filter chain or a plain image renderer,
     * then crops and reads back the result. Nulls or a non-positive output size return null before
     * any GL work. Exceptions during drawing are only logged, and the readback still runs on
     * whatever was drawn.
     */
    public Bitmap renderImageToBitmap(com.elnenor.render.egl.EglContext context, com.elnenor.image.ImageFrame renderData, com.elnenor.image.ImageEffectParams imageParams) {
        if (context == null || renderData == null || renderData.data == null) {
            return null;
        }
        renderData.prepare();
        int[] size = renderData.getOutputSize();
        int srcWidth = size[0];
        int srcHeight = size[1];
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        com.elnenor.render.egl.OffscreenSurface renderContextHelper = new com.elnenor.render.egl.OffscreenSurface(context);
        long startTime = System.currentTimeMillis();
        renderContextHelper.createSurface(srcWidth, srcHeight);
        renderContextHelper.makeCurrent();
        TimeLogger.logDebug("bbb MyRenderManager", "renderImg: initSurface:" + (System.currentTimeMillis() - startTime));

        GLES20.glViewport(0, 0, srcWidth, srcHeight);
        try {
            // Sizes the chain to the image at scale 1 and recreates the framebuffers for it.
            setZoom(srcWidth, srcHeight, 1);
            start();
            // An offsetX of 1 selects the filter-chain path; any other value draws the image
            // directly with an image renderer.
            if (renderData.offsetX == 1) {

                long _start = System.currentTimeMillis();
                if (imageParams != null) {
                    setTrackData(imageParams.faces);
                    if (renderData.scaleX == 1) {
                        int y = 0;
                        // Example: srcHeight 2000 with scale 0.1 gives cutY = 200; format replaces
                        // the orientation when it is not −1.
                        int cutY = Math.round(srcHeight * renderData.scale);
                        if (renderData.format != -1) {
                            y = renderData.format;
                        }
                        setRatioAndOrientation(1 / renderData.scaleX, y, cutY);
                    }
                }
                int textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, (Bitmap) renderData.data);
                renderData.data = null;
                GlitchData glitchData = null;
                // A glitch effect of type 0 is switched to external animation timestamps for this
                // one render and switched back after it.
                if (imageParams != null && imageParams.colorFilter != null
                        && imageParams.colorFilter.getSpecialEffectData() != null
                        && imageParams.colorFilter.getSpecialEffectData().getEffectType() == 0 ) {
                    glitchData = (GlitchData) imageParams.colorFilter.getSpecialEffectData();
                    glitchData.setUseExtAnimTimeStamp(true);
                }

                GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                float[] vRenderMatrix = new float[16];
                Matrix.setIdentityM(vRenderMatrix, 0);
                float[] inputMatrix = new float[16];
                Matrix.setIdentityM(inputMatrix, 0);
                Matrix.translateM(inputMatrix, 0, 0.5f, 0.5f, 0);
                Matrix.scaleM(inputMatrix, 0, 1.0f, -1.0f, 1.0f);
                Matrix.translateM(inputMatrix, 0, -0.5f, -0.5f, 0);
                // Slot 0 is swapped for the display filter from slot 14 while this frame renders,
                // then restored. Because renderingImageFlag is set, slot 14 also receives the
                // flipped input matrix.
                AbstractFilter preFilter = getFilter(0);
                AbstractFilter recordOutFilter = getFilter(14);
                if (recordOutFilter != null) {
                    recordOutFilter.setDrawType(true);
                    ((DisplayFilter) recordOutFilter).setRecordMirror(0, -1);
                }
                putFilter(0, recordOutFilter);

                long temp = System.currentTimeMillis();
                renderingImageFlag = true;
                transformMatrix(vRenderMatrix, textureId, inputMatrix);
                renderingImageFlag = false;
                TimeLogger.logDebug("bbb MyRenderManager", "MyRenderManager --> drawFrame: " + (System.currentTimeMillis() - temp));

                putFilter(0, preFilter);

                if (glitchData != null) {
                    glitchData.setUseExtAnimTimeStamp(false);
                }

                GLES20.glFinish();
                TimeLogger.logDebug("bbb MyRenderManager", "onDraw: time:" + (System.currentTimeMillis() - _start));
            } else {

                com.elnenor.image.ImageRenderer renderer = new com.elnenor.image.ImageTextureFilter(this.context);
                long _start = System.currentTimeMillis();
                renderer.setViewSize2(srcWidth, srcHeight);
                renderer.setImage(renderData);
                renderData.data = null;
                renderer.render();
                GLES20.glFinish();
                TimeLogger.logDebug("bbb MyRenderManager", "onDraw: time:" + (System.currentTimeMillis() - _start));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        int width = srcWidth;
        int height = srcHeight;

        // The crop starts scale·height rows up; with a ratio in scaleX the width is centred or the
        // height is cut. Example: 1000x2000 with scaleX 1 is below 2.0, so realHeight = 1000, and
        // alignY is clamped to at most 2000 − 1000.
        int alignX = 0;
        int alignY = Math.round(renderData.scale * height);

        int realWidth = width;
        int realHeight = height;

        float cameraRatio = 1.0f * height / width;
        if (renderData.scaleX != 0 && renderData.scaleX != cameraRatio) {
            if (renderData.scaleX > cameraRatio) {
                realWidth = Math.round(height / renderData.scaleX);
                alignX = (width - realWidth) / 2;
            } else {
                realHeight = Math.round(width * renderData.scaleX);
            }
        }

        if (alignX + realWidth > width) {
            alignX = width - realWidth;
        }
        if (alignY + realHeight > height) {
            alignY = height - realHeight;
        }
        long _start = System.currentTimeMillis();
        ByteBuffer buffer = ByteBuffer.allocateDirect(realWidth * realHeight * 4);
        ((Buffer) buffer).rewind();

        GLES20.glReadPixels(alignX, alignY, realWidth, realHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        TimeLogger.logDebug("bbb MyRenderManager", "renderImg: " + (System.currentTimeMillis() - _start));

        // The pixels are already in the buffer, so the surface and offscreen targets can be
        // released before the Bitmap is built.
        if (bitmapFramebuffer != null) {
            bitmapFramebuffer.destroy();
            bitmapFramebuffer = null;
        }
        renderContextHelper.release();

        Bitmap bitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
        ((Buffer) buffer).rewind();
        bitmap.copyPixelsFromBuffer(buffer);

        // A non-zero rotation builds a new rotated, filtered bitmap from the read-back one.
        if (renderData.rotation != 0) {
            // 顺时针旋转角度，且旋转后保持图片大小不变
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setRotate(renderData.rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    // -------------------------- 美颜/形状/美妆/滤镜 --------------------------

    public void setBeautyData(IBeautyData data) {
        beautyData = data;
        if (data != null) {
            if (beautyFilterGroup != null) {
                float smooth = data.getSmoothSkin();
                if (!smoothLow) {
                    smooth *= 0.5f;
                }
                float whiten = isStyleMode() ? 0 : beautyData.getSkinWhitening();
                beautyFilterGroup.setBeautyParams(smooth, whiten);
            }

            if (isStyleMode() && skinColorFilter != null) {
                skinColorFilter.setStrengthScale(beautyData.getSkinWhitening());
            }

            // 美牙滤镜
            AbstractFilter filter = getFilter(5);
            // Slot 5 may hold either mouth filter type depending on what the makeup group built;
            // any other type is left alone.
            if (filter instanceof MakeUpMouthV2) {
                ((MakeUpMouthV2) filter).setWhitenTeethParams(data.getTeethWhitening());
            } else if (filter instanceof MouthTeethFilter) {
                ((MouthTeethFilter) filter).setWhitenTeethParams(data.getTeethWhitening());
            }
            // 锐化滤镜
            filter = getFilter(3);
            if (filter instanceof BeautySharpFilter) {
                ((BeautySharpFilter) filter).setClarityAlpha(data.getClarityAlpha() * 1.0f);
            }

            // Data that does not also carry makeups clears the makeup state, including lipMakeUp.
            setBeautyMakeUpsData(data instanceof IBeautyMakeUpsData ? (IBeautyMakeUpsData) data : null);
        }
    }

    /**
     * A null is stored but not forwarded, so slot 6 keeps its last shape while beautyMakeUpsData
     * can still keep it enabled.
     */
    public void setShapeData2(IShapeData data) {
        shapeData = data;
        if (data != null) {
            AbstractFilter filter = getFilter(6);
            if (filter instanceof BeautifyFilterV3) {
                BeautifyFilterV3 beautifyFilterV3 = (BeautifyFilterV3) filter;
                beautifyFilterV3.setShapeData(shapeData);
            }
        }
    }

    /**
     * Filter type 2 turns cartoon slot 12 on and, through renderFilters, color slot 10 off; other
     * types turn cartoon off and drive the color group and the special-effect slot. A null is
     * ignored.
     */
    public void setColorFilterRes(IColorFilterRes data) {
        if (null == data)
            return;

        if (data.getFilterType() == 2) {
            cartoonEnabled = true;
            specialEffectEnabled = false;
        } else {
            cartoonEnabled = false;
            if (null != colorFilterGroup) {
                int id = getFilterId(data.getResId());
                // A resource that maps to 11 but carries no usable filter data falls back to id 0.
                if (id == 11 && (data.getFilterData() == null ||
                        data.getFilterData().length < 1 || data.getFilterData()[0] == null
                        || data.getFilterData()[0].getRes() == null)) {
                    id = 0;
                }
                // For id 0 the data is set before the switch; for other ids the switch comes first
                // and the data follows.
                if (id == 0) {
                    colorFilterGroup.setFilterData(data);
                    colorFilterGroup.changeFilterById(id);
                } else {
                    colorFilterGroup.changeFilterById(id);
                    colorFilterGroup.setFilterData(data);
                }
            }

            if (null != data.getSpecialEffectData()) {
                AbstractFilter abstractFilter = getFilter(11);
                if (abstractFilter instanceof SpecialEffectFilter) {
                    // The effect slot reports whether it accepted the data, and that result
                    // becomes the enable flag.
                    specialEffectEnabled = ((SpecialEffectFilter) abstractFilter).setSpecialEffectData(data.getSpecialEffectData());
                }
            } else {
                specialEffectEnabled = false;
            }
        }
    }

    @Override
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        super.onUserModeChanged(mode);
        if (beautyFilterGroup != null) {
            if (isStyleMode()) {
                setFilterEnabled(4, true);
                beautyFilterGroup.changeFilterById(5);
            } else {
                setFilterEnabled(4, false);
                beautyFilterGroup.changeFilterById(4);
            }
        }
    }

    public void setFilterResAlpha(int alpha) {
        if (colorFilterGroup != null) {
            colorFilterGroup.setFilterResAlpha(alpha);
        }
    }

    /**
     * Applies only when slot 1 holds a SkinLevelFilter.
     */
    public void setSkinLevel(float strengthFactor) {
        AbstractFilter filter = getFilter(1);
        if (filter instanceof SkinLevelFilter) {
            ((SkinLevelFilter) filter).setStrengthFactor(strengthFactor);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void release(boolean fullRelease) {
        context = null;
        identityMatrix = null;
        textureMatrix = null;
        currentFilterId = null;
        nextFilterId = null;
        currentFilter = null;
        nextFilter = null;
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.releaseProgram();
                }
            }
            filterMap.clear();
            filterMap = null;
        }
        if (cameraFilterGroup != null) {
            cameraFilterGroup.release(fullRelease);
            cameraFilterGroup = null;
        }
        if (beautyFilterGroup != null) {
            beautyFilterGroup.release(fullRelease);
            beautyFilterGroup = null;
        }
        if (colorFilterGroup != null) {
            colorFilterGroup.release(fullRelease);
            colorFilterGroup = null;
        }
        if (specialEffectsFilterGroup != null) {
            specialEffectsFilterGroup.release(fullRelease);
            specialEffectsFilterGroup = null;
        }
        if (compositeFilterGroup != null) {
            compositeFilterGroup.release(fullRelease);
            compositeFilterGroup = null;
        }
        if (shapeFilterGroup != null) {
            shapeFilterGroup.release(fullRelease);
            shapeFilterGroup = null;
        }
        if (makeUpFilterGroup != null) {
            makeUpFilterGroup.release(fullRelease);
            makeUpFilterGroup = null;
        }
        if (beautifyFilterGroup != null) {
            beautifyFilterGroup.release(fullRelease);
            beautifyFilterGroup = null;
        }
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
        if (beautyFramebuffer != null) {
            beautyFramebuffer.destroy();
            beautyFramebuffer = null;
        }
        hasFramebuffer = false;

        beautyData = null;
        shapeData = null;
        beautyMakeUpsData = null;

        FaceDataHelper.getInstance().clearAll();
    }

    /**
     * Only a real change sets filterChanged, so repeated calls with the same value do not force a
     * parameter push.
     */
    public void setSmoothEnabled(boolean smoothLow) {
        if (this.smoothLow != smoothLow) {
            this.smoothLow = smoothLow;
            filterChanged = true;
        }
    }

    /**
     * Maps a resource id to a color-group id: 1066300 to 1066309 map to 1 to 10 (1066303 gives 4),
     * 2000000 maps to itself, and 0 and every other value map to 11.
     */
    private int getFilterId(int id) {
        if (id == 0) {
            return 11;
        } else if (id >= 1066300 && id <= 1066309) {
            return id - 1066299;
        } else if (id == 2000000) {
            return id;
        } else {
            return 11;
        }
    }

    @Override
    public void setDrawType(boolean b) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            filter.setDrawType(b);
        }
        drawTypeEnabled = b;
    }

    /**
     * Written by setSmoothEnabled and consumed on the render path, hence volatile.
     */
    private volatile boolean filterChanged = false;

    public void setRecordMirror2(int mirror) {
        AbstractFilter filter = getFilter(14);
        // Slot 14 is cast to DisplayFilter here; the mirror goes in the first argument and the
        // second stays 0.
        if (filter != null) {
            ((DisplayFilter) filter).setRecordMirror(mirror, 0);
        }
    }

    // Stand-in for the old camera page's renderer switches (the camera fix's preview degree,
    // stickers, the liquefy blur): they are kept, and this renderer draws none of them.
    private int previewDegree;
    private boolean previewFront, stickerEnabled, liquefyingEnabled;

    public void setPreviewDegree(int degree, boolean front) {
        previewDegree = degree;
        previewFront = front;
    }

    public void setStickerEnable(boolean enable) {
        stickerEnabled = enable;
    }

    public void setLiquefyingEnable(boolean enable) {
        liquefyingEnabled = enable;
    }

    public void setFaceRectEnable2(boolean enable) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setFaceRectEnable(enable);
        }
    }

    public void setWaterMarkEnable2(boolean enable) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setWaterMarkEnable(enable);
        }
    }

    public void setWaterMarkRes2(IWaterMarkRes data) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setWaterMarkRes(data);
        }
    }

    public void setWaterMarkOrientation(int orientation) {
        AbstractFilter filter = getFilter(14);
        // Orientations 0 and 180 pass 0 as the second mirror argument, while 90 and 270 pass 1; −1
        // leaves the first argument for the filter to interpret.
        if (filter != null) {
            ((DisplayFilter) filter).setWaterMarkOrientation(orientation);
            ((DisplayFilter) filter).setRecordMirror(-1, orientation % 180 == 0 ? 0 : 1);
        }
    }


    @Override
    public void stop() {
        // 创建摄像头滤镜组、美颜滤镜组、调色滤镜组
        AbstractFilter filter = null;
        if (cameraFilterGroup == null) {
            try {
                cameraFilterGroup = new CameraFilterGroup(context);
                cameraFilterGroup.changeFilterById(isRunningFlag ? 2 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                cameraFilterGroup = null;
            }
        }

        // 添加磨皮、美白滤镜
        if (beautyFilterGroup == null) {
            try {
                beautyFilterGroup = new BeautyFilterGroup(context);
                onUserModeChanged(appUserMode);
            } catch (Exception e) {
                e.printStackTrace();
                beautyFilterGroup = null;
            }
        }

        // 锐化滤镜
        filter = getFilter(3);
        if (filter == null) {
            try {
                filter = new BeautySharpFilter(context);
                putFilter(3, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 添加美牙（口红）滤镜
        if (makeUpFilterGroup == null) {
            try {
                makeUpFilterGroup = new MakeUpFilterGroup(context);
                // The makeup group supplies the mouth filter that goes into slot 5.
                filter = makeUpFilterGroup.preInitFilter(7);
            } catch (RuntimeException e) {
                e.printStackTrace();
                makeUpFilterGroup = null;
                filter = null;
            }
            if (filter != null) {
                putFilter(5, filter);
            }
        }
        // 美型美妆滤镜
        initBeautifyFilter();

        initSkinColorFilter();

        // 添加颜色滤镜
        if (colorFilterGroup == null) {
            try {
                colorFilterGroup = new ColorFilterGroup(context);
            } catch (Exception e) {
                e.printStackTrace();
                colorFilterGroup = null;
            }
        }

        if (compositeFilterGroup == null) {
            try {
                compositeFilterGroup = new CompositeFilterGroup(context);
            } catch (Exception e) {
                e.printStackTrace();
                compositeFilterGroup = null;
            }
        }

        // 特效滤镜
        filter = getFilter(11);
        if (filter == null) {
            try {
                filter = new SpecialEffectFilter(context);
                putFilter(11, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filter != null) {
                if (specialEffectsFilterGroup == null) {
                    // The special-effects group is created only together with a new slot 11, so an
                    // existing slot keeps its group.
                    filter.setFilterGroups(specialEffectsFilterGroup = new SpecialEffectsFilterGroup(context));
                }
            }
        }

        // 卡通滤镜
        filter = getFilter(12);
        if (filter == null) {
            try {
                filter = new CartoonFilter(context);
                putFilter(12, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 圆形模糊
        initCircleBlurFilter();

        // 人脸点阵测试
        filter = getFilter(13);
        // The face-point slot is built only when the debug checks from the constructor passed.
        if (faceTrackingFilterEnabled && filter == null) {
            try {
                filter = new FacePointFilter280(context);
                putFilter(13, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        filter = getFilter(1);
        if (filter == null) {
            try {
                filter = new SkinLevelFilter(context);
                putFilter(1, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 录屏滤镜
        filter = getFilter(14);
        if (filter == null) {
            try {
                filter = new com.elnenor.gl.filter.DisplayFilter(context);
                putFilter(14, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This flag gates the circle-blur slot 9 in renderFilters.
     */
    public void setTeethEnable(boolean enable) {
        teethEnabled = enable;
    }

    /**
     * lipMakeUp is recomputed only when slot 6 holds a BeautifyFilterV3; otherwise it keeps its
     * previous value unless the data is null.
     */
    public void setBeautyMakeUpsData(IBeautyMakeUpsData data) {
        beautyMakeUpsData = data;
        if (data == null) {
            lipMakeUp = false;
        } else {
            AbstractFilter filter = getFilter(6);
            if (filter instanceof BeautifyFilterV3) {
                BeautifyFilterV3 beautifyFilterV3 = (BeautifyFilterV3) filter;
                beautifyFilterV3.setMakeUpsData(beautyMakeUpsData);
                if (beautyMakeUpsData.getLipData() != null && beautyMakeUpsData.getLipData().getLipRes() != null
                        && data.getLipData().getLipAlpha() != 0) {
                    lipMakeUp = true;
                } else {
                    lipMakeUp = false;
                }
            }
        }
    }

    @Override
    public boolean post(Runnable r) {
        GLES20.glViewport(viewportRect.left, viewportRect.top, viewportRect.right, viewportRect.bottom);
        if (framebuffer == null) {
            GLES20.glClearColor(1.0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return true;
        }

        IFilter filter = getFilter(14);
        if (filter != null) {
            int lastTextureId = framebuffer.getCurrentTextureId();
            GLFramebuffer customFramebuffer = new GLFramebuffer(viewWidth, viewHeight);
            customFramebuffer.bind(true);
            filter.onDraw(identityMatrix, drawable2d.getVertexArray(),
                    0, drawable2d.getVertexCount(), drawable2d.getCoordsPerVertex(),
                    drawable2d.getVertexStride(), identityMatrix,
                    drawable2d.getTexCoordArray(), lastTextureId, drawable2d.getTexCoordStride());
            if (r != null) {
                r.run();
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            customFramebuffer.destroy();
        }
        return true;
    }

    @Override
    public void flush() {
        // Asks every slot filter to load its next texture.
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.loadNextTexture(true);
                }
            }
        }
    }

    public void setRatioAndOrientation(float ratio, int orientation, int upCut) {
        if (colorFilterGroup != null) {
            colorFilterGroup.setRatioAndOrientation(ratio, orientation, upCut);
        }
        if (circleBlurFilter != null) {
            circleBlurFilter.setOrientation(orientation);
        }
        AbstractFilter filter = getFilter(11);
        if (filter != null) {
            ((SpecialEffectFilter) filter).setUpCut(upCut);
        }
    }

    public void setEffectRatio(float ratio) {
        AbstractFilter filter = getFilter(11);
        if (filter instanceof SpecialEffectFilter) {
            ((SpecialEffectFilter) filter).setRatio(ratio);
        }
    }

    public void refreshViewport() {
        // A preview running below full scale is reset to scale 1, and its framebuffers are
        // recreated at the full view size.
        if (renderScale < 1.0f) {
            // 预览窗口要全尺寸
            setZoom(viewWidth, viewHeight, 1);
            start();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Raw preview bytes go only to the camera group, whose filter can take over slot 0 when it
        // switches to its YUV input.
        if (cameraFilterGroup != null) {
            cameraFilterGroup.updatePreviewFrame(data, width, height);
        }
    }

    public void setVideoSize(int width, int height, int rotation, boolean faceRect) {
        // faceRect is stored even when the size is rejected or unchanged.
        faceRectEnabled = faceRect;
        if (width <= 0 || height <= 0 || (width == videoWidth && height == videoHeight && rotation == videoRotation)) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        videoRotation = rotation;
        updateViewport(rotation, faceRectEnabled, viewWidth, viewHeight, width, height);
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            // Positions the recording watermark. Example: a 1080x1920 view with a 720x960 video
            // (ratio 1.333) and rotation 100 gives y = 1920 − 100 − 1440 = 380; with rotation 0 or
            // less, y is 0.
            float ratio = videoHeight * 1.0f / videoWidth;
            float y;
            if (rotation > 0) {
                y = viewHeight - rotation - viewWidth * (videoHeight * 1.0f / videoWidth);
            } else {
                y = 0;
            }
            ((DisplayFilter) filter).setVideoWaterMarkOffset(ratio, rotation, y);
        }
    }

}
