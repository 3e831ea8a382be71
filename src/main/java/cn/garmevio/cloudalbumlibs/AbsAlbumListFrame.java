/*
 * Shows one cloud album's photos as two pull-to-refresh lists inside a two-page pager: page 0
 * groups photos by create date and page 1 by add date. It also drives paging, selection, the
 * bottom menu and the confirm dialogs around those lists. Each batch of photos arrives in
 * parsePhotoInfo, which files every photo into both groupings, flattens them for the full-screen
 * viewer and passes them to the two adapters, creating the adapters on the first batch. The paging
 * flags and counters are shared by both lists, so one page load or refresh fills both pages at
 * once. mMode decides what back, tab taps and menu actions do, and mPosition picks which page's
 * adapter a toolbar action reads.
 */
package cn.garmevio.cloudalbumlibs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.adapter.AbsAlbumListAdapter;
import cn.garmevio.cloudalbumlibs.adapter.ListPagerAdapter;
import cn.garmevio.cloudalbumlibs.model.AlbumListItem;
import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.cloudalbumlibs.model.PhotoInfo;
import cn.garmevio.cloudalbumlibs.utils.CloudAlbumDialog;
import cn.garmevio.cloudalbumlibs.utils.DrawableUtils;
import cn.garmevio.cloudalbumlibs.utils.SToast;
import cn.garmevio.cloudalbumlibs.view.AbsImageLayout;
import com.elnenor.album.customview.MyViewPager;
import com.elnenor.album.customview.TabIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must supply navigation, download, upload, tip and progress behaviour through the
 * abstract methods. The protected init*, addSkin, onTabSelected and color methods are optional
 * overrides that default to doing nothing or to fixed values.
 */
public abstract class AbsAlbumListFrame extends AbsAlbumListTask {

    protected static final int COLOR_GRAY = 0xffa6a6a6;

    /**
     * 每页数量
     */
    protected static final int PAGE_COUNT = 20;
    public static final int CLICK_INTERVAL = 500;

    /**
     * Values of mMode. Tab taps switch pages only in NORMAL. SELECT also turns off pager swiping
     * and pull-to-refresh. MENU means the bottom menu is on screen.
     */
    private static final int NORMAL = 0;
    private static final int SELECT = 1;
    private static final int MENU = 2;
    /**
     * Gets one call per user action, each passed mContext; nothing is read back from it.
     */
    protected ITongJi mITongJi;

    protected RelativeLayout mTipBar;
    protected TextView mTipText;
    protected ImageView mTipDelete;
    protected SwipeRefreshLayout mRefreshLayout2;
    /**
     * mAdapter1 backs page 0 and mAdapter2 backs page 1; both stay null until the first
     * parsePhotoInfo call creates them.
     */
    protected AlbumListAdapter mAdapter1;
    protected AlbumListAdapter mAdapter2;
    protected TextView mTitleView;
    protected SwipeRefreshLayout mRefreshLayout1;

    private RelativeLayout mContainer;
    private RelativeLayout mAppBar;
    private ImageView mBackView;
    private ImageView mMoreView;
    private RelativeLayout mSelectBar;
    protected MyViewPager mViewPager;
    private RelativeLayout mBottomBar;
    private TextView mMoveView;
    private ImageView mDownloadView;
    private ImageView mDeleteView;
    private FrameLayout mUploadView;
    private ImageView mUploadImage;
    private TextView mUploadText;
    private ImageView mUploadCircle;

    private View mTransparentView;
    private LinearLayout mMenuView;
    private TextView mAlbumEditView;
    private TextView mChoiceView;
    private TextView mAlbumDelete;
    private TextView mMenuCancel;
    private TextView mSelectAll;
    private TextView mSelectNumber;
    private TextView mSelectCancel;
    private View mTabBar;
    private TabIndicator mTabIndicator;
    private View[] mTabs;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private View mArrowView;

    private ListView mListView1;
    private View mFooterView1;
    private ListView mListView2;
    private View mFooterView2;

    private LinearLayout.LayoutParams mParams;


    /**
     * Parallel lists: mDateList.get(i) is the add-date key of mItems2.get(i), kept in descending
     * numeric order by addDateForOrder. This grouping is shown on page 1.
     */
    private List<AlbumListItem> mItems2 = new ArrayList<>();
    private List<String> mDateList2 = new ArrayList<>();
    /**
     * Parallel lists for page 0: mDateList2.get(i) is the create-date key of mItems1.get(i), also
     * kept in descending order.
     */
    private List<AlbumListItem> mItems1 = new ArrayList<>();
    private List<String> mDateList = new ArrayList<>();
    /**
     * Number of PAGE_COUNT-sized pages already covered; loadMore asks for the one after it.
     */
    protected int mCurrentPage = 0;
    /**
     * mRefreshing is set by refresh and mLoading by scrollListViewEnd, and parsePhotoInfo clears
     * each. Between them, at most one request is in flight.
     */
    private boolean mRefreshing = false;
    /**
     * Set once a page load returns fewer than PAGE_COUNT photos, which stops the scroll listeners
     * from asking for more.
     */
    protected boolean mLoadFinished = false;
    private boolean mLoading = false;
    /**
     * Shared by both lists' scroll listeners and overwritten on every scroll of either list.
     */
    private boolean mEndVisible = false;
    private int mMode = NORMAL;
    /**
     * Flat copies of mItems1 and mItems2 in display order, rebuilt by initPhotoInfos and handed to
     * the full-screen viewer for the current page.
     */
    private List<PhotoInfo> mPhotoInfos1 = new ArrayList<>();
    private List<PhotoInfo> mPhotoInfos2 = new ArrayList<>();
    private long mLastClickTime = 0;

