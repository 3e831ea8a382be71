package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.easing.Tweener;

import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.camera21.R;
import com.elnenor.edit.widget.face.FaceFeatureCache;

import java.util.ArrayList;

/**
 * Portrait beauty view (version 3).
 * <p>
 * Extends {@link BeautyViewExV2} with a sprite layer: one sprite is drawn for
 * each facial point (contour, eyebrows, eyes, cheeks, lips, nose) and the user
 * can drag the sprites to correct the detected points.
 * <p>
 * Touch behaviour:
 * <ul>
 *   <li><b>Group mode</b> — when a touch lands on a sprite of the region given by
 *       {@link #showFlags}, all sprites of that region move together.</li>
 *   <li><b>Part mode</b> — only the sprite nearest to the touch point is moved.</li>
 * </ul>
 * <p>
 * Coordinate conventions:
 * <ul>
 *   <li>Normalised coordinates (0–1): relative image dimensions</li>
 *   <li>Logic coordinates: pre-transform bitmap pixel space</li>
 *   <li>Screen coordinates: post-transform display/pixel space</li>
 * </ul>
 *
 * @see BeautyViewExV2
 * @see PortraitState
 * @see FaceFeatureCache
 */
public class BeautyViewExV3 extends BeautyViewExV2 {

    /**
     * Callback receiving preview-bitmap updates and touch-interaction events.
     */
    public interface PreviewCallback extends OnFaceSelectListener {

        /**
         * A new preview bitmap has been generated and should be displayed.
         *
         * @param previewBitmap the preview bitmap, or null to hide the preview
         * @param previewX      horizontal draw position for the preview window
         * @param previewY      vertical draw position for the preview window
         */
        void onPreviewUpdate(Bitmap previewBitmap, float previewX, float previewY);

        /** Called on touch up after a contour sprite has been touched. */
        void onPartReleased();

        /** Called on touch up after a makeup sprite or group has been touched. */
        void onGroupReleased();
    }

    // ======================== Resource ID arrays ========================

    /** Drawable resource IDs for the contour sprites. */
    public int[] contourResIds;
    /** Drawable resource IDs for the eyebrow sprites. */
    public int[] eyebrowResIds;
    /** Drawable resource IDs for the eye sprites. */
    public int[] eyeResIds;
    /** Drawable resource IDs for the cheek sprites. */
    public int[] cheekResIds;
    /** Drawable resource IDs for the lip sprites. */
    public int[] lipResIds;
    /** Drawable resource IDs for the nose sprites. */
    public int[] noseResIds;

    // ======================== Preview bitmap ========================

    /** Output bitmap used for the preview window. */
    protected Bitmap maskBitmap;
    /** Canvas wrapping {@link #maskBitmap}. */
    protected Canvas maskCanvas;
    /** Temporary off-screen bitmap for compositing preview content before clipping. */
    protected Bitmap layerBitmap;
    /** Canvas wrapping {@link #layerBitmap}. */
    protected Canvas layerCanvas;

    // ======================== Layout constants ========================

    /** Maximum distance (px) between a touch and a sprite centre for a hit. */
    public int handleRadius;
    /** Half the side length (px) of the preview bitmap. */
    protected int previewSize;
    /** Horizontal position of the preview window on screen. */
    protected int previewX;
    /** Vertical position of the preview window on screen. */
    protected int previewY;
    /** Inset (px) of the mask rect inside the preview bitmap. */
    protected int maskInset;
    /** General padding (px). */
    protected int padding;

    // ======================== State flags ========================

    /** Bitmask of the regions whose sprites can be touched. */
    public int touchFlags;
    /** Bitmask of the regions whose sprites are shown. */
    public int showFlags;
    /** Region flag of the group touched last in group mode. */
    protected int selectedFlag;
    /** When {@code true}, all sprites of the selected region move together. */
    public boolean groupMode = false;
    /** Set once the preview has been drawn; the dragged sprite is then left out of the preview layer. */
    public boolean maskReady = false;
    /** When {@code true}, sprite positions should be re-synced from {@link FaceFeatureCache}. */
    public boolean needsRefresh = true;
    /** Set when a contour sprite has been touched in the current gesture. */
    protected boolean partTouched = false;
    /** Set when a makeup sprite or group has been touched in the current gesture. */
    protected boolean groupTouched = false;

    // ======================== Sprite collections ========================

    /** Sprites belonging to the currently selected group (for group-drag mode). */
    public ArrayList<PortraitState> groupParts = new ArrayList<PortraitState>();
    /** Sprites for the face contour. */
    protected ArrayList<PortraitState> contourSprites = new ArrayList<PortraitState>();
    /** Sprites for the left eyebrow. */
    protected ArrayList<PortraitState> eyebrowLSprites = new ArrayList<PortraitState>();
    /** Sprites for the right eyebrow. */
    protected ArrayList<PortraitState> eyebrowRSprites = new ArrayList<PortraitState>();
    /** Sprites for the left eye. */
    protected ArrayList<PortraitState> eyeLSprites = new ArrayList<PortraitState>();
    /** Sprites for the right eye. */
    protected ArrayList<PortraitState> eyeRSprites = new ArrayList<PortraitState>();
    /** Sprites for the lips. */
    protected ArrayList<PortraitState> lipSprites = new ArrayList<PortraitState>();
    /** Sprites for the cheeks. */
    protected ArrayList<PortraitState> cheekSprites = new ArrayList<PortraitState>();
    /** Sprites for the nose. */
    protected ArrayList<PortraitState> noseSprites = new ArrayList<PortraitState>();

    // ======================== Face-feature data (normalised 0–1) ========================

    /** Saved copy of the face rect of the selected face. */
    private float[] faceRect;
    /** Saved copy of the makeup features of the selected face. */
    private float[] makeupFeatures;
    /** Saved copy of the contour points of the selected face. */
    private float[] contourPoints;
    /** Saved copy of the eyebrow points of the selected face. */
    private float[] eyebrowPoints;
    /** Saved copy of the eye points of the selected face. */
    private float[] eyePoints;
    /** Saved copy of the cheek points of the selected face. */
    private float[] cheekPoints;
    /** Saved copy of the lip points of the selected face. */
    private float[] lipPoints;

    // ======================== Paint & filter ========================

    /** Anti-aliasing draw filter applied to all off-screen canvases. */
    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // ======================== Private helpers ========================

    /** Optional listener that receives preview and touch events. */
    private PreviewCallback callback;
    /** Reusable buffer for the four points used in {@link #updateRotations()}. */
    private float[] pointBuffer = new float[4 * 2];

    public BeautyViewExV3(Context context) {
        super(context);
    }

    // ======================== Sprite ↔ face data sync ========================

