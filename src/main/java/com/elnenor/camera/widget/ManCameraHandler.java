/*
 * Edits a photo on the Looper thread it is built with, and sends each result to a reply Handler.
 * Public setters record adjustments in the shared effects map or the acne list, or set the mode
 * flags, and then post the bitmap to this handler. handleMessage reads that state and applies the
 * recorded effects in a fixed order that it sets itself, not the map's key order. It then replies
 * with the new bitmap under the same what code. Face detection runs at most once while
 * hasCheckFace stays false, and its result is cached in mFaceInfo for every face-aware effect.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.edit.resBean.AnceInfo;
import com.elnenor.edit.resBean.FaceShapeInfo;
import com.elnenor.edit.resBean.PointColor;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.image.PocoBeautyFilter;
import com.elnenor.image.filter;
import com.elnenor.image.filterori;
import com.elnenor.resource.FilterRes2;
import com.elnenor.specialActivity.bean.CompositionLine;
import com.elnenor.specialActivity.utils.TeachLineBitmapUtil;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ManCameraHandler extends Handler {
    /**
     * Message what codes; only CHECK_FACE and CREATE_TEACH_LINE are routed specially, and any
     * other code is treated as a render request and echoed back as the reply's what.
     */
    public static final int CHECK_FACE = 0xff03;
    public static final int CREATE_TEACH_LINE = 0xff06;

    public static final int MORE_FACES_NEGATIVE = 0xff05;
    public static final int NEED_JUMP = 0xff01;
    public static final int NO_NEED_JUMP = 0xff02;
    public static final int DARKBLUR = 0xff04;
    /**
     * Last faces read from FaceFeatureCache by getFaceInfo; it stays null until a detection has
     * run on a valid bitmap.
     */
    public PocoFaceInfo[] mFaceInfo;
    private Handler replyHandler;

    private Context context;
    /**
     * Effect parameters keyed by the int constants below: Float for slider effects, PointColor for
     * the tints, Integer for FACEADJUST, FilterRes2 for FLITER, BLUR and DARK, FaceShapeInfo for
     * FACESHAPE, and a list for MORE_FACES.
     */
    private TreeMap<Integer, Object> effects = new TreeMap<>();
    /*********************美颜***********************/
    public static final int BRIGHTNESS = 1;//亮度
    public static final int CONTRAST = 2;//对比度
    public static final int DEFINITION = 3;//清晰度
    public static final int WARMTONED = 4;//色温
    public static final int SATURABILITY = 5;//饱和度
    public static final int DESAlINATION = 6;//褪色

    public static final int HIGHLIGHT = 7;//高光
    public static final int SHADOW = 8;//阴影
    public static final int VIGNETTING = 9;//暗角
    public static final int EMPTINESS = 10;//空灵
    public static final int ACUTANCE = 11;//锐度
    public static final int PARTICLE = 12;//颗粒

    public static final int FACIALCLEANSER = 13;//洗面奶
    public static final int SKINCOLOR = 14;//肤色
    public static final int ACNE = 15;//祛痘
    public static final int BLUR = 16;//景深
    public static final int FLITER = 17;//滤镜
    public static final int DARK = 18;//压暗
    public static final int FACESHAPE = 19;//单个人脸的脸型
    public static final int MORE_FACES = 20;//多个人脸的脸型
    public static final int HIGH_LIGHT_COLOR = 21;//高光颜色
    public static final int SHADOW_COLOR = 22;//阴影颜色
    public static final int FACEADJUST = 24;//小脸
    /********************美颜***********************/
    //祛痘相关
    public ArrayList<HashMap<Integer, Object>> acneData = new ArrayList<>();//祛痘数据
    /**
     * Guards acneData between Ance, which appends from the caller's thread, and handleMessage,
     * which reads the last entry on the looper thread.
     */
    Object acneLock = new Object();

    private boolean anceMode = false;//是否是祛痘模式的判断

    /**
     * When false, handleMessage skips the whole colour and beauty chain and applies only the face
     * shape step.
     */
    public Boolean otherHandle = true;//是否需要进行其他滤镜处理

    private boolean moreFacesMode = false;
    /**
     * Once set, getFaceInfo returns the cached mFaceInfo without detecting again; callers must
     * reset it to false when the picture changes.
     */
    public boolean hasCheckFace = false;//如果这个是true，就不进行人脸检测
    public ManCameraHandler(Looper looper, Context context, Handler h) {
        super(looper);
        this.context = context;
        this.replyHandler = h;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The teach-line request carries a TeachLine rather than a Bitmap in msg.obj, so it is
        // split off before the Bitmap cast below.
        int tempType = msg.what;
        if (tempType == CREATE_TEACH_LINE) {
            TeachLine teachLine = (TeachLine) msg.obj;
            TeachLineBitmapUtil.createTeachLineImage(context, teachLine.path, teachLine.rate, new TeachLineBitmapUtil.CreateTeachLineCallback() {
                @Override
                public void progress(int percent) {
                    if (replyHandler != null) {
                        Message message = new Message();
                        message.arg1 = percent;
                        message.what = CREATE_TEACH_LINE;
                        replyHandler.sendMessage(message);
                    }
                }

                @Override
                public void complete(CompositionLine line) {
                    if (replyHandler != null) {
                        Message message = new Message();
                        message.what = CREATE_TEACH_LINE;
                        message.obj = line;
                        // 101 is one past the 0..100 progress range and marks the end; complete
                        // and fail both send it together with the line, so the receiver tells them
                        // apart only by the line object.
                        message.arg1 = 101;
                        replyHandler.sendMessage(message);
                    }
                }

                @Override
                public void fail(CompositionLine line) {
                    if (replyHandler != null) {
                        Message message = new Message();
                        message.what = CREATE_TEACH_LINE;
                        message.obj = line;
                        message.arg1 = 101;
                        replyHandler.sendMessage(message);
                    }
                }
            });
            return;
        }
        // Every other message must carry a Bitmap in obj; it may be replaced below as each filter
        // returns a new bitmap.
        Bitmap m_bitmap = (Bitmap) msg.obj;

        if (msg.what == CHECK_FACE) {
            Message message = new Message();
            int type = msg.what;
            //不需要做其他滤镜处理，直接检测人脸
            getFaceInfo(m_bitmap);
            message.what = type;
            replyHandler.sendMessage(message);
            return;
        }

        int type = msg.what;
        // Acne mode replaces the whole effect chain: only the newest AnceInfo in acneData is
        // applied, so each Ance call renders one blemish step on the bitmap it sends.
        if (anceMode) {
            synchronized (acneLock) {
                if (null != acneData && acneData.size() != 0) {
                    HashMap<Integer, Object> map = acneData.get(acneData.size() - 1);
                    if (map.containsKey(ACNE)) {
                        AnceInfo anceInfo = (AnceInfo) map.get(ACNE);
                        m_bitmap = filter.remove_blemish_continuous(m_bitmap, anceInfo.pst, anceInfo.rScale, anceInfo.size);
                    }
                }
            }
        } else {
            // The order of the steps below fixes the output. Colour adjustments come first, then
            // tints, skin work, blur, the LUT filter and the dark corner, and face shape is
            // applied last on the already edited image.
            if (null != effects && effects.size() != 0) {
                if (otherHandle) {
                    if (effects.containsKey(BRIGHTNESS)) {
                        m_bitmap = setFilterToBitmap(BRIGHTNESS, (Float) effects.get(BRIGHTNESS), m_bitmap);
                    }
                    if (effects.containsKey(CONTRAST)) {
                        m_bitmap = setFilterToBitmap(CONTRAST, (Float) effects.get(CONTRAST), m_bitmap);
                    }
                    if (effects.containsKey(SATURABILITY)) {
                        m_bitmap = setFilterToBitmap(SATURABILITY, (Float) effects.get(SATURABILITY), m_bitmap);
                    }
                    if (effects.containsKey(WARMTONED)) {
                        m_bitmap = setFilterToBitmap(WARMTONED, (Float) effects.get(WARMTONED), m_bitmap);
                    }

                    if (effects.containsKey(DEFINITION)) {
                        m_bitmap = setFilterToBitmap(DEFINITION, (Float) effects.get(DEFINITION), m_bitmap);
                    }
                    if (effects.containsKey(HIGHLIGHT)) {
                        m_bitmap = setFilterToBitmap(HIGHLIGHT, (Float) effects.get(HIGHLIGHT), m_bitmap);
                    }
                    if (effects.containsKey(SHADOW)) {
                        m_bitmap = setFilterToBitmap(SHADOW, (Float) effects.get(SHADOW), m_bitmap);
                    }

                    if (effects.containsKey(ACUTANCE)) {
                        m_bitmap = setFilterToBitmap(ACUTANCE, (Float) effects.get(ACUTANCE), m_bitmap);
                    }
                    if (effects.containsKey(DESAlINATION)) {
                        m_bitmap = setFilterToBitmap(DESAlINATION, (Float) effects.get(DESAlINATION), m_bitmap);
                    }
                    if (effects.containsKey(VIGNETTING)) {
                        m_bitmap = setFilterToBitmap(VIGNETTING, (Float) effects.get(VIGNETTING), m_bitmap);
                    }
                    if (effects.containsKey(PARTICLE)) {
                        m_bitmap = setFilterToBitmap(PARTICLE, (Float) effects.get(PARTICLE), m_bitmap);
                    }

                    if (effects.containsKey(HIGH_LIGHT_COLOR)) {
                        PointColor pointColor = (PointColor) effects.get(HIGH_LIGHT_COLOR);
                        // A tint with value 0 is still applied once, to reset the image, and is
                        // then dropped from effects so later renders skip it.
                        m_bitmap = filter.HighLightTint(m_bitmap, pointColor.getColor(), pointColor.getValue());
                        if (pointColor.getValue() == 0) {
                            if (effects.containsKey(HIGH_LIGHT_COLOR)) {
                                effects.remove(HIGH_LIGHT_COLOR);
                            }
                        }
                    }
                    if (effects.containsKey(SHADOW_COLOR)) {
                        PointColor pointColor = (PointColor) effects.get(SHADOW_COLOR);
                        m_bitmap = filter.ShadowTint(m_bitmap, pointColor.getColor(), pointColor.getValue());
                        if (pointColor.getValue() == 0) {
                            if (effects.containsKey(SHADOW_COLOR)) {
                                effects.remove(SHADOW_COLOR);
                            }
                        }
                    }
                    if (effects.containsKey(FACIALCLEANSER)) {
                        m_bitmap = setFilterToBitmap(FACIALCLEANSER, (Float) effects.get(FACIALCLEANSER), m_bitmap);
                    }
                    if (effects.containsKey(SKINCOLOR)) {
                        m_bitmap = setFilterToBitmap(SKINCOLOR, (Float) effects.get(SKINCOLOR), m_bitmap);
                    }
                    if (effects.containsKey(FACEADJUST)) {  //小脸
                        int i = (Integer) effects.get(FACEADJUST);
                        // Face detection is cached, so this reuses earlier faces while
                        // hasCheckFace is true.
                        PocoFaceInfo[] faceinfo = this.getFaceInfo(m_bitmap);
                        m_bitmap = PocoBeautyFilter.RealtimeSmallFace(m_bitmap, faceinfo, i);
                    }

                    if (effects.containsKey(ACNE)) {
                        AnceInfo anceInfo = (AnceInfo) effects.get(ACNE);
                        m_bitmap = filter.remove_blemish_continuous(m_bitmap, anceInfo.pst, anceInfo.rScale, anceInfo.size);
                    }

                    if (effects.containsKey(BLUR)) {
                        getFaceInfo(m_bitmap);
                        // No return value is taken from circleBlur_v2 or darkCorner_v2, so these
                        // two steps must act on m_bitmap as passed.
                        filter.circleBlur_v2(m_bitmap, context, mFaceInfo);
                    }


                    if (effects.containsKey(FLITER)) {   //滤镜的处理
                        FilterRes2 temp = (FilterRes2) effects.get(FLITER);
                        // Faces are detected here only when the first layer asks for it; otherwise
                        // ProcessFilter gets whatever mFaceInfo already holds, possibly null.
                        if (temp.m_datas != null && temp.m_datas.length > 0) {
                            if (temp.m_datas[0].m_isSkipFace) {
                                getFaceInfo(m_bitmap);
                            }
                        }
                        m_bitmap = ProcessFilter(context, m_bitmap, temp, mFaceInfo);
                    }

                    if (effects.containsKey(DARK)) {
                        filter.darkCorner_v2(m_bitmap, context);
                    }
                }
                // moreFacesMode picks the multi-face shape set over the single FACESHAPE entry for
                // this one render, and it is cleared again below.
                if (moreFacesMode) {
                    if (effects.containsKey(MORE_FACES)) {
                        ArrayList<FaceShapeInfo> mInfos = (ArrayList<FaceShapeInfo>) effects.get(MORE_FACES);
                        this.getFaceInfo(m_bitmap);
                        // Shapes are applied only when at least as many faces were found as
                        // entries were given; for example, two entries against one detected face
                        // skip the step.
                        if (mFaceInfo != null && mFaceInfo.length != 0 && mInfos.size() <= mFaceInfo.length) {
                            m_bitmap = setFacesShapeToBitmapV2(mInfos, m_bitmap);
                        }
                        moreFacesMode = false;
                    }
                } else {
                    if (effects.containsKey(FACESHAPE)) {
                        FaceShapeInfo info = (FaceShapeInfo) effects.get(FACESHAPE);
                        this.getFaceInfo(m_bitmap);
                        // A shape whose type and params are both 0 is a no-op and is skipped, as
                        // is an index of -1 or one past the detected faces.
                        if (mFaceInfo != null && mFaceInfo.length != 0 && (info.type != 0 || info.params != 0)) {
                            if (mFaceInfo.length > info.index && info.index != -1) {
                                m_bitmap = PocoBeautyFilter.faceShapeType(m_bitmap, mFaceInfo[info.index], info.type, info.params);
                            }
                        }
                    }
                }
            }
        }
        // Resets the flag on every render path, so setFaceShapeTypeV2 or setMoreFacesHandle
        // affects only the next processed message.
        moreFacesMode = false;
        Message msg1 = new Message();
        msg1.obj = m_bitmap;
        msg1.what = type;
        replyHandler.sendMessage(msg1);
    }

    public Boolean isAnceMode() {
        return anceMode;
    }//是否是祛痘模式

    public void setAnceMode(Boolean mode) {
        anceMode = mode;
    }

    /**
     * Stores a slider value and requests a render with what 0; keys outside the switch store
     * nothing but still trigger a render of the current effects.
     */
    public void AddEffects(int key, float value, Bitmap m_bitmap) {
        switch (key) {
            case BRIGHTNESS:
                effects.put(BRIGHTNESS, value);
                break;
            case CONTRAST:
                effects.put(CONTRAST, value);
                break;
            case SATURABILITY:
                effects.put(SATURABILITY, value);
                break;
            case WARMTONED:
                effects.put(WARMTONED, value);
                break;
            case DEFINITION:
                effects.put(DEFINITION, value);
                break;
            case HIGHLIGHT:
                effects.put(HIGHLIGHT, value);
                break;
            case SHADOW:
                effects.put(SHADOW, value);
                break;
            case ACUTANCE:
                effects.put(ACUTANCE, value);
                break;
            case DESAlINATION:
                effects.put(DESAlINATION, value);
                break;
            case VIGNETTING:
                effects.put(VIGNETTING, value);
                break;
            case PARTICLE:
                effects.put(PARTICLE, value);
                break;
            case FACIALCLEANSER:
                effects.put(FACIALCLEANSER, value);
                break;
            case SKINCOLOR:
                effects.put(SKINCOLOR, value);
                break;
        }
        Message msg = new Message();
        msg.obj = m_bitmap;
        this.sendMessage(msg);
    }

    /**
     * Returns the live map, not a copy, so caller changes take effect on the next render and run
     * alongside the looper thread.
     */
    public TreeMap<Integer, Object> getDataTreeMap() {
        return effects;
    }

    /**
     * Sets otherHandle too, so passing false makes the render apply only the face shape on the
     * given bitmap.
     */
    public void setFaceShapeType(Bitmap m_bitmap, FaceShapeInfo i, Boolean handle) {
        otherHandle = handle;
        effects.put(FACESHAPE, i);
        Message msg = new Message();
        msg.obj = m_bitmap;
        this.sendMessage(msg);
    }

    public void setFaceShapeTypeV2(Bitmap m_bitmap, ArrayList infos, Boolean handle) {
        otherHandle = handle;
        moreFacesMode = true;
        effects.put(MORE_FACES, infos);
        Message msg = new Message();
        // The reply to this render comes back with what MORE_FACES_NEGATIVE, which lets the
        // receiver tell it apart from other renders.
        msg.what = MORE_FACES_NEGATIVE;
        msg.obj = m_bitmap;
        this.sendMessage(msg);
    }

    public void setMoreFacesHandle(Boolean mode) {
        moreFacesMode = mode;
    }

    /**
     * Enters acne mode for good until setAnceMode(false); each call appends a step, and earlier
     * steps are not rendered again.
     */
    public void Ance(Bitmap m_bitmap, AnceInfo f) {
        anceMode = true;
        HashMap<Integer, Object> map = new HashMap<>();
        map.put(ACNE, f);
        synchronized (acneLock) {
            acneData.add(map);
        }
        Message msg = new Message();
        msg.obj = m_bitmap;
        this.sendMessage(msg);
    }


    public void setFilterData(Bitmap m_bitmap, FilterRes2 data, boolean blur, int type) {
        // Clearing drops all slider, tint and face settings, so after a filter is chosen only the
        // filter, blur and dark corner remain.
        effects.clear();
        effects.put(FLITER, data);
        // Blur is added only when both the filter resource and the caller allow it, while the dark
        // corner depends on the resource alone.
        if (data.m_blur && blur) {//模糊
            effects.put(BLUR, data);
        }
        if (data.m_vignette) {//暗角
            effects.put(DARK, data);
        }
        Message msg = obtainMessage(type);
        msg.obj = m_bitmap;
        msg.sendToTarget();
    }


    /**
     * Like the other set* posts below, this clears effects and keeps only the named step, then
     * renders with the caller's what code.
     */
    public void setBlur(Bitmap m_bitmap, FilterRes2 data, int type) {
        effects.clear();
        effects.put(BLUR, data);
        Message msg = obtainMessage(type);
        msg.obj = m_bitmap;
        msg.sendToTarget();
    }

    public void setDark(Bitmap m_bitmap, FilterRes2 data, int type) {
        effects.clear();
        effects.put(DARK, data);
        Message msg = obtainMessage(type);
        msg.obj = m_bitmap;
        msg.sendToTarget();
    }

    public void setBlurDark(Bitmap m_bitmap, FilterRes2 data, int type) {
        effects.clear();
        if (data.m_blur) {
            effects.put(BLUR, data);
        }
        if (data.m_vignette) {//暗角
            effects.put(DARK, data);
        }
        Message msg = obtainMessage(type);
        msg.obj = m_bitmap;
        msg.sendToTarget();
    }

    /**
     * Applies one slider effect, converting value to int for the filters that take whole steps,
     * for example 35.7 becomes 35 for contrast.
     */
    public Bitmap setFilterToBitmap(int key, float value, Bitmap m_bitmap) {
        switch (key) {
            case BRIGHTNESS:
                m_bitmap = filter.changeBrightness(m_bitmap, value);
                break;
            case CONTRAST:
                m_bitmap = filter.changeContrast_p(m_bitmap, (int) value);
                break;
            case SATURABILITY:
                m_bitmap = filter.changeSaturation(m_bitmap, (int) value);
                break;
            case WARMTONED:
                m_bitmap = filter.whiteBalance_p(m_bitmap, value);
                break;
            case DEFINITION:
                m_bitmap = filter.oneKeyRetinexAdjust(m_bitmap, (int) value);
                break;
            case HIGHLIGHT:
                m_bitmap = filter.AdjustShadowHighLight(m_bitmap, value, 0);
                break;
            case SHADOW:
                m_bitmap = filter.AdjustShadowHighLight(m_bitmap, 0, value);
                break;
            case ACUTANCE:
                m_bitmap = filter.sharpen(m_bitmap, (int) value);
                break;
            case DESAlINATION:
                m_bitmap = filter.AdjustFade(m_bitmap, value);
                break;
            case VIGNETTING:
                m_bitmap = filter.AdjustDarkenCorner(m_bitmap, value);
                break;
            case PARTICLE:
                m_bitmap = filter.AdjustGranule(m_bitmap, (int) value);
                break;
            case FACIALCLEANSER:
                PocoFaceInfo[] pocoFaceInfos = getFaceInfo(m_bitmap);
                m_bitmap = PocoBeautyFilter.FaceCleanDefault(m_bitmap, pocoFaceInfos, (int) value);
                break;

            case SKINCOLOR:
                m_bitmap = PocoBeautyFilter.SkinColorAdjust(m_bitmap, context, (int) value);
                break;

        }
        // A value of exactly 0 is applied once and then removed, so sliding back to zero resets
        // the image and stops later renders from repeating the no-op.
        if (value == 0) {
            if (effects.containsKey(key)) {
                effects.remove(key);
            }
        }
        return m_bitmap;
    }

    /**
     * Needs mFaceInfo from a detection first, and uses each entry's index to choose the face it
     * reshapes.
     */
    public Bitmap setFacesShapeToBitmapV2(ArrayList<FaceShapeInfo> infos, Bitmap m_bitmap) {
        Boolean remove = true;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).index != -1) {
                m_bitmap = PocoBeautyFilter.faceShapeType(m_bitmap, mFaceInfo[infos.get(i).index], infos.get(i).type, infos.get(i).params);
                // Only the last entry with a valid index decides removal. For example, values 5
                // then 0 give remove true, while 0 then 5 keep the set; if every index is -1,
                // remove stays true.
                remove = (infos.get(i).value == 0 || infos.get(i).value == -1) ? true : false;
            }
        }
        if (remove) {
            if (effects.containsKey(MORE_FACES)) {
                effects.remove(MORE_FACES);
            }
        }
        return m_bitmap;
    }

    /**
     * Returns bmp unchanged for a null or recycled bitmap, a missing context or resource, or empty
     * layer data.
     */
    public static Bitmap ProcessFilter(Context con, Bitmap bmp, FilterRes2 filterRes, PocoFaceInfo[] r) {
        if (bmp == null || bmp.isRecycled() || con == null || filterRes == null) return bmp;

        // The first layer is the source image and each later layer is a blend image with an x,y
        // mix pair; for example, 3 layers give 2 entries in dst_bmp, mixX and mixY.
        FilterRes2.FilterData[] data = filterRes.m_datas;
        if (data != null && data.length > 0) {
            int src_index = 0;
            boolean src_type = false;
            int dst_count = data.length - 1;

            Bitmap src_bmp = null;

            Bitmap dst_bmp[] = null;
            int[] mixX = null;
            int[] mixY = null;
            if (dst_count > 0) {
                dst_bmp = new Bitmap[dst_count];
                mixX = new int[dst_count];
                mixY = new int[dst_count];
            }
            for (int i = 0; i < data.length; i++) {
                FilterRes2.FilterData temp = data[i];
                // Stops at the first incomplete layer, so later blend slots stay null with mix
                // 0,0.
                if (temp == null || temp.m_img == null || temp.m_params == null) break;
                if (i == 0) {
                    // The first layer's skip-face flag is passed on so the filter can use the
                    // detected faces r.
                    src_type = temp.m_isSkipFace;
                    try {
                        if (temp.m_img instanceof String) {
                            src_bmp = GetFileBitmap(con, (String) temp.m_img);
                        } else if (temp.m_img instanceof Integer) {
                            src_bmp = BitmapFactory.decodeResource(con.getResources(), ((Integer) temp.m_img).intValue());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    if (dst_bmp != null && dst_bmp.length > i - 1) {
                        try {
                            if (temp.m_img instanceof String) {
                                dst_bmp[i - 1] = GetFileBitmap(con, (String) temp.m_img);
                            } else if (temp.m_img instanceof Integer) {
                                dst_bmp[i - 1] = BitmapFactory.decodeResource(con.getResources(), ((Integer) temp.m_img).intValue());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Mix offsets are taken only from a two-element params array; otherwise
                        // that slot keeps 0,0.
                        if (temp.m_params != null && temp.m_params.length == 2) {
                            mixX[i - 1] = temp.m_params[0];
                            mixY[i - 1] = temp.m_params[1];
                        }
                    }
                }
            }
            Bitmap bmp2 = filterori.loadFilterV2_rs(bmp, con, src_bmp, dst_bmp, mixX, mixY, r, src_type);
            // The layer bitmaps are decoded just for this call and recycled once loadFilterV2_rs
            // has returned.
            if (src_bmp != null && !src_bmp.isRecycled()) {
                src_bmp.recycle();
            }
            if (dst_bmp != null) {
                for (Bitmap bitmap : dst_bmp) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            return bmp2;
        }
        return bmp;
    }


    /**
     * Detects at most once while hasCheckFace is false, and sets the flag before the work so a
     * failed detection is not retried; a null or recycled bitmap leaves the flag and the cache as
     * they were.
     */
    public PocoFaceInfo[] getFaceInfo(Bitmap m_bitmap) {
        if (!hasCheckFace) {
            if (m_bitmap != null && !m_bitmap.isRecycled()) {
                hasCheckFace = true;
                // The tracker result is stored in FaceFeatureCache and passed through
                // fillFeatureArrays with this bitmap's size before it is read back. mFaceInfo
                // therefore holds whatever fillFeatureArrays leaves in faces.
                FaceFeatureCache.faces = PocoFaceTracker.getInstance().trackFaces2(m_bitmap);
                FaceFeatureCache.fillFeatureArrays(m_bitmap.getWidth(), m_bitmap.getHeight());
                mFaceInfo = FaceFeatureCache.faces;
            }
        }
        return mFaceInfo;
    }

    public void toCheckFace(Bitmap m_bitmap) {
        if (m_bitmap == null || m_bitmap.isRecycled()) {
            return;
        }
        // Null or recycled bitmaps are ignored above, so no CHECK_FACE reply is sent for them.
        obtainMessage(CHECK_FACE, m_bitmap).sendToTarget();
    }

    /**
     * A null colour clears the tint at once; otherwise the new colour replaces the old one, and a
     * render is posted either way.
     */
    public void handleHighLightTint(PointColor pointColor, Bitmap m_bitmap) {
        if (pointColor == null) {
            effects.remove(HIGH_LIGHT_COLOR);
        } else {
            effects.put(HIGH_LIGHT_COLOR, pointColor);
        }
        Message msg = new Message();
        msg.obj = m_bitmap;
        this.sendMessage(msg);
    }

    public void handleShadowTint(PointColor pointColor, Bitmap m_bitmap) {
        if (pointColor == null) {
            effects.remove(SHADOW_COLOR);
        } else {
            effects.put(SHADOW_COLOR, pointColor);
        }
        Message msg = new Message();
        msg.obj = m_bitmap;
        this.sendMessage(msg);
    }

    public void createTeachLineImage(String path, float rate) {
        TeachLine teachLine = new TeachLine(path, rate);
        Message msg = new Message();
        msg.obj = teachLine;
        msg.what = CREATE_TEACH_LINE;
        this.sendMessage(msg);
    }

    @Nullable
    public static Bitmap GetFileBitmap(Context context, String filePath) {
        if (FileUtil.isFileExists(filePath)) {
            return BitmapFactory.decodeFile(filePath);
        } else {
            InputStream is = null;
            try {
                is = context.getAssets().open(filePath);
                return BitmapFactory.decodeStream(is);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The asset stream is closed whether the decode worked or threw.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Carries the path and rate from createTeachLineImage to the looper thread through msg.obj.
     */
    class TeachLine {
        public String path;
        public float rate;

        public TeachLine(String path, float rate) {
            this.path = path;
            this.rate = rate;
        }
    }
}
