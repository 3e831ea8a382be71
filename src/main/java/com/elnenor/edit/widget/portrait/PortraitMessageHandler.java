/*
 * Runs image jobs on the looper given to the constructor: each Message's what selects the job and
 * its obj is a BitmapTask subtype carrying a source bitmap or file path. The handler fills the
 * task's result and sends the same task back to the result handler with what 10001 through
 * postResult, or with 12000 once a JPEG has been written. Face detection is shared state:
 * detectFaces runs the tracker only once until release and keeps its faces in the static
 * FaceFeatureCache, which the user-mode and 10000 jobs also read. release clears the context and
 * handler so later jobs post nothing.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.imagecore.ImageUtils;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.edit.widget.face.FaceAttributeState;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.image.PocoBeautyFilter;
import com.elnenor.image.BeautyProcessor;
import com.elnenor.image.FilterBlender;
import com.elnenor.image.ImageBlur;
import com.elnenor.resource.FilterRes2;
import com.elnenor.setting.AppUserMode;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import my.CalneVex.CalneVexProcess;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PortraitMessageHandler extends Handler {
    /**
     * Volatile because release may be called from a thread other than the looper's; once cleared,
     * jobs pass a null context on to the decoders and effects.
     */
    private volatile Context context = null;
    private volatile Handler handler = null;
    /**
     * Checked by postResult only; the 12000 replies check just for a non-null handler.
     */
    private volatile boolean released = false;
    /**
     * Faces from the last detectFaces call; a later 10004 job that detects nothing still hands
     * this stored value to its filter step.
     */
    private PocoFaceInfo[] faceInfos;
    /**
     * Set by the first successful detectFaces and reset only by release.
     */
    private boolean faceTracked = false;

    public PortraitMessageHandler(Looper looper, Context context, Handler resultHandler) {
        super(looper);
        this.context = context;
        this.handler = resultHandler;
    }

    /**
     * Packs the points into interleaved positions (x0, y0, x1, y1, ...) and a parallel scale
     * array, e.g. 3 points give 6 positions and 3 scales; a null or empty list returns the same
     * source object unwarped.
     */
    private Bitmap applyFaceWarp(Bitmap source, List<PortraitPoint> points) {
        Bitmap warped = source;
        if (points != null) {
            int pointCount = points.size();
            if (pointCount > 0) {
                float[] positions = new float[pointCount << 1];
                float[] scales = new float[pointCount];
                for (int i = 0; i < pointCount; i++) {
                    PortraitPoint point = points.get(i);
                    int baseIndex = i << 1;
                    positions[baseIndex] = point.x;
                    positions[baseIndex + 1] = point.y;
                    scales[i] = point.scale;
                }
                warped = ImageBlur.warpByPoints(source, positions, scales, pointCount);
            }
        }
        return warped;
    }

    /**
     * Read from UserModeTask.modeData under key 0 for female mode and key 5 for male mode.
     */
    public static class FaceWarpParams {
        public float strength;
        public PocoFaceInfo[] faceInfos;
    }

    /**
     * Read from UserModeTask.modeData under key 1.
     */
    public static class ScaleParam {
        public float value;
    }

    /**
     * Read from UserModeTask.modeData under key 4.
     */
    public static class FaceHolder {
        public FaceAttributeState face;
    }

    /**
     * Applies bigeye to face i when glassesValues[i] is positive, using FaceFeatureCache.faces[i];
     * it indexes both arrays up to faceCount, so neither may be shorter than that, and with no
     * cached faces the source is returned as is.
     */
    private Bitmap applyFaceEffects(Bitmap source, FaceAttributeState faceAttr) {
        Bitmap result = source;
        if (result != null && faceAttr != null && faceAttr.faceCount > 0) {
            for (int i = 0; i < faceAttr.faceCount; i++) {
                if (FaceFeatureCache.faces != null && FaceFeatureCache.faces.length > 0) {
                    if (faceAttr.glassesValues[i] > 0) {
                        result = PocoBeautyFilter.bigeye(result, FaceFeatureCache.faces[i], faceAttr.glassesValues[i]);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Entry 0 of the resource supplies the base image and the skip-face flag; entries 1 to n-1
     * become blend layers with a mode and opacity each, so 3 entries give 2 layers. Returns the
     * source untouched when it is null or recycled, or when context or resource is null; a failed
     * image load is printed and leaves its slot null.
     */
    private Bitmap applyFilterRes(Context context, Bitmap source, FilterRes2 effectRes, PocoFaceInfo[] faceInfos) {
        Bitmap result = source;
        if (result != null) {
            if (result.isRecycled() || context == null || effectRes == null) {
                return result;
            }

            FilterRes2.FilterData[] datas = effectRes.m_datas;
            if (datas != null && datas.length > 0) {
                int dataLen = datas.length;
                // A single entry gives no layers, and the three layer arrays then stay null.
                int effectCount = dataLen > 1 ? dataLen - 1 : 0;
                Bitmap baseImage = null;
                Bitmap[] layerImages = null;
                int[] blendModes = null;
                int[] opacities = null;
                if (effectCount > 0) {
                    layerImages = new Bitmap[effectCount];
                    blendModes = new int[effectCount];
                    opacities = new int[effectCount];
                }

                boolean skipFace = false;
                for (int idx = 0; idx < dataLen; idx++) {
                    FilterRes2.FilterData data = datas[idx];
                    // A null entry, or one without image or params, ends the loop, so every later
                    // layer stays null with mode and opacity 0.
                    if (data == null) break;
                    if (data.m_img == null || data.m_params == null) break;

                    if (idx == 0) {
                        skipFace = data.m_isSkipFace;
                        try {
                            // m_img may be a path, handled by loadBitmap, or a resource id; any
                            // other type leaves the image null.
                            if (data.m_img instanceof String) {
                                String path = (String) data.m_img;
                                baseImage = loadBitmap(context, path);
                            } else if (data.m_img instanceof Integer) {
                                int resId = ((Integer)data.m_img).intValue();
                                baseImage = BitmapFactory.decodeResource(context.getResources(), resId);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else if (layerImages != null && layerImages.length > idx - 1) {
                        int layerIdx = idx - 1;
                        try {
                            if (data.m_img instanceof String) {
                                String path = (String) data.m_img;
                                layerImages[layerIdx] = loadBitmap(context, path);
                            } else if (data.m_img instanceof Integer) {
                                int resId = ((Integer)data.m_img).intValue();
                                layerImages[layerIdx] = BitmapFactory.decodeResource(context.getResources(), resId);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // Params of any length other than two leave this layer's mode and opacity
                        // at 0.
                        if (data.m_params != null && data.m_params.length == 2) {
                            blendModes[layerIdx] = data.m_params[0];
                            opacities[layerIdx] = data.m_params[1];
                        }
                    }
                }
                // skipFace comes from entry 0 only and faceInfos is whatever the caller passed.
                return FilterBlender.blendLayers(result, context, baseImage, layerImages, blendModes, opacities, faceInfos, skipFace);
            }
        }
        return result;
    }

    @Nullable
    private Bitmap loadBitmap(Context context, String path) {
        if (FileUtil.isExistingFile(path)) {
            return BitmapFactory.decodeFile(path);
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Only the first call with a usable bitmap runs the tracker and fills the feature arrays at
     * that bitmap's size; later calls return the cached faces even for another bitmap, until
     * release. A null or recycled bitmap leaves the flag unset, so a later call tries again.
     */
    private PocoFaceInfo[] detectFaces(Bitmap bitmap) {
        if (faceTracked == false) {
            if (bitmap != null && bitmap.isRecycled() == false) {
                faceTracked = true;
                FaceFeatureCache.faces = PocoFaceTracker.getInstance().trackFaces2(bitmap);
                FaceFeatureCache.fillFeatureArrays(bitmap.getWidth(), bitmap.getHeight());
            }
        }
        return FaceFeatureCache.faces;
    }

    /**
     * Point warp runs before point deform, and the deform works on the warped image.
     */
    private Bitmap applyPortraitLayers(Context context, Bitmap source, ArrayList<FacePoint> layersA, ArrayList<FacePoint> layersB) {
        Bitmap result = source;
        if (result != null) {
            result = PortraitEffects.applyPointWarp(context, result, layersA);
            result = PortraitEffects.applyPointDeform(context, result, layersB);
        }
        return result;
    }

    private void postResult(Object result) {
        // Reading the volatile field once into a local means a concurrent release between the null
        // check and the send cannot turn it into a null call.
        Handler resultHandler = handler;
        if (resultHandler != null && released == false) {
            Message doneMsg = resultHandler.obtainMessage();
            doneMsg.what = 10001;
            doneMsg.obj = result;
            resultHandler.sendMessage(doneMsg);
        }
    }

    /**
     * Does not touch the static FaceFeatureCache, so its faces stay for other users; only this
     * handler's flag is reset, making the next detectFaces track again.
     */
    public void release() {
        released = true;
        context = null;
        handler = null;
        faceInfos = null;
        faceTracked = false;
    }

    public static class FileBitmapTask extends BitmapTask {
        public String filePath;
    }

    /**
     * type is read by the 10004 job as the opacity percent of the processed layer; path is the
     * file read by the 10004 and 10006 jobs.
     */
    public static class BitmapTask {
        public int type;
        public Bitmap source;
        public Bitmap result;
        public String path;
    }

    public static class PortraitPointsTask extends BitmapTask {
        public List<PortraitPoint> points;
    }

    public static class PortraitListTask extends BitmapTask {
        public ArrayList<FacePoint> layersA;
        public ArrayList<FacePoint> layersB;
    }

    public static class UserModeTask extends BitmapTask {
        public AppUserMode userMode;
        public SparseArray<Object> modeData;
    }

    /**
     * fileSaved is an input here that must already be true for the 10004 job to write a file, and
     * outputWritten receives whether the file exists afterwards.
     */
    public static class RenderTask extends BitmapTask {
        public FilterRes2 filterRes;
        public boolean skipFace;
        public boolean applyFilter;
        public boolean saveToFile;
        public boolean outputWritten;
        public boolean fileSaved;
        public String outputPath;
    }

    /**
     * Unlike RenderTask, fileSaved is an output, set from whether outputPath exists after writing.
     */
    public static class AdjustRenderTask extends BitmapTask {
        public AdjustPageV2.AdjustState adjustParams;
        public String filePath;
        public boolean saveToFile;
        public boolean fileSaved;
        public String outputPath;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            int msgType = msg.what;

            // Loads the image scaled to fit 1920 or takes the source, and runs face detection only
            // when no face is selected (index -1) or no face rectangles are cached.
            // fileTask.result is set only on the file path branch with detection; in every case
            // the task is posted back.
            if (msgType == 10000) {
                if (msg.obj != null && msg.obj instanceof FileBitmapTask) {
                    FileBitmapTask fileTask = (FileBitmapTask) msg.obj;
                    // Drops the message's reference to the task once it has been taken.
                    msg.obj = null;
                    if (FileUtil.isExistingFile(fileTask.filePath)) {
                        Bitmap fileBitmap = BitmapUtils.decodeBitmapScaled(
                                context,
                                fileTask.filePath,
                                true,
                                DimensionScaler.fitHeight1920Ratio(1920)
                        );
                        if ((FaceFeatureCache.selectedFaceIndex == -1 || FaceFeatureCache.faceRects == null)
                                && fileBitmap != null && fileBitmap.isRecycled() == false) {
                            fileTask.result = fileBitmap;
                            FaceFeatureCache.detectFaces(context, fileBitmap);
                        }
                    } else if (fileTask.source != null && fileTask.source.isRecycled() == false) {
                        Bitmap sourceBitmap = fileTask.source;
                        fileTask.source = null;
                        if (FaceFeatureCache.selectedFaceIndex == -1 || FaceFeatureCache.faceRects == null) {
                            FaceFeatureCache.detectFaces(context, sourceBitmap);
                        }
                    }
                    postResult(fileTask);
                }
            } else {
                // Filled only by the 10004 branch.
                Bitmap result = null;
                if (msgType == 10004) {
                    if (msg.obj != null && msg.obj instanceof RenderTask) {
                        RenderTask renderTask = (RenderTask) msg.obj;
                        Bitmap sourceBitmap = null;
                        Canvas canvas = null;
                        // When saving, a decoded file is preferred over the in-memory source;
                        // otherwise a copy of the source is used, or the file when the source is
                        // recycled. The task's source is cleared in both cases.
                        if (renderTask.saveToFile) {
                            if (FileUtil.isExistingFile(renderTask.path)) {
                                sourceBitmap = BitmapUtils.decodeBitmapScaled(
                                        context,
                                        renderTask.path,
                                        true,
                                        DimensionScaler.fitHeight1920Ratio(1920)
                                );
                                renderTask.source = null;
                            } else if (renderTask.source != null) {
                                if (renderTask.source.isRecycled() == false) {
                                    sourceBitmap = renderTask.source.copy(Bitmap.Config.ARGB_8888, true);
                                } else if (FileUtil.isExistingFile(renderTask.path)) {
                                    sourceBitmap = BitmapUtils.decodeBitmapScaled(
                                            context,
                                            renderTask.path,
                                            true,
                                            DimensionScaler.fitHeight1920Ratio(1920)
                                    );
                                }
                                renderTask.source = null;
                            }

                            if (sourceBitmap != null) {
                                // The result must be a mutable ARGB_8888 copy so a Canvas can draw
                                // into it; the processed image is later drawn over it.
                                result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                canvas = new Canvas(result);
                                Paint paint = new Paint();
                                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                                canvas.drawBitmap(sourceBitmap, new Matrix(), paint);
                            }
                        } else if (renderTask.source != null) {
                            if (renderTask.source.isRecycled() == false) {
                                sourceBitmap = renderTask.source.copy(Bitmap.Config.ARGB_8888, true);
                            } else if (FileUtil.isExistingFile(renderTask.path)) {
                                sourceBitmap = BitmapUtils.decodeBitmapScaled(
                                        context,
                                        renderTask.path,
                                        true,
                                        DimensionScaler.fitHeight1920Ratio(1920)
                                );
                            }
                            renderTask.source = null;
                        }

                        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                            Bitmap processed = sourceBitmap;
                            // With skipFace set, faces are detected and beautifyFaces runs before
                            // any filter.
                            if (renderTask.skipFace) {
                                faceInfos = detectFaces(processed);
                                if (context != null) {
                                    processed = ImageBlur.beautifyFaces(processed, context, faceInfos);
                                }
                            }

                            if (renderTask.filterRes != null) {
                                FilterRes2 filterData = renderTask.filterRes;
                                // The first filter entry's m_isSkipFace also triggers detection,
                                // which reuses the cached faces once tracking has run.
                                if (filterData.m_datas != null && filterData.m_datas.length > 0 && filterData.m_datas[0].m_isSkipFace) {
                                    faceInfos = detectFaces(processed);
                                }

                                if (context != null) {
                                    processed = applyFilterRes(context, processed, filterData, faceInfos);
                                }
                            }

                            // Enhancement runs last, after the beautify and filter steps.
                            if (renderTask.applyFilter && context != null) {
                                processed = ImageBlur.applyEnhancement(processed, context);
                            }

                            // with a canvas the processed image is blended onto the copy of the source
                            if (canvas != null) {
                                Paint paint = new Paint();
                                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                                // type is a percentage mapped to 0..255, e.g. 40 gives (int) 102.0
                                // = 102.
                                paint.setAlpha((int) (renderTask.type * 255.0F / 100.0F));
                                canvas.drawBitmap(processed, new Matrix(), paint);
                            } else {
                                result = processed;
                            }

                            // Nothing is stored when no source bitmap could be obtained, yet the
                            // task is still answered below.
                            renderTask.result = result;
                        }

                        // A file is written only when saveToFile and fileSaved are both set and
                        // outputPath is not empty; the task then goes back as 12000 instead of
                        // 10001, and when the handler is null no reply is sent at all.
                        if (renderTask.saveToFile && renderTask.fileSaved && !TextUtils.isEmpty(renderTask.outputPath)) {
                            // Written as a JPEG at quality 100; outputWritten is then taken from
                            // whether the file exists rather than from the write call.
                            ImageUtils.WriteJpg(renderTask.result, 100, renderTask.outputPath);
                            renderTask.outputWritten = new File(renderTask.outputPath).exists();
                            Message saveDoneMsg = new Message();
                            saveDoneMsg.what = 12000;
                            saveDoneMsg.obj = renderTask;
                            if (handler != null) {
                                handler.sendMessage(saveDoneMsg);
                            }
                            return;
                        }

                        postResult(renderTask);
                    }
                } else if (msgType == 10005) {
                    if (msg.obj != null && msg.obj instanceof AdjustRenderTask) {
                        AdjustRenderTask adjustTask = (AdjustRenderTask) msg.obj;
                        Bitmap sourceBitmap;
                        // When saving and the file exists, it is decoded and the source copy is
                        // used only if decoding failed; otherwise the source is copied and
                        // detached.
                        if (adjustTask.saveToFile && FileUtil.isExistingFile(adjustTask.filePath)) {
                            sourceBitmap = BitmapUtils.decodeBitmapScaled(
                                    context,
                                    adjustTask.filePath,
                                    true,
                                    DimensionScaler.fitHeight1920Ratio(1920)
                            );
                            if (sourceBitmap == null && adjustTask.source != null && adjustTask.source.isRecycled() == false) {
                                sourceBitmap = adjustTask.source.copy(Bitmap.Config.ARGB_8888, true);
                                adjustTask.source = null;
                            }
                        } else if (adjustTask.source != null && adjustTask.source.isRecycled() == false) {
                            sourceBitmap = adjustTask.source.copy(Bitmap.Config.ARGB_8888, true);
                            adjustTask.source = null;
                        } else {
                            sourceBitmap = null;
                        }

                        AdjustPageV2.AdjustState adjustState = adjustTask.adjustParams;
                        // Without a bitmap or adjust state nothing is posted, so the caller gets
                        // no reply for this task.
                        if (sourceBitmap != null && adjustState != null) {
                            Bitmap processed = sourceBitmap;
                            MyBeautyStat.BlurType blurType = adjustState.blurType;
                            // The blur type chooses a circle blur, a linear blur, or none before
                            // the adjustment chain.
                            if (blurType == MyBeautyStat.BlurType.辐射) {
                                processed = CalneVexProcess.applyCircleBlur(sourceBitmap);
                            } else if (blurType == MyBeautyStat.BlurType.线状) {
                                processed = CalneVexProcess.applyLinearBlur(sourceBitmap);
                            }

                            // The adjustments run in this fixed order, each taking the previous
                            // output, so reordering changes the final image.
                            Bitmap toneResult = ImageBlur.adjustTone(processed, adjustState.item0Level);
                            Bitmap sharpResult = ImageBlur.adjustSharpness(toneResult, adjustState.item12Level);
                            Bitmap vignetteResult = ImageBlur.adjustVignette(sharpResult, adjustState.item10Level);
                            Bitmap tintResult = ImageBlur.adjustTint(vignetteResult, adjustState.item9Level);
                            Bitmap warmthResult = ImageBlur.adjustWarmth(tintResult, adjustState.item3Level);
                            // Fade and grain go through the same call with the other value set to
                            // 0, giving two separate passes.
                            Bitmap fadeResult = ImageBlur.adjustFadeGrain(warmthResult, adjustState.item7Level, 0.0F);
                            Bitmap grainResult = ImageBlur.adjustFadeGrain(fadeResult, 0.0F, adjustState.item13Level);
                            Bitmap glowResult = ImageBlur.adjustGlow(grainResult, adjustState.item8Level);
                            Bitmap saturationResult = ImageBlur.adjustSaturation(glowResult, adjustState.item4Level);
                            Bitmap softResult = ImageBlur.adjustSoftness(saturationResult, adjustState.item2Level);
                            Bitmap contrastResult = ImageBlur.adjustContrast(softResult, adjustState.item1Level);
                            Bitmap shadowResult = ImageBlur.adjustShadow(contrastResult, adjustState.shadowColor, adjustState.shadowStrength);
                            Bitmap highlightResult = ImageBlur.adjustHighlight(shadowResult, adjustState.highlightColor, adjustState.highlightStrength);

                            // A null final bitmap leaves result as it was, though it is still
                            // written and posted below.
                            if (highlightResult != null) {
                                adjustTask.result = highlightResult;
                            }

                            // When saving, fileSaved reflects whether the file exists after
                            // writing, and 12000 is sent even when outputPath is empty and nothing
                            // was written.
                            if (adjustTask.saveToFile) {
                                if (TextUtils.isEmpty(adjustTask.outputPath) == false) {
                                    ImageUtils.WriteJpg(highlightResult, 100, adjustTask.outputPath);
                                    adjustTask.fileSaved = new File(adjustTask.outputPath).exists();
                                }

                                if (handler != null) {
                                    Message saveDoneMsg = new Message();
                                    saveDoneMsg.what = 12000;
                                    saveDoneMsg.obj = adjustTask;
                                    handler.sendMessage(saveDoneMsg);
                                }
                            } else {
                                postResult(adjustTask);
                            }
                        }
                    }
                } else if (msgType == 10006) {
                    if (msg.obj != null && msg.obj instanceof BitmapTask) {
                        BitmapTask bitmapTask = (BitmapTask) msg.obj;
                        // Only an existing file is decoded and answered; a missing file sends no
                        // reply, and when decoding fails the task goes back without a result.
                        if (FileUtil.isExistingFile(bitmapTask.path)) {
                            Bitmap decoded = BitmapUtils.decodeBitmapScaled(
                                    context,
                                    bitmapTask.path,
                                    true,
                                    DimensionScaler.fitHeight1920Ratio(1920)
                            );
                            if (decoded != null && decoded.isRecycled() == false) {
                                bitmapTask.result = decoded;
                            }

                            bitmapTask.source = null;
                            bitmapTask.path = null;
                            postResult(bitmapTask);
                        }
                    }
                } else if (msgType == 11000) {
                    if (msg.obj != null && msg.obj instanceof UserModeTask) {
                        UserModeTask userTask = (UserModeTask) msg.obj;
                        Bitmap sourceBitmap;
                        // A null or recycled source skips every step, and the task is posted
                        // without a result.
                        if (userTask.source == null || userTask.source.isRecycled()) {
                            sourceBitmap = null;
                        } else {
                            sourceBitmap = userTask.source.copy(Bitmap.Config.ARGB_8888, true);
                            userTask.source = null;
                            SparseArray<Object> modeData = ((UserModeTask) msg.obj).modeData;
                            if (modeData != null) {
                                // Female selects key 0 and male key 5; any other mode gives -1, a
                                // key this code never stores.
                                int gender = userTask.userMode == AppUserMode.female ? 0 : (userTask.userMode == AppUserMode.male ? 5 : -1);
                                if (modeData.indexOfKey(gender) >= 0) {
                                    Object faceWarp = modeData.get(gender);
                                    if (faceWarp instanceof FaceWarpParams) {
                                        FaceWarpParams warpParams = (FaceWarpParams) faceWarp;
                                        if (userTask.userMode == AppUserMode.female) {
                                            // Female mode passes strength as a float, while the
                                            // male call truncates it to int.
                                            sourceBitmap = PortraitEffects.applyFaceBeauty(
                                                    context,
                                                    warpParams.faceInfos,
                                                    sourceBitmap,
                                                    warpParams.strength
                                            );
                                        } else if (userTask.userMode == AppUserMode.male) {
                                            sourceBitmap = BeautyProcessor.applyNewManBeauty(
                                                    sourceBitmap,
                                                    warpParams.faceInfos,
                                                    (int) warpParams.strength
                                            );
                                        }
                                    }
                                }

                                // Key 1 holds the scale step: skin level for female mode, a filter
                                // for male mode with the value truncated to int.
                                if (modeData.indexOfKey(1) >= 0) {
                                    Object scaleData = modeData.get(1);
                                    if (scaleData instanceof ScaleParam) {
                                        ScaleParam scaleParam = (ScaleParam) scaleData;
                                        if (userTask.userMode == AppUserMode.female) {
                                            sourceBitmap = PortraitEffects.applySkinLevel(context, sourceBitmap, scaleParam.value);
                                        } else if (userTask.userMode == AppUserMode.male) {
                                            sourceBitmap = BeautyProcessor.applyFilter(sourceBitmap, context, (int) scaleParam.value);
                                        }
                                    }
                                }

                                // Key 4 applies the per-face eye effects in any user mode.
                                if (modeData.indexOfKey(4) >= 0) {
                                    Object faceObj = modeData.get(4);
                                    if (faceObj instanceof FaceHolder) {
                                        FaceHolder faceHolder = (FaceHolder) faceObj;
                                        sourceBitmap = applyFaceEffects(sourceBitmap, faceHolder.face);
                                    }
                                }

                                // Set only when modeData is present; without it the copy is
                                // discarded and the task goes back without a result.
                                userTask.result = sourceBitmap;
                            }
                        }

                        postResult(userTask);
                    }
                } else if (msgType == 10003) {
                    if (msg.obj != null && msg.obj instanceof PortraitListTask) {
                        PortraitListTask portraitTask = (PortraitListTask) msg.obj;
                        msg.obj = null;
                        if (portraitTask.source != null && portraitTask.source.isRecycled() == false) {
                            Bitmap copy = portraitTask.source.copy(Bitmap.Config.ARGB_8888, true);
                            portraitTask.source = null;
                            // The copy is processed so the caller's source bitmap is left
                            // unchanged.
                            portraitTask.result = applyPortraitLayers(context, copy, portraitTask.layersA, portraitTask.layersB);
                        }
                        postResult(portraitTask);
                    }
                } else if (msgType == 10002) {
                    if (msg.obj != null && msg.obj instanceof PortraitPointsTask) {
                        PortraitPointsTask pointsTask = (PortraitPointsTask) msg.obj;
                        msg.obj = null;
                        if (pointsTask.source != null && pointsTask.source.isRecycled() == false) {
                            Bitmap copy = pointsTask.source.copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap warped = applyFaceWarp(copy, pointsTask.points);
                            if (pointsTask.points != null) {
                                // The caller's point list is emptied after the warp, so it cannot
                                // be reused for another request.
                                pointsTask.points.clear();
                            }
                            pointsTask.source = null;
                            pointsTask.result = warped;
                        }
                        postResult(pointsTask);
                    }
                } else if (msgType == 10007) {
                    // Posts 10001 with a null object, a reply that carries no task; codes not
                    // handled above are ignored without a reply.
                    postResult(null);
                }
            }
        }
    }
}
