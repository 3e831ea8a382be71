/*
 * Describes one downloadable music resource and drives its download task. OnBuildPath decides
 * which URLs to fetch and where to save them, OnBuildData copies the saved paths back into the
 * resource's fields, and OnDownloadComplete records the resulting state and saves the resource to
 * the download cache. The task's m_onlyThumb flag steers all three steps: a thumb-only task
 * fetches just the cover, and a full task fetches the cover in slot 0 and the full resource in
 * slot 1. Files go under the music directory of the MusicDownloader singleton.
 */
package com.elnenor.resource;

import android.text.TextUtils;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.framework.AppContext;
import com.elnenor.resource.cache.DownloadCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicRes2 extends AbsBaseRes {
    /**
     * Values for m_resState, set in OnDownloadComplete: 1 after a full download, 2 after a
     * thumb-only one.
     */
    public static final int RES_STATE_PERFECT = 1;
    public static final int RES_STATE_ONLY_THUMB = 2;
    private static final long serialVersionUID = -2609192429330829899L;

    public String m_mp3_res;
    public String m_download_res;
    public String m_download_res_url;
    public String m_res_unzip_path;
    public String m_author;
    public String m_fileName;
    public String m_copyright;
    public String m_desc;
    public int m_duration;
    public int m_theme_order;
    public boolean m_is_node_music;
    public boolean m_is_script;
    /**
     * Timed nodes searched by getNodeByTime; when null, every lookup returns null.
     */
    public ArrayList<MusicNode> m_node;
    public boolean m_isHide = false;

    //是目前文件所处状态
    public int m_resState;


    public MusicRes2() {

        super(ResType.MUSIC.GetValue());
    }


    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem t) {
        // A null task is ignored and gets no URLs or paths.
        if(t != null){
            boolean onlyThumb = t.m_onlyThumb;

            if(onlyThumb){
                // One slot, index 0 for the cover; it stays null when the cover URL is empty or
                // yields no file name.
                t.m_urls = new String[1];
                t.m_paths = new String[1];


                if(!TextUtils.isEmpty(this.m_cover_url)) {
                    String fileName = MusicDownloader.GetImgFileName(this.m_cover_url);
                    if(!TextUtils.isEmpty(fileName)) {
                        t.m_urls[0] = this.m_cover_url;
                        t.m_paths[0] = GetSaveParentPath() + File.separator + fileName;
                    }
                }

            }else {
                // Index 0 is the cover and index 1 the full resource, the same indexes OnBuildData
                // reads back; either slot stays null if its URL is empty or gives no file name.
                t.m_urls = new String[2];
                t.m_paths = new String[2];

                //icon
                if(!TextUtils.isEmpty(this.m_cover_url)) {
                    String fileName = MusicDownloader.GetImgFileName(this.m_cover_url);
                    if(!TextUtils.isEmpty(fileName)) {
                        t.m_urls[0] = this.m_cover_url;
                        t.m_paths[0] = GetSaveParentPath() + File.separator + fileName;
                    }
                }

                //完整资源
                if(!TextUtils.isEmpty(this.m_download_res_url)) {
                    // The full resource is named with GetFileName, not the image-name helper used
                    // for the cover.
                    String fileName = MusicDownloader.GetFileName(this.m_download_res_url);
                    if(!TextUtils.isEmpty(fileName)) {
                        t.m_urls[1] = this.m_download_res_url;
                        t.m_paths[1] = GetSaveParentPath() + File.separator + fileName;
                    }

                }
            }


        }
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem t) {
        // m_paths must already be non-null here, so OnBuildPath has to run on the task first.
        if(t!=null && t.m_paths.length > 0) {
            boolean onlyThumb = t.m_onlyThumb;

            if (onlyThumb) {
                //封面路径
                if (t.m_paths[0] != null) {
                    m_cover = t.m_paths[0];
                }
                // With only the thumb fetched, m_download_res falls back to the remote URL when no
                // local path is known yet.
                if(m_download_res ==  null){
                    m_download_res = m_download_res_url;
                }

            } else {
                //封面路径
                if (t.m_paths[0] != null) {
                    m_cover = t.m_paths[0];
                }
                //下载路径
                if (t.m_paths.length > 1 && t.m_paths[1] != null) {
                    m_download_res = t.m_paths[1];
                    MusicResUtils.onResDownloaded(AppContext.getInstance().getApplicationContext(), this);
                }
            }

            // A type value of 4 is rewritten to 2 whenever data is built, in either mode.
            if (m_type == 4) {
                m_type = 2;
            }
        }
    }


    /**
     * Returns the first node whose time matches exactly; nodes at 0, 500 and 1000 give the 500
     * node for time 500 and null for 499.
     */
    public MusicNode getNodeByTime(int time) {
        if (m_node != null) {
            for (MusicNode node : m_node) {
                if (node.time == time) {
                    return node;
                }
            }
        }
        return null;
    }


    public static final class MusicNode {

        public int time;
        public int duration;
        public ArrayList<MusicNodeTip> tips;

        public static final class MusicNodeTip {

            public float startTime;
            public float delayTime;
            public String text;

            public String getText() {
                return text;
            }
        }

    }


    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem t,boolean isNet){
        // t must not be null, as its flag is read directly; the state is set before the cache save
        // so the stored copy carries it.
        if(t.m_onlyThumb){
            m_resState = RES_STATE_ONLY_THUMB;
            DownloadCacheUtils.saveRes(this);
        }else{
            m_resState = RES_STATE_PERFECT;
            DownloadCacheUtils.saveRes(this);
        }
    }


    @Override
    public String GetSaveParentPath(){
        // Directory shared by every path built in OnBuildPath.
        return MusicDownloader.getInstance().musicPath;
    }
}
