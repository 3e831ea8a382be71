/*
 * Hosts a two-tab album screen in a ViewPager, with a system album view at position 0 and a
 * my-album view at position 1. The constructor inflates either the full album layout or a
 * permission-needed layout, depending on PhotoStoreNew.getAlbumPermission(), and only the full
 * layout goes through setupAlbums. mMode records whether the page is in normal, folder-list or
 * select state and decides what onBack does, while uiEnabled gates most handlers. The child views
 * report back through AlbumPageDelegate, and PhotoStoreNew load callbacks refresh them and the
 * folder list on the UI thread. The tab and scroll position are kept in PhotoStore static fields,
 * restored at setup and released again in onPageClose.
 */
package com.elnenor.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.adapter.PhotoDirectoryAdapter;
import com.elnenor.album.customview.FolderInfoNew;
import com.elnenor.album.customview.MyViewPager;
import com.elnenor.album.customview.PhotoPagerAdapter;
import com.elnenor.album.customview.PhotoStore;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.customview.TabIndicator;
import com.elnenor.album.site.IAlbumPageController;
import com.elnenor.album.ui.MyAlbumView;
import com.elnenor.album.ui.SystemAlbumView;
import com.elnenor.camera21.R;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.PercentUtil;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的相册
 */

public class AlbumPageForSlide extends IPage implements View.OnClickListener, PhotoDirectoryAdapter.PhotoDirListener
{

	/**
	 * Values of mMode: FOLDER means the folder list is open, SELECT means multi-select on the
	 * my-album tab; onBack leaves either of these before it exits the page.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_FOLDER = 1;
	public static final int MODE_SELECT = 2;

	private IAlbumPageController controller;
	private View pageView;

	private View topLayout;
	private View normalTopBar;
	private FrameLayout backButton;
	private ImageView cameraButton;
	private TextView selectButton;
	private View selectTopBar;
	private TextView cancelButton;
	private TextView selectCountText;
	private TextView selectAllButton;

	private MyViewPager viewPager;
	private View background;

	/**
	 * Written only by showFolderList, hideFolderList, enterSelectMode and exitSelectMode;
	 * isCanShowTopBar animates the top bar only while this is MODE_NORMAL.
	 */
	public int mMode;
	private View folderList;
	private RecyclerView folderRecycler;
	private View bottomNormal;
	private FrameLayout folderButton;
	private TextView folderNameText;
	private ImageView arrowIcon;
	private FrameLayout myAlbumButton;
	private TextView myAlbumText;
	private TabIndicator tabIndicator;
	private View bottomDecorate;
	private ImageView deleteButton;
	private ImageView decorateButton;
	private ImageView downloadButton;

	/**
	 * Index 0 holds folderNameText and index 1 myAlbumText, and switchTab indexes it by tab
	 * position, so the pager must keep exactly these two positions.
	 */
	private TextView[] tabTexts = new TextView[2];

	/**
	 * 系统相册视图
	 */
	private SystemAlbumView systemAlbumView;
	/**
	 * 我的相册视图
	 */
	private MyAlbumView myAlbumView;

	private PhotoDirectoryAdapter folderAdapter;

	/**
	 * 当前选中的Tab索引
	 */
	private int currentTab;

	/**
	 * 当前文件夹列表的数据类型索引
	 */
	private int folderIndex;

	//系统相册数据是否改变
	private boolean systemAlbumChanged = false;
	//我的系统相册是否能滑动关闭界面
	private boolean canSlideCloseSystemTab = true;
	//我的相册界面是否能滑动关闭界面
	private boolean canSlideCloseMyTab = true;

	/**
	 * topBarShown flips as soon as an animation starts, so a repeated request for the same state
	 * does nothing; topBarAnimating rejects new requests until topBarAnimationListener ends the
	 * running one.
	 */
	private boolean topBarShown = true;
	private boolean topBarAnimating;

	/**
	 * Assigned only in setupAlbums, so it stays null when the permission-needed layout was
	 * inflated.
	 */
	private PhotoStoreNew photoStore;

