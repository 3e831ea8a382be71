/*
 * Holds one shared cartoon-avatar group text effect and the avatar resources used to fill it. The
 * effect is unpacked from an asset zip and parsed once, through loadAsync or ensureLoaded.
 * applyAvatarBitmaps can also load it when it is still null. setAvatarResAsync stores the avatar
 * resource, then on a pool thread gives each static child the part bitmap that its svg path names,
 * and posts the caller's callback to the UI thread. updateEffectTexts and prepareResources change
 * that same loaded object in place. buildPreviewEffect instead builds a separate two-child group
 * from a given avatar image.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import base.asset.zip.AssetZipUtils;

import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.StaticEffectInfo;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;

import com.elnenor.config.ConfigPaths;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource2.CartoonAvatarRes;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.UiThreadUtils;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CartoonAvatarManager {
    private static CartoonAvatarManager instance;
    private GroupEffectInfo effectInfo;
    private CartoonAvatarRes avatarRes;
    /**
     * Set to true by the first ensureLoaded call and never reset, even by release, so ensureLoaded
     * runs the load at most once per instance.
     */
    private AtomicBoolean loadStarted = new AtomicBoolean();

    public static CartoonAvatarManager getInstance() {
        if (instance == null) {
            instance = new CartoonAvatarManager();
        }
        return instance;
    }

    /**
     * 解压卡通头像文字特效资源并解析
     */
    @WorkerThread
    private GroupEffectInfo loadEffectInfo() {
        TextDataItem item = new TextDataItem();
        item.index = 100000;
        item.dataFileName = "data.json";
        item.zipPath = "vlog_text/cartoon.zip";
        item.localDir = ConfigPaths.getCartoonDir() + "/cartoon";
        // Deleting the target folder first means each load unzips into an empty directory, so
        // files from an earlier unzip cannot mix with the new ones.
        FileUtil.deletePathOptionally(item.localDir, false);
        try {
            AssetZipUtils.unzipAsset(MyApplication.getApp(), item.zipPath, item.localDir,
                    false);
            // Parses item.dataFileName inside the unpacked folder; the hidden-text directory is
            // passed to the parser as well.
            GroupEffectInfo info = TextEffectParser.loadEffect(MyApplication.getApp(), item.dataFileName, item.localDir, ConfigPaths.getHiddenTextDir());
            effectInfo = info;
            if (info != null) {
                info.layerIndex = item.index;
                // Each text child's background takes the child's own loopMode, so the background
                // repeats the same way as its text.
                for (StyledEffectInfo child : info.children) {
                    if (child instanceof TextEffectInfo) {
                        if (((TextEffectInfo) child).backgroundInfo != null) {
                            ((TextEffectInfo) child).backgroundInfo.loopMode = child.loopMode;
                        }
                    }
                }
            }
            return info;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    private synchronized void ensureLoaded() {
        // getAndSet lets only the first caller start the load; if that load failed, later calls
        // still skip it, and isLoaded stays false until applyAvatarBitmaps, which checks only for
        // null, tries again.
        if (!loadStarted.getAndSet(true) && effectInfo == null) {
            effectInfo = loadEffectInfo();
        }
    }

    private void applyAvatarBitmaps(Runnable onApplied) {
        // Uses the same lock as ensureLoaded, so a load started by loadAsync finishes before this
        // null check and the zip is not unpacked by two threads at once.
        synchronized (this) {
            if (effectInfo == null) {
                effectInfo = loadEffectInfo();
            }
        }
        if (effectInfo != null && effectInfo.children != null && !effectInfo.children.isEmpty()) {
            for (StyledEffectInfo child : effectInfo.children) {
                if (child instanceof StaticEffectInfo) {
                    StaticEffectInfo staticInfo = (StaticEffectInfo) child;
                    String svgPath = staticInfo.getSvgPath();
                    if (TextUtils.isEmpty(svgPath)) {
                        continue;
                    }
                    // Substrings are tested in this order and the first match wins, so a path like
                    // "a/head_body.svg" gets the body bitmap. Each part is requested at 240x240.
                    // With no avatarRes, matched children get a null bitmap, and unmatched paths
                    // keep the bitmap they had.
                    if (svgPath.contains("body")) {
                        staticInfo.setBitmap(avatarRes != null ? avatarRes.getBody(240, 240) : null);
                    } else if (svgPath.contains("head")) {
                        staticInfo.setBitmap(avatarRes != null ? avatarRes.getHeart(240, 240) : null);
                    } else if (svgPath.contains("hand")) {
                        staticInfo.setBitmap(avatarRes != null ? avatarRes.getHand(240, 240) : null);
                    } else if (svgPath.contains("hat")) {
                        staticInfo.setBitmap(avatarRes != null ? avatarRes.getHat(240, 240) : null);
                    } else if (svgPath.contains("glasses")) {
                        staticInfo.setBitmap(avatarRes != null ? avatarRes.getGlasses(240, 240) : null);
                    }
                }
            }
        }
        // The callback is always posted, even when nothing was loaded or matched, so a caller gets
        // one callback per setAvatarResAsync call.
        UiThreadUtils.runOnUiThread(() -> {
            if (onApplied != null) {
                onApplied.run();
            }
        });
    }

    /**
     * 释放资源
     */
    public void release() {
        // loadStarted stays true, so after this only applyAvatarBitmaps reloads the effect;
        // loadAsync and ensureLoaded do nothing.
        effectInfo = null;
        avatarRes = null;
    }

    @Nullable
    public GroupEffectInfo buildPreviewEffect(Context context, PictureRatio ratio, Object avatar, @Nullable String title) {
        Bitmap bitmap = null;
        // A null avatar yields no group. An Integer is decoded as a drawable resource id, a Bitmap
        // is used as is, and a non-empty String is decoded as a file path. Any other type, or a
        // failed decode, still yields a group whose image child has a null bitmap.
        if (avatar == null) {
            return null;
        }
        if (avatar instanceof Integer) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), (int) avatar);
        } else if (avatar instanceof Bitmap) {
            bitmap = (Bitmap) avatar;
        } else if (avatar instanceof String) {
            if (!TextUtils.isEmpty((String) avatar)) {
                bitmap = BitmapFactory.decodeFile((String) avatar);
            }
        }
        GroupEffectInfo group = new GroupEffectInfo();
        group.resourceTag = "g";
        group.loopMode = 1;
        // Only the 9:16 ratio moves the group lower, to originY 0.96; every other ratio uses 0.9
        // with the same originX.
        if (ratio == PictureRatio.RATIO_WH_9_16) {
            group.originX = 0.06f;
            group.originY = 0.96f;
        } else {
            group.originX = 0.06f;
            group.originY = 0.9f;
        }
        group.children = new ArrayList<>();

        TextEffectInfo text = new TextEffectInfo();
        text.loopMode = 1;
        text.rotation2 = 0;
        text.lineCount = 0;
        text.fontName = "";
        text.fontStyle = 0;
        text.lineSpacing = 0;
        text.text = "横排";
        text.maxWidth = 20;
        text.minWidth = 1;
        text.color = Color.parseColor("#ffffffff");
        text.fontSize = 30;
        text.strokeType = 0;
        text.pivotX = 170;
        text.pivotY = 37;
        text.resourceTag = "e";
        text.align = "center";
        text.originX = 0;
        text.originY = 65;
        text.blurType = Color.parseColor("#25000000");
        text.shadowDx = 1;
        text.shadowDy = 1;
        text.shadowBlur = 1;
        // The title goes into extraText while text keeps its fixed value; a null title is stored
        // as null.
        text.extraText = title;
        group.children.add(text);

        StaticEffectInfo staticEffectInfo = new StaticEffectInfo();
        staticEffectInfo.loopMode = 1;
        staticEffectInfo.resourceTag = "e";
        staticEffectInfo.originX = 0;
        staticEffectInfo.originY = 0;
        staticEffectInfo.setBitmap(bitmap);
        // The children are ordered text first (index 0), then image (index 1).
        group.children.add(staticEffectInfo);
        return group;
    }

    @Nullable
    public GroupEffectInfo updateEffectTexts(Context context, PictureRatio ratio, String title) {
        // Returns null until the effect is loaded; otherwise it changes and returns the shared
        // effectInfo, so every call hands back the same object.
        if (effectInfo != null) {
            if (ratio == PictureRatio.RATIO_WH_9_16) {
                effectInfo.originX = 0.13f;
                effectInfo.originY = 0.93f;
            } else {
                effectInfo.originX = 0.11f;
                effectInfo.originY = 0.83f;
            }
            // The origin is updated even when there are no children to retitle.
            if (effectInfo.children == null || effectInfo.children.isEmpty()) {
                return effectInfo;
            }
            // For example, a title of "  " gives isVisible false, so the text is hidden while
            // extraText still holds "  ".
            boolean isVisible = title != null && title.trim().length() != 0;
            for (StyledEffectInfo child : effectInfo.children) {
                if (child instanceof TextEffectInfo) {
                    TextEffectInfo textEffectInfo = (TextEffectInfo) child;
                    textEffectInfo.extraText = title;
                    textEffectInfo.visible = isVisible;
                }
            }
        }
        return effectInfo;
    }

    public boolean isLoaded() {
        return effectInfo != null;
    }

    public void loadAsync() {
        // Each call starts a new thread, but because of loadStarted only the first such call after
        // construction performs the load.
        new Thread(() -> ensureLoaded()).start();
    }

    public void prepareResources(Context context) {
        if (effectInfo == null || effectInfo.children == null) {
            return;
        }
        // Prepares the group's own frames first, then each child's frames in list order.
        effectInfo.getFrames(context);
        for (StyledEffectInfo child : effectInfo.children) {
            // A child named "hi" (any letter case) that is a HiImageItem loads its cached bitmap
            // before its frames are prepared.
            if ("hi".equalsIgnoreCase(child.fileName3) && child instanceof TextEffectParser.HiImageItem) {
                TextEffectParser.HiImageItem hiImageItem = (TextEffectParser.HiImageItem) child;
                hiImageItem.loadCachedBitmap(MyApplication.getApp());
            }
            child.getFrames(context);
        }
    }

    public void setAvatarResAsync(CartoonAvatarRes avatarRes, @Nullable Runnable onApplied) {
        // The field is set on the calling thread before the task is queued; the task reads the
        // field when it runs, not this argument.
        this.avatarRes = avatarRes;
        ThreadPoolManager.getInstance().execute(() -> applyAvatarBitmaps(onApplied));
    }
}
