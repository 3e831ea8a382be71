/*
 * Holds one business resource's display, share, tracking and timing settings, and maps its remote
 * images to local download slots. OnBuildPath fills a download item's parallel m_paths and m_urls
 * arrays in a fixed order: the thumbnail first, then each url_img1 entry, each url_img2 entry and
 * each animation frame. OnBuildData walks the finished item in that same order and copies the
 * paths back into m_thumb, m_img1, m_img2 and each frame's img. OnBuildPath must run before
 * OnBuildData, because it also allocates m_img1 and m_img2. The URL arrays and animation lists
 * must not change between the two calls.
 */
package com.elnenor.resource;

import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.business.ActAnimationInfo;
import com.elnenor.business.ActInputInfo;
import com.elnenor.business.ActStepInfo;

import java.io.File;
import java.util.ArrayList;

public class BusinessRes extends BaseRes
{
	public String m_pos;		//业务位置(登陆页OR分享页)

	//图片路径
	public Object m_img1[];
	public Object m_img2[];
	public String url_img1[];
	public String url_img2[];
	public String m_uploadPocoId;
	public String m_uploadPocoToken;

	//点击行为
	public String m_clickUrl;
	public String m_postUrl;

	//分享数据
	public boolean m_isShareLink;
	public String m_shareUrl;
	public String m_shareWeixinTitle;
	public String m_shareWeixinFriendTitle;
	public String m_shareWeixinText;
	public String m_shareDefText;	// 默认文本,当m_isShareLink == false时有用

	//统计
	public String m_showTjUrl;

	//新增vip统计
	public String m_submitTjUrl;
	public String m_takePhotoTjUrl;
	public String m_pickPhotoTjUrl;
	public String m_enterShareTjUrl;
	public String m_joinTjUrl;
	public String m_shareSendTjUrl;
	public String m_enterTjUrl;

	//时间
	public long m_beginTime;
	public long m_endTime;

	//修图页
	public String m_defaultColor;	//默认颜色
	public int m_defaultColorTrans = 100;

	public int m_insertIndex;	//插入到起始place
	public int m_probability;	//插入百分率
	public boolean m_showSkipButton;
	public String m_channelValue;	//渠道

	public ActStepInfo m_frame = new ActStepInfo();	//相框信息
	public ActStepInfo m_card = new ActStepInfo();	//邮卡信息
	public ActStepInfo m_decorate = new ActStepInfo();	//贴纸信息

	public ArrayList<ActInputInfo> m_inputInfoArr = new ArrayList<ActInputInfo>();

	// 缩略图是否已经下载完毕
	public boolean m_thumbOk = false;

	//登陆页
	public boolean m_isShowLogo = true;	//显示Logo

	public ArrayList<ActAnimationInfo> m_animations = new ArrayList<ActAnimationInfo>();
	public String m_endGotoPage;

	//引导页
	public int m_guideType;			//引导页动画类型
	public String m_startGotoPage;	//起始页
	public boolean m_justShowSecondPage;	//仅显示第二页

	//弹框
	public String m_dlgTitle;
	public String m_dlgContent;

////////////////////////////////////////////////
    public BusinessRes()
	{
        super(ResType.BUSINESS.GetValue());
    }

