/*
 * Gson fills this bean from one filter entry of the resources API by the keys in the annotations;
 * the fields are private and reached only through the getters and setters. Java field names differ
 * from the JSON keys (statId from stat_id, skipFace from skip_face), so renaming a field leaves
 * parsing unchanged, while editing an annotation changes which key fills it. Keys the answer
 * leaves out give null, false or 0.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A filter as the resources API lists it. */
public class FilterBean {
    /**
     * The id comes as text; any numeric use has to parse it.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("stat_id")
    private String statId;
    @SerializedName("stat_share_id")
    private String statShareId;
    @SerializedName("title")
    private String title;
    @SerializedName("download_url")
    private String downloadUrl;
    /**
     * The unlock group (unlock and its title, link, text and picture) is kept entirely as strings.
     */
    @SerializedName("unlock")
    private String unlock;
    @SerializedName("unlock_title")
    private String unlockTitle;
    @SerializedName("unlock_url")
    private String unlockUrl;
    @SerializedName("unlock_str")
    private String unlockStr;
    @SerializedName("unlock_img")
    private String unlockImg;
    /**
     * The share fields follow the same pattern as the unlock ones: four strings read as given.
     */
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_str")
    private String shareStr;
    @SerializedName("share_img")
    private String shareImg;
    /**
     * The boolean flags read false when their key is missing, the same as an explicit false.
     */
    @SerializedName("vignette")
    private boolean vignette;
    @SerializedName("skip_face")
    private boolean skipFace;
    @SerializedName("watermark")
    private boolean watermark;
    @SerializedName("watermark_pic")
    private String watermarkPic;
    @SerializedName("camera")
    private boolean camera;
    /**
     * res_type and alpha are numbers here; a non-numeric value in the answer makes the Gson parse
     * fail.
     */
    @SerializedName("res_type")
    private int resType;
    @SerializedName("alpha")
    private int alpha;
    @SerializedName("cover")
    private String cover;
    @SerializedName("thumb")
    private String thumb;
    /**
     * The layers; null when the key is absent, empty when the array is.
     */
    @SerializedName("res")
    private List<Res> res;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The getters and setters only read and write their field, with no checks or conversion.
     */
    public String getStatId() {
        return statId;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public String getStatShareId() {
        return statShareId;
    }

    public void setStatShareId(String statShareId) {
        this.statShareId = statShareId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUnlock() {
        return unlock;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public String getUnlockTitle() {
        return unlockTitle;
    }

    public void setUnlockTitle(String unlockTitle) {
        this.unlockTitle = unlockTitle;
    }

    public String getUnlockUrl() {
        return unlockUrl;
    }

    public void setUnlockUrl(String unlockUrl) {
        this.unlockUrl = unlockUrl;
    }

    public String getUnlockStr() {
        return unlockStr;
    }

    public void setUnlockStr(String unlockStr) {
        this.unlockStr = unlockStr;
    }

    public String getUnlockImg() {
        return unlockImg;
    }

    public void setUnlockImg(String unlockImg) {
        this.unlockImg = unlockImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareStr() {
        return shareStr;
    }

    public void setShareStr(String shareStr) {
        this.shareStr = shareStr;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public boolean isVignette() {
        return vignette;
    }

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }

    public boolean isSkipFace() {
        return skipFace;
    }

    public void setSkipFace(boolean skipFace) {
        this.skipFace = skipFace;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public String getWatermarkPic() {
        return watermarkPic;
    }

    public void setWatermarkPic(String watermarkPic) {
        this.watermarkPic = watermarkPic;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public int getResType() {
        // Gives the raw number from the answer; it is not matched to ResType here.
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean.
     */
    public List<Res> getRes() {
        return res;
    }

    public void setRes(List<Res> res) {
        this.res = res;
    }

    /** One layer of the filter: lookup image and parameters. */
    public static class Res {
        /**
         * Layer keys use snake case (skip_face) like the outer bean, unlike the camel-case
         * skipFace of the zip JSON that FilterResDetial reads.
         */
        @SerializedName("img")
        private String img;
        @SerializedName("params")
        private int[] params;
        /**
         * A layer's own skip_face, read separately from the filter-wide flag.
         */
        @SerializedName("skip_face")
        private boolean skipFace;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        /**
         * Hands back the stored array, not a copy; a missing key gives null.
         */
        public int[] getParams() {
            return params;
        }

        /**
         * Stores the given array as it is, so the caller's later edits show through.
         */
        public void setParams(int[] params) {
            this.params = params;
        }

        public boolean isSkipFace() {
            return skipFace;
        }

        public void setSkipFace(boolean skipFace) {
            this.skipFace = skipFace;
        }
    }
}
