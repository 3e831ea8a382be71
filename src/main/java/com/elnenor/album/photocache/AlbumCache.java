/*
 * Acts as the single shared entry point for album data. It owns one static PhotoDatabase for the
 * app's own photo rows and turns media read through AlbumManager into PhotoItem and VideoItem
 * objects. getInstance must run first: every instance method goes through sPhotoDatabase and
 * returns -1, null or 0 while it is null. release closes that database and clears AlbumManager's
 * medias and albums, and the next getInstance builds a fresh PhotoDatabase. migrateLegacyPhotos
 * fills an empty new store from the older Camera21.db store.
 */
package com.elnenor.album.photocache;

import android.content.Context;

import app.album.AlbumManager;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import com.elnenor.camera21.R;
import com.elnenor.resource.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumCache {
    private static PhotoDatabase sPhotoDatabase;
    private static volatile AlbumCache sInstance;

    private AlbumCache() {
    }

    /**
     * Clears AlbumManager's medias and albums even when no database was ever opened. An AlbumCache
     * reference kept past this call gets the fallback values until getInstance runs again, because
     * sPhotoDatabase is static.
     */
    public static void release(Context context) {
        sInstance = null;
        if (sPhotoDatabase != null) {
            sPhotoDatabase.closeDatabase();
            sPhotoDatabase = null;
        }
        AlbumManager dao = AlbumManager.getInstance(context);
        dao.clearMedias();
        dao.clearAlbums();
    }

    /**
     * Uses double-checked creation. PhotoDatabase keeps the context from the first call, and later
     * calls ignore their context until release resets sInstance.
     */
    public static AlbumCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AlbumCache.class) {
                if (sInstance == null) {
                    sPhotoDatabase = new PhotoDatabase(context);
                    sInstance = new AlbumCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * delete {@link PhotoItem}
     *
     * @param media {@link PhotoItem}
     */
    public void deletePhoto(PhotoItem media) {
        if (sPhotoDatabase != null) {
            sPhotoDatabase.deletePhoto(media);
        }
    }

    public void deletePhotos(ArrayList<PhotoItem> photos) {
        if (sPhotoDatabase != null) {
            sPhotoDatabase.deletePhotos(photos);
        }
    }

    /**
     * Maps one page from AlbumManager.getMediaPage in order. Items that are neither image nor
     * video are dropped, so the list can be shorter than the page. Only id, path and mime type are
     * copied, plus duration for videos, so createDate stays null. A null page gives an empty list,
     * never null.
     */
    public ArrayList<AlbumMedia> loadAlbumMedia(Context context, Album album, int start, int end) {
        AlbumManager dao = AlbumManager.getInstance(context);
        List<Media> medias = dao.getMediaPage(album, start, end);

        ArrayList<AlbumMedia> list = new ArrayList<>();
        if (medias != null) {
            for (Media media : medias) {
                if (media.isImage()) {
                    //p照片
                    PhotoItem photo = new PhotoItem();
                    photo.setMimeType("image");
                    photo.setId(media.id);
                    photo.setResPath(media.path);
                    list.add(photo);
                } else if (media.isVideo()) {
                    VideoItem v = new VideoItem();
                    v.setId(media.id);
                    v.setDuration(media.duration);
                    v.setResPath(media.path);
                    v.setMimeType("video");
                    list.add(v);
                }
            }
        }
        return list;
    }

    public long insertPhoto(PhotoItem photo) {
        if (sPhotoDatabase != null) {
            return sPhotoDatabase.insertPhoto(photo);
        }
        return -1;
    }

    public long[] insertPhotos(ArrayList<PhotoItem> photos) {
        if (sPhotoDatabase != null) {
            return sPhotoDatabase.insertPhotos(photos);
        }
        return null;
    }

    /**
     * page is passed straight through as a row offset: queryPhotos(20, 10) reads at most 10 rows
     * starting at row 20 of the newest-first order.
     */
    public ArrayList<PhotoItem> queryPhotos(int page, int numPerPage) {
        if (sPhotoDatabase != null) {
            return sPhotoDatabase.queryPhotos(page, numPerPage);
        }
        return null;
    }


    /**
     * Uses the same mapping as loadAlbumMedia, but the page comes from
     * AlbumManager.loadMoreMedias.
     */
    public ArrayList<AlbumMedia> loadAlbumMediaSorted(Context context, Album album, int start, int end) {
        //这些包含照片和视频
        AlbumManager dao = AlbumManager.getInstance(context);
        List<Media> medias = dao.loadMoreMedias(album, start, end);
        //这些是按照片和视频区分  也是包含刚才list
        ArrayList<AlbumMedia> list = new ArrayList<>();
        //遍历
        if (medias != null) {
            for (Media media : medias) {
                if (media.isImage()) {
                    //p照片
                    PhotoItem photo = new PhotoItem();
                    photo.setMimeType("image");
                    photo.setId(media.id);
                    photo.setResPath(media.path);
                    list.add(photo);
                } else if (media.isVideo()) {
                    VideoItem v = new VideoItem();
                    v.setId(media.id);
                    v.setDuration(media.duration);
                    v.setResPath(media.path);
                    v.setMimeType("video");
                    list.add(v);
                }
            }
        }
        return list;
    }

    /**
     * Passes showAll true and the formatted SystemAlbums string as the all-album name.
     */
    public ArrayList<Album> loadSystemAlbums(Context context, int mediaType, boolean reScan) {
        String name = ResourceUtils.getStringFormatted(context, R.string.SystemAlbums);
        return loadAlbums(context, mediaType, reScan, true, name);
    }

    /**
     * Configures the shared AlbumManager before asking it for albums. With reScan true, its media
     * and album caches are cleared first. A null result stays null; otherwise the caller gets its
     * own copy of the list.
     */
    public ArrayList<Album> loadAlbums(Context context, int mediaType, boolean reScan, boolean showAll, String allAlbumName) {
        AlbumManager dao = AlbumManager.getInstance(context);
        dao.setShowAll(showAll);
        dao.setAllAlbumName(allAlbumName);
        dao.setMediaType(mediaType);
        // 判断是否重新扫描
        if (reScan) {
            dao.clearMedias();
            dao.clearAlbums();
        }
        List<Album> albums = dao.getAlbums();
        return albums != null ? new ArrayList<>(albums) : null;
    }


    /**
     * Holds the same class lock as getInstance. Legacy rows are read only when the new store
     * reports 0, which is also the value returned while no database is open. queryAllPhotos on the
     * legacy store deletes rows whose files are gone, and the survivors go in as one batch with
     * fresh ids. Exceptions are printed and swallowed.
     */
    public void migrateLegacyPhotos(Context context) {
        synchronized (AlbumCache.class) {
            try {
                int count = getPhotoCount();
                if (count <= 0) {
                    //查询旧数据库,插入图片
                    LegacyPhotoDatabase legacy = new LegacyPhotoDatabase(context);
                    ArrayList<PhotoItem> photos = legacy.queryAllPhotos();
                    if (photos != null && photos.size() > 0) {
                        insertPhotos(photos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getPhotoCount() {
        if (sPhotoDatabase != null) {
            return sPhotoDatabase.getPhotoCount();
        }
        return 0;
    }
}
