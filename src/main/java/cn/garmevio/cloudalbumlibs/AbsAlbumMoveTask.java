/*
 * A base view that runs the photo move request off the UI thread and reports the result back
 * through abstract callbacks. movePhoto starts an AsyncTask: it shows a progress dialog, calls
 * AlbumUtils.MovePhoto with the stored user id, token and IAlbum, then hides the dialog and
 * reports success or shows an error toast. initUserIdAndToken must run before movePhoto, because
 * the task reads the fields it fills. back() cancels a running task and then calls onBack.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import cn.garmevio.cloudalbumlibs.api.IAlbum;
import cn.garmevio.cloudalbumlibs.api.MovePhotoInfo;
import cn.garmevio.cloudalbumlibs.utils.AlbumUtils;
import cn.garmevio.cloudalbumlibs.utils.T;

public abstract class AbsAlbumMoveTask extends FrameLayout {
    protected Context mContext;
    private String mUserId;
    private String mAccessToken;
    private MovePhotoTask mMovePhotoTask;
    private IAlbum mIAlbum;


    public AbsAlbumMoveTask(Context context) {
        super(context);
        mContext = context;
        // init runs inside this constructor, before any subclass field initialisers or constructor
        // bodies have run.
        init();
    }

    protected void init() {
    }

    /**
     * Copies the credentials and the API object from the subclass into the fields the move task
     * reads.
     */
    protected void initUserIdAndToken() {
        mUserId = getUserId();
        mAccessToken = getAccessToken();
        mIAlbum = getIAlbum();
    }

    protected abstract String getUserId();

    protected abstract String getAccessToken();

    protected abstract IAlbum getIAlbum();

    protected void movePhoto(String oldFolderId, String newFolderId, String fileIds) {
        // Each call creates a new task, and the field keeps only the latest one for back() to
        // cancel.
        mMovePhotoTask = new MovePhotoTask();
        mMovePhotoTask.execute(oldFolderId, newFolderId, fileIds);
    }

    private class MovePhotoTask extends AsyncTask<String, Void, MovePhotoInfo> {

        private String mOldFolderId;
        private String mNewFolderId;
        private int mMoveCount;


        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected MovePhotoInfo doInBackground(String... params) {
            mOldFolderId = params[0];
            mNewFolderId = params[1];
            String fileIds = params[2];
            // The count is the number of comma-separated ids. For example, "a,b,c" gives 3, and
            // this count is what movePhotoSuccess receives.
            mMoveCount = fileIds.split(",").length;
            return AlbumUtils.MovePhoto(mUserId, mAccessToken, mOldFolderId, mNewFolderId, fileIds,mIAlbum);
        }

        @Override
        protected void onPostExecute(MovePhotoInfo moveInfo) {
            hideProgressDialog();
            // A null result is reported as a network error. Success needs both protocol code 200
            // and result code 0, and anything else shows the move-failed toast.
            if (moveInfo == null) {
                T.showShort(mContext, R.string.cloud_album_network_error);
            } else if (moveInfo.mProtocolCode == 200 && moveInfo.mCode == 0) {
                movePhotoSuccess(mOldFolderId, mNewFolderId, mMoveCount);
            } else {
                T.showShort(mContext, R.string.cloud_album_move_photo_fail);
            }
        }
    }

    protected abstract void movePhotoSuccess(String mOldFolderId, String mNewFolderId, int mMoveCount);


    protected abstract void showProgressDialog();

    protected abstract void hideProgressDialog();

    /**
     * cancel(true) may interrupt the background call. A cancelled AsyncTask skips onPostExecute,
     * so neither success nor an error toast is reported for it.
     */
    protected final void back() {
        if (mMovePhotoTask != null && !mMovePhotoTask.isCancelled()) {
            mMovePhotoTask.cancel(true);
        }
        onBack();
    }

    protected abstract void onBack();

}
