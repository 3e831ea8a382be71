/*
 * Loads a composite effect description from a JSON file or asset and holds its parts: sprite
 * frames, an animation group, an animated color filter, split and tile-mode data, and an execution
 * order. load reads the text, derives the base directory and registers deserializers for the
 * effect and its nested types, all sharing that directory, before Gson parses the text. The effect
 * deserializer fills each part only when its key is present, logs and skips parts that fail, and
 * sorts frames by layer. Any exception in load is logged and yields null.
 */
package com.elnenor.gles.filter.data.effect;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.gles.filter.data.AbsResDeserializer;
import com.elnenor.gles.filter.data.TileModeData;
import com.elnenor.videotemplatelibs.gles.filter.anim.AlphaAnim;
import com.elnenor.videotemplatelibs.gles.filter.anim.AnimGroup;
import com.elnenor.videotemplatelibs.gles.filter.anim.AnimTrack;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterDataImpl;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import com.elnenor.utils.FileHelper;

/**
 * 复合动画效果数据和资源解析
 *
 */

public class ComplexEffectRes {
    private int id;
    private String name;
    private int type;
    private List<EffectResource> frames;
    private AnimColorFilterData colorFilter;//颜色参数
    private AnimGroup animGroup;
    private SplitData split; // 拼接数据
    private TileModeData tileMode;
    /**
     * Stays 1, 2, 3 when the JSON has no sequence or an empty one.
     */
    private int[] sequence = new int[]{1, 2, 3};//执行顺序


