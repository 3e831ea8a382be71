/*
 * A full-screen viewer for local album photos that can delete, export, edit or share the photo on
 * screen. onEnter loads the photo list from PhotoStoreNew and builds the pager, whose page-change
 * callbacks keep currentIndex up to date. Every action uses photoInfos.get(currentIndex), so the
 * pager and the actions share that index. The share panel sits in a SliderView, and its slide
 * callback keeps sharePanelOpen in step and fades in a blurred snapshot overlay. Each share sends
 * a watermarked temporary copy, and onPageClose clears the folder holding those copies. onEnter
 * must run before any share action or resume, because it creates photoStore, shareTools and the
 * photo list.
 */
package com.elnenor.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountConstant;
import com.elnenor.album.adapter.ListPhotoPagerAdapter;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.customview.SliderView;
import com.elnenor.album.customview.ZoomImageView;
import com.elnenor.album.site.AlbumViewBigPageSite;
import com.elnenor.album.tool.AlbumDBUtil;
import com.elnenor.album.tool.EasyTransition;
import com.elnenor.album.tool.EasyTransitionOptions;
import com.elnenor.album.ui.FakeGlassDlg;
import com.elnenor.album.ui.FakeGlassDlgError;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.MyButtons;
import com.elnenor.image.filter;
import com.elnenor.share.ShareTools;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;
import com.elnenor.utils.Utils;
import com.baidu.mobstat.StatService;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册大图展示页面
 */
public class AlbumViewBigPage extends SlideClosePage implements View.OnClickListener
{
	/**
	 * Read in onEnter as the starting page. Written back to the site's input params before opening
	 * the edit page.
	 */
	public static final String KEY_PHOTO_INDEX = "key_photo_index";

	/**
	 * Cast from the constructor's BaseSite, so the page must be opened with an
	 * AlbumViewBigPageSite; it supplies extras, goToEditPage and onBack.
	 */
	private AlbumViewBigPageSite site;

	/**
	 * Hosts the photo content and the share panel; how far it is slid open decides whether the
	 * share panel counts as open.
	 */
	private SliderView sliderView;
	/**
	 * The slider's content child; bindViews looks up the bars and pager in it, and the enter
	 * transition animates it.
	 */
	private View contentView;
	private RelativeLayout topBar;

	private ShareTools shareTools;

	private ImageView backButton, shareButton, deleteButton, decorateButton, downloadButton;
	private ViewPager photoPager;
	/**
	 * Assigned only in onEnter; the delete handler and onPageResume call it, so they depend on
	 * onEnter having run first.
	 */
	private PhotoStoreNew photoStore;

	/**
	 * Filled once in onEnter with addAll, so a second onEnter would append duplicates; the delete
	 * handler removes entries from it.
	 */
	private List<ImageStore.ImageInfo> photoInfos = new ArrayList<>();
	/**
	 * Scratch list shared by download and decorate; each clears it and adds only the current
	 * photo.
	 */
	private List<ImageStore.ImageInfo> selectedInfos = new ArrayList<>();
	/**
	 * photoIndex is the start page read from params and defaults to 0; currentIndex follows the
	 * pager and picks the photo for every action.
	 */
	private int photoIndex, currentIndex;
	private boolean dataChanged = false;
	private boolean fromCamera = true; //用于判断是否是从camera的进入大图页的
	private ListPhotoPagerAdapter pagerAdapter;

	//分享面板
	private RelativeLayout bottomPanel;
	private MyButtons circleButton, momentsButton, wechatButton, sinaButton, qzoneButton, qqButton;
	private MyButtons instagramButton, twitterButton;
	private ImageView closeButton;
	/**
	 * Share target code from 1 to 8, set before sending and passed to AlbumUtil.getBlogType for
	 * completion stats; showShareResultDlg resets it to -1.
	 */
	private int shareType = -1;

	private ManDialog deleteDialog;

	/**
	 * Lets captureBlurBackground snapshot and blur only once; onPageSelected clears it so the next
	 * panel opening blurs the new photo.
	 */
	private boolean glassCaptured;
	/**
	 * The blurred bitmap shown in interruptView, kept so it can be recycled when a newer blur
	 * replaces it.
	 */
	private Bitmap blurBitmap;
	/**
	 * Overlay over the content while the share panel is open; its alpha follows the slide and
	 * tapping it closes the panel.
	 */
	private ImageView interruptView;
	private EasyTransitionOptions transitionOptions;

