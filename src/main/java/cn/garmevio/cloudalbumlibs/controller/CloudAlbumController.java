/*
 * Runs each cloud-album request on a new background thread and reports the outcome as a
 * NotificationCenter event rather than a return value. Every public operation follows the same
 * path: it reads its inputs, makes a blocking AlbumUtils call, then posts a success or failure
 * event id. A request counts as successful only when the result is non-null, mProtocolCode is 200
 * and mCode is 0. Callers get results by registering NotificationCenter observers for those ids.
 * The observers are called on the worker thread, not the caller's thread.
 */
package cn.garmevio.cloudalbumlibs.controller;

import cn.garmevio.cloudalbumlibs.api.AlbumFolderInfo;
import cn.garmevio.cloudalbumlibs.api.CloudStorageInfo;
import cn.garmevio.cloudalbumlibs.api.CreateCloudAlbumInfo;
import cn.garmevio.cloudalbumlibs.api.IAlbum;
import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.cloudalbumlibs.utils.AlbumUtils;

public class CloudAlbumController {
    public static final int CREATE_ALBUM = 1;
    public static final int CREATE_ALBUM_CATEGORY = 2;
    /**
     * Volatile, so the unlocked read in getInstacne sees a fully constructed instance.
     */
    private static volatile CloudAlbumController Instance = null;
    /**
     * Double-checked locking. The first null test skips the lock once the instance exists, and the
     * second test, made under the lock, stops two racing threads from creating two instances.
     */
    public static CloudAlbumController getInstacne(){
        if (Instance == null)
        {
            synchronized (CloudAlbumController.class)
            {
                if (Instance == null)
                {
                    Instance = new CloudAlbumController();
                }
            }
        }
        return Instance;
    }
    private CloudAlbumController(){}
    /**
     * 创建云相册
     *
     * @param userId     用户Id
     * @param token      用户token
     * @param folderInfo 要创建的云相册的信息
     * @param iAlbum     云相册接口
     * @param from       创建完成后跳转的来源
     */
    public void createCloudAlbum(final String userId, final String token,  final FolderInfo folderInfo, final IAlbum iAlbum, final int from) {
        // Each call starts its own thread with no queue or cancellation. Two calls therefore run
        // at the same time and may post their events in either order.
        new Thread() {
            @Override
            public void run() {
                // folderInfo is read on the worker thread after createCloudAlbum has returned, so
                // the caller should not change it afterwards.
                String name = folderInfo.getName();
                String categoryId = folderInfo.getCategoryId();
                String coverImgUrl = folderInfo.getCoverImgUrl();
                CreateCloudAlbumInfo info = AlbumUtils.createCloudAlbumFolder(userId, token, name, categoryId, coverImgUrl, iAlbum);
                if (info == null || info.mProtocolCode != 200 || info.mCode != 0) {
                    // On failure, from is the only argument (args[0]), so observers can tell which
                    // screen started the request.
                    NotificationCenter.getInstance().postNotification(NotificationCenter.CREATE_ALBUM_FAULURE, from);
                    return;
                }
                if (info.mCode == 0) {
                    // On success, args[0] is the FolderInfo returned by the server and args[1] is
                    // from.
                    NotificationCenter.getInstance().postNotification(NotificationCenter.CREATE_ALBUM_SUCCESS, info.folderInfo, from);
                }
            }
        }.start();
    }
    /**
     * 更新云相册
     *
     * @param userId     用户Id
     * @param token      用户token
     * @param folderInfo 要更新的云相册的信息
     * @param iAlbum     云相册接口
     */
    public void updateCloudAlbum(final String userId, final String token,  final FolderInfo folderInfo, final IAlbum iAlbum) {
        new Thread() {
            @Override
            public void run() {
                String name = folderInfo.getName();
                String categoryId = folderInfo.getCategoryId();
                String coverImgUrl = folderInfo.getCoverImgUrl();
                String folderId = folderInfo.getFolderId();
                // The update needs folderId in addition to the create fields, and its result is
                // decoded as a CreateCloudAlbumInfo as well.
                CreateCloudAlbumInfo info = AlbumUtils.updateCloudAlbumFolder(userId, token, name, categoryId, coverImgUrl, folderId, iAlbum);
                if (info == null || info.mProtocolCode != 200 || info.mCode != 0) {
                    // Unlike the create path, this failure event carries no arguments.
                    NotificationCenter.getInstance().postNotification(NotificationCenter.UPDATE_ALBUM_FAILURE);
                    return;
                }
                if (info.mCode == 0) {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.UPDATE_ALBUM_SUCCESS,info.folderInfo);
                }
            }
        }.start();
    }
    /**
     * 从服务器获取云相册列表
     *
     * @param userId   用户Id
     * @param token    用户token
     * @param iAlbum   云相册接口
     */
    public void getAlbumFromServer(final String userId, final String token, final IAlbum iAlbum, boolean isRefresh) {
        // Asks for the first page with 20 folders per page.
        getAlbumFromServer(userId, token, 1, 20, iAlbum, isRefresh);
    }
    /**
     * 从服务器获取云相册列表
     *
     * @param userId   用户Id
     * @param token    用户token
     * @param pageNo   页号
     * @param pageSize 页大小
     * @param iAlbum   云相册接口
     */
    public void getAlbumFromServer(final String userId, final String token, final int pageNo, final int pageSize, final IAlbum iAlbum, final boolean isRefresh) {
        new Thread() {
            @Override
            public void run() {
                AlbumFolderInfo info = AlbumUtils.getFolderList(userId, token, pageNo, pageSize, iAlbum);
                // isRefresh picks the event family only: REFRESH_ALBUM_FROM_SERVER_* when true,
                // GET_ALBUM_FROM_SERVER_* when false. On success, args[0] is the folder list.
                if (info != null && info.mProtocolCode == 200 && info.mCode == 0) {
                    if (isRefresh){
                        NotificationCenter.getInstance().postNotification(NotificationCenter.REFRESH_ALBUM_FROM_SERVER_SUCCESSFUL, info.folderList);
                    }else {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.GET_ALBUM_FROM_SERVER_SUCCESSFUL, info.folderList);
                    }
                }else if (info != null && info.mProtocolCode == 205){
                    if (isRefresh){
                        NotificationCenter.getInstance().postNotification(NotificationCenter.REFRESH_ALBUM_FROM_SERVER_FAILURE, "multiUserLogin");
                    }else {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.GET_ALBUM_FROM_SERVER_FAILURE, "multiUserLogin");
                    }
                } else {
                    if (isRefresh){
                        NotificationCenter.getInstance().postNotification(NotificationCenter.REFRESH_ALBUM_FROM_SERVER_FAILURE);
                    }else {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.GET_ALBUM_FROM_SERVER_FAILURE);
                    }
                }
            }
        }.start();
    }
    /*下拉刷新*/
    public void refreshCloudAlbumFrame(String userId, String token, IAlbum iAlbum){
        // Uses the same defaults as getAlbumFromServer: page 1, 20 folders per page.
        refreshCloudAlbumFrame(userId, token, 1, 20, iAlbum);
    }
    public void refreshCloudAlbumFrame(final String userId, final String token, final int pageNo, final int pageSize, final IAlbum iAlbum){
        new Thread() {
            @Override
            public void run() {
                // Calls updateFolderList rather than getFolderList.
                AlbumFolderInfo info = AlbumUtils.updateFolderList(userId, token, pageNo, pageSize, iAlbum);
                // On failure nothing is posted, so observers of REFRESH_ALBUM_FRAME hear only
                // about successes.
                if (info == null || info.mProtocolCode != 200 || info.mCode != 0) {
                    return;
                }
                if (info.mCode == 0) {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.REFRESH_ALBUM_FRAME, info.folderList);
                }
            }
        }.start();
    }
    public void getCloudStorageInfo(final String userId, final String token, final String volumeUnit, final IAlbum iAlbum){
        new Thread() {
            @Override
            public void run() {
                // volumeUnit is passed through to AlbumUtils unchanged.
                CloudStorageInfo info = AlbumUtils.getCloudStorageInfo(userId, token, volumeUnit, iAlbum);
                if (info == null || info.mProtocolCode != 200 || info.mCode != 0) {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.GET_CLOUD_STORAGE_INFO_FAILURE);
                    return;
                }
                if (info.mCode == 0) {
                    // args[0] is the storageItem decoded from the response.
                    NotificationCenter.getInstance().postNotification(NotificationCenter.GET_CLOUD_STORAGE_INFO_SUCCESSFUL, info.storageItem);
                }
            }
        }.start();
    }
    /**
     * Clears only the static reference. The next getInstacne call builds a new controller, and
     * threads already running still post their events.
     */
    public void release(){
        Instance = null;
    }
}
