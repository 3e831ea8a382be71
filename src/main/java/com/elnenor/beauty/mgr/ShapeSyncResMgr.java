package com.elnenor.beauty.mgr;

import com.elnenor.beauty.data.ShapeInfo;

/** The user's own face shape ("my shape", id 288) kept on the device. */
public class ShapeSyncResMgr extends BaseShapeResMgr<ShapeInfo> {
    private static final ShapeSyncResMgr sInstance = new ShapeSyncResMgr();

    public static ShapeSyncResMgr getInstance() {
        return sInstance;
    }

    @Override
    protected String getFileName() {
        return "shape_sync_info.data";
    }
}