	/**
	 * Attached with setOnTouchListener to every bar and share button. The id switch handles the
	 * bar buttons. The identity chain below handles the share buttons, which are built in code and
	 * reach it through the default case. Both parts run on every click.
	 */
	private OnAnimationClickListener clickListener = new OnAnimationClickListener()
	{
		@Override
		public void onAnimationClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_back:
					exitPage();
					break;

				case R.id.iv_album_delete:
					// The confirm dialog is built on first use and reused afterwards; confirming
					// runs dialogListener.
					if (deleteDialog == null)
					{
						deleteDialog = ManDialog.getInstance(getContext(), 1);
						deleteDialog.setTitleTip(getContext().getString(R.string.confirmToDeleteThis));
						deleteDialog.setDialogItemClickListener(dialogListener);
					}
					deleteDialog.show();
					StatService.onEvent(getContext(),getResources().getInteger(R.integer.我的相册预览_删除)+"", getResources().getResourceEntryName(R.integer.我的相册预览_删除));
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_删除照片);
					break;
				case R.id.iv_album_download:
					// Downloads the current photo. A photo with an empty path gets error dialog 2.
					// Otherwise the export runs only if free space is at least the file size and
					// album permission is granted.
					final ImageStore.ImageInfo info = photoInfos.get(currentIndex);
					StatService.onEvent(getContext(),getResources().getInteger(R.integer.我的相册预览_保存)+"",getResources().getResourceEntryName(R.integer.我的相册预览_保存));
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_下载照片);
					if (!TextUtils.isEmpty(info.image))
					{
						File file = new File(info.image);

						// 查看手机空间以及相册读写权限
						if (FileUtils.getAvailableSize() >= file.length() && PhotoStoreNew.getAlbumPermission())
						{
							FakeGlassDlg.getInstance((Activity) getContext(), 1).show();
							selectedInfos.clear();
							selectedInfos.add(info);
							AlbumDBUtil.exportAlbumList(getContext(), selectedInfos);
						}
						else
						{
							//提示错误
							AlbumUtil.showWhatErrorDlg(getContext());
						}
					}
					else
					{
						FakeGlassDlgError.getInstance((Activity) getContext(), 2).show();
					}
					break;
				case R.id.iv_album_decorate:
					// The edit page gets a one-item list, and selectedInfos.size()-1 evaluates to
					// 0, selecting that item.
					final ImageStore.ImageInfo decorateInfo = photoInfos.get(currentIndex);
					selectedInfos.clear();
					selectedInfos.add(decorateInfo);
					HashMap<String,Object> map=new HashMap<>();
					map.put("key_picture_list",selectedInfos);
					map.put("key_picture_list_selected_index",selectedInfos.size()-1);
					if (site!=null&&site.extras!=null){
						// The current position replaces the start index only when the extras
						// already carry that key; otherwise extras are left unchanged.
						if (site.extras.containsKey(KEY_PHOTO_INDEX)) {
							site.extras.put(KEY_PHOTO_INDEX, currentIndex);
						}
					}
					site.goToEditPage(getContext(),map);
					StatService.onEvent(getContext(),getResources().getInteger(R.integer.我的相册预览_编辑)+"",getResources().getResourceEntryName(R.integer.我的相册预览_编辑));
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_进入照片美化);
					break;
				case R.id.iv_share:
					setSharePanelOpen(true);
					break;
				default:
					break;
			}

			// Each share branch follows the same steps: check the network, record the click, make
			// a watermarked copy of the current photo, set shareType, then send. Each callback
			// maps state 0 to success dialog 3 and other states to failure dialog 4.
			if(v == circleButton)
			{
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					String photoPath = photoInfos.get(currentIndex).image;

					// 添加水印
					photoPath = saveWatermarkedImage(photoPath);
					shareType = 8;
					shareTools.sendToCircle(photoPath, getResources().getString(R.string.viaCamHomme), new ShareTools.SendCompletedListener() {
						@Override
						public void result(int state) {
							// State 0 counts as success, and states 1 and 2 as failure; any other
							// state shows no dialog and leaves shareType set.
							switch (state) {
								case 0:
									MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
									showShareResultDlg(0);
									break;
								case 1:
								case 2:
									showShareResultDlg(2);
									break;
								default:
									break;
							}
						}
					});
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_在一起) + "", getResources().getResourceEntryName(R.integer.分享_在一起));
				}
			}
			else if(v == momentsButton)
			{
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					String photoPath = photoInfos.get(currentIndex).image;

					// 添加水印
					photoPath = saveWatermarkedImage(photoPath);
					shareType = 1;
					shareTools.sendToWeiXin(photoPath, false, new ShareTools.SendCompletedListener() {
						@Override
						public void result(int state) {
							if (state == 0) {
								MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
								showShareResultDlg(0);
							}else{
								showShareResultDlg(2);
							}
						}
					});
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_微信朋友圈) + "", getResources().getResourceEntryName(R.integer.分享_微信朋友圈));
				}
			}
			else if(v == wechatButton)
			{
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					shareType = 2;
					String photoPath = photoInfos.get(currentIndex).image;

					// 添加水印
					photoPath = saveWatermarkedImage(photoPath);
					shareTools.sendToWeiXin(photoPath, true, new ShareTools.SendCompletedListener() {
						@Override
						public void result(int state) {
							if (state == 0) {
								MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
								showShareResultDlg(0);
							}else{
								showShareResultDlg(2);
							}
						}
					});
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_微信好友) + "", getResources().getResourceEntryName(R.integer.分享_微信好友));
				}
			}
			else if(v == sinaButton)
			{
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					shareType = 3;
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_新浪微博) + "", getResources().getResourceEntryName(R.integer.分享_新浪微博));
					// If the account isn't bound yet, binding runs first and the watermark and
					// send happen only in its success callback; a failed bind does nothing.
					if (ShareTools.checkSinaBindingStatus(getContext())) {
						String photoPath = photoInfos.get(currentIndex).image;

						// 添加水印
						photoPath = saveWatermarkedImage(photoPath);
						shareTools.sendToSina(photoPath, new ShareTools.SendCompletedListener() {
							@Override
							public void result(int state) {
								if (state == 0) {
									MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
									showShareResultDlg(0);
								}
								else
								{
									showShareResultDlg(2);
								}
							}
						});
					} else {
						// The photo is read again inside the callback, so if the user changed
						// pages during binding, the photo now on screen is the one sent.
						shareTools.bindSina(new ShareTools.BindCompleteListener() {
							@Override
							public void success() {

								String photoPath = photoInfos.get(currentIndex).image;

								// 添加水印
								photoPath = saveWatermarkedImage(photoPath);
								shareTools.sendToSina(photoPath, new ShareTools.SendCompletedListener() {
									@Override
									public void result(int state) {
										if (state == 0) {
											MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
											showShareResultDlg(0);
										}
										else
										{
											showShareResultDlg(2);
										}
									}
								});
							}

							@Override
							public void fail() {
							}
						});
					}
				}
			}
			else if(v == qzoneButton)
			{
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_QQ空间) + "", getResources().getResourceEntryName(R.integer.分享_QQ空间));
					shareType = 4;
					if (ShareTools.checkQzoneBindingStatus(getContext())) {
						String photoPath = photoInfos.get(currentIndex).image;

						// 添加水印
						photoPath = saveWatermarkedImage(photoPath);
						shareTools.sendToQzone(photoPath, new ShareTools.SendCompletedListener() {
							@Override
							public void result(int state) {
								if (state == 0) {
									MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
									showShareResultDlg(0);
								}
								else
								{
									showShareResultDlg(2);
								}
							}
						});
					} else {
						// Same bind-then-send flow as the sinaButton branch; the photo is resolved
						// when binding succeeds, not when the button was tapped.
						shareTools.bindQzone(false, new ShareTools.BindCompleteListener() {
							@Override
							public void success() {
								String photoPath = photoInfos.get(currentIndex).image;

								// 添加水印
								photoPath = saveWatermarkedImage(photoPath);
								shareTools.sendToQzone(photoPath, new ShareTools.SendCompletedListener() {
									@Override
									public void result(int state) {
										if (state == 0) {
											MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
											showShareResultDlg(0);
										}
										else
										{
											showShareResultDlg(2);
										}
									}
								});
							}

							@Override
							public void fail() {

							}
						});
					}
				}
			}
			else if(v == qqButton)
			{
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					shareType = 5;
					String photoPath = photoInfos.get(currentIndex).image;

					// 添加水印
					photoPath = saveWatermarkedImage(photoPath);
					shareTools.sendToQQ(photoPath, new ShareTools.SendCompletedListener() {
						@Override
						public void result(int state) {

							if (state == 0) {
								MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
								showShareResultDlg(0);
							}
							else
							{
								showShareResultDlg(2);
							}
						}
					});
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_QQ好友) + "", getResources().getResourceEntryName(R.integer.分享_QQ好友));
				}
			}
			else if (v == instagramButton){
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					shareType = 6;
					// These two sends take no completion callback, so the completion stat is
					// recorded before sending and no result dialog is shown.
					MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
					String photoPath = photoInfos.get(currentIndex).image;
					photoPath = saveWatermarkedImage(photoPath);
					shareTools.sendToInstagram(photoPath);
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_Instagram) + "", getResources().getResourceEntryName(R.integer.分享_Instagram));
				}
			}
			else if (v == twitterButton){
				if(!isNetworkConnected())
					AccountConstant.showBadNetDlg(getContext());
				else {
					MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_分享);
					shareType = 7;
					MyBeautyStat.onShareCompleteByRes(AlbumUtil.getBlogType(shareType), R.string.图片处理_相册选图_照片大图页);
					String photoPath = photoInfos.get(currentIndex).image;
					photoPath = saveWatermarkedImage(photoPath);
					shareTools.sendToTwitter(photoPath,getResources().getString(R.string.viaCamHomme));
					StatService.onEvent(getContext(), getResources().getInteger(R.integer.分享_Twitter) + "", getResources().getResourceEntryName(R.integer.分享_Twitter));
				}
			}
			else if(v == closeButton)
			{
				setSharePanelOpen(false);
			}
		}
	};

	private boolean sharePanelOpen = false;

	/**
	 * Field initializers, including clickListener, run right after super(), so the buttons built
	 * below always get a non-null listener. buildShareLayout must run before bottomPanel is handed
	 * to the slider.
	 */
	public AlbumViewBigPage(Context context, BaseSite site)
	{
		super(context, site);
		this.site = (AlbumViewBigPageSite) site;

		buildShareLayout();

		sliderView = (SliderView) LayoutInflater.from(getContext()).inflate(R.layout.album_view_big_photo_slide, null, false);
		addView(sliderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		contentView = sliderView.findViewById(R.id.slider_view);
		bindViews(contentView);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The panel height is given as a percentage of the 686 design pixels that buildShareLayout
		// also uses for the panel's content height.
		sliderView.addViewToLayout(bottomPanel, 0, params, PercentUtil.HeightPxxToPercent(686));
		sliderView.setSliderListener(new SliderView.SliderListener()
		{
			@Override
			public void onSlide(float percentOpen)
			{
				// sharePanelOpen changes only at the ends, 0 and 1; at values in between it keeps
				// its last value. The sharePanelOpen checks stop a start or end stat from being
				// recorded twice.
				if (percentOpen == 0)
				{
					if (interruptView != null)
					{
						if (interruptView.getVisibility() != View.INVISIBLE)
						{
							interruptView.setVisibility(View.INVISIBLE);
						}
					}

					if (sharePanelOpen)
					{
						StatService.onPageEnd(getContext(),getResources().getResourceEntryName(R.integer.分享页));
					}
					sharePanelOpen = false;
				}

				if (percentOpen == 1)
				{
					if (!sharePanelOpen)
					{
						StatService.onPageStart(getContext(),getResources().getResourceEntryName(R.integer.分享页));
					}
					sharePanelOpen = true;
				}

				// Any opening above 0 makes sure the blur exists and sets the overlay alpha to the
				// fraction open, so a half-open panel gives alpha 0.5.
				if (percentOpen > 0)
				{
					if (interruptView != null)
					{
						captureBlurBackground();

						if (interruptView.getVisibility() != View.VISIBLE)
						{
							interruptView.setVisibility(View.VISIBLE);
						}
						interruptView.setAlpha(percentOpen);
					}
				}
			}
		});

		// Starts the page stats; exitPage records the matching page end when the page is left.
		StatService.onPageStart(getContext(),getResources().getResourceEntryName(R.integer.我的相册浏览页));
		MyBeautyStat.onPageStartByRes(R.string.图片处理_相册选图_照片大图页);
	}

	@Override
	public void onEnter(HashMap<String, Object> params)
	{
		// params may be null or lack keys; then photoIndex stays 0, fromCamera stays true and no
		// enter transition runs.
		if (params != null)
		{
			if (params.containsKey(KEY_PHOTO_INDEX))
			{
				photoIndex = (Integer) params.get(KEY_PHOTO_INDEX);
			}

			if(params.containsKey("key_is_from_camera")) {
				fromCamera = (Boolean) params.get("key_is_from_camera");
			}

			if (params.containsKey("key_transition_options")) {
				transitionOptions = (EasyTransitionOptions) params.get("key_transition_options");
			}
		}

		photoStore = PhotoStoreNew.getInstance(getContext());
		// Loads the local album list, then builds the pager over it; the argument 1 is passed to
		// the store as it stands.
		photoInfos.addAll(photoStore.getLocalAlbumImgs(1));
		initPhotoPager();

		if (transitionOptions != null) {
			// The 250 ms enter animation runs only when the caller passed transition options.
			EasyTransition.enter(contentView, transitionOptions, 250, null, null);
		}
	}

	@Override
	protected void onSlideClosed() {
		exitPage();
	}

	/**
	 * A back press with the panel open only closes the panel; a second one ends the page stats and
	 * leaves through the site.
	 */
	private void exitPage(){
		if (sharePanelOpen){
			setSharePanelOpen(false);
		} else {
			StatService.onPageEnd(getContext(),getResources().getResourceEntryName(R.integer.我的相册浏览页));
			MyBeautyStat.onClickByRes(R.string.照片相册页_照片大图页_退出照片大图页);
			site.onBack(getContext());
		}
	}

	/**
	 * Builds two rows of share buttons and a close button on a dark background. The top row has
	 * weight sum 5 with five buttons of weight 1 each. The bottom row uses fixed widths of one
	 * fifth of the screen, so its three buttons line up under the first three top columns.
	 */
	private void buildShareLayout()
	{
		bottomPanel = new RelativeLayout(getContext());
		bottomPanel.setBackgroundColor(Color.parseColor("#1f1f1f"));
		// Sizes go through PxToDpi_xxhdpi, which takes xxhdpi design pixels; 686 here matches the
		// percentage given to the slider.
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(686));
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LinearLayout linear = new LinearLayout(getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(Color.parseColor("#1f1f1f"));
		bottomPanel.addView(linear, linearParams);
		LinearLayout.LayoutParams p2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p2.setMargins(ShareData.PxToDpi_xxhdpi(45),ShareData.PxToDpi_xxhdpi(46),0,0);
		circleButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_circle,  R.drawable.ic_save_pic_circle);
		circleButton.setLabel(getContext().getString(R.string.Circle));
		circleButton.setTipVisible(false);
		circleButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		circleButton.setOnTouchListener(clickListener);

		momentsButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_weixinfriend,  R.drawable.ic_save_pic_weixinfriend);
		momentsButton.setLabel(getContext().getString(R.string.Moments));
		momentsButton.setTipVisible(false);
		momentsButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		momentsButton.setOnTouchListener(clickListener);

		wechatButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_weixin,  R.drawable.ic_save_pic_weixin);
		wechatButton.setLabel(getContext().getString(R.string.Wechat));
		wechatButton.setTipVisible(false);
		wechatButton.setOnTouchListener(clickListener);
		wechatButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));

		sinaButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_sina,  R.drawable.ic_save_pic_sina);
		sinaButton.setLabel(getContext().getString(R.string.Sina));
		sinaButton.setTipVisible(false);
		sinaButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		sinaButton.setOnTouchListener(clickListener);

		qzoneButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_qqzone,  R.drawable.ic_save_pic_qqzone);
		qzoneButton.setLabel(getContext().getString(R.string.QQZone));
		qzoneButton.setTipVisible(false);
		qzoneButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		qzoneButton.setOnTouchListener(clickListener);

		LinearLayout topShareRow = new LinearLayout(getContext());
		topShareRow.setId(R.id.share_linear_btns);
		topShareRow.setWeightSum(5);

		LinearLayout.LayoutParams topShareRowParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		topShareRowParams.setMargins(0,ShareData.PxToDpi_xxhdpi(100),0,0);
		topShareRowParams.gravity= Gravity.CENTER_HORIZONTAL;
		linear.addView(topShareRow,topShareRowParams);

		LinearLayout.LayoutParams topShareButtonParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		topShareButtonParams.weight=1;
		topShareRow.setOrientation(LinearLayout.HORIZONTAL);
		topShareRow.addView(circleButton,topShareButtonParams);
		topShareRow.addView(momentsButton,topShareButtonParams);
		topShareRow.addView(wechatButton,topShareButtonParams);
		topShareRow.addView(sinaButton,topShareButtonParams);
		topShareRow.addView(qzoneButton,topShareButtonParams);

		qqButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_qq,  R.drawable.ic_save_pic_qq);
		qqButton.setLabel(getContext().getString(R.string.QQ));
		qqButton.setTipVisible(false);
		qqButton.setOnTouchListener(clickListener);


		instagramButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_instagram,  R.drawable.ic_save_pic_instagram);
		instagramButton.setLabel(getContext().getString(R.string.Instagram));
		instagramButton.setTipVisible(false);
		instagramButton.setOnTouchListener(clickListener);

		twitterButton = new MyButtons(getContext(),  R.drawable.ic_save_pic_twitter,  R.drawable.ic_save_pic_twitter);
		twitterButton.setLabel(getContext().getString(R.string.Twitter));
		twitterButton.setTipVisible(false);
		twitterButton.setOnTouchListener(clickListener);


		LinearLayout bottomShareRow = new LinearLayout(getContext());
		bottomShareRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams bottomShareRowParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomShareRowParams.setMargins(0,ShareData.PxToDpi_xxhdpi(50),0,0);

		linear.addView(bottomShareRow,bottomShareRowParams);

		// With a 1080 px wide screen, each bottom button is 216 px wide, and the three together
		// fill 648 px from the left.
		LinearLayout.LayoutParams bottomShareButtonParams=new LinearLayout.LayoutParams(ShareData.m_screenWidth/5, LinearLayout.LayoutParams.WRAP_CONTENT);
		//bottom
		bottomShareRow.addView(qqButton,bottomShareButtonParams);
		bottomShareRow.addView(instagramButton,bottomShareButtonParams);
		bottomShareRow.addView(twitterButton,bottomShareButtonParams);

		closeButton = new ImageView(getContext());
		closeButton.setImageResource(R.drawable.ic_share_close);
		closeButton.setOnTouchListener(clickListener);
		LinearLayout.LayoutParams closeButtonParams=new LinearLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(300), ShareData.PxToDpi_xxhdpi(117));
		closeButtonParams.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		linear.addView(closeButton,closeButtonParams);

		FrameLayout.LayoutParams paramsp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(1010));
		paramsp.gravity = Gravity.TOP;

	}

	private boolean isNetworkConnected()
	{
		return NetWorkUtils.isNetworkConnected(getContext());
	}

	/**
	 * Snapshots this page with AlbumUtil.captureWithView and darkens it with a 70% black tint
	 * through filter.fakeGlass. glassCaptured is set whenever a snapshot exists, even if filtering
	 * returned null, so a failed filter isn't retried until the page changes.
	 */
	private void captureBlurBackground()
	{
		if (!glassCaptured)
		{
			Bitmap blurInput = AlbumUtil.captureWithView(this);
			if (blurInput != null)
			{
				Bitmap output = filter.fakeGlass(blurInput, ResCompat.getColor(getContext(), R.color.black_70));
				if (output != null)
				{
					interruptView.setImageBitmap(output);

					// The old bitmap is recycled only after the overlay has been given the new
					// one, so the view never draws a recycled bitmap.
					if (blurBitmap != null && !blurBitmap.isRecycled())
					{
						blurBitmap.recycle();
						blurBitmap = null;
					}

					blurBitmap = output;
				}

				glassCaptured = true;
			}
		}
	}

	/**
	 * Captures the blur before animating so the overlay has an image once it shows. A call that
	 * doesn't change the state does nothing beyond that.
	 */
	private void setSharePanelOpen(boolean open)
	{
		captureBlurBackground();

		if (open != sharePanelOpen)
		{
			if (open)
			{
				sliderView.setSliderOpenOrNot(true, 300);
				StatService.onPageStart(getContext(),getResources().getResourceEntryName(R.integer.分享页));
			}
			else
			{
				sliderView.setSliderOpenOrNot(false, 300);
				StatService.onPageEnd(getContext(),getResources().getResourceEntryName(R.integer.分享页));
			}

			// Set right away, so the slide callbacks that arrive at 1 or 0 see the new state and
			// skip their page start or end stat.
			sharePanelOpen = open;
		}
	}

	/**
	 * Writes the watermarked copy as "<editFolder>/<currentTimeMillis>.jpg" at quality 100 and
	 * returns that path. If no watermark bitmap is produced, the original path is shared
	 * unchanged. These copies live in the folder cleared in onPageClose.
	 */
	private String saveWatermarkedImage(String path)
	{
		// If AlbumUtil returns no watermark bitmap, the method returns the original path without
		// writing a file.
		Bitmap waterMarkBtp = AlbumUtil.getWaterMarkBtpById(getContext(), path, null);
		String tmpSaveFilePath = FolderPath.getEditFolderPath() + File.separator + System.currentTimeMillis() + ".jpg";
		if(waterMarkBtp != null) {
			return Utils.SaveImg(getContext(), waterMarkBtp, tmpSaveFilePath, 100, false);
		}
		else
		{
			return path;
		}
	}

	@Override
	public boolean onPageResult(int requestCode, int resultCode, Intent data)
	{
		// Share and bind flows that start another activity get their results through shareTools
		// before the base page handles them.
		shareTools.onActivityResult(requestCode, resultCode, data);
		return super.onPageResult(requestCode, resultCode, data);
	}

	/**
	 * Result 2 shows dialog 4 and any other value shows dialog 3; the getContext() cast assumes an
	 * Activity context.
	 */
	private void showShareResultDlg(int result) {
		Activity activity = (Activity)getContext();
		shareType = -1;
		if (result == 2) {
			FakeGlassDlg.getInstance(activity, 4).show();
		}
		else {
			FakeGlassDlg.getInstance(activity, 3).show();
		}
	}

	@Override
	public void onBack()
	{
		exitPage();
	}

	private void bindViews(View root)
	{
		topBar = (RelativeLayout) root.findViewById(R.id.rl_top);
		backButton = (ImageView) root.findViewById(R.id.iv_back);
		backButton.setOnTouchListener(clickListener);
		shareButton = (ImageView) root.findViewById(R.id.iv_share);
		shareButton.setOnTouchListener(clickListener);

		// On notched screens the top bar is pushed down by the status bar height; the cast needs
		// topBar's layout params to be AutoRelativeLayout.LayoutParams.
		if (ShareData.m_HasNotch) {
			AutoRelativeLayout.LayoutParams layoutParams = (AutoRelativeLayout.LayoutParams) topBar.getLayoutParams();
			layoutParams.topMargin = ShareData.GetStatusBarHeight2((Activity) getContext());
			topBar.setLayoutParams(layoutParams);
		}

		deleteButton = (ImageView) root.findViewById(R.id.iv_album_delete);
		deleteButton.setOnTouchListener(clickListener);
		decorateButton = (ImageView) root.findViewById(R.id.iv_album_decorate);
		decorateButton.setOnTouchListener(clickListener);
		downloadButton = (ImageView) root.findViewById(R.id.iv_album_download);
		downloadButton.setOnTouchListener(clickListener);

		photoPager = (ViewPager) root.findViewById(R.id.vp_photo);

		interruptView = (ImageView) root.findViewById(R.id.iv_interrupt);
		// The overlay uses a plain click listener through this page's onClick, unlike the buttons,
		// which use the touch-based listener.
		interruptView.setOnClickListener(this);
	}

	@Override
	public void onPageClose(){
		// Deletes the folder where saveWatermarkedImage writes its timestamped copies.
		super.onPageClose();
		
		// 删除水印缓存
		FileUtil.deleteSDFile(FolderPath.getEditFolderPath(), false);
	}

	@Override
	public void onPageResume()
	{
		super.onPageResume();
		// If the current photo's file no longer exists on disk, it is dropped from the database
		// and the store and the page is left. Closing the panel first clears sharePanelOpen, so
		// the exitPage that follows really leaves instead of just closing the panel.
		final String path = photoInfos.get(currentIndex).image;
		if (!TextUtils.isEmpty(path))
		{
			File file = new File(path);
			if(!file.exists()) {
				List<ImageStore.ImageInfo> list = new ArrayList<>();
				list.add(photoInfos.get(currentIndex));
				AlbumDBUtil.deleteDefaultMyAlbumList(getContext(), list);
				photoStore.removeLocalAlbum(photoInfos.get(currentIndex));
				if (sharePanelOpen)
				{
					setSharePanelOpen(false);
					exitPage();
				} else {
					exitPage();
				}
			}

		}
	}

	private ManDialog.OnDialogItemClick dialogListener = new ManDialog.OnDialogItemClick()
	{
		@Override
		public void onConfirm(ManDialog dialog)
		{
			// Removes the photo from the database and the store, then from photoInfos. The
			// adapter's count is checked only after that removal: if it reports 0 the page exits,
			// otherwise the page is removed from the adapter and it is refreshed.
			List<ImageStore.ImageInfo> list = new ArrayList<>();

			list.add(photoInfos.get(currentIndex));
			AlbumDBUtil.deleteDefaultMyAlbumList(getContext(), list);
			photoStore.removeLocalAlbum(photoInfos.get(currentIndex));
			dataChanged = true;
			photoInfos.remove(currentIndex);
			if (pagerAdapter.getCount() == 0)
			{
				exitPage();
			}
			else
			{
				pagerAdapter.removePage(currentIndex);
				pagerAdapter.notifyDataSetChanged();
			}



		}

		@Override
		public void onCancel(ManDialog dialog)
		{

		}
	};

	private void initPhotoPager()
	{
		// shareTools is created only here, so share clicks and onPageResult depend on
		// onEnter having run.
		shareTools = new ShareTools(getContext());

		// Zoom state changes are passed to the slider through setUIEnable using isCanDrag.
		ZoomImageView.ZoomListener listener = new ZoomImageView.ZoomListener()
		{
			@Override
			public void onTap()
			{
			}

			@Override
			public void onZoomStateChanged(boolean isCanDrag)
			{
				if (sliderView != null)
				{
					sliderView.setUIEnable(isCanDrag);
				}
			}
		};

		pagerAdapter = new ListPhotoPagerAdapter(getContext(), photoInfos, photoPager, listener);
		photoPager.setAdapter(pagerAdapter);
		// The listener is added after this call, so the jump to the start page doesn't go through
		// onPageSelected.
		photoPager.setCurrentItem(photoIndex);
		photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// During a drag, position is the leftmost visible page, so currentIndex can point
				// at either of two half-shown photos.
				currentIndex = position;

			}
			@Override
			public void onPageSelected(int position)
			{
				photoPager.setCurrentItem(position);
				currentIndex = position;
				// A new page clears the captured blur, so the next time the panel opens it
				// snapshots this photo instead of the last one.
				glassCaptured = false;
				// Sliding is turned off while the selected photo is zoomed and back on when it
				// isn't.
				if (!pagerAdapter.isCurrentPicBeingScale(position))
					sliderView.setUIEnable(true);
				else
				{
					sliderView.setUIEnable(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Tapping the blurred overlay closes the share panel the same way the close button does.
		if (v == interruptView)
		{
			setSharePanelOpen(false);
		}
	}
}