    /**
     * Builds the whole view tree during construction. Overridden hooks called from initViews
     * therefore run before a subclass's own field initializers have run.
     */
    public AbsAlbumListFrame(Context context, FolderInfo folderInfo, ITongJi iTongJi) {
        super(context, folderInfo);
        mITongJi = iTongJi;
        initViews();
    }

    private void initViews() {
        // Inflates with attachToRoot true, so the layout becomes a child of this frame and the
        // findViewById calls below search it.
        LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_album_list_frame, this, true);
        mContainer = (RelativeLayout) findViewById(R.id.rl_container);
        // Each init* hook receives its views before any click listener is attached, so subclasses
        // can style them first.
        initContainer(mContainer);
        mAppBar = (RelativeLayout) findViewById(R.id.app_bar);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mMoreView = (ImageView) findViewById(R.id.iv_more);
        initAppBar(mAppBar, mBackView, mTitleView, mMoreView);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTitleView.setText(mFolderInfo.getName());
        mMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu();
            }
        });

        mSelectBar = (RelativeLayout) findViewById(R.id.select_bar);
        mSelectAll = (TextView) findViewById(R.id.tv_select_all);
        mSelectNumber = (TextView) findViewById(R.id.tv_select_number);
        mSelectCancel = (TextView) findViewById(R.id.tv_select_cancel);
        initSelectBar(mSelectBar, mSelectAll, mSelectNumber, mSelectCancel);
        mSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        mSelectCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCancel();
            }
        });

        mViewPager = (MyViewPager) findViewById(R.id.viewPager);
        // Both initListView methods must run before the pager adapter is built, because the array
        // below holds the refresh layouts they create.
        initListView1();
        initListView2();
        initListView(mRefreshLayout1, mListView1, mRefreshLayout2, mListView2);
        View[] list = new View[]{mRefreshLayout1, mRefreshLayout2};
        // Pager page 0 is mRefreshLayout1 (create-date grouping) and page 1 is mRefreshLayout2
        // (add-date grouping). mPosition follows these indexes.
        mViewPager.setAdapter(new ListPagerAdapter(list));
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        mDeleteView = (ImageView) findViewById(R.id.iv_delete);
        mMoveView = (TextView) findViewById(R.id.tv_move);
        mDownloadView = (ImageView) findViewById(R.id.iv_download);
        initBottomBar(mBottomBar, mDeleteView, mMoveView, mDownloadView);
        mDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection count from the current page's adapter. Zero does nothing;
                // any other count goes to the confirmation dialog built in deletePhoto().
                int count = mAdapter1.getSelectCount();
                if (mPosition == 1) {
                    count = mAdapter2.getSelectCount();
                }
                if (count == 0) {
                    // 无可删除的图片
                } else {
                    mITongJi.chooseToDelete(mContext);
                    deletePhoto();
                }
            }
        });
        mMoveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are taken before selectCancel runs, and the move screen receives the
                // source folder id together with them.
                String photoIds = mAdapter1.getSelectIds();
                int count = mAdapter1.getSelectCount();
                if (mPosition == 1) {
                    count = mAdapter2.getSelectCount();
                    photoIds = mAdapter2.getSelectIds();
                }
                if (count == 0) {
                    // 无可移动的图片

                } else {
                    mITongJi.chooseToMove(mContext);
                    openCloudAlbumMovePhotoFrame(mFolderInfo.getFolderId(), photoIds);
                    selectCancel();
                }
            }
        });
        mDownloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = mAdapter1.getSelectCount();
                if (mPosition == 1) {
                    count = mAdapter2.getSelectCount();
                }
                if (count == 0) {
                    // 无可下载的图片

                } else {
                    // onDownload receives the current selection inside download() before
                    // selectCancel leaves selection mode.
                    mITongJi.chooseToSave(mContext);
                    download();
                    selectCancel();
                }
            }
        });

        mTipBar = (RelativeLayout) findViewById(R.id.tip_bar);
        mTipText = (TextView) findViewById(R.id.tv_transport_tip);
        mTipDelete = (ImageView) findViewById(R.id.iv_tip_delete);
        initTipBar(mTipBar, mTipText, mTipDelete);
        mTipBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloudAlbumTransportFrame();
            }
        });
        mTipDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the subclass callback, hides the tip bar and removes any padding set on
                // the pager.
                onTipDelete();
                mTipBar.setVisibility(GONE);
                mViewPager.setPadding(0, 0, 0, 0);
            }
        });

        mUploadView = (FrameLayout) findViewById(R.id.fl_upload);
        mUploadImage = (ImageView) findViewById(R.id.iv_upload);
        mUploadText = (TextView) findViewById(R.id.tv_upload);
        mUploadCircle = (ImageView) findViewById(R.id.iv_upload_bg);
        initUploadView(mUploadView, mUploadImage, mUploadText, mUploadCircle);
        mUploadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the upload button only shows an informational dialog with a single OK
                // button.
                showUploadTipDialog();
            }
        });

        mTransparentView = findViewById(R.id.transparent_bg);
        mMenuView = (LinearLayout) findViewById(R.id.ll_menu);
        mAlbumEditView = (TextView) findViewById(R.id.tv_album_edit);
        mChoiceView = (TextView) findViewById(R.id.tv_choice);
        mAlbumDelete = (TextView) findViewById(R.id.tv_album_delete);
        mMenuCancel = (TextView) findViewById(R.id.tv_menu_cancel);
        initMenuView(mMenuView, mAlbumEditView, mChoiceView, mAlbumDelete, mMenuCancel);

        mAlbumEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is hidden before the edit screen opens, which returns mMode to NORMAL.
                mITongJi.renameAlbum(mContext);
                hideMenu();
                openCloudAlbumEditFrame(mFolderInfo);
            }
        });
        mChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only when page 0 has at least one group, matching the dimmed state set in
                // parsePhotoInfo. hideMenu must come before select(), because hideMenu resets
                // mMode to NORMAL and would otherwise undo SELECT.
                if (mItems1.size() > 0) {
                    mITongJi.choose(mContext);
                    hideMenu();
                    select();
                }
            }
        });
        mAlbumDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the first of two confirmation dialogs; the album is deleted only after
                // both are accepted.
                mITongJi.deleteAlbum(mContext);
                hideMenu();
                toDeleteAlbum();
            }
        });
        mMenuCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        mTabBar = findViewById(R.id.tab_bar);
        mTabIndicator = (TabIndicator) findViewById(R.id.tab_indicator);
        // Exactly two tabs; each array below is indexed by pager page.
        mTabs = new View[2];
        mTabs[0] = findViewById(R.id.ll_tab_0);
        mTabs[1] = findViewById(R.id.ll_tab_1);
        mImageViews = new ImageView[2];
        mImageViews[0] = (ImageView) findViewById(R.id.iv_tab_0);
        mImageViews[1] = (ImageView) findViewById(R.id.iv_tab_1);
        mTextViews = new TextView[2];
        mTextViews[0] = (TextView) findViewById(R.id.tv_tab_0);
        mTextViews[1] = (TextView) findViewById(R.id.tv_tab_1);
        initTabBar(mTabBar, mTabs, mImageViews, mTextViews, mTabIndicator);
        mTabs[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap on the current tab or outside NORMAL mode. setCurrentItem leads to
                // mPageChangeListener, which updates mPosition.
                if (mPosition != 0 && mMode == NORMAL) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
        mTabs[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition != 1 && mMode == NORMAL) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        // Shown by parsePhotoInfo while page 0 has no photo groups.
        mArrowView = findViewById(R.id.iv_arrow);
    }

    private void initListView1() {
        // Inflated against mViewPager for its layout params but not attached here; initViews hands
        // it to ListPagerAdapter.
        mRefreshLayout1 = (SwipeRefreshLayout) LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_refresh_layout, mViewPager, false);
        mRefreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes zero so the reload covers everything currently shown.
                refresh(0);
            }
        });
        mListView1 = (ListView) mRefreshLayout1.findViewById(R.id.listView);
        mListView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page on a scroll-state change only when the end is near, more
                // pages may exist, and no load or refresh is running.
                if (mEndVisible && !mLoadFinished && !mLoading && !mRefreshing) {
                    scrollListViewEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end counts as near when the last visible row is within two rows of the
                // total, which includes the footer. For example, first 10 plus 8 visible gives 18,
                // which is at least 20 minus 2, so the flag is true.
                mEndVisible = firstVisibleItem + visibleItemCount >= totalItemCount - 2;
            }
        });
        mFooterView1 = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_layout_footer, mListView1, false);
        // Added as a non-selectable footer and kept hidden until a page load starts.
        mListView1.addFooterView(mFooterView1, null, false);
        mFooterView1.setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The tab positions and width are known only after layout, so the indicator is given both
        // tab x offsets and the first tab's width on every layout pass.
        mTabIndicator.init(mTabs[0].getX(), mTabs[1].getX(), mTabs[0].getWidth());
    }

    private void initListView2() {
        mRefreshLayout2 = (SwipeRefreshLayout) LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_refresh_layout, mViewPager, false);
        mRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reload as page 0; the shared flags make either list's gesture refresh both
                // pages.
                refresh(0);
            }
        });
        mListView2 = (ListView) mRefreshLayout2.findViewById(R.id.listView);
        mListView2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mEndVisible && !mLoadFinished && !mLoading && !mRefreshing) {
                    scrollListViewEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mEndVisible = firstVisibleItem + visibleItemCount >= totalItemCount - 2;
            }
        });
        mFooterView2 = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_layout_footer, mListView2, false);
        mListView2.addFooterView(mFooterView2, null, false);
        mFooterView2.setVisibility(GONE);
    }

    private void download() {

        // Downloads the selection of whichever page is current.
        if (mPosition == 0) {
            onDownload(mAdapter1.getSelectImageInfos());
        } else if (mPosition == 1) {
            onDownload(mAdapter2.getSelectImageInfos());
        }
    }

    private void upload() {
        // Records the event, then defers to the subclass.
        mITongJi.uploadPhoto(mContext);
        onUpload();
    }

    private void scrollListViewEnd() {
        // 列表滚动到最底部，加载下一页图片
        mLoading = true;
        // mLoading is set first so further scroll callbacks from either list skip. Both footers
        // are shown because one load fills both pages.
        mFooterView1.setVisibility(VISIBLE);
        mFooterView2.setVisibility(VISIBLE);
        loadMore();
    }

    private void loadMore() {
        // mCurrentPage advances only when the response reaches parsePhotoInfo. With mCurrentPage
        // at 2, this asks for page 3 of 20 photos.
        getFolderImg(mCurrentPage + 1, PAGE_COUNT);
    }

    /**
     * In SELECT or MENU mode, back leaves that mode instead of closing the frame.
     */
    protected void dispatchBack() {
        switch (mMode) {
            case NORMAL:
                back();
                break;
            case SELECT:
                selectCancel();
                break;
            case MENU:
                hideMenu();
                break;
        }
    }

    private void deletePhoto() {
        int selectCount = mAdapter1.getSelectCount();
        if (mPosition == 1) {
            selectCount = mAdapter2.getSelectCount();
        }
        // The count is passed both as the plural quantity and as the format argument of the
        // message.
        String message = getResources().getQuantityString(R.plurals.cloud_album_ensure_to_delete_photo, selectCount, selectCount);
        final CloudAlbumDialog dialog = new CloudAlbumDialog(mContext, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Lets a subclass skin the dialog's OK button; the default addSkin does nothing.
        addSkin(dialog.getOkButtonBg());
        dialog.setCancelButtonText(R.string.cloud_album_cancel).setOkButtonText(R.string.cloud_album_delete_photo).setMessage(message).setListener(new CloudAlbumDialog.OnButtonClickListener() {
            @Override
            public void onOkButtonClick() {
                dialog.dismiss();
                // Selected ids are read when OK is pressed, from the adapter of the page current
                // at that moment. Success is reported through deletePhotoSuccess.
                if (mPosition == 0) {
                    deletePhoto(mAdapter1.getSelectIds());
                } else if (mPosition == 1) {
                    deletePhoto(mAdapter2.getSelectIds());
                }
            }

            @Override
            public void onCancelButtonClick() {
                dialog.dismiss();
            }
        }).show();
    }

    private void toDeleteAlbum() {
        final CloudAlbumDialog dialog = new CloudAlbumDialog(mContext, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addSkin(dialog.getOkButtonBg());
        dialog.setCancelButtonText(R.string.cloud_album_cancel).setOkButtonText(R.string.cloud_album_delete_album).setMessage(R.string.cloud_album_delete_album_tip1).setListener(new CloudAlbumDialog.OnButtonClickListener() {
            @Override
            public void onOkButtonClick() {
                // Accepting the first dialog opens the second one through confirmToDeleteAlbum.
                mITongJi.confirmDeleteToDeleteAlbum(mContext);
                dialog.dismiss();
                confirmToDeleteAlbum();
            }

            @Override
            public void onCancelButtonClick() {
                mITongJi.firstCancelToDeleteAlbum(mContext);
                dialog.dismiss();
            }
        }).show();
    }

    private void confirmToDeleteAlbum() {
        final CloudAlbumDialog dialog = new CloudAlbumDialog(mContext, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addSkin(dialog.getOkButtonBg());
        dialog.setCancelButtonText(R.string.cloud_album_cancel).setOkButtonText(R.string.cloud_album_ensure_to_delete).setMessage(R.string.cloud_album_delete_album_tip2).setListener(new CloudAlbumDialog.OnButtonClickListener() {
            @Override
            public void onOkButtonClick() {
                // deleteAlbum runs only after this second acceptance; on success
                // deleteAlbumSuccess closes the frame.
                mITongJi.confirmDeleteAlbumReally(mContext);
                dialog.dismiss();
                deleteAlbum();
            }

            @Override
            public void onCancelButtonClick() {
                mITongJi.secondCancelToDeleteAlbum(mContext);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Reloads from page 1, sized to cover everything already shown in one request, minus what was
     * just deleted or moved, rounded up to whole pages, and never less than one page. Example: 45 loaded and 5 deleted
     * requests 40; 12 loaded and 3 deleted is raised to 20. It returns at once while a refresh or
     * page load is running, so two requests never overlap.
     */
    protected void refresh(int deleteCount) {
        // While a page load is running, the spinner started by the pull gesture is stopped at
        // once. During a refresh it is left running, because parsePhotoInfo stops it when the
        // response arrives.
        if (mRefreshing || mLoading) {
            if (!mRefreshing) {
                mRefreshLayout1.setRefreshing(false);
                mRefreshLayout2.setRefreshing(false);
            }
            return;
        }
        mRefreshing = true;
        int count = 0;
        // Counts only mItems1, which is enough because every photo is filed into both groupings.
        for (AlbumListItem albumListItem : mItems1) {
            count += albumListItem.getImages().size();
        }
        count = count - deleteCount;
        if (count < PAGE_COUNT) {
            count = PAGE_COUNT;
        }
        count = (count + PAGE_COUNT - 1) / PAGE_COUNT * PAGE_COUNT;
        // With 40 photos requested, mCurrentPage becomes 2, so the next loadMore asks for page 3.
        mCurrentPage = count / PAGE_COUNT;
        // 刷新操作，先清空图片列表，再刷新第一页
        mDateList.clear();
        // Both groupings and their date keys are emptied so the response rebuilds them instead of
        // appending duplicates; the flat lists are rebuilt by initPhotoInfos.
        mItems1.clear();
        mDateList2.clear();
        mItems2.clear();
        getFolderImg(1, count);
    }

    private void select() {
        // Selection stays on one page, so pager swiping and both pull-to-refresh gestures are
        // turned off until selectCancel.
        mMode = SELECT;
        mViewPager.setScroll(false);
        mRefreshLayout1.setEnabled(false);
        mRefreshLayout2.setEnabled(false);
        // 选择模式，上下Tab Bar显示和隐藏
        AnimatorSet animatorSet = new AnimatorSet();
        // The tab bar and indicator slide up by the tab bar's current height over 200 ms. A height
        // of 0 before the first layout gives no movement.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mTabBar, "translationY", new float[]{0, -mTabBar.getHeight()});
        ObjectAnimator translationY1 = ObjectAnimator.ofFloat(mTabIndicator, "translationY", new float[]{0, -mTabBar.getHeight()});
        animatorSet.play(translationY).with(translationY1);
        animatorSet.setDuration(200);

        Animation selectBarAnim = AnimationUtils.loadAnimation(mContext, R.anim.cloudalbum_slide_in_top);
        // Made visible before the animation starts so the slide-in is seen.
        mSelectBar.setVisibility(VISIBLE);
        mSelectBar.startAnimation(selectBarAnim);
        Animation bottomBarAnim = AnimationUtils.loadAnimation(mContext, R.anim.cloudalbum_slide_in_bottom);
        bottomBarAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The upload button disappears as the bottom bar starts to slide in.
                mUploadView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBottomBar.setVisibility(VISIBLE);
        mBottomBar.startAnimation(bottomBarAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The indicator is hidden only after it has slid out of view.
                mTabIndicator.setVisibility(GONE);
            }
        });
        animatorSet.start();
        // Only the current page's adapter enters selection; the other page is left as it was.
        if (mPosition == 0) {
            mAdapter1.startSelect();
        } else if (mPosition == 1) {
            mAdapter2.startSelect();
        }
    }

    private void selectCancel() {
        // Restores NORMAL mode, pager swiping and pull-to-refresh, then reverses the animations
        // from select().
        mMode = NORMAL;
        mViewPager.setScroll(true);
        mRefreshLayout1.setEnabled(true);
        mRefreshLayout2.setEnabled(true);

        // 取消选择模式，上下Tab Bar显示和隐藏
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mTabBar, "translationY", new float[]{-mTabBar.getHeight(), 0});
        ObjectAnimator translationY1 = ObjectAnimator.ofFloat(mTabIndicator, "translationY", new float[]{-mTabBar.getHeight(), 0});
        animatorSet.play(translationY).with(translationY1);
        animatorSet.setDuration(200);

        // Tells the subclass that nothing is selected, which resets the bottom bar actions.
        haveSelected(mDeleteView, mMoveView, mDownloadView, false);
        Animation selectBarAnim = AnimationUtils.loadAnimation(mContext, R.anim.cloudalbum_slide_out_top);
        selectBarAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The select bar is hidden only after its slide-out ends, so the animation stays
                // visible.
                mSelectBar.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSelectBar.startAnimation(selectBarAnim);
        Animation bottomBarAnim = AnimationUtils.loadAnimation(mContext, R.anim.cloudalbum_slide_out_bottom);
        bottomBarAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomBar.setVisibility(GONE);
                // The upload button comes back once the bottom bar has left.
                mUploadView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBottomBar.startAnimation(bottomBarAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The indicator is shown as soon as the tab bar starts sliding back.
                mTabIndicator.setVisibility(VISIBLE);
            }
        });
        animatorSet.start();
        // Ends selection on the current page's adapter only.
        if (mPosition == 0) {
            mAdapter1.cancelSelect();
        } else if (mPosition == 1) {
            mAdapter2.cancelSelect();
        }
    }

    private void selectAll() {
        if (mPosition == 0) {
            selectAllInternal(mAdapter1);
        } else if (mPosition == 1) {
            selectAllInternal(mAdapter2);
        }
    }

    /**
     * The toggle is driven by the label text. If it reads the select-all string, all photos are
     * selected and the label flips to cancel; otherwise all are deselected and the label flips
     * back.
     */
    private void selectAllInternal(AbsAlbumListAdapter adapter) {
        String selectAll = getResources().getString(R.string.cloud_album_select_all);
        if (mSelectAll.getText().equals(selectAll)) {
            adapter.selectAll();
            mSelectAll.setText(R.string.cloud_album_cancel_select_all);
        } else {
            adapter.cancelSelectAll();
            mSelectAll.setText(R.string.cloud_album_select_all);
        }
    }

    protected void initMenuView(LinearLayout menuView, TextView editView, TextView choiceView,
                                TextView deleteView, TextView cancelView) {
        // Each menu entry is transparent when idle and a light gray while pressed.
        DrawableUtils.setBackground(editView, DrawableUtils.pressColorDrawable(Color.TRANSPARENT, 0xffe3e3e3));
        DrawableUtils.setBackground(choiceView, DrawableUtils.pressColorDrawable(Color.TRANSPARENT, 0xffe3e3e3));
        DrawableUtils.setBackground(deleteView, DrawableUtils.pressColorDrawable(Color.TRANSPARENT, 0xffe3e3e3));
        DrawableUtils.setBackground(cancelView, DrawableUtils.pressColorDrawable(Color.TRANSPARENT, 0xffe3e3e3));
    }

    private void popupMenu() {
        // A second tap while the menu is open is ignored.
        if (mMode == MENU) {
            return;
        }
        mMode = MENU;
        // 弹出菜单栏
        Animation menuAnim = AnimationUtils.loadAnimation(mContext, R.anim.cloudalbum_slide_in_bottom);
        menuAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The transparent backdrop appears only after the slide-in ends, and hideMenu
                // removes it when the slide-out starts.
                mTransparentView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMenuView.setVisibility(VISIBLE);
        mMenuView.startAnimation(menuAnim);
    }

    private void hideMenu() {
        // Does nothing in NORMAL mode; otherwise it always returns to NORMAL.
        if (mMode == NORMAL) {
            return;
        }
        mMode = NORMAL;
        // 隐藏菜单栏
        Animation menuAnim = AnimationUtils.loadAnimation(mContext, R.anim.cloudalbum_slide_out_bottom);
        menuAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTransparentView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu is removed from layout only after its slide-out finishes.
                mMenuView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMenuView.startAnimation(menuAnim);
    }

    /**
     * Receives a batch of photos, updates paging state and files each photo into both groupings.
     * It then rebuilds the flat lists, creates or refreshes the adapters and ends any refresh. A
     * null batch skips the filing step but still updates the adapters and UI state.
     */
    @Override
    protected void parsePhotoInfo(List<PhotoInfo> photoInfoList) {
        if (photoInfoList != null) {
            // Refresh responses neither mark the end nor advance mCurrentPage, because refresh
            // already set the page count and may request several pages at once.
            if (photoInfoList.size() < PAGE_COUNT && !mRefreshing) {
                // 返回数量不足一页，说明所有图片已加载完毕
                mLoadFinished = true;
            }
            if (!mRefreshing) {
                mCurrentPage++;
            }
            // Ends a page load by hiding both footers and clearing the flag, which allows the next
            // load.
            if (mLoading) {
                mFooterView1.setVisibility(GONE);
                mFooterView2.setVisibility(GONE);
                mLoading = false;
            }
            // 组装数据
            for (PhotoInfo photoInfo : photoInfoList) {
                // Files the photo under its add date for page 1. A new key is inserted into
                // mDateList at its sorted index, and the new group goes into mItems2 at that same
                // index to keep both lists parallel.
                int position = mDateList.indexOf(photoInfo.getAddDate());
                AlbumListItem item;
                if (position == -1) {
                    // 获取item的位置，确保日期时间由近及远
                    item = new AlbumListItem();
                    position = addDateForOrder(mDateList, photoInfo.getAddDate());
                    mItems2.add(position, item);
                } else {
                    item = mItems2.get(position);
                }
                // Rewritten for every photo in the group, always with the same key, so the label
                // stays stable.
                item.setDate(formatDate(photoInfo.getAddDate()));
                if (item.getImages() == null) {
                    item.setImages(new ArrayList<PhotoInfo>());
                }
                item.getImages().add(photoInfo);

                // Files the same photo under its create date for page 0, using the mDateList2 and
                // mItems1 pair in the same way.
                position = mDateList2.indexOf(photoInfo.getCreateDate());
                if (position == -1) {
                    // 获取item的位置，确保日期时间由近及远
                    item = new AlbumListItem();
                    position = addDateForOrder(mDateList2, photoInfo.getCreateDate());
                    mItems1.add(position, item);
                } else {
                    item = mItems1.get(position);
                }
                // For this one fixed create-date value, the label shows the add date instead,
                // while the photo stays grouped under its create-date key.
                if ("19700101".equals(photoInfo.getCreateDate())) {
                    item.setDate(formatDate(photoInfo.getAddDate()));
                } else {
                    item.setDate(formatDate(photoInfo.getCreateDate()));
                }
                if (item.getImages() == null) {
                    item.setImages(new ArrayList<PhotoInfo>());
                }
                item.getImages().add(photoInfo);
            }
            // Runs after the whole batch is filed, so the flat lists match the final group order.
            initPhotoInfos();
        }
        // The first call creates both adapters, each wired to SelectListener and to a long-press
        // that enters selection mode. Later calls pass the same lists to notifyDataSetChanged.
        if (mAdapter1 == null) {
            mAdapter1 = new AlbumListAdapter(mContext, mItems1);
            mAdapter1.setSelectListener(new SelectListener());
            mListView1.setAdapter(mAdapter1);
            mAdapter1.setLongClickListener(new AbsAlbumListAdapter.LongClickListener() {
                @Override
                public void onLongClick() {
                    mITongJi.longPressToChoose(mContext);
                    select();
                }
            });
            mAdapter2 = new AlbumListAdapter(mContext, mItems2);
            mAdapter2.setSelectListener(new SelectListener());
            mListView2.setAdapter(mAdapter2);
            mAdapter2.setLongClickListener(new AbsAlbumListAdapter.LongClickListener() {
                @Override
                public void onLongClick() {
                    mITongJi.longPressToChoose(mContext);
                    select();
                }
            });
        } else {
            mAdapter1.notifyDataSetChanged(mItems1);
            mAdapter2.notifyDataSetChanged(mItems2);
        }

        // With no groups on page 0, the choice entry is dimmed and the arrow hint is shown; the
        // choice click handler also refuses to act.
        if (mItems1 == null || mItems1.size() == 0) {
            mChoiceView.setAlpha(0.4f);
            mArrowView.setVisibility(VISIBLE);
        } else {
            mChoiceView.setAlpha(1);
            mArrowView.setVisibility(GONE);
        }

        // Called on every response, whether it came from a load, a refresh or a null batch.
        hideProgressDialog2();
        // A refresh ends here: both spinners stop and mRefreshing clears, which lets the next load
        // or refresh start.
        if (mRefreshing) {
            mRefreshLayout1.setRefreshing(false);
            mRefreshLayout2.setRefreshing(false);
            mRefreshing = false;
        }
    }

    /**
     * Inserts a date key into a list kept in descending numeric order and returns its index. If an
     * equal key is found, that index is returned and the list is unchanged. For example, with keys
     * 30, 20, 10, key 15 passes 30 and 20, stops at 10, and is inserted at index 2.
     */
    private int addDateForOrder(List<String> list, String date) {
        int position;
        // Keys are compared as integers, so a key that is not a decimal number makes
        // Integer.valueOf throw NumberFormatException.
        int temp = Integer.valueOf(date);
        for (position = 0; position < list.size(); ) {
            int i = Integer.valueOf(list.get(position));
            if (temp == i) {
                return position;
            } else if (temp < i) {
                position++;
            } else {
                break;
            }
        }
        list.add(position, date);
        return position;
    }

    /**
     * Flattens both groupings into mPhotoInfos1 and mPhotoInfos2 in display order and stamps each
     * photo with this album's folder id.
     */
    private void initPhotoInfos() {
        int size = mPhotoInfos1.size();
        mPhotoInfos1.clear();
        mPhotoInfos2.clear();
        for (AlbumListItem item : mItems1) {
            for (PhotoInfo info : item.getImages()) {
                info.setFolderId(mFolderInfo.getFolderId());
                mPhotoInfos1.add(info);
            }
        }
        for (AlbumListItem item : mItems2) {
            for (PhotoInfo info : item.getImages()) {
                info.setFolderId(mFolderInfo.getFolderId());
                mPhotoInfos2.add(info);
            }
        }
        // If the total number of photos changed, the select-all label is reset, since an earlier
        // select-all no longer covers every photo.
        if (size != mPhotoInfos1.size()) {
            mSelectAll.setText(R.string.cloud_album_select_all);
        }
    }

    @NonNull
    private String formatDate(String date) {
        // Splits the key into its first four characters, the next two and the rest, then formats
        // them with a string resource. A key shorter than six characters throws
        // StringIndexOutOfBoundsException.
        String y = date.substring(0, 4);
        String m = date.substring(4, 6);
        String d = date.substring(6);
        return mContext.getResources().getString(R.string.photo_date_format, y, m, d);
    }

    /**
     * Leaves selection mode first, then shows a toast and refreshes with the deleted count so the
     * reload requests that many fewer photos.
     */
    @Override
    protected void deletePhotoSuccess(int count) {
        // 删除成功之后要退出选择模式
        selectCancel();
        String deleteSuccess = getResources().getString(R.string.cloud_album_delete_success);
        SToast.makeText(mContext, deleteSuccess, 2000).show();
        refresh(count);
    }

    /**
     * Shows the same success toast, then closes the frame.
     */
    @Override
    protected void deleteAlbumSuccess() {
        String deleteSuccess = getResources().getString(R.string.cloud_album_delete_success);
        SToast.makeText(mContext, deleteSuccess, 2000).show();
        back();
    }

    /**
     * Refreshes with the moved count; selection mode was already ended when the move screen
     * opened.
     */
    @Override
    protected void movePhotoSuccess(String folderId, String photoIds, int count) {
        refresh(count);
        String moveSuccess = getResources().getString(R.string.cloud_album_move_success);
        SToast.makeText(mContext, moveSuccess, 2000).show();
    }

    private void showUploadTipDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.cloud_album_upload_tip)
                .setMessage(R.string.cloud_album_upload_message)
                .setNegativeButton(R.string.cloud_album_ok, null)
                .create();
        alertDialog.show();
    }

    /**
     * Empty default. It receives the OK button background of each dialog and the image views of
     * every photo cell.
     */
    protected void addSkin(ImageView view) {

    }

    protected void initContainer(View v) {

    }

    protected void initAppBar(RelativeLayout appBar, ImageView backImg, TextView titleText, ImageView upload) {

    }

    protected void initSelectBar(RelativeLayout selectBar, TextView selectAllText, TextView selectNumText, TextView cancelText) {

    }

    protected void initListView(SwipeRefreshLayout layout1, ListView listView, SwipeRefreshLayout layout2, ListView listView2) {

    }

    protected void initBottomBar(RelativeLayout bottomBar, ImageView deleteImg, TextView moveText, ImageView downloadImg) {

    }

    protected void initTipBar(RelativeLayout tipBar, TextView tipText, ImageView tipIcon) {

    }

    protected void initUploadView(FrameLayout uploadBar, ImageView uploadIcon, TextView uploadText, ImageView uploadBg) {

    }

    protected void initTabBar(View tabBar, View[] tabs, ImageView[] imageViews, TextView[] textViews, TabIndicator tabIndicator) {

    }

    /**
     * Default colors and drawable, read by AlbumListAdapter and its image layouts.
     */
    protected int getBackgroundColor() {
        return 0xfff0f0f0;
    }

    protected int getDateTextColor() {
        return 0xff333333;
    }

    protected int getSelectBgRes() {
        return R.drawable.cloudalbum_select;
    }

    /**
     * Detaches the page listener when the frame goes back.
     */
    @Override
    protected void onBack() {
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With two pages, position 0 covers the whole swipe range and its offset moves the
            // indicator. Position 1 means resting on the last page with offset 0, so it is
            // skipped.
            if (position != 1) {
                mTabIndicator.setProgress(positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // onTabSelected runs only on an actual change and receives the new index while
            // mPosition still holds the old one.
            if (mPosition != position) {
                onTabSelected(mImageViews, mTextViews, position);
                mPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Index of the current pager page, 0 or 1. Toolbar actions use it to pick mAdapter1 or
     * mAdapter2 and mPhotoInfos1 or mPhotoInfos2.
     */
    protected int mPosition = 0;

    protected void onTabSelected(ImageView[] imageViews, TextView[] textViews, int position) {

    }

    protected abstract void openCloudAlbumBigPhotoFrame(List<PhotoInfo> photoInfos, int position);

    protected abstract void openCloudAlbumMovePhotoFrame(String fromFolderId, String photoIds);

    protected abstract void openCloudAlbumEditFrame(FolderInfo folderInfo);

    protected abstract void onDownload(List<PhotoInfo> photoInfos);

    protected abstract void onUpload();

    protected abstract void onTipDelete();

    protected abstract void openCloudAlbumTransportFrame();

    /**
     * Called with true when at least one photo is selected and false when none are or selection
     * ends.
     */
    protected abstract void haveSelected(ImageView imageView, TextView textView, ImageView downloadView, boolean select);

    protected abstract void hideProgressDialog2();

    /**
     * Adapter whose callbacks are forwarded to the enclosing frame, so the frame's overrides style
     * both lists.
     */
    protected class AlbumListAdapter extends AbsAlbumListAdapter {

        public AlbumListAdapter(Context context, List<AlbumListItem> items) {
            super(context, items);
        }

        @Override
        protected void openCloudAlbumBigPhotoPage(int position) {
            // Opens the viewer with the flat list of the current page and the position the adapter
            // passes in.
            if (mPosition == 0) {
                openCloudAlbumBigPhotoFrame(mPhotoInfos1, position);
            } else if (mPosition == 1) {
                openCloudAlbumBigPhotoFrame(mPhotoInfos2, position);
            }
        }

        @Override
        protected AbsImageLayout generateImageLayout(Context context) {
             // Builds each image layout with the frame's mContext, not with the context argument.
             return new AbsImageLayout(AbsAlbumListFrame.this.mContext) {
                 @Override
                 protected int getSelectViewBgRes() {
                     return getSelectBgRes();
                 }

                 @Override
                 protected void changeSkin(ImageView view) {
                     addSkin(view);
                 }
             };
        }

        @Override
        protected int getDateTextColor() {
            return AbsAlbumListFrame.this.getDateTextColor();
        }

        @Override
        protected int getBackgroundColor() {
            return AbsAlbumListFrame.this.getBackgroundColor();
        }
    }

    /**
     * Keeps the bottom bar, the selected count and the select-all label in step with the adapter's
     * selection count.
     */
    private class SelectListener implements AbsAlbumListAdapter.SelectChangeListener {
        @Override
        public void onChange(int count) {
            haveSelected(mDeleteView, mMoveView, mDownloadView, count != 0);
            String countStr = getResources().getQuantityString(R.plurals.cloud_album_select_photo, count, count);
            mSelectNumber.setText(countStr);
            // The count is compared with mPhotoInfos1 even on page 1; both flat lists have the
            // same size because every photo is filed once into each grouping. With 30 photos and
            // 30 selected, the label switches to cancel.
            if (count == mPhotoInfos1.size()) {
                mSelectAll.setText(R.string.cloud_album_cancel_select_all);
            } else {
                mSelectAll.setText(R.string.cloud_album_select_all);
            }
        }
    }
}