    /**
     * Copies landmark point coordinates from the face-feature arrays into
     * the matching sprites' translateX/Y fields (and triggers rotation update).
     * Called while drawing when {@link #needsRefresh} is {@code true}.
     */
    public void syncSpritesFromFace() {
        //脸型轮廓
        if (FaceFeatureCache.faceRects != null && contourSprites != null && contourSprites.size() > 0) {
            mapPointsToSprites(FaceFeatureCache.faceRects[selectedIndex], 0, contourSprites);
        }

        //眉毛
        if (FaceFeatureCache.contourPoints != null) {
            if (eyebrowLSprites != null && eyebrowLSprites.size() > 0) {
                mapPointsToSprites(FaceFeatureCache.contourPoints[selectedIndex], 0, eyebrowLSprites);
            }
            if (eyebrowRSprites != null && eyebrowRSprites.size() > 0) {
                // The right eyebrow starts at float 8, after four points of the left one;
                // zoomToShowPart reads 16 floats for both eyebrows.
                mapPointsToSprites(FaceFeatureCache.contourPoints[selectedIndex], 2 * 4, eyebrowRSprites);
            }
        }

        //眼睛
        if (FaceFeatureCache.browPoints != null) {
            if (eyeLSprites != null && eyeLSprites.size() > 0) {
                mapPointsToSprites(FaceFeatureCache.browPoints[selectedIndex], 0, eyeLSprites);
            }
            if (eyeRSprites != null && eyeRSprites.size() > 0) {
                // The right eye starts at float 10, after five points of the left eye;
                // zoomToShowPart reads 20 floats for both eyes.
                mapPointsToSprites(FaceFeatureCache.browPoints[selectedIndex], 2 * 5, eyeRSprites);
            }
        }

        //腮红
        if (FaceFeatureCache.eyeRects != null && cheekSprites != null && cheekSprites.size() > 0) {
            // The first two cheek sprites come from eyeRects and the third, when there are exactly
            // three, from lipFeatures[0..1].
            mapEyePointsToSprites(FaceFeatureCache.eyeRects[selectedIndex],
                    FaceFeatureCache.lipFeatures[selectedIndex], 0, cheekSprites);
        }

        //唇妆
        if (FaceFeatureCache.landmarks != null && lipSprites != null && lipSprites.size() > 0) {
            mapPointsToSprites(FaceFeatureCache.landmarks[selectedIndex], 0, lipSprites);
        }

        //鼻妆
        if (FaceFeatureCache.noseFeatures != null && noseSprites != null && noseSprites.size() > 0) {
            mapPointsToSprites(FaceFeatureCache.noseFeatures[selectedIndex], 0, noseSprites);
        }

        // Eye angles derive from sprite positions, so they are recomputed after every resync.
        updateRotations();
    }

    /**
     * Writes the current sprite positions back into the face-feature arrays,
     * called after a user drag gesture ends.
     */
    public void applySpritesToFace() {
        // Contour
        if (FaceFeatureCache.faceRects != null && contourSprites != null) {
            // Mirrors syncSpritesFromFace with the same arrays and offsets, so the sprites and the
            // cache stay index-aligned.
            exportSpritePoints(contourSprites, FaceFeatureCache.faceRects[selectedIndex], 0);
        }

        // Eyebrows
        if (FaceFeatureCache.contourPoints != null) {
            if (eyebrowLSprites != null) {
                exportSpritePoints(eyebrowLSprites, FaceFeatureCache.contourPoints[selectedIndex], 0);
            }
            if (eyebrowRSprites != null) {
                exportSpritePoints(eyebrowRSprites, FaceFeatureCache.contourPoints[selectedIndex], 2 * 4);
            }
        }

        // Eyes
        if (FaceFeatureCache.browPoints != null) {
            if (eyeLSprites != null) {
                exportSpritePoints(eyeLSprites, FaceFeatureCache.browPoints[selectedIndex], 0);
            }
            if (eyeRSprites != null) {
                exportSpritePoints(eyeRSprites, FaceFeatureCache.browPoints[selectedIndex], 2 * 5);
            }
        }

        // Cheeks
        if (FaceFeatureCache.eyeRects != null && cheekSprites != null) {
            // Two cheek sprites write only into eyeRects; three sprites send the third to
            // lipFeatures. Any other count writes nothing.
            if (cheekSprites.size() == 2) {
                exportSpritePoints(cheekSprites, FaceFeatureCache.eyeRects[selectedIndex], 0);
            } else if (cheekSprites.size() == 3) {
                exportEyePoints(cheekSprites, FaceFeatureCache.eyeRects[selectedIndex],
                        FaceFeatureCache.lipFeatures[selectedIndex], 0);
            }
        }

        // Lips
        if (FaceFeatureCache.landmarks != null && lipSprites != null) {
            exportSpritePoints(lipSprites, FaceFeatureCache.landmarks[selectedIndex], 0);
        }

        // Nose
        if (FaceFeatureCache.noseFeatures != null && noseSprites != null) {
            exportSpritePoints(noseSprites, FaceFeatureCache.noseFeatures[selectedIndex], 0);
        }
    }

    // ======================== Face-feature data loading ========================

    /**
     * Copies the cached face-feature arrays of {@link #selectedIndex} into
     * private fields, so they can later be written back by {@link #saveFaceData()}.
     */
    public void loadFaceData() {
        // -1 means no face is selected; indexing the cache with it would throw.
        if (selectedIndex == -1) {
            return;
        }
        if (FaceFeatureCache.faceRects != null && null != FaceFeatureCache.faceRects[selectedIndex]) {
            // A copy is kept because applySpritesToFace writes into the cached arrays in place;
            // without it there would be nothing to restore in saveFaceData.
            contourPoints = FaceFeatureCache.faceRects[selectedIndex].clone();
        }
        if (FaceFeatureCache.contourPoints != null && null != FaceFeatureCache.contourPoints[selectedIndex]) {
            eyebrowPoints = FaceFeatureCache.contourPoints[selectedIndex].clone();
        }
        if (FaceFeatureCache.browPoints != null && null != FaceFeatureCache.browPoints[selectedIndex]) {
            eyePoints = FaceFeatureCache.browPoints[selectedIndex].clone();
        }
        if (FaceFeatureCache.eyeRects != null && null != FaceFeatureCache.eyeRects[selectedIndex]) {
            cheekPoints = FaceFeatureCache.eyeRects[selectedIndex].clone();
        }
        if (FaceFeatureCache.landmarks != null && null != FaceFeatureCache.landmarks[selectedIndex]) {
            lipPoints = FaceFeatureCache.landmarks[selectedIndex].clone();
        }
        if (null != FaceFeatureCache.faces && null != FaceFeatureCache.faces[selectedIndex]) {
            faceRect = FaceFeatureCache.faces[selectedIndex].getFaceRect().clone();
        }
        if (null != FaceFeatureCache.faces && null != FaceFeatureCache.faces[selectedIndex]) {
            makeupFeatures = FaceFeatureCache.faces[selectedIndex].getMakeUpFeatures().clone();
        }
    }

