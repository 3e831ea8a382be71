/*
 * Shows a full-screen album page with two swipeable tabs: a system album with a folder picker, and
 * a user album that supports multi-select. onEnter inflates either the album layout or a
 * permission layout, based on PhotoStoreNew.getAlbumPermission, and initViews wires that layout's
 * buttons. On the album path, initAlbumViews then builds both album views, the folder adapter and
 * the load-complete listener. mMode (normal, folder list open, selecting) decides what onBack, the
 * tab taps and top-bar hiding do, and currentTab, mirrored into PhotoStore.s_lastShowTab, picks
 * which album view gets scroll and selection calls. onPageClose tears this down and ends the stat
 * page started in the constructor.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.account.SlideClosePage;
import com.elnenor.album.adapter.PhotoDirectoryAdapter;
import com.elnenor.album.customview.FolderInfoNew;
import com.elnenor.album.customview.MyViewPager;
import com.elnenor.album.customview.PhotoPagerAdapter;
import com.elnenor.album.customview.PhotoStore;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.customview.TabIndicator;
import com.elnenor.album.site.AlbumPageSite;
import com.elnenor.album.ui.MyAlbumView;
import com.elnenor.album.ui.SystemAlbumView;
import com.elnenor.camera21.R;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.OnManTouchListener;
import com.elnenor.utils.PercentUtil;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for the views given setOnClickListener and as the folder-choice listener
 * of PhotoDirectoryAdapter; buttons given touchListener are handled in its onActionUp instead.
 */
public class AlbumPage extends SlideClosePage implements View.OnClickListener, PhotoDirectoryAdapter.PhotoDirListener {
    /**
     * Values of mMode: MODE_FOLDER means the folder list is open and MODE_SELECT means myAlbumView
     * is in multi-select; onBack leaves either of these before it exits the page.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FOLDER = 1;
    public static final int MODE_SELECT = 2;

    public static final int SPAN_COUNT = 3;

    public static final String KEY_IS_FROM_CAMERA = "key_is_from_camera";

    private AlbumPageSite site;

    /**
     * 授权界面
     */
    private ImageView authBackButton, authCameraButton;

    /**
     * Both come from the onEnter params and are handed to both album views through setPKData; when
     * either is set, the select button stays hidden for album source 2.
     */
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkData;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean activityDetail;
    /*-------------------------顶部文件夹栏（包含返回、相机、选取按钮）-------------*/
    /** 正常状态（不在编辑模式）top    */
    private View normalTopBar;
    /** 编辑模式    */
    private View selectTopBar;
    private FrameLayout backButton;
    private ImageView cameraButton;
    private TextView selectButton, cancelButton;
    private TextView selectAllButton;
    /*-------------------------viewpager-------------*/
    private MyViewPager viewPager;
    /*-------------------------文件夹列表显示区域-------------*/
    private RecyclerView folderRecyclerView;
    /*-------------------------底部导航栏  文件夹名称-------------*/
    private FrameLayout folderTab, myAlbumTab;
    private TextView folderNameText, myAlbumText;
    /**
     * Index matches the ViewPager page index (0 system album, shown with the current folder name;
     * 1 my album), so selectTab can recolor by position.
     */
    private TextView[] tabTextViews = new TextView[2];
    /*-------------------------数据源和data-------------*/
    private List<ImageStore.FolderInfo> folderInfos = new ArrayList<>();
    private ImageStore.FolderInfo folderInfo = new ImageStore.FolderInfo();
    private List<ImageStore.ImageInfo> imageInfos = new ArrayList<>();
    /*-------------------------当前模式和状态-------------*/
    public int mMode;
    /**
     * Records the target state and is flipped before the slide starts, so a second scroll callback
     * in the same direction does nothing.
     */
    private boolean topBarVisible = true;
    private boolean animating = false;//判断top bar动画是否还在进行
    /*-------------------------相册页面combine-------------*/
    private SystemAlbumView systemAlbumView;
    private MyAlbumView myAlbumView;
    private List<View> pageViews;
    /**
     * Starts at 0 and indexes tabTextViews, so it must stay 0 or 1.
     */
    private int currentTab;
    /**
     * Set by albumDelegate.onSystemAlbumDataChange and cleared in selectTab after the system album
     * and folder list are refreshed.
     */
    private boolean albumDataChanged = false; //系统相册数据有变化，切回相机胶卷时需要刷新

