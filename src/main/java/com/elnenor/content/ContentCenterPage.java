/*
 * Shows a scrolling list of content entries fetched ten at a time from a server, written to a
 * local store through ContentCenterDao, and read back from that store into the adapter's list.
 * onEnter reads the entry flags, fills the list from stored entries with refreshList, then calls
 * requestData for page 1. Pull-to-refresh, load-more and retry all go through loadCallback:
 * handleResponse saves the reply, then refreshList reloads it. Tapping an entry, or entering with
 * detail parameters, layers one ContentDetailPage on top. While that page is set, it receives
 * notifications and page results, and back presses close it first.
 */
package com.elnenor.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ContentCenterDao;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.camera21.widget.TitleBar;
import com.elnenor.content.adapter.ContentCenterAdapter;
import com.elnenor.content.module.ContentCenterBean;
import com.elnenor.content.network.ContentCenterRequest;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.content.widget.ErrorPageView;
import com.elnenor.content.widget.RecylerViewV2;
import com.elnenor.content.widget.ScrollTitleBar;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.setting.listener.RecyclerItemListener;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PressScaleTouchListener;
import com.elnenor.utils.TimeLogger;
import com.elnenor.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentCenterPage extends IPage implements RecyclerItemListener, View.OnClickListener
{
	/**
	 * Cast from the constructor's site; used for goBack and handed to each detail page.
	 */
	private ContentCenterSite site;
	private ScrollTitleBar scrollTitleBar;
	protected int comeFrom = 0;
	/**
	 * A value of 2 or 4 switches to social mode, which selects the stored list, the request
	 * variant and the title texts.
	 */
	protected int socialType = 0;
	private ErrorPageView networkErrorView;
	private ErrorPageView emptyView;
	private RecylerViewV2 recyclerView;
	/**
	 * Last page asked for. loadMore pre-increments it, and a reply during pull-refresh resets it
	 * to 1.
	 */
	int pageIndex = 1;
	/**
	 * Set while a detail page is layered over the list; onItemClick and showDetail only create one
	 * when this is null, and closeDetail clears it.
	 */
	private ContentDetailPage detailPage;

	/**
	 * 是否显示立即体验按钮
	 */
	private boolean showButton = true;
	/**
	 * 设置立即体验按钮是否可点击
	 */
	private boolean enableButton = true;

	/**
	 * The adapter holds this same list object, so refreshList clears and refills it in place
	 * instead of replacing it.
	 */
	private ArrayList<ContentCenterBean> contentList = new ArrayList<>();
	private ContentCenterAdapter adapter;
	/**
	 * Static, so every instance shares it. It takes the last page's item count in handleResponse
	 * and the stored list size in refreshList, and is passed to the recycler's finish calls.
	 */
	private static int totalCount;
	/**
	 * Used by requestDetail when onEnter gets a strategy id; only a non-empty HashMap result opens
	 * the detail page.
	 */
	ContentRequestCallback detailCallback = new ContentRequestCallback()
	{
		@Override
		public void onPreRequest()
		{

		}

		@Override
		public void networkInvalid()
		{

		}

		@Override
		public void onSuccess(@Nullable Object object)
		{
			HashMap<String, Object> detailMap = null;
			if (object instanceof HashMap)
			{
				detailMap = (HashMap<String, Object>) object;
			}
			if (detailMap != null && detailMap.size() != 0)
			{
				showDetail(detailMap);
			}
		}
	};
	/**
	 * Passed into every list and detail request made by this page.
	 */
	private Handler handler = new Handler();
	/**
	 * True when the page was entered straight into a detail; closeDetail then leaves the whole
	 * page instead of returning to the list.
	 */
	private boolean isDetail = false;
	/**
	 * Set by each reply before refreshList runs. refreshList shows the empty view only while it is
	 * true and then clears it, so the first refreshList in onEnter never shows it.
	 */
	private boolean responded = false;
	private AlbumTipDialog loadingDialog;


	/**
	 * A null json means the list request failed; any non-null string is parsed.
	 */
	ContentResultCallback<String> loadCallback = new ContentResultCallback<String>()
	{
		@Override
		public void onResult(@Nullable String json)
		{
			responded = true;
			// Pull-refresh branch: a non-empty reply records the sync flag for the current mode,
			// and the page counter returns to 1.
			if (recyclerView.isRefreshing())
			{
				if (json != null && !TextUtils.isEmpty(json))
				{
					ContentCenterDao.setAutoSync(getContext(), isSocialMode());
				}
				recyclerView.finishRefreshFallback(totalCount);
				pageIndex = 1;

				recyclerView.setRefreshIng(false);
			}
			if (recyclerView.isLoading())
			{
				recyclerView.finishRefresh(totalCount);
				recyclerView.setRefreshIng(false);
			}
			// pull-refresh is turned back on here because requestData and refreshList turn it off
			// when there is nothing to show.
			if (json != null)
			{
				if (networkErrorView.getVisibility() != GONE)
				{
					networkErrorView.setLoading(false);
					networkErrorView.setVisibility(GONE);
					recyclerView.getRecylerView().setPullRefreshEnabled(true);
				}
				// handleResponse must write to the store before refreshList reads it back.
				handleResponse(json);
				refreshList();
			}
			else
			{
				// Failure path: the tip dialog is built once and shown only while this page is on
				// top; onPagePause dismisses it and drops it.
				if (loadingDialog == null)
				{
					loadingDialog = AlbumTipDialog.obtain(getContext(), 2);
					loadingDialog.setTipText(getResources().getString(R.string.network_worse));
				}
				if (ActivityProvider.getTopPage(getContext()) instanceof ContentCenterPage)
				{
					loadingDialog.show();// 网络请求失败弹出提示框
				}
				// The error view appears only when nothing at all is listed; otherwise the stale
				// list stays.
				if (contentList.size() == 0)
				{
					networkErrorView.setLoading(false);
					networkErrorView.getErrorView().setVisibility(VISIBLE);
				}
				// Retry asks again for the page held in pageIndex, the one that failed.
				recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener()
				{
					@Override
					public void reload()
					{
						ContentCenterRequest.requestList(getContext(), isSocialMode(), pageIndex, 10, handler, loadCallback);
					}
				});
			}
		}
	};
	/**
	 * Pages are ten items. After page 1, loadMore asks for page 2; if that fails pageIndex stays
	 * 2, so the retry below asks for page 2 again.
	 */
	RecylerViewV2.RefreshCallback pullListener = new RecylerViewV2.RefreshCallback()
	{
		@Override
		public void loadMore()
		{
			ContentCenterRequest.requestList(getContext(), isSocialMode(), ++pageIndex, 10, handler, loadCallback);
		}

		@Override
		public void refresh()
		{
			ContentCenterRequest.requestList(getContext(), isSocialMode(), 1, 10, handler, loadCallback);
		}
	};
	private PressScaleTouchListener touchListener = new PressScaleTouchListener()
	{
		@Override
		public void onPressed(View v, MotionEvent event)
		{

		}

		@Override
		public void onMoved(View v, MotionEvent event)
		{

		}

		// Acts on release only: the return icon leaves the page, and the reload text hides the
		// error, shows loading and asks for page 1.
		@Override
		public void onReleased(View v, MotionEvent event)
		{
			if (v.getId() == R.id.ic_return)
			{
				site.goBack(getContext());
			}
			if (v == networkErrorView.getReloadText())
			{
				networkErrorView.getErrorView().setVisibility(GONE);
				networkErrorView.setLoading(true);
				requestData();
			}
		}

		@Override
		public void onCancelled(View v, MotionEvent event)
		{

		}
	};

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * site must be a ContentCenterSite or the cast throws; views are built before the page is made
	 * clickable.
	 */
	public ContentCenterPage(Context context, BaseSite site)
	{
		super(context, site);
		this.site = (ContentCenterSite) site;
		setBackgroundColor(ThemeColors.getWhiteColor());
		initViews();
		setClickable(true);
	}

	/**
	 * Each item becomes a bean tagged with the current mode. id and order_id arrive as strings and
	 * must be numeric for parseInt. An id already stored is updated rather than inserted, so
	 * fetching page 1 again does not duplicate rows.
	 */
	private void saveContents(JSONArray contentObjs)
	{
		if (contentObjs != null)
		{
			for (int i = 0; i < contentObjs.length(); i++)
			{
				JSONObject itemObj = contentObjs.optJSONObject(i);
				ContentCenterBean contentBean = new ContentCenterBean();
				contentBean.setId(Integer.parseInt(itemObj.optString("id")));
				contentBean.setOlder(Integer.parseInt(itemObj.optString("order_id")));
				contentBean.setTitle(itemObj.optString("title"));
				contentBean.setCover_url(itemObj.optString("cover_url"));
				contentBean.setContent_url(itemObj.optString("content_url"));
				contentBean.setShare_url(itemObj.optString("share_url"));
				contentBean.setMaterial(itemObj.optString("material"));
				contentBean.setTj(itemObj.optString("tj"));
				contentBean.setButton(itemObj.optString("button"));
				contentBean.setSocial(isSocialMode());
				if (ContentCenterDao.getBeanById(getContext(), Integer.parseInt(itemObj.optString("id"))) != null) //这种数据已经存储过,可能是因为请求失败然后去请求第一页的数据
				{
					ContentCenterDao.updateBean(getContext(), contentBean);
					continue;
				}
				ContentCenterDao.insertBean(getContext(), contentBean);
			}

		}
	}

	/**
	 * Reads "code" as a JSON integer. Only 200 with ret_code 0 saves data; 201 to 203 are only
	 * logged, and other codes do nothing. A missing "code" throws JSONException, caught below, and
	 * nothing is saved.
	 */
	private void handleResponse(String json)
	{
		try
		{
			// 解析json
			JSONObject jsonObject = new JSONObject(json);
			int error = (int) jsonObject.get("code");
			JSONObject dataObj = jsonObject.optJSONObject("data");
			// A missing data object is treated as empty, so ret_code defaults to 0.
			if (dataObj == null)
			{
				dataObj = new JSONObject();
			}
			int ret_code = dataObj.optInt("ret_code");
			switch (error)
			{
				case 200:
					TimeLogger.logVerbose("ContentCenterPage", "请求成功");
					if (ret_code != 0)
					{
						ToastUtils.showToast(getContext(), getResources().getString(R.string.requet_fail));
						TimeLogger.logVerbose("ContentCenterPage", " ret_code " + ret_code + " ret_msg " + dataObj.optString("ret_msg") + " ret_notice " + dataObj.optString("ret_notice"));
						return;
					}

					JSONObject contentObj = dataObj.optJSONObject("ret_data");
					if (contentObj != null)
					{
						// An empty list turns off load-more. totalCount takes this page's length,
						// or keeps its old value when "list" is absent, before the items are
						// saved.
						JSONArray contentObjs = contentObj.optJSONArray("list");
						String max_id = contentObj.optString("max_id");
						// 无数据
						if (contentObjs != null && contentObjs.length() == 0)
						{
							// 停止加载更多
							recyclerView.getRecylerView().setNoMore(true);
						}
						// 数据解析
						totalCount = contentObjs != null ? contentObjs.length() : totalCount;
						saveContents(contentObjs);
					}
					break;
				case 201:
					TimeLogger.logVerbose("ContentCenterPage", "所请求的数据不存在");
					break;
				case 202:
					TimeLogger.logVerbose("ContentCenterPage", "所请求的URL错误");
					break;
				case 203:
					TimeLogger.logVerbose("ContentCenterPage", "请求数据超时");
					break;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty map for empty or unparsable input; otherwise all three keys, with
	 * show_button defaulting to "0" and the others to "".
	 */
	private HashMap<String, String> parseButton(String json)
	{
		HashMap<String, String> bottonInfo = new HashMap<>();
		try
		{
			if (!TextUtils.isEmpty(json))
			{
				TimeLogger.logVerbose("ContentCenterPage", String.format("button: %s", json));
				JSONObject jsonObject = new JSONObject(json);
				String isShow = jsonObject.optString("show_button", "0");
				String bottonText = jsonObject.optString("text", "");
				String click_url = jsonObject.optString("click_url", "");
				bottonInfo.put("show_button", isShow);
				bottonInfo.put("bottonText", bottonText);
				bottonInfo.put("click_url", click_url);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bottonInfo;
	}

	/**
	 * Expects an array of objects with a "type". An "axis" entry's image_id goes under "axis" and
	 * a "filter" entry's under "filter_id", with later entries overwriting earlier ones. On any
	 * error, the entries read so far are returned.
	 */
	private HashMap<String, String> parseMaterial(String jsonStr)
	{
		HashMap<String, String> materialMap = new HashMap<>();
		try
		{
			if (!TextUtils.isEmpty(jsonStr))
			{
				TimeLogger.logVerbose("ContentCenterPage", String.format("getMaterial: %s", jsonStr));
				JSONArray jsonArray = new JSONArray(jsonStr);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++)
				{
					JSONObject object = (JSONObject) jsonArray.get(i);
					String type = object.optString("type");
					if (type.equals("axis"))
					{
						String axis_id = object.optString("image_id");
						materialMap.put("axis", axis_id);
					}
					if (type.equals("filter"))
					{
						String filter_id = object.optString("image_id");
						materialMap.put("filter_id", filter_id);
					}
				}
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
		return materialMap;
	}

	/**
	 * All three ids are read with getString before any put, so if one is missing the exception
	 * leaves the map empty rather than partly filled.
	 */
	private HashMap<String, String> parseTj(String tj)
	{
		HashMap<String, String> tjMap = new HashMap<>();
		if (!TextUtils.isEmpty(tj))
		{
			TimeLogger.logVerbose("ContentCenterPage", String.format("tj: %s", tj));
			try
			{
				JSONObject jsonObject = new JSONObject(tj);
				String banner_id = jsonObject.getString("banner_id");
				String try_id = jsonObject.getString("try_id");
				String share_id = jsonObject.getString("share_id");
				tjMap.put("banner_id", banner_id);
				tjMap.put("try_id", try_id);
				tjMap.put("share_id", share_id);
			} catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return tjMap;
	}

	/**
	 * Offline, the stored list stays on screen; only when it is empty does the error view show and
	 * pull-refresh turn off. Online, it always asks for page 1.
	 */
	private void requestData()
	{
		if (!NetworkUtils.CacheChecker.isNetworkAvailable(getContext()))
		{
			java.util.List<ContentCenterBean> beans = ContentCenterDao.getBeanList(getContext(), isSocialMode());
			if (beans.size() == 0)
			{
				networkErrorView.setLoading(false);
				networkErrorView.getErrorView().setVisibility(VISIBLE);
				recyclerView.getRecylerView().setPullRefreshEnabled(false);
			}
			return;
		}
		ContentCenterRequest.requestList(getContext(), isSocialMode(), 1, 10, handler, loadCallback);
	}

	/**
	 * The store is initialised first because onEnter and the callbacks read from it. The title bar
	 * is 132 units high, scaled against a 1080 design, and pushed below a translucent status bar.
	 * The list sits below it, with the two error views centred over both.
	 */
	private void initViews()
	{
		ContentCenterDao.init(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout contentLayout = new RelativeLayout(getContext());
		addView(contentLayout, params);

		//标题 含返回
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1080(132));
		if (DisplayUtils.isTranslucentStatusBar)
		{
			// The context must be an Activity here, because of the cast.
			titleBarParams.topMargin = DisplayUtils.getStatusBarHeight((Activity) getContext());
		}
		TitleBar titleBar = new TitleBar(getContext());
		titleBar.setId(R.id.title_bar);
		titleBar.findViewById(R.id.ic_return).setOnTouchListener(touchListener);
		contentLayout.addView(titleBar, titleBarParams);

		//内容列表
		RelativeLayout.LayoutParams recycleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		recycleParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
		recyclerView = new RecylerViewV2(getContext());
		recyclerView.setRefreshCB(pullListener);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new ContentCenterAdapter(getContext(), contentList);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		scrollTitleBar = new ScrollTitleBar(getContext());
		// The scrolling header holds the title that onEnter sets for the current mode.
		recyclerView.setHeadView(scrollTitleBar);
		contentLayout.addView(recyclerView, recycleParams);

		// 设置网络错误页面
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		networkErrorView = new ErrorPageView(getContext());
		networkErrorView.getReloadText().setOnTouchListener(touchListener);
		contentLayout.addView(networkErrorView, layoutParams);
		// Built with the camera text and no reload button; onEnter replaces the text for the
		// chosen mode.
		emptyView = new ErrorPageView(getContext());
		emptyView.getErrorText().setText(getContext().getString(R.string.empty_cameraStrategy, HomeConfig.getCameraStrategy(getContext())));
		emptyView.getReloadText().setVisibility(GONE);
		contentLayout.addView(emptyView, layoutParams);


	}

	/**
	 * Rebuilds the list from the store, not from the reply. When empty, it hides the network
	 * error, turns off pull-refresh and shows the empty view only if a reply has just arrived.
	 */
	private void refreshList()
	{
		contentList.clear();
		contentList.addAll(ContentCenterDao.getBeanList(getContext(), isSocialMode()));
		totalCount = contentList.size();
		if (contentList.size() == 0)
		{
			if (responded)
			{
				emptyView.getErrorView().setVisibility(VISIBLE);
			}
			else
				{
					emptyView.getErrorView().setVisibility(GONE);
				}
				networkErrorView.setLoading(true);
			networkErrorView.getErrorView().setVisibility(GONE);
			recyclerView.getRecylerView().setPullRefreshEnabled(false);
		}
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		if (responded)
		{
			responded = false;
		}
	}

	/**
	 * Besides closing any detail and the tip dialog, this releases the store and the adapter's
	 * image memory.
	 */
	@Override
	public void onPagePause()
	{
		super.onPagePause();
		ContentCenterDao.release(getContext());
		if (detailPage != null)
		{
			closeDetail();
		}
		if (loadingDialog != null)
		{
			if (loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		if (adapter != null)
		{
			adapter.clearImageMemory();
		}
	}

	/**
	 * Callers must check that detailPage is not null. An open share view is hidden and the detail
	 * stays open. Otherwise, for a list entry, the cover animates out or, if it is already
	 * closing, the view is removed at once; for a direct entry the whole page goes back.
	 */
	public void closeDetail()
	{
		//退出体验
		if (detailPage.fadeHelper != null && detailPage.shareView.getShown())
		{
			detailPage.shareView.setShown(false);
			return;
		}
		//需要关闭动画
		if (!isDetail)
		{
			if (!detailPage.closing)
			{
				detailPage.animateCoverOut();
			}
			else
			{
				detailPage.setVisibility(GONE);
				removeView(detailPage);
			}
		}
		else
		{
			site.goBack(getContext());
		}
		detailPage = null;
	}

	public boolean isSocialMode()
	{
		return socialType == 2 || socialType == 4;
	}

	/**
	 * Back closes an open detail first and leaves the page only when none is open.
	 */
	public void handleBack()
	{
		if (detailPage != null)
		{
			closeDetail();
		}
		else
		{
			site.goBack(getContext());
		}
	}

	/**
	 * Runs only when no detail is open, and ignores a position outside the list. The map carries
	 * the tapped view's screen position and height, the bean's fields, button info, material ids
	 * and tj entries.
	 */
	@Override
	public void onItemClick(View v, int position, RecyclerView.ViewHolder holder)
	{
		HashMap<String, Object> hashMap = null;
		if (detailPage == null)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			hashMap = new HashMap<>();
			hashMap.put("key_content_center_4_social_type", socialType);
			hashMap.put("key_come_from", comeFrom);
			int itemCount = contentList != null ? contentList.size() : 0;
			if (itemCount == 0 || itemCount <= position || position < 0)
			{
				return;
			}
			ContentCenterBean contentCenterBean = contentList.get(position);
			if (contentCenterBean != null)
			{
				hashMap.put("centerX", location[0]);
				hashMap.put("centerY", location[1]);
				hashMap.put("viewH", v.getHeight());
				hashMap.put("id", contentCenterBean.getId());
				hashMap.put("cover_url", contentCenterBean.getCover_url());
				hashMap.put("content_url", contentCenterBean.getContent_url());
				hashMap.put("title", contentCenterBean.getTitle());
				hashMap.put("share_url", contentCenterBean.getShare_url());
				HashMap<String, String> bottonInfo = parseButton(contentCenterBean.getButton());
				if (bottonInfo.containsKey("show_button"))
				{
					hashMap.put("show_button", bottonInfo.get("show_button"));
				}
				// The page-level flag overrides the server's value: with showButton false,
				// show_button is "0" whatever the button JSON said.
				if (!showButton)
				{
					hashMap.put("show_button", "0");
				}
				hashMap.put("enable_button", enableButton);

				if (bottonInfo.containsKey("bottonText"))
				{
					hashMap.put("bottonText", bottonInfo.get("bottonText"));
				}
				if (bottonInfo.containsKey("click_url"))
				{
					hashMap.put("click_url", bottonInfo.get("click_url"));
				}
				HashMap<String, String> materialMap = parseMaterial(contentCenterBean.getMaterial());
				if (materialMap != null)
				{
					if (materialMap.containsKey("axis"))
					{
						// The axis image id is handed on under the key struct_id.
						hashMap.put("struct_id", materialMap.get("axis"));
					}
					if (materialMap.containsKey("filter_id"))
					{
						hashMap.put("filter_id", materialMap.get("filter_id"));
					}
				}
				HashMap<String, String> tjMap = parseTj(contentCenterBean.getTj());
				if (tjMap != null && tjMap.size() > 0)
				{
					for (Map.Entry<String, String> entry : tjMap.entrySet())
					{
						if (entry != null)
						{
							hashMap.put(entry.getKey(), entry.getValue());
						}
					}
				}
				detailPage = new ContentDetailPage(getContext(), site);
				addView(detailPage, params);
				detailPage.onEnter(hashMap);
			}
		}
	}

	@Override
	public void onItemLongClick(View v, int position)
	{

	}

	/**
	 * Detects a swipe back from the left edge: it must start within the left tenth of the screen,
	 * so below x 108 on a 1080-wide screen, and move right more than 120 scaled pixels. Vertical
	 * drift must stay under 120 and horizontal speed above 200.
	 */
	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (e1.getRawX() < DisplayUtils.getScreenWidth() / 10)
			{
				//往右滑
				if (e1.getRawX() - e2.getRawX() < DisplayUtils.getRealPixel(-120))
				{
					if (Math.abs(e1.getRawY() - e2.getRawY()) < DisplayUtils.getRealPixel(120) && Math.abs(velocityX) > 200)
					{
						if (detailPage == null)
						{
							// Only with no detail open; onBack is posted so it runs after the
							// current touch dispatch.
							post(new Runnable()
							{
								public void run()
								{
									onBack();
								}
							});
							return false;
						}
					}
				}
			}
			return true;
		}
	}

	private FlingGestureListener gestureListener;
	private GestureDetector gestureDetector;

	/**
	 * The detector is created on first use and sees every event, but its result is ignored, so
	 * normal dispatch always continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (gestureListener == null)
		{
			gestureListener = new FlingGestureListener();
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		}
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Integer and Boolean values are taken only when their types match. An is_detial key takes
	 * precedence over a strategy id, and the first must hold a Boolean, the second an Integer.
	 */
	@Override
	public void onEnter(HashMap<String, Object> params)
	{
		if (params != null)
		{
			Object typeObj = params.get("key_content_center_4_social_type");
			if (typeObj instanceof Integer)
			{
				socialType = (int) typeObj;
			}
			Object comeFromObj = params.get("key_come_from");
			if (comeFromObj instanceof Integer)
			{
				comeFrom = (int) comeFromObj;
			}
			Object showContentBtnClickObj = params.get("key_is_show_content_btn_click");
			if (showContentBtnClickObj instanceof Boolean)
			{
				showButton = (boolean) showContentBtnClickObj;
			}
			Object enableContentBtnClickObj = params.get("key_is_enable_content_btn_click");
			if (enableContentBtnClickObj instanceof Boolean)
			{
				enableButton = (boolean) enableContentBtnClickObj;
			}

			if (params.containsKey("key_content_center_is_detial"))//直接进入详情页
			{
				isDetail = (boolean) params.get("key_content_center_is_detial");
				if (isDetail)
				{
					showDetail(params);
				}
			}
			else if (params.containsKey("key_content_center_strategy_id"))//直接进入详情页，id传入
			{
				int id = (int) params.get("key_content_center_strategy_id");
				ContentCenterRequest.requestDetail(getContext(), id, handler, detailCallback);
			}
		}
		// 设置UI相关
		if (isSocialMode())
		{
			scrollTitleBar.setTitleText(getResources().getString(R.string.content_center_title_str_social));
			emptyView.getErrorText().setText(getContext().getString(R.string.empty_socialStrategy));
		}
		else
		{
			scrollTitleBar.setTitleText(HomeConfig.getCameraStrategy(getContext()));
			emptyView.getErrorText().setText(getContext().getString(R.string.empty_cameraStrategy, HomeConfig.getCameraStrategy(getContext())));
		}
		// 获取默认数据
		refreshList();
		requestData();
	}

	@Override
	public void onBack()
	{
		handleBack();
	}

	/**
	 * Forwarded to the open detail page before this page's own handling.
	 */
	@Override
	public void onNotify(int notify, HashMap<String, Object> params)
	{
		if (detailPage != null)
		{
			detailPage.onNotify(notify, params);
		}
		super.onNotify(notify, params);
	}

	/**
	 * The detail page sees the result first; the return value still comes from the base class.
	 */
	@Override
	public boolean onPageResult(int id, int resultCode, Intent params)
	{
		if (detailPage != null)
		{
			detailPage.onPageResult(id, resultCode, params);
		}
		return super.onPageResult(id, resultCode, params);
	}

	/**
	 * The incoming map is copied and then overwritten with this page's flags. Unlike onItemClick,
	 * show_button comes only from showButton. If a detail page is already open, the call does
	 * nothing.
	 */
	private void showDetail(HashMap<String, Object> params)
	{
		HashMap<String, Object> detailMap;
		if (params != null)
		{
			detailMap = new HashMap<>(params);
		}
		else
		{
			detailMap = new HashMap<>();
		}
		detailMap.put("key_content_center_is_detial", true);
		detailMap.put("key_content_center_4_social_type", socialType);
		detailMap.put("show_button", showButton ? "1" : "0");
		detailMap.put("enable_button", enableButton);
		detailMap.put("key_come_from", comeFrom);
		if (detailPage == null)
		{
			detailPage = new ContentDetailPage(getContext(), site);
			FrameLayout.LayoutParams detailPageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addView(detailPage, detailPageParams);
			detailPage.onEnter(detailMap);
		}
	}
}