	@Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		// A null item leaves everything untouched, including m_img1 and m_img2.
		if(item != null)
		{
			// m_img1 and m_img2 are sized here to match the URL arrays so OnBuildData can fill
			// them by index; a null URL array leaves the matching field as it was.
			if(url_img1 != null)
			{
				m_img1 = new Object[url_img1.length];
			}
			if(url_img2 != null)
			{
				m_img2 = new Object[url_img2.length];
			}

			// 只下载缩略图
			int len = 0;
			// Example: two url_img1 entries, one url_img2 entry and one animation of three frames
			// need 1 + 2 + 1 + 3 = 7 slots for a full download, while a thumbnail-only item needs
			// just slot 0.
			if(item.m_onlyThumb)
			{
				len = 1;
			}
			else
			{
				len = 1;
				if(url_img1 != null) len += url_img1.length;
				if(url_img2 != null) len += url_img2.length;

				// 动画帧
				{
					int size = m_animations.size();
					for(int i = 0; i < size; i++)
					{
						ActAnimationInfo info = m_animations.get(i);
						len += info.frames.size();
					}
				}
			}
			item.m_paths = new String[len];
			item.m_urls = new String[len];

			String thumbName = DownloadMgr.GetImgFileName(this.url_thumb);
			String path = GetSaveParentPath();
			// Slot 0 stays null when the thumbnail URL yields no file name, but the arrays keep
			// their full length.
			if(thumbName != null && thumbName.length() > 0)
			{
				// Only the thumbnail name goes through buildLocalFileName, so only slot 0 can take
				// a gif or mp4 extension.
				String localName = buildLocalFileName(thumbName, url_thumb);
				item.m_paths[0] = path + File.separator + localName;
				item.m_urls[0] = this.url_thumb;
			}

			if(!item.m_onlyThumb)
			{
				int idx = 1;
				if(url_img1 != null)
				{
					for(int i = 0, length = url_img1.length; i < length; i++)
					{
						thumbName = DownloadMgr.GetImgFileName(this.url_img1[i]);
						if(thumbName != null && thumbName.length() > 0)
						{
							item.m_paths[idx] = path + File.separator + thumbName;
							item.m_urls[idx] = this.url_img1[i];
						}
						// idx advances even when no name is found, leaving a null slot so later
						// entries keep the positions OnBuildData reads them from.
						idx++;
					}
				}
				if(url_img2 != null)
				{
					for(int i = 0, length = url_img2.length; i < length; i++)
					{
						thumbName = DownloadMgr.GetImgFileName(this.url_img2[i]);
						if(thumbName != null && thumbName.length() > 0)
						{
							item.m_paths[idx] = path + File.separator + thumbName;
							item.m_urls[idx] = this.url_img2[i];
						}
						idx++;
					}
				}

				// 动画帧
				{
					int size = m_animations.size();
					for(int i = 0; i < size; i++)
					{
						ActAnimationInfo info = m_animations.get(i);
						int size1 = info.frames.size();
						for(int j = 0; j < size1; j++)
						{
							ActAnimationInfo.ActAnimationFrame frame = info.frames.get(j);
							thumbName = DownloadMgr.GetImgFileName(frame.url_img);
							if(thumbName != null && thumbName.length() > 0)
							{
								item.m_paths[idx] = path + File.separator + thumbName;
								item.m_urls[idx] = frame.url_img;
							}
							idx++;
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a download name ending in .img into a dot-prefixed name with the URL's extension when
	 * the URL ends in .gif, .GIF or .mp4; for example abc.img with a .gif URL gives .abc.gif, and
	 * any other URL returns the name unchanged.
	 */
	private String buildLocalFileName(String localName, String img_url)
	{
		String postfix = null;
		if(img_url.endsWith(".gif") || img_url.endsWith(".GIF"))
		{
			postfix = ".gif";
		}
		else if(img_url.endsWith(".mp4"))
		{
			postfix = ".mp4";
		}
		if(!TextUtils.isEmpty(postfix))
		{
			String tempName = localName.substring(0, localName.lastIndexOf(".img"));
			return "." + tempName + postfix;
		}
		else
		{
			return localName;
		}
	}

	@Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		// An empty URL array means no slots were planned, so the resource is left unchanged.
		if(item != null && item.m_urls.length > 0)
		{
			if(item.m_onlyThumb)
			{
				//只显示缩略图
				if(item.m_paths.length > 0 && item.m_paths[0] != null)
				{
					this.m_thumb = item.m_paths[0];
				}
			}
			else
			{
				// idx follows the slot order OnBuildPath used (0 for the thumbnail, then img1,
				// img2 and frames); null slots are copied into the image fields as null.
				int idx = 0;

				if(item.m_paths[idx] != null) this.m_thumb = item.m_paths[idx];
				idx++;

				if(this.m_img1 != null)
				{
					for(int i = 0, length = this.m_img1.length; i < length; i++)
					{
						this.m_img1[i] = item.m_paths[idx];
						idx++;
					}
				}
				if(this.m_img2 != null)
				{
					for(int i = 0, length = this.m_img2.length; i < length; i++)
					{
						this.m_img2[i] = item.m_paths[idx];
						idx++;
					}
				}

				// 动画帧
				{
					int size = m_animations.size();
					for(int i = 0; i < size; i++)
					{
						ActAnimationInfo info = m_animations.get(i);
						int size1 = info.frames.size();
						for(int j = 0; j < size1; j++)
						{
							ActAnimationInfo.ActAnimationFrame frame = info.frames.get(j);
							frame.img = item.m_paths[idx];
							idx++;
						}
					}
				}

				// After a full, not thumbnail-only, build a type 4 resource becomes type 2, and
				// checkDownloadState in DBBaseResMgr2 only queries the download manager for type
				// 4.
				if(this.m_type == 4)
				{
					this.m_type = 2;
				}
			}
		}
    }

	@Override
	public String GetSaveParentPath()
	{
		// Every slot path built in OnBuildPath sits directly under this directory.
		return DownloadMgr.getInstance().BUSINESS_PATH;
	}

	@Override
	public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean completeAll)
	{
		// The flag is set for thumbnail-only and full downloads alike, since both branches below
		// are empty.
		this.m_thumbOk = true;
		if(item.m_onlyThumb)
		{
		}
		else
		{
		}
	}
}