    /**
     * Writes the copies taken by {@link #loadFaceData()} back to the cache.
     * No-op if no face is currently selected.
     */
    public void saveFaceData() {
        if (selectedIndex == -1) {
            return;
        }
        if (contourPoints != null) {
            // From here on the cache and the field share one array, so later in-place writes by
            // applySpritesToFace also change the field, and a second call writes those edits
            // rather than the original snapshot.
            FaceFeatureCache.faceRects[selectedIndex] = contourPoints;
        }
        if (eyebrowPoints != null) {
            FaceFeatureCache.contourPoints[selectedIndex] = eyebrowPoints;
        }
        if (eyePoints != null) {
            FaceFeatureCache.browPoints[selectedIndex] = eyePoints;
        }
        if (cheekPoints != null) {
            FaceFeatureCache.eyeRects[selectedIndex] = cheekPoints;
        }
        if (lipPoints != null) {
            FaceFeatureCache.landmarks[selectedIndex] = lipPoints;
        }
        if (faceRect != null) {
            FaceFeatureCache.faces[selectedIndex].setFaceRect(faceRect);
        }
        if (null != FaceFeatureCache.faces) {
            FaceFeatureCache.faces[selectedIndex].setMakeUpFeatures(makeupFeatures);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == 4 || mode == 8) {
            canvas.save();
            canvas.translate(originX, originY);

            // needsRefresh is false during a sprite drag, so the cache does not overwrite the
            // position being moved.
            if (needsRefresh) {
                syncSpritesFromFace();
            }
            drawSprites(canvas);
            canvas.restore();
            // Called every frame in these modes; it returns at once unless a single sprite is
            // being dragged.
            drawCurrentMask(currentState);
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        if (mode == 4 || mode == 8) {
            // partTouched and groupTouched are cleared only in onTouchUp when a callback is set;
            // without one they stay set and every later touch-down writes the sprites back again.
            if (groupTouched || partTouched) {//此前若有选择则保存已经改变的脸型和对应地方的属性
                applySpritesToFace();
                FaceFeatureCache.writeBackFeatures();
            }
        }
        needsRefresh = true;
        super.onTouchDown(event);
        if (callback != null) {
            // A null bitmap hides the preview window.
            callback.onPreviewUpdate(null, 0, 0);
        }
    }

    /**
     * Dispatches touch events depending on the active mode:
     * <ul>
     *   <li>Mode 8 — touches on the face contour sprites.</li>
     *   <li>Mode 4 — touches on eyebrow / eye / lip / cheek / nose sprites
     *       (group or individual based on {@link #groupMode}).</li>
     *   <li>All other modes — delegated to {@link BeautyViewExV2}.</li>
     * </ul>
     */
    @Override
    protected void onTouchStart(MotionEvent event) {
        prepareTouch();
        // isTap stays true until onTouchMove sees the finger travel past touchSlop.
        isTap = true;
        switch (mode) {
            case 4: {
                // The combined list is built in a fixed order: bit 8 eyebrows, 4 eyes, 0x20
                // cheeks, 0x10 lips, 0x40 nose. The index found below refers to this list, not to
                // the per-region lists, and on equal distances the earlier region wins.
                ArrayList<PortraitState> sprites = new ArrayList<PortraitState>();
                int index;
                if ((touchFlags & 8) != 0) {
                    sprites.addAll(eyebrowLSprites);
                    sprites.addAll(eyebrowRSprites);
                }
                if ((touchFlags & 4) != 0) {
                    sprites.addAll(eyeLSprites);
                    sprites.addAll(eyeRSprites);
                }
                if ((touchFlags & 0x20) != 0) {
                    sprites.addAll(cheekSprites);
                }
                if ((touchFlags & 0x10) != 0) {
                    sprites.addAll(lipSprites);
                }
                if ((touchFlags & 0x40) != 0) {
                    sprites.addAll(noseSprites);
                }
                index = findNearestSprite(sprites, downX, downY, handleRadius);
                if (index >= 0) {
                    if (groupMode) {
                        // In group mode currentState is set to savedState; onTouchMove treats that
                        // value as "move groupParts together" rather than as a sprite.
                        currentState = savedState;
                        groupParts.clear();
                        // Keeps onDraw from resyncing the sprites from the cache while they are
                        // being dragged, which would snap them back.
                        needsRefresh = false;
                        // The type must not be null: a cheek sprite at index 3 or above maps to
                        // null, and switching on a null enum throws NullPointerException.
                        switch (getMakeupType(sprites.get(index))) {
                            case EYEBROW_L: {
                                selectedFlag = 8;
                                groupParts.addAll(eyebrowLSprites);
                                break;
                            }
                            case EYEBROW_R: {
                                selectedFlag = 8;
                                groupParts.addAll(eyebrowRSprites);
                                break;
                            }
                            case EYE_L: {
                                selectedFlag = 4;
                                groupParts.addAll(eyeLSprites);
                                break;
                            }
                            case EYE_R: {
                                selectedFlag = 4;
                                groupParts.addAll(eyeRSprites);
                                break;
                            }
                            case LIP: {
                                selectedFlag = 16;
                                groupParts.addAll(lipSprites);
                                break;
                            }
                            case CHEEK_L:
                            case CHEEK_R: {
                                selectedFlag = 32;
                                groupParts.addAll(cheekSprites);
                                break;
                            }
                            case NOSE_l: {
                                selectedFlag = 64;
                                groupParts.addAll(noseSprites);
                                break;
                            }
                        }
                        groupTouched = true;
                        // selectedFlag is compared to the whole showFlags value, so when more than
                        // one bit is set no group ever matches. A touch on a sprite of a group
                        // that is not shown falls back to panning the image and resyncs all
                        // sprites.
                        if (selectedFlag != showFlags) {//点击了不同组下的精灵
                            //暂时不做修改
                            groupTouched = false;
                            currentState = imageState;
                            needsRefresh = true;
                            groupParts.clear();
                        }
                    } else {
                        // Part mode sets groupTouched, not partTouched, so release reports
                        // onGroupReleased.
                        groupTouched = true;
                        currentState = sprites.get(index);
                        needsRefresh = false;
                        updatePreviewPosition(downX, downY);
                    }
                } else {
                    currentState = imageState;
                    needsRefresh = true;
                }
                // imageState is passed on a miss, so the same call starts a pan of the whole
                // image.
                beginDrag(currentState, downX, downY);
                invalidate();
            }
            break;
            case 8: {
                int index = -1;
                // Contour sprites are touchable only with bit 2 set; otherwise index stays -1 and
                // the touch pans the image.
                if ((touchFlags & 2) != 0) {
                    index = findNearestSprite(contourSprites, downX, downY, handleRadius);
                }
                if (index >= 0) {
                    // partTouched makes release report onPartReleased.
                    partTouched = true;
                    currentState = contourSprites.get(index);
                    needsRefresh = false;
                    updatePreviewPosition(downX, downY);
                    invalidate();
                } else {
                    currentState = imageState;
                    needsRefresh = true;
                }
                beginDrag(currentState, downX, downY);
            }
            break;
            default: {
                super.onTouchStart(event);
            }
            break;
        }
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        if (mode == 8 || mode == 4) {
            if (currentState == savedState) {
                if (groupMode && groupParts.size() > 0) {//精灵图一组精灵都移动
                    moveGroup(groupParts, event.getX(), event.getY());
                } else if (groupMode && currentState == imageState) {
                    restoreTransform(currentState, event.getX(), event.getY());
                    invalidate();
                    return;
                }
            } else {
                if (currentState == imageState) {
                    restoreTransform(currentState, event.getX(), event.getY());
                    invalidate();
                    return;
                } else {
                    //移动一个精灵图
                    moveSprite(currentState, event.getX(), event.getY());
                    updatePreviewPosition(event.getX(), event.getY());
                    // 边界处理
                    RectF showRect = getCurImgShowRect();
                    if (currentState instanceof PortraitState) {
                        PortraitState sprite = (PortraitState) currentState;
                        // 计算精灵在屏幕上的中心点
                        PointF center = new PointF(sprite.translateX, sprite.translateY);
                        center.x += sprite.pivotX;//获取精灵在视图中的中心位置
                        center.y += sprite.pivotY;

                        // 边界限制
                        if (center.x < showRect.left) {
                            center.x = showRect.left;
                        } else if (center.x > showRect.right) {
                            center.x = showRect.right;
                        }
                        if (center.y < showRect.top) {
                            center.y = showRect.top;
                        } else if (center.y > showRect.bottom) {
                            center.y = showRect.bottom;
                        }
                        // 更新精灵新位置
                        center.x -= sprite.pivotX;
                        center.y -= sprite.pivotY;
                        sprite.translateX = center.x;
                        sprite.translateY = center.y;
                        currentState = sprite;
                    }
                    // Dragging an eye point changes the eye's tilt, so the angles are refreshed on
                    // each move.
                    updateRotations();
                }
            }

            invalidate();

            // Measured from the down point, so once cleared isTap stays false for the rest of the
            // gesture.
            if (MathUtils2.distance(downX - event.getX(), downY - event.getY()) > touchSlop) {
                isTap = false;
            }
            return;
        }
        super.onTouchMove(event);
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        if (mode == 4 || mode == 8) {
            if (groupTouched || partTouched) {//若已经选择了具体位置，则让该位置上的数据应用
                applySpritesToFace();
                FaceFeatureCache.writeBackFeatures();
            }
        }
        needsRefresh = true;
        super.onTouchUp(event);
        if (callback != null) {
            // The touch flags are reset only here, and only when a callback is set.
            if (partTouched) {
                callback.onPartReleased();
                partTouched = false;
            }
            if (groupTouched) {
                callback.onGroupReleased();
                groupTouched = false;
            }
            callback.onPreviewUpdate(null, 0, 0);
        }
    }

    // ======================== Mode switching helpers ========================

    /**
     * Animates the image back to its original show size.
     */
    public void resetZoom() {
        removeCallbacks(zoomRunnable);

        RectF showRect = getCurImgShowRect();
        RectF orgShowRect = getOrgImgShowRect();
        // Ratio that returns to the original size: an original show width of 800 and a current one
        // of 1600 give 0.5.
        targetScale = orgShowRect.width() / showRect.width();

        startZoomAnim(imageState, 0, 1, 500, 258);
        animateFit();
    }

    /** Adds a touch-position flag to {@link #touchFlags} (bitmask OR). */
    public void setCanTouchPosFlags(int posFlags) {
        // Bits only accumulate; assign the field directly to remove a region.
        touchFlags |= posFlags;
    }

    /** Adds a show-position flag to {@link #showFlags} (bitmask OR). */
    public void setShowPosFlag(int posFlags) {
        // Bits only accumulate, while zoomToShowPart and group mode compare the whole value, so
        // combined bits turn both off.
        showFlags |= posFlags;
    }

    /**
     * Zooms to the face region selected by {@link #showFlags}:
     * <ul>
     *   <li>2 — contour points ×2</li>
     *   <li>4 — eye points ×1.2</li>
     *   <li>8 — eyebrow points ×1.2</li>
     *   <li>16 — lip points ×1.2</li>
     *   <li>32 — contour + cheek points ×2.5</li>
     *   <li>64 — contour + nose points ×2.5</li>
     * </ul>
     */
    public void zoomToShowPart() {
        needsRefresh = true;
        RectF rect = null;

        // Switches on the exact value; combined flags match no case, rect stays null and nothing
        // zooms.
        switch (showFlags) {
            case 2: {
                if (FaceFeatureCache.faceRects != null) {
                    // Six floats are the first three contour points.
                    rect = getPointsRect(FaceFeatureCache.faceRects[selectedIndex], 0, 3 * 2);
                    scaleRect(rect, 2.0f);
                    rect = mapRectToScreen(rect);
                }
            }
            break;
            case 4: {
                if (FaceFeatureCache.browPoints != null) {
                    rect = getPointsRect(FaceFeatureCache.browPoints[selectedIndex], 0, 5 * 4);
                    scaleRect(rect, 1.2f);
                    rect = mapRectToScreen(rect);
                }
            }
            break;
            case 8: {
                if (FaceFeatureCache.contourPoints != null) {
                    rect = getPointsRect(FaceFeatureCache.contourPoints[selectedIndex], 0, 2 * 8);
                    scaleRect(rect, 1.2f);
                    rect = mapRectToScreen(rect);
                }
            }
            break;
            case 16: {
                if (FaceFeatureCache.landmarks != null) {
                    rect = getPointsRect(FaceFeatureCache.landmarks[selectedIndex], 0, 16 * 2);
                    scaleRect(rect, 1.2f);
                    rect = mapRectToScreen(rect);
                }
            }
            break;
            case 32: {//腮红
                if (FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects[selectedIndex] != null
                        && FaceFeatureCache.eyeRects != null && FaceFeatureCache.eyeRects[selectedIndex] != null) {
                    // Ten floats: three contour points plus two cheek points, whose joint bounds
                    // are widened 2.5 times.
                    float[] eyes = new float[3 * 2 + 2 * 2];
                    for (int i = 0; i < 3 * 2; i++) {
                        eyes[i] = FaceFeatureCache.faceRects[selectedIndex][i];
                    }
                    for (int i = 0; i < 2 * 2; i++) {
                        eyes[i + 3 * 2] = FaceFeatureCache.eyeRects[selectedIndex][i];
                    }
                    rect = getPointsRect(eyes, 0, 5 * 2);
                    scaleRect(rect, 2.5f);
                    rect = mapRectToScreen(rect);
                }
            }
            break;
            case 64:{
                if (FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects[selectedIndex] != null
                        && FaceFeatureCache.noseFeatures != null && FaceFeatureCache.noseFeatures[selectedIndex] != null) {
                    float[] nose = new float[3 * 2 + 2 * 2];
                    for (int i = 0; i < 3 * 2; i++) {
                        nose[i] = FaceFeatureCache.faceRects[selectedIndex][i];
                    }
                    for (int i = 0; i < 2 * 2; i++) {
                        nose[i + 3 * 2] = FaceFeatureCache.noseFeatures[selectedIndex][i];
                    }
                    rect = getPointsRect(nose, 0, 5 * 2);
                    scaleRect(rect, 2.5f);
                    rect = mapRectToScreen(rect);
                }
            }
            break;
        }

        // A zero-size rect would make zoomToRect divide by zero.
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            zoomToRect(rect);
        }
    }

