/*
 * Saves pictures into the private default album folder, records each one in the album database and
 * in PhotoStoreNew, and, depending on two TagMgr settings, also copies it or a watermarked version
 * of it into the system album. The public save methods read "cmr_only_save_to_my_album" and
 * "cmr_watermark", then run a private save routine. When called on the main thread that routine
 * runs on another thread; otherwise it runs inline. Every database access sits between
 * AlbumDBManager.connectDB and closeDB. The rest of the class lists default-album entries while
 * pruning records whose files are missing, deletes entries together with their files, and exports
 * entries to the system album.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmpV2;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.db.Photo;
import com.elnenor.album.ui.AlbumFileUtils;
import com.elnenor.album.ui.FakeGlassLoading;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.ThreadPoolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDBUtil
{
	/**
	 * insertPhoto returns this when context is null or resUri is empty; callers compare against it
	 * before adding the photo to PhotoStoreNew.
	 */
	public static final int INSERT_ERROR = -1;

	/**
	 * Opens the database, inserts one Photo stamped with the current time and closes it again, so
	 * callers need no open connection; the result is the id from AlbumDBManager.insertPhoto, or -1
	 * when the input is missing.
	 */
	public static int insertPhoto(Context context, String resUri, boolean isVideo)
	{
		int id = -1;
		if(context != null && !TextUtils.isEmpty(resUri))
		{
			AlbumDBManager.connectDB(context);
			Photo photo = new Photo();
			photo.setCreateDate(System.currentTimeMillis());
			photo.setResUri(resUri);
			photo.setMimeType("image");
			id = AlbumDBManager.insertPhoto(context, photo);
			AlbumDBManager.closeDB(context);
		}
		return id;
	}

	public interface SavePicCallback
	{
		public void onCallback(Object res);
	}

	/**
	 * Decodes the file and, when the first GetImgInfo value is nonzero, rebuilds the bitmap
	 * through CreateBitmapV2 with that value. It then watermarks the bitmap, saves it under the
	 * default album path and registers it; it returns the saved path, or null when decoding gives
	 * no bitmap.
	 */
	private static String saveWatermarkedPic(Context context, String from, String watermarkTag)
	{
		int[] info = CommonUtils.GetImgInfo(from);
		Bitmap bmp = Utils.DecodeImage(context, from, 0, -1.0f, -1, -1);
		if(info[0] != 0)
		{
			bmp = MakeBmpV2.CreateBitmapV2(bmp, info[0], 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
		}

		if(bmp != null)
		{
			int index = 0;
			try
			{
				// A watermarkTag that is not a number only logs, and watermark index 0 is used.
				index = Integer.parseInt(watermarkTag);
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			Bitmap newBmp = AlbumFileUtils.addWatermark(context, bmp, index);
			// addWatermark may hand back the same bitmap, so the source is recycled only when a
			// different one came back; otherwise newBmp would be recycled too.
			if(bmp != newBmp)
			{
				bmp.recycle();
				bmp = null;
			}
			String path = AlbumFileUtils.saveBitmapDuplicated(context, newBmp, from, FolderPath.getDefaultAlbumPath(), false);
			if(!TextUtils.isEmpty(path))
			{
				int photoId = insertPhoto(context, path, false);
				if(photoId != AlbumDBUtil.INSERT_ERROR)
				{
					PhotoStoreNew.getInstance(context).addPhotoToLocalAlbum(photoId, path);
				}
			}
			return path;
		}
		return null;
	}
	/**
	 * Does the same private save and database insert as saveWatermarkedPic, but returns the
	 * watermarked bitmap so the caller can write it a second time to the system album; that bitmap
	 * is not recycled here.
	 */
	private static Bitmap makeWatermarkedBitmap(Context context, String from, String watermarkTag)
	{
		int[] info = CommonUtils.GetImgInfo(from);
		Bitmap bmp = Utils.DecodeImage(context, from, 0, -1.0f, -1, -1);
		if(info[0] != 0)
		{
			bmp = MakeBmpV2.CreateBitmapV2(bmp, info[0], 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
		}

		if(bmp != null)
		{
			int index = 0;
			try
			{
				index = Integer.parseInt(watermarkTag);
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			Bitmap newBmp = AlbumFileUtils.addWatermark(context, bmp, index);
			if(bmp != newBmp)
			{
				bmp.recycle();
				bmp = null;
			}
			String path = AlbumFileUtils.saveBitmapDuplicated(context, newBmp, from, FolderPath.getDefaultAlbumPath(), false);
			if(!TextUtils.isEmpty(path))
			{
				int photoId = insertPhoto(context, path, false);
				if(photoId != AlbumDBUtil.INSERT_ERROR)
				{
					PhotoStoreNew.getInstance(context).addPhotoToLocalAlbum(photoId, path);
				}
			}
			return newBmp;
		}
		return null;
	}

	/**
	 * Uses the system album path with the last flag true, where default-album saves pass false; a
	 * null bitmap gives null without a write.
	 */
	private static String saveBitmapToSystemAlbum(Context context, String oriPath, Bitmap bitmap)
	{
		return bitmap != null ? AlbumFileUtils.saveBitmapDuplicated(context, bitmap, oriPath, FolderPath.getSystemAlbumPath(), true) : null;
	}

	/**
	 * 按照配置，存储图片在私有目录中并插入本地数据库(或私有目录+系统相册)
	 *
	 * @param context   上下文
	 * @param oriPath   源图路径，为空时先对bitmap进行存储
	 * @param bitmap    图片Bitmap实例
	 * @param onlySave  是否只保存到私有目录
	 * @param watermark 是否添加水印
	 * @param markType  水印类型
	 */
	private static String processAndSavePic(Context context, String oriPath, Bitmap bitmap, boolean onlySave, boolean watermark, String markType)
	{
		String resultPath = null;
		// With no source path, the bitmap is first written as a quality-100 JPEG named by the
		// current millis in the edit folder, so every later step can work from a file path.
		if(TextUtils.isEmpty(oriPath) && bitmap != null)
		{
			//保存图片到私有目录
			oriPath = com.elnenor.utils.Utils.SaveImg(context, bitmap, FolderPath.getEditFolderPath() + "/" + System.currentTimeMillis() + ".jpg",
					100, false);
		}
		// In the non-onlySave watermark branch, makeWatermarkedBitmap has already saved and
		// registered the private copy, and the returned path is that of the system-album copy
		// written from the same bitmap.
		if(onlySave)
		{
			if(watermark)
			{
				//只保存，需要添加水印
				resultPath = saveWatermarkedPic(context, oriPath, markType);
			}
			else
			{
				//不添加水印
				resultPath = AlbumFileUtils.justCopyPictureDuplicated(context, oriPath, FolderPath.getDefaultAlbumPath());
				if(!TextUtils.isEmpty(resultPath))
				{
					int photoId = insertPhoto(context, resultPath, false);
					if(photoId != AlbumDBUtil.INSERT_ERROR)
					{
						PhotoStoreNew.getInstance(context).addPhotoToLocalAlbum(photoId, resultPath);
					}
				}
			}
		}
		else
		{
			//私有目录+系统相册
			if(watermark)
			{
				//添加水印
				resultPath = saveBitmapToSystemAlbum(context, oriPath, makeWatermarkedBitmap(context, oriPath, markType));
			}
			else
			{
				//不加水印
				resultPath = AlbumFileUtils.justCopyPictureDuplicated(context, oriPath, FolderPath.getDefaultAlbumPath());
				if(!TextUtils.isEmpty(resultPath))
				{
					int photoId = insertPhoto(context, resultPath, false);
					if(photoId != AlbumDBUtil.INSERT_ERROR)
					{
						PhotoStoreNew.getInstance(context).addPhotoToLocalAlbum(photoId, resultPath);
					}
				}
				// The default-album copy stays registered, but resultPath is overwritten, so this
				// branch reports the path from fileCopyScanAndInsertDuplicated.
				resultPath = AlbumFileUtils.fileCopyScanAndInsertDuplicated(context, oriPath);
			}
		}

		return resultPath;
	}
	/**
	 * 存储图片的总入口，按照传入的不同，选择不同的存储方式
	 */
	public static void savePicWaterMKStatus(final Context context, final String oriPath, final Bitmap bitmap, boolean addWatermarkFromEditPage, final SavePicCallback callback)
	{
		// With nothing to save, the callback still receives null, so a caller that waits for it is
		// released.
		if(TextUtils.isEmpty(oriPath) && bitmap == null)
		{
			if(callback != null)
			{
				callback.onCallback(null);
			}
			return;
		}
		//读取配置
		String onlySaveStr = TagMgr.GetTagValue(context, "cmr_only_save_to_my_album");
		// Only the exact value "1" limits saving to the private folder; a missing or other value
		// also saves to the system album.
		final boolean onlySave = !TextUtils.isEmpty(onlySaveStr) && onlySaveStr.equals("1");
		final String markType = TagMgr.GetTagValue(context, "cmr_watermark");
		// Watermarking needs a tag value that is neither empty nor "0" and the caller's flag; the
		// tag is later parsed as the watermark index.
		final boolean watermark = !TextUtils.isEmpty(markType) && !markType.equals("0") && addWatermarkFromEditPage;
		//主线程只起一个线程，非主线程直接操作
		if(Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			// On the main thread the work runs on a newly started thread, and the callback fires
			// on that thread; elsewhere it runs inline, and the callback fires before this method
			// returns.
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					final String photoResultPath = processAndSavePic(context, oriPath, bitmap, onlySave, watermark, markType);
					if(callback != null)
					{
						callback.onCallback(photoResultPath);
					}
				}
			};
			new Thread(runnable).start();
		}
		else
		{
			final String photoResultPath = processAndSavePic(context, oriPath, bitmap, onlySave, watermark, markType);
			if(callback != null)
			{
				callback.onCallback(photoResultPath);
			}
		}
	}

	/**
	 * 按配置存储图片，允许添加水印，不需要回调
	 */
	public static void saveCurrentSelectedPic(Context context, String oriPath, Bitmap bitmap)
	{
		// Passes the watermark flag as true and no callback, so the saved path is not reported.
		savePicWaterMKStatus(context, oriPath, bitmap, true, null);
	}
	/**
	 * 单张保存时图片 存储图片的总入口，按照传入的不同，选择不同的存储方式，水印类型读取配置
	 * 主线程调用时放入线程池处理，否则直接处理
	 */
	public static void savePicJustInEditPage(final Context context, final String oriPath, final Bitmap bitmap, boolean addWatermarkFromEditPage)
	{
		// Unlike savePicWaterMKStatus there is no callback, so empty input simply returns.
		if(TextUtils.isEmpty(oriPath) && bitmap == null)
		{
			return;
		}
		//读取配置
		String onlySaveStr = TagMgr.GetTagValue(context, "cmr_only_save_to_my_album");
		final boolean onlySave = !TextUtils.isEmpty(onlySaveStr) && onlySaveStr.equals("1");//只保存到私有目录
		final String markType = TagMgr.GetTagValue(context, "cmr_watermark");//水印类型
		final boolean watermark = !TextUtils.isEmpty(markType) && !markType.equals("0") && addWatermarkFromEditPage;
		if(Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					copyAndSaveEditPic(context, oriPath, bitmap, onlySave, watermark, markType);
				}
			};
			// Main-thread calls are queued on the ThreadPoolUtil pool instead of a new thread.
			ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
		}
		else
		{
			copyAndSaveEditPic(context, oriPath, bitmap, onlySave, watermark, markType);
		}
	}
	/**
	 * 单张保存时图片 存储图片的总入口，按照传入的不同，选择不同的存储方式，水印类型由调用者传入
	 * 主线程调用时放入线程池处理，否则直接处理
	 */
	public static void savePicJustInEditPage(final Context context, final String oriPath, final Bitmap bitmap, String markType)
	{
		if(TextUtils.isEmpty(oriPath) && bitmap == null)
		{
			return;
		}
		//读取配置
		String onlySaveStr = TagMgr.GetTagValue(context, "cmr_only_save_to_my_album");
		final boolean onlySave = !TextUtils.isEmpty(onlySaveStr) && onlySaveStr.equals("1");//只保存到私有目录
		final String currentMark = markType;
		// Here the watermark depends only on the given markType, not on the cmr_watermark tag.
		final boolean watermark = !TextUtils.isEmpty(markType) && !markType.equals("0");
		if(Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					copyAndSaveEditPic(context, oriPath, bitmap, onlySave, watermark, currentMark);
				}
			};
			ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
		}
		else
		{
			copyAndSaveEditPic(context, oriPath, bitmap, onlySave, watermark, currentMark);
		}
	}
	/**
	 * 按照配置，用于编辑页面存储图片
	 * @param context   上下文
	 * @param oriPath   源图路径，为空时先对bitmap进行存储
	 * @param bitmap    图片Bitmap实例
	 * @param onlySave  是否只保存到私有目录
	 * @param watermark 是否添加水印
	 * @param markType  水印类型
	 */
	private static void copyAndSaveEditPic(Context context, String oriPath, Bitmap bitmap, boolean onlySave, boolean watermark, String markType)
	{
		// Same bitmap-to-file step as in processAndSavePic, needed because all later copies start
		// from oriPath.
		if(TextUtils.isEmpty(oriPath) && bitmap != null)
		{
			//保存图片到私有目录
			oriPath = com.elnenor.utils.Utils.SaveImg(context, bitmap, FolderPath.getEditFolderPath() + "/" + System.currentTimeMillis() + ".jpg",
					100, false);
		}
		// The watermark flag is ignored here, and event 20 is sent only after a successful
		// database insert.
		if(onlySave)
		{
			//只保存(不加水印)
			String path = AlbumFileUtils.justCopyPictureDuplicated(context, oriPath, FolderPath.getDefaultAlbumPath());
			if(!TextUtils.isEmpty(path))
			{
				int photoId = insertPhoto(context, path, false);
				if(photoId != AlbumDBUtil.INSERT_ERROR)
				{
					PhotoStoreNew.getInstance(context).addPhotoToLocalAlbum(photoId, path);
					EventCenter.sendEvent(20);
				}
			}
		}
		else
		{
			//私有目录 + 系统相册
			String path = AlbumFileUtils.justCopyPictureDuplicated(context, oriPath, FolderPath.getDefaultAlbumPath());
			// The private copy is never watermarked; a requested watermark goes only onto the
			// system-album copy.
			if(!TextUtils.isEmpty(path))
			{
				int photoId = insertPhoto(context, path, false);
				if(photoId != AlbumDBUtil.INSERT_ERROR)
				{
					PhotoStoreNew.getInstance(context).addPhotoToLocalAlbum(photoId, path);
				}
			}
			if(watermark)
			{
				//添加水印
				int[] info = CommonUtils.GetImgInfo(oriPath);
				Bitmap bmp = Utils.DecodeImage(context, oriPath, 0, -1.0f, -1, -1);
				if(info[0] != 0)
				{
					bmp = MakeBmpV2.CreateBitmapV2(bmp, info[0], 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
				}

				if(bmp != null)
				{
					int index = 0;
					try
					{
						index = Integer.parseInt(markType);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
					Bitmap newBmp = AlbumFileUtils.addWatermark(context, bmp, index);
					if(bmp != newBmp)
					{
						bmp.recycle();
						bmp = null;
					}
					// The system-album path is discarded, and newBmp is not recycled here.
					saveBitmapToSystemAlbum(context, oriPath, newBmp);
				}
			}
			else
			{
				//不加水印
				AlbumFileUtils.fileCopyScanAndInsertDuplicated(context, oriPath);
			}
		}
	}

	/**
	 * 获取【默认相册】的PhotoList，并从数据库中删除文件已不存在的记录
	 */
	public static List<ImageStore.ImageInfo> getDefaultMyAlbumList(Context context)
	{
		List<ImageStore.ImageInfo> list = new ArrayList<>();
		AlbumDBManager.connectDB(context);
		// Only records stored for the user id "default_usr_id" are read.
		List<Photo> photoList = AlbumDBManager.getUsrIdAllPhotos(context, "default_usr_id");
		List<String> deleteIds = new ArrayList<>();
		if(photoList != null && photoList.size() > 0)
		{
			for(Photo photo : photoList)
			{
				// A record with an empty resUri or a missing file is left out of the result and
				// its id is collected, so one call both lists the entries and prunes the stale
				// ones.
				if(!TextUtils.isEmpty(photo.getResUri()) && new File(photo.getResUri()).exists())
				{
					ImageStore.ImageInfo info = new ImageStore.ImageInfo();
					info.id = photo.getId();
					info.image = photo.getResUri();
					info.lastModified = photo.getCreateDate();
					info.isVideo = photo.isVideo();
					list.add(info);
				}
				else
				{
					deleteIds.add(photo.getId() + "");
				}
			}
		}
		if(deleteIds.size() > 0)
		{
			// The stale ids are deleted in one batch while the connection opened above is still
			// open.
			AlbumDBManager.deletePhotoList(context, deleteIds);
		}
		AlbumDBManager.closeDB(context);
		return list;
	}

	/**
	 * 删除默认相册的PhotoList
	 */
	public static void deleteDefaultMyAlbumList(Context context, List<ImageStore.ImageInfo> list)
	{
		// A null context or an empty list does nothing.
		if(context != null && list != null && list.size() > 0)
		{
			int[] ids = new int[list.size()];
			for(int i = 0; i < list.size(); i++)
			{
				ImageStore.ImageInfo info = list.get(i);
				// Files are deleted one by one first, then all ids go in one database call;
				// info.id must be the Photo id, as getDefaultMyAlbumList sets it.
				AlbumFileUtils.deleteFile(info.image);
				ids[i] = info.id;
			}
			AlbumDBManager.connectDB(context);
			AlbumDBManager.deletePhotos(context, ids);
			AlbumDBManager.closeDB(context);
		}
	}

	/**
	 * 导出选择到【系统相册】
	 */
	public static void exportAlbumList(final Context context, final List<ImageStore.ImageInfo> list)
	{
		if(context != null && list != null && list.size() > 0)
		{
			// Copies run on a pool thread with no completion signal, and entries with an empty
			// image path are skipped.
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					for(ImageStore.ImageInfo info : list)
					{
						if(!TextUtils.isEmpty(info.image))
						{
							AlbumFileUtils.fileCopyAndScanDuplicated(context, info.image);
						}
					}
				}
			};
			ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
		}
	}

	/**
	 * 导出选择到【系统相册】，带loading框版
	 */
	public static void exportAlbumList2(final Context context, final List<ImageStore.ImageInfo> list)
	{
		// All the work is handed to the FakeGlassLoading instance built for this list.
		FakeGlassLoading.getInstance(context, list).show();
	}
}
