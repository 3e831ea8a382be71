/*
 * Shows the local album images from PhotoStoreNew.getLocalAlbumImgs(1) in a three-column grid.
 * When that list is empty it shows one of two empty-state layouts instead. Taps on items go to
 * edit, big-photo or other pages through mController, depending on getAlbumFromWhere(). Selection
 * is driven by the adapter: beginSelect and existSelect forward to it, and onWhatClick copies its
 * reported selection into selectedImages, which the decorate, delete and download buttons then act
 * on. The list reloads whenever EventCenter delivers event 20, and the grid's scroll position is
 * saved into static PhotoStore fields when scrolling stops; init must run before scroll or
 * selection calls.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.AlbumUtil;
import com.elnenor.album.adapter.SystemPhotoAdapter;
import com.elnenor.album.customview.PhotoGridDivide;
import com.elnenor.album.customview.PhotoStore;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.site.IAlbumPageController;
import com.elnenor.album.tool.AlbumDBUtil;
import com.elnenor.album.tool.EasyTransitionOptions;
import com.elnenor.camera21.R;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAlbumView extends AbsAlbumView implements View.OnClickListener, SystemPhotoAdapter.OnItemClickListener
{
    public static boolean s_isCanSlideClose = true;
    private RecyclerView recyclerView;
    private View sysPicView;
    private SystemPhotoAdapter adapter;
    /**
     * The same instance is handed to the adapter and refilled in place rather than replaced, so
     * adapter and view read one list.
     */
    private List<ImageStore.ImageInfo> imageList = new ArrayList<>();
    /**
     * A copy of the adapter's latest selection, replaced on every onWhatClick and read by the
     * download, decorate and delete-confirm paths.
     */
    private List<ImageStore.ImageInfo> selectedImages = new ArrayList<>();
    private EventCenter.OnEventListener eventListener;
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private TextView tvSelectCount;
    private LinearLayout emptyView;
    private LinearLayout uploadEmptyView;
    public MyAlbumView(@NonNull Context context, IAlbumPageController controller, TextView tvSelectCount)
    {
        super(context, controller);
        this.tvSelectCount = tvSelectCount;
        // Registered in the constructor, so it stays subscribed until clear() removes it; on event
        // 20 it reloads the grid from the store.
        eventListener = (eventID, params) -> {
            if (eventID == 20) {
                updateImgList();
            }
        };
        EventCenter.addListener(eventListener);
    }

    public void init()
    {
        // The list is filled before initViews and checkEmptyState, because checkEmptyState decides
        // between the grid and the empty layout from its size.
        imageList.addAll(PhotoStoreNew.getInstance(getContext()).getLocalAlbumImgs(1));
        initViews();
        checkEmptyState();
    }

    /**
     * Reloads the store's images into imageList in place, then switches between the grid and the
     * empty layout. Finally it either builds the adapter or pushes the new list with a full
     * refresh. It relies on init having created recyclerView, because setupAdapter uses it
     * unguarded.
     */
    public void updateImgList()
    {
        if (imageList != null) {
            imageList.clear();
            imageList.addAll(PhotoStoreNew.getInstance(getContext()).getLocalAlbumImgs(1));
        }

        if (imageList != null && imageList.size() > 0) {
            if (recyclerView != null) {
                recyclerView.setVisibility(VISIBLE);
            }
            // The bottom hint is shown only when the delegate reports tab position 1; otherwise
            // its visibility is left unchanged.
            boolean isMyAlbum = mDelegate != null && mDelegate.getCurrentTabPosition() == 1;
            if (tvBottomHint != null && isMyAlbum) {
                tvBottomHint.setVisibility(VISIBLE);
            }
            if (uploadEmptyView != null) {
                uploadEmptyView.setVisibility(GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }

        } else {
            updateEmptyView();
        }

        // The adapter is still null when init found no images, so the first reload builds it here,
        // even if the list is still empty; later reloads reuse it.
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.setList(imageList);
            adapter.notifyDataSetChanged();
        }
    }

    public int getListSize()
    {
        // A null list counts as zero items.
        if (imageList != null) {
            return imageList.size();
        } else {
            return 0;
        }
    }


    /**
     * Must run before any selection callback, since onWhatClick, initIvStatus and clear use these
     * buttons without null checks. They get the touch-based clickListener, so this class's onClick
     * does nothing for them.
     */
    public void initDecorateBottom(ImageView ivDecorate, ImageView ivDelete, ImageView ivDownload, TextView tvBottomHint)
    {
        this.ivDecorate = ivDecorate;
        this.ivDecorate.setOnTouchListener(clickListener);
        this.ivDelete = ivDelete;
        this.ivDelete.setOnTouchListener(clickListener);
        this.ivDownload = ivDownload;
        this.ivDownload.setOnTouchListener(clickListener);
        this.tvBottomHint = tvBottomHint;
    }

    private void initViews()
    {
        // Inflated without a parent and added as this view's child; clear() removes it again.
        sysPicView = LayoutInflater.from(getContext()).inflate(R.layout.album_sysytem_pics, null, false);
        addView(sysPicView);
        recyclerView = sysPicView.findViewById(R.id.rv_sys_pic);
        // The top padding reserves room for a 130 + 2 header height, converted by percent, plus
        // the status bar on notched screens. With clipToPadding off, items still scroll through
        // that padded area.
        int top = PercentUtil.HeightPxxToPercent(130 + 2);
        if (ShareData.m_HasNotch) {
            top += ShareData.GetStatusBarHeight2((Activity) getContext());
        }
        recyclerView.setPadding(0, top, 0, 0);
        recyclerView.setClipToPadding(false);
        emptyView = sysPicView.findViewById(R.id.ll_empty_view);
        ivEmptyCamera = emptyView.findViewById(R.id.iv_album_empty_camera);
        ivEmptyCamera.setOnTouchListener(clickListener);
        uploadEmptyView = sysPicView.findViewById(R.id.ll_upload_empty_view);
    }


    /**
     * Chooses the initial state once after initViews: the grid when images exist, otherwise the
     * empty layout with no adapter yet.
     */
    private void checkEmptyState()
    {
        if(imageList != null && imageList.size() > 0){
            setupAdapter();
        }else{
            updateEmptyView();
        }
    }

    private void setupAdapter() {
        adapter = new SystemPhotoAdapter(imageList);
        adapter.setClickListener(this);
        // The layout manager is kept in a field so the scroll listener and
        // scrollToSpecificPosition can query and move positions.
        layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // 滚动监听设置
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mDelegate != null) {
                    // Scrolling down (dy > 0) hides the top bar; scrolling up or a zero delta
                    // allows it to show.
                    mDelegate.isCanShowTopBar(!(dy > 0));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // On each stop, the first visible position and its top, shifted by the 130 + 2
                    // header converted with PxToDpi_xxhdpi, go into static fields so a later
                    // scrollToSpecificPosition can restore them. If that child has no view, the
                    // old offset is kept.
                    PhotoStore.s_lastShowPosition = layoutManager.findFirstVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(PhotoStore.s_lastShowPosition);
                    if (view != null) {
                        PhotoStore.s_lastShowOffset = view.getTop() - ShareData.PxToDpi_xxhdpi(130 + 2) ;
                    }
                }

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        PhotoGridDivide photoGridDivide = new PhotoGridDivide(4, 4, false);
        recyclerView.addItemDecoration(photoGridDivide);
    }

    public void scrollToSpecificPosition(int position, int offset) {
        // Does nothing before the adapter is set up, because layoutManager is created only in
        // setupAdapter.
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }
    public boolean isScrollToTop() {
        // True when the grid cannot scroll further up; false once recyclerView is gone after
        // clear().
        return recyclerView != null && !recyclerView.canScrollVertically(-1);
    }
    public void scrollToTop() {
        // An animated scroll, skipped when there are no images.
        if (recyclerView != null && imageList!= null && imageList.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
    /**
     * Jumps without animation, and always resets the saved position, offset and tab, even when the
     * list is empty.
     */
    public void scrollToFirstPosition() {
        if (recyclerView != null && imageList!= null && imageList.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        PhotoStore.s_lastShowPosition = 0;
        PhotoStore.s_lastShowOffset = 0;
        PhotoStore.s_lastShowTab = 0;
    }

    public void stopScrolling(){
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    public boolean isScrolling() {
        return recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    protected void updateEmptyView() {
        // Requires initViews to have run, since recyclerView and both empty layouts are used
        // without null checks.
        int fromWhere = mController.getAlbumFromWhere();
        // these sources show the upload empty view instead of the camera one
        if (fromWhere == 1 || fromWhere == 4 ||
                fromWhere == 2 || fromWhere == 5) {
            recyclerView.setVisibility(GONE);
            if (tvBottomHint != null) {
                tvBottomHint.setVisibility(GONE);
            }
            uploadEmptyView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(GONE);
            if (tvBottomHint != null) {
                tvBottomHint.setVisibility(GONE);
            }
            emptyView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void backFromHome() {
        if(imageList == null || imageList.size() == 0){
            updateEmptyView();
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the adapter and scroll listener before dropping recyclerView, and unsubscribes from
     * EventCenter so the event listener stops reloading. Because ivDelete and ivDownload are used
     * unguarded, initDecorateBottom must have run. Afterwards only the null-guarded methods remain
     * usable.
     */
    public void clear() {
        if (adapter != null) {
            adapter.setClickListener(null);
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        EventCenter.removeListener(eventListener);
        eventListener = null;
        ivDelete.setOnClickListener(null);
        ivDelete = null;
        ivDownload.setOnClickListener(null);
        ivDownload = null;
        ivDecorate = null;
        mDelegate = null;
        tvBottomHint = null;
        tvSelectCount = null;
        removeView(sysPicView);
    }

    private ImageView ivDecorate;
    private ImageView ivDelete;
    private ImageView ivDownload;
    private ImageView ivEmptyCamera;
    private TextView tvBottomHint;

    @Override
    public void beginSelect() {
        if (adapter != null) {
            adapter.startSelectPhotos();
        }
    }

    @Override
    public void existSelect() {
        if (adapter != null) {
            adapter.cancelSelectPhotos();
        }
    }

   @Override
   public void isSelectAllPhotos(){
       if (adapter != null) {
           adapter.isSelectAllPhotos();
       }
   }
    /**
     * Animated touch handler for the three bottom buttons and the empty-state camera button; the
     * class's plain onClick does not serve these views.
     */
    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            switch (v.getId()) {
                case R.id.iv_album_decorate:
                    // Decorate acts only with exactly one selected image. The list passed on is a
                    // new list holding the same ImageInfo object, so clearing selected here also
                    // changes the item held in selectedImages.
                    if (selectedImages != null && selectedImages.size() == 1) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("album_type", 1);
                        params.put("album_from", mController.getAlbumFromWhere());
                        ArrayList<ImageStore.ImageInfo> list = new ArrayList<>(selectedImages);
                        params.put("key_picture_list", list);
                        params.put("key_picture_list_selected_index", 0);
                        list.get(0).selected = false;
                        mController.onAlbum2EditPage(getContext(), params);
                    }

                    break;
                case R.id.iv_album_delete:
                    showDeleteDialog();
                    break;
                case R.id.iv_album_download:
                    // Sums the sizes of the selected paths that are regular files, then requires
                    // that much free space plus 1 MiB. For example, files of 3 MiB and 2 MiB need
                    // 6 MiB (6291456 bytes) free before export runs; otherwise the error dialog is
                    // shown.
                    long needSpace = 0;
                    for (ImageStore.ImageInfo item : selectedImages) {
                        if (!TextUtils.isEmpty(item.image)) {
                            File file = new File(item.image);
                            if(file.isFile()){
                                needSpace += file.length();
                            }
                        }
                    }
                    if (FileUtils.getAvailableSize() >= (needSpace + 1 * 1024 * 1024) && PhotoStoreNew.getAlbumPermission()) {
                        if (selectedImages != null && selectedImages.size() > 0) {
                            AlbumDBUtil.exportAlbumList2(getContext(), selectedImages);
                            if (mDelegate != null) {
                                mDelegate.onSystemAlbumDataChange();
                            }
                        }
                    } else {
                        AlbumUtil.showWhatErrorDlg(getContext());
                    }
                    // Selection mode ends whether the export ran or the error dialog appeared.
                    if (mDelegate != null) {
                        mDelegate.selectFinish();
                    }

                    break;
                // The empty-state camera button opens the camera page, passing the same album type
                // and source as the other routes.
                case R.id.iv_album_empty_camera:
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("album_type", 1);
                    params.put("album_from", mController.getAlbumFromWhere());
                    mController.onAlbum2CameraPageWhenEmpty(getContext(), params);
                    break;
            }
        }
    };

    private Dialog deleteDialog;
    private TextView tvDeleteTip, tvCancelDelete, tvConfirmDelete;
    /**
     * Set only by onWhatClick for a non-empty selection, so it keeps its last value after the
     * selection empties.
     */
    private int selectedCount;
    /**
     * The dialog is built once and reused. Its tip text is set from selectedCount at creation, and
     * later counts are written to tvDeleteTip by onWhatClick. Both buttons are routed to this
     * class's onClick.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getContext(), R.style.Dialog_NoTitle);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tvDeleteTip = view.findViewById(R.id.tv_delete_tip);
            tvDeleteTip.setText("确定要删除这" + selectedCount + "项内容?");
            tvCancelDelete = view.findViewById(R.id.tv_cancel_delete);
            tvCancelDelete.setOnClickListener(this);
            tvConfirmDelete = view.findViewById(R.id.tv_confirm_delete);
            tvConfirmDelete.setOnClickListener(this);
            deleteDialog.setContentView(view);
        }
        deleteDialog.show();
    }

    @Override
    public void onItemClick(View v, String data, int position) {
        // Out-of-range positions and an empty list are ignored.
        if (imageList == null || imageList.size() <= 0 || position < 0 || position > imageList.size() - 1) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        ImageStore.ImageInfo info = imageList.get(position);
        params.put("album_type", 1);
        params.put("album_from", mController.getAlbumFromWhere());
        //点击跳到编辑页
        if (mController.getAlbumFromWhere() == 1) {
            // Source 1 rejects GIF files with a toast before opening the edit page.
            if (AlbumUtil.checkIsGif(data)) {
                ToastUtil.show(getContext(), "不能选择gif");
                return;
            }
            params.put("clip_view_file_path", data);
            mController.onAlbum2EditPage(getContext(), params);
        }
        // 跳转到模板页
        else if (mController.getAlbumFromWhere() == 5) {
            // Defaults to tab 0 unless the site's extras hold an Integer under specified_tab.
            int specifiedTab = 0;
            BaseSite site = mController.getSite();
            if (site != null && site.extras != null) {
                Object object = site.extras.get("specified_tab");
                if (object != null && object instanceof Integer) {
                    specifiedTab = (int) object;
                }
            }
            params.put("specified_tab", specifiedTab);
            params.put("key_current_show_picture_path", data);
            mController.onAlbum2EditPage(getContext(), params);
        } else if (mController.getAlbumFromWhere() == 2 || mController.getAlbumFromWhere() == 4) {
            if (mDetailBean != null) {
                params.put("activity_data", mDetailBean);
            }
            if (mArticleListBean != null) {
                params.put("pk_data", mArticleListBean);
            }
            //如果是从特殊活动页过来
            if (mController.getAlbumFromWhere() == 2) {
                //如果从活动页过来，但是没有从活动页获取到传递的数据（mDetailBean == null），则按原来的从我的手机跳转到大图页处理
                if (mDetailBean == null && mArticleListBean == null) {
                    openBigPhoto(v, position, info);
                } else {
                    // The edit page receives a one-item list holding a clone of the tapped image,
                    // so the selected index is 0; if info were null it would be an empty list with
                    // index -1.
                    ArrayList<ImageStore.ImageInfo> list = new ArrayList<>();
                    if (info != null) {
                        list.add(info.clone());
                    }
                    params.put("key_picture_list", list);
                    params.put("key_picture_list_selected_index", list.size() - 1);
                    mController.onAlbum2EditPage(getContext(), params);
                }
            } else {
                //如果是从pk页过来
                params.put("key_activity_image_info", info);
                mController.onAlbum2EditPage(getContext(), params);
            }

        } else {

            // Any source not handled above opens the big-photo viewer.
            openBigPhoto(v, position, info);
        }
    }

    private void openBigPhoto(View v, int position, ImageStore.ImageInfo info) {
        // Missing or empty paths and files no longer on disk show a toast instead of opening the
        // viewer.
        if (info == null || TextUtils.isEmpty(info.image) || !new File(info.image).exists()) {
            ToastUtil.show(getContext(), "图片不存在");
            return;
        }
        MyBeautyStat.onClickByRes(R.string.照片相册页_我的相册页_查看我的照片大图);
        // Image loader memory is released before the viewer opens, and the tapped view supplies
        // the transition options.
        ImageLoaderUtils.releaseMemory(getContext());
        HashMap<String, Object> bigParams = new HashMap<>();
        bigParams.put("key_photo_index", position);
        bigParams.put("album_type", 1);
        bigParams.put("album_from", mController.getAlbumFromWhere());
        bigParams.put("key_transition_options", EasyTransitionOptions.makeTransitionOptions(v));
        mController.onAlbum2SeeBigPhoto(getContext(), bigParams);

    }

    @Override
    public void onItemLongClick(View v, String url) {

    }
    /**
     * The adapter reports the full current selection, which replaces `selectedImages`. Decorate is
     * enabled only for exactly one item; delete and download are enabled for any non-empty
     * selection. An empty selection leaves `selectedCount` at its last value.
     */
    @Override
    public void onWhatClick(List<ImageStore.ImageInfo> list, boolean isFromLongClick) {
        selectedImages.clear();
        selectedImages.addAll(list);
        if (selectedImages != null && selectedImages.size() > 0) {
            selectedCount = list.size();
            if (selectedCount == 1) {
                ivDecorate.setEnabled(true);
                ivDecorate.setClickable(true);
                ivDecorate.setAlpha(1f);

            } else {
                ivDecorate.setEnabled(false);
                ivDecorate.setAlpha(0.2f);
                ivDecorate.setClickable(false);
            }
            ivDelete.setEnabled(true);
            ivDelete.setClickable(true);
            ivDelete.setAlpha(1f);
            ivDownload.setEnabled(true);
            ivDownload.setClickable(true);
            ivDownload.setAlpha(1f);
            // Both the selection counter and the delete tip are formatted from the same count.
            tvSelectCount.setText(getContext().getString(R.string.hasChosen, String.valueOf(selectedCount)));
            if (tvDeleteTip != null) {
                tvDeleteTip.setText(getContext().getString(R.string.confirmToDelete, String.valueOf(selectedCount)));
            }
        } else {
            // An empty selection disables all three buttons at 0.2 alpha and shows a count of
            // zero.
            initIvStatus(false, 0.2f);
            tvSelectCount.setText(getContext().getString(R.string.hasChosen, "0"));
        }
        // The delegate is told about every selection change, together with whether it came from a
        // long click.
        if (mDelegate != null) {
            mDelegate.onSelectNum(isFromLongClick);
        }
    }

    /**
     * Applies one enabled state and alpha to all three bottom buttons at once.
     */
    public void initIvStatus(boolean enable, float alpha) {
        ivDecorate.setEnabled(enable);
        ivDecorate.setClickable(enable);
        ivDecorate.setAlpha(alpha);
        ivDelete.setEnabled(enable);
        ivDelete.setClickable(enable);
        ivDelete.setAlpha(alpha);
        ivDownload.setEnabled(enable);
        ivDownload.setClickable(enable);
        ivDownload.setAlpha(alpha);
    }

    @Override
    public void onClick(View v) {
        if (v == ivDecorate || v == ivDelete || v == ivDownload) {
        } else if (v == tvCancelDelete) {
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
        } else if (v == tvConfirmDelete) {
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
            // Confirming removes the selection from the grid list, the photo store and the album
            // database, in that order. When the grid becomes empty it switches to the empty
            // layout, then selection mode ends and the delegate is told the data changed.
            if (selectedImages.size() > 0) {
                imageList.removeAll(selectedImages);
                adapter.updatePhotoList(imageList);
                PhotoStoreNew.getInstance(getContext()).removeLocalAlbumList(selectedImages);
                AlbumDBUtil.deleteDefaultMyAlbumList(getContext(), selectedImages);
                if (imageList.size() == 0) {
                    updateEmptyView();
                    tvBottomHint.setVisibility(GONE);
                }
                if (mDelegate != null) {
                    mDelegate.selectFinish();
                }
                if (mDelegate != null) {
                    mDelegate.onSystemAlbumDataChange();
                }
            }
        } else if (v == ivEmptyCamera) {
        }
    }
}