    /**
     * Animates the image so that the given screen rect fills the view,
     * keeping the scale within the view's limits.
     */
    protected void zoomToRect(RectF rect) {
        removeCallbacks(zoomRunnable);
        removeCallbacks(moveRunnable);
        RectF logicRect = getCurImgLogicRect();
        RectF orgShowRect = getOrgImgShowRect();
        // Current zoom relative to the original fit; for example, 1.5 at 150 %.
        float curScale = logicRect.width() / orgShowRect.width();
        float width = rect.width();
        float height = rect.height();
        // Fit scale: a 1080x1920 view and a 540x300 rect give min(2, 6.4) = 2.
        float scale = Math.min(getWidth() * 1.0f / width, getHeight() * 1.0f / height);
        Matrix matrix = new Matrix();
        matrix.set(imageState.matrix);
        if (scaleTweener == null) {
            scaleTweener = new Tweener();
        }
        targetScale = scale;
        // Applied to a copy of the matrix, so the resulting size can be measured without moving
        // the image.
        matrix.postScale(scale, scale);
        RectF imgRect = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
        mapRect(imgRect, imgRect, new Matrix[]{baseState.matrix, matrix});
        float newScale = imgRect.width() / orgShowRect.width();
        // When the predicted zoom leaves the range, targetScale becomes the factor that lands
        // exactly on the limit: maxScale 4 at curScale 2 gives 2.
        if (newScale >= maxScale) {
            targetScale = maxScale / curScale;
        } else if (newScale <= minScale) {
            targetScale = minScale / curScale;
        }
        startZoomAnim(imageState, 0, 1, 500, 258);
        // The rect centre, in logic space, becomes both the zoom pivot and the scroll target.
        PointF center = new PointF(rect.centerX(), rect.centerY());
        screenToLogic(center, center);
        zoomCenterX = center.x;
        zoomCenterY = center.y;
        setZoomCenter(zoomCenterX, zoomCenterY);
        scrollToCenter(zoomCenterX, zoomCenterY);
    }

