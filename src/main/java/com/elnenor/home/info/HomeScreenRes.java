/*
 * Describes one home-screen image resource for the shared download code. OnBuildPath tells a
 * download item which URLs to fetch and where to store them under the home-screen images folder.
 * OnBuildData copies the stored paths back into this object once the item is built. Slot 0 is for
 * the thumbnail from url_thumb, and slot 1 is for the full image from mRemoteUrl unless the item
 * is marked thumbnail-only.
 */
package com.elnenor.home.info;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.tianutils.NetCore2;

import com.elnenor.resource.ResType;
import com.elnenor.utils.FolderPath;

import java.io.File;

public class HomeScreenRes extends BaseRes {
    public String mLocalPath;
    public String mRemoteUrl;

    public HomeScreenRes() {
        super(ResType.HOME_SCREEN_IMAGES.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return FolderPath.getHomeScreenImagesPath();
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        if (item != null && item.m_urls.length > 0) {
            if (item.m_paths[0] != null) {
                m_thumb = item.m_paths[0];
            }
            if (!item.m_onlyThumb) {
                mLocalPath = item.m_paths[1];
            }
            if (m_type == 4) {
                m_type = 2;
            }
        }
    }


    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        if (item != null) {
            int urlNum = 1;
            if (!item.m_onlyThumb) {
                urlNum = 2;
            }
            item.m_paths = new String[urlNum];
            item.m_urls = new String[urlNum];
            // When the file name is null or empty, that slot's path and URL stay null.
            String fileName = GetImgFileName(url_thumb);
            if (fileName != null && !fileName.equals("")) {
                String parent = GetSaveParentPath();
                item.m_paths[0] = parent + File.separator + fileName;//缓存图的绝对地址
                item.m_urls[0] = url_thumb;
            }
            if (!item.m_onlyThumb) {
                fileName = GetImgFileName(mRemoteUrl);
                if (fileName != null && !fileName.equals("")) {
                    String parent = GetSaveParentPath();
                    item.m_paths[1] = parent + File.separator + fileName;//缓存图的绝对地址
                    item.m_urls[1] = mRemoteUrl;
                }
            }
        }
    }

    /**
     * Takes the text after the last slash and passes it through NetCore2.FileNameFilter. For a URL
     * ending in /img/b.jpg that text is b.jpg, and a URL with no slash is used whole because
     * lastIndexOf returns -1, giving a start index of 0.
     */
    public static String GetImgFileName(String url) {
        if (url != null) {
            return NetCore2.FileNameFilter(url.substring(url.lastIndexOf('/') + 1, url.length()));
        } else {
            return null;
        }
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean bOk) {

    }
}
