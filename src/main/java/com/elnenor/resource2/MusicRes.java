/*
 * Describes one music item that can be fetched from m_music_url into a per-id folder under the
 * shared thumb path. The download framework calls OnBuildPath to get the single URL and target
 * pair, then OnBuildData to record in m_musicRes where the file landed, then OnDownloadComplete to
 * merge this item into the list that MusicLoader keeps on disk. makeDownloadMusicResPath
 * recomputes the same target path without touching the file system. UpdateFrom copies another
 * item's data over this one.
 */
package com.elnenor.resource2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.ResourceBuilder;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.config.ConfigPaths;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.cache.MusicLoader;
import com.elnenor.resource2.data.IMusicRes;

import java.util.ArrayList;

public class MusicRes extends AbsBaseRes implements IMusicRes
{
	private static final long serialVersionUID = -14972686778386180L;

	//资源本地保存路径
	public String m_musicRes;
	
	//网络下载路径
	public String m_music_url;
	
	/**
		是否为内置音乐（false 为网络在线音乐）
	*/
	public boolean isLocalMusic = false;
	
	public long m_duration;	
	public String m_copyright;
	public long m_search_key;

	public String m_cover;
	public String m_desc;

	public MusicRes()
	{
		super(ResType.MUSIC.GetValue());
	}

	@Override
	public String GetResSaveFolderPath()
	{
		// Each item gets its own folder named by its id under the parent, so two items with the
		// same id share one folder.
		return ResourceUtils.ensureDirPath(GetSaveParentPath()) + getId();
	}
	
	@Override
	public String GetSaveParentPath()
	{
		return ResourceManager.getInstance().thumbPath;
	}
	
	@Override
	public void OnBuildPath(ResourceBuilder.BuildInfo info)
	{
		// Both arrays always have exactly one slot; with no URL the slot stays null but the arrays
		// are still handed to info, so the builder sees one empty entry rather than none.
		String[] urls = new String[1];
		String[] paths = new String[1];
		
		if(info != null)
		{
			if(!TextUtils.isEmpty(m_music_url))
			{
				String parentPath = GetResSaveFolderPath();
				// The folder is created before any download starts, so the file can be written
				// straight to its target.
				FileUtils2.createDir(parentPath);

				urls[0] = m_music_url;
				paths[0] = ResourceUtils.ensureDirPath(parentPath) + AbsDownloadMgr.GetFileName(m_music_url);
			}
			
			info.urls = urls;
			info.paths = paths;
		}
	}

	@Override
	public void OnBuildData(ResourceBuilder.BuildInfo info)
	{
		if(info != null && !info.failed)
		{
			String[] paths = info.paths;
			// Only a single-entry path array is accepted, matching the one slot OnBuildPath fills;
			// any other shape leaves m_musicRes as it was.
			if(paths != null && paths.length == 1)
			{
				m_musicRes = paths[0];
			}

			// The type changes from 4 to 2 only on a successful build; every other type value is
			// left untouched.
			if(m_type == 4){
				m_type = 2;
			}
		}
	}

	@Override
	public void OnDownloadComplete(ResourceBuilder.BuildInfo info, boolean cacheOk){
		if(!info.failed){
			Context context = ConfigPaths.getAppContext();

			// The whole cached list is read, this item is put into it and the list is written
			// back; if no list can be read, nothing is saved and this download is not recorded
			// there.
			ArrayList musicList = (ArrayList) MusicLoader.getInstance().fetchLocal(context, null);
			if(musicList != null){
				ResourceUtils.putResource(musicList, this);
				MusicLoader.getInstance().saveResult(context, musicList);
			}
		}
	}

	public boolean isLocalMusic()
	{
		return isLocalMusic;
	}
	
	@Override
	public String getMusicRes()
	{
		return m_musicRes;
	}

	public String getMusic_url(){
		return m_music_url;
	}
	
	public long getDuration()
	{
		return m_duration;
	}

	public void setLocalMusic(boolean localMusic) {
		isLocalMusic = localMusic;
	}

	public void setMusicRes(String musicRes) {
		m_musicRes = musicRes;
	}

	public void setMusic_url(String music_url) {
		m_music_url = music_url;
	}

	public void setDuration(long duration) {
		m_duration = duration;
	}

	public String getCopyright() {
		return m_copyright;
	}

	public void setCopyright(String copyright) {
		m_copyright = copyright;
	}

	public long getSearch_key() {
		return m_search_key;
	}

	public void setSearch_key(long search_key) {
		m_search_key = search_key;
	}

	public String getCover() {
		return m_cover;
	}

	public void setCover(String cover) {
		m_cover = cover;
	}

	public String getDesc() {
		return m_desc;
	}

	public void setDesc(String desc) {
		m_desc = desc;
	}

	/**
	 * 将 res 的字段复制到当前对象
	 * @param res
	 */
	public void UpdateFrom(MusicRes res){
		// The id is not copied, so this object keeps its own identity while taking over the other
		// item's URL, local path, type, unlock and share data.
		setMusic_url(res.getMusic_url());
		setMusicRes(res.getMusicRes());
		setType(res.getType());
		setDuration(res.getDuration());
		setLocalMusic(res.isLocalMusic());
		setCopyright(res.getCopyright());

		setTjId(res.getTjId());
		setSearch_key(res.getSearch_key());
		setCover(res.getCover());
		setDesc(res.getDesc());

		setUnlock(res.getUnlock());
		setUnlockImg(res.getUnlockImg());
		setUnlockStr(res.getUnlockStr());
		setUnlockTitle(res.getUnlockTitle());
		setUnlockUrl(res.getUnlockUrl());

		setShareImg(res.getShareImg());
		setShareStr(res.getShareStr());
		setShareTitle(res.getShareTitle());
		setShareUrl(res.getShareUrl());
		setStatShareId(res.getStatShareId());
	}

	@NonNull
	public String makeDownloadMusicResPath() {
		// Stays "" when the URL is empty or points into assets, so callers can test the result
		// with isEmpty.
		String res = "";

		//网络下载路径
		if(!TextUtils.isEmpty(m_music_url) && !ResourceUtils.isAssetPath(m_music_url)) {
			// Same expression as the target built in OnBuildPath, but the folder is not created
			// here.
			res = ResourceUtils.ensureDirPath(GetResSaveFolderPath()) + AbsDownloadMgr.GetFileName(m_music_url);
		}
		return res;
	}

	@NonNull
	public String getMusicResFileName() {
		String fileName = "";

		if(!TextUtils.isEmpty(m_musicRes)) {
			fileName = AbsDownloadMgr.GetFileName(m_musicRes);
		}

		// Falls back to "" when GetFileName gives null or empty, so the non-null promise holds.
		if(!TextUtils.isEmpty(fileName))return fileName;
		return "";
	}

	@NonNull
	public String getMusicUrlFileName() {
		if(!TextUtils.isEmpty(m_music_url)) {
			return AbsDownloadMgr.GetFileName(m_music_url);
		}

		return "";
	}
}