    // ======================== Touch interaction ========================

    @Override
    public void setControlCallback(ControlCallback callback) {
        super.setControlCallback(callback);
        // Only a PreviewCallback is kept; any other callback leaves an earlier PreviewCallback in
        // place.
        if (callback != null && callback instanceof PreviewCallback) {
            this.callback = (PreviewCallback) callback;
        }
    }

    // ======================== Default initialisation ========================

    /** Initialises the size-dependent fields. */
    @Override
    protected void initDefaults() {
        super.initDefaults();

        handleRadius = DisplayUtils.getRealPixel(35);
        // previewSize is half the side, so the preview bitmap is 29 % of the screen width across.
        previewSize = (int) (DisplayUtils.screenWidth * 0.145f);
        maskInset = DisplayUtils.getRealPixelHd(10);
        padding = DisplayUtils.getRealPixelHd(5);
    }

    // ======================== Sprite construction ========================

    /**
     * Allocates all sprite objects from the resource ID arrays.
     * <p>
     * Eyebrows and eyes get a second copy of each sprite for the right side.
     */
    public void buildSprites() {
        // Appends to the lists, so a second call doubles every group.
        if (contourResIds != null) {
            for (int i = 0; i < contourResIds.length; i++) {
                contourSprites.add(createSprite(contourResIds[i]));
            }
        }
        if (eyebrowResIds != null) {
            for (int i = 0; i < eyebrowResIds.length; i++) {
                PortraitState sprite = createSprite(eyebrowResIds[i]);
                eyebrowLSprites.add(sprite);
                // The right side gets separate sprite objects, so the two sides move
                // independently.
                eyebrowRSprites.add((PortraitState) sprite.copy());
            }
        }
        if (eyeResIds != null) {
            for (int i = 0; i < eyeResIds.length; i++) {
                PortraitState sprite = createSprite(eyeResIds[i]);
                eyeLSprites.add(sprite);
                eyeRSprites.add((PortraitState) sprite.copy());
            }
        }
        if (cheekResIds != null) {
            for (int i = 0; i < cheekResIds.length; i++) {
                cheekSprites.add(createSprite(cheekResIds[i]));
            }
        }
        if (lipResIds != null) {
            for (int i = 0; i < lipResIds.length; i++) {
                lipSprites.add(createSprite(lipResIds[i]));
            }
        }
        if (noseResIds != null) {
            for (int i = 0; i < noseResIds.length; i++) {
                noseSprites.add(createSprite(noseResIds[i]));
            }
        }
        updateRotations();
    }

    /**
     * Creates a {@link PortraitState} sprite from a drawable resource ID.
     * The pivot point is set to the bitmap centre.
     */
    private PortraitState createSprite(int resId) {
        PortraitState sprite = new PortraitState();
        // decodeResource returns null for undecodable data, and getWidth would then throw.
        sprite.bitmap = BitmapFactory.decodeResource(getResources(), resId);
        sprite.width = sprite.bitmap.getWidth();
        sprite.height = sprite.bitmap.getHeight();
        // Pivot at the bitmap centre: throughout this class translate = centre - pivot.
        sprite.pivotX = sprite.width / 2.0f;
        sprite.pivotY = sprite.height / 2.0f;
        return sprite;
    }

    // ======================== Rect helpers ========================

    /**
     * Computes the axis-aligned bounding rectangle of a flat float point array.
     * Delegates to {@link #computePointsRect(float[], int, int, RectF)} with null output.
     */
    public RectF getPointsRect(float[] points, int start, int length) {
        return computePointsRect(points, start, length, null);
    }

    /**
     * Computes the axis-aligned bounding rectangle of {@code length} floats
     * starting at index {@code start} in the given flat array.
     *
     * @param points  flat [x0, y0, x1, y1, ...] array
     * @param start   start offset in the array
     * @param length  number of elements to consume (rounded down to even)
     * @param rect    output rectangle to reuse; if null a new one is created
     * @return the bounding rectangle
     */
    public RectF computePointsRect(float[] points, int start, int length, RectF rect) {
        if (rect != null) {
            rect.setEmpty();
        } else {
            rect = new RectF();
        }
        // A null or too-short array yields the empty rect, which zoomToShowPart rejects by its
        // width check.
        if (points != null && points.length >= start + length) {
            // An odd length drops the last float; for example, 7 becomes 6.
            int count = length / 2 * 2;
            for (int i = 0; i < count; i += 2) {
                if (i == 0) {
                    rect.left = rect.right = points[start + i];
                    rect.top = rect.bottom = points[start + i + 1];
                } else {
                    // else-if is enough because left <= right holds once the first point sets
                    // both.
                    if (rect.left > points[start + i]) {
                        rect.left = points[start + i];
                    } else if (rect.right < points[start + i]) {
                        rect.right = points[start + i];
                    }
                    if (rect.top > points[start + i + 1]) {
                        rect.top = points[start + i + 1];
                    } else if (rect.bottom < points[start + i + 1]) {
                        rect.bottom = points[start + i + 1];
                    }
                }
            }
        }
        return rect;
    }

    /** Scales a normalised rect about its centre by {@code pp} and clamps it into [0, 1]. */
    public void scaleRect(RectF rect, float pp) {
        // Half sizes after scaling: a width of 0.2 with pp = 2 gives a half width of 0.2, so 0.4
        // across the same centre.
        float w = rect.width() * pp / 2;
        float h = rect.height() * pp / 2;
        float centerX = (rect.left + rect.right) / 2;
        float centerY = (rect.top + rect.bottom) / 2;
        rect.left = centerX - w;
        rect.right = centerX + w;
        rect.top = centerY - h;
        rect.bottom = centerY + h;

        // Clamp normalised rect into [0, 1]
        if (rect.left < 0) {
            rect.left = 0;
        } else if (rect.left > 1) {
            rect.left = 1;
        }
        if (rect.right < 0) {
            rect.right = 0;
        } else if (rect.right > 1) {
            rect.right = 1;
        }
        if (rect.top < 0) {
            rect.top = 0;
        } else if (rect.top > 1) {
            rect.top = 1;
        }
        if (rect.bottom < 0) {
            rect.bottom = 0;
        } else if (rect.bottom > 1) {
            rect.bottom = 1;
        }
    }

    /**
     * Draws one sprite with its rotation; the sprite being dragged is left
     * out of the preview layer once the preview has been drawn.
     */
    protected void drawSprite(Canvas canvas, PortraitState target) {
        // Skips only on layerCanvas; on the main canvas the dragged sprite is still drawn.
        if (target == currentState && maskReady && canvas == layerCanvas) {
            return;
        }
        if (target != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStrokeWidth(10.0f);
            target.matrix.reset();
            // Translate first, then rotate about the sprite centre in that translated space;
            // rotating first would swing the bitmap about the wrong point.
            target.matrix.postTranslate(target.translateX, target.translateY);
            target.matrix.postRotate(target.offset, target.translateX + target.pivotX, target.translateY + target.pivotY);
            canvas.drawBitmap(target.bitmap, target.matrix, paint);
        }
    }

    // ======================== Drawing ========================

