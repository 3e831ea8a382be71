package cn.garmevio.storagesystemlibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.util.HashMap;

/**
 * The constructor starts upload preparation on a new thread and reports back on the main thread.
 * Nothing starts when objectKey is null.
 */
public class AliyunStorage
{
	protected final UploadParams params;
	protected final StorageBackend storageBackend;
	
	protected OSSAsyncTask task;
	protected boolean canceled;
	
	protected final UploadCallback callback;

	/**
	 * Static, so queued messages hold no reference to the AliyunStorage. Codes: 8 finish, 4
	 * success, 2 failure, 1 progress with arg1 current and arg2 total. After finish the callback
	 * is cleared and later messages are dropped.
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
				case 8:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						((UploadCallback)this.callback).onFinish((UploadParams)msg.obj);
						this.clearCallback();
					}
				}break;
				case 4:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						((UploadCallback)this.callback).onSuccess((UploadParams)msg.obj);
					}
				}break;
				case 2:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						((UploadCallback)this.callback).onFailure((UploadParams)msg.obj);
					}
				}break;
				case 1:{
					if(this.callback != null && msg.obj instanceof UploadParams){
						((UploadCallback)this.callback).onProgress(msg.arg1, msg.arg2, (UploadParams)msg.obj);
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
			// The main looper runs callbacks on the UI thread, where the service's task lists are
			// also changed.
			final Looper looper = Looper.getMainLooper();
			final MessageHandler handler = new MessageHandler(looper, callback);
			
			final Runnable runnable = new Runnable(){
				@Override
				public void run()
				{
					// prepareUpload runs on the background thread, so it may block.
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
	 * Synchronized because task is read and cleared here. canceled is set even if no task has
	 * started. Errors from the task's cancel are logged and ignored.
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
	
	static public interface UploadCallback{
		public void onProgress(int currentSize, int totalSize, UploadParams params);
		public void onSuccess(UploadParams params);
		public void onFailure(UploadParams params);
		public void onFinish(UploadParams params);
	}
	
}
