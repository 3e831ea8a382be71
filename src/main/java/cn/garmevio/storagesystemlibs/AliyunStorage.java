/*
 * Uploads one file to object storage on a background thread and delivers the results on the main
 * thread. The UploadParams constructor asks the StorageBackend for upload data and reports through
 * a main-looper MessageHandler to an UploadCallback. The StorageStruct constructor asks an
 * IStorage for credentials, runs a blocking put with the OSS client and posts results to a
 * Callback. cancel sets a flag that the second form checks before every callback, and it cancels
 * the stored async task when there is one.
 */
package cn.garmevio.storagesystemlibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.util.HashMap;

public class AliyunStorage
{
	protected final UploadParams params;
	protected final StorageBackend storageBackend;
	
	protected OSSAsyncTask task;
	/**
	 * The second form's main-thread runnables check this flag, so its callbacks stop after cancel
	 * while the blocking put on the background thread keeps running.
	 */
	protected boolean canceled;
	
	protected final UploadCallback callback;

	/**
	 * Static, so it holds no reference to an AliyunStorage; obj carries the UploadParams, and
	 * progress messages carry the current and total sizes in arg1 and arg2.
	 */
	static protected class MessageHandler extends Handler{
		protected UploadCallback callback;
		public MessageHandler(Looper looper, UploadCallback callback){
			super(looper);
			this.callback = callback;
		}
		public void clearCallback(){
			this.callback = null;
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
				// Code 8 calls onFinish and then drops the callback, so the handler ignores every
				// later message; the other codes keep the callback. A message whose obj is not
				// UploadParams is ignored.
				case 8:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						this.callback.onFinish((UploadParams)msg.obj);
						this.clearCallback();
					}
				}break;
				case 4:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						this.callback.onSuccess((UploadParams)msg.obj);
					}
				}break;
				case 2:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						this.callback.onFailure((UploadParams)msg.obj);
					}
				}break;
				case 1:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						this.callback.onProgress(msg.arg1, msg.arg2, (UploadParams)msg.obj);
					}
				}break;
			}
		}
	}

	public AliyunStorage(Context context, final UploadParams params, UploadCallback callback, StorageBackend storage)
	{
		this.params = params;
		this.callback = callback;
		this.storageBackend = storage;
		if(params.objectKey != null){
			// Callbacks run on the main looper whatever thread does the work; with a null
			// objectKey no thread starts and no callback ever fires.
			final Looper looper = Looper.getMainLooper();
			final MessageHandler handler = new MessageHandler(looper, callback);
			
			final Runnable runnable = new Runnable(){
				@Override
				public void run()
				{
					// Called on the new thread rather than the caller's, with 1 passed as
					// token_check_sum.
					UploadResult result = AliyunStorage.this.storageBackend.prepareUpload(AliyunStorage.this.params, 1);
					if(result != null){
						// callback parameters for the upload request
						final HashMap<String, String> map = new HashMap<String, String>(){
							{
								try{
									CallbackParams cbParams = new CallbackParams();
									cbParams.filePath = params.filePath;
									cbParams.bucketName = params.bucketName;
									cbParams.sizeLimit = params.sizeLimit;
									cbParams.objectKey = params.objectKey;
									cbParams.endpoint = params.endpoint;
									String url = AliyunStorage.this.storageBackend.buildCallbackUrl();
									String body = AliyunStorage.this.storageBackend.buildCallbackBody(cbParams);

									this.put("callbackUrl", url);
									this.put("callbackBody", body);
								}catch(Throwable e){
									e.printStackTrace();
								}
							}
						};
						throw null;
					}
					
					// Sends code 8, which the handler turns into onFinish on the main thread.
					Message message = handler.obtainMessage();
					message.what = 8;
					message.obj = AliyunStorage.this.params;
					handler.sendMessage(message);
				}
			};
			
			new Thread(runnable).start();
		}
	}
	
	/**
	 * The older form: on a new thread asks iStorage for the credentials and key of one file, puts
	 * struct.mPath into the bucket under key + suffix and sets struct.mMyUrl; the callback runs on
	 * the main thread. No credentials is onOtherFailure, a failed put onFailure.
	 */
	public AliyunStorage(final Context context, final StorageStruct struct, final Callback cb, final IStorage iStorage)
	{
		this.params = null;
		this.callback = null;
		this.storageBackend = null;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final UploadInfo info = iStorage.GetUploadInfo(struct, 1);
				boolean ok = false;
				// The info counts as usable only with at least one key and one URL; only the first
				// of each is used.
				if(info != null && info.mKeys != null && info.mKeys.length > 0 && info.mUrls != null && info.mUrls.length > 0)
				{
					// An explicit mFileSuffix takes precedence over the one NetCore2 derives from
					// the path; the same suffix goes on both the object key and mMyUrl.
					String suffix = struct.mFileSuffix != null ? struct.mFileSuffix : NetCore2.GetFileSuffix(struct.mPath);
					try
					{
						OSSClient oss = new OSSClient(context.getApplicationContext(), info.mEndpoint, new OSSStsTokenCredentialProvider(info.mAccessKeyId, info.mAccessKeySecret, info.mSecurityToken));
						PutObjectRequest put = new PutObjectRequest(info.mBucketName, info.mKeys[0] + suffix, struct.mPath);
						put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>()
						{
							@Override
							public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize)
							{
								// Progress is posted to the main thread; the casts to int keep
								// sizes correct only up to Integer.MAX_VALUE bytes.
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if(!canceled) cb.onProgress((int)currentSize, (int)totalSize, struct);
									}
								});
							}
						});
						// putObject blocks and throws on failure, so mMyUrl is set and ok becomes
						// true only when the put returns normally.
						oss.putObject(put);
						struct.mMyUrl = info.mUrls[0] + suffix;
						ok = true;
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
				// 0 means GetUploadInfo returned null (onOtherFailure), 1 means success, and 2
				// means the info was incomplete or the put threw (onFailure).
				final int result = info == null ? 0 : (ok ? 1 : 2);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(canceled) return;
						if(result == 1) cb.onSuccess(struct);
						else if(result == 2) cb.onFailure(struct);
						else cb.onOtherFailure(struct);
					}
				});
			}
		}).start();
	}

	/**
	 * synchronized guards task; clearing task afterwards means a second call only sets the flag
	 * again.
	 */
	public synchronized void cancel(){
		this.canceled = true;
		if(this.task != null){
			try{
				this.task.cancel();
			}catch(Throwable e){
				e.printStackTrace();
			}
			this.task = null;
		}
	}
	
	/** Callback of the older form, on the main thread. */
	static public interface Callback{
		public void onProgress(int progress, int total, StorageStruct struct);
		public void onSuccess(StorageStruct struct);
		public void onFailure(StorageStruct struct);
		public void onOtherFailure(StorageStruct struct);
	}

	/**
	 * Calls arrive on the main thread through MessageHandler.
	 */
	static public interface UploadCallback{
		public void onProgress(int currentSize, int totalSize, UploadParams params);
		public void onSuccess(UploadParams params);
		public void onFailure(UploadParams params);
		public void onFinish(UploadParams params);
	}
	
}
