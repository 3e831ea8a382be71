/*
 * Implements a slide-up music picker panel. Themes and each theme's music list are read from a
 * shared database under a global lock, then shown as a horizontal theme strip above a pager with
 * one page per theme. Clicks on the strip and swipes of the pager both end in the pager's
 * page-change listener, which calls onThemeSelected to keep currentThemeIndex, the strip highlight
 * and currentMusicList in step. Two SelectionState records hold the confirmed music and the
 * previewing music, each keyed by theme index, and pages are found by view tag to refresh their
 * rows. The touch handlers drag the content layer vertically and use the drag speed or position to
 * slide it fully open or fully closed.
 */
package com.elnenor.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.CameraMusicCallback;
import com.elnenor.camera.MusicActionCallback;
import com.elnenor.camera.data.SelectionState;
import com.elnenor.camera.adapter.MusicPagerAdapter;
import com.elnenor.camera.adapter.MusicRecyclerViewAdapter;
import com.elnenor.camera.adapter.MusicThemeRecyclerViewAdapter;
import com.elnenor.camera21.R;
import com.elnenor.resource.DatabaseLock;
import com.elnenor.resource.MusicDatabase;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.video.MediaPlayerHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicView extends FrameLayout
{
	private int listHeight = DimenUtils.scaleHeight(230);
	private int headerHeight = DimenUtils.scaleHeight(233);
	/**
	 * Used as the content layer's top offset when the panel is fully hidden, and as the divisor
	 * for glass alpha and animation duration.
	 */
	private int screenHeight = ShareData.m_screenRealHeight;
	/**
	 * Set while slideMusicPanel animates; it blocks touches, new slides and music actions.
	 */
	private boolean inAnimation;
	private ImageView glassView;
	private FrameLayout contentLayer;
	/**
	 * Shared scratch object, reassigned by each builder and by every drag or animation frame.
	 */
	private FrameLayout.LayoutParams layoutParams;
	private RecyclerView themeList;
	private ViewPager musicPager;
	private MusicThemeRecyclerViewAdapter themeAdapter;
	private ArrayList<ThemeMusicRes> themes;
	private MusicPagerAdapter musicPagerAdapter;

	/**
	 * Keys are theme indexes written as decimal strings, so theme 2's list is stored under "2";
	 * themes whose list query returned null have no entry.
	 */
	private HashMap<String, ArrayList<MusicRes2>> musicListsByTheme;
	private ArrayList<MusicRes2> currentMusicList;
	private int currentThemeIndex;

	/**
	 * Key is the theme index the confirmed music was chosen in, or -1 when it was set with null
	 * music or an unknown theme.
	 */
	private SelectionState<Integer, MusicRes2> selectedMusic;
	/**
	 * The track being previewed and the theme page it was started from.
	 */
	private SelectionState<Integer, MusicRes2> playingMusic;

	private int touchDownX;
	private int touchDownY;
	private int startTop;
	/**
	 * Also set for horizontally dominant moves, not only for a second pointer; either way it keeps
	 * the gesture from becoming a panel drag.
	 */
	private boolean isMultiTouch;
	private boolean isDragging;
	private VelocityTracker velocityTracker;
	private float velocityY = 0;
	/**
	 * Set to true once music is confirmed, after which both touch handlers swallow every event
	 * until it is set to false.
	 */
	private boolean uiLocked;

	private MediaPlayerHelper mediaPlayerHelper;
	/**
	 * While true, canHandle reports false to the page adapters.
	 */
	private boolean isSuspended;

	private ViewPager.OnPageChangeListener pageChangeListener;
	private MusicThemeRecyclerViewAdapter.OnItemListener themeItemListener;
	private MusicActionCallback musicActionCallback;
	private CameraMusicCallback cameraMusicCallback;

	public MusicView(@NonNull Context context)
	{
		super(context);
		initViews();
	}

	/**
	 * Listeners must exist before buildViews, because setupThemeList and setupMusicPager hand the
	 * listener fields to the adapters and would pass null otherwise.
	 */
	private void initViews()
	{
		createListeners();
		loadData();
		buildViews();
	}

	private void loadData()
	{
		loadThemes();
		loadMusicLists();
	}

	/**
	 * Replaces themes with a fresh query result; the database is closed only when opening it
	 * returned a non-null handle.
	 */
	private void loadThemes()
	{
		synchronized (DatabaseLock.LOCK)
		{
			SQLiteDatabase db = MusicDatabase.getInstance().openDatabase();
			themes = MusicDatabase.getInstance().getThemeMusicList(db);
			if (db != null)
			{
				MusicDatabase.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * The map is built only on the first call, so later calls just point currentMusicList at the
	 * list for currentThemeIndex; that field also serves as the loop temporary during the build.
	 */
	private void loadMusicLists()
	{
		synchronized (DatabaseLock.LOCK)
		{
			if (musicListsByTheme == null)
			{
				musicListsByTheme = new HashMap<>();
				if (themes != null && themes.size() > 0)
				{
					SQLiteDatabase db = MusicDatabase.getInstance().openDatabase();
					for (int i = 0; i < themes.size(); i++)
					{
						currentMusicList = MusicDatabase.getInstance().getMusicList(getContext(), db, themes.get(i).m_music_ids);
						if (currentMusicList != null)
						{
							musicListsByTheme.put(i + "", currentMusicList );
						}
					}
					MusicDatabase.getInstance().closeDatabase();
				}
			}

			// For currentThemeIndex 2 this looks up key "2" and yields null if that theme had no
			// list.
			currentMusicList = musicListsByTheme.get(currentThemeIndex + "");
		}
	}

	/**
	 * The glass is added first so it sits beneath the content layer, and its alpha fades as the
	 * layer moves down.
	 */
	private void buildViews()
	{
		setClickable(true);

		//add glass view as background
		glassView = new ImageView(getContext());
		glassView.setImageResource(R.drawable.ic_music_fake_glass);
		glassView.setScaleType(ImageView.ScaleType.FIT_XY);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(glassView, layoutParams);

		//add content layer
		contentLayer = new FrameLayout(getContext());
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentLayer, layoutParams);

		addBackLayer();
		setupThemeList();
		setupMusicPager();
	}

	/**
	 * The header strip has no click listener; a tap inside headerHeight without dragging is what
	 * hides the panel, in onTouchEvent.
	 */
	private void addBackLayer()
	{
		FrameLayout backLayer = new FrameLayout(getContext());
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		contentLayer.addView(backLayer, layoutParams);

		ImageView backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.ic_music_back);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DimenUtils.scaleHeight(99);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		backLayer.addView(backButton, layoutParams);
	}

	private void setupThemeList()
	{
		loadThemes();

		themeList = new RecyclerView(getContext());
		themeList.setBackgroundResource(com.elnenor.certify.R.color.white);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, listHeight);
		layoutParams.topMargin = headerHeight;
		contentLayer.addView(themeList, layoutParams);

		// Remove over scroll effect: glow
		themeList.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		themeList.setLayoutManager(layoutManager);
		// Every item gets 72 scaled pixels of right spacing. The first item also gets 30 on its
		// left, and the last gets 30 on its right instead of 72. In a one-item list only the
		// first-item branch runs.
		themeList.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
			{
				int count = parent.getAdapter().getItemCount();
				int space = DimenUtils.scaleWidth(72);
				int left = 0;
				int position = parent.getChildAdapterPosition(view);
				if (position == 0)
				{
					left = DimenUtils.scaleWidth(30);
				}
				else if (position == (count - 1))
				{
					space = DimenUtils.scaleWidth(30);
				}
				outRect.set(left, 0, space, 0);
			}
		});
		themeList.getItemAnimator().setChangeDuration(120L);

		themeAdapter = new MusicThemeRecyclerViewAdapter(getContext(), themes);
		themeAdapter.setOnItemListener(themeItemListener);
		themeAdapter.setSelectedPosition(currentThemeIndex);
		themeList.setAdapter(themeAdapter);
	}

	/**
	 * Ignores null and the theme already shown. setCurrentItem fires onPageSelected, which updates
	 * the index, the strip and the current list.
	 */
	public void setTheme(ThemeMusicRes theme)
	{
		if (theme == null)
		{
			return;
		}
		if (themes != null && themes.get(currentThemeIndex) != null && themes.get(currentThemeIndex).m_id == theme.m_id)
		{
			return;
		}

		try
		{
			int themeIndex = findThemeIndex(theme);
			if (themeIndex == -1)
			{
				return;
			}
			currentThemeIndex = themeIndex;
			musicPager.setCurrentItem(currentThemeIndex);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * When the theme is the current one, only that music row is redrawn. Otherwise the index and
	 * pager move and the selection is just recorded. Null music stores key -1 and so clears the
	 * highlight target.
	 */
	public void setSelectedMusic(ThemeMusicRes theme, MusicRes2 music)
	{
		if (theme == null)
		{
			return;
		}

		if (selectedMusic == null)
		{
			selectedMusic = new SelectionState<>();
		}

		if (themes != null && themes.get(currentThemeIndex) != null && themes.get(currentThemeIndex).m_id == theme.m_id)
		{
			if (!isSameResource(selectedMusic.getValue(), music))
			{
				int themeIndex = music != null ? currentThemeIndex : -1;
				int musicIndex = findMusicIndex(themeIndex, music);
				selectedMusic.set(themeIndex, music);
				refreshMusicItem(themeIndex, musicIndex);
			}
		}
		else
		{
			int foundIndex = findThemeIndex(theme);
			if (foundIndex != -1)
			{
				currentThemeIndex = foundIndex;
			}

			if (!isSameResource(selectedMusic.getValue(), music))
			{
				// If the theme isn't found, foundIndex is -1, so the selection is kept with key -1
				// and currentThemeIndex stays unchanged.
				int themeIndex = music != null ? foundIndex : -1;
				selectedMusic.set(themeIndex, music);
			}

			try
			{
				musicPager.setCurrentItem(currentThemeIndex);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two nulls count as different, so storing null over a null selection still calls set.
	 */
	private boolean isSameResource(BaseRes res0, BaseRes res1)
	{
		return res0 != null && res1 != null && res0.m_id == res1.m_id;
	}

	/**
	 * Reached only through the pager's onPageSelected, so strip clicks and pager swipes share this
	 * path.
	 */
	private void onThemeSelected(int position)
	{
		MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_点击音乐类别);

		currentThemeIndex = position;
		themeAdapter.setSelectedPosition(currentThemeIndex);
		themeAdapter.scrollToPosition(currentThemeIndex);
		loadMusicLists();
	}

	private void setupMusicPager()
	{
		musicPager = new ViewPager(getContext());
		musicPager.setBackgroundResource(com.elnenor.certify.R.color.white);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The pager's top overlaps the bottom of the theme strip by 28 scaled pixels.
		layoutParams.topMargin = headerHeight + listHeight - DimenUtils.scaleHeight(28);
		contentLayer.addView(musicPager, layoutParams);
		musicPagerAdapter = new MusicPagerAdapter(getContext(), themes, musicListsByTheme);
		musicPagerAdapter.setMusicCallback(musicActionCallback);
		musicPager.setAdapter(musicPagerAdapter);
		musicPager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Relies on each pager page being a RecyclerView tagged with its Integer position. Pages not
	 * currently attached give null, and callers then do nothing.
	 */
	private MusicRecyclerViewAdapter findPageAdapter(int position)
	{
		MusicRecyclerViewAdapter adapter = null;

		if (musicPager != null)
		{
			RecyclerView view = (RecyclerView) musicPager.findViewWithTag(position);
			if (view != null)
			{
				adapter = (MusicRecyclerViewAdapter) view.getAdapter();
			}
		}

		return adapter;
	}

	/**
	 * Resets every row state of the given theme's page, for instance after the preview started
	 * there is stopped.
	 */
	private void refreshAdapter(int previousTheme)
	{
		MusicRecyclerViewAdapter adapter = findPageAdapter(previousTheme);
		if (adapter != null)
		{
			adapter.resetState();
		}
	}

	/**
	 * Does nothing when either index is -1, which covers unknown themes, null music and pages not
	 * attached.
	 */
	private void refreshMusicItem(int themeIndex, int musicIndex)
	{
		if (themeIndex == -1 || musicIndex == -1)
		{
			return;
		}
		MusicRecyclerViewAdapter adapter = findPageAdapter(themeIndex);
		if (adapter != null)
		{
			adapter.refreshItem(musicIndex);
		}
	}

	/**
	 * Returns the first position whose m_id matches, or -1 if the theme has no list or music is
	 * null.
	 */
	private int findMusicIndex(int themeIndex, MusicRes2 music)
	{
		int musicIndex = -1;

		if (musicListsByTheme != null)
		{
			ArrayList<MusicRes2> musics = musicListsByTheme.get(String.valueOf(themeIndex));
			if (musics != null && music != null)
			{
				for (int i = 0; i < musics.size(); i++)
				{
					if (musics.get(i) != null && musics.get(i).m_id == music.m_id)
					{
						musicIndex = i;
						break;
					}
				}
			}
		}

		return musicIndex;
	}

	private int findThemeIndex(ThemeMusicRes theme)
	{
		int themeIndex = -1;

		if (themes != null && theme != null)
		{
			for (int i = 0; i < themes.size(); i++)
			{
				if (themes.get(i) != null && themes.get(i).m_id == theme.m_id)
				{
					themeIndex = i;
					break;
				}
			}
		}

		return themeIndex;
	}

	public boolean getIsInAnm()
	{
		return inAnimation;
	}

	/**
	 * Duration scales with the distance left to travel. With screenHeight 2000 and top 1000, both
	 * opening and closing take 1000/2000*300 = 150 ms. If the layer is already at its target,
	 * nothing animates, but hiding still reports onPanelHidden. The statistics calls run either
	 * way.
	 */
	public void slideMusicPanel(final boolean slideUp)
	{
		if (inAnimation)
		{
			return;
		}

		inAnimation = true;
		final int startValue = contentLayer.getTop();
		float from, to;
		int duration;
		if (slideUp)
		{
			to = 0;
			from = startValue;
			duration = (int)((from / screenHeight) * 300);
		}
		else
		{
			to = screenHeight;
			from = startValue;
			duration = (int)(((screenHeight - from) / (screenHeight * 1.0f)) * 300);
		}

		if (from == to)
		{
			inAnimation = false;
			if (to == screenHeight && cameraMusicCallback != null)
			{
				cameraMusicCallback.onPanelHidden();
			}
		}
		else
		{
			final float endValue = to;
			AnimUtils.animateFloat(duration, from, to, new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					float anmValue = (float)animation.getAnimatedValue();
					int top = (int)anmValue;
					// Alpha goes from 1 at top 0 to 0 at screenHeight.
					float alpha = 1.0f - 1.0f * top / screenHeight;
					glassView.setAlpha(alpha);

					layoutParams = (FrameLayout.LayoutParams)contentLayer.getLayoutParams();
					// The negative bottom margin keeps the layer at full height while it is
					// shifted down.
					layoutParams.setMargins(0, top, 0, -top);
					contentLayer.requestLayout();

					// The end is detected when the truncated animated value equals the target.
					// Only when hiding does playback get reconciled and the camera get told.
					if ((int)anmValue == endValue)
					{
						inAnimation = false;
						if (!slideUp)
						{
							applyPlaybackState();

							if (cameraMusicCallback != null)
							{
								cameraMusicCallback.onPanelHidden();
							}
						}
					}
				}
			});
		}

		if (slideUp)
		{
			MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_选择音乐页);
		}
		else
		{
			MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_收起音乐列表);
			MyBeautyStat.onPageEndByRes(R.string.拍照_视频页_选择音乐页);
		}
	}

	/**
	 * Called when the panel finishes hiding. A preview that differs from the confirmed music, or
	 * any preview when nothing is confirmed, is stopped, its page is reset and the player is
	 * stopped. A preview of the confirmed track keeps playing.
	 */
	public void applyPlaybackState()
	{
		SelectionState<Integer, MusicRes2> previousMusic = selectedMusic;

		if (playingMusic != null)
		{
			Integer themeIndex = playingMusic.getKey();
			MusicRes2 playMusicRes = playingMusic.getValue();
			boolean sameResource = false;

			if (selectedMusic != null)
			{
				Integer selectedIndex = selectedMusic.getKey();
				MusicRes2 selectRes = selectedMusic.getValue();
				sameResource = isSameResource(selectRes, playMusicRes);
			}

			if (!sameResource)
			{
				stopPlayback();
				refreshAdapter(themeIndex);

				if (mediaPlayerHelper != null)
				{
					mediaPlayerHelper.stop();
				}
			}
		}
	}

	/**
	 * Only clears the preview record; callers stop the player themselves.
	 */
	public void stopPlayback()
	{
		if (playingMusic != null)
		{
			playingMusic.clear();
			playingMusic = null;
		}
	}

	public void clearSelection()
	{
		if (selectedMusic != null)
		{
			selectedMusic.clear();
			selectedMusic = null;
		}
	}

	public void suspend()
	{
		isSuspended = true;
		stopAllMusic();
	}

	/**
	 * Only lifts the flag; playback stopped by suspend is not restarted.
	 */
	public void resume()
	{
		isSuspended = false;
	}

	/**
	 * Resets the pages of both the previewed and the confirmed theme and stops the player, but
	 * keeps the confirmed selection.
	 */
	public void stopAllMusic()
	{
		if (playingMusic != null)
		{
			Integer themeIndex = playingMusic.getKey();
			MusicRes2 music = playingMusic.getValue();
			stopPlayback();
			refreshAdapter(themeIndex);
		}

		if (selectedMusic != null)
		{
			Integer themeIndex = selectedMusic.getKey();
			MusicRes2 music = selectedMusic.getValue();
			refreshAdapter(themeIndex);
		}

		if (mediaPlayerHelper != null)
		{
			mediaPlayerHelper.stop();
		}
	}

	public void setUiLock(boolean lock)
	{
		uiLocked = lock;
	}

	public void setMediaPlayerHelper(MediaPlayerHelper helper)
	{
		mediaPlayerHelper = helper;
	}

	public void setCameraMusicUICallback(CameraMusicCallback callback)
	{
		cameraMusicCallback = callback;
	}

	private boolean isBusy()
	{
		return uiLocked || inAnimation;
	}

	/**
	 * On DOWN it records the start point and layer top. On MOVE it decides whether the gesture
	 * becomes a vertical panel drag; once dragging, the event stream is taken from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (isBusy())
		{
			return true;
		}

		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				touchDownX = x;
				touchDownY = y;
				startTop = contentLayer.getTop();
				isMultiTouch = false;
				isDragging = false;
				velocityY = 0;
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				isMultiTouch = true;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				//不是滑动标题头，则须判定一下是不是点击了音乐项
				if (!(touchDownY > headerHeight && touchDownY < (headerHeight + listHeight) && !isDragging))
				{
					//判定滑动的角度是否大致垂直，如果接近水平则不允拦截
					if (event.getPointerCount() > 1 || isMultiTouch)
					{
						isMultiTouch = true;
					}
					else
					{
						int dx = x - touchDownX;
						int dy = y - touchDownY;
						if (Math.abs(dx) > Math.abs(dy) && !isDragging)
						{
							isMultiTouch = true;
						}
						else
						{
							isMultiTouch = false;
							// True when the current page's list is scrolled to its top, so pulling
							// down moves the panel instead of scrolling the list.
							boolean hitListTop = (musicPager != null && musicPager.findViewWithTag(musicPager.getCurrentItem()) != null) ? !musicPager.findViewWithTag(musicPager.getCurrentItem()).canScrollVertically(-1) : false;
							int top = startTop + dy;
							if ((hitListTop || touchDownY < headerHeight) && top >= 0 && top <= screenHeight)
							{
								// A drag starts only after moving more than 3 scaled pixels. The
								// start point and top are then rebased so the panel doesn't jump
								// by that slop.
								if (Math.abs(dy) > DimenUtils.scaleHeight(3))
								{
									if (!isDragging)
									{
										touchDownY = y;
										startTop = contentLayer.getTop();
									}
									isDragging = true;
								}
							}
						}
					}
				}
				break;
			}
		}

		// 有多个触点或正在拖拽时拦截Touch事件
		if (event.getPointerCount() > 1 || isDragging || super.onInterceptTouchEvent(event))
		{
			return true;
		}
		return false;
	}

	/**
	 * Uses the start point and top recorded by onInterceptTouchEvent, since ACTION_DOWN is not
	 * handled here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (isBusy())
		{
			return true;
		}

		int x = (int)event.getX();
		int y = (int)event.getY();

		// 添加速度跟踪
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_MOVE:
			{
				// Velocity in pixels per second, with positive meaning downward.
				velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
				velocityY = velocityTracker.getYVelocity();

				int dy = y - touchDownY;
				int top = startTop + dy;
				// Alpha comes from the unclamped top, and only the layer position is clamped to
				// the range 0 to screenHeight.
				float alpha = 1.0f - top * 1.0f / screenHeight;
				glassView.setAlpha(alpha);

				top = Math.max(0, top);
				top = Math.min(top, screenHeight);

				layoutParams = (FrameLayout.LayoutParams)contentLayer.getLayoutParams();
				layoutParams.setMargins(0, top, 0, -top);
				contentLayer.requestLayout();
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				//当按下标题部分没有拖拽时，视为返回
				if (touchDownY < headerHeight && Math.abs(y - touchDownY) < DimenUtils.scaleHeight(3))
				{
					slideMusicPanel(false);
				}
				else if (!isDragging && (contentLayer.getTop() == screenHeight || contentLayer.getTop() == 0))
				{

				}
				else
				{
					boolean slideUp;
					// A fling faster than 1000 px/s decides the direction. Otherwise position
					// decides: with screenHeight 2000, a downward move released at top 700 passes
					// the 600 mark and hides, while one released at 500 opens again. A release
					// without moving must be past 1000.
					if (velocityY > 1000)
					{
						slideUp = false;
					}
					else if (velocityY < -1000)
					{
						slideUp = true;
					}
					else if ((y - touchDownY) > 0 && contentLayer.getTop() > screenHeight * 0.3f || (y - touchDownY) >= 0 && contentLayer.getTop() > screenHeight * 0.5f)
					{
						slideUp = false;
					}
					else
					{
						slideUp = true;
					}
					slideMusicPanel(slideUp);
				}

				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each listener is created only once, because of the null checks.
	 */
	private void createListeners()
	{
		if (themeItemListener == null)
		{
			themeItemListener = new MusicThemeRecyclerViewAdapter.OnItemListener()
			{
				@Override
				public void onItemClick(View view, int position)
				{
					if (themeAdapter != null)
					{
						ThemeMusicRes theme = themeAdapter.getTheme(position);
						if (theme != null)
						{
							MyBeautyStat.onChooseMaterial(MyBeautyStat.MaterialType.音乐, Integer.toString(theme.m_tjId), null);
						}
					}

					// Moving the pager fires onPageSelected, which does the actual theme switch.
					musicPager.setCurrentItem(position);
				}

				@Override
				public void onItemLongClick(View view, int position)
				{
				}
			};
		}
		if (pageChangeListener == null)
		{
			pageChangeListener = new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					onThemeSelected(position);
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			};
		}
		if (musicActionCallback == null)
		{
			musicActionCallback = new MusicActionCallback()
			{
				@Override
				public void onItemClick(View view, int position)
				{
					// Only logs statistics, then re-applies the strip selection when the current
					// theme is flagged as new.
					MusicRecyclerViewAdapter adapter = findPageAdapter(currentThemeIndex);
					if (adapter != null && themeAdapter != null)
					{
						MusicRes2 music = adapter.getMusicRes(position);
						ThemeMusicRes theme = themeAdapter.getTheme(currentThemeIndex);
						if (theme != null && music != null)
						{
							MyBeautyStat.onChooseMaterial(MyBeautyStat.MaterialType.音乐, Integer.toString(theme.m_tjId), Integer.toString(music.m_tjId));
						}
					}

					if (themeAdapter != null && themeAdapter.isThemeNew(currentThemeIndex))
					{
						themeAdapter.setSelectedPosition(currentThemeIndex);
					}
				}

				// Redraws the previously confirmed row so it loses its highlight, records the new
				// choice and locks the UI. The player is rewound before the camera is notified.
				@Override
				public void onUseMusic(MusicRes2 music)
				{
					MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_确认使用音乐并拍摄);

					ThemeMusicRes theme = themeAdapter != null ? themeAdapter.getTheme(currentThemeIndex) : null;

					if (music == null || theme == null)
					{
						return;
					}

					if (selectedMusic == null)
					{
						selectedMusic = new SelectionState<>();
					}
					else
					{
						int previousThemeIndex = selectedMusic.getKey() != null ? selectedMusic.getKey() : -1;
						int previousMusicIndex = findMusicIndex(previousThemeIndex, selectedMusic.getValue());
						refreshMusicItem(previousThemeIndex, previousMusicIndex);
					}

					selectedMusic.set(currentThemeIndex, music);

					setUiLock(true);
					if (mediaPlayerHelper != null)
					{
						mediaPlayerHelper.seekTo(0);
					}

					if (cameraMusicCallback != null)
					{
						cameraMusicCallback.onMusicConfirmed(music, theme);
					}
				}

				@Override
				public void onCancelMusic(MusicRes2 music)
				{
					MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_取消使用音乐);

					// Only clears the selection when the cancelled track is the confirmed one;
					// other cancels are ignored apart from the statistics.
					if (music != null && selectedMusic != null && selectedMusic.getValue() != null && selectedMusic.getValue().m_id == music.m_id)
					{
						clearSelection();

						if (cameraMusicCallback != null)
						{
							cameraMusicCallback.onMusicCanceled();
						}
					}
				}

				// If the earlier preview came from another theme, that page is reset first,
				// because only the current page will show the new playing row.
				@Override
				public void onPlayMusic(MusicRes2 music)
				{
					MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_点击播放音乐);

					if (music != null)
					{
						if (playingMusic == null)
						{
							playingMusic = new SelectionState<>();
						}
						else if (playingMusic.getKey() != currentThemeIndex)
						{
							refreshAdapter(playingMusic.getKey());
						}

						playingMusic.set(currentThemeIndex, music);

						if (mediaPlayerHelper != null)
						{
							mediaPlayerHelper.play(music.m_mp3_res);
						}
					}
				}

				// Clears the preview record and stops the player.
				@Override
				public void onPauseMusic()
				{
					MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_点击暂停音乐);

					stopPlayback();

					if (mediaPlayerHelper != null)
					{
						mediaPlayerHelper.stop();
					}
				}

				@Override
				public void onShowScript(MusicRes2 music)
				{
					MyBeautyStat.onClickByRes(R.string.选择音乐页_选择音乐页_查看剧本);

					if (cameraMusicCallback != null)
					{
						cameraMusicCallback.onShowScript(music);
					}
				}

				// Adapters check this before acting, so music actions are refused while suspended,
				// while animating or while hidden.
				@Override
				public boolean canHandle()
				{
					return !isSuspended && !inAnimation && getVisibility() == VISIBLE;
				}

				@Override
				public MusicRes2 getSelectedMusic()
				{
					return selectedMusic != null ? selectedMusic.getValue() : null;
				}

				@Override
				public MusicRes2 getPlayingMusic()
				{
					return playingMusic != null ? playingMusic.getValue() : null;
				}

				@Override
				public ThemeMusicRes getTheme(int position)
				{
					return ResourceUtils.getItem(themes, position);
				}
			};
		}
	}
}
