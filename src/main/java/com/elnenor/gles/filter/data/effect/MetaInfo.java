/*
 * Sprite sheet metadata: an image name and resolved image, a frame range and the sheet size. The
 * nested deserializer reads only image and size from JSON. Start index, frame count and the
 * decoded flag are not read from JSON and keep their defaults until a setter changes them.
 */
package com.elnenor.gles.filter.data.effect;

import com.elnenor.gles.filter.data.AbsResDeserializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 元数据
 *
 */

public class MetaInfo implements SpriteMeta, Serializable {
    @SerializedName("image")
    private String mImgName;//图片名称
    /**
     * Typed Object. The deserializer stores the resolved path string here, while mImgName keeps
     * the name exactly as written in the JSON.
     */
    private Object mImage;
    private boolean mHasDecodeImg = false;

    private int mStartIndex;//开始索引
    private int mFrameCount;//总帧数
    private int mWidth;
    private int mHeight;

    @Override
    public int getFrameCount() {
        return mFrameCount;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public Object getImg() {
        return mImage;
    }

    public String getImgName() {
        return mImgName;
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public boolean isHasDecodeImg() {
        return mHasDecodeImg;
    }

    @Override
    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    @Override
    public void setHasDecodeImg(boolean hasDecodeImg) {
        mHasDecodeImg = hasDecodeImg;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    public void setImg(Object img) {
        mImage = img;
    }

    public void setImgName(String imgName) {
        mImgName = imgName;
    }

    @Override
    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    @Override
    public void setWidth(int width) {
        mWidth = width;
    }

    public static class MetaInfoDeserializer extends AbsResDeserializer<MetaInfo> {

        public MetaInfoDeserializer(String basePath) {
            // Only a base path is passed, with no context, so this deserializer builds paths but
            // never reads files.
            super(basePath);
        }

        @Override
        public MetaInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // An element that is not an object returns null instead of throwing.
            if (json.isJsonObject()) {
                JsonObject metaObj = json.getAsJsonObject();
                MetaInfo metaInfo = new MetaInfo();
                if (metaObj.has("image")) {
                    String imgName = metaObj.get("image").getAsString();
                    metaInfo.setImgName(imgName);
                    // Example: base "fx/fire" and image "sheet" give "fx/fire/sheet.png"; a name
                    // that already has a dot keeps its extension.
                    metaInfo.setImg(getImagePath(imgName));
                }
                if (metaObj.has("size")) {
                    // size must be an object holding both w and h. If either is missing, get
                    // returns null and getAsInt throws a NullPointerException.
                    JsonObject sizeObj = metaObj.getAsJsonObject("size");
                    metaInfo.setWidth(sizeObj.get("w").getAsInt());
                    metaInfo.setHeight(sizeObj.get("h").getAsInt());
                }
                return metaInfo;
            }
            return null;
        }
    }
}
