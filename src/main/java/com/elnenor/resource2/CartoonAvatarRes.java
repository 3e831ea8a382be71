/*
 * Holds the remote URLs and local file paths of a social-profile cartoon avatar. These cover the
 * full image, a background-free version, and the body, hand, head, head-with-hat, hat and glasses
 * parts. CreateCartoonAvatarRes copies URLs from a MineInfo.CartoonInfo and derives each local
 * path as the cartoon-avatar directory plus that URL's file name. fromJson and toJson persist only
 * the @Expose fields with Gson. As a ResItem it feeds the downloader: OnBuildPath fills eight
 * parallel URL and path slots in a fixed order, and OnBuildData reads downloaded paths back in
 * that same order.
 */
package com.elnenor.resource2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.ResItem;
import cn.garmevio.resource.ResourceDownloader;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.data.IData;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Describe: 社交主页卡通形象数据
 */
public class CartoonAvatarRes implements ResItem, IData {

    /**
     * 完整形象
     */
    @Expose
    @SerializedName("res")
    public String res;
    @Expose
    @SerializedName("url")
    public String url;

    /**
     * 完整形象无背景
     */
    @Expose
    @SerializedName("res_without_bg")
    public String res_without_bg;
    @Expose
    @SerializedName("url_without_bg")
    public String url_without_bg;
    /**
     * 躯干
     */
    @Expose
    @SerializedName("res_part_body")
    public String res_part_body;
    @Expose
    @SerializedName("url_part_body")
    public String url_part_body;
    /**
     * 头部
     */
    @Expose
    @SerializedName("res_part_head")
    public String res_part_head;
    @Expose
    @SerializedName("url_part_head")
    public String url_part_head;

    /**
     * 头部(有帽子）
     */
    @Expose
    @SerializedName("res_part_head_with_hat")
    public String res_part_head_with_hat;
    @Expose
    @SerializedName("url_part_head_with_hat")
    public String url_part_head_with_hat;
    /**
     * 手部
     */
    @Expose
    @SerializedName("res_part_hand")
    public String res_part_hand;
    @Expose
    @SerializedName("url_part_hand")
    public String url_part_hand;
    /**
     * 帽子
     */
    @Expose
    @SerializedName("res_part_hat")
    public String res_part_hat;
    @Expose
    @SerializedName("url_part_hat")
    public String url_part_hat;

    /**
     * 眼镜
     */
    @Expose
    @SerializedName("res_part_glasses")
    public String res_part_glasses;
    @Expose
    @SerializedName("url_part_glasses")
    public String url_part_glasses;

    private final int m_resType = ResType.SOCIAL_CARTOON_AVATAR.GetValue();

    public CartoonAvatarRes() {
        // Every construction makes sure the cartoon-avatar save directory exists, including
        // objects built by CreateCartoonAvatarRes.
        FileUtils2.makeDirs(GetSaveParentPath());
    }

