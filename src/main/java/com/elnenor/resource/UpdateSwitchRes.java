package com.elnenor.resource;

import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;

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

    /** The picture is the switch's one file. */
    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        if (item == null) {
            return;
        }
        item.m_urls = new String[1];
        item.m_paths = new String[1];
        if (!TextUtils.isEmpty(pic_url)) {
            String name = DownloadMgr.GetImgFileName(pic_url);
            if (!TextUtils.isEmpty(name)) {
                item.m_urls[0] = pic_url;
                item.m_paths[0] = GetSaveParentPath() + File.separator + name;
            }
        }
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        if (item != null && item.m_paths != null && item.m_paths.length > 0 && item.m_paths[0] != null) {
            pic = item.m_paths[0];
            if (m_type == 4) {
                m_type = 2;
            }
        }
    }
}