	/**
	 * List order sets the pager positions: the system album view at 0 and the my-album view at 1,
	 * matching currentTab and tabTexts.
	 */
	private List<View> pageViews;

	//auth
	private ImageView authorityBackView;
	/**
	 * These two views exist only in the permission-needed layout; in the full layout they stay
	 * null.
	 */
	private ImageView authorityCameraView;

	//ui是否可用标示
	private boolean uiEnabled = true;

	/**
	 * Attached through setOnTouchListener rather than setOnClickListener; every press is dropped
	 * while uiEnabled is false, and the two back ids and the two camera ids share a branch so both
	 * layouts behave alike.
	 */
	private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
		@Override
		public void onAnimationClick(View v) {
			if (!uiEnabled) {
				return;
			}
			switch(v.getId())
			{
				case R.id.iv_album_back:
				case R.id.iv_album_autho_back: {
					exitAlbum();
					break;
				}
				case R.id.iv_album_autho_camera:
				case R.id.iv_album_camera:
				{
					// The statistics event id is the integer resource value as a string, and its
					// label is that resource's entry name.
					StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.相册_相机)), getResources().getResourceEntryName(R.integer.相册_相机));
					MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_拍摄照片);
					controller.onAlbum2CameraPage(getContext(), null);
					break;
				}
				case R.id.tv_album_select: {
					enterSelectMode();
					break;
				}
				case R.id.tv_album_cancel: {
					exitSelectMode();
					break;
				}
				case R.id.tv_album_select_all: {
					// Only the my-album tab has a select mode, so select-all is passed straight to
					// myAlbumView.
					if (myAlbumView != null) {
						myAlbumView.isSelectAllPhotos();
					}
					break;
				}
			}
		}
	};

	/**
	 * The store may call this off the main thread, so all view and adapter updates are posted with
	 * runOnUiThread, which needs the page context to be an Activity.
	 */
	private PhotoStoreNew.ILoadComplete loadCompleteListener = new PhotoStoreNew.ILoadComplete()
	{
		@Override
		public void onCompleted(final List<FolderInfoNew> all, final List<FolderInfoNew> pic, final List<FolderInfoNew> vid)
		{
			((Activity) getContext()).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (systemAlbumView != null) {
						systemAlbumView.setImgData();
						}
					if (myAlbumView != null) {
						myAlbumView.updateImgList();
						}
					// folderIndex selects which list feeds the folder adapter: 0 uses all, 1 uses
					// vid, 2 uses pic; any other value leaves the adapter as it is.
					if (folderIndex == 0) {
						folderAdapter.updateList(all);
						} else if (folderIndex == 1) {
							folderAdapter.updateList(vid);
					} else if (folderIndex == 2) {
						folderAdapter.updateList(pic);
						}

				}
			});
		}
	};
	/**
	 * Shared by both child views so they can end selection, flag data changes, toggle the top bar
	 * and query the current tab.
	 */
	private AlbumPageDelegate albumDelegate = new AlbumPageDelegate()
	{
		@Override
		public void selectFinish()
		{
			exitSelectMode();
		}

		@Override
		public void onSystemAlbumDataChange()
		{
			// Only sets a flag; switchTab performs the refresh the next time tab 0 becomes
			// current.
			systemAlbumChanged = true;
		}

		@Override
		public void setIsCanSlideClose(int type, boolean isCanSlideClose) {
			// Type 0 updates the system tab's flag and type 1 the my-album tab's; any other type
			// is ignored.
			switch (type) {
				case 0:
					canSlideCloseSystemTab = isCanSlideClose;
					break;
				case 1:
					canSlideCloseMyTab = isCanSlideClose;
					break;
			}

		}

		@Override
		public void isCanShowTopBar(boolean canShow) {
			if (!uiEnabled) {
				return;
			}
			// A request that arrives while an animation runs, or outside normal mode, is dropped
			// rather than queued.
			if(mMode == MODE_NORMAL && !topBarAnimating)
			{
				if(canShow && !topBarShown)
				{
					topBarAnimating = true;

					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_in_top);
					animation.setAnimationListener(topBarAnimationListener);
					topBarShown = true;
					topLayout.setVisibility(VISIBLE);
					topLayout.startAnimation(animation);
				}
				else if(!canShow && topBarShown)
				{
					topBarAnimating = true;

					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_out_top);
					animation.setAnimationListener(topBarAnimationListener);
					topBarShown = false;
					topLayout.setVisibility(GONE);
					topLayout.startAnimation(animation);
				}
			}
		}

		@Override
		public void onSelectNum(boolean selectedAll) {
			if (!uiEnabled) {
				return;
			}
			// The label is only updated while the select-all button is visible, which happens when
			// the select top bar is shown.
			if (selectAllButton != null && selectAllButton.getVisibility() == VISIBLE) {
				if(selectedAll)
				{
					selectAllButton.setText(getContext().getString(R.string.notChooseAll));
				}
				else
				{
					selectAllButton.setText(getContext().getString(R.string.chooseAll));
				}
			}
		}

		@Override
		public int getCurrentTabPosition() {
			return currentTab;
		}
	};
	private Animation.AnimationListener topBarAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Clearing the animation and detaching the listener before resetting topBarAnimating
			// lets the next show or hide begin from a clean state.
			topLayout.clearAnimation();
			animation.setAnimationListener(null);
			topBarAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// The indicator tracks the drag offset from page 0, so a half swipe gives progress
			// 0.5; when a swipe lands on page 1 the offset resets to 0, and skipping that case
			// keeps the indicator at the right tab instead of jumping back to 0.
			if (position == 1 && positionOffset == 0) {
			} else {
				tabIndicator.setProgress(positionOffset);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// Selection triggered by a swipe or by setCurrentItem both go through switchTab.
			switchTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};


	public AlbumPageForSlide(Context context, HomePageSite site)
	{
		super(context, site);


		// The home site serves as the controller for camera and back navigation.
		controller = site;

		// The permission check chooses the layout here and is checked again for initViews, so both
		// steps must agree on which layout was inflated.
		pageView = LayoutInflater.from(getContext()).inflate(PhotoStoreNew.getAlbumPermission() ? R.layout.page_album : R.layout.album_authority_not_open, null, false);
		addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		initViews(pageView, PhotoStoreNew.getAlbumPermission());
	}

	/**
	 * 初始化views
	 *
	 * @param view
	 */
	private void initViews(View view, boolean hasAlbumPermission) {
		// Full layout: every view is looked up and wired here, and setupAlbums at the end relies
		// on all of them being set.
		if (hasAlbumPermission) {
				topLayout = view.findViewById(R.id.ll_top_layout);
				topLayout.setBackgroundColor(0xff000000);
				// On notched screens the top layout is padded down by the status bar height less a
				// scaled amount of 20.
				if (ShareData.m_HasNotch) {
						topLayout.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()) - PercentUtil.HeightPxxToPercent2(20), 0, 0);
				}
				normalTopBar = view.findViewById(R.id.rl_normal_top_bar);
				// The top bar, background, folder and my-album buttons use onClick, while the
				// buttons below use the touch-based clickListener.
				normalTopBar.setOnClickListener(this);
				backButton = (FrameLayout) normalTopBar.findViewById(R.id.iv_album_back);
				backButton.setOnTouchListener(clickListener);
				cameraButton = (ImageView) normalTopBar.findViewById(R.id.iv_album_camera);
				cameraButton.setOnTouchListener(clickListener);
				selectButton = (TextView) normalTopBar.findViewById(R.id.tv_album_select);
				selectButton.setOnTouchListener(clickListener);

				selectTopBar = view.findViewById(R.id.rl_select_top_bar);
				cancelButton = (TextView) selectTopBar.findViewById(R.id.tv_album_cancel);
				cancelButton.setOnTouchListener(clickListener);
				selectCountText = (TextView) selectTopBar.findViewById(R.id.tv_album_select_count);
				selectAllButton = (TextView) selectTopBar.findViewById(R.id.tv_album_select_all);
				selectAllButton.setOnTouchListener(clickListener);
				viewPager = (MyViewPager) view.findViewById(R.id.view_pager);
				background = view.findViewById(R.id.fl_background);
				background.setOnClickListener(this);
				folderList = view.findViewById(R.id.fl_folder_list);
				folderRecycler = (RecyclerView) folderList.findViewById(R.id.rv_folder_list);
				bottomNormal = view.findViewById(R.id.ll_bottom_normal);
				folderButton = (FrameLayout) bottomNormal.findViewById(R.id.fl_folder);
				folderButton.setOnClickListener(this);
				folderNameText = (TextView) bottomNormal.findViewById(R.id.tv_folder_name);
				tabTexts[0] = folderNameText;
				arrowIcon = (ImageView) bottomNormal.findViewById(R.id.iv_up_down);
				myAlbumButton = (FrameLayout) bottomNormal.findViewById(R.id.fl_my_album);
				myAlbumButton.setOnClickListener(this);
				myAlbumText = (TextView) bottomNormal.findViewById(R.id.tv_my_album);
				tabTexts[1] = myAlbumText;
				tabIndicator = (TabIndicator) bottomNormal.findViewById(R.id.indicator);

				bottomDecorate = view.findViewById(R.id.rl_bottom_decorate);
				deleteButton = (ImageView) bottomDecorate.findViewById(R.id.iv_album_delete);
				decorateButton = (ImageView) bottomDecorate.findViewById(R.id.iv_album_decorate);
				downloadButton = (ImageView) bottomDecorate.findViewById(R.id.iv_album_download);
				setupAlbums();
		} else {
			 // Permission-needed layout: only back and camera are wired, and every other view
			 // field stays null, which onPageClose checks through viewPager.
			 authorityBackView = (ImageView)view.findViewById(R.id.iv_album_autho_back);
			 authorityBackView.setOnTouchListener(clickListener);
			 authorityCameraView = (ImageView) view.findViewById(R.id.iv_album_autho_camera);
			 authorityCameraView.setOnTouchListener(clickListener);
		}

	}

	//设置ui状态
	public void setUIEanble(boolean isEnable) {
		// Gates the click listener, onClick, switchTab, backFromHomeDop and the delegate's top-bar
		// and select-count callbacks.
		uiEnabled = isEnable;
	}

	/**
	 * 设置相册页
	 */
	private void setupAlbums()
	{
		// Order matters: the system view's init supplies folderIndex before the folder adapter is
		// built, and the load listener is registered before the pager and tab are restored.
		folderRecycler.setItemAnimator(new DefaultItemAnimator());
		folderRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		folderRecycler.setHasFixedSize(true);
		photoStore = PhotoStoreNew.getInstance(getContext());
		folderRecycler.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
			{
				// Each folder item is offset by 36 xxhdpi pixels on its left and top edges.
				outRect.left = ShareData.PxToDpi_xxhdpi(36);
				outRect.top = ShareData.PxToDpi_xxhdpi(36);
			}
		});
		systemAlbumView = new SystemAlbumView(getContext(), controller);
		systemAlbumView.setPhotoStore(photoStore);
		systemAlbumView.setAlbumDelegate(albumDelegate);
		// init returns the folder data type index, which picks the adapter's initial list and
		// later the list used in onChoose and load callbacks.
		folderIndex = systemAlbumView.init();
		folderAdapter = new PhotoDirectoryAdapter(PhotoStoreNew.getInstance(getContext()).getFolderInfos(folderIndex));
		folderAdapter.setChooseListener(this);
		folderRecycler.setAdapter(folderAdapter);

		// This listener is removed in onPageClose, so completion callbacks stop reaching the cleared
		// album views.
		photoStore.addLoadCompleteListener(loadCompleteListener);
		myAlbumView = new MyAlbumView(getContext(), controller, selectCountText);
		myAlbumView.initDecorateBottom(deleteButton, decorateButton, downloadButton, selectButton);
		myAlbumView.setAlbumDelegate(albumDelegate);
		myAlbumView.initIvStatus(false, 0.2f);
		myAlbumView.init();

		pageViews = new ArrayList<>();
		pageViews.add(systemAlbumView);
		pageViews.add(myAlbumView);
		viewPager.setAdapter(new PhotoPagerAdapter(pageViews));
		viewPager.addOnPageChangeListener(pageChangeListener);

		// The page-change listener is added just before, so restoring tab 1 reaches switchTab
		// through onPageSelected and updates tab colours and buttons; the indicator is set
		// directly in both branches.
		viewPager.setCurrentItem(PhotoStore.s_lastShowTab);
		if(PhotoStore.s_lastShowTab == 0) {
			tabIndicator.setProgress(0f);
			canSlideCloseSystemTab = SystemAlbumView.s_isCanSlideClose;
		}
		else {
			tabIndicator.setProgress(1f);
			((MyAlbumView)pageViews.get(1)).scrollToSpecificPosition(PhotoStore.s_lastShowPosition, PhotoStore.s_lastShowOffset);
			canSlideCloseMyTab =MyAlbumView.s_isCanSlideClose;
		}

	}

	/**
	 * 滑动到第一个位置
	 */
	public void scrollToFirstPosition() {
		// Scrolls both lists to their first item and then moves the pager to tab 0.
		if (systemAlbumView != null) {
			systemAlbumView.scrollToFirstPosition();
		}
		if (myAlbumView != null) {
			myAlbumView.scrollToFirstPosition();
		}
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Returns false when the current tab's view is null or currentTab is neither 0 nor 1.
	 */
	public boolean isScrollToTop() {
		boolean scrollToTop = false;
		switch (currentTab) {
			case 0:
				if (systemAlbumView != null) {
					scrollToTop = systemAlbumView.isScrollToTop();
				}
				break;
			case 1:
				if (myAlbumView != null) {
					scrollToTop = myAlbumView.isScrollToTop();
				}
				break;
		}
		return scrollToTop;
	}

	/**
	 * Refreshes the system view, the folder adapter and the my-album view; nothing happens while
	 * the UI is disabled.
	 */
	public void backFromHomeDop() {
		if(!uiEnabled) return;
		if (systemAlbumView != null) {
			systemAlbumView.notifyDataChange();
			}
		if (folderAdapter != null) {
			folderAdapter.notifyDataSetChanged();
			}
		if (myAlbumView != null) {
			myAlbumView.backFromHome();
			}
	}

	/**
	 * The list and the dimming background become visible when the slide-in starts, and the
	 * background fades from 0 to 1 over 200 ms alongside it.
	 */
	private void showFolderList()
	{
		mMode = MODE_FOLDER;

		arrowIcon.setImageResource(R.drawable.ic_album_arrow_donw);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_in_bottom);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				folderList.setVisibility(VISIBLE);
				background.setVisibility(VISIBLE);

				AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
				alphaAnim.setDuration(200);
				background.startAnimation(alphaAnim);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animation.setAnimationListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		folderList.startAnimation(animation);
	}

	/**
	 * mMode changes at once, but the list and background stay visible until the slide-out ends,
	 * while the background fades from 1 to 0 over 200 ms.
	 */
	private void hideFolderList()
	{
		mMode = MODE_NORMAL;

		arrowIcon.setImageResource(R.drawable.ic_album_arrow_up);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_out_bottom);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				AlphaAnimation anim = new AlphaAnimation(1f, 0f);
				anim.setDuration(200);
				background.startAnimation(anim);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				background.setVisibility(GONE);
				folderList.setVisibility(GONE);
				animation.setAnimationListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		folderList.startAnimation(animation);
	}

	/**
	 * Pager swiping is locked so the selection stays on the my-album tab, then the top bar and
	 * bottom bar are swapped for their select versions.
	 */
	private void enterSelectMode()
	{
		mMode = MODE_SELECT;

		viewPager.setScroll(false);

		myAlbumView.beginSelect();

		normalTopBar.setVisibility(GONE);
		selectTopBar.setVisibility(VISIBLE);
		showDecorateBar();
	}

	private void showDecorateBar()
	{
		bottomNormal.setVisibility(GONE);
		bottomDecorate.setVisibility(VISIBLE);
	}

	private void showNormalBottomBar()
	{
		bottomNormal.setVisibility(VISIBLE);
		bottomDecorate.setVisibility(GONE);
		myAlbumView.initIvStatus(false, 0.2f);
	}

	/**
	 * Undoes enterSelectMode, resets the count text to the hasChosen string with "0", and
	 * showNormalBottomBar restores the decorate icons to their disabled 0.2 state.
	 */
	private void exitSelectMode()
	{
		mMode = MODE_NORMAL;

		normalTopBar.setVisibility(VISIBLE);
		selectTopBar.setVisibility(GONE);

		myAlbumView.existSelect();
		viewPager.setScroll(true);

		selectCountText.setText(getContext().getString(R.string.hasChosen, "0"));

		showNormalBottomBar();
	}

	/**
	 * Does nothing when the tab is unchanged or the UI is disabled; otherwise the old label turns
	 * grey (0xffaaaaaa), the new one white, and the tab is stored for the next setup.
	 */
	private void switchTab(int i)
	{
		if (!uiEnabled) {
			return;
		}
		if(currentTab != i)
		{
			tabTexts[currentTab].setTextColor(0xffaaaaaa);
			tabTexts[i].setTextColor(0xffffffff);

			currentTab = i;
			PhotoStore.s_lastShowTab = i;

			if(i == 1)
			{
				MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_切换我的相册页);
				cameraButton.setVisibility(GONE);
				// Select is offered only when the local album is not empty and the my-album list
				// has at least one item.
				if(!PhotoStoreNew.mIsLocalAlbumEmpty && myAlbumView != null && myAlbumView.getListSize() > 0)
				{
					selectButton.setVisibility(VISIBLE);
				}
				else
				{
					selectButton.setVisibility(GONE);
				}
			}
			else if(i == 0)
			{
				cameraButton.setVisibility(VISIBLE);
				selectButton.setVisibility(GONE);

				// Applies a system album refresh that was deferred by onSystemAlbumDataChange
				// while tab 1 was shown.
				if(systemAlbumChanged)
				{
					systemAlbumView.notifyDataChange();
					systemAlbumChanged = false;
				}
			}

			// If the newly shown list is already at its top, a hidden top bar is restored without
			// animation.
			if(isScrollToTop())
			{
				if(!topBarShown)
				{
					showTopBar();
				}
			}

		}

	}

	/**
	 * Shows the bar without an animation and without touching topBarAnimating.
	 */
	private void showTopBar()
	{
		topBarShown = true;
		topLayout.setVisibility(VISIBLE);
	}

	@Override
	public void onEnter(HashMap<String, Object> map)
	{
	}

	@Override
	public void onNotify(int siteID, HashMap<String, Object> params)
	{

	}

	@Override
	public void onBack()
	{
		// Back closes the folder list first, then leaves select mode, and only in normal mode
		// leaves the page.
		if (mMode == MODE_FOLDER) {
			hideFolderList();
			} else if (mMode == MODE_SELECT) {
				exitSelectMode();
			} else {
				exitAlbum();
		}
	}

	/**
	 * Records the statistics event for the current tab before asking the controller to leave the
	 * album.
	 */
	private void exitAlbum() {
		StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.相册_返回)), getResources().getResourceEntryName(R.integer.相册_返回));
		if (currentTab == 1) {
			MyBeautyStat.onClickByRes(R.string.照片相册页_我的相册页_退出我的相册页);
			} else if (currentTab == 0) {
				MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_退出照片相册);
		}
		controller.onAlbumBack(getContext(), null);
	}


	@Override
	public void onPageResume()
	{
		super.onPageResume();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The indicator is reset from the stored tab after a size change; tab 0 gives progress 0
		// and any other value gives 1.
		if (tabIndicator != null) {
				if (PhotoStore.s_lastShowTab == 0) {
						tabIndicator.setProgress(0f);
					} else {
						tabIndicator.setProgress(1f);
					}
			}

	}

	@Override
	public void onPageStart()
	{
		super.onPageStart();
	}

	@Override
	public void onClick(View v)
	{

		if (!uiEnabled) {
			return;
		}
		// If the my-album list is still scrolling, the first tap only stops it; in normal mode tab
		// 0 opens the folder list and tab 1 switches back to tab 0, while in folder mode the tap
		// closes the list.
		if(v == folderButton)
		{
			if(currentTab == 1 && myAlbumView != null && myAlbumView.isScrolling())
			{
				myAlbumView.stopScrolling();
				return;
			}

			if(mMode == MODE_NORMAL)
			{
				if(currentTab == 0)
				{
					showFolderList();
				}
				else if(currentTab == 1)
				{
					viewPager.setCurrentItem(0);
				}
			}
			else if(mMode == MODE_FOLDER)
			{
				hideFolderList();
			}
		}
		else if(v == backButton || v == authorityBackView)
		{

		}
		else if(v == cameraButton || v == authorityCameraView)
		{

		}
		else if(v == background)
		{
			// Tapping the dimmed background outside the folder list closes it.
			hideFolderList();
		}
		else if(v == myAlbumButton)
		{
			// Mirrors the folder button: a scrolling system list is stopped first, then normal
			// mode switches to tab 1 and folder mode closes the list.
			if(currentTab == 0 && systemAlbumView != null && systemAlbumView.isScrolling())
			{
				systemAlbumView.stopScrolling();
				return;
			}

			if(mMode == MODE_NORMAL)
			{
				viewPager.setCurrentItem(1);
			}
			else if(mMode == MODE_FOLDER)
			{
				hideFolderList();
			}
		}
		else if(v == selectButton)
		{

		}
		else if(v == cancelButton)
		{

		}
		else if(v == selectAllButton)
		{

		}
		else if(v == normalTopBar)
		{
			// Tapping the normal top bar scrolls the current tab's list back to its top.
			if(currentTab == 0)
			{
				if(systemAlbumView != null)
				{
					systemAlbumView.scrollToTop();
				}
			}
			else if(currentTab == 1)
			{
				if(myAlbumView != null)
				{
					myAlbumView.scrollToTop();
				}
			}
		}
	}

	@Override
	public void onPageClose()
	{
		super.onPageClose();

		// Teardown runs only when the album layout was inflated, because only then were these
		// views and listeners created. The pager listener is removed before the pager reference is dropped.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
			viewPager = null;
			folderAdapter.setChooseListener(null);
			folderRecycler.setAdapter(null);
			systemAlbumView.clear();
			systemAlbumView = null;
			myAlbumView.clear();
			myAlbumView = null;
			pageViews.clear();
			topBarAnimationListener = null;
			albumDelegate = null;
			pageChangeListener = null;
			clickListener = null;
			removeView(pageView);
			ImageLoaderUtils.releaseMemory(getContext());
			removeAllViews();
			photoStore.removeLoadCompleteListener(loadCompleteListener);
			}
	}

	@Override
	public void onChoose(String name, int position)
	{
		// The folder name label and arrow are updated and the list closed before the checks, so
		// they change even if the store returns no folder list.
		tabTexts[0].setText(name);
		arrowIcon.setImageResource(R.drawable.ic_album_arrow_up);
		hideFolderList();
		PhotoStoreNew store =  PhotoStoreNew.getInstance(getContext());
		List<FolderInfoNew> folders = null;
		if (store.getFolderInfos(folderIndex) != null) {
			folders = store.getFolderInfos(folderIndex);
			} else {
				return;
		}
		int count = folders.size();
		// The position must index the store's list for folderIndex: with 3 folders only 0 to 2
		// reach updatePhotoList.
		if( position >= 0 &&  position <= count- 1 && systemAlbumView != null)
		{
			systemAlbumView.updatePhotoList(position);
		}
	}

	/**
	 * Implemented by albumDelegate and handed to both child views; setIsCanSlideClose takes 0 for
	 * the system tab and 1 for the my-album tab.
	 */
	public interface AlbumPageDelegate
	{
		void selectFinish();
		void onSystemAlbumDataChange();
		void setIsCanSlideClose(int type, boolean isCanSlideClose);

		void isCanShowTopBar(boolean show);
		void onSelectNum(boolean selectNum);
		int getCurrentTabPosition();
	}
}
