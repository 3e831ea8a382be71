/*
 * Holds a light-effect resource's zip, image and unzip paths plus scale settings, with downloads
 * saved under DownloadMgr's LIGHT_EFFECT_PATH.
 */
package com.elnenor.resource;

public class LightEffectRes2 extends AbsBaseRes
{
	public LightEffectRes2()
	{
		super(ResType.LIGHT_EFFECT.GetValue());
	}
	public String m_res;
	public int m_compose;
	public Object m_iamge_info; //下载后本地路径或rom路径
	public String m_res_name;
	public String m_res_unzip_path; //本地解压zip路径
	public String m_res_url;
	public String m_iamge_info_url;
	public String m_location;

	//分级加强
	public float	m_min_scale;
	public float	m_max_scale;
	public float	m_scale;
	public int      m_adjustCount;
	public int      m_adjustZeroPos;

	//总强度
	public int      m_alpha = 120;
	@Override
	public void OnBuildPath(cn.garmevio.resource.DownloadTaskThread.DownloadItem item) {
		super.OnBuildPath(item);
	}

	@Override
	public void OnBuildData(cn.garmevio.resource.DownloadTaskThread.DownloadItem item) {
		super.OnBuildData(item);

	}

	@Override
	public String GetSaveParentPath() {
		return DownloadMgr.getInstance().LIGHT_EFFECT_PATH;
	}
	@Override
	public void OnDownloadComplete(cn.garmevio.resource.DownloadTaskThread.DownloadItem item, boolean success) {

	}

	{
		// This instance initializer runs on each construction after the super constructor, giving
		// every object 13 adjust steps with zero at position 0.
		m_adjustCount = 13;
		m_adjustZeroPos = 0;
	}
}
