/*
 * Full-screen media browser. Callers use openMedia or openMediaWithShowFlag, which turn one of
 * three item types into MediaData and route to this screen with the imgs, index and show extras;
 * onCreate reads these into a MediaBrowserLayout. Dragging down moves the layout and a pull-tips
 * view, and on release the screen either closes past a threshold or animates both back. An
 * EventBus subscription, registered in initGestures and removed in onDestroy, rewrites the photo
 * URLs of cartoon items when a new cartoon image arrives.
 */
package com.elnenor.socialitylib.toolspage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import app.res.AnimRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.opusbrowser.ListContainer;
import com.elnenor.socialitylib.ui.widget.cardgroupview.OnCardTouchListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaBrowserActivity extends BaseActivity
{
	private ArrayList<MediaData> mediaList; // 所有媒体数据
	private MediaBrowserLayout browserLayout; // 浏览layout
	/**
	 * Integer division of the screen's short side; with a 1080 px short side the layout must be
	 * dragged past 154 px to close.
	 */
	private final int pullThreshold = ViewUtils.getScreenShortSide() / 7; // 下拉触发操作阈值

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// 初始化视图
		setContentView(browserLayout = new MediaBrowserLayout(this));
		// 解析intent数据
		readIntentData();
		// 设置手势监听并注册事件
		initGestures();
	}

	public static <T> void openMedia(Context context, ArrayList<T> mediaData, int clickIndex)
	{
		openMediaWithShowFlag(context, mediaData, clickIndex, false);
	}

	public static <T> void openMediaWithShowFlag(Context context, ArrayList<T> mediaData, int clickIndex, boolean showOnlyMedia)
	{
		ArrayList<MediaData> datas = new ArrayList<>();
		// The first element decides the conversion for the whole list, so the list must be
		// non-empty and all elements of the same type. Any other type leaves datas empty, and the
		// browser is still opened.
		if (mediaData.get(0) instanceof MediaData)
		{
			datas.addAll((Collection<? extends MediaData>) mediaData);
		}
		else if (mediaData.get(0) instanceof MatchOppSexInfo.DynamicMedia)
		{
			for (int i = 0; i < mediaData.size(); i++)
			{
				MediaData data = new MediaData();
				// media_url fills both video_url and photo_url, while the cover image goes to
				// raw_photo_url.
				data.type = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).type;
				data.video_url = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).media_url;
				data.raw_photo_url = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).cover_img_url;
				data.photo_url = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).media_url;
				data.width = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).width;
				data.height = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).height;
				data.media_url_fuzzy = ((MatchOppSexInfo.DynamicMedia) mediaData.get(i)).media_url_fuzzy;
				datas.add(data);
			}
		}
		else if (mediaData.get(0) instanceof OpusDetailInfo.ImgUrlsBean)
		{
			for (int i = 0; i < mediaData.size(); i++)
			{
				MediaData data = new MediaData();
				// Every ImgUrlsBean entry gets type 1 and no video fields.
				data.type = 1;
				data.photo_url = ((OpusDetailInfo.ImgUrlsBean) mediaData.get(i)).image_url;
				data.width = ((OpusDetailInfo.ImgUrlsBean) mediaData.get(i)).width;
				data.height = ((OpusDetailInfo.ImgUrlsBean) mediaData.get(i)).height;
				data.media_url_fuzzy = ((OpusDetailInfo.ImgUrlsBean) mediaData.get(i)).image_url_fuzzy;
				datas.add(data);
			}
		}
		Map<String, Object> map = new HashMap<>();
		// These keys match what readIntentData reads: imgs, index and show.
		map.put("imgs", datas);
		map.put("index", clickIndex);
		map.put("show", showOnlyMedia);
		ActivityRouter.open(context, ActivityRoutes.MEDIA_BROWSER, map, 1);
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(AnimRes2.anim_enter, AnimRes2.anim_exit);
	}

	// 初始化手势
	private void initGestures()
	{
		browserLayout.setOnBaseTouchListener(new OnCardTouchListener()
		{
			@Override
			public void onTouchUp(MotionEvent event)
			{
				// On release the drag is judged only by the current translationY. Past
				// pullThreshold the screen closes; otherwise the layout slides back to 0 and the
				// tips view back to pullTipsOffset, both over 300 ms.
				if (browserLayout.getTranslationY() > pullThreshold)
				{
					onBackPressed();
				}
				else
				{
					ObjectAnimator animator = ObjectAnimator.ofFloat(browserLayout, "translationY", new float[]{browserLayout.getTranslationY(), 0});
					animator.setDuration(300);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.start();
					ObjectAnimator tipsAnimator =ObjectAnimator.ofFloat(browserLayout.getPullTipsView(), "translationY", new float[]{browserLayout.getPullTipsView().getTranslationY(), MediaBrowserLayout.pullTipsOffset});
					tipsAnimator.setDuration(300);
					tipsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					tipsAnimator.start();
				}
			}

			@Override
			public void onDown(MotionEvent event)
			{

			}

			@Override
			public void onOffset(float offset)
			{
				browserLayout.setTranslationY(offset);
				// The tips view moves 1.2 times as fast as the layout from its resting offset,
				// capped at twice that offset's absolute size. For example, with a resting offset
				// of -60, a drag of 100 gives 60, which is kept, while a drag of 200 gives 180,
				// clamped to 120.
				float tipsOffset = MediaBrowserLayout.pullTipsOffset + offset * 1.2f;
				browserLayout.getPullTipsView().setTranslationY(tipsOffset > Math.abs(MediaBrowserLayout.pullTipsOffset) * 2 ? Math.abs(MediaBrowserLayout.pullTipsOffset) * 2 : tipsOffset);
			}
		});
		EventBus.getDefault().register(this);
	}

	// 数据解析
	private void readIntentData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			mediaList = (ArrayList<MediaData>) intent.getSerializableExtra("imgs");
			// index defaults to 0 and show to false when the extras are absent; imgs is cast
			// unchecked from the serializable extra.
			int clickIndex = intent.getIntExtra("index", 0);
			boolean show = intent.getBooleanExtra("show", false);
			browserLayout.setCanShowBtnLay(show);
			browserLayout.setData(mediaList, clickIndex);
			browserLayout.setCanSaveImg(true);
			browserLayout.lockDirect(ListContainer.Direct.ALL);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the subscriber added in initGestures, then recycles the layout and drops
		// Glide's in-memory cache.
		EventBus.getDefault().unregister(this);
		browserLayout.recycle();
		Glide.get(this).clearMemory();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMessage message)
	{
		EventId eventId = message.getEventId();
		Object[] args = message.getArgs();
		// Only UPDATE_CARTOON_ICON is handled; its first argument is the new image path.
		if (eventId == EventId.UPDATE_CARTOON_ICON && browserLayout != null)
		{
			String cartoonedPath = (String) args[0];
			if (mediaList != null)
			{
				for (MediaData mediaData : mediaList)
				{
					if (mediaData.isCartoon)
					{
						mediaData.photo_url = cartoonedPath;
					}
				}
				// Every item flagged isCartoon takes the new path, and the data is reset at the
				// current index so the visible position is kept.
				browserLayout.setData(mediaList, browserLayout.getCurIndex());
			}
		}
	}
}
