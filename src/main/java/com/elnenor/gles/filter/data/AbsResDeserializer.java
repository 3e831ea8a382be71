/*
 * Base for Gson deserializers that build resource paths from names found in JSON, relative to a
 * base directory, and read the text stored there. Subclasses build a path with getImagePath or
 * getJsonPath, then load it with resolveResPath.
 */
package com.elnenor.gles.filter.data;

import android.content.Context;

import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.google.gson.JsonDeserializer;

/**
 * 资源解析器
 *
 */

public abstract class AbsResDeserializer<T> implements JsonDeserializer<T> {
    private Context context;
    private String basePath;


    public AbsResDeserializer(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
    }

    public AbsResDeserializer(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Appends the extension only if the name has no dot. For example, base "fx" and name "bg" give
     * "fx/bg.png", while "bg.jpg" keeps its own extension.
     */
    private String resolvePath(String subPath, String fileEx) {
        if (subPath == null)
            return null;
        if (fileEx != null && subPath.lastIndexOf(".") == -1)
            subPath = subPath + fileEx;
        if (basePath == null)
            return subPath;
        if (basePath.endsWith("/"))
            return basePath + subPath;
        else
            return basePath + "/" + subPath;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * A leading slash means a file path. Any other path is read from assets, which needs the
     * context; without one the result is null.
     */
    public String resolveResPath(String resPath) {
        if (resPath.startsWith("/")) {
            return FileUtils2.readFileText(resPath);
        } else
            return context != null ? FileUtils2.readAssetText(context, resPath) : null;
    }

    public String getImagePath(String img) {
        return resolvePath(img, ".png");
    }

    public String getJsonPath(String json) {
        return resolvePath(json, ".json");
    }

}
