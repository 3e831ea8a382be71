/*
 * Plays one sprite sub-effect. It keeps several aspect-ratio variants keyed by numeric ratio and
 * uses the one nearest the requested ratio. It turns elapsed time or progress into a frame index
 * and finds the meta (sprite sheet) holding that frame. On the loading side, checkIsNeedLoadNext
 * updates the indices and loadBitmap decodes the pending meta's image and records its size.
 * loadNextMeta marks that image decoded, and setSize caches texture ids per ratio; getFrameCount
 * and isReady read these ids back and release deletes them. fillVertices and applyTransform build
 * the vertex and texture matrices for the current frame, and the nested deserializer builds the
 * object and its ratio map from JSON.
 */
package com.elnenor.gles.filter.data.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.elnenor.gles.filter.data.AbsResDeserializer;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 特效或子特效的数据结构
 */

public class SubResWrap extends EffectSettings implements EffectResource {

    private final String TAG = "vvv";
    private final float THRESHOLD = 0.05f;
    /**
     * 特效总时长
     */
    private float totalDuration;
    /**
     * 是否可以加载新的图片
     */
    private boolean mCanLoadBitmap = true;
    // 当前使用的纹理索引
    private int blendType = -1;
    /**
     * Active ratio variant; null until setBlendAlpha finds a non-empty match, and the frame and
     * loading methods do nothing or return defaults while it is null or empty.
     */
    private ISubResRatio subRatio;
    /* 当前使用的宽高比*/
    private float ratioKey;
    //以下为子特效的帧率控制
    private float progressBase;
    //总帧长
    private float loopLength = 1;
    /**
     * Set by setProgress when it receives 0 and cleared by the next setScale, which then stores
     * its argument as the time base.
     */
    private boolean progressStarted;
    private float progressOffset;
    /**
     * Time since the base, computed in setScale as scale minus progressBase and compared with
     * frame durations times 1000.
     */
    private long elapsedTime;
    private long drawStartTime, drawEndTime;

    // 特效图层
    private int layer2;

    // 代码缓存一份
    private Context context;

    private int metaIndex;// 当前配置文件索引
    private int targetMetaIndex;// 待加载的配置文件索引
    /**
     * -1 means no frame is selected; canDraw requires a value other than -1.
     */
    private int spriteIndex = -1;
    /**
     * lastSpriteIndex is reset to -1 when the ratio changes, so the next update refetches
     * currentFrame from the new list.
     */
    private int lastSpriteIndex = -1, allFrameCount;
    private boolean needDecode;
    private SpriteMeta currentMeta, pendingMeta;
    private SpriteFrame currentFrame;
    // 每个关键帧的纹理id, key为宽高比
    private HashMap<String, ArrayList<Integer>> textureCache;

    private float cachedRatio = -1;
    private long cachedTime = -1;
    private int counter = 0;
    private int counterLimit = 5;
    private boolean active = true;

    public SubResWrap() {
    }

    public int getLayer2() {
        return layer2;
    }

