/*
 * Provides a FrameLayout base that deletes one photo off the main thread. deletePhoto records the
 * position and starts an AsyncTask that shows progress and calls AlbumUtils.DeletePhoto with the
 * stored user id, token and IAlbum. Back on the main thread, the task reports success through
 * deletePhotoSuccess only for protocol code 200 with code 0, and otherwise shows a toast.
 * Subclasses must call initUserIdAndToken before deleting, or those three values stay null. back()
 * cancels a running task before calling onBack.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import cn.garmevio.cloudalbumlibs.api.DeletePhotoInfo;
import cn.garmevio.cloudalbumlibs.api.IAlbum;
import cn.garmevio.cloudalbumlibs.utils.AlbumUtils;
import cn.garmevio.cloudalbumlibs.utils.T;

public abstract class AbsAlbumBigImgTask extends FrameLayout {

    private DeletePhotoTask mDeletePhotoTask;
    /**
     * Kept here because the task's result does not carry the position back to onPostExecute.
     */
    private int mCurrentPosition;
    private String mUserId, mAccessToken;
    private IAlbum mIAlbum;

    protected Context mContext;

    public AbsAlbumBigImgTask(Context context){
        super(context);
        mContext = context;

        // Runs inside the constructor, before any subclass fields are initialized.
        init();
    }
    protected void init(){

    }
    /**
     * 初始化userId、accessToken和IAlbum
     */
    protected void initUserIdAndToken() {
        // Takes a snapshot; later changes in the subclass are seen only if this is called again.
        mUserId = getUserId();
        mAccessToken = getAccessToken();
        mIAlbum = getIAlbum();
    }

    /**
     * 获取当前用户的id
     */
    protected abstract String getUserId();

    /**
     * 获取用户的accessToken
     */
    protected abstract String getAccessToken();

    /**
     * 获取IAlbum
     */
    protected abstract IAlbum getIAlbum();

    /**
     * 显示进度对话框
     */
    protected abstract void showProgressDialog();

    /**
     * 关闭进度对话框
     */
    protected abstract void hideProgressDialog();
    /**
     * 删除照片
     *
     * @param folderId 照片所在的文件夹Id
     * @param photoId  照片Id
     */
    protected void deletePhoto(int position, String folderId, String photoId) {
        mCurrentPosition = position;
        // A new task per call; only the latest is referenced, so back() can cancel only that one.
        mDeletePhotoTask = new DeletePhotoTask();
        mDeletePhotoTask.execute(folderId, photoId);
    }

    /**
     * 删除成功
     */
    protected abstract void deletePhotoSuccess(int position);
    /**
     * 返回
     */
    protected final void back() {
        // A cancelled AsyncTask skips onPostExecute, so neither hideProgressDialog nor
        // deletePhotoSuccess runs for it.
        if (mDeletePhotoTask != null && !mDeletePhotoTask.isCancelled()) {
            mDeletePhotoTask.cancel(true);
        }
        onBack();
    }

    protected abstract void onBack();

    private class DeletePhotoTask extends AsyncTask<String, Void, DeletePhotoInfo> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected DeletePhotoInfo doInBackground(String... params) {
            String folderId = params[0];
            String photoId = params[1];

            return AlbumUtils.DeletePhoto(mUserId, mAccessToken, folderId, photoId, mIAlbum);

        }

        @Override
        protected void onPostExecute(DeletePhotoInfo deletePhotoInfo) {
            hideProgressDialog();
            // A null result is reported as a network error, separate from a server-side failure.
            if (deletePhotoInfo == null) {
                T.showShort(mContext, R.string.cloud_album_network_error);
            } else {
                if (deletePhotoInfo.mProtocolCode == 200 && deletePhotoInfo.mCode == 0) {
                    deletePhotoSuccess(mCurrentPosition);
                } else {
                    T.showShort(mContext, R.string.cloud_album_delete_photo_fail);
                }
            }
        }
    }

}
