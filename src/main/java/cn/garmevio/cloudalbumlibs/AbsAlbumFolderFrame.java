/*
 * Builds an album-folder screen entirely in code: an action bar above a frame that stacks a hidden
 * empty-state layout under a content column, which holds a hidden top tip bar and a
 * pull-to-refresh three-column grid, while an upload button, also hidden, floats at the
 * bottom-right over everything. Every user action (creating the first album, tapping or closing
 * the tip bar, pulling to refresh, tapping a grid item, tapping upload) is forwarded to the
 * delegate given to setAlbusAlbumFolderFrameDelegate. Each of them is dropped silently while no
 * delegate is set. createView calls the protected init* builders in a fixed order and keeps their
 * results in the fields, so a subclass can replace any piece by overriding its builder. Here
 * getUserId and getAccessToken return null, and showProgressDialog, updateView and clearView do
 * nothing.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.view.ActionBar;
import cn.garmevio.cloudalbumlibs.view.cell.CreateNewAlbumCell;
import cn.garmevio.cloudalbumlibs.view.cell.UploadPhotoCell;
import cn.garmevio.tianutils.ShareData;

/**
 * "相册"页面
 */
public class AbsAlbumFolderFrame extends BaseAlbumFrame {

    /**
     * These view fields are assigned inside the init* builders and assigned again from their
     * return values in createView, so an overriding builder should both set the field and return
     * the view.
     */
    protected CreateNewAlbumCell mCreateAlbum;
    protected LinearLayout mEmptyAlbumLayout;
    protected ImageView mIndicationArrow;
    protected TextView mIndicationTextView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected FrameLayout mViewFrameContainer;
    protected LinearLayout mContentLayer;

    protected RelativeLayout mProgressBarContainer;
    protected TextView mProgressBar;
    protected ImageView mCloseBtn;

    protected View mAlbumFolderView;
    protected GridView mGridView;

    protected UploadPhotoCell mUploadBtn;

    /**
     * Null until the setter is called; every listener below checks it before calling out.
     */
    private AbsAlbumFolderFrameDelegate mDelegate;

    public AbsAlbumFolderFrame(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        // Both values are null unless a subclass overrides getUserId and getAccessToken.
        mUserId = getUserId();
        mAccessToken = getAccessToken();
    }

    @Override
    public void createView(Context context) {
        // initActionbar assigns actionBar itself as well; the field ends up holding the same
        // object either way.
        actionBar = initActionbar();//标题
        // A FrameLayout is used at the top so the upload button added later can overlap the
        // vertical column instead of taking a row in it.
        FrameLayout topFrame = new FrameLayout(getContext());
        topFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(topFrame);
        LinearLayout parent = new LinearLayout(getContext());
        FrameLayout.LayoutParams params_par = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setLayoutParams(params_par);
        topFrame.addView(parent);
        //actionbar
        LinearLayout.LayoutParams params_action = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(90));
        parent.addView(actionBar, params_action);
        // viewContainer fills the height left under the action bar. The empty layout and the
        // content column are both stacked in it, and the content column is added second, so it
        // draws on top.
        viewContainer = new FrameLayout(context);
        LinearLayout.LayoutParams params_mainView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(viewContainer, params_mainView);
        mViewFrameContainer = (FrameLayout) viewContainer;



        // The empty-state layout starts hidden and this class never makes it visible, so showing
        // it on an empty list is up to a subclass.
        mEmptyAlbumLayout = initEmptyViewFrame();
        FrameLayout.LayoutParams emptyAlbumParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewFrameContainer.addView(mEmptyAlbumLayout, emptyAlbumParams);
        mEmptyAlbumLayout.setVisibility(View.GONE);