    /**
     * Returns null for an empty path, for text that cannot be read, or for any exception during
     * parsing. A leading slash reads a file; any other path reads an asset.
     */
    public static ComplexEffectRes load(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return null;
        ComplexEffectRes result = null;
        String json = null;
        try {
            if (path.startsWith("/")) {
                json = FileUtils2.readFileText(path);
            } else {
                json = FileUtils2.readAssetText(context, path);
            }
            if (json == null)
                return null;
            // The base directory is everything before the last "/". Example:
            // "effects/fire/config.json" gives "effects/fire". A path with no "/" gives null, so
            // the names in it are read from the asset root.
            String base_path = path.lastIndexOf("/") < 0 ? null : path.substring(0, path.lastIndexOf("/"));
            GsonBuilder builder = new GsonBuilder();
            // Every deserializer gets the same base path, so names in nested objects resolve
            // against the config file's directory. Only this one and the SubResRatio deserializer
            // also get the context needed to read assets.
            ComplexEffectResDeserializer deserializer = new ComplexEffectResDeserializer(context, base_path);
            builder.registerTypeAdapter(ComplexEffectRes.class, deserializer);
            builder.registerTypeAdapter(SubResWrap.class, new SubResWrap.SubResDeserializer(base_path)); // 复合对象手动解析注册
            builder.registerTypeAdapter(SubResRatio.class, new SubResRatio.SubResRatioDeserializer(context, base_path));
            builder.registerTypeAdapter(MetaInfo.class, new MetaInfo.MetaInfoDeserializer(base_path));
            // All adapters must be registered before create, because the built Gson uses only the
            // adapters added up to that point.
            result = builder.create().fromJson(json, ComplexEffectRes.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public AnimGroup getAnimGroup() {
        return animGroup;
    }

    /**
     * Null unless the filter block had a usable image.
     */
    public AnimColorFilterData getColorFilter() {
        return colorFilter;
    }

    /**
     * Null when the JSON has no frame array or none of its frames parsed.
     */
    public List<EffectResource> getFrames() {
        return frames;
    }

    public int[] getSequence() {
        return sequence;
    }

    public SplitData getSplit() {
        return split;
    }

    public TileModeData getTileMode() {
        return tileMode;
    }

    public void setAnimGroup(AnimGroup animGroup) {
        this.animGroup = animGroup;
    }

    public void setColorFilter(AnimColorFilterData animColorFilterData) {
        this.colorFilter = animColorFilterData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFrames(List<EffectResource> frames) {
        this.frames = frames;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequence(int[] sequence) {
        this.sequence = sequence;
    }

    public void setSplit(SplitData split) {
        this.split = split;
    }

    public void setTileMode(TileModeData tileMode) {
        this.tileMode = tileMode;
    }

    /**
     * json 解析器
     */
    public static class ComplexEffectResDeserializer extends AbsResDeserializer<ComplexEffectRes> {

        public ComplexEffectResDeserializer(Context context, String basePath) {
            super(context, basePath);
        }

        @Override
        public ComplexEffectRes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Throws IllegalStateException if the root is not an object; load catches it.
            JsonObject jsonObj = json.getAsJsonObject();
            ComplexEffectRes res = new ComplexEffectRes();
            String path = getBasePath();
            // A config path with no slash gives a null base, which leaves id at 0 and name null.
            if (path != null) {
                res.setId(path.hashCode());
                res.setName(path);
            }
            //序列帧数据
            if (jsonObj.has("frame")) {
                // Each frame goes through the context as a SubResWrap, so the adapter registered
                // in load handles it. Frames that fail or come back null are dropped, and an empty
                // array leaves frames null.
                JsonArray frameArray = jsonObj.getAsJsonArray("frame");
                int size = frameArray.size();
                if (size > 0) {
                    List<EffectResource> effectResources = new LinkedList<>();
                    SubResWrap frame;
                    for (int i = 0; i < size; i++) {
                        frame = null;
                        try {
                            frame = context.deserialize(frameArray.get(i), SubResWrap.class);
                        } catch (JsonParseException pe) {
                            pe.printStackTrace();
                        }
                        if (frame != null) {
                            effectResources.add(frame);
                        }
                    }
                    res.setFrames(sortFrames(effectResources));
                }
            }
            //动画数据
            if (jsonObj.has("anim")) {
                String anim_path = null;
                try {
                    // The result is file text, not a path, so AnimGroup.parse receives JSON
                    // content, or null if reading failed.
                    anim_path = resolveResPath(getJsonPath(jsonObj.get("anim").getAsString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnimGroup animGroup = AnimGroup.parse(anim_path);
                res.setAnimGroup(animGroup);
            }
            //颜色参数数据
            if (jsonObj.has("filter")) {
                JsonObject filterObj = jsonObj.getAsJsonObject("filter");
                AnimColorFilterData colorFilterData = null;
                // A filter is built only from a non-empty img. Without one, alpha, bezierAlpha and
                // type are ignored and colorFilter stays null.
                if (filterObj.has("img")) {
                    String img = filterObj.get("img").getAsString();
                    if (!TextUtils.isEmpty(img)) {
                        String img_path_full = getImagePath(img);
                        if (img_path_full != null) {
                            // Relative paths are accepted without a check, because they may name
                            // assets. Absolute paths must exist on disk.
                            if (!img_path_full.startsWith("/") || img_path_full.startsWith("/") && FileHelper.exists(img_path_full)) {
                                colorFilterData = new AnimColorFilterData();
                                // The id is the current time in milliseconds, so filters built in
                                // the same millisecond share an id.
                                colorFilterData.setId("" + System.currentTimeMillis());
                                // A single FilterDataImpl carries the image path; its other fields
                                // keep their defaults.
                                ColorFilterDataImpl.FilterDataImpl[] filterData = new ColorFilterDataImpl.FilterDataImpl[]{new ColorFilterDataImpl.FilterDataImpl()};
                                filterData[0].setImg(img_path_full);
                                colorFilterData.setFilterData(filterData);
                            }
                        }
                    }
                }
                if (colorFilterData != null) {
                    if (filterObj.has("alpha")) {
                        int alpha = filterObj.get("alpha").getAsInt();
                        colorFilterData.setDefaultAlpha(alpha);
                    }
                    if (filterObj.has("bezierAlpha")) {
                        JsonArray bezierAlpha = filterObj.getAsJsonArray("bezierAlpha");
                        if (bezierAlpha != null && bezierAlpha.size() > 0) {
                            // The parsed track multiplies the alpha returned by
                            // AnimColorFilterData.getAlpha as progress changes.
                            AnimTrack alphaAnim = AnimGroup.AnimGroupDeserializer.parseTrack(bezierAlpha, new AlphaAnim());
                            colorFilterData.setAnim(alphaAnim);
                        }
                    }
                    if (filterObj.has("type")) {
                        int type = filterObj.get("type").getAsInt();
                        // type is set only when a filter was built, so a filter block with no
                        // usable image leaves type at 0.
                        res.setType(type);
                    }
                    res.setColorFilter(colorFilterData);
                }
            }
            //拼接数据
            if (jsonObj.has("split")) {
                SplitData splitData = null;
                try {
                    // A failed parse is logged and stored as null. The same handling applies to
                    // tileMode below.
                    splitData = context.deserialize(jsonObj.getAsJsonObject("split"), SplitData.class);
                } catch (JsonParseException pe) {
                    pe.printStackTrace();
                }
                res.setSplit(splitData);
            }
            //平铺模式数据
            if (jsonObj.has("tileMode")) {
                TileModeData tileModeData = null;
                try {
                    tileModeData = (TileModeData) context.deserialize(jsonObj.getAsJsonObject("tileMode"), TileModeData.class);
                } catch (JsonParseException pe) {
                    pe.printStackTrace();
                }
                res.setTileMode(tileModeData);
            }
            //执行顺序
            if (jsonObj.has("sequence")) {
                // A sequence value that is not an array throws a cast error, which load catches.
                JsonArray sequence = jsonObj.getAsJsonArray("sequence");
                if (sequence != null) {
                    if (sequence.size() > 0) {
                        int[] sequenceData = new int[sequence.size()];
                        for (int i = 0; i < sequence.size(); i++) {
                            // Entries must be numbers. getAsInt throwing on anything else escapes
                            // the deserializer, and load then returns null.
                            sequenceData[i] = sequence.get(i).getAsInt();
                        }
                        res.setSequence(sequenceData);
                    }
                }
            }
            return res;
        }

        /**
         * 根据 layer 和 layer2 对图层进行升序排序
         */
        private static List<EffectResource> sortFrames(List<EffectResource> clips) {
            // Sorts in place and returns the same list. Frames that tie on both layers keep their
            // order, because Collections.sort is stable. Each element is cast to SubResWrap, which
            // holds because only SubResWrap frames are added.
            if (clips != null && !clips.isEmpty()) {
                Collections.sort(clips, new Comparator<EffectResource>() {
                    @Override
                    public int compare(EffectResource res1, EffectResource res2) {
                        if (res1 == null || res2 == null)
                            return -1;

                        SubResWrap subRes1 = (SubResWrap) res1;
                        SubResWrap subRes2 = (SubResWrap) res2;

                        // Example: frames with layers (2,1), (1,5) and (1,3) sort to (1,3), (1,5),
                        // (2,1).
                        if (subRes1.getLayer() < subRes2.getLayer()) {
                            return -1;
                        } else if (subRes1.getLayer() == subRes2.getLayer()) {
                            if (subRes1.getLayer2() < subRes2.getLayer2())
                                return -1;
                            else if (subRes1.getLayer2() == subRes2.getLayer2())
                                return 0;
                            else
                                return 1;
                        } else {
                            return 1;
                        }
                    }
                });
            }

            return clips;
        }

    }
}
