/*
 * Sits between command handlers and an AbsCmdProtocolCBAdapter, forwarding share, page and web
 * commands while intercepting two page types. A content-center page with a strategy id first
 * fetches its detail, and the page is opened from the callback. A join-activity page with a topic
 * id fetches the topic detail and shows a join dialog instead of a page. Network callbacks are
 * built lazily once, handed a main-looper Handler and drive the adapter's progress dialog; Release
 * drops every reference.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.framework.BaseSite;

import com.elnenor.admasterlibs.AdUtils;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.content.ContentCenterCallback;
import com.elnenor.content.net.MCContentRequest;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.setting.SettingInfo2;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite;
import com.elnenor.specialActivity.site.ActivitySetPageSite;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.net.SpecialReq;
import com.elnenor.specialActivity.net.SpecialNetCallback;
import com.elnenor.specialActivity.weight.JoinActivityDlg;

import java.util.HashMap;

/**
 * 基础的指令回调
 */
public class BaseCmdProtocolCB implements ICmdProtocolCallback
{
	private Context context;
	/**
	 * Built on the main looper and handed to each request made here.
	 */
	private Handler handler;
	/**
	 * Receives forwarded commands and dialog events; it may be null, and every use checks for it
	 * first.
	 */
	private AbsCmdProtocolCBAdapter cmdProtocolCB;
	private JoinActivityDlg.OnJoinDlgListener joinActivityListener;
	private ContentCenterCallback contentListener;
	private SpecialNetCallback<Object> netCallback;
	