    /**
     * Draws all active sprite groups onto {@code canvas}, using
     * {@link #showFlags} to determine which groups are visible.
     * <p>
     * Each group is skipped when its flag bit is not set.
     */
    protected void drawSprites(Canvas canvas) {
        // Drawn in the order contour, eyebrows, eyes, cheeks, lips, nose; later groups cover
        // earlier ones.
        if ((showFlags & 2) != 0) {
            if (contourSprites != null) {
                for (int i = 0, size = contourSprites.size(); i < size; i++) {
                    drawSprite(canvas, contourSprites.get(i));
                }
            }
        }

        if ((showFlags & 8) != 0) {
            if (eyebrowLSprites != null) {
                for (int i = 0, size = eyebrowLSprites.size(); i < size; i++) {
                    drawSprite(canvas, eyebrowLSprites.get(i));
                }
            }
            if (eyebrowRSprites != null) {
                for (int i = 0, size = eyebrowRSprites.size(); i < size; i++) {
                    drawSprite(canvas, eyebrowRSprites.get(i));
                }
            }
        }

        if ((showFlags & 4) != 0) {
            if (eyeLSprites != null) {
                for (int i = 0, size = eyeLSprites.size(); i < size; i++) {
                    drawSprite(canvas, eyeLSprites.get(i));
                }
            }
            if (eyeRSprites != null) {
                for (int i = 0, size = eyeRSprites.size(); i < size; i++) {
                    drawSprite(canvas, eyeRSprites.get(i));
                }
            }
        }

        if ((showFlags & 0x20) != 0) {
            if (cheekSprites != null) {
                for (int i = 0, size = cheekSprites.size(); i < size; i++) {
                    drawSprite(canvas, cheekSprites.get(i));
                }
            }
        }

        if ((showFlags & 0x10) != 0) {
            if (lipSprites != null) {
                for (int i = 0, size = lipSprites.size(); i < size; i++) {
                    drawSprite(canvas, lipSprites.get(i));
                }
            }
        }

        if ((showFlags & 0x40) != 0) {
            if (noseSprites != null) {
                for (int i = 0, size = noseSprites.size(); i < size; i++) {
                    drawSprite(canvas, noseSprites.get(i));
                }
            }
        }
    }

    // ======================== Coordinate conversion ========================

    /**
     * Converts a flat array of normalised (0–1) point coordinates to logic
     * (pre-transform bitmap pixel) coordinates.
     *
     * @param pointsOut output array for logic coordinates
     * @param pointsIn  normalised coordinates
     * @return {@code true} if an image is set
     */
    public boolean normToLogicPoints(float[] pointsOut, float[] pointsIn) {
        if (imageState != null) {
            // pointsOut must be at least as long as pointsIn; an odd trailing float is ignored.
            // With a logic rect at left 100 and width 800, x = 0.25 maps to 300.
            for (int i = 0, count = pointsIn.length / 2 * 2; i < count; i += 2) {
                RectF logicRect = getCurImgLogicRect();
                pointsOut[i] = logicRect.left + logicRect.width() * pointsIn[i];
                pointsOut[i + 1] = logicRect.top + logicRect.height() * pointsIn[i + 1];
            }
            return true;
        }
        // No caller here checks this; their output buffers then keep zeros.
        return false;
    }

    // ======================== Touch hit-testing ========================

    /**
     * Returns the {@link MakeupType} that the given sprite belongs to, or
     * {@code null} if it does not correspond to any known type.
     */
    protected MakeupType getMakeupType(PortraitState sprite) {
        MakeupType type = null;
        if (eyebrowLSprites.indexOf(sprite) > -1) {
            type = MakeupType.EYEBROW_L;
        } else if (eyebrowRSprites.indexOf(sprite) > -1) {
            type = MakeupType.EYEBROW_R;
        } else if (eyeLSprites.indexOf(sprite) > -1) {
            type = MakeupType.EYE_L;
        } else if (eyeRSprites.indexOf(sprite) > -1) {
            type = MakeupType.EYE_R;
        } else if (lipSprites.indexOf(sprite) > -1) {
            type = MakeupType.LIP;
        } else if (noseSprites.indexOf(sprite) > -1) {
            type = MakeupType.NOSE_l;
        } else {
            // Cheek indices 0 and 2 count as left and 1 as right; higher indices give null.
            switch (cheekSprites.indexOf(sprite)) {
                case 0:
                case 2: {
                    type = MakeupType.CHEEK_L;
                }
                break;
                case 1: {
                    type = MakeupType.CHEEK_R;
                }
                break;
            }
        }
        return type;
    }

    // ======================== Screen mapping ========================

    /**
     * Maps a normalised rect (0–1) to screen coordinates by applying the
     * current image show-rect transform.
     */
    protected RectF mapRectToScreen(RectF srcRect) {
        if (srcRect == null) {
            return null;
        }
        RectF showRect = getCurImgShowRect();
        RectF dstRect = new RectF();
        // With a show rect at left 40 and width 1000, a normalised 0.3 maps to 340.
        dstRect.left = showRect.left + showRect.width() * srcRect.left;
        dstRect.right = showRect.left + showRect.width() * srcRect.right;
        dstRect.top = showRect.top + showRect.height() * srcRect.top;
        dstRect.bottom = showRect.top + showRect.height() * srcRect.bottom;
        return dstRect;
    }

    /**
     * Returns the index of the sprite from {@code sprites} whose visual centre
     * is closest to the given screen point, or {@code -1} if none are within
     * {@code maxDistance}.
     *
     * @param sprites     list of sprites to search
     * @param x           screen X of the touch point
     * @param y           screen Y of the touch point
     * @param maxDistance maximum pixel distance to consider a touch valid
     * @return index in {@code sprites}, or -1
     */
    protected int findNearestSprite(ArrayList<PortraitState> sprites, float x, float y, float maxDistance) {
        if (sprites != null) {
            float[] logicPoint = new float[2];
            float[] screenPoint = new float[2];
            // The start value is replaced by the first sprite (i == 0); an empty list returns -1.
            float minDistance = 0;
            int index = -1;
            for (int i = 0; i < sprites.size(); i++) {
                PortraitState sprite = sprites.get(i);
                // Compute sprite centre in logic coords, then map to screen
                logicPoint[0] = sprite.translateX + sprite.pivotX;
                logicPoint[1] = sprite.translateY + sprite.pivotY;
                logicToScreenPoints(screenPoint, logicPoint);
                float distance = MathUtils2.distance(screenPoint[0] - x, screenPoint[1] - y);
                // Strict comparison keeps the earlier sprite on ties.
                if (i == 0 || minDistance > distance) {
                    minDistance = distance;
                    index = i;
                }
            }
            // A distance exactly equal to maxDistance still counts as a hit.
            if (minDistance > maxDistance) {
                index = -1;
            }
            return index;
        }
        return -1;
    }

    // ======================== Motion methods ========================

    /**
     * Moves a single {@link PortraitState} by the distance from the last focus point.
     *
     * @param state     the object to move (no-op if it is not a {@link PortraitState})
     * @param x         new screen X
     * @param y         new screen Y
     */
    protected void moveSprite(BaseView.ImageState state, float x, float y) {
        if (state instanceof PortraitState) {
            // The delta is taken from the last focus point, which is then moved, so each call
            // applies only the increment since the previous event.
            float dx = x - focusX;
            float dy = y - focusY;
            PortraitState sprite = (PortraitState) state;
            sprite.translateX += dx;
            sprite.translateY += dy;
            focusX = x;
            focusY = y;
        }
    }

