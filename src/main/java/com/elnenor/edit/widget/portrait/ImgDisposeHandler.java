/*
 * Worker-thread Handler that runs image jobs. Message.what picks the job: combined portrait
 * beauty, face detection, filter, adjust, acne removal or slimming. Message.obj carries a
 * HandlerBaseData subclass with the inputs. Most jobs copy or load the source, null out orgBitmap,
 * run their passes and store the result in outBitmap. The same data object then goes back to the
 * caller's handler, as UPDATE_UI or, when a JPEG is written, as MSG_OUTPUT_BITMAP_REDO_EFFECT.
 * Face data is shared through static fields on FaceFeatureCache. The faceTracked flag makes the
 * tracker run at most once until clear() resets it together with the reply handler.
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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.imagecore.ImageUtils;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.edit.widget.face.FaceLocalData;
import com.elnenor.image.PocoBeautyFilter;
import com.elnenor.image.filter;
import com.elnenor.image.filterori;
import com.elnenor.resource.FilterRes2;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ImageUtil;
import com.elnenor.utils.PercentUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import my.CalneVex.CalneVexProcess;

public class ImgDisposeHandler extends Handler
{
    private Context context;
    /**
     * Reply target for results. clear() sets it to null, after which sendResult drops every
     * result.
     */
    private Handler handler;
    /**
     * Faces from the last trackFaces call. A later MSG_FILTER passes them to applyFilter even when
     * it did not track faces itself, so they may be stale or null.
     */
    private PocoFaceInfo[] faceInfos;
    /**
     * Once true, trackFaces skips the tracker and returns the cached FaceFeatureCache.faces, even
     * for a different bitmap. Only clear() sets it back to false.
     */
    private boolean faceTracked = false;

    /**
     * The looper decides which thread runs handleMessage. handlert receives the results.
     */
    public ImgDisposeHandler(Looper looper, Context contextt, Handler handlert)
    {
        super(looper);
        context = contextt;
        handler = handlert;
    }

    /**
     * Dispatches on msg.what. Unknown codes and objects of the wrong type are ignored and get no
     * reply.
     */
    @Override
    public void handleMessage(Message msg)
    {
        if(msg == null)
        {
            return;
        }

        switch(msg.what)
        {
            /**人像美颜全部效果*/
            case MsgType.MSG_ALL_PORTRAIT_BEAUTY_EFFECT:

                if(msg.obj != null && msg.obj instanceof HandlerAllEffectData)
                {
                    HandlerAllEffectData all = (HandlerAllEffectData)msg.obj;
                    if(all.orgBitmap != null && !all.orgBitmap.isRecycled())
                    {
                        // Work is done on a mutable ARGB_8888 copy. The source reference is
                        // dropped so the object posted back does not keep it alive.
                        Bitmap result = all.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        all.orgBitmap = null;
                        // Present keys run in a fixed order: key 0 smoothing with MeiFuInfo faces,
                        // then key 1 skin tone, then key 4 big eye. Each pass takes the previous
                        // result, and absent keys are skipped.
                        SparseArray<Object> allEffectDataArr = ((HandlerAllEffectData)msg.obj).allEffectDataArr;
                        Object obj;
                        if(allEffectDataArr != null)
                        {
                            //美肤
                            if(allEffectDataArr.indexOfKey(0) >= 0 )
                            {
                                obj = allEffectDataArr.get(0);
                                if(obj != null && obj instanceof MeiFuInfo) {
                                    result = BeautyProcessor.ProcessSmoothBeauty(context,((MeiFuInfo)obj).pocoFaceInfos, result, ((MeiFuInfo)obj).value);

                                }
                            }
                            //肤色
                            if(allEffectDataArr.indexOfKey(1) >= 0 )
                            {
                                obj = allEffectDataArr.get(1);
                                if(obj != null && obj instanceof FuSeInfo) {
                                    result = BeautyProcessor.ProcessSkinBeauty(context,result, ((FuSeInfo)obj).value);

                                }
                            }
                            //大眼
                            if(allEffectDataArr.indexOfKey(4) >= 0 )
                            {
                                obj = allEffectDataArr.get(4);
                                if(obj != null && obj instanceof BigEyeInfo) {
                                    BigEyeInfo bigEyeInfo = (BigEyeInfo)obj;
                                    FaceLocalData faceLocalData = bigEyeInfo.faceLocalData;
                                    result = applyBigEye(result, faceLocalData);
                                }
                            }
                            // outBitmap is set only when the effect array exists. With a null
                            // array, the reply still goes out and outBitmap keeps whatever the
                            // caller left there.
                            all.outBitmap = result;
                        }
                    }
                    // Sent even when orgBitmap was missing or recycled, so the caller always gets
                    // a reply for this message type.
                    sendResult(all);
                }
                break;
            /**checkface*/
            case MsgType.CHECK_FACE_DATA:
                if(msg.obj != null && msg.obj instanceof HandlerCheckFaceData)
                {
                    HandlerCheckFaceData checkFaceData = (HandlerCheckFaceData)msg.obj;
                    // Clears the message's reference; the data object itself travels back in the
                    // reply.
                    msg.obj = null;
                    // When the large image file exists, it is decoded scaled down to the size
                    // given by HeightPxxToPercent(1920) and detection runs on it. Otherwise the
                    // in-memory orgBitmap is used.
                    if(FileUtil.isExistingFile(checkFaceData.mBigBmpPath))
                    {
                        Bitmap bitmap = ImageUtil.getShowBitmap(context, checkFaceData.mBigBmpPath, true, PercentUtil.HeightPxxToPercent(1920));
                        //tracker
                        if(FaceFeatureCache.selectedFaceIndex == -1 || FaceFeatureCache.faceRects == null )
                        {
                            if(bitmap != null && !bitmap.isRecycled())
                            {
                                // outBitmap is filled only in the file branch and only when
                                // detection runs. Otherwise the decoded bitmap is not handed back.
                                checkFaceData.outBitmap = bitmap;
                                FaceFeatureCache.detectFaces(context, bitmap);
                            }

                        }
                    }
                    else
                    {
                        if(checkFaceData.orgBitmap != null && !checkFaceData.orgBitmap.isRecycled()) {
                            // orgBitmap is released whether or not detection is needed.
                            Bitmap src = checkFaceData.orgBitmap;
                            checkFaceData.orgBitmap = null;
                            if(FaceFeatureCache.selectedFaceIndex == -1 || FaceFeatureCache.faceRects == null )
                            {
                                FaceFeatureCache.detectFaces(context, src);
                            }
                        }
                    }

                    sendResult(checkFaceData);
                }
                break;
            /**滤镜*/
            case MsgType.MSG_FILTER:
                if(msg.obj != null && msg.obj instanceof HandlerFilterData)
                {
                    HandlerFilterData filterData = (HandlerFilterData)msg.obj;
                    Bitmap src, result;
                    result = null;
                    Canvas canvas = null;
                    // For the large image, the file is preferred and the orgBitmap copy is the
                    // fallback. A second copy, result, keeps the unfiltered pixels so the filtered
                    // image can later be blended over it at partial strength.
                    if(filterData.useBigBmp)
                    {
                        if(FileUtil.isExistingFile(filterData.bigBmpPath))
                        {
                            src = loadBitmap(context, filterData.bigBmpPath);
                            // orgBitmap is dropped even though the file is used instead.
                            filterData.orgBitmap = null;
                        }
                        else if(filterData.orgBitmap != null)
                        {
                            src = filterData.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            filterData.orgBitmap = null;
                        }
                        else
                        {
                            src = null;
                        }

                        if(src != null)
                        {
                            result = src.copy(Bitmap.Config.ARGB_8888, true);
                            canvas = new Canvas(result);
                            Paint paint = new Paint();
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            // Draws src onto its own copy with an identity matrix, so result
                            // starts out matching the unfiltered source.
                            canvas.drawBitmap(src, new Matrix(), paint);
                        }
                    }
                    else
                    {
                        // Without the large image, canvas stays null, so the filtered src becomes
                        // the output directly and value is not applied as a blend.
                        src = filterData.orgBitmap;
                        if(src != null)
                        {
                            src = filterData.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            filterData.orgBitmap = null;
                        }
                    }

                    if(src != null && !src.isRecycled())
                    {
                        // 虚化
                        if(filterData.hasBlur)
                        {
                            // Faces are tracked before the circle blur so it can use their
                            // positions. Because trackFaces runs only once per handler, later
                            // messages reuse the faces found the first time.
                            faceInfos = trackFaces(src);
                            src = filter.circleBlur_v2(src, context, faceInfos);
                        }

                        //滤镜
                        if( filterData.filterRes != null)
                        {
                            //检查脸
                            FilterRes2 res = filterData.filterRes;
                            // Tracking happens here only when the first filter entry sets
                            // m_isSkipFace. Otherwise applyFilter gets whatever faceInfos an
                            // earlier call stored, possibly null.
                            if(res.m_datas != null && res.m_datas.length > 0 && res.m_datas[0].m_isSkipFace == true )
                            {
                                faceInfos = trackFaces(src);
                            }
                            src = applyFilter(context, src, filterData.filterRes, faceInfos);
                        }
                        //暗角
                        if(filterData.hasDark == true)
                        {
                            // The dark corner is applied after blur and filter, so it darkens the
                            // filtered image.
                            src = filter.darkCorner_v2(src, context);
                        }

                        //透明度调节
                        if(canvas != null)
                        {
                            Paint paint = new Paint();
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            // value is a percentage of full alpha, truncated. For example, value
                            // 60 gives 153, and value 100 gives 255.
                            float f = (255.0f * filterData.value) / 100.0f;
                            paint.setAlpha((int)f);
                            canvas.drawBitmap(src, new Matrix(), paint);
                            // The reply carries the blended result bitmap, not the fully filtered
                            // src.
                            filterData.outBitmap = result;
                        }
                        else
                        {
                            filterData.outBitmap = src;
                        }
                    }
                    if(filterData.useBigBmp)
                    {
                        // On save, outBitmap is written as a JPEG at quality 100. Success means
                        // only that the file exists afterwards. The reply uses
                        // MSG_OUTPUT_BITMAP_REDO_EFFECT instead of UPDATE_UI.
                        if (filterData.needSavePath && ! TextUtils.isEmpty(filterData.mSavePath))
                        {
                            ImageUtils.WriteJpg(filterData.outBitmap, 100,filterData.mSavePath);
                            File f = new File(filterData.mSavePath);
                            filterData.mSaveSucceed = f.exists();
                            Message sendMsg = new Message();
                            sendMsg.what = MsgType.MSG_OUTPUT_BITMAP_REDO_EFFECT;
                            sendMsg.obj = filterData;
                            if(handler != null)
                            {
                                handler.sendMessage(sendMsg);
                            }
                        }else{
                            // msg.obj was not cleared in this case, so it is still filterData.
                            sendResult(msg.obj);
                        }
                    }
                    else
                    {
                        sendResult(msg.obj);
                    }

                }
                break;
            /**调整*/
            case MsgType.MSG_ADJUST:
                if(msg.obj != null && msg.obj instanceof HandlerAdjustData)
                {
                    HandlerAdjustData adjustData = (HandlerAdjustData)msg.obj;
                    Bitmap src = null;
                    // For output, the saved small image at path is decoded first. If decoding
                    // returns null, a copy of orgBitmap is used instead.
                    if(adjustData.isOutPut && FileUtil.isExistingFile(adjustData.path))
                    {
                        src = ImageUtil.getShowBitmap(context, adjustData.path, true, PercentUtil.HeightPxxToPercent(1920));
                        if(src == null)
                        {
                            if(adjustData.orgBitmap != null && !adjustData.orgBitmap.isRecycled())
                            {
                                src = adjustData.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                adjustData.orgBitmap = null;
                            }
                        }
                    }
                    else
                    {
                        if(adjustData.orgBitmap != null && !adjustData.orgBitmap.isRecycled())
                        {
                            src = adjustData.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            adjustData.orgBitmap = null;
                        }
                    }

                    AdjustPageV2.AdjustInfo info = adjustData.info;
                    // When no source or no AdjustInfo is available, no reply of any kind is posted
                    // for this message.
                    if(src != null && info != null)
                    {
                        long start0 = System.currentTimeMillis();
                        //微场景
                        long start = System.currentTimeMillis();
                        Bitmap bitmap;
                        // The blur type picks a radial or linear blur before the tonal passes. Any
                        // other type skips blurring.
                        if (info.mBlurType == MyBeautyStat.BlurType.辐射)
                        {
                            src = CalneVexProcess.applyCircleBlur(src);
                        }
                        else if (info.mBlurType == MyBeautyStat.BlurType.线状)
                        {
                            src = CalneVexProcess.applyLinearBlur(src);
                        }
                        //adjust
                        bitmap = filter.changeBrightness(src, info.mBrightness);
                        bitmap = filter.changeContrast_p(bitmap, info.mContrast);
                        bitmap = filter.changeSaturation(bitmap, info.mSaturation);
                        bitmap = filter.whiteBalance_p(bitmap, info.mWarmth);
                        bitmap = filter.oneKeyRetinexAdjust(bitmap, info.mClarity);

                        //滤镜调整
                        bitmap = filter.AdjustShadowHighLight(bitmap, info.mHeightLight, 0.0f);
                        bitmap = filter.AdjustShadowHighLight(bitmap, 0.0f, info.mShadow);
                        bitmap = filter.sharpen(bitmap, info.mSharpness);
                        bitmap = filter.AdjustFade(bitmap, info.mDesalination);
                        bitmap = filter.AdjustDarkenCorner(bitmap, info.mDarkCorner);
                        bitmap = filter.AdjustGranule(bitmap, info.mParticles);
                        bitmap = filter.HighLightTint(bitmap, info.mHeightLightColor, info.mHeightLightColorAlpha);
                        bitmap = filter.ShadowTint(bitmap, info.mShadowColor, info.mShadowColorAlpha);
                        // outBitmap is set only when the chain returns a bitmap. The JPEG write
                        // below still uses bitmap either way.
                        if(bitmap != null) {
                            adjustData.outBitmap = bitmap;
                        }

                        // On output, the reply is MSG_OUTPUT_BITMAP_REDO_EFFECT even when
                        // outPutPath is empty. In that case saveSucceed keeps its prior value.
                        if (adjustData.isOutPut)
                        {
                            if (!TextUtils.isEmpty(adjustData.outPutPath))
                            {
                                ImageUtils.WriteJpg(bitmap, 100,adjustData.outPutPath);
                                File f = new File(adjustData.outPutPath);
                                adjustData.saveSucceed = f.exists();
                            }
                            if(handler != null) {
                                Message sendMsg = new Message();
                                sendMsg.what = MsgType.MSG_OUTPUT_BITMAP_REDO_EFFECT;
                                sendMsg.obj = adjustData;
                                handler.sendMessage(sendMsg);
                            }
                        }
                        else
                        {
                            sendResult(msg.obj);
                        }
                    }

                }
                break;
            /**去痘*/
            case MsgType.MSG_ACNE:
                if(msg.obj != null && msg.obj instanceof HandlerAcneData)
                {
                    HandlerAcneData acneData = (HandlerAcneData)msg.obj;
                    msg.obj = null;
                    if(acneData.orgBitmap != null && !acneData.orgBitmap.isRecycled())
                    {
                        // removeAcne works on this copy. datas must be non-null here, because it
                        // is cleared after use, which empties the caller's list.
                        Bitmap src = acneData.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap result = removeAcne(src, acneData.datas);
                        acneData.datas.clear();
                        acneData.orgBitmap = null;
                        acneData.outBitmap = result;
                    }
                    sendResult(acneData);
                }
                break;

            /**瘦身*/
            case MsgType.MSG_SLIM:
                if(msg.obj != null && msg.obj instanceof HandlerSlimData)
                {
                    HandlerSlimData iSlimData = (HandlerSlimData)msg.obj;
                    msg.obj = null;
                    if(iSlimData.orgBitmap != null && !iSlimData.orgBitmap.isRecycled())
                    {
                        // Manual slim strokes are applied first, then the slim-tool strokes on top
                        // of that result.
                        Bitmap src = iSlimData.orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        iSlimData.orgBitmap = null;
                        iSlimData.outBitmap = applySlim(context, src, iSlimData.slimDatas, iSlimData.slimToolDatas);
                    }

                    sendResult(iSlimData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 去痘
     */
    private Bitmap removeAcne(Bitmap org, List<PointData> ld)
    {
        // A null or empty point list returns org itself. Otherwise every point is passed to the
        // blemish filter in one call.
        Bitmap 转 = null;
        if(ld != null)
        {
            PointData temp;
            int Lenth = ld.size();
            if(Lenth > 0)
            {
                float[] p = new float[Lenth << 1];
                float r[] = new float[Lenth];
                int index = 0;
                int i = 0;
                while(i < Lenth)
                {
                    temp = ld.get(i);
                    // i << 1 is 2i, so point 3 fills p[6] and p[7], and its radius goes to r[3].
                    index = i << 1;
                    p[index] = temp.m_x;
                    p[index + 1] = temp.m_y;
                    r[i] = temp.m_r;
                    i++;
                }

                转 = filter.remove_blemish_continuous(org, p, r, Lenth);
            }
            else
            {
                转 = org;
            }
        }
        else
        {
            转 = org;
        }
        return 转;
    }

    /**
     * 应用大眼效果
     */
    private Bitmap applyBigEye(Bitmap org, FaceLocalData data)
    {
        // Applies big eye face by face, using FaceFeatureCache.faces indexed by the same i as the
        // level array. Both must have at least m_faceNum entries. Faces whose level is 0 or below
        // are skipped, and the result chains through each face.
        Bitmap 転 = null;
        if(org == null)
        {
            return org;
        }
        if(data == null || data.m_faceNum <= 0)
        {
            return org;
        }
        転 = org;
        for(int i = 0; i < data.m_faceNum; i++)
        {
            if(FaceFeatureCache.faces != null && FaceFeatureCache.faces.length > 0)
            {
                if(data.m_bigEyeLevel_multi[i] > 0)
                {
                    転 = PocoBeautyFilter.bigeye(転, FaceFeatureCache.faces[i], data.m_bigEyeLevel_multi[i]);
                }
            }
        }
        return 転;
    }

    /**
     * 应用瘦身
     */
    private Bitmap applySlim(Context context, Bitmap org, ArrayList<LineData> list, ArrayList<LineData> mSlimToolDatas)
    {
        // Either stage returns its input when its list is null or empty, so a message with only
        // tool strokes still works.
        Bitmap 转 = null;
        if(org != null)
        {
            Bitmap slim = BeautyProcessor.Slim(context, org, list);
            转 = BeautyProcessor.SlimTool(context, slim, mSlimToolDatas);
        }
        else
        {
            转 = org;
        }
        return 转;
    }

    /**
     * 应用滤镜
     */
    private Bitmap applyFilter(Context context, Bitmap org, FilterRes2 filterRes, PocoFaceInfo[] pocoFaceInfos)
    {
        // filter
        int file_num = 0;
        Bitmap res = null;
        boolean needFaceChecker = false;
        int[] params1 = null;
        int[] params2 = null;
        // A null or recycled org, a null context, or a filterRes with no entries returns org
        // unchanged.
        if(org != null && !org.isRecycled())
        {
            if(context != null)
            {
                if(filterRes != null)
                {
                    FilterRes2.FilterData[] datas = filterRes.m_datas;
                    if(datas != null && datas.length > 0)
                    {
                        file_num = datas.length;
                        Bitmap[] brushes = null;
                        // Entry 0 supplies the main image res. Entries 1 to n-1 become brushes,
                        // each with two int params. For example, three entries give brush and
                        // param arrays of length 2.
                        if(file_num > 1)
                        {
                            brushes = new Bitmap[file_num - 1];
                            params1 = new int[file_num - 1];
                            params2 = new int[file_num - 1];
                        }

                        for(int i = 0; i < file_num; i++)
                        {
                            FilterRes2.FilterData entry = datas[i];
                            // The loop stops at the first entry missing its image or params. Later
                            // brush slots stay null and their params stay 0.
                            if(entry == null || entry.m_img == null || entry.m_params == null)
                            {
                                break;
                            }
                            if(i == 0)
                            {
                                // need face check
                                needFaceChecker = entry.m_isSkipFace;
                                try
                                {
                                    // m_img is either a file or asset path (String) or a resource
                                    // id (Integer). Any other type, or a decode failure, leaves
                                    // that slot null.
                                    if(entry.m_img instanceof String)
                                    {
                                        res = loadBitmap(context, (String)entry.m_img);
                                    }
                                    else if(entry.m_img instanceof Integer)
                                    {
                                        res = BitmapFactory.decodeResource(context.getResources(), (Integer)entry.m_img);
                                    }
                                }
                                catch(Throwable t)
                                {
                                    t.printStackTrace();
                                }
                            }
                            else
                            {
                                if(brushes != null && brushes.length > i - 1)
                                {
                                    try
                                    {
                                        if(entry.m_img instanceof String)
                                        {
                                            brushes[i - 1] = loadBitmap(context, (String)entry.m_img);
                                        }
                                        else if(entry.m_img instanceof Integer)
                                        {
                                            brushes[i - 1] = BitmapFactory.decodeResource(context.getResources(), (Integer)entry.m_img);
                                        }
                                    }
                                    catch(Throwable t)
                                    {
                                        t.printStackTrace();
                                    }

                                    // Params are copied only when exactly two are given; otherwise
                                    // both stay 0.
                                    if(entry.m_params != null && entry.m_params.length == 2)
                                    {
                                        params1[i - 1] = entry.m_params[0];
                                        params2[i - 1] = entry.m_params[1];
                                    }
                                }
                            }
                        }


                        Bitmap 复 = filterori.loadFilterV2_rs
                                (org, context, res, brushes, params1, params2, pocoFaceInfos, needFaceChecker);

                        // res and the brushes were loaded here, so they are recycled once the
                        // native filter has returned. org is not recycled.
                        if(res != null && !res.isRecycled())
                        {
                            res.recycle();
                        }
                        if(brushes != null)
                        {
                            for(Bitmap bmp : brushes)
                            {
                                if(bmp != null && !bmp.isRecycled())
                                {
                                    bmp.recycle();
                                }
                            }
                        }
                        return 复;
                    }
                }
            }
            else
            {
                return org;
            }
        }
        return org;
    }

    /**
     * 加载图片
     *
     * @param context
     * @param path    路径
     * @return Bitmap
     */
    @Nullable
    private Bitmap loadBitmap(Context context, String path)
    {
        // An existing file path is decoded directly. Anything else is treated as an asset path,
        // and any failure yields null.
        if(FileUtil.isExistingFile(path))
        {
            return BitmapFactory.decodeFile(path);
        }
        else
        {
            Bitmap result = null;
            InputStream is = null;
            try
            {
                is = context.getAssets().open(path);
                result = BitmapFactory.decodeStream(is);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed in finally so it is released even when decoding throws.
                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch(Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
                is = null;
            }
            return result;
        }
    }

    /**
     * 向主线程发送消息
     *
     * @param object 对象
     */
    private void sendResult(Object object)
    {
        // Does nothing once clear() has set `handler` to null.
        Handler h = handler;
        if(h == null)
        {
            return;
        }
        // The reply is obtained from h, so it runs on h's looper. It carries the data object
        // itself, so the caller reads outBitmap from it.
        Message resultMsg = h.obtainMessage();
        resultMsg.what = MsgType.UPDATE_UI;
        resultMsg.obj = object;
        h.sendMessage(resultMsg);
    }

    /**
     * After this, results are dropped, and the next trackFaces call runs the tracker again.
     * FaceFeatureCache is left as it is.
     */
    public void clear()
    {
        context = null;
        handler = null;
        faceInfos = null;
        faceTracked = false;
    }

    /**
     * 跟踪人脸
     *
     * @param bitmap 图片
     * @return 人脸数据
     */
    private PocoFaceInfo[] trackFaces(Bitmap bitmap)
    {
        // The flag is set before tracking, and the faces and feature arrays sized to this bitmap
        // go into FaceFeatureCache. A null or recycled bitmap, or a later call, just returns the
        // cached faces.
        if(!faceTracked && bitmap != null && !bitmap.isRecycled())
        {
            faceTracked = true;
            PocoFaceInfo[] faceInfos = PocoFaceTracker.getInstance().trackFaces2(bitmap);
            FaceFeatureCache.faces = faceInfos;
            FaceFeatureCache.fillFeatureArrays(bitmap.getWidth(), bitmap.getHeight());
        }
        return FaceFeatureCache.faces;
    }

    /**
     * 消息类型
     */
    public interface MsgType
    {
        /**
         * UPDATE_UI and MSG_OUTPUT_BITMAP_REDO_EFFECT are reply codes sent to the caller's
         * handler. The other codes are requests handled by handleMessage.
         */
        int CHECK_FACE_DATA = 10000;//check face
        int UPDATE_UI = 10001;//消息通知主界面更新
        int MSG_ACNE = 10002;//去痘接收消息
        int MSG_SLIM = 10003;//瘦身
        int MSG_FILTER = 10004;//滤镜
        int MSG_ADJUST = 10005;//调整
        int MSG_OUTPUT_BITMAP_REDO_EFFECT = 12000;//输出图片
        int MSG_ALL_PORTRAIT_BEAUTY_EFFECT = 11000;//人像美颜全部效果

    }

    /**
     * 操作顶层的数据基类
     */
    public static class HandlerBaseData
    {
        /**
         * Most jobs set this to null once they have copied it, so the caller should not count on
         * it after the reply.
         */
        public Bitmap orgBitmap;//原图
        public Bitmap outBitmap;//结果图
        /**
         * For filter jobs, this is the blend strength as a percentage, used only with the large
         * image.
         */
        public int value;
    }

    /**
     * Key 0 must hold MeiFuInfo, key 1 FuSeInfo and key 4 BigEyeInfo. Other keys, or a wrong type
     * under a key, are ignored.
     */
    public static class HandlerAllEffectData extends HandlerBaseData{
        //key:0 美肤  1 肤色  4 大眼
        public SparseArray<Object> allEffectDataArr ;
    }
    public static class MeiFuInfo{
        public PocoFaceInfo[] pocoFaceInfos;
        /**
         * Passed on as the smoothing level, which maps to radius 10 + 0.9 × value.
         */
        public int value;
    }
    public static class FuSeInfo{
        public int value;
    }
    public static class BigEyeInfo{
        public FaceLocalData faceLocalData;
    }

    public static class HandlerAcneData extends HandlerBaseData
    {
        /**
         * Emptied by the handler after the acne pass.
         */
        public List<PointData> datas;
    }

    public static class HandlerSlimData extends HandlerBaseData
    {
        /**
         * Applied before slimToolDatas; each radius is used as given.
         */
        public ArrayList<LineData> slimDatas;
        /**
         * Each radius here is a fraction of the image width.
         */
        public ArrayList<LineData> slimToolDatas;
    }

    public static class HandlerFilterData extends HandlerBaseData
    {
        public FilterRes2 filterRes;
        public boolean hasBlur;
        public boolean hasDark;
        /**
         * When true, bigBmpPath is used if the file exists, the filter is blended at strength
         * value, and the result may be saved.
         */
        public boolean useBigBmp;
        public String bigBmpPath;

        //是否需要保存path
        public boolean needSavePath;
        public String mSavePath;
        /**
         * True when the JPEG file exists after the write.
         */
        public boolean mSaveSucceed;
    }

    public static class HandlerAdjustData extends HandlerBaseData
    {
        public AdjustPageV2.AdjustInfo info;
        //小图
        public String path;
        /**
         * The JPEG is written here only when isOutPut is set and this path is non-empty.
         */
        public String outPutPath;
        public boolean isOutPut;
        public boolean saveSucceed;
    }

    public static class HandlerCheckFaceData extends HandlerBaseData
    {
        /**
         * Decoded for face detection when the file exists. Otherwise orgBitmap is used.
         */
        public String mBigBmpPath;
    }
}
