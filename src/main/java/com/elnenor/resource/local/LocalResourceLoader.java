package com.elnenor.resource.local;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elnenor.config.ConfigPaths;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource2.api.ResourceApi;
import com.elnenor.utils.NetworkUtils;

/**
 * Fetches the theme lists of the resources API for the old-generation stores (filters ...): the
 * template list of a page type (1 female, 7 male) and groups, as raw bytes they cache.
 */
public final class LocalResourceLoader {

    private LocalResourceLoader() {
    }

    /** Makes sure the resource configuration is set up before a request. */
    public static void prepare(Context context) {
        ConfigPaths.getConfig();
    }

    @Nullable
    public static byte[] loadResources(Context context, int pageType, int[] groups) {
        IResourceConfig config = ConfigPaths.getConfig();
        if (config == null || context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        return ResourceApi.fetchTemplateListRaw(config, pageType, groups);
    }
}