    /** Moves all sprites in a list by the same delta. */
    protected void moveGroup(ArrayList<? extends PortraitState> sprites, float x, float y) {
        // All sprites take the same delta, so the group keeps its shape.
        int size = sprites.size();
        float dx = x - focusX;
        float dy = y - focusY;
        int i = 0;
        PortraitState sprite;
        while (i < size) {
            sprite = sprites.get(i);
            sprite.translateX += dx;
            sprite.translateY += dy;
            i++;
        }
        focusX = x;
        focusY = y;
    }

    // ======================== Sprite ↔ face coordinate mapping ========================

    /**
     * Computes and sets {@link PortraitState#offset} for the eye and lip
     * sprites from the positions of four sprites of each group.
     */
    protected void updateRotations() {
        ArrayList<PortraitState> pts = eyeLSprites;
        float offset = 0;
        if (pts != null && pts.size() >= 4) {
            // The buffer holds the centres of sprites 0, 2, 1 and 3 in that order: the line from
            // sprite 0 to sprite 2 gives the angle, and sprites 1 and 3 only decide its direction
            // when that line is level or upright.
            pointBuffer[0] = pts.get(0).translateX + pts.get(0).pivotX;
            pointBuffer[1] = pts.get(0).translateY + pts.get(0).pivotY;
            pointBuffer[2] = pts.get(2).translateX + pts.get(2).pivotX;
            pointBuffer[3] = pts.get(2).translateY + pts.get(2).pivotY;
            pointBuffer[4] = pts.get(1).translateX + pts.get(1).pivotX;
            pointBuffer[5] = pts.get(1).translateY + pts.get(1).pivotY;
            pointBuffer[6] = pts.get(3).translateX + pts.get(3).pivotX;
            pointBuffer[7] = pts.get(3).translateY + pts.get(3).pivotY;
            // Every sprite of the eye gets the same angle, so the whole eye tilts as one shape.
            offset = computeRotation(0, pointBuffer);
            for (int i = 0, size = pts.size(); i < size; i++) {
                pts.get(i).offset = offset;
            }
        }

        pts = eyeRSprites;
        offset = 0;
        if (pts != null && pts.size() >= 4) {
            pointBuffer[0] = pts.get(0).translateX + pts.get(0).pivotX;
            pointBuffer[1] = pts.get(0).translateY + pts.get(0).pivotY;
            pointBuffer[2] = pts.get(2).translateX + pts.get(2).pivotX;
            pointBuffer[3] = pts.get(2).translateY + pts.get(2).pivotY;
            pointBuffer[4] = pts.get(1).translateX + pts.get(1).pivotX;
            pointBuffer[5] = pts.get(1).translateY + pts.get(1).pivotY;
            pointBuffer[6] = pts.get(3).translateX + pts.get(3).pivotX;
            pointBuffer[7] = pts.get(3).translateY + pts.get(3).pivotY;
            offset = computeRotation(0, pointBuffer);
            for (int i = 0, size = pts.size(); i < size; i++) {
                pts.get(i).offset = offset;
            }
        }

        pts = lipSprites;
        offset = 0;
        if (pts != null && pts.size() >= 9) {
            pointBuffer[0] = pts.get(0).translateX + pts.get(0).pivotX;
            pointBuffer[1] = pts.get(0).translateY + pts.get(0).pivotY;
            pointBuffer[2] = pts.get(6).translateX + pts.get(6).pivotX;
            pointBuffer[3] = pts.get(6).translateY + pts.get(6).pivotY;
            pointBuffer[4] = pts.get(3).translateX + pts.get(3).pivotX;
            pointBuffer[5] = pts.get(3).translateY + pts.get(3).pivotY;
            pointBuffer[6] = pts.get(8).translateX + pts.get(8).pivotX;
            pointBuffer[7] = pts.get(8).translateY + pts.get(8).pivotY;
            offset = computeRotation(0, pointBuffer);
            for (int i = 0, size = pts.size(); i < size; i++) {
                pts.get(i).offset = offset;
            }
        }
    }

    /**
     * Computes the angle of the line from the first to the second point;
     * the third and fourth points decide the direction when the line is
     * horizontal or vertical.
     *
     * @param offset base angle offset in degrees, subtracted from the result
     * @param points flat [x1,y1, x2,y2, ...] array
     * @return rotation angle in degrees
     */
    protected float computeRotation(float offset, float... points) {
        if (points != null && points.length >= 4) {
            float angle = 0;
            // Rounded down to an even count; for example, 7 becomes 6.
            int size = points.length & ~1;
            // When both points share a Y value the angle is -180 if the third point lies below the
            // first (larger Y), or level with it while the fourth lies above; otherwise it stays
            // 0.
            if (points[1] == points[3]) {
                // Same Y: horizontal reference — check which side extends up/down
                if (size >= 6 && !(points[5] < points[1])
                        && (points[5] > points[1] || size >= 8 && !(points[7] >= points[1]))) {
                    angle = -180;
                }
            } else if (points[0] == points[2]) {
                // When both points share an X value the angle is -90 if the third point lies left
                // of the first, or level with it while the fourth lies right; otherwise 90.
                if (size >= 6 && !(points[4] > points[0])
                        && (points[4] < points[0] || size >= 8 && !(points[6] <= points[0]))) {
                    angle = -90;
                } else {
                    angle = 90;
                }
            } else {
                // atan only covers -90..90 degrees, so 180 is added when the line points left.
                // With Y growing downwards, (0,0) to (10,10) gives 45 and (10,0) to (0,10) gives
                // -45 + 180 = 135, matching the clockwise sense of Matrix.postRotate.
                angle = (float) Math.toDegrees(Math.atan(1.0 * (points[1] - points[3]) / (points[0] - points[2])));
                if (points[0] > points[2]) {
                    angle += 180;
                }
            }
            angle -= offset;
            return angle;
        } else {
            return 0;
        }
    }

    /**
     * Overwrites all sprite positions in {@code sprites} from the corresponding
     * slice of normalised face-feature points (at {@code offset} in the array).
     *
     * @param points  normalised face-feature array
     * @param offset  start index of the slice in {@code points}
     * @param sprites sprites whose positions are set
     */
    private void mapPointsToSprites(float[] points, int offset, ArrayList<PortraitState> sprites) {
        float[] pIn = new float[2];
        float[] pOut = new float[2];
        for (int i = 0, size = sprites.size(); i < size; i++) {
            // Normalised → logic
            pIn[0] = points[offset + i * 2];
            pIn[1] = points[offset + i * 2 + 1];
            normToLogicPoints(pOut, pIn);
            // Logic → sprite translate
            PortraitState sprite = sprites.get(i);
            sprite.translateX = pOut[0] - sprite.pivotX;
            sprite.translateY = pOut[1] - sprite.pivotY;
        }
    }

    /**
     * Sets the first two sprites from {@code points} and, when there are
     * three sprites, the third one from {@code lipPoints}.
     *
     * @param points      normalised points for the first two sprites
     * @param lipPoints   normalised point for the third sprite
     * @param offset      start index in {@code points}
     * @param sprites     sprites to update
     */
    private void mapEyePointsToSprites(float[] points, float[] lipPoints, int offset, ArrayList<PortraitState> sprites) {
        float[] pIn = new float[2];
        float[] pOut = new float[2];
        sprites.size();
        // Always reads two points, so the list needs at least two sprites.
        for (int i = 0; i < 2; i++) {
            pIn[0] = points[offset + i * 2];
            pIn[1] = points[offset + i * 2 + 1];
            normToLogicPoints(pOut, pIn);
            PortraitState sprite = sprites.get(i);
            sprite.translateX = pOut[0] - sprite.pivotX;
            sprite.translateY = pOut[1] - sprite.pivotY;
        }
        if (sprites.size() == 3) {
            pIn[0] = lipPoints[0];
            pIn[1] = lipPoints[1];
            normToLogicPoints(pOut, pIn);
            PortraitState sprite = sprites.get(2);
            sprite.translateX = pOut[0] - sprite.pivotX;
            sprite.translateY = pOut[1] - sprite.pivotY;
        }
    }

