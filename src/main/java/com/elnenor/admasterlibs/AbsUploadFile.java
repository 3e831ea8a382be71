/*
 * Uploads a user's image, or image and video, to cloud storage and then submits the resulting
 * addresses to a post api to obtain a share link. Retry drives the work: it skips files whose
 * storage url is already known, starts one storage upload per missing file, and the upload
 * callbacks lead to UploadMyWeb, which posts on a background thread and reports back through the
 * holder. The complete flags, progress values and urls persist between calls, so a later Retry
 * reuses earlier results, and a stored share link ends the work at once.
 */
package com.elnenor.admasterlibs;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.garmevio.holder.ObjHandlerHolder;
import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.storagesystemlibs.AliyunStorage;
import cn.garmevio.storagesystemlibs.IStorage;
import cn.garmevio.storagesystemlibs.StorageStruct;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import com.elnenor.admasterlibs.data.UploadData;

import java.io.File;

import org.json.JSONObject;

public abstract class AbsUploadFile
{
	public static final int TYPE_IMG = 1;
	public static final int TYPE_IMG_VIDEO = 2;

	protected Context mContext;
	protected UploadData mData;
	protected IAd mIAd;
	/**
	 * Holds the listener; each report goes through it and is skipped when the holder is null or
	 * holds no listener.
	 */
	protected ObjHandlerHolder<Callback> mHolder;

	/**
	 * TYPE_IMG, TYPE_IMG_VIDEO, or 0 when there is no image path, which Retry reports as a
	 * failure.
	 */
	protected int mType;
	/**
	 * Set while an upload or post is under way, so a second Retry call returns without starting
	 * another.
	 */
	protected boolean mIsRunning;

	protected boolean mImgUploadComplete = false;
	protected boolean mVideoUploadComplete = false;
	protected float mImgProgress;
	protected float mVideoProgress;

	protected String mShareUrl;//分享链接
	protected String mImgUrl;
	protected String mVideoUrl;

	public AbsUploadFile(Context context, UploadData data, IAd iAd, ObjHandlerHolder<Callback> holder)
	{
		mContext = context;
		mData = data;
		mIAd = iAd;
		mHolder = holder;
		//计算类型
		if(mData != null && mData.mImgPath != null && mData.mImgPath.length() > 0)
		{
			if(mData.mVideoPath != null && mData.mVideoPath.length() > 0)
			{
				mType = TYPE_IMG_VIDEO;
			}
			else
			{
				mType = TYPE_IMG;
			}
		}
		// Retry runs inside this constructor, so the abstract getters it reaches execute before
		// any subclass constructor body has run.
		Retry();
	}

	/*************************************************************
	 * 抽象函数
	 ************************************************************/
	protected abstract String GetUserId(Context context);

	protected abstract String GetUserName(Context context);

	protected abstract String GetUserSex(Context context);

	protected abstract String GetUserPhone(Context context);

	protected abstract AbsAdIStorage GetAdIStorage(Context context, UploadData data);