        // The tip bar goes into this column first, so showing it pushes the grid down instead of
        // covering it.
        mContentLayer = new LinearLayout(context);
        FrameLayout.LayoutParams mCtnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT|Gravity.TOP);
        mContentLayer.setOrientation(LinearLayout.VERTICAL);
        mViewFrameContainer.addView(mContentLayer, mCtnParams);


        // initProgressbarView already sets GONE; the bar stays hidden until something sets it
        // VISIBLE.
        mProgressBarContainer = initProgressbarView();
        LinearLayout.LayoutParams progressbarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentLayer.addView(mProgressBarContainer, progressbarParams);
        mProgressBarContainer.setVisibility(View.GONE);

        LinearLayout.LayoutParams albumFolderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mAlbumFolderView = initAlbumFolderView();
        // The 40 top margin and the 22 side margins put the grid's outer edges at the same 22
        // spacing used between its cells.
        albumFolderParams.topMargin = ShareData.PxToDpi_xhdpi(40);
        albumFolderParams.leftMargin = ShareData.PxToDpi_xhdpi(22);
        albumFolderParams.rightMargin = ShareData.PxToDpi_xhdpi(22);
        mAlbumFolderView.setLayoutParams(albumFolderParams);
        mContentLayer.addView(mAlbumFolderView);

        //右下角“上传”按钮
        FrameLayout.LayoutParams params_upload = new FrameLayout.LayoutParams(ShareData.PxToDpi_xhdpi(150),
                ShareData.PxToDpi_xhdpi(150), Gravity.BOTTOM | Gravity.RIGHT);
        // The button is 150 by 150, with margins of 20 at the bottom and 22 at the right. It is
        // added to topFrame rather than the content column, so it stays fixed while the grid
        // scrolls underneath.
        mUploadBtn = initUploadCell();
        params_upload.bottomMargin = ShareData.PxToDpi_xhdpi(20);
        params_upload.rightMargin = ShareData.PxToDpi_xhdpi(22);
        mUploadBtn.setLayoutParams(params_upload);
        topFrame.addView(mUploadBtn);
        // The shared listener identifies the button by reference, so it only reacts if mUploadBtn
        // is this same instance.
        mUploadBtn.setOnClickListener(OnBtnClickListener);
        mUploadBtn.setVisibility(View.GONE);
        // Called last, after every view exists; it is a no-op in this class.
        showProgressDialog();
    }


    /**
     * Only the look of the bar is set up here: the title with an alpha-prefixed colour, a
     * navigation icon on the left and a settings icon on the right. No click handling is attached.
     */
    protected ActionBar initActionbar() {
        actionBar = new ActionBar(getContext());
        actionBar.setBackgroundColor(Color.parseColor("#f5ffffff"));
        actionBar.setUpActionbarTitle(getResources().getString(R.string.cloud_album_homepage_title), Color.parseColor("#E6000000"), 18);
        actionBar.setUpLeftImageBtn(R.drawable.cloudalbum_navitation_icon_bg);
        actionBar.setUpRightImageBtn(R.drawable.cloudalbum_setting_icon_bg);
        return actionBar;
    }

    /**
     * 初始化空相册显示界面
     */
    protected LinearLayout initEmptyViewFrame() {
        // Stacks a hint text, an arrow image and a create-album cell, each centred horizontally;
        // the 334 top margin pushes the group down into the screen.
        mEmptyAlbumLayout = new LinearLayout(getContext());
        mEmptyAlbumLayout.setOrientation(LinearLayout.VERTICAL);

        mIndicationTextView = new TextView(getContext());
        LinearLayout.LayoutParams indicationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicationParams.gravity = Gravity.CENTER_HORIZONTAL;
        indicationParams.topMargin = ShareData.PxToDpi_xhdpi(334);
        mIndicationTextView.setText(getResources().getString(R.string.cloud_album_homepage_empty));
        mIndicationTextView.setGravity(Gravity.CENTER);
        mIndicationTextView.setTextColor(Color.parseColor("#999999"));
        mIndicationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mEmptyAlbumLayout.addView(mIndicationTextView, indicationParams);

        mIndicationArrow = new ImageView(getContext());
        mIndicationArrow.setImageResource(R.drawable.cloudalbum_indication_arrow);
        LinearLayout.LayoutParams indicationArrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicationArrowParams.gravity = Gravity.CENTER_HORIZONTAL;
        indicationArrowParams.topMargin = ShareData.PxToDpi_xhdpi(24);
        mEmptyAlbumLayout.addView(mIndicationArrow, indicationArrowParams);

        mCreateAlbum = new CreateNewAlbumCell(getContext());
        // This is the only path to onCreateFirstAlbumClick, so it fires only while the empty-state
        // layout is visible.
        mCreateAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDelegate != null){
                    mDelegate.onCreateFirstAlbumClick();
                }
            }
        });
        LinearLayout.LayoutParams mCreateAlbumParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCreateAlbumParams.gravity = Gravity.CENTER_HORIZONTAL;
        mCreateAlbumParams.topMargin = ShareData.PxToDpi_xhdpi(20);
        mEmptyAlbumLayout.addView(mCreateAlbum, mCreateAlbumParams);
        return mEmptyAlbumLayout;
    }

    /**
     * 初始化顶部提示条
     */
    protected RelativeLayout initProgressbarView() {
        // A tap anywhere on the bar, except the close icon (which has its own listener), goes to
        // onProgressbarClick. No text is set on mProgressBar here, so callers fill it in before
        // showing the bar.
        mProgressBarContainer = new RelativeLayout(getContext());
        mProgressBarContainer.setBackgroundColor(Color.parseColor("#07c34e"));
        mProgressBarContainer.setClickable(true);
        mProgressBarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onProgressbarClick();
                }
            }
        });

        mProgressBar = new TextView(getContext());
        mProgressBar.setGravity(Gravity.CENTER);
        mProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mProgressBar.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams mProgressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mProgressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mProgressBarContainer.addView(mProgressBar, mProgressBarParams);

        mCloseBtn = new ImageView(getContext());
        mCloseBtn.setImageResource(R.drawable.cloudalbum_tip_delete);
        mCloseBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The close click hides the bar first, then calls requestLayout so the grid can take up
        // the freed height, and only then tells the delegate. This relies on mSwipeRefreshLayout
        // having been set by initAlbumFolderView, so an override of that method must still assign
        // it.
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBarContainer.setVisibility(GONE);
                mSwipeRefreshLayout.requestLayout();
                if (mDelegate != null) {
                    mDelegate.onProgressbarCloseBtnClick(mProgressBarContainer, mSwipeRefreshLayout);
                }
            }
        });
        RelativeLayout.LayoutParams mCloseBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close icon sits at the right edge, centred vertically in the bar.
        mCloseBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mCloseBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mProgressBarContainer.addView(mCloseBtn, mCloseBtnParams);
        mProgressBarContainer.setVisibility(GONE);
        return mProgressBarContainer;
    }

    protected View initAlbumFolderView() {
        // The grid is the refresh layout's only child, so pulling down at the top of the grid
        // triggers a refresh. The refresh spinner uses a colour taken from the resources.
        mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        mSwipeRefreshLayout.setColorSchemeColors(getResources()
                .getColor(R.color.beauty_vesion4_theme_color));
        mGridView = new GridView(getContext());
        // Three stretched columns with 22 spacing; the transparent selector removes the pressed
        // highlight on cells.
        mGridView.setNumColumns(3);
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setHorizontalSpacing(ShareData.PxToDpi_xhdpi(22));
        mGridView.setVerticalSpacing(ShareData.PxToDpi_xhdpi(22));
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mDelegate != null) {
                    // Only the raw adapter position is passed on; mapping it to a folder is left
                    // to the delegate.
                    mDelegate.onFolderItemClick(position);
                }
            }
        });
        ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(gridParams);
        mSwipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing in this class calls setRefreshing(false), so the delegate or a subclass
                // has to stop the spinner when loading ends.
                mSwipeRefreshLayout.setRefreshing(true);
                if (mDelegate != null) {
                    mDelegate.onFolderFreshListener();
                }
            }
        });
        mSwipeRefreshLayout.addView(mGridView);
        return mSwipeRefreshLayout;
    }

    /**
     * 初始化上传按钮
     */
    protected UploadPhotoCell initUploadCell(){
        // Assigns the field as well as returning it, the same way the other builders do.
        mUploadBtn = new UploadPhotoCell(getContext());
        return mUploadBtn;
    }

    /**
     * One listener instance shared by buttons, telling them apart by comparing the clicked view.
     */
    private OnClickListener OnBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mUploadBtn) {
                if(mDelegate != null){
                    mDelegate.onUpLoadPhotoClickListener();
                }
            }
        }
    };


    /**
     * Passing null turns off every callback while the views keep working.
     */
    public void setAlbusAlbumFolderFrameDelegate( AbsAlbumFolderFrameDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Empty hook here.
     */
    @Override
    public void updateView() {

    }

    /**
     * Empty hook here.
     */
    @Override
    protected void clearView() {

    }

    @Override
    protected String getUserId(){
        // No user is known at this level.
        return null;
    }

    @Override
    protected String getAccessToken(){
        return null;
    }

    /**
     * Hook run at the end of createView; empty here.
     */
    protected void showProgressDialog(){

    }

    /**
     * Callbacks for the screen's user actions. onDialogCancelListener is declared but never
     * invoked in this class.
     */
    public interface AbsAlbumFolderFrameDelegate {
        void onCreateFirstAlbumClick();

        void onUpLoadPhotoClickListener();

        void onProgressbarClick();

        /**
         * Called after the bar has already been hidden and a layout requested, with both views
         * passed along.
         */
        void onProgressbarCloseBtnClick(RelativeLayout mProgressBarContainer, SwipeRefreshLayout mSwipeRefreshLayout);

        /**
         * 下拉刷新事件
         */
        void onFolderFreshListener();
        void onDialogCancelListener();
        void onFolderItemClick(int position);

    }
}
