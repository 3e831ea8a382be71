/*
 * Builds the home screen in code. A full-screen carousel sits behind a padded layer that holds a
 * settings button with a red dot, an update ad image, two channel ad slots around a fixed
 * photo-editing entry, a page indicator and a camera button. Every click, carousel query and ad
 * lookup goes to a PageListener set from outside, and each of these paths does nothing while no
 * listener is set. setupViews must run before onScreenLayout so the listeners and the channel view
 * list exist when the views are created. onEnter then fills the ad slots and the update image each
 * time the page is shown.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.util.ClickTypeParser;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.admaster.data.FullScreenAdRes;
import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.album.tool.AlbumConfig;
import com.elnenor.camera21.R;
import com.elnenor.home.customview.CameraButtonDrawable;
import com.elnenor.resource.UpdateSwitchRes;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeMainPage extends CommonPage<BaseSite>
{
	//ui
	private FrameLayout cameraButton;
	private ImageView propertiesButton;
	private ImageView settingRedDot;
	private ComplexVView beautyView;
	private ComplexVView channelLeftView;
	private ComplexVView channelRightView;
	/**
	 * Update ad image; its tag holds the target url string that updateAdImage stores and
	 * onViewClicked reads on click.
	 */
	private ImageView adImageView;
	/**
	 * Drawn behind all other views; it is created in onScreenLayout, so carousel commands do
	 * nothing before layout.
	 */
	private HomeCarouselView carousel;
	private IndicatorView indicator;
	
	//ui-event
	private OnAnimationClickListener clickListener;
	private HomeCarouselView.DataListener carouselListener;
	private PageListener pageListener;
	/**
	 * When true, onInterceptTouchEvent takes every touch away from the children, so no button
	 * reacts.
	 */
	private boolean eventLocked;
	/**
	 * Hash code of the view currently under a finger, reset to 0 on release; isTouchIdle reports
	 * whether it is 0.
	 */
	private int touchedViewId;
	
	//data
	private ArrayList<View> channelViews;
	/**
	 * Ad keys for the two channel slots; they must equal the tags set on the channel views so that
	 * findChannelView can map a key to its view.
	 */
	private String[] channelTags;
	
	protected HomeMainPage()
	{
		super(null, null);
	}
	
	public void setEventLock(boolean isLocked)
	{
		eventLocked = isLocked;
	}
	
	@Override
	public void setupViews()
	{
		// Listeners are built first because onScreenLayout attaches clickListener and
		// carouselListener to the views it creates.
		initListeners();
		
		channelTags = new String[]{"channel_left", "channel_right"};
		// Must exist before onScreenLayout, which registers the channel views here only when the
		// list is non-null.
		channelViews = new ArrayList<>();
	}
	
	public void setPageListener(PageListener pageListener)
	{
		this.pageListener = pageListener;
	}
	
	
	@Override
	public void onBack()
	{
		
	}
	
	private void initListeners()
	{
		clickListener = new OnAnimationClickListener()
		{
			@Override
			public void onAnimationClick(View v)
			{
				// Animated clicks are dispatched by view identity in onViewClicked.
				onViewClicked(v);
			}
			
			@Override
			public void onTouch(View v)
			{
				touchedViewId = v.hashCode();
			}
			
			@Override
			public void onRelease(View v)
			{
				touchedViewId = 0;
			}
		};
		
		carouselListener = new HomeCarouselView.DataListener()
		{
			@Override
			public int getCount()
			{
				// With no listener the carousel sees zero items.
				return (pageListener != null) ? pageListener.getItemCount() : 0;
			}
			
			@Override
			public HomeCarouselView.Item getItem(int position)
			{
				return (pageListener != null) ? pageListener.getCarouselItem(position) : null;
			}
			
			@Override
			public void onBitmapReady(Bitmap bitmap, int position)
			{
				if(indicator != null)
				{
					final int count = getCount();
					// The indicator is shown only for two or more items, and it is resized only
					// when the count changes, since setIndicatorNums forces a layout; for example,
					// with 3 items and an indicator size of 0 it is set to 3 and then the position
					// is marked.
					if(count > 1)
					{
						if(indicator.getIndicatorSize() != count)
						{
							indicator.setIndicatorNums(count);
						}
						indicator.setCurrentPosition(position);
					}
				}
				
				// A null or recycled bitmap is not handed on, because its pixels can no longer be
				// read.
				if(pageListener != null && bitmap != null && !bitmap.isRecycled())
				{
					pageListener.onCarouselBitmap(bitmap);
				}
			}
		};
	}
	
	@Override
	public void onScreenLayout(Context context, float scale, boolean hasBar, int topPadding, int bottomPadding)
	{
		int marginTopHasBar = topPadding;
		
		//轮播图
		
		carousel = new HomeCarouselView(context);
		carousel.setDataListener(carouselListener);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(carousel, params);
		
		FrameLayout mainLayout = new FrameLayout(context);
		// Only the foreground layer is pushed down by topPadding.
		mainLayout.setPadding(0, marginTopHasBar, 0, 0);
		addView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		FrameLayout mainHeader = new FrameLayout(context);
		mainLayout.addView(mainHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Square size of 225 units, scaled by width, used for the settings button below.
		params = new LayoutParams(DimenUtils.scaleWidth(225), DimenUtils.scaleWidth(225));
		
		//偏好 设置
		propertiesButton = new ImageView(context);
		propertiesButton.setImageResource(R.drawable.homepage_properties_btn_out);
		propertiesButton.setOnTouchListener(clickListener);
		mainHeader.addView(propertiesButton, params);
		
		settingRedDot = new ImageView(context);
		// Initial visibility follows the same rule as updateSettingRedDot.
		settingRedDot.setVisibility((AlbumConfig.isShowSettingRedDot()) ? View.VISIBLE:View.GONE);
		settingRedDot.setImageResource(R.drawable.homepage_setting_red_icon);
		LayoutParams redDotLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		redDotLp.topMargin = DimenUtils.scaleHeight(28);
		redDotLp.leftMargin = DimenUtils.scaleWidth(130);
		mainHeader.addView(settingRedDot, redDotLp);
		
		//更新广告位
		adImageView = new ImageView(context);
		// Hidden until updateAdImage finds an update switch with unlock set.
		adImageView.setVisibility(View.GONE);
		adImageView.setOnTouchListener(clickListener);
		LayoutParams adLp = new LayoutParams(DimenUtils.scaleWidth(225), DimenUtils.scaleWidth(225));
		adLp.gravity = Gravity.END;
		mainLayout.addView(adImageView, adLp);
		
		//渠道布局
		FrameLayout group = new FrameLayout(context);
		// The group holds the indicator and the three entries and sits 114 scaled units above the
		// bottom, the same margin the camera button uses.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(628));
		params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		params.bottomMargin = DimenUtils.scaleHeight(114);
		mainLayout.addView(group, params);
		
		//指示器
		indicator = new IndicatorView(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		group.addView(indicator, params);
		
		// One options object is shared by all three entries, so their image and text sizing match.
		ComplexVView.ViewOptions options = new ComplexVView.ViewOptions();
		options.imageContainerWidth = DimenUtils.scaleWidth(135);
		options.imageContainerHeight = DimenUtils.scaleSize(123);
		options.imageWidth = DimenUtils.scaleWidth(105);
		options.imageHeight = options.imageWidth;
		options.textSize = 11;
		options.textColor = 0x8cffffff;
		options.textMargin = DimenUtils.scaleHeight(11);
		
		//左、右广告位布局
		channelLeftView = new ComplexVView(context, options);
		// The tag must match a channelTags entry; it serves as the ad key on click and as the
		// lookup key in findChannelView.
		channelLeftView.setTag("channel_left");
		if(channelViews != null)
		{
			channelViews.add(channelLeftView);
		}
		
		// Channel slots stay hidden until bindChannelAd finds an ad for them.
		channelLeftView.setVisibility(View.GONE);
		channelLeftView.setOnTouchListener(clickListener);
		params = new LayoutParams(DimenUtils.scaleWidth(200), DimenUtils.scaleHeight(200));
		params.leftMargin = DimenUtils.scaleWidth(130);
		params.topMargin = DimenUtils.scaleHeight(42);
		params.gravity = Gravity.START | Gravity.TOP;
		group.addView(channelLeftView, params);
		
		//美化图片
		beautyView = new ComplexVView(context, options);
		beautyView.setText(getResources().getString(R.string.home_beauty_pic));
		beautyView.setImage(R.drawable.ic_home_page3_modify);
		beautyView.setOnTouchListener(clickListener);
		params = new LayoutParams(DimenUtils.scaleWidth(200), DimenUtils.scaleHeight(200));
		params.topMargin = DimenUtils.scaleHeight(42);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		group.addView(beautyView, params);
		
		channelRightView = new ComplexVView(context, options);
		channelRightView.setTag("channel_right");
		if(channelViews != null)
		{
			channelViews.add(channelRightView);
		}
		channelRightView.setVisibility(View.GONE);
		channelRightView.setOnTouchListener(clickListener);
		params = new LayoutParams(DimenUtils.scaleWidth(200), DimenUtils.scaleHeight(200));
		params.gravity = Gravity.END | Gravity.BOTTOM;
		params.rightMargin = DimenUtils.scaleWidth(130);
		params.topMargin = DimenUtils.scaleHeight(42);
		params.gravity = Gravity.END | Gravity.TOP;
		group.addView(channelRightView, params);
		
		//--| 拍照 |-----
		cameraButton = new FrameLayout(context);
		cameraButton.setOnTouchListener(clickListener);
		params = new LayoutParams(DimenUtils.scaleWidth(330), DimenUtils.scaleWidth(330));
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.bottomMargin = DimenUtils.scaleHeight(114);
		mainLayout.addView(cameraButton, params);
		
		ImageView cameraIcon = new ImageView(context);
		cameraIcon.setImageResource(R.drawable.homepage_to_camera);
		cameraIcon.setBackground(new CameraButtonDrawable(context));
		params =
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cameraButton.addView(cameraIcon, params);
		
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		// An alpha of 76 out of 255 gives white at about 30% opacity.
		textView.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 76));
		textView.setText(getResources().getString(R.string.takePicture));
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.bottomMargin = DimenUtils.scaleHeight(68);
		cameraButton.addView(textView, params);
	}
	
	@Override
	public void onEnter(HashMap<String, Object> hashMap)
	{
		// Runs on every entry, so the ads and the update image reflect the listener's current
		// data.
		refreshChannelAds();
		
		updateAdImage();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch that reaches the page so it does not fall through to views
		// underneath.
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// When locked, touches are taken before any child sees them and end in onTouchEvent above.
		return eventLocked || super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onPageClose()
	{
		super.onPageClose();
		
		// The carousel is released after the base close runs.
		releaseCarousel();
	}
	
	/**
	 * Dispatches by view identity; each branch does nothing without a listener.
	 */
	private void onViewClicked(View v)
	{
		if(v == propertiesButton)
		{
			if(pageListener != null)
			{
				pageListener.onPropertiesClick(this);
			}
		}
		else if(v == cameraButton)
		{
			if(pageListener != null)
			{
				pageListener.onCameraClick(this);
			}
		}
		else if(v == beautyView)
		{
			if(pageListener != null)
			{
				pageListener.onBeautyClick(this);
			}
		}
		else if(v == channelLeftView || v == channelRightView)
		{
			if(pageListener != null)
			{
				// The tag is the channel key, and the ad is looked up again at click time, so the
				// listener may receive null if it no longer has an ad for that key.
				Object tag = v.getTag();
				if(tag != null && tag instanceof String)
				{
					AbsAdRes adRes = getAdResByKey((String)tag);
					pageListener.onChannelAdClick(adRes);
				}
			}
		}
		else if(v == adImageView)
		{
			if(pageListener != null)
			{
				Object tag = adImageView.getTag();
				// The url stays null when the tag is unset or not a string, and the listener still
				// receives the click.
				String url = null;
				
				if(tag != null && tag instanceof String)
				{
					url = (String)tag;
				}
				
				pageListener.onAdImageClick(url);
			}
		}
	}
	
	/**
	 * 轮播图接口,返回是否处理了该事件
	 */
	public boolean handlePlaybackCommand(String key)
	{
		// An empty key or a missing carousel returns false. Inside, "pause" and any unknown key
		// fall through to return true, so an unrecognised key still counts as handled; the other
		// keys return the carousel's own result.
		if(!TextUtils.isEmpty(key) && carousel != null)
		{
			switch(key)
			{
				case "start":
					return carousel.showNext();
				case "pause":
					carousel.pause();
					break;
				case "resume":
					return carousel.resumeDelayed();
				case "previous":
					return carousel.retreat(true);
				case "next":
					return carousel.advance(true);
				case "just_cancel_pause_state":
					return carousel.resume();
				default:
					break;
			}
			
			return true;
		}
		
		return false;
	}
	
	private void updateAdImage()
	{
		if(pageListener != null && adImageView != null)
		{
			// Nothing changes when the listener has no update switch, so the image keeps its
			// earlier state.
			UpdateSwitchRes updateSwitchRes = pageListener.getUpdateSwitch();
			
			if(updateSwitchRes != null)
			{
				// Visibility follows unlock even offline; only the image load needs a network.
				adImageView.setVisibility(updateSwitchRes.unlock ? View.VISIBLE:View.GONE);
				
				Context context = getContext();
				boolean noNet = NetworkUtils.isNoNetwork(context);
				if(!noNet)
				{
					// Load errors are swallowed, leaving the image as it was.
					try
					{
						// A bundled pic takes precedence over pic_url.
						if(updateSwitchRes.pic != null)
						{
							Glide.with(context).load(updateSwitchRes.pic).into(adImageView);
						}
						else if(!TextUtils.isEmpty(updateSwitchRes.pic_url))
						{
							Glide.with(context).load(updateSwitchRes.pic_url).into(adImageView);
						}
					} catch(Throwable ignored){}
				}
				
				// The target url is stored on the view for onViewClicked even when no image was
				// loaded.
				adImageView.setTag(updateSwitchRes.url);
			}
		}
	}
	
	private void refreshChannelAds()
	{
		// These keys match the tags set on the views in onScreenLayout.
		bindChannelAd(channelLeftView, "channel_left");
		bindChannelAd(channelRightView, "channel_right");
	}
	
	/**
	 * 返回是否进行了广告数据的绑定
	 */
	private boolean bindChannelAd(ComplexVView complexVView, String key)
	{
		// Returns false and leaves the view untouched when either the ad or the view is missing.
		AbsAdRes rawRes = getAdResByKey(key);
		if(rawRes == null || complexVView == null)
		{
			return false;
		}
		
		if(rawRes instanceof ClickAdRes)
		{
			ClickAdRes adRes = (ClickAdRes)rawRes;
			// The first creative is used; mResId is a fallback only for ClickAdRes.
			if(adRes.mAdm != null && adRes.mAdm.length > 0)
			{
				complexVView.setImage(adRes.mAdm[0]);
			}
			else if(adRes.mResId != 0)
			{
				complexVView.setImage(adRes.mResId);
			}
			
			if(!TextUtils.isEmpty(adRes.mTitle))
			{
				complexVView.setText(adRes.mTitle);
			}
			
			//点击类型为7时显示社区提示
			if(ClickTypeParser.getType(adRes.mClick) == 7)
			{
				addSocialTip(complexVView);
			}
			
			// Show tracking is sent each time the ad is bound, which happens on every onEnter.
			if(adRes.mShowTjs != null && adRes.mShowTjs.length > 0)
			{
				NetworkUtils.sendStatistics(getContext(), adRes.mShowTjs);
			}
		}
		else if(rawRes instanceof FullScreenAdRes)
		{
			FullScreenAdRes adRes = (FullScreenAdRes)rawRes;
			if(adRes.mAdm != null && adRes.mAdm.length > 0)
			{
				complexVView.setImage(adRes.mAdm[0]);
			}
			
			if(!TextUtils.isEmpty(adRes.mTitle))
			{
				complexVView.setText(adRes.mTitle);
			}
		}
		
		// Any ad type reaches this point, including subclasses other than the two handled above;
		// those are shown without new content.
		complexVView.setVisibility(View.VISIBLE);
		
		return true;
	}
	
	private void addSocialTip(ComplexVView complexVView)
	{
		if(complexVView != null)
		{
			// Adds either a fixed icon in the top-right corner or a badge showing the unread
			// count.
			if(AlbumConfig.useNewTipIcon)
			{
				ComplexVView.ViewOptions options = new ComplexVView.ViewOptions();
				options.tipsWidth = DimenUtils.scaleWidth(59);
				options.tipsHeight = DimenUtils.scaleSize(34);
				options.tipsGravity = Gravity.END | Gravity.TOP;
				options.tipsMarginLeft = 0;
				
				ImageView tipsImageView = new ImageView(getContext());
				tipsImageView.setImageResource(R.drawable.ic_home_social_new_tip);
				complexVView.setImageTipsView(tipsImageView, options);
			}
			else
			{
				ComplexVView.ViewOptions options = new ComplexVView.ViewOptions();
				options.tipsWidth = LayoutParams.WRAP_CONTENT;
				options.tipsHeight = LayoutParams.WRAP_CONTENT;
				options.tipsGravity = Gravity.TOP;
				options.tipsMarginLeft = DimenUtils.scaleWidth(75);
				
				SocialTipsView socialTipsView = new SocialTipsView(getContext());
				socialTipsView.updateTextStyle();
				
				// The badge text depends on the unread count. 150 gives "99+" moved to the
				// top-right corner; 5 gives "5" shifted to the scaled margin of 85; 42 keeps the
				// scaled margin of 75; 0 or less gives null, which SocialTipsView draws as
				// nothing.
				int unreadNum = NoticeSettings.getInstance(getContext()).getUnreadCount(getContext());
				String tips = String.valueOf(unreadNum);
				if(unreadNum > 99)
				{
					tips = String.valueOf(99) + "+";
					options.tipsGravity = Gravity.END | Gravity.TOP;
				}
				else if(unreadNum <= 0)
				{
					tips = null;
				}
				else if(unreadNum < 10)
				{
					options.tipsMarginLeft = DimenUtils.scaleWidth(85);
				}
				
				socialTipsView.setTipsText(tips);
				complexVView.setImageTipsView(socialTipsView, options);
			}
		}
	}
	
	/**
	 * 更新设置红点
	 */
	public void updateSettingRedDot()
	{
		if(settingRedDot != null)
		{
			settingRedDot.setVisibility((AlbumConfig.isShowSettingRedDot()) ? View.VISIBLE:View.GONE);
		}
	}
	
	public void refreshSocialTips()
	{
		if(channelTags != null)
		{
			// Rebuilds the tip on the first channel whose ClickAdRes has click type 7 and whose
			// view is found; the loop stops there, so a second such slot is not refreshed.
			for(String tag : channelTags)
			{
				AbsAdRes rawRes = getAdResByKey(tag);
				if(rawRes != null)
				{
					if(rawRes instanceof ClickAdRes)
					{
						ClickAdRes adRes = (ClickAdRes)rawRes;
						if(ClickTypeParser.getType(adRes.mClick) == 7)
						{
							View view = findChannelView(tag);
							if(view != null && view instanceof ComplexVView)
							{
								addSocialTip((ComplexVView)view);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	private AbsAdRes getAdResByKey(String key)
	{
		// Returns null for an empty key or when no listener is set, so every caller handles a
		// missing ad the same way.
		if(TextUtils.isEmpty(key) || pageListener == null)
		{
			return null;
		}
		
		return pageListener.getAdRes(key);
	}
	
	private View findChannelView(String channel)
	{
		if(channelViews != null)
		{
			for(View v : channelViews)
			{
				if(v != null)
				{
					Object tag = v.getTag();
					if(tag != null && tag instanceof String)
					{
						// Matching is by string equality on the tag; views without a string tag
						// are skipped.
						if(((String)tag).equals(channel))
						{
							return v;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	public boolean isTouchIdle()
	{
		// True when no tracked touch is in progress, as recorded by onTouch and onRelease.
		return touchedViewId == 0;
	}
	
	public void releaseCarousel()
	{
		if(carousel != null)
		{
			carousel.release();
		}
	}
	
	/**
	 * Callbacks and data source for the page; the page keeps no ad or carousel data of its own and
	 * queries this each time.
	 */
	public interface PageListener
	{
		void onPropertiesClick(HomeMainPage page);
		void onCameraClick(HomeMainPage page);
		void onBeautyClick(HomeMainPage page);
		void onChannelAdClick(AbsAdRes adRes);
		void onAdImageClick(@Nullable String url);
		int getItemCount();
		HomeCarouselView.Item getCarouselItem(int index);
		void onCarouselBitmap(Bitmap bitmap);
		@Nullable UpdateSwitchRes getUpdateSwitch();
		AbsAdRes getAdRes(String channel);
	}
}
