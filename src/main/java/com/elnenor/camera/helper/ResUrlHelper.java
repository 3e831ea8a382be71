/*
 * Resolves a resource's cover or thumbnail field to a load source. A String path that
 * BaseThemeResMgr recognises as filter data becomes an asset URI, and other values pass through.
 * getThumb also falls back to the online thumbnail URL when there is no local value or the local
 * file is missing.
 */
package com.elnenor.camera.helper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elnenor.resource.AbsBaseRes;
import com.elnenor.resource.BaseThemeResMgr;
import com.elnenor.utils.FileUtil;

public class ResUrlHelper {
    public static Object getCover(AbsBaseRes res) {
        if (res == null) return null;
        return resolveSource(res.m_cover);
    }

    /**
     * Non-String sources, such as resource ids, come back unchanged, and an ordinary path is
     * returned as given whether or not the file exists.
     */
    public static Object resolveSource(@Nullable Object source) {
        if (source == null) return null;
        if (source instanceof String) {
            String path = (String) source;
            if (BaseThemeResMgr.isFilterDataPath(path)) {
                return BaseThemeResMgr.toAssetUri(path);
            } else {
                FileUtil.isExistingFile(path);
                return source;
            }
        }
        return source;
    }

    public static Object getThumb(AbsBaseRes res) {
        if (res == null) return null;
        return resolveOrFallback(res.m_thumb, res.url_thumb);
    }

    /**
     * 解析本地资源，如果本地不存在则回退到在线资源
     */
    public static Object resolveOrFallback(@Nullable Object local, @Nullable String remote) {
        // With no local value, an empty or null remote gives null rather than an empty string.
        if (local == null) return TextUtils.isEmpty(remote) ? null : remote;
        if (local instanceof String) {
            String path = (String) local;
            if (BaseThemeResMgr.isFilterDataPath(path)) {
                return BaseThemeResMgr.toAssetUri(path);
            } else {
                boolean exist = FileUtil.isExistingFile(path);
                // Example: a missing local file with a non-empty remote returns remote; with an
                // empty remote the missing path is still returned.
                if (exist || TextUtils.isEmpty(remote)) return local;
                return remote;
            }
        }
        // A non-String local value wins even when a remote URL exists.
        return local;
    }
}
