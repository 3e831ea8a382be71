package com.elnenor.camera.helper;

import android.view.View;

/**
 * 读取视图 tag 的小工具
 */
public final class ViewTagHelper {
    private ViewTagHelper() {
    }

    /** The view's tag when it is an Integer; -1 for a null view or any other tag. */
    public static int getIntTag(View view) {
        Object tag = view != null ? view.getTag() : null;
        return tag instanceof Integer ? (Integer) tag : -1;
    }
}
