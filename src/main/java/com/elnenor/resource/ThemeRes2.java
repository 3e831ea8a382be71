/*
 * Models a theme resource whose cover, thumbnail, unlock and share images are downloaded into the
 * theme folder, with the resource then saved to the theme database. OnBuildPath fills a download
 * item with matching URL and local-path arrays. OnBuildData reads those arrays back into the local
 * image fields. OnDownloadComplete stores the resource through ThemeResMgr2 while holding the
 * shared database lock.
 */
package com.elnenor.resource;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;
import java.util.ArrayList;

public class ThemeRes2 extends AbsBaseRes{

    public String m_description;
    public boolean m_is_new_res=true;
    public String m_theme_type;//类型ID
    public String m_search_key;//搜索关键字
    public int[] m_filter_ids;
    public int m_order;
    public int[] m_light_effect_ids;
    public int m_tag_color;
    public int[] m_teach_line_ids;

    public ArrayList<FilterRes2> mFilterResArr;
    public ArrayList<LightEffectRes2> mLightErrectResArr;

    public ThemeRes2()
    {
        super(ResType.THEME.GetValue());
    }

    @Override
    public String GetSaveParentPath(){
        return DownloadMgr.getInstance().THEME_PATH;
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item)
    {
        // A null item leaves the resource and its download untouched.
        if(item != null)
        {
            //生成下载url和路径
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();
            String name = null;
            // An image is queued only when both its URL and the file name derived from it are
            // non-empty. This keeps urls.get(i) and paths.get(i) describing the same image. For
            // example, if the thumbnail yields no file name, only the other images take indexes 0,
            // 1 and 2.
            if(!TextUtils.isEmpty(m_cover_url)){
                name = DownloadMgr.GetImgFileName(m_cover_url);
                if(!TextUtils.isEmpty(name)){
                    paths.add(GetSaveParentPath() + File.separator + name);
                    urls.add(m_cover_url);
                }
            }
            if(!TextUtils.isEmpty(url_thumb)){
                name = DownloadMgr.GetImgFileName(url_thumb);
                if(!TextUtils.isEmpty(name)){
                    paths.add(GetSaveParentPath() + File.separator + name);
                    urls.add(url_thumb);
                }
            }
            if(!TextUtils.isEmpty(m_unlock_img_url)){
                name = DownloadMgr.GetImgFileName(m_unlock_img_url);
                if(!TextUtils.isEmpty(name)){
                    paths.add(GetSaveParentPath() + File.separator + name);
                    urls.add(m_unlock_img_url);
                }
            }
            if(!TextUtils.isEmpty(m_share_img_url)){
                name = DownloadMgr.GetImgFileName(m_share_img_url);
                if(!TextUtils.isEmpty(name)){
                    paths.add(GetSaveParentPath() + File.separator + name);
                    urls.add(m_share_img_url);
                }
            }

            final int pathLen = paths.size();
            final int urlLen = urls.size();

            // The item's arrays are always replaced, and they stay empty when nothing qualified.
            item.m_urls = new String[urlLen];
            item.m_paths = new String[pathLen];
            // Both lists grow together, so either both are empty or neither is. With nothing to
            // fetch, the item is completed at once as a success, which still saves the resource to
            // the database.
            if(pathLen == 0 || urlLen == 0){
                if(pathLen == 0 && urlLen == 0){
                    if(m_type == 4){
                        m_type = 2;//下载封面状态改为已下载
                    }
                    OnDownloadComplete(item, true);
                }
                //路径或者url生成失败
                return;
            }

            for(int i = 0; i < urlLen; ++i){
                item.m_urls[i] = urls.get(i);
            }
            for(int i = 0; i < pathLen; ++i){
                item.m_paths[i] = paths.get(i);
            }
        }
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item)
    {
        if(item != null)
        {
            final int urlLen = item.m_urls.length;
            if(urlLen > 0)
            {
                final int pathLen = item.m_paths.length;
                // Looping only up to the shorter array avoids an index error if the item's arrays
                // differ in length.
                for(int i = 0; i < pathLen && i < urlLen; ++i){
                    String url = item.m_urls[i];
                    String path = item.m_paths[i];
                    if(url == null || path == null){
                        continue;
                    }
                    // These are separate ifs rather than else-ifs, so one URL used for several
                    // images fills every matching local field with the same path.
                    if(url.equals(m_cover_url)){
                        m_cover = path;
                    }
                    if(url.equals(url_thumb)){
                        m_thumb = path;
                    }
                    if(url.equals(m_unlock_img_url)){
                        m_unlock_img = path;
                    }
                    if(url.equals(m_share_img_url)){
                        m_share_img = path;
                    }
                }
                // The 4-to-2 switch happens only when the item carried at least one URL.
                if(m_type == 4){
                    m_type = 2;//下载封面状态改为已下载
                }
            }
        }
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean success)
    {
        // Holding this lock serializes the open, update and close of the database with other code
        // that takes the same lock.
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK)
        {
            // The success flag is not read here, so the resource is written in either case.
            if(item != null)
            {
                SQLiteDatabase db = ThemeResMgr2.getInstance().GetDB();
                ThemeResMgr2.getInstance().UpdateResByDB(db, this);
                ThemeResMgr2.getInstance().CloseDB();
            }
        }
    }
}
