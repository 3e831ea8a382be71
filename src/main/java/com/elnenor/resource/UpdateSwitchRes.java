package com.elnenor.resource;

import cn.garmevio.resource.BaseRes;

/**
 * One switch of the server's switch list (a side-bar entry, red dot or other feature flag):
 * its id and kind, texts, the themes it names, picture and link.
 */
public class UpdateSwitchRes extends BaseRes {

    public String id;
    public String switch_type;
    public String title;
    public String describe;
    public String tips;
    public String time;
    public boolean unlock;
    public int[] art_ids;
    public String pic_url;
    public String url;
    /** The picture once fetched (a local path), else null. */
    public Object pic;

    public UpdateSwitchRes() {
        super(ResType.UPDATE_SWITCH.GetValue());
        m_resType = ResType.UPDATE_SWITCH.GetValue();
        m_type = 0;
    }

    @Override
    public String GetSaveParentPath() {
        return DownloadMgr.getInstance().OTHER_PATH;
    }
}