	public BaseCmdProtocolCB(Context c)
	{
		this.context = c;
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	public void setCmdProtocolCB(AbsCmdProtocolCBAdapter callback)
	{
		this.cmdProtocolCB = callback;
	}
	
	/**
	 * Built once and reused for every join dialog; it forwards join and dismiss to whichever
	 * adapter is set when the user acts.
	 */
	private JoinActivityDlg.OnJoinDlgListener getJoinActivityListener()
	{
		if (this.joinActivityListener == null)
		{
			this.joinActivityListener = new JoinActivityDlg.OnJoinDlgListener()
			{
				@Override
				public void onJoinActivity(ActivitySetInfoBeen activitySetInfoBeen)
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.onJoinActivity(activitySetInfoBeen);
					}
				}
				
				@Override
				public void onDismiss()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.onJoinACDismissDialog();
					}
				}
			};
		}
		
		return this.joinActivityListener;
	}
	
	private ContentCenterCallback getContentListener()
	{
		if (this.contentListener == null)
		{
			// Shared by all content-center requests; it shows progress before the request and
			// closes it on each outcome.
			this.contentListener = new ContentCenterCallback()
			{
				@Override
				public void networkInvalid()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
					
					// The network-error dialog is shown even when no adapter is set.
					showNetworkErrorDialog(context);
				}
				
				@Override
				public void onPreRequest()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.showProgressDialog();
					}
				}
				
				@Override
				public void onFail()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
				}
				
				@Override
				public void onSuccess(@Nullable Object ModuleInfoBeen)
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
						HashMap<String, Object> map;
						// A HashMap result is reused as the page params and flagged as detail;
						// anything else, null included, opens the content center with a fresh map
						// flagged as not detail.
						if (ModuleInfoBeen != null && ModuleInfoBeen instanceof HashMap)
						{
							map = (HashMap<String, Object>) ModuleInfoBeen;
							map.put("key_content_center_is_detial", true);
						}
						else
						{
							map = new HashMap<>();
							map.put("key_content_center_is_detial", false);
						}
						// The page type is always 3 here, whatever type the original OpenPage call
						// carried.
						cmdProtocolCB.OpenPage(context, 3, ContentCenterSite.class, map);
					}
				}
			};
		}
		return this.contentListener;
	}
	
	private SpecialNetCallback<Object> getNetCallback()
	{
		if (this.netCallback == null)
		{
			this.netCallback = new SpecialNetCallback<Object>()
			{
				@Override
				public void networkInvalid()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
					showNetworkErrorDialog(context);
				}
				
				@Override
				public void onPreRequest()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.showProgressDialog();
					}
				}
				
				@Override
				public void onExpire()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
				}
				
				@Override
				public void onSuccess(Object o)
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
					// Only a SpecialDetailBean whose detail has a status leads to the dialog; any
					// other result just closes the progress dialog.
					if(o instanceof SpecialDetailBean)
					{
						SpecialDetailBean bean = (SpecialDetailBean) o;
						if(bean.getData().getResult() != null)
						{
							SpecialDetailBean.DataBean.ResultBean result = bean.getData().getResult();
							if(result != null && result.getDetail() != null)
							{
								SpecialDetailBean.DataBean.ResultBean.DetailBean detail = result.getDetail();
								if(detail != null && detail.getStatus() != null)
								{
									ActivitySetInfoBeen activitySetInfoBeen = toActivityInfo(detail);
									showActivityDialog(context, activitySetInfoBeen);
								}
							}
						}
					}
				}
				
				@Override
				public void onException(int code, String msg)
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
					// Only code 10002 with a non-empty message shows a toast; other exceptions
					// only close the progress dialog.
					if(!TextUtils.isEmpty(msg) && code == 10002)
					{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure()
				{
					if(cmdProtocolCB != null)
					{
						cmdProtocolCB.dismissProgressDialog();
					}
				}
			};
		}
		
		return this.netCallback;
	}
	
	@Override
	public void GoToShare(Context context, @Nullable String... strings)
	{
		if(cmdProtocolCB != null)
		{
			cmdProtocolCB.GoToShare(context, strings);
		}
	}
	
	@Override
	public void OpenPage(Context context, int type, @Nullable Class<? extends BaseSite> cls, @Nullable HashMap<String, Object> page_params, @Nullable String... strings)
	{
		if(cls != null)
		{
			if (ContentCenterSite.class.isAssignableFrom(cls))
			{
				// Without a strategy id the call falls through and the adapter opens the page
				// directly.
				if (page_params != null && page_params.containsKey("key_content_center_strategy_id"))
				{
					// The cast unboxes an Integer, so a null value or a non-Integer under this key
					// throws.
					int strategy_id = (int) page_params.get("key_content_center_strategy_id");
					// The page is not opened here; the content listener's onSuccess opens it once
					// the detail arrives.
					MCContentRequest.GetContentCenterDetail(context, strategy_id, handler, getContentListener());
					return;
				}
			}
			else if (ConfirmJoinActivityPageSite.class.isAssignableFrom(cls))
			{
				if(page_params != null && page_params.containsKey("key_join_activity_topic_id"))
				{
					int topicId = (int) page_params.get("key_join_activity_topic_id");
					// The current login id and token from settings go with the detail request.
					String poco2Id = SettingInfo2.GetSettingInfo(context).GetPoco2Id(true);
					String poco2Token = SettingInfo2.GetSettingInfo(context).GetPoco2Token(true);
					// Instead of opening ConfirmJoinActivityPageSite, the activity dialog is shown from
					// getNetCallback's onSuccess.
					SpecialReq.getSpecialDetailInfo(this.context, poco2Id, poco2Token, topicId, 1, 1, 2, handler, getNetCallback());
					return;
				}
			}
			else if (ActivitySetPageSite.class.isAssignableFrom(cls))
			{

			}
			
			// ActivitySetPageSite and all other classes reach the callback unchanged; a null cls
			// does nothing.
			if(cmdProtocolCB != null)
			{
				cmdProtocolCB.OpenPage(context, type, cls, page_params, strings);
			}
		}
	}
	
	@Override
	public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> page_params)
	{
		// Only a non-empty url is decoded; null or empty is forwarded unchanged.
		if(!TextUtils.isEmpty(url))
		{
			url = AdUtils.AdDecodeUrl(context, url);
		}
		if(cmdProtocolCB != null)
		{
			cmdProtocolCB.OpenSystemWeb(context, url, page_params);
		}
	}
	
	@Override
	public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> page_params)
	{
		// For a non-empty url a params map is created if needed and the decoded url stored under
		// key_show_url, so the adapter gets it both as argument and in params; otherwise params
		// stay as given, possibly null.
		if(!TextUtils.isEmpty(url))
		{
			if (page_params == null)
			{
				page_params = new HashMap<>();
			}
			url = AdUtils.AdDecodeUrl(context, url);
			page_params.put("key_show_url", url);
		}
		if(cmdProtocolCB != null)
		{
			cmdProtocolCB.OpenInnerWeb(context, url, page_params);
		}
	}
	
	private void showNetworkErrorDialog(Context context)
	{
		ManDialog dialog = ManDialog.getInstance(context, 2);
		// A fixed message asking the user to check the network settings.
		dialog.setTitleTip("网络不好，请检查你的网络设置");
		dialog.show();
	}
	
	private void showActivityDialog(Context context, ActivitySetInfoBeen activitySetInfoBeen)
	{
		JoinActivityDlg dialog = JoinActivityDlg.getInstance(context);
		dialog.setmActivityBeen(activitySetInfoBeen);
		// The shared join listener is attached, so joining or dismissing reaches the adapter.
		dialog.setDlgListener(getJoinActivityListener());
		dialog.show();
	}
	
	//将网络接口返回对象转化为对话框对象
	private ActivitySetInfoBeen toActivityInfo(SpecialDetailBean.DataBean.ResultBean.DetailBean detail)
	{
		ActivitySetInfoBeen activitySetInfoBeen = new ActivitySetInfoBeen();
		activitySetInfoBeen.setTopic_id(detail.getTopicId());
		activitySetInfoBeen.setTitle(detail.getTitle());
		activitySetInfoBeen.setTime_range(detail.getTimeRange());
		activitySetInfoBeen.setContent(detail.getContent());
		activitySetInfoBeen.setLabel(detail.getLabel());
		// A missing status falls back to code 4 and an "activity ended" text, though the call in
		// onSuccess only passes details with a status.
		activitySetInfoBeen.setStatus_code((detail.getStatus() != null) ? detail.getStatus().getStatusCode() : 4);
		activitySetInfoBeen.setStatus_text((detail.getStatus() != null) ? detail.getStatus().getStatusText() : "活动已结束");
		activitySetInfoBeen.setCover_img_url(detail.getCoverImgUrl());
		activitySetInfoBeen.setLike_num(Integer.valueOf(detail.getLikeNum()));
		activitySetInfoBeen.setArticle_num(Integer.valueOf(detail.getArticleNum()));
		return activitySetInfoBeen;
	}

	
	@Override
	public void Release()
	{
		// The adapter is released while still reachable; after the fields are cleared, callbacks
		// from pending requests find cmdProtocolCB null and skip the adapter.
		if(cmdProtocolCB != null)
		{
			cmdProtocolCB.Release();
		}
		this.handler = null;
		this.cmdProtocolCB = null;
		this.contentListener = null;
		this.netCallback = null;
		this.joinActivityListener = null;
		this.context = null;
	}
}
