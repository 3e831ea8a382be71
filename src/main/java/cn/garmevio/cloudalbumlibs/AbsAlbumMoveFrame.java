/*
 * A view that lists albums so the user can pick one, either as the target for moving photos (MOVE)
 * or as the album to upload into (UPLOAD). The constructors only choose the mode and store ids;
 * initViews builds the screen. It reads the folders from getFolderInfos, adds an empty FolderInfo
 * as a "create album" footer row, and routes row clicks by mode. In move mode a confirmation
 * dialog leads to the inherited movePhoto, and success refreshes the list frame that was passed
 * in. Subclasses supply the data and actions through abstract methods and can restyle the views
 * through empty hooks.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.cloudalbumlibs.utils.CloudAlbumDialog;
import cn.garmevio.cloudalbumlibs.utils.DrawableUtils;
import cn.garmevio.cloudalbumlibs.utils.ImageLoader;
import cn.garmevio.cloudalbumlibs.utils.SToast;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAlbumMoveFrame extends AbsAlbumMoveTask {

    private ListView mListView;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Holds the rows shown. The adapter gets this same list object, and its last entry is always
     * the footer placeholder added in initViews.
     */
    private List<FolderInfo> mItems = new ArrayList<>();
    private RelativeLayout mContainer;
    private RelativeLayout mAppBar;
    private ImageView mBackView;
    private TextView mTitleView;
    /**
     * Values for mType: MOVE comes from the four-argument constructor and UPLOAD from the
     * one-argument one.
     */
    public static final int MOVE = 1;
    public static final int UPLOAD = 2;
    /**
     * Set only by the move constructor. It is read only on the move success path, which only MOVE
     * mode reaches.
     */
    private AbsAlbumListFrame mListFrame;
    /**
     * Recorded on the row click before move() runs, and read again inside the dialog's OK callback
     * to find the target folder.
     */
    private int mSelectPosition;
    //文件的fileIds
    protected String mPhotoIds;
    protected int mType;

    //上传所在文件夹的folderId
    protected String mFolderId;

    /**
     * Upload mode leaves mFolderId, mPhotoIds and mListFrame null.
     */
    public AbsAlbumMoveFrame(Context context) {
        super(context);
        mType = UPLOAD;
    }


    /**
     * Move mode. oldFolderId is the album the photos are in now, and fileIds is the
     * comma-separated id string passed on to movePhoto.
     */
    public AbsAlbumMoveFrame(Context context, AbsAlbumListFrame listFrame, String oldFolderId, String fileIds) {
        super(context);
        mListFrame = listFrame;
        mFolderId = oldFolderId;
        mPhotoIds = fileIds;
        mType = MOVE;
    }


    protected void initViews() {
        for (FolderInfo folderInfo : getFolderInfos()) {
            // Upload mode keeps every folder. Move mode drops the source folder, so the album the
            // photos already sit in is not offered as a target.
            if (mType == UPLOAD || !folderInfo.getFolderId().equals(mFolderId)) {
                mItems.add(folderInfo);
            }
        }
        // The layout is inflated straight into this view (attachToRoot true), so the findViewById
        // calls below search this frame.
        LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_album_move_frame, this, true);
        mContainer = (RelativeLayout) findViewById(R.id.rl_container);

        initContainer(mContainer);

        mAppBar = (RelativeLayout) findViewById(R.id.app_bar);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        if (mType == MOVE) {
            mTitleView.setText(R.string.cloud_album_move_to_album);
        } else if (mType == UPLOAD) {
            mTitleView.setText(R.string.cloud_album_select_album);
        }

        initAppBar(mAppBar, mBackView, mTitleView);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        // This check runs before the footer is appended, so an empty list here means only the
        // "create album" row will be shown.
        if (mItems.isEmpty()) {
            mListView.setPadding(0, 0, 0, 0);
        }
        //最后一项作为新建相册的footer
        mItems.add(new FolderInfo());
        mAlbumAdapter = new AlbumAdapter(mContext, mItems);
        mListView.setAdapter(mAlbumAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on a folder row either opens the move confirmation or hands that folder
                // to uploadImage. The footer's inner view has its own listener for creating an
                // album.
                if (mType == MOVE) {
                    mSelectPosition = position;
                    move();
                } else if (mType == UPLOAD) {
                    uploadImage(mContext, mItems.get(position));
                }
            }
        });

        initListView(mListView);

    }

    /**
     * Builds a confirmation dialog whose message is formatted with the chosen folder's name. OK
     * dismisses the dialog and moves mPhotoIds from mFolderId to that folder, and Cancel only
     * dismisses it. addSkin gives subclasses a chance to style the OK button background.
     */
    private void move() {
        final String folderName = mItems.get(mSelectPosition).getName();
        final CloudAlbumDialog dialog = new CloudAlbumDialog(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String massage = getResources().getString(R.string.cloud_album_ensure_to_move, folderName);
        addSkin(dialog.getOkButtonBg());
        dialog.setCancelButtonText(R.string.cloud_album_cancel).setOkButtonText(R.string.cloud_album_move_photo)
                .setMessage(massage)
                .setListener(new CloudAlbumDialog.OnButtonClickListener() {
                    @Override
                    public void onOkButtonClick() {
                        dialog.dismiss();
                        movePhoto(mFolderId, mItems.get(mSelectPosition).getFolderId(), mPhotoIds);
                    }

                    @Override
                    public void onCancelButtonClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Called by the move task after the server confirms the move. It passes the number of moved
     * photos to the list frame so that screen can update, then shows a success toast.
     */
    @Override
    protected void movePhotoSuccess(String oldFolderId, String newFolderId, int moveCount) {
        mListFrame.refresh(moveCount);
        SToast.makeText(mContext, getResources().getString(R.string.cloud_album_move_success), 2000).show();
    }


    /**
     * Empty customisation hooks that run in initViews after the matching views are found.
     */
    protected void initContainer(RelativeLayout container) {

    }

    protected void initAppBar(RelativeLayout appBar, ImageView backView, TextView titleView) {
    }

    protected void initListView(ListView listView) {
    }

    /**
     * Uses two view types so the ListView never hands a footer view to a folder row or the
     * reverse. For example, with three folders the size is 4 and position 3 is the footer.
     */
    private class AlbumAdapter extends BaseAdapter {

        private Context mContext;
        private List<FolderInfo> mItems;
        private static final int ITEM = 0;
        private static final int FOOTER = 1;

        public AlbumAdapter(Context context, List<FolderInfo> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mItems.size() - 1) {
                return FOOTER;
            } else {
                return ITEM;
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public FolderInfo getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == FOOTER) {
                // convertView is ignored for the footer, so the footer layout is inflated and
                // styled again each time that row is bound.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_create_album_footer, parent, false);
                addSkin((ImageView) convertView.findViewById(R.id.iv_create_album));
                changeColor((TextView) convertView.findViewById(R.id.tv_create_album));

                View child = convertView.findViewById(R.id.fl_create_album);
                DrawableUtils.setBackground(child, DrawableUtils.pressColorDrawable(Color.WHITE, 0xffe3e3e3));
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current mode, so the subclass knows whether the album is
                        // created during a move or during an upload.
                        createAlbum(mContext, mType);
                    }
                });

                return convertView;
            } else {
                ViewHolder holder;
                // Recycled rows already carry their ViewHolder in the tag, so findViewById and
                // initItem run only once per inflated row, not on each bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_item_album, parent, false);
                    DrawableUtils.setBackground(convertView, DrawableUtils.pressColorDrawable(Color.WHITE, 0xffe3e3e3));
                    holder = new ViewHolder(convertView);
                    initItem(convertView, holder.coverImage, holder.titleText, holder.divider);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (position == mItems.size() - 1) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                FolderInfo item = getItem(position);
                holder.titleText.setText(item.getName());
                // The cover is loaded from the folder's URL into the row's image view each time
                // the row is bound, including on recycled rows.
                ImageLoader.displayImage(mContext, item.getCoverImgUrl(), holder.coverImage);

                return convertView;
            }

        }
    }

    /**
     * Empty styling hooks, applied to the footer's icon and text and, through addSkin, to the
     * dialog's OK button background.
     */
    protected void addSkin(ImageView imageView) {
    }

    protected void changeColor(TextView textView) {
    }


    //创建相册
    protected abstract void createAlbum(Context context, int type);

    /**
     * Called with the folder the user clicked, in upload mode only.
     */
    protected abstract void uploadImage(Context context, FolderInfo item);

    /**
     * Read once in initViews to fill the list, so later changes to the source list do not show up.
     */
    protected abstract List<FolderInfo> getFolderInfos();

    /**
     * Called once for each newly inflated folder row, before it is first bound.
     */
    protected void initItem(View itemView, ImageView coverImage, TextView titleText, View divider) {

    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no lookups.
     */
    private static class ViewHolder {
        View divider;
        TextView titleText;
        ImageView coverImage;

        ViewHolder(View containerView) {
            divider = containerView.findViewById(R.id.divider);
            titleText = (TextView) containerView.findViewById(R.id.tv_title);
            coverImage = (ImageView) containerView.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Runs from the inherited back() after any running move task has been cancelled.
     */
    @Override
    protected void onBack() {

    }

}
