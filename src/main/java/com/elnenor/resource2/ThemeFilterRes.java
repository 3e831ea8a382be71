/*
 * Groups FilterRes items into a theme stored under the font path. Its build hooks are empty, so
 * the theme itself downloads nothing, and its theme id, tjId and unlock type come straight from
 * the inherited m_id, m_tjId and unlock fields.
 */
package com.elnenor.resource2;

import androidx.annotation.Nullable;

import cn.garmevio.resource.ResourceBuilder;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.data.IThemeFilterRes;

public class ThemeFilterRes extends AbsThemeRes<FilterRes> implements IThemeFilterRes
{
	private static final long serialVersionUID = 2757252097917442549L;
	
	public ThemeFilterRes()
	{
		super(ResType.FILTER_GROUP.GetValue());
	}
	
	@Override
	public String GetSaveParentPath()
	{
		return ResourceManager.getInstance().fontPath;
	}

	@Override
	public void OnBuildPath(ResourceBuilder.BuildInfo info) {

	}

	@Override
	public void OnBuildData(ResourceBuilder.BuildInfo info) {

	}

	@Override
	public void OnDownloadComplete(@androidx.annotation.Nullable ResourceBuilder.BuildInfo info, boolean isCache) {

	}

	@Override
	public int getThemeId() {
		// The theme id is the resource id itself, not a separate field.
		return m_id;
	}

	@Override
	public int getThemeTjId() {
		return m_tjId;
	}

	@Override
	public String getUnlockType() {
		return getUnlock();
	}
}