    /**
     * 更新当前帧序号与配置文件索引
     *
     * @return 当前配置文件索引
     */
    private int updateFrameIndex(boolean skipTime, boolean parallel) {
        // With no usable variant, the indices are left as they are.
        if (isRatioEmpty()) {
            return metaIndex;
        }

        ArrayList<SpriteFrame> frames = subRatio.getFrames();

        if (allFrameCount == 0) {
            allFrameCount = frames.size();
        }
        if (allFrameCount == 0) {
            return 0;
        }

        // Elapsed time is used unchanged when both isVisible and isEnabled hold, when both are
        // false, or when the total duration is 0. Otherwise a visible variant uses progress times
        // total, and an enabled one uses elapsed modulo total (total 1000, elapsed 2300 gives
        // 300).
        long diffTime = elapsedTime;
        // 适配总动画时长时按进度取时间，循环播放时按总时长取余
        if (subRatio.getTotalDuration() > 0 && (!isVisible() || !isEnabled())) {
            if (isVisible()) {
                diffTime = (long) (progressOffset * subRatio.getTotalDuration());
            } else if (isEnabled()) {
                diffTime = elapsedTime % subRatio.getTotalDuration();
            }
        }

        int size = frames.size();
        int totalDuration = 0;
        int frameIndex = 0;
        // Adds frame durations times 1000 until the running total passes diffTime; frameIndex is
        // the last frame added. Example: three frames of 0.1 and diffTime 150 give totals 100 and
        // then 200, so index 1; a time past the end keeps the last frame.
        for (int index = 0; index < size && totalDuration <= diffTime; index++) {
            totalDuration = (int) (totalDuration + frames.get(index).getDuration() * 1000);
            frameIndex = index;
        }
        spriteIndex = frameIndex;
        if (frameIndex > -1 && frameIndex < allFrameCount) {
            ArrayList<? extends SpriteMeta> metas = subRatio.getMetas();
            SpriteMeta meta = null;
            int index = 0;
            int lastIndex = 0;
            // Linear search for the meta whose range [start, start + count) holds spriteIndex;
            // when none matches, index and meta end on the last meta.
            while (true) {
                if (index >= metas.size()) {
                    index = lastIndex;
                    break;
                }
                meta = metas.get(index);
                if (spriteIndex >= meta.getStartIndex() && spriteIndex < meta.getStartIndex() + meta.getFrameCount()) {
                    break;
                }
                lastIndex = index;
                index++;
            }
            currentMeta = meta;
            metaIndex = index;
            targetMetaIndex = index;
            needDecode = meta == null || !meta.isHasDecodeImg();
            // currentFrame is refetched only when the frame index changes.
            if (lastSpriteIndex != spriteIndex) {
                currentFrame = frames.get(spriteIndex);
                lastSpriteIndex = spriteIndex;
            }
        } else {
            metaIndex = 0;
            spriteIndex = -1;
        }
        return metaIndex;
    }
    
