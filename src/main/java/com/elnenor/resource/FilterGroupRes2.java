package com.elnenor.resource;

import java.util.ArrayList;

/** One filter group as the camera and editors list it: a theme's name, thumb, colour and filters. */
public class FilterGroupRes2 extends AbsBaseRes {
    private static final long serialVersionUID = 1L;

    public ArrayList<FilterRes2> m_group;
    public int m_maskColor;
    public boolean has_tips;

    public FilterGroupRes2() {
        super(ResType.FILTER_GROUP.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return DownloadMgr.getInstance().FILTER_PATH;
    }
}
