/*
 * Holds one aspect-ratio variant of a sprite effect: its ratio text and numeric ratio, a list of
 * sprite-sheet JSON files, a pixel offset, and the frames and metas built from those files. The
 * nested deserializer reads "ratio" as "W:H" and stores W divided by H. It keeps -1 for "default"
 * and for text that does not split into exactly two parts. It returns null when the key is absent
 * or a number fails to parse. It then reads each comma-separated file's "frames" array and "meta"
 * object through the Gson context and appends the frames to one flat list. Each meta records where
 * its frames start in that list and how many there are, so frame indices run on across files.
 */
package com.elnenor.gles.filter.data.effect;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.gles.filter.data.AbsResDeserializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SubResRatio implements ISubResRatio {

    private static final long serialVersionUID = 4851457663043157507L;

    /**
     * 子资源，相同宽高比下的资源
     */

    @SerializedName("ratio")
    private String mRatioName;
    /**
     * -1 marks a default or unparsed ratio; SubResWrap uses this value as the map key for the
     * variant.
     */
    private volatile float mRatio = -1;
    @SerializedName("files")
    private ArrayList<String> mFilesName;
    @SerializedName("x")
    private float mOffsetX;
    @SerializedName("y")
    private float mOffsetY;

    /*以下变量是根据mFilesName中的多个文件生成的*/
    private volatile ArrayList<SpriteMeta> mMetas;
    /**
     * Frames of every parsed file, in file order, in one list; each meta's start index and frame
     * count address its slice.
     */
    private volatile ArrayList<SpriteFrame> mFrames;
    /**
     * Sum of each frame duration times 1000, each term truncated to int.
     */
    private volatile int mTotalDuration;


    @Override
    public ArrayList<String> getFilesName() {
        return mFilesName;
    }

    @Override
    public ArrayList<SpriteFrame> getFrames() {
        return mFrames;
    }

    @Override
    public ArrayList<SpriteMeta> getMetas() {
        return mMetas;
    }

    @Override
    public float getOffsetX() {
        return mOffsetX;
    }

    @Override
    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    public float getRatio() {
        return mRatio;
    }

    @Override
    public String getRatioName() {
        return mRatioName;
    }

    @Override
    public int getTotalDuration() {
        return mTotalDuration;
    }

    /**
     * Counts as empty when any of the three lists is null or has no items, so a variant whose
     * files all failed to parse is empty even if it has file names.
     */
    @Override
    public boolean isEmpty() {
        return mFilesName == null || mFilesName.isEmpty()
                || mMetas == null || mMetas.isEmpty()
                || mFrames == null || mFrames.isEmpty();
    }

    public void setFilesName(ArrayList<String> filesName) {
        mFilesName = filesName;
    }

    public void setFrames(ArrayList<SpriteFrame> frames) {
        mFrames = frames;
    }

    public void setMetas(ArrayList<SpriteMeta> metas) {
        mMetas = metas;
    }

    public void setOffsetX(float offsetX) {
        mOffsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    public void setRatio(float Ratio) {
        mRatio = Ratio;
    }

    public void setRatioName(String ratioName) {
        mRatioName = ratioName;
    }

    @Override
    public void setTotalDuration(int totalDuration) {
        mTotalDuration = totalDuration;
    }

    public static class SubResRatioDeserializer extends AbsResDeserializer<SubResRatio> {

        public SubResRatioDeserializer(Context context, String jsonPath) {
            super(context, jsonPath);
        }

        @Override
        public SubResRatio deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            SubResRatio subResRatio = null;
            /*s子特效宽高比*/
            float ratioF = -1;
            if (jsonObject.has("ratio")) {
                String ratio = jsonObject.get("ratio").getAsString();
                String[] sizes;
                // Example: "9:16" gives 9/16 = 0.5625; "default", "16:9:1" or "wide" keep -1 but
                // still build an object; "a:b" fails to parse below.
                if ("default".equals(ratio) || ratio == null || (sizes = ratio.split(":")) == null || sizes.length != 2) {
                    // 如果是default；或者格式不正确，保持-1即可。
                } else {
                    try {
                        float ratioW = Float.parseFloat(sizes[0]);
                        float ratioH = Float.parseFloat(sizes[1]);
                        ratioF = ratioW / ratioH;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null ratio makes the method return null below, which drops this entry.
                        ratio = null;
                    }
                }
                if (ratio != null) {
                    subResRatio = new SubResRatio();
                    subResRatio.setRatioName(ratio);
                    subResRatio.setRatio(ratioF);
                }
            }
            // Without a usable ratio the whole entry is discarded, so callers must accept a null
            // result.
            if (subResRatio == null) {
                return null;
            }
            /*s子特效资源*/
            if (jsonObject.has("files")) {
                String resPath = jsonObject.get("files").getAsString();
                if (!TextUtils.isEmpty(resPath)) {
                    // The field is one string split on commas without trimming, and each part is
                    // passed through getJsonPath before it is stored.
                    String[] resPaths = resPath.split(",");
                    if (resPaths != null && resPaths.length > 0) {
                        ArrayList<String> arrayList = new ArrayList<>(resPaths.length);
                        String path;
                        for (int i = 0; i < resPaths.length; i++) {
                            path = resPaths[i];
                            arrayList.add(getJsonPath(path));
                        }
                        subResRatio.setFilesName(arrayList);
                    }
                }
            }
            /*设置offset属性*/
            if (jsonObject.has("x")) {
                subResRatio.setOffsetX(jsonObject.get("x").getAsFloat());
            }
            if (jsonObject.has("y")) {
                subResRatio.setOffsetY(jsonObject.get("y").getAsFloat());
            }
            try {
                ArrayList<String> filesName = subResRatio.getFilesName();
                if (filesName != null) {
                    ArrayList<SpriteFrame> frames;
                    frames = null;
                    int startIndex = 0;
                    for (String fileName : filesName) {
                        // The stored name goes through getJsonPath again, and resolveResPath gives
                        // the JSON text parsed below; a null result skips the file.
                        String jsonStr = resolveResPath(getJsonPath(fileName));
                        if (jsonStr == null){
                            continue;
                        }
                        ArrayList<SpriteFrame> arrayList;
                        SpriteMeta meta;
                        try {
                            // A parse failure skips only this file, and startIndex is left
                            // unchanged, so the frames of later files still index the flat list
                            // without gaps.
                            JsonObject jobj = JsonParser.parseString(jsonStr).getAsJsonObject();
                            arrayList = context.deserialize(jobj.getAsJsonArray("frames"),
                                    new TypeToken<ArrayList<SpriteFrame>>() {
                                    }.getType());
                            meta = context.deserialize(jobj.getAsJsonObject("meta"), MetaInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (arrayList != null && meta != null) {
                            frames = subResRatio.getFrames();
                            if (frames == null) {
                                frames = new ArrayList<>();
                                subResRatio.setFrames(frames);
                            }
                            frames.addAll(arrayList);
                            // Example: two files with 4 and 6 frames give metas (start 0, count 4)
                            // and (start 4, count 6) and a 10-frame list.
                            meta.setStartIndex(startIndex);
                            meta.setFrameCount(arrayList.size());
                            startIndex += arrayList.size();

                            ArrayList<SpriteMeta> metas = subResRatio.getMetas();
                            if (metas == null) {
                                metas = new ArrayList<>();
                                subResRatio.setMetas(metas);
                            }
                            metas.add(meta);
                        }
                    }
                    // Example: durations 0.5 and 0.25 add 500 + 250 = 750 as the total.
                    frames = subResRatio.getFrames();
                    if (frames != null) {
                        int totalDur = 0;
                        for (SpriteFrame frame : frames) {
                            totalDur += (int) (frame.getDuration() * 1000);
                        }
                        subResRatio.setTotalDuration(totalDur);
                    }
                }
            } catch (Exception e) {
                // Any other failure is only printed, and the partly filled object is still
                // returned.
                e.printStackTrace();
            }
            return subResRatio;
        }
    }
}
