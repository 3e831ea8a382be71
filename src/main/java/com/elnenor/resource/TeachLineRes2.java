/*
 * Holds one video-script resource: its cover, source and prompt images, ratio, difficulty, tags,
 * prompts, author info and the user's collection state. OnBuildPath lays out a three-slot download
 * task (cover, source, prompt image) under the MusicDownloader topic directory, and OnBuildData
 * copies the saved paths back into m_cover, m_source and m_prompt_pic. OnDownloadComplete then
 * records the network and thumb flags and saves the resource to the teach-line cache. CovertRatio
 * maps ratio strings to one of four colon forms.
 */
package com.elnenor.resource;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.cache.TeachLineCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频剧本
 */
public class TeachLineRes2 extends AbsBaseRes {
    private static final long serialVersionUID = -6723547873293478182L;
    public int mode;
    public String m_difficulty;
    public String m_ratio;
    public ArrayList<TeachLineTag> m_tags;
    public boolean m_is_prompt;
    public TeachLineUserInfo m_user_info;
    public boolean is_hot;

    /**
     * 用户是否收藏
     */
    public boolean is_collected;

    /**
     * 收藏的时间
     */
    public long collected_time;

    public String m_source_url;
    /**
     * Set to the saved local path of m_source_url in OnBuildData.
     */
    public Object m_source;
    public String m_prompt_pic_url;
    /**
     * Set to the saved local path of m_prompt_pic_url in OnBuildData.
     */
    public Object m_prompt_pic;
    public ArrayList<TeachLinePrompt> m_prompts;

    /**
     * 设置收藏
     */
    public void setIsCollected(boolean isCollected) {
        is_collected = isCollected;
    }

    public void setCollectedTime(long time){
        collected_time = time;
    }

    public TeachLineRes2() {
        super(ResType.TEACH_LINE.GetValue());
    }

    /**
     * 转化比例
     */
    public static final String CovertRatio(@NonNull String ratio) {
        // Falls back to 1:1 for empty or unrecognised input; slash and colon forms map alike, so
        // "9/16" gives "9:16" while "16:9" gives "1:1".
        String res = "1:1";

        if (!TextUtils.isEmpty(ratio)) {
            if (ratio.equals("1/1") || ratio.equals("1:1")) {
                res = "1:1";
            } else if (ratio.equals("3/4") || ratio.equals("3:4")) {
                res = "3:4";
            } else if (ratio.equals("4/3") || ratio.equals("4:3")) {
                res = "4:3";
            } else if (ratio.equals("9/16") || ratio.equals("9:16")) {
                res = "9:16";
            }
        }

        return res;
    }

    public static class TeachLineUserInfo implements java.io.Serializable {
        public String m_user_name;
        public String m_user_pic;
    }

    public static class TeachLinePrompt implements java.io.Serializable {
        public int m_id;
        public String m_title;
        public String m_content;
    }

    public static class TeachLineTag implements java.io.Serializable {
        public int m_id;
        public String m_content;
    }


    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem t) {
        if (t != null) {
            boolean onlyThumb = t.m_onlyThumb;

            // The same three slots are built in either mode: 0 cover, 1 source, 2 prompt image; a
            // slot stays null if its URL is empty or no file name comes from it.
            t.m_urls = new String[3];
            t.m_paths = new String[3];

            //封面图
            if (!TextUtils.isEmpty(m_cover_url)) {
                //预览
                String fileName = MusicDownloader.GetImgFileName(m_cover_url);
                if (fileName != null && (!fileName.equals(""))) {
                    t.m_paths[0] = GetSaveParentPath() + File.separator + fileName;
                    t.m_urls[0] = m_cover_url;
                }
            }

            if (!TextUtils.isEmpty(m_source_url)) {
                // The source is named with the image-name helper as well, so it is saved in the
                // same directory as the cover.
                String fileName = MusicDownloader.GetImgFileName(m_source_url);
                if (fileName != null && (!fileName.equals(""))) {
                    t.m_paths[1] = GetSaveParentPath() + File.separator + fileName;
                    t.m_urls[1] = m_source_url;
                }
            }

            //提示图
            if (!TextUtils.isEmpty(m_prompt_pic_url)) {
                String fileName = MusicDownloader.GetImgFileName(m_prompt_pic_url);
                if (fileName != null && (!fileName.equals(""))) {
                    t.m_paths[2] = GetSaveParentPath() + File.separator + fileName;
                    t.m_urls[2] = m_prompt_pic_url;
                }
            }
        }
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem t) {
        // The check is on m_urls but m_paths is indexed; OnBuildPath fills both together, so it
        // must run first.
        if (t != null && t.m_urls.length > 0) {
            boolean onlyThumb = t.m_onlyThumb;

            // Both modes copy the same three slots; each length check keeps a shorter array from
            // throwing, and a null slot leaves its field unchanged.
            if (onlyThumb) {
                //封面路径
                if (t.m_paths.length > 0) {
                    if (t.m_paths[0] != null) {
                        m_cover = t.m_paths[0];
                    }
                }

                if (t.m_paths.length > 1) {
                    if (t.m_paths[1] != null) {
                        m_source = t.m_paths[1];
                    }
                }

                //提示图
                if (t.m_paths.length > 2) {
                    if (t.m_paths[2] != null) {
                        m_prompt_pic = t.m_paths[2];
                    }
                }

            } else {
                //封面路径
                if (t.m_paths.length > 0) {
                    if (t.m_paths[0] != null) {
                        m_cover = t.m_paths[0];
                    }
                }

                if (t.m_paths.length > 1) {
                    if (t.m_paths[1] != null) {
                        m_source = t.m_paths[1];
                    }
                }

                //提示图
                if (t.m_paths.length > 2) {
                    if (t.m_paths[2] != null) {
                        m_prompt_pic = t.m_paths[2];
                    }
                }

            }

            // As in MusicRes2, a type value of 4 becomes 2 once data is built.
            if (m_type == 4) {
                m_type = 2;
            }
        }
    }

    @Override
    public String GetSaveParentPath() {
        // Teach-line files use the prepareTopic directory of the MusicDownloader singleton rather
        // than its music directory.
        return MusicDownloader.getInstance().prepareTopic;
    }


    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem t, boolean isNet) {
        //更新状态
        setIsNet(isNet);
        // A null task counts as not thumb-only; the flags are updated even then, but only a
        // non-null task leads to a cache save.
        setOnlyThumb(t != null && t.m_onlyThumb);

        if (t != null) {
            TeachLineCacheUtils.saveRes(this);
        }
    }
}