	/*************************************************************
	 * 函数
	 ************************************************************/
	public void Retry()
	{
		if(mIsRunning)
		{
			return;
		}
		// A share link from an earlier run is reported again without any network work.
		if(mShareUrl != null && mShareUrl.length() > 0)
		{
			if(mHolder != null)
			{
				Callback callback = mHolder.GetObj();
				if(callback != null)
				{
					callback.onSuccess(mShareUrl);
				}
			}
			return;
		}
		// The flags are rebuilt from stored urls, so a retry only uploads the files that still
		// lack one.
		mImgUploadComplete = false;
		mVideoUploadComplete = false;
		if(mImgUrl != null && mImgUrl.length() > 0)
		{
			mImgUploadComplete = true;
		}
		if(mVideoUrl != null && mVideoUrl.length() > 0)
		{
			mVideoUploadComplete = true;
		}
		switch(mType)
		{
			case TYPE_IMG:
			{
				if(mImgUploadComplete)
				{
					mIsRunning = true;
					UploadMyWeb();
				}
				else if(mData.mImgPath != null && new File(mData.mImgPath).exists())
				{
					mIsRunning = true;
					//上传图片
					UploadAliyun(mContext, mData.mImgPath, GetAdIStorage(mContext, mData), new AliyunStorage.Callback()
					{
						@Override
						public void onProgress(int progress, int total, StorageStruct struct)
						{
							if(mHolder != null)
							{
								Callback callback = mHolder.GetObj();
								if(callback != null)
								{
									// Image-only progress is the plain percentage capped at 99:
									// progress 512 of total 512 gives 100 and is sent as 99,
									// leaving 100 for the moment the share link arrives.
									int temp = (int)((progress / (float)total) * 100);
									if(temp >= 100)
									{
										temp = 99;
									}
									callback.onProgress(temp);
								}
							}
						}

						@Override
						public void onSuccess(StorageStruct struct)
						{
							mImgUrl = struct.mMyUrl;
							mImgUploadComplete = true;
							UploadMyWeb();
						}

						@Override
						public void onFailure(StorageStruct struct)
						{
							mImgUrl = null;
							mImgUploadComplete = true;
							mIsRunning = false;
							OnMyFailure();
						}

						@Override
						public void onOtherFailure(StorageStruct struct)
						{
							mImgUrl = null;
							mImgUploadComplete = true;
							mIsRunning = false;
							OnMyFailure();
						}
					});
				}
				else
				{
					OnMyFailure();
				}
			}
			break;
			case TYPE_IMG_VIDEO:
			{
				// Both files must still exist on disk, even when their urls are already stored.
				if(mData.mImgPath != null && new File(mData.mImgPath).exists() && mData.mVideoPath != null && new File(mData.mVideoPath).exists())
				{
					mIsRunning = true;
					if(mImgUploadComplete && mVideoUploadComplete)
					{
						UploadMyWeb();
					}
					else
					{
						// The two uploads can run at the same time; each callback updates only its
						// own fields and then calls OnImgVideoComplete.
						if(!mImgUploadComplete)
						{
							//上传图片
							UploadAliyun(mContext, mData.mImgPath, GetAdIStorage(mContext, mData), new AliyunStorage.Callback()
							{
								@Override
								public void onProgress(int progress, int total, StorageStruct struct)
								{
									mImgProgress = (progress / (float)total) * 100;
									OnMyProgress();
								}

								@Override
								public void onSuccess(StorageStruct struct)
								{
									mImgUrl = struct.mMyUrl;
									mImgUploadComplete = true;
									OnImgVideoComplete();
								}

								@Override
								public void onFailure(StorageStruct struct)
								{
									// A failure still sets the complete flag so the other upload
									// can finish the join; the missing url then makes
									// OnImgVideoComplete report failure.
									mImgUrl = null;
									mImgUploadComplete = true;
									OnImgVideoComplete();
								}

								@Override
								public void onOtherFailure(StorageStruct struct)
								{
									mImgUrl = null;
									mImgUploadComplete = true;
									OnImgVideoComplete();
								}
							});
						}
						if(!mVideoUploadComplete)
						{
							//上传视频
							UploadAliyun(mContext, mData.mVideoPath, GetAdIStorage(mContext, mData), new AliyunStorage.Callback()
							{
								@Override
								public void onProgress(int progress, int total, StorageStruct struct)
								{
									mVideoProgress = (progress / (float)total) * 100;
									OnMyProgress();
								}

								@Override
								public void onSuccess(StorageStruct struct)
								{
									mVideoUrl = struct.mMyUrl;
									mVideoUploadComplete = true;
									OnImgVideoComplete();
								}

								@Override
								public void onFailure(StorageStruct struct)
								{
									mVideoUrl = null;
									mVideoUploadComplete = true;
									OnImgVideoComplete();
								}

								@Override
								public void onOtherFailure(StorageStruct struct)
								{
									mVideoUrl = null;
									mVideoUploadComplete = true;
									OnImgVideoComplete();
								}
							});
						}
					}
				}
				else
				{
					OnMyFailure();
				}
			}
			break;
			default:
			{
				OnMyFailure();
			}
			break;
		}
	}

	protected void OnMyFailure()
	{
		if(mHolder != null)
		{
			Callback callback = mHolder.GetObj();
			if(callback != null)
			{
				callback.onFailure();
			}
		}
	}

	protected void OnMyProgress()
	{
		if(mHolder != null)
		{
			Callback callback = mHolder.GetObj();
			if(callback != null)
			{
				// The image counts for 20% and the video for 80%: image 100 and video 50 give 20 +
				// 40 = 60; the result is capped at 99.
				int temp = (int)(mImgProgress * 0.2f + mVideoProgress * 0.8f);
				if(temp >= 100)
				{
					temp = 99;
				}
				callback.onProgress(temp);
			}
		}
	}

	protected void OnImgVideoComplete()
	{
		// Acts only once both uploads have reported, and posts only when both urls are non-empty.
		if(mImgUploadComplete && mVideoUploadComplete)
		{
			if(mImgUrl != null && mImgUrl.length() > 0 && mVideoUrl != null && mVideoUrl.length() > 0)
			{
				UploadMyWeb();
			}
			else
			{
				mIsRunning = false;
				OnMyFailure();
			}
		}
	}

