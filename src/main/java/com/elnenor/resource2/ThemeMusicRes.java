/*
 * Groups MusicRes items into a theme whose folder sits under the thumb path, the same parent
 * MusicRes uses; finishing a download changes no state here.
 */
package com.elnenor.resource2;

import cn.garmevio.resource.ResourceBuilder;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;

public class ThemeMusicRes extends AbsThemeRes<MusicRes> {
    private static final long serialVersionUID = -2652130097027353794L;

    public ThemeMusicRes(){
        super(ResType.MUSIC_GROUP.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().thumbPath;
    }

    @Override
    public void OnDownloadComplete(ResourceBuilder.BuildInfo info, boolean isCache) {

    }
}
