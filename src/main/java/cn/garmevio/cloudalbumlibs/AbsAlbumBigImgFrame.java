/*
 * Shows a list of PhotoInfo items as a full-screen pager, opened at a given position, with each
 * item's big image in a zoomable view and an "n/total" title. The back, delete, move and download
 * controls report to the ITongJi callback (except back) and then act on the item at
 * mCurrentPosition, which the page-change listener keeps in step with the pager. Delete asks for
 * confirmation and then hands off to the inherited deletePhoto task. On success,
 * deletePhotoSuccess drops the item, refreshes the adapter and title, and counts the deletion.
 * Subclasses supply download and move, call onMovePhotoSuccess after a move, and may restyle views
 * through the empty init hooks. On leaving, onBack asks the list frame to refresh only if
 * something was deleted.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.model.PhotoInfo;
import cn.garmevio.cloudalbumlibs.utils.CloudAlbumDialog;
import cn.garmevio.cloudalbumlibs.utils.ImageLoader;
import cn.garmevio.cloudalbumlibs.utils.SToast;
import com.elnenor.album.customview.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAlbumBigImgFrame extends AbsAlbumBigImgTask{

    /**
     * This frame's own list, filled from the constructor's items; the adapter is given this same
     * list, so removals here are what the pager shows after notifyDataSetChanged.
     */
    protected List<PhotoInfo> mItems = new ArrayList<>();

    private LinearLayout.LayoutParams mParams;
    private RelativeLayout mContainer, mAppBar, mBottomBar;
    private ImageView mBackView, mDeleteView, mDownloadView;
    private TextView mTitleView, mMoveView;
    private ViewPager mViewPager;
    private ImageAdapter mImageAdapter;

    private int mCurrentPosition;//当前选中项
    private int mDeleteCount = 0;//删除数量
    /**
     * Keeps the title and mCurrentPosition in step with the page the user swipes to; onBack
     * detaches it.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            changeTitle(position);
            mCurrentPosition = position;
        }
    };

    private AbsAlbumListFrame mListFrame;
    private ITongJi mITongJi;
    /**
     * @param context
     * @param listFrame
     * @param items
     * @param imgPosition     点过来的Img对应的position
     */
    public AbsAlbumBigImgFrame(Context context,AbsAlbumListFrame listFrame,List<PhotoInfo> items,int imgPosition,ITongJi iTongJi) {
        // The superclass constructor calls init() before the field initializers of this class run,
        // so an init override cannot use mItems or the other fields set here.
        super(context);
        mListFrame = listFrame;
        mItems.addAll(items);
        // Set before initViews so the pager opens on the tapped image and the first title matches
        // it.
        mCurrentPosition = imgPosition;
        mITongJi = iTongJi;
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the findViewById calls below search this frame's own
        // children.
        LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_big_img_frame, this, true);
        mContainer = (RelativeLayout) findViewById(R.id.rl_container);
        initContainer(mContainer);
        mAppBar = (RelativeLayout) findViewById(R.id.app_bar);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        // The hooks run before the click listeners are attached, so a listener an override sets on
        // these views is replaced by the ones below.
        initAppBar(mAppBar,mBackView,mTitleView);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        mDeleteView = (ImageView) findViewById(R.id.iv_delete);
        mMoveView = (TextView) findViewById(R.id.tv_move);
        mDownloadView= (ImageView) findViewById(R.id.iv_download);
        initBottomBar(mBottomBar,mDeleteView,mMoveView,mDownloadView);
        mDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mITongJi.deleteOnBig(mContext);
                delete();
            }
        });
        mMoveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mITongJi.moveOnBig(mContext);
                // Uses the position last reported by the pager, not the one the frame was opened
                // with.
                PhotoInfo photoInfo = mItems.get(mCurrentPosition);
                openCloudAlbumMovePhoto(photoInfo.getFolderId(),photoInfo.getId());
            }
        });
        mDownloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mITongJi.saveOnBig(mContext);
                onDownload(mItems.get(mCurrentPosition));
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        initViewPager(mViewPager);
        // The adapter holds a reference to mItems, not a copy.
        mImageAdapter = new ImageAdapter(mContext, mItems);
        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
        // The listener is added after setCurrentItem, so the first title is set by the explicit
        // changeTitle call below.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        changeTitle(mCurrentPosition);
    }

    protected  void initContainer(View container){

    }
    protected  void initAppBar(RelativeLayout appBar,ImageView backImageView,TextView titleText){

    }
    protected  void initBottomBar(RelativeLayout bottomBar,ImageView deletImageView,TextView moveText,ImageView downloadImageView){}

    /**
     * @param viewPager 被点击图片的那个viewPager，在重写是可以修改ViewPage的属性
     */
    protected void initViewPager(ViewPager viewPager){

    }

    /**
     * 关闭按钮的换肤
     */
    protected void addSkin(ImageView backBtnImageView) {

    }

    /**
     * Static, so it keeps no reference to the frame; each call to instantiateItem builds a new
     * ZoomImageView and starts loading that item's big URL into it.
     */
    private static class ImageAdapter extends PagerAdapter {

        private Context mContext;

        private List<PhotoInfo> mPhotoInfos;

        public ImageAdapter(Context context, List<PhotoInfo> photoInfos) {
            this.mContext = context;
            this.mPhotoInfos = photoInfos;
        }

        @Override
        public int getCount() {
            return mPhotoInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView image = new ZoomImageView(mContext);

            String url = mPhotoInfos.get(position).getBigUrl();
            ImageLoader.displayImage(mContext, url, image);

            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            container.clearDisappearingChildren();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a
            // removal the pages show the shifted items instead of the removed image.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * 改变标题
     * @param position
     */
    private void changeTitle(int position) {
        // For example, position 2 with 5 items gives "3/5".
        String num = (position + 1) + "/" + mItems.size();
        mTitleView.setText(num);
    }

    /**
     * 执行删除操作
     */
    private void delete() {
        final CloudAlbumDialog dialog = new CloudAlbumDialog(mContext, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addSkin(dialog.getOkButtonBg());

        dialog.setCancelButtonText(R.string.cloud_album_cancel)
                .setOkButtonText(R.string.cloud_album_delete_photo)
                .setMessage(R.string.cloud_album_ensure_to_delete_this_photo)
                .setListener(new CloudAlbumDialog.OnButtonClickListener() {
                    @Override
                    public void onOkButtonClick() {
                        dialog.dismiss();
                        // Reads the item at confirmation time, so a swipe while the dialog is open
                        // changes which photo is deleted.
                        PhotoInfo photoInfo = mItems.get(mCurrentPosition);
                        deletePhoto(mCurrentPosition, photoInfo.getFolderId(), photoInfo.getId());
                    }

                    @Override
                    public void onCancelButtonClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void deletePhotoSuccess(int position) {
        // The position is the one passed to deletePhoto. mCurrentPosition is left unchanged, so
        // deleting index 1 of 4 gives the title "2/3", now naming the photo that slid into that
        // slot.
        mItems.remove(position);
        mImageAdapter.notifyDataSetChanged();
        changeTitle(mCurrentPosition);
        mDeleteCount++;
        Resources resources = getResources();
        String message = resources.getString(R.string.cloud_album_delete_success);
        SToast.makeText(mContext, message, 2000).show();
        // Once the last photo is gone, back() cancels any task and runs onBack, which triggers the
        // list refresh.
        if (mItems.isEmpty()) {
            back();
        }
    }
    /**
     * Called by subclasses after a move; removes the current item but does not count toward
     * mDeleteCount, so a move alone never triggers the list refresh.
     */
    protected  void onMovePhotoSuccess(){
        mItems.remove(mCurrentPosition);
        if(mItems.isEmpty()){
            back();
        }else{
            mImageAdapter.notifyDataSetChanged();
            changeTitle(mCurrentPosition);
        }
    }

    protected abstract void onDownload(PhotoInfo photoInfo);
    protected abstract void openCloudAlbumMovePhoto(String fromAlbumId, String photoId);

    @Override
    protected void onBack() {
        // Detached so the pager no longer drives this frame after leaving.
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        if (mDeleteCount != 0) {//有删除图片刷新调用
            mListFrame.refresh(mDeleteCount);
        }
    }
}
