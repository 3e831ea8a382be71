/*
 * Holds one color filter definition as Gson reads it from JSON: an id, a name, a default opacity,
 * vignette and skip-face flags, and an array of layers under "res". Callers read the layers
 * through the FilterConfig interface. Each layer carries an image source, integer params and an
 * extra slot, which the LUT filter fills with its uploaded texture data so that texture can be
 * reused.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 滤镜中心-滤镜解析
 */

public class ColorFilterDataImpl implements FilterConfig, Serializable {
    private static final long serialVersionUID = -3435150020351136359L;

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    /**
     * 默认透明度
     */
    @SerializedName("alpha")
    private int mDefaultAlpha = 100;

    @SerializedName("vignette")
    private boolean mVignette;

    @SerializedName("skipFace")
    private boolean mSkipFace;

    @SerializedName("res")
    private FilterDataImpl[] mFilterData;

    /**
     * -1 means no alpha was set, and getAlpha then adopts the default.
     */
    private int mAlpha = -1;

    @Override
    public int getAlpha() {
        // The first read copies the default in. For example, a default of 80 gives 80, and later
        // reads keep 80 even if setDefaultAlpha changes it; setAlpha(-1) makes the next read take
        // the default again.
        if (mAlpha == -1) {
            mAlpha = mDefaultAlpha;
        }
        return mAlpha;
    }

    public int getDefaultAlpha() {
        return mDefaultAlpha;
    }

    @Override
    public FilterLayer[] getFilterData() {
        return mFilterData;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isSkipFace() {
        return mSkipFace;
    }

    public boolean isVignette() {
        return mVignette;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public void setDefaultAlpha(int defaultAlpha) {
        this.mDefaultAlpha = defaultAlpha;
    }

    public void setFilterData(FilterDataImpl[] filterData) {
        mFilterData = filterData;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSkipFace(boolean skipFace) {
        mSkipFace = skipFace;
    }

    public void setVignette(boolean vignette) {
        mVignette = vignette;
    }

    public static class FilterDataImpl implements FilterLayer, Serializable {
        private static final long serialVersionUID = 1414517421514065041L;

        /**
         * Read from JSON as a relative file name; ColorFilterManager replaces it with a full asset
         * or file path after parsing.
         */
        @SerializedName("img")
        private Object mImg;

        @SerializedName("params")
        private int[] mParams;

        @SerializedName("skipFace")
        private boolean mSkipFace;

        /**
         * LutColorFilter writes int[]{textureId, width, height} here after uploading this layer's
         * image and reads it back when the texture cache is used; volatile makes a write visible
         * to other threads.
         */
        private volatile Object mExtra;

        @Override
        public Object getExtra() {
            return mExtra;
        }

        @Override
        public Object getImg() {
            return mImg;
        }

        @Override
        public int[] getParams() {
            return mParams;
        }

        public boolean isSkipFace() {
            return mSkipFace;
        }

        @Override
        public void setExtra(Object extra) {
            mExtra = extra;
        }

        public void setImg(Object img) {
            mImg = img;
        }

        public void setParams(int[] params) {
            mParams = params;
        }

        public void setSkipFace(boolean skipFace) {
            mSkipFace = skipFace;
        }
    }

}