    /**
     * A null info gives an object whose URL and path fields are all null. A part is filled only
     * when its config entry is present. A part URL is passed through stringOrDefault with "" as
     * the fallback, and getIntactFile turns an empty URL into an empty path, so that part ends as
     * "" rather than a bare directory.
     */
    public static CartoonAvatarRes CreateCartoonAvatarRes(MineInfo.CartoonInfo info) {

        CartoonAvatarRes res = new CartoonAvatarRes();
        if (info != null) {
            res.url = info.url;
            res.url_without_bg = info.without_bg;
            // Local paths are computed before any download happens. They name where each file is
            // expected to land, not a file already known to exist.
            res.res = res.getIntactFile(res.url);
            res.res_without_bg = res.getIntactFile(res.url_without_bg);
            RegisterAvatarInfo.ConfigBean config = info.config;
            if (config != null) {
                RegisterAvatarInfo.BodyBeanX body = config.getBody();
                if (body != null) {
                    res.url_part_body = ResourceUtils.stringOrDefault(body.getUrl(), "");
                    res.url_part_hand = ResourceUtils.stringOrDefault(body.getHand_url(), "");
                    res.res_part_body = res.getIntactFile(res.url_part_body);
                    res.res_part_hand = res.getIntactFile(res.url_part_hand);
                }
                RegisterAvatarInfo.BodyBeanX head = config.getHead();
                if (head != null) {
                    res.url_part_head = ResourceUtils.stringOrDefault(head.getUrl(), "");
                    res.url_part_head_with_hat = ResourceUtils.stringOrDefault(head.getHead_with_hat_url(), "");
                    res.res_part_head = res.getIntactFile(res.url_part_head);
                    res.res_part_head_with_hat = res.getIntactFile(res.url_part_head_with_hat);
                }
                RegisterAvatarInfo.BodyBeanX hat = config.getHat();
                if (hat != null) {
                    res.url_part_hat = ResourceUtils.stringOrDefault(hat.getUrl(), "");
                    res.res_part_hat = res.getIntactFile(res.url_part_hat);
                }
                RegisterAvatarInfo.BodyBeanX glasses = config.getGlasses();
                if (glasses != null) {
                    res.url_part_glasses = ResourceUtils.stringOrDefault(glasses.getUrl(), "");
                    res.res_part_glasses = res.getIntactFile(res.url_part_glasses);
                }
            }
        }
        return res;
    }

