/*
 * Groups TeachLineRes items into a theme whose folder sits under the sticker path, the same parent
 * TeachLineRes uses; nothing happens when its download completes.
 */
package com.elnenor.resource2;

import cn.garmevio.resource.ResourceBuilder;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;

public class ThemeTeachLineRes extends AbsThemeRes<TeachLineRes> {
    private static final long serialVersionUID = 1548798774843375440L;

    public ThemeTeachLineRes(){
        super(ResType.TEACH_LINE_GROUP.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().stickerPath;
    }

    @Override
    public void OnDownloadComplete(ResourceBuilder.BuildInfo info, boolean isCache) {

    }
}