	protected void UploadMyWeb()
	{
		try
		{
			final JSONObject params = new JSONObject();
			{
				params.put("channel", mData.mChannelValue);
				params.put("statistic_id", mData.mStatId);

				params.put("img", mImgUrl);
				String value = null;

				// User fields that the subclass returns as null are left out of the request.
				value = GetUserId(mContext);
				if(value != null)
				{
					params.put("user_id", value);
				}

				value = GetUserName(mContext);
				if(value != null)
				{
					params.put("name", value);
				}

				value = GetUserSex(mContext);
				if(value != null)
				{
					params.put("sex", value);
				}

				value = GetUserPhone(mContext);
				if(value != null)
				{
					params.put("phone", value);
				}

				params.put("ip", CommonUtils.GetLocalIpAddress());
				params.put("app_name", mIAd.GetAppName());
				params.put("video_url", mVideoUrl);
				params.put("is_video", mType == TYPE_IMG_VIDEO ? 1 : 0);
				if(mData.mPostParams != null)
				{
					params.put("extend", mData.mPostParams);
				}
			}
			// Listener calls are sent back through mHolder.post, so they run on the holder's
			// thread rather than this worker thread.
			Thread td = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						String postApi = mData.mPostApi;
						// A null or empty post api in the upload data falls back to the default
						// one from IAd.
						if(postApi == null || postApi.length() <= 0)
						{
							postApi = mIAd.GetAdDefPostApi(mContext);
						}

						byte[] rawData = PocoProtocol.Post(postApi, mIAd.GetAppVer(), mIAd.GetAdAppName(mContext), false, mIAd.GetMKey(), params, null, null);
						JSONObject jobj = new JSONObject(new String(rawData));

						JSONObject data = jobj.getJSONObject("data");
						JSONObject retData = data.getJSONObject("ret_data");
						final String link = retData.getString("share_link");
						// The link is kept before reporting, so a later Retry returns it directly.
						mShareUrl = link;
						//回调给UI线程
						if(mHolder != null)
						{
							mHolder.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(mHolder != null)
									{
										Callback callback = mHolder.GetObj();
										if(callback != null)
										{
											// An empty share link counts as failure; on success
											// 100 is sent just before the link.
											if(link != null && link.length() > 0)
											{
												callback.onProgress(100);
												callback.onSuccess(link);
											}
											else
											{
												callback.onFailure();
											}
										}
									}
								}
							});
						}
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						mIsRunning = false;
						if(mHolder != null)
						{
							mHolder.post(new Runnable()
							{
								@Override
								public void run()
								{
									OnMyFailure();
								}
							});
						}
					}
					// Cleared on both outcomes, after the result has been queued to the holder.
					mIsRunning = false;
				}
			});
			td.start();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	protected static void UploadAliyun(Context context, String imgPath, IStorage iStorage, AliyunStorage.Callback callback)
	{
		StorageStruct struct = new StorageStruct();
		struct.mPath = imgPath;
		struct.mIsAlbum = false;
		// The suffix comes from the path; only when the path has none is the type read from the
		// file content.
		String suffix = NetCore2.GetFileSuffix(struct.mPath);
		if(suffix == null || suffix.length() <= 0)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decoding bounds only reads the header and mime type without loading pixels; a path
			// with no extension that BitmapFactory can't read ends up as .mp4.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opts);
			if(opts.outMimeType != null && opts.outMimeType.length() > 0)
			{
				if(opts.outMimeType.contains("jpeg"))
				{
					struct.mFileSuffix = ".jpg";
				}
				else if(opts.outMimeType.contains("png"))
				{
					struct.mFileSuffix = ".png";
				}
				else if(opts.outMimeType.contains("gif"))
				{
					struct.mFileSuffix = ".gif";
				}
			}

			//如果解析失败则默认为视频格式,现在的情况是非图片即视频
			if(struct.mFileSuffix == null)
			{
				struct.mFileSuffix = ".mp4";
			}
		}
		// The struct, callback and storage are handed to the AliyunStorage constructor, and the
		// instance is not kept here.
		new AliyunStorage(context, struct, callback, iStorage);
	}

	/*************************************************************
	 * 接口
	 ************************************************************/
	public static interface Callback
	{
		/**
		 * percent runs from 0 to 100; 100 is sent only right before onSuccess with the share link.
		 */
		void onProgress(int percent);

		void onSuccess(String url);

		void onFailure();
	}
}
