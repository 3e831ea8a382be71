/*
 * Parses a text-template JSON file into a GroupEffectInfo. loadEffect reads the file from the
 * unzipped template folder. parseEffect walks its "ts" array and builds one child per entry
 * according to the entry's "class" value. It then reads the group's position, offsets, ids and
 * optional background image. Picture entries are built here by parseImageItem2, while text, custom
 * and background entries use the superclass parsers. Picture entries whose file is "hi" become
 * HiImageItem objects, which can keep a decoded first frame and return it instead of decoding
 * again.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.garmevio.character.CharacterResUtils;
import cn.garmevio.character.ColorParser;
import cn.garmevio.character.special_effect.SpecialEffectParser;
import cn.garmevio.character.special_effect.info.EffectInfo;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.SvgaEffectInfo;
import cn.garmevio.character.videotext.FrameGroup;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextEffectParser extends SpecialEffectParser {

    /**
     * 读取模板目录下的 JSON 文件并解析为 GroupEffectInfo
     *
     * @param dataFileName     JSON 文件名（例：data1.json）
     * @param dataDir          解压后的模板目录
     * @param fontDir          字体文件目录
     */
    public static GroupEffectInfo loadEffect(Context context, String dataFileName, String dataDir, String fontDir) {
        if (TextUtils.isEmpty(dataDir) || TextUtils.isEmpty(dataFileName)) {
            return null;
        }
        // e.g. dataDir "/x/data1_3" with "data1.json" gives "/x/data1_3/data1.json".
        String path = dataDir + File.separator + dataFileName;
        String str = CharacterResUtils.readText(context, path);
        if (str == null) {
            return null;
        }
        return parseEffect(context, str, dataDir, fontDir);
    }

    protected static GroupEffectInfo parseEffect(Context context, Object data, String dataDir, String fontDir) {
        String str;
        // Accepts an InputStream, read fully to text, or a String; null data leaves str null and
        // the method returns null.
        if (data instanceof InputStream) {
            str = CharacterResUtils.readStreamText((InputStream) data);
        } else {
            str = (String) data;
        }
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        GroupEffectInfo effectInfo = new GroupEffectInfo();
        effectInfo.folderPath = dataDir;
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray ts = jsonObject.getJSONArray("ts");
            int count = ts.length();
            effectInfo.children = new ArrayList<>();
            // Entries whose class is none of the three known values, or whose parser returns null,
            // are dropped without error.
            for (int i = 0; i < count; i++) {

                JSONObject itemJson = ts.getJSONObject(i);
                String clazz = itemJson.getString("class");
                EffectInfo item = null;
                if ("图片".equals(clazz)) {
                    item = parseImageItem2(context, itemJson, dataDir);
                } else if ("文字".equals(clazz)) {
                    item = parseTextItem(context, itemJson, dataDir, fontDir);
                } else if ("自定义".equals(clazz)) {
                    item = parseCustomItem(context, itemJson, dataDir);
                }
                if (item != null) {
                    effectInfo.children.add((cn.garmevio.character.special_effect.info.StyledEffectInfo) item);
                }
            }
            // These keys are required. A missing one throws, the catch below logs it, and the
            // partly filled group, with the children already added, is still returned.
            effectInfo.resourceTag = jsonObject.getString("t_pos");
            effectInfo.originX = Float.parseFloat(jsonObject.getString("offset_x"));
            effectInfo.originY = Float.parseFloat(jsonObject.getString("offset_y"));
            effectInfo.layerIndex = Integer.parseInt(jsonObject.getString("effect_id"));
            effectInfo.displayMode = Integer.parseInt(jsonObject.getString("animation_id"));
            effectInfo.fileName = jsonObject.getString("animation_json");

            if (jsonObject.has("bgImg")) {
                effectInfo.mainEffect = parseBgImageItem(context, jsonObject.getJSONObject("bgImg"), dataDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectInfo;
    }

    private static SvgaEffectInfo parseImageItem2(Context context, JSONObject itemJson, String dataDir) {
        if (itemJson == null) {
            return null;
        }
        try {
            // The file name "hi", in any letter case, selects the caching subclass.
            SvgaEffectInfo item = "hi".equalsIgnoreCase(itemJson.getString("file")) ? new HiImageItem() : new SvgaEffectInfo();
            // Numeric values stored as strings are parsed with Float.parseFloat or
            // Integer.parseInt, so a missing key or a non-numeric value throws and the whole item
            // becomes null.
            item.shadowType = itemJson.getInt("cid");
            item.folderPath = dataDir;
            item.blurType = ColorParser.parseColor(itemJson.getString("shadow_c"));
            item.shadowDx = Float.parseFloat(itemJson.getString("shadow_x"));   //阴影偏移X
            item.shadowDy = Float.parseFloat(itemJson.getString("shadow_y"));   //阴影偏移Y
            item.shadowBlur = Float.parseFloat(itemJson.getString("shadow_r")); //阴影模糊半径
            // "cycle" is optional; without it loopMode keeps its default.
            if (itemJson.has("cycle")) {
                item.loopMode = itemJson.getInt("cycle");
            }

            item.originX = Float.parseFloat(itemJson.getString("offset_x"));   //x轴偏移
            item.originY = Float.parseFloat(itemJson.getString("offset_y"));   //y轴偏移
            item.resourceTag = itemJson.optString("pos");
            item.color = ColorParser.parseColor(itemJson.getString("color"));
            item.displayMode = Integer.parseInt(itemJson.getString("animation_id"));  //动画id

            item.fileName3 = itemJson.getString("file");
            //不是图片或 svg/svga 文件时，按序列帧加载
            if (!item.fileName3.contains(".jpg")
                    && !item.fileName3.contains(".png")
                    && !item.fileName3.contains(".svg")
                    && !item.fileName3.contains(".svga")
            ) {
                item.frameData = CharacterResUtils.loadFrameGroups(context, item.fileName3.split(","), dataDir);
            }
            item.fileName = itemJson.getString("animation_json");
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //文件名为 hi 的图片项，缓存首帧位图
    public static class HiImageItem extends SvgaEffectInfo {

        /**
         * Set only by loadCachedBitmap and cleared by reset.
         */
        private Bitmap cachedBitmap;

        /**
         * frameData must already be filled, as parseImageItem2 does for a "hi" file. The call goes
         * to super.decodeImage, so the cache check in the override below is skipped while loading.
         */
        public void loadCachedBitmap(@NonNull Context context) {
            FrameGroup[] frameData = this.frameData;
            if (frameData.length > 0) {
                String filePath = resolvePath(frameData[0].path);
                Object bmp = super.decodeImage(context, filePath, true, false);
                if (bmp instanceof Bitmap) {
                    cachedBitmap = (Bitmap) bmp;
                }
            }
        }

        @Override
        public void reset() {
            super.reset();
            // After reset, decodes go through the superclass until loadCachedBitmap runs again.
            cachedBitmap = null;
        }

        @Override
        public Object decodeImage(Context context, String path, boolean allowCycleRefreshing, boolean forceReload) {
            // The cache is used only for paths containing "hi" and only while the bitmap is not
            // recycled; the cached bitmap is also assigned to renderedImage.
            if (!TextUtils.isEmpty(path) && path.contains("hi")) {
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    return renderedImage = cachedBitmap;
                }
            }
            return super.decodeImage(context, path, allowCycleRefreshing, forceReload);
        }
    }
}
