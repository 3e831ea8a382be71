/*
 * Runs four cloud requests against a single folder (listing photos, deleting photos, deleting the
 * folder and moving photos) as AsyncTasks that call AlbumUtils in the background and hand results
 * back through abstract hooks on the main thread. The user id, token and IAlbum come from the
 * abstract getters, but they are only copied into fields by initUserIdAndToken. Until a subclass
 * calls it, requests go out with null values. Every result is judged the same way: null means a
 * network error, protocol 200 with code 0 means success, and anything else shows a failure toast,
 * with the listing request also treating protocol 205 as a prompt to log in again. back cancels
 * every task it still holds and then calls onBack.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import cn.garmevio.cloudalbumlibs.api.DeleteFolderInfo;
import cn.garmevio.cloudalbumlibs.api.DeletePhotoInfo;
import cn.garmevio.cloudalbumlibs.api.FolderImgInfo;
import cn.garmevio.cloudalbumlibs.api.IAlbum;
import cn.garmevio.cloudalbumlibs.api.MovePhotoInfo;
import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.cloudalbumlibs.model.PhotoInfo;
import cn.garmevio.cloudalbumlibs.utils.AlbumUtils;
import cn.garmevio.cloudalbumlibs.utils.T;

import java.util.List;

public abstract class AbsAlbumListTask extends FrameLayout {
    protected Context mContext;
    protected FolderInfo mFolderInfo;

    /**
     * Filled only by initUserIdAndToken and read from the background threads of the tasks below.
     */
    private String mUserId;
    private String mAccessToken;
    private IAlbum mIAlbum;

    public AbsAlbumListTask(Context context, FolderInfo folderInfo) {
        super(context);
        mContext = context;
        mFolderInfo = folderInfo;
        // init runs inside this constructor, before any subclass constructor body, so an override
        // of init sees subclass fields still unset.
        init();
    }

    protected void init() {
    }

    /**
     * Must run before any request method. The getters are read once here, so later changes in them
     * are not picked up.
     */
    protected void initUserIdAndToken() {
        mUserId = getUserId();
        mAccessToken = getAccessToken();
        mIAlbum = getIAlbum();
    }

    protected abstract String getUserId();

    protected abstract String getAccessToken();

    protected abstract IAlbum getIAlbum();

    /**
     * Shown by the delete and move tasks; the listing task shows no dialog.
     */
    protected abstract void showProgressDialog1();

    protected abstract void hideProgressDialog1();

    ////////////////////////////////////GetFolderImg/////////////////////////////////////////
    private class GetFolderImgTask extends AsyncTask<Integer, Void, FolderImgInfo> {
        @Override
        protected FolderImgInfo doInBackground(Integer... params) {
            // Index and count are sent as decimal strings, so getFolderImg(0, 20) sends "0" and
            // "20".
            String start = params[0].toString();
            String count = params[1].toString();
            return AlbumUtils.GetFolderImg(mUserId, mAccessToken,
                    mFolderInfo.getFolderId(), start, count, mIAlbum);
        }

        @Override
        protected void onPostExecute(FolderImgInfo result) {
            // Each failure branch still calls parsePhotoInfo(null), so the subclass always gets
            // one call back and can end its loading state.
            if (result == null) {
                T.showShort(mContext, R.string.cloud_album_network_error);
                parsePhotoInfo(null);
            } else if (result.mProtocolCode == 205) {
                T.showShort(mContext, R.string.cloud_album_relogin);
                parsePhotoInfo(null);
            } else if (result.mProtocolCode == 200 && result.mCode == 0) {
                parsePhotoInfo(result.mPhotoInfos);
            } else {
                T.showShort(mContext, R.string.cloud_album_get_photo_list_fail);
                parsePhotoInfo(null);
            }
        }

    }

    protected abstract void parsePhotoInfo(List<PhotoInfo> datas);

    private GetFolderImgTask mGetFolderImgTask;

    /**
     * Each call replaces the stored task; only the latest one is kept, so back can cancel only
     * that one.
     */
    protected void getFolderImg(int startIndex, int count) {
        mGetFolderImgTask = new GetFolderImgTask();
        mGetFolderImgTask.execute(startIndex, count);
    }

    ////////////////////////////////////DeletePhoto/////////////////////////////////////////

    private class DeletePhotoTask extends AsyncTask<String, Void, DeletePhotoInfo> {
        private int mDeleteCount;

        @Override
        protected void onPreExecute() {
            showProgressDialog1();
        }

        @Override
        protected DeletePhotoInfo doInBackground(String... params) {
            String photoIds = params[0];
            // The count is the number of comma-separated ids, e.g. "a,b,c" gives 3. String.split
            // drops trailing empty pieces, so "a,b," gives 2, and an empty string gives 1.
            mDeleteCount = photoIds.split(",").length;
            return AlbumUtils.DeletePhoto(mUserId, mAccessToken,
                    mFolderInfo.getFolderId(), photoIds, mIAlbum);
        }

        @Override
        protected void onPostExecute(DeletePhotoInfo result) {
            // The dialog is hidden before the result is checked, so it closes on success and on
            // every failure.
            hideProgressDialog1();
            if (result == null) {
                T.showShort(mContext, R.string.cloud_album_network_error);
            } else if (result.mProtocolCode == 200 && result.mCode == 0) {
                // The count reported is the one computed from the ids sent, not a number returned
                // by the server.
                deletePhotoSuccess(mDeleteCount);
            } else {
                T.showShort(mContext, R.string.cloud_album_delete_photo_fail);
            }
        }

    }

    private DeletePhotoTask mDeletePhotoTask;

    protected abstract void deletePhotoSuccess(int count);

    protected void deletePhoto(String photoIds) {
        mDeletePhotoTask = new DeletePhotoTask();
        mDeletePhotoTask.execute(photoIds);
    }

    ////////////////////////////////////DeleteAlbum/////////////////////////////////////////

    private class DeleteAlbumTask extends AsyncTask<Void, Void, DeleteFolderInfo> {
        @Override
        protected void onPreExecute() {
            showProgressDialog1();
        }

        @Override
        protected DeleteFolderInfo doInBackground(Void... params) {
            return AlbumUtils.DeleteFolder(mUserId, mAccessToken,
                    mFolderInfo.getFolderId(), mIAlbum);
        }

        @Override
        protected void onPostExecute(DeleteFolderInfo result) {
            hideProgressDialog1();
            if (result == null) {
                T.showShort(mContext, R.string.cloud_album_network_error);
            } else if (result.mProtocolCode == 200 && result.mCode == 0) {
                deleteAlbumSuccess();
            } else {
                T.showShort(mContext, R.string.cloud_album_delete_album_fail);
            }
        }
    }

    private DeleteAlbumTask mDeleteAlbumTask;

    protected abstract void deleteAllTransportInfos();

    protected abstract void deleteAlbumSuccess();

    protected void deleteAlbum() {
        // Runs synchronously on the calling thread before the request starts, and it is not undone
        // if the deletion then fails.
        deleteAllTransportInfos();
        mDeleteAlbumTask = new DeleteAlbumTask();
        mDeleteAlbumTask.execute();
    }

    ////////////////////////////////////MovePhoto/////////////////////////////////////////

    private class MovePhotoTask extends AsyncTask<String, Void, MovePhotoInfo> {
        private String mOldFolderId;
        private String mNewFolderId;
        private int mMoveCount;

        @Override
        protected void onPreExecute() {
            showProgressDialog1();
        }

        @Override
        protected MovePhotoInfo doInBackground(String... params) {
            // Arguments are positional: old folder id, new folder id, then the comma-separated
            // photo ids, matching movePhoto.
            mOldFolderId = params[0];
            mNewFolderId = params[1];
            String photoIds = params[2];
            // Counted the same way as in DeletePhotoTask.
            mMoveCount = photoIds.split(",").length;
            return AlbumUtils.MovePhoto(mUserId, mAccessToken,
                    mOldFolderId, mNewFolderId, photoIds, mIAlbum);
        }

        @Override
        protected void onPostExecute(MovePhotoInfo result) {
            hideProgressDialog1();
            if (result == null) {
                T.showShort(mContext, R.string.cloud_album_network_error);
            } else if (result.mProtocolCode == 200 && result.mCode == 0) {
                // Both folder ids are passed back so the subclass can update the source and target
                // lists.
                movePhotoSuccess(mOldFolderId, mNewFolderId, mMoveCount);
            } else {
                T.showShort(mContext, R.string.cloud_album_move_photo_fail);
            }
        }

    }

    private MovePhotoTask mMovePhotoTask;

    protected abstract void movePhotoSuccess(String oldFolderId, String newFolderId, int count);

    protected void movePhoto(String oldFolderId, String newFolderId, String photoIds) {
        mMovePhotoTask = new MovePhotoTask();
        mMovePhotoTask.execute(oldFolderId, newFolderId, photoIds);
    }

    ////////////////////////////////////Back/////////////////////////////////////////

    protected abstract void onBack();

    /**
     * cancel(true) interrupts a running background call, and a cancelled AsyncTask skips
     * onPostExecute, so no hook, toast or hideProgressDialog1 runs for it. Closing any open dialog
     * is then left to onBack.
     */
    protected final void back() {
        // Tasks that have already finished still get cancel(true), which has no effect on them.
        if (mGetFolderImgTask != null && !mGetFolderImgTask.isCancelled()) {
            mGetFolderImgTask.cancel(true);
        }
        if (mDeletePhotoTask != null && !mDeletePhotoTask.isCancelled()) {
            mDeletePhotoTask.cancel(true);
        }
        if (mDeleteAlbumTask != null && !mDeleteAlbumTask.isCancelled()) {
            mDeleteAlbumTask.cancel(true);
        }
        if (mMovePhotoTask != null && !mMovePhotoTask.isCancelled()) {
            mMovePhotoTask.cancel(true);
        }
        onBack();
    }
}