    private View rootView;
    /*-------------------------download-------------*/
    private ImageView deleteButton, decorateButton, downloadButton;
    private PhotoDirectoryAdapter photoDirectoryAdapter;
    /**
     * The default is replaced by the result of systemAlbumView.init(); it picks which folder list
     * PhotoStoreNew returns and which list loadCompleteListener passes to the adapter.
     */
    private int folderType = 1;

    /**
     * Callbacks shared by both album views; nulled in onPageClose.
     */
    private AlbumPageForSlide.AlbumPageDelegate albumDelegate = new AlbumPageForSlide.AlbumPageDelegate() {

        @Override
        public void setIsCanSlideClose(int position, boolean isCanSlideClose) {

        }

        @Override
        public void selectFinish() {
            exitSelectMode();
        }

        @Override
        public void onSystemAlbumDataChange() {
            albumDataChanged = true;
        }

        @Override
        public void isCanShowTopBar(boolean isScrollTop) {
            // Top-bar hiding only runs in normal mode. Example: the user scrolls down (isScrollTop
            // false) while the bar is shown, so the slide-out starts and topBarVisible turns
            // false. Later calls are ignored until onAnimationEnd clears animating, and a slide-in
            // starts only once the list is back at the top.
            if (mMode == MODE_NORMAL)//normal
            {
                if (!animating) {
                    if (isScrollTop && !topBarVisible) {
                        animating = true;
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_in_top);
                        animation.setAnimationListener(animationListener);
                        topBarVisible = true;
                        topLayout.setVisibility(View.VISIBLE);
                        topLayout.startAnimation(animation);
                    } else if (!isScrollTop && topBarVisible) {
                        animating = true;
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_out_top);
                        animation.setAnimationListener(animationListener);
                        topBarVisible = false;
                        topLayout.setVisibility(View.GONE);
                        topLayout.startAnimation(animation);
                    }
                }
            }
        }

        @Override
        public void onSelectNum(boolean isChooseAll) {
            // Relabels the select-all button only while it is shown; true means everything is
            // selected, so the label offers to deselect.
            if (selectAllButton != null && selectAllButton.getVisibility() == View.VISIBLE) {
                if (isChooseAll)
                    selectAllButton.setText(getContext().getString(R.string.notChooseAll));
                else {
                    selectAllButton.setText(getContext().getString(R.string.chooseAll));
                }
            }
        }

        @Override
        public int getCurrentTabPosition() {
            return currentTab;
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing animating here is what lets the next isCanShowTopBar call start another
            // slide.
            topLayout.clearAnimation();
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While swiping between the pages, position is 0 and the offset runs from 0 to 1,
            // which maps directly to indicator progress (0 is tab 0, 1 is tab 1, as set in
            // initAlbumViews). Once settled on page 1, the callback reports position 1 with offset
            // 0, which would reset the indicator to tab 0, so that case is skipped.
            if (!(position == 1 && positionOffset == 0f)) tabIndicator.setProgress(positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View topLayout, folderBackground, folderListLayout, bottomNormalBar, decorateBar;
    private TextView selectCountText;
    private ImageView upDownArrow;
    private TabIndicator tabIndicator;


    /**
     * site is kept for navigation calls and for getAlbumFromWhere, which drives select-button
     * visibility.
     */
    public AlbumPage(Context context, AlbumPageSite site) {
        super(context, site);
        this.site = site;
        // This start is paired with onPageEnd in onPageClose, which runs whether or not permission was
        // granted.
        StatService.onPageStart(getContext(), getResources().getResourceEntryName(R.integer.相册页));
    }

    /**
     * Acts on finger up; onClick has empty branches for these same buttons, so they are not
     * handled twice.
     */
    private OnManTouchListener touchListener = new OnManTouchListener() {
        @Override
        public void onActionDown(View v, MotionEvent event) {

        }

        @Override
        public void onActionMove(View v, MotionEvent event) {

        }

        @Override
        public void onActionUp(View v, MotionEvent event) {
            // Back buttons from both layouts exit the album; camera buttons from both layouts log
            // stats and open the camera page with null params.
            switch (v.getId()) {
                case R.id.iv_album_back:
                case R.id.iv_album_autho_back:
                    exitAlbum();
                    break;
                case R.id.iv_album_camera:
                case R.id.iv_album_autho_camera:
                    // The event id is the integer resource's value as a string, and the label is
                    // that resource's entry name.
                    StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.相册_相机)), getResources().getResourceEntryName(R.integer.相册_相机));
                    site.onAlbum2CameraPage(getContext(), null);
                    MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_拍摄照片);
                    break;
                case R.id.tv_album_select://“选择”按钮
                    enterSelectMode();
                    break;
                case R.id.tv_album_select_all://“全选”按钮
                    // This button's label is changed only through albumDelegate.onSelectNum.
                    if (myAlbumView != null) {
                        myAlbumView.isSelectAllPhotos();
                    }
                    break;
                case R.id.tv_album_cancel://“取消”按钮
                    exitSelectMode();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onActionOnCancel(View v, MotionEvent event) {
        }

        @Override
        public void onActionClick(View v, MotionEvent event) {

        }
    };

    /**
     * havePermission must match the inflated layout: the album branch looks up the album views,
     * and the else branch only wires the back and camera buttons of the permission layout.
     */
    private void initViews(View view, boolean havePermission) {
        if (havePermission) {
            topLayout = view.findViewById(R.id.ll_top_layout);
            topLayout.setBackgroundColor(0xff000000);
            //刘海屏下为状态栏留出空间
            if (ShareData.m_HasNotch) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                topLayout.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()) - PercentUtil.HeightPxxToPercent2(20), 0, 0);
            }
            normalTopBar = view.findViewById(R.id.rl_normal_top_bar);
            normalTopBar.setOnClickListener(this);
            backButton = (FrameLayout) normalTopBar.findViewById(R.id.iv_album_back);
            backButton.setOnTouchListener(touchListener);
            cameraButton = (ImageView) normalTopBar.findViewById(R.id.iv_album_camera);
            // Hidden here and not shown anywhere else in this class.
            cameraButton.setVisibility(View.GONE);
            selectButton = (TextView) normalTopBar.findViewById(R.id.tv_album_select);
            selectButton.setOnTouchListener(touchListener);
            int from = site.getAlbumFromWhere();
            // Values 1 and 4 always hide the select button. Value 2 hides it only when activity or
            // pk data is present, so onEnter must assign those before initViews runs.
            if (from == 1) {
                selectButton.setVisibility(View.GONE);
            }
            if (from == 2) {
                if (pkData != null || activityDetail != null) {
                    selectButton.setVisibility(View.GONE);
                }
            }
            if (from == 4) {
                selectButton.setVisibility(View.GONE);
            }

            selectTopBar = view.findViewById(R.id.rl_select_top_bar);
            cancelButton = (TextView) selectTopBar.findViewById(R.id.tv_album_cancel);
            cancelButton.setOnTouchListener(touchListener);
            selectCountText = (TextView) selectTopBar.findViewById(R.id.tv_album_select_count);
            selectAllButton = (TextView) selectTopBar.findViewById(R.id.tv_album_select_all);
            selectAllButton.setOnTouchListener(touchListener);

            viewPager = (MyViewPager) view.findViewById(R.id.view_pager);
            folderBackground = view.findViewById(R.id.fl_background);
            folderBackground.setOnClickListener(this);
            folderListLayout = view.findViewById(R.id.fl_folder_list);
            folderRecyclerView = (RecyclerView) folderListLayout.findViewById(R.id.rv_folder_list);
            //底部导航栏
            bottomNormalBar = view.findViewById(R.id.ll_bottom_normal);//底部导航栏，显示我的相册和相机胶卷按钮，显示文件夹目录按钮
            folderTab = (FrameLayout) bottomNormalBar.findViewById(R.id.fl_folder);
            folderTab.setOnClickListener(this);
            //文件夹名称，点击弹出文件夹排。
            folderNameText = (TextView) bottomNormalBar.findViewById(R.id.tv_folder_name);
            tabTextViews[0] = folderNameText;
            //展示相册目录箭头
            upDownArrow = (ImageView) bottomNormalBar.findViewById(R.id.iv_up_down);
            myAlbumTab = (FrameLayout) bottomNormalBar.findViewById(R.id.fl_my_album);
            myAlbumTab.setOnClickListener(this);
            myAlbumText = (TextView) bottomNormalBar.findViewById(R.id.tv_my_album);
            tabTextViews[1] = myAlbumText;
            tabIndicator = (TabIndicator) bottomNormalBar.findViewById(R.id.indicator);

            decorateBar = view.findViewById(R.id.rl_bottom_decorate);
            deleteButton = (ImageView) decorateBar.findViewById(R.id.iv_album_delete);
            decorateButton = (ImageView) decorateBar.findViewById(R.id.iv_album_decorate);
            downloadButton = (ImageView) decorateBar.findViewById(R.id.iv_album_download);
            // Must run after all the lookups above, because it uses folderRecyclerView,
            // tabIndicator, selectCountText, the decorate buttons and selectButton.
            initAlbumViews();

        } else {
            authBackButton = (ImageView) view.findViewById(R.id.iv_album_autho_back);
            authBackButton.setOnTouchListener(touchListener);
            authCameraButton = (ImageView) view.findViewById(R.id.iv_album_autho_camera);
            authCameraButton.setOnTouchListener(touchListener);
        }
    }

    /**
     * Runs only on the permission path; it builds the folder list, both album pages and the pager,
     * then restores the last shown tab.
     */
    private void initAlbumViews() {

        folderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        folderRecyclerView.setHasFixedSize(true);
        // Shared instance, assigned before systemAlbumView.setPhotoStore and the listener
        // registration below both use it.
        photoStore = PhotoStoreNew.getInstance(getContext());

        // Each folder row gets 36 px left and top insets, converted from the xxhdpi scale by
        // ShareData.
        folderRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = ShareData.PxToDpi_xxhdpi(36);
                outRect.top = ShareData.PxToDpi_xxhdpi(36);
            }
        });


        systemAlbumView = new SystemAlbumView(getContext(), site);
        systemAlbumView.setPhotoStore(photoStore);
        systemAlbumView.setAlbumDelegate(albumDelegate);
        systemAlbumView.setPKData(activityDetail, pkData);
        folderType = systemAlbumView.init();

        //相册选择目录菜单
        photoDirectoryAdapter = new PhotoDirectoryAdapter(PhotoStoreNew.getInstance(getContext()).getFolderInfos(folderType));
        photoDirectoryAdapter.setChooseListener(this);
        folderRecyclerView.setAdapter(photoDirectoryAdapter);
        // This is added only after the adapter is set, because the callback calls updateList on
        // it. It is removed again in onPageClose.
        photoStore.addLoadCompleteListener(loadCompleteListener);

        myAlbumView = new MyAlbumView(getContext(), site, selectCountText);
        myAlbumView.initDecorateBottom(deleteButton, decorateButton, downloadButton, selectButton);
        myAlbumView.setAlbumDelegate(albumDelegate);
        // Same call as in showNormalBottomBar, so the decorate buttons start in the state they
        // return to after select mode ends.
        myAlbumView.initIvStatus(false, 0.2f);
        myAlbumView.setPKData(activityDetail, pkData);
        myAlbumView.init();

        // Insertion order fixes the page indices: 0 system album, 1 my album, matching
        // tabTextViews and currentTab.
        pageViews = new ArrayList<>();
        pageViews.add(systemAlbumView);
        pageViews.add(myAlbumView);
        viewPager.setAdapter(new PhotoPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(pageChangeListener);

        // PhotoStore.s_lastShowTab is static, so a newly opened page resumes the tab last shown.
        // The indicator is set directly here; for tab 1 it gets progress 1 and myAlbumView scrolls
        // back to the saved position and offset.
        viewPager.setCurrentItem(PhotoStore.s_lastShowTab);
        if (PhotoStore.s_lastShowTab == 0) {
            tabIndicator.setProgress(0.0f);
        } else {
            tabIndicator.setProgress(1.0f);
            myAlbumView.scrollToSpecificPosition(PhotoStore.s_lastShowPosition, PhotoStore.s_lastShowOffset);
        }
    }

    /**
     * 显示文件目录列表
     */
    private void expandFolderList() {
        mMode = MODE_FOLDER;
        upDownArrow.setImageResource(R.drawable.ic_album_arrow_donw);
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_in_bottom);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                folderBackground.setVisibility(View.VISIBLE);
                folderListLayout.setVisibility(View.VISIBLE);

                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(200);
                folderBackground.startAnimation(alphaAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the listener once the slide-in finishes.
                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        folderListLayout.startAnimation(slideIn);
    }

    /**
     * Mode returns to normal at once, so taps during the animation already see normal mode. The
     * views are hidden only when the slide-out ends, so the list stays drawn while it slides away.
     */
    private void collapseFolderList() {
        mMode = MODE_NORMAL;
        upDownArrow.setImageResource(R.drawable.ic_album_arrow_up);
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.cloudalbum_slide_out_bottom);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(200);
                folderBackground.startAnimation(alphaAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                folderBackground.setVisibility(View.GONE);
                folderListLayout.setVisibility(View.GONE);

                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        folderListLayout.startAnimation(slideOut);
    }

    /**
     * Paging is disabled, so selection stays on myAlbumView, and the select top bar and decorate
     * bar replace the normal bars.
     */
    private void enterSelectMode() {
        mMode = MODE_SELECT;
        viewPager.setScroll(false);
        myAlbumView.beginSelect();
        normalTopBar.setVisibility(View.GONE);
        selectTopBar.setVisibility(View.VISIBLE);
        showDecorateBar();
    }

    private void showDecorateBar() {
        bottomNormalBar.setVisibility(View.GONE);
        decorateBar.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the tab bar and resets the decorate buttons to their initial state.
     */
    private void showNormalBottomBar() {
        bottomNormalBar.setVisibility(View.VISIBLE);
        decorateBar.setVisibility(View.GONE);
        myAlbumView.initIvStatus(false, 0.2f);
    }

    /**
     * Undoes enterSelectMode and resets the count text to 0 through the hasChosen format. It is
     * also reached from albumDelegate.selectFinish, the cancel button, onBack and onPageClose.
     */
    private void exitSelectMode() {
        mMode = MODE_NORMAL;
        normalTopBar.setVisibility(View.VISIBLE);
        selectTopBar.setVisibility(View.GONE);
        myAlbumView.existSelect();
        viewPager.setScroll(true);
        selectCountText.setText(getContext().getString(R.string.hasChosen, "0"));
        showNormalBottomBar();
    }



    private PhotoStoreNew photoStore;
    /*-------------------------三个回调-------------*/
    private PhotoStoreNew.ILoadComplete loadCompleteListener = new PhotoStoreNew.ILoadComplete() {

        @Override
        public void onCompleted(final List<FolderInfoNew> mFoldersInfo, final List<FolderInfoNew> mImagesFolderInfo, final List<FolderInfoNew> mVideosFolderInfo) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null checks matter because onPageClose nulls both views.
                    if (systemAlbumView != null)
                        systemAlbumView.setImgData();
                    if (myAlbumView != null)
                        myAlbumView.updateImgList();
                    if (folderType == 0) {
                        photoDirectoryAdapter.updateList(mFoldersInfo);
                    } else if (folderType == 1) {
                        photoDirectoryAdapter.updateList(mVideosFolderInfo);
                    } else if (folderType == 2) {
                        photoDirectoryAdapter.updateList(mImagesFolderInfo);
                    }
                }
            });
        }
    };

    /**
     * 切换相册后，变更界面显示
     */
    private void selectTab(int position) {
        if (currentTab != position) {
            /*--------------------切换对应的Tab状态-----------------------*/
            tabTextViews[currentTab].setTextColor(0xffaaaaaa);
            tabTextViews[position].setTextColor(0xffffffff);
            currentTab = position;
            PhotoStore.s_lastShowTab = currentTab;
            if (position == 1)//MyAlbum
            {
                updateSelectButton();
                MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_切换我的相册页);
                MyBeautyStat.onPageStartByRes(R.string.图片处理_相册选图_我的相册页);
            } else if (position == 0)//SystemAlbum
            {
                // The select button never shows on tab 0; switching to tab 1 calls
                // updateSelectButton, which may show it again.
                selectButton.setVisibility(View.GONE);
                // Applies system album changes reported while tab 1 was shown, then clears the
                // flag so the refresh happens once.
                if (albumDataChanged) {
                    systemAlbumView.notifyDataChange();
                    photoDirectoryAdapter.notifyDataSetChanged();
                    albumDataChanged = false;
                }
                MyBeautyStat.onPageStartByRes(R.string.图片处理_相册选图_相机胶卷页);
            }
            boolean canShow = isScrollToTop();//选择相册之后，可能所选择的相册的滚动位置在顶部了，年前隐藏的top bar也应该显示出来
            // This only shows the bar, without animation; hiding is left to isCanShowTopBar.
            if (canShow && !topBarVisible) {
                topBarVisible = true;
                topLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 我的相册有图片时显示“选择”按钮
     */
    private void updateSelectButton() {
        // Acts only for album source 2 with no activity or pk data; other sources keep their
        // current visibility. Example: on tab 1 with a non-empty local album and 5 items in
        // myAlbumView, the button is shown; with an empty local album it is hidden.
        if (site.getAlbumFromWhere() == 2 && activityDetail == null && pkData == null) {
            if (!PhotoStoreNew.mIsLocalAlbumEmpty) {
                switch (currentTab) {
                    case 1:
                        if (myAlbumView != null && myAlbumView.getListSize() > 0)
                            selectButton.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                selectButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when the current album view is null, so selectTab then leaves a hidden top bar
     * hidden.
     */
    public boolean isScrollToTop() {
        switch (currentTab) {
            case 0:
                if (systemAlbumView != null)
                    return systemAlbumView.isScrollToTop();
                break;
            case 1:
                if (myAlbumView != null)
                    return myAlbumView.isScrollToTop();
                break;
        }
        return false;
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey("activity_data")) {
                activityDetail = (SpecialDetailBean.DataBean.ResultBean.DetailBean) params.get("activity_data");
            }
            if (params.containsKey("pk_data")) {
                pkData = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) params.get("pk_data");
            }
        }

        int layoutId = PhotoStoreNew.getAlbumPermission()
                ? R.layout.page_album
                : R.layout.album_authority_not_open;
        // Inflated without a parent and added with MATCH_PARENT params; rootView is kept so
        // onPageClose can remove it.
        View rootView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        this.rootView = rootView;
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initViews(rootView, PhotoStoreNew.getAlbumPermission());
    }

    /**
     * Exits directly, unlike onBack, which first closes the folder list or select mode.
     */
    @Override
    protected void onSlideClosed() {
        exitAlbum();//这里不是onBack()
    }

    @Override
    public void onBack() {
        // Back first closes the folder list, then leaves select mode, and only exits the album
        // when in normal mode.
        if (mMode == MODE_FOLDER) {
            collapseFolderList();
        } else if (mMode == MODE_SELECT) {
            exitSelectMode();
        } else {
            exitAlbum();
        }
    }

    /**
     * Logs the back event plus a stat for the tab being left, then hands navigation to
     * site.onAlbumBack.
     */
    private void exitAlbum() {
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.相册_返回)), getResources().getResourceEntryName(R.integer.相册_返回));
        if (currentTab == 1) {
            MyBeautyStat.onClickByRes(R.string.照片相册页_我的相册页_退出我的相册页);
        } else if (currentTab == 0) {
            MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_退出照片相册);
        }
        site.onAlbumBack(getContext(), null);
    }

    @Override
    public void onNotify(int siteID, HashMap<String, Object> params) {

    }

    /**
     * Re-syncs the indicator to the saved tab; tabIndicator is null when the permission layout was
     * inflated.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        if (tabIndicator != null) {
            if (PhotoStore.s_lastShowTab == 0) {
                tabIndicator.setProgress(0.0f);
            } else {
                tabIndicator.setProgress(1.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While my album is still scrolling, a tap only stops the scroll. Otherwise, in normal
        // mode the tap opens the folder list on tab 0 or switches to tab 0 from tab 1; in folder
        // mode it closes the list; in select mode it does nothing.
        if (v == folderTab) {
            if (currentTab == 1 && myAlbumView != null && myAlbumView.isScrolling()) {
                myAlbumView.stopScrolling();
                return;
            }

            if (mMode == MODE_NORMAL) {
                if (currentTab == 0) {
                    expandFolderList();
                } else if (currentTab == 1) {
                    viewPager.setCurrentItem(0);
                }
            } else if (mMode == MODE_FOLDER) {
                collapseFolderList();
            }
        } else if (v == backButton || v == authBackButton || v == cameraButton || v == authCameraButton) {
            // 由touchListener处理
        } else if (v == folderBackground) {
            collapseFolderList();
        } else if (v == myAlbumTab) {

            // Mirrors the folder tab: it stops a scrolling system album first, then switches to
            // tab 1 in normal mode or closes the folder list in folder mode.
            if (currentTab == 0 && systemAlbumView != null && systemAlbumView.isScrolling()) {
                systemAlbumView.stopScrolling();
                return;
            }
            if (mMode == MODE_NORMAL) {
                viewPager.setCurrentItem(1);
            } else if (mMode == MODE_FOLDER) {
                collapseFolderList();
            }
        } else if (v == selectButton || v == cancelButton) {
            // 由touchListener处理
        } else if (v == normalTopBar) {
            if (currentTab == 0) {
                if (systemAlbumView != null)
                    systemAlbumView.scrollToTop();
            } else if (currentTab == 1) {
                if (myAlbumView != null)
                    myAlbumView.scrollToTop();
            }

        }
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        if (myAlbumView != null) {
            // Must run before myAlbumView is nulled below, since exitSelectMode calls into it.
            exitSelectMode();
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager = null;
            photoDirectoryAdapter.setChooseListener(null);
            folderRecyclerView.setAdapter(null);
            systemAlbumView.clear();
            systemAlbumView = null;
            myAlbumView.clear();
            myAlbumView = null;

            pageViews.clear();
            animationListener = null;
            pageChangeListener = null;
            touchListener = null;
            albumDelegate = null;
            removeView(rootView);
            ImageLoaderUtils.releaseMemory(getContext());
            removeAllViews();
            // Removes the listener added in initAlbumViews, so the shared PhotoStoreNew stops
            // calling back into this closed page.
            photoStore.removeLoadCompleteListener(loadCompleteListener);
        }

        StatService.onPageEnd(getContext(), getResources().getResourceEntryName(R.integer.相册页));
    }

    /**
     * 选择文件夹
     *
     * @param folderName
     * @param position
     */
    @Override
    public void onChoose(String folderName, int position) {
        // Shows the chosen folder name on tab 0 and closes the list. The system album is updated
        // only when position is a valid index into the current folder list; for example, with 3
        // folders only positions 0 to 2 are accepted.
        tabTextViews[0].setText(folderName);
        upDownArrow.setImageResource(R.drawable.ic_album_arrow_up);
        collapseFolderList();
        PhotoStoreNew photoStore = PhotoStoreNew.getInstance(getContext());
        if (photoStore.getFolderInfos(folderType) != null) {
            if (position >= 0 && position <= photoStore.getFolderInfos(folderType).size() - 1) {
                if (systemAlbumView != null) {
                    systemAlbumView.updatePhotoList(position);
                }
            }
        }
    }
}
