package com.elnenor.resource;

import java.util.ArrayList;

/** One light-effect group as the camera lists it: a theme's name, thumb, colour and effects. */
public class LightEffectGroupRes2 extends AbsBaseRes {
    private static final long serialVersionUID = 1L;

    public ArrayList<LightEffectRes2> m_group;
    public int m_maskColor;

    public LightEffectGroupRes2() {
        super(ResType.LIGHT_EFFECT_GROUP.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return DownloadMgr.getInstance().LIGHT_EFFECT_PATH;
    }
}