    /**
     * Writes sprite centres back into
     * {@code points[offset..offset+2*size]} as normalised coordinates.
     *
     * @param sprites source sprites
     * @param points  destination normalised array
     * @param offset  start index in {@code points}
     */
    private void exportSpritePoints(ArrayList<PortraitState> sprites, float[] points, int offset) {
        float[] pIn = new float[2];
        float[] pOut = new float[2];
        for (int i = 0, size = sprites.size(); i < size; i++) {
            // Sprite centre → screen → normalised coords
            PortraitState sprite = sprites.get(i);
            // The centre is translate + pivot, the inverse of mapPointsToSprites.
            pIn[0] = sprite.translateX + sprite.pivotX;
            pIn[1] = sprite.translateY + sprite.pivotY;
            logicToScreenPoints(pIn, pIn);
            screenToNormPoints(pOut, pIn);
            points[offset + i * 2] = pOut[0];
            points[offset + i * 2 + 1] = pOut[1];
        }
    }

    /**
     * Variant of {@link #exportSpritePoints} for a group of three sprites:
     * the first two are written into {@code points}, the third into
     * {@code otherPoint}. Does nothing for other group sizes.
     *
     * @param sprites     source sprites
     * @param points      destination normalised array for the first two sprites
     * @param otherPoint  destination array for the third sprite ([0], [1])
     * @param offset      start index in {@code points}
     */
    private void exportEyePoints(ArrayList<PortraitState> sprites, float[] points, float[] otherPoint, int offset) {
        float[] pIn = new float[2];
        float[] pOut = new float[2];
        sprites.size();
        // Any size other than three writes nothing.
        if (sprites.size() == 3) {
            for (int i = 0; i < 2; i++) {
                PortraitState sprite = sprites.get(i);
                pIn[0] = sprite.translateX + sprite.pivotX;
                pIn[1] = sprite.translateY + sprite.pivotY;
                logicToScreenPoints(pIn, pIn);
                screenToNormPoints(pOut, pIn);
                points[offset + i * 2] = pOut[0];
                points[offset + i * 2 + 1] = pOut[1];
            }
            PortraitState sprite = sprites.get(2);
            pIn[0] = sprite.translateX + sprite.pivotX;
            pIn[1] = sprite.translateY + sprite.pivotY;
            logicToScreenPoints(pIn, pIn);
            screenToNormPoints(pOut, pIn);
            otherPoint[0] = pOut[0];
            otherPoint[1] = pOut[1];
        }
    }

    // ======================== Preview update ========================

    /**
     * Renders the preview bitmap: the photo and sprites around the dragged
     * sprite, clipped to the mask rect, with a centre icon on top, and passes
     * it to the callback. Does nothing in group mode or when no sprite is dragged.
     */
    protected void drawCurrentMask(BaseView.ImageState currentState) {
        // No preview in group mode or while the image itself is dragged.
        if ( groupMode || currentState == null || !(currentState instanceof PortraitState)) {
            return;
        }
        PortraitState region = (PortraitState) currentState;
        int size2 = previewSize * 2;
        // Set before the layer is drawn, so drawSprite leaves the dragged sprite out of
        // layerCanvas and the centre icon marks its spot. It is never reset here.
        maskReady = true;

        // Allocate both off-screen bitmaps at 2× preview size
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888);
        }
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.setDrawFilter(drawFilter);

        if (layerBitmap == null) {
            layerBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        layerCanvas = new Canvas(layerBitmap);
        layerCanvas.setDrawFilter(drawFilter);

        // Both bitmaps are reused between frames, so they are cleared before each redraw.
        layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Opaque white background
        layerCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        // Draw the photo with the dragged sprite's centre at the bitmap centre
        layerCanvas.save();
        layerCanvas.translate(originX, originY);
        // The preview centre is mapped to logic space; translating by focus - spriteCenter then
        // puts the dragged sprite's centre in the middle of the preview. For example, with size2 =
        // 300 the centre is (150, 150) before mapping.
        PointF focus = new PointF(size2 / 2f, size2 / 2f);
        screenToLogic(focus, focus); // Screen → logic
        PointF spriteCenter = new PointF(region.translateX + region.pivotX, region.translateY + region.pivotY);
        layerCanvas.translate(focus.x - spriteCenter.x, focus.y - spriteCenter.y);
        // Same matrix chain (baseState then imageState) as zoomToRect uses to measure the image.
        layerCanvas.concat(baseState.matrix);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        layerCanvas.drawBitmap(imageState.bitmap, imageState.matrix, paint);
        layerCanvas.restore();

        // Draw all sprites
        layerCanvas.save();
        layerCanvas.translate(originX, originY);
        // Same translation as the photo, so the sprites line up with it.
        layerCanvas.translate(focus.x - spriteCenter.x, focus.y - spriteCenter.y);
        drawSprites(layerCanvas);
        layerCanvas.restore();

        // Draw the rect mask
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The opaque black rect is the clip shape; the SRC_IN draw below keeps layer pixels only
        // inside it, leaving a transparent border maskInset px wide.
        maskCanvas.drawRect(new RectF(maskInset, maskInset, size2 - maskInset, size2 - maskInset), paint);

        // Draw layer content into mask canvas
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // SRC_IN keeps the layer colour scaled by the mask alpha, so everything outside the rect
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(layerBitmap, 0, 0, paint);

        // Draw centre-focus icon
        paint.reset();
        paint.setFilterBitmap(true);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.beautify_changepoint_sonwindow_center_icon);
        // Centres a 62 hd-px icon; for example, size2 = 300 and an icon 62 px wide give iconL =
        // 119.
        int iconL = (size2 - DisplayUtils.getRealPixelHd(62)) / 2;
        int iconT = (size2 - DisplayUtils.getRealPixelHd(62)) / 2;
        maskCanvas.drawBitmap(icon, null, new RectF(iconL, iconT, iconL + DisplayUtils.getRealPixelHd(62), iconT + DisplayUtils.getRealPixelHd(62)), paint);

        if (callback != null) {
            // The callback gets maskBitmap itself, which the next frame overwrites; the receiver
            // must draw or copy it before then.
            callback.onPreviewUpdate(maskBitmap, previewX, previewY);
        }

        // Detaches the canvases; the bitmaps are kept for the next frame.
        maskCanvas.setBitmap(null);
        layerCanvas.setBitmap(null);
    }

    /**
     * Moves the preview window to the top-right corner when the touch point is
     * in the top-left corner, and to the top-left corner when it is in the
     * top-right corner.
     *
     * @param x current screen X
     * @param y current screen Y
     */
    protected void updatePreviewPosition(float x, float y) {
        int size2 = previewSize * 2;
        // The corner zone is size2 px square; for example, 200 px when previewSize is 100. Outside
        // both top corners the window stays where it is, at (0, 0) until first moved.
        if ((x < size2) && (y < size2)) {
            previewX = getWidth() - size2;
            previewY = 0;
        } else if ((x > getWidth() - size2) && (y < size2)) {
            previewX = 0;
            previewY = 0;
        }
    }

}