    private boolean isRatioEmpty() {
        return subRatio == null || subRatio.isEmpty();
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Chooses the variant for the given ratio. An exact key wins; otherwise the nearest key other
     * than -1 wins; failing that, the -1 entry is used. An empty result keeps the current variant.
     * Example: keys 0.5625 and 1.0 with ratio 0.6 pick 0.5625 (difference 0.0375). A ratio of 0 or
     * the current ratioKey returns at once.
     */
    @Override
    public void setBlendAlpha(float ratio) {
        if (ratio == 0 || ratio == ratioKey)
            return;
        HashMap<Float, ISubResRatio> ratios = getSubRatios();
        if (ratios == null || ratios.isEmpty())
            return;
        ISubResRatio ratioObj = ratios.get(ratio);
        if (ratioObj == null) {
            float closest = 100;
            float closestKey = 0;
            float diff, tag;
            for (Map.Entry<Float, ISubResRatio> entry : ratios.entrySet()) {
                tag = entry.getKey();
                if (tag == -1)
                    continue;
                diff = Math.abs(tag - ratio);
                if (diff < closest) {
                    closest = diff;
                    closestKey = tag;
                }
            }
            if (closestKey != 0) {
                ratioObj = ratios.get(closestKey);
            }
        }
        if (ratioObj == null) {
            ratioObj = ratios.get(-1f);
        }
        if (ratioObj == null || ratioObj.isEmpty())
            return;
        //当俩个比例不相同的时候/正常处理
        this.ratioKey = ratio;
        subRatio = ratioObj;
        allFrameCount = subRatio.getFrames().size();
        lastSpriteIndex = -1;
    }

    /**
     * Treats scale as a timestamp. The first call after setProgress(0) stores it as the base and
     * zeroes the elapsed time. Later calls set the elapsed time to scale minus base, truncated to
     * long.
     */
    @Override
    public void setScale(float scale) {
        if (progressStarted) {
            progressStarted = false;
            progressBase = scale;
            elapsedTime = 0;
        } else {
            elapsedTime = (long) (scale - progressBase);
        }
    }

    @Override
    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    @Override
    public boolean canDraw() {
        return currentFrame != null && spriteIndex != -1;
    }

    @Override
    public boolean canLoadBitmap() {
        return mCanLoadBitmap;
    }

    @Override
    public void checkData() {
        // Does nothing while target and current meta indices match, and updateFrameIndex always
        // sets the two equal. When they differ, it jumps to the first frame of the target meta.
        if (targetMetaIndex == metaIndex) {
            return;
        }
        if (subRatio == null || subRatio.isEmpty()) {
            return;
        }
        currentMeta = subRatio.getMetas().get(targetMetaIndex);
        if (currentMeta != null) {
            spriteIndex = currentMeta.getStartIndex();
        }
        currentFrame = subRatio.getFrames().get(spriteIndex);
        metaIndex = targetMetaIndex;
    }

    // 返回当前需要的配置文件索引
    @Override
    public int checkIsNeedLoadNext(boolean skipTime) {
        // skipTime returns 0 without advancing; otherwise it returns the meta index from
        // updateFrameIndex, with negative values mapped to 0.
        if (skipTime) return 0;
        int rep = updateFrameIndex(skipTime, false);
        if (rep >= 0) {
            return rep;
        }
        return 0;
    }

    /**
     * Stores a texture id in the list keyed by the string form of ratioKey (such as "0.5625"). An
     * index at or past the end appends, so index 3 on a one-item list lands at slot 1.
     */
    @Override
    public void setSize(int index, int textureId) {
        if (textureCache == null) {
            textureCache = new HashMap<>();
        }
        ArrayList<Integer> cacheArray = textureCache.get("" + ratioKey);
        if (cacheArray == null) {
            cacheArray = new ArrayList<>();
            textureCache.put("" + ratioKey, cacheArray);
        }
        if (index >= cacheArray.size()) {
            cacheArray.add(textureId);
        } else {
            cacheArray.set(index, textureId);
        }
    }

    @Override
    public void fillVertices(float[] vMatrix, int outWidth, int outHeight) {
        if (vMatrix == null) {
            return;
        }
        Matrix.setIdentityM(vMatrix, 0);
        if (currentMeta == null || currentFrame == null || getGroup() <= 0) {
            return;
        }
        Rect frame = currentFrame.getFrame();

        float width, height, scale = 1;
        // getIndex() picks the sizing mode. Mode 1 covers the whole output, with scale = output
        // width / getGroup() used only for the offset.
        if (getIndex() == 1) {
            width = outWidth * 1.0f;
            scale = width / getGroup();
            height = outHeight * 1.0f;
        } else if (getIndex() == 2) {
            width = outWidth * 1.0f;
            height = outHeight * 1.0f;

            // Mode 2 covers the output while keeping the frame's aspect ratio. Example: a 200x100
            // frame (2.0) on 1080x1920 (0.5625) keeps height 1920 and widens to 3840.
            float wScale = (frame.right - frame.left) * 1.0f / ((frame.bottom - frame.top) * 1.0f);
            float screenScale = width * 1.0f / height;
            if (screenScale > wScale) {
                height = width / wScale;
            } else {
                width = height * wScale;
            }
        } else {
            // Any other mode scales the frame's pixel size by output width / getGroup(). Example:
            // a group of 720, an output width of 1080 and a 100x50 frame give 150x75.
            scale = (outWidth * 1.0f / getGroup());
            width = (frame.right - frame.left) * scale;
            height = (frame.bottom - frame.top) * scale;
        }
        // The sprite size as a fraction of the output, applied as the final scale.
        float startX2 = width / outWidth;
        float startY2 = height / outHeight;

        float h, translateX = 0, translateY = 0;
        // Bit 0x1 moves the sprite to the left edge and 0x2 to the right. Bit 0x4 moves it toward
        // positive y and 0x8 toward negative y. With neither bit of a pair set, the sprite stays
        // centred on that axis.
        int layer2 = getLayer();
        if ((layer2 & 0x1) != 0) {
            h = -(outWidth - width);
            translateX = h / 2 / width * 2;
        } else if ((layer2 & 0x2) != 0) {
            h = outWidth - width;
            translateX = h / 2 / width * 2;
        }
        if ((layer2 & 0x4) != 0) {
            h = -(outHeight - height);
            translateY = -(h / 2 / height) * 2;
        } else if ((layer2 & 0x8) != 0) {
            h = outHeight - height;
            translateY = -(h / 2 / height) * 2;
        }

        // The variant's pixel offsets are scaled like the frame and turned into the same units; y
        // is negated so a positive offset moves toward negative y.
        if (subRatio != null) {
            translateX += subRatio.getOffsetX() * scale / width * 2;
            translateY += -subRatio.getOffsetY() * scale / height * 2;
        }

        // The matrix product applies the flip first, then the translation, then the scale, so
        // translations are in pre-scale units where one sprite width counts as 2.
        Matrix.scaleM(vMatrix, 0, startX2, startY2, 1);
        Matrix.translateM(vMatrix, 0, translateX, translateY, 0);
        // 纹理和顶点坐标系，都有y坐标方向不一致，这里需要进行翻转处理
        Matrix.scaleM(vMatrix, 0, 1, -1, 1);
    }

    /**
     * Returns the texture id cached for the current ratioKey at slot blendType, or -1 when the
     * list or slot is missing.
     */
    @Override
    public int getFrameCount() {
        int id = -1;
        if (textureCache != null && textureCache.containsKey("" + ratioKey)) {
            ArrayList<Integer> cacheArray = textureCache.get("" + ratioKey);
            if (cacheArray != null && blendType >= 0 && blendType < cacheArray.size())
                return cacheArray.get(blendType);
        }
        return id;
    }

    @Override
    public boolean isReady(int texture) {
        boolean create = false;
        // ratioKey stays 0 until setBlendAlpha accepts a ratio, because that method returns early
        // on 0, so nothing is ready before then.
        if (ratioKey == 0)
            return create;
        if (textureCache != null && textureCache.containsKey("" + ratioKey)) {
            ArrayList<Integer> cacheArray = textureCache.get("" + ratioKey);
            if (cacheArray != null) {
                if (0 <= texture && texture < cacheArray.size() && cacheArray.get(texture) > 0) {
                    create = true;
                }
            }
        }
        return create;
    }

    /**
     * Deletes every cached id with glDeleteTextures, which needs a current GL context on the
     * calling thread, then empties the lists and the map.
     */
    @Override
    public void release() {
        if (textureCache != null && textureCache.size() > 0) {
            ArrayList<Integer> cacheArray;
            Object o;
            for (HashMap.Entry<String, ArrayList<Integer>> entry : textureCache.entrySet()) {
                cacheArray = entry.getValue();
                if (cacheArray != null && cacheArray.size() > 0) {
                    int size = cacheArray.size();
                    int[] textures = new int[size];
                    for (int i = 0; i < size; i++) {
                        o = cacheArray.get(i);
                        textures[i] = (int) o;
                    }
                    cacheArray.clear();
                    GLES20.glDeleteTextures(size, textures, 0);
                }
            }
            textureCache.clear();
        }
    }

    @Override
    public void applyTransform(float[] matrix) {
        if(null == matrix){
            return;
        }
        if (currentMeta != null && currentFrame != null) {
            // The meta's width and height come from the bitmap decoded in loadBitmap.
            currentFrame.computeTextureMatrix(matrix, currentMeta.getWidth(), currentMeta.getHeight());
        } else {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    /**
     * Decodes the image of pendingMeta, taking the meta at targetMetaIndex when none is pending.
     * It clears the decoded flag before decoding and stores the bitmap's size on the meta.
     * pendingMeta stays set until loadNextMeta, so repeated calls decode the same meta. It returns
     * null without a context, a usable variant or an image reference.
     */
    @Override
    public Bitmap loadBitmap() {
        if (context != null && subRatio != null && !subRatio.isEmpty()) {
            /*根据比例，取对应的素材集合*/
            if (pendingMeta == null) {
                pendingMeta = subRatio.getMetas().get(targetMetaIndex);
            }
            if (pendingMeta != null && pendingMeta.getImg() != null) {
                pendingMeta.setHasDecodeImg(false);
                Bitmap bitmap = decodeBitmap(context, pendingMeta.getImg());
                if (pendingMeta != null){
                    if (null != bitmap) {
                        pendingMeta.setWidth(bitmap.getWidth());
                        pendingMeta.setHeight(bitmap.getHeight());
                    }
                }
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Marks the pending meta decoded and clears it, so the next loadBitmap takes the meta at
     * targetMetaIndex again.
     */
    @Override
    public void loadNextMeta() {
        if (pendingMeta != null) {
            pendingMeta.setHasDecodeImg(true);
            pendingMeta = null;
            needDecode = false;
        }
    }

    @Override
    public void setCanLoadBitmap(boolean canLoadBitmap) {
        mCanLoadBitmap = canLoadBitmap;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setDrawEndTime(long endTime) {
        this.drawEndTime = endTime;
    }

    @Override
    public void setDrawStartTime(long startTime) {
        this.drawStartTime = startTime;
    }

    @Override
    public void setProgress(float progressOffset) {
        // Keeps progress modulo loopLength (1), so 1.25 becomes 0.25. A value of exactly 0 before
        // the start arms setScale to take its next argument as the time base.
        this.progressOffset = progressOffset % loopLength;
        if (!progressStarted && progressOffset == 0) {
            progressStarted = true;
            progressBase = progressOffset;
            elapsedTime = 0;
        }
    }

    /**
     * An Integer is decoded as an app resource id, a String starting with "/" as a file path, and
     * another non-blank String as an asset path, with the stream closed in finally. Anything else,
     * or a failed open, gives null.
     */
    private Bitmap decodeBitmap(Context context, Object imgObj) {
        Bitmap mBitmap = null;
        if (imgObj instanceof Integer) {
            mBitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) imgObj);
            return mBitmap;
        }
        if (imgObj instanceof String && imgObj != null && !imgObj.toString().trim().equals("")) {
            String imgPath = imgObj.toString();
            if (imgPath.startsWith("/")) {
                mBitmap = BitmapFactory.decodeFile(imgPath);
                return mBitmap;
            }
            if (context == null) {
                return mBitmap;
            }
            InputStream is = null;
            try {
                is = context.getAssets().open(imgPath);
                mBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException err) {
                err.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException errr) {
                        errr.printStackTrace();
                    }
                }
            }
            return mBitmap;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "StickerSubResBase{" +
                ", mLayer=" + layer2 +
                ", mAllFrameCount=" + allFrameCount +
                ", mStickerMetaIndex=" + metaIndex +
                ", mSpriteIndex=" + spriteIndex +
                '}';
    }

    /**
     * 特效 - 子特效 资源 解析器
     */
    public static class SubResDeserializer extends AbsResDeserializer<SubResWrap> {
        public SubResDeserializer(String jsonPath) {
            super(jsonPath);
        }

        @Override
        public SubResWrap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jobObj = json.getAsJsonObject();
            int posAnchor;
            SubResWrap subResWrap = new SubResWrap();
            // JSON keys map to setters under other names: layer to setWidth, blendType to
            // setBlendType2, blendAlpha as a percent (50 gives 0.5) to setOpacity, refWidth to
            // setGroup and refHeight to setHeight.
            if (jobObj.has("layer"))
                subResWrap.setWidth(jobObj.get("layer").getAsInt());
            if (jobObj.has("blendType"))
                subResWrap.setBlendType2(jobObj.get("blendType").getAsInt());
            if (jobObj.has("blendAlpha"))
                subResWrap.setOpacity(jobObj.get("blendAlpha").getAsInt() * 0.01f);
            if (jobObj.has("refWidth"))
                subResWrap.setGroup(jobObj.get("refWidth").getAsInt());
            if (jobObj.has("refHeight"))
                subResWrap.setHeight(jobObj.get("refHeight").getAsInt());
            if (jobObj.has("pos")) {
                String pos = jobObj.get("pos").getAsString();
                // Letters map to the bit set that fillVertices reads from getLayer(): "a" is 5
                // (0x1 and 0x4), "i" is 10 (0x2 and 0x8), and "e" is 48, which sets none of the
                // four bits and so stays centred. An empty or unknown value gives 5.
                if (TextUtils.isEmpty(pos)) {
                    posAnchor = 5;
                } else {
                    pos = pos.toLowerCase();
                    switch (pos) {
                        default:
                        case "a":
                            posAnchor = 5;
                            break;
                        case "c":
                            posAnchor = 6;
                            break;
                        case "b":
                            posAnchor = 20;
                            break;
                        case "e":
                            posAnchor = 48;
                            break;
                        case "g":
                            posAnchor = 9;
                            break;
                        case "h":
                            posAnchor = 24;
                            break;
                        case "i":
                            posAnchor = 10;
                            break;
                        case "d":
                            posAnchor = 33;
                            break;
                        case "f":
                            posAnchor = 34;
                            break;
                    }
                }
                subResWrap.setLayer(posAnchor);
            }
            if (jobObj.has("displayMode"))
                subResWrap.setIndex(jobObj.get("displayMode").getAsInt());
            // For both flags, only the value 1 means true.
            if (jobObj.has("fitTotalAnimation"))// 1:适应总动画长
                subResWrap.setVisible(jobObj.get("fitTotalAnimation").getAsInt() == 1);
            if (jobObj.has("cycle"))
                subResWrap.setEnabled(jobObj.get("cycle").getAsInt() == 1);

            if (jobObj.has("res")) {
                JsonArray resArray = jobObj.getAsJsonArray("res");
                int size = resArray.size();
                if (size > 0) {
                    ISubResRatio ratio = null;
                    HashMap<Float, ISubResRatio> hashMap = new HashMap<Float, ISubResRatio>();
                    for (int i = 0; i < size; i++) {
                        try {
                            ratio = context.deserialize(resArray.get(i), SubResRatio.class);
                        } catch (Exception parseError) {
                            parseError.printStackTrace();
                        }
                        if (ratio != null) {
                            // Variants are keyed by numeric ratio, so two entries with the same
                            // ratio, such as two "default" entries at -1, keep only the later one.
                            hashMap.put(ratio.getRatio(), ratio);
                        }
                    }
                    subResWrap.setSubRatios(hashMap);
                    // The total here is the plain sum of non-null frame durations, without the
                    // ×1000 factor used by SubResRatio.
                    ratio = subResWrap.getDefaultSubRatio();
                    if (ratio != null) {
                        float totalDur = 0;
                        ArrayList<SpriteFrame> list = ratio.getFrames();
                        if (list != null) {
                            float duration = 0;
                            for (SpriteFrame frame : list) {
                                if (frame != null) {
                                    duration += frame.getDuration();
                                }
                            }
                            if (duration >= 0) {
                                totalDur = duration;
                            }
                        }
                        subResWrap.setTotalDuration(totalDur);
                    }
                }
            }
            return subResWrap;
        }
    }

}