    /**
     * Null or empty input and malformed JSON both return null, and JsonSyntaxException is only
     * printed. Other exceptions from Gson are not caught here.
     */
    public static CartoonAvatarRes fromJson(String str) {
        try {
            if (TextUtils.isEmpty(str)) return null;
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(str, CartoonAvatarRes.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the expected local file as ensureDirPath of the save directory followed by
     * AbsDownloadMgr.GetFileName of the URL. Null or empty input returns "", which keeps unused
     * part slots empty.
     */
    private String getIntactFile(String path) {
        if (TextUtils.isEmpty(path)) return "";
        return ResourceUtils.ensureDirPath(GetSaveParentPath()) + AbsDownloadMgr.GetFileName(path);
    }

    /**
     * Maps null and "" to "" and returns any other value unchanged, so getters built on it never
     * return null.
     */
    private String getIntactPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        return path;
    }

    /**
     * Uses the same Expose-only Gson setup as fromJson, so the pair round-trips the URL and path
     * fields. Any exception during serialisation yields "".
     */
    public static String toJson(CartoonAvatarRes res) {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.toJson(res);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String GetSaveParentPath() {
        return ResourceManager.getInstance().cartoonAvatarPath;
    }

    @Override
    public void OnBuildData(ResourceDownloader.DownloadItem info) {
        // Proceeds only when info.urls is set, then reads info.paths. The eight fields are
        // overwritten only when exactly eight paths come back; otherwise the previous values stay.
        if (info != null && info.urls != null) {
            String[] pathes = info.paths;
            if (pathes != null && pathes.length == 8) {
                res = pathes[0];
                res_without_bg = pathes[1];
                res_part_body = pathes[2];
                res_part_hand = pathes[3];
                res_part_head = pathes[4];
                res_part_head_with_hat = pathes[5];
                res_part_hat = pathes[6];
                res_part_glasses = pathes[7];
            }
        }
    }

    @Override
    public void OnBuildPath(ResourceDownloader.DownloadItem info) {
        if (info != null) {
            // The slot order here must match OnBuildData: 0 full, 1 no background, 2 body, 3 hand,
            // 4 head, 5 head with hat, 6 hat, 7 glasses. Changing one order without the other
            // would store each file under the wrong part.
            String[] urls = new String[8];
            String[] paths = new String[urls.length];
            urls[0] = getIntactPath(url);
            urls[1] = getIntactPath(url_without_bg);
            urls[2] = getIntactPath(url_part_body);
            urls[3] = getIntactPath(url_part_hand);
            urls[4] = getIntactPath(url_part_head);
            urls[5] = getIntactPath(url_part_head_with_hat);
            urls[6] = getIntactPath(url_part_hat);
            urls[7] = getIntactPath(url_part_glasses);
            // Paths are recomputed from the URLs instead of being taken from the res_ fields. A
            // part with an empty URL therefore gets "" in both arrays at the same slot.
            paths[0] = getIntactFile(url);
            paths[1] = getIntactFile(url_without_bg);
            paths[2] = getIntactFile(url_part_body);
            paths[3] = getIntactFile(url_part_hand);
            paths[4] = getIntactFile(url_part_head);
            paths[5] = getIntactFile(url_part_head_with_hat);
            paths[6] = getIntactFile(url_part_hat);
            paths[7] = getIntactFile(url_part_glasses);
            info.urls = urls;
            info.paths = paths;
        }
    }

    /**
     * Does nothing when the download finishes; unlike FilterRes, the avatar is not added to any
     * saved list here.
     */
    @Override
    public void OnDownloadComplete(ResourceDownloader.DownloadItem info, boolean replace) {

    }

    public String getBody() {
        return getIntactPath(res_part_body);
    }

    public String getGlasses() {
        return getIntactPath(res_part_glasses);
    }

    public String getHand() {
        return getIntactPath(res_part_hand);
    }

    public String getHat() {
        return getIntactPath(res_part_hat);
    }

    /**
     * With no hat path it returns the plain head, with null mapped to "". Otherwise it returns
     * res_part_head_with_hat exactly as stored, without that null mapping.
     */
    public String getHeart() {
        if (TextUtils.isEmpty(res_part_hat)) {
            return getIntactPath(res_part_head);
        }
        return res_part_head_with_hat;
    }

    public String getRes() {
        return getIntactPath(res);
    }

    public String getResWithoutBg() {
        return getIntactPath(res_without_bg);
    }

    @Nullable
    public Bitmap getBody(int w, int h) {
        if (!TextUtils.isEmpty(res_part_body)) {
            // Decodes the stored body path at the requested w by h through DecodeFinalImage, using
            // the application instance as context. A null or empty path returns null without
            // reading any file.
            return Utils.DecodeFinalImage(MyApplication.getInstance(), res_part_body, 0, -1f, w, h);
        }
        return null;
    }

    @Nullable
    public Bitmap getGlasses(int w, int h) {
        if (!TextUtils.isEmpty(res_part_glasses)) {
            return Utils.DecodeFinalImage(MyApplication.getInstance(), res_part_glasses, 0, -1f, w, h);
        }
        return null;
    }

    @Nullable
    public Bitmap getHand(int w, int h) {

        if (!TextUtils.isEmpty(res_part_hand)) {
            return Utils.DecodeFinalImage(MyApplication.getInstance(), res_part_hand, 0, -1f, w, h);
        }
        return null;
    }

    @Nullable
    public Bitmap getHat(int w, int h) {
        if (!TextUtils.isEmpty(res_part_hat)) {
            return Utils.DecodeFinalImage(MyApplication.getInstance(), res_part_hat, 0, -1f, w, h);
        }
        return null;
    }

    @Nullable
    public Bitmap getHeart(int w, int h) {
        // Uses the head-with-hat image only when both the hat path and that image path are set,
        // then falls back to the plain head. For example, a hat set but an empty head-with-hat
        // path decodes res_part_head. The method returns null only when no usable head path
        // exists.
        if (!TextUtils.isEmpty(res_part_hat) && !TextUtils.isEmpty(res_part_head_with_hat)) {
            return Utils.DecodeFinalImage(MyApplication.getInstance(), res_part_head_with_hat, 0, -1f, w, h);
        }
        if (!TextUtils.isEmpty(res_part_head)) {
            return Utils.DecodeFinalImage(MyApplication.getInstance(), res_part_head, 0, -1f, w, h);
        }
        return null;
    }
}
