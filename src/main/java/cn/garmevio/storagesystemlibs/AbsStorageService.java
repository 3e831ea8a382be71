/*
 * Runs uploads and downloads requested by start intents and reports their state as broadcasts
 * limited to this package. onStartCommand reads the "type" extra: one code builds a DownloadTask,
 * one builds an UploadTask, and two others cancel the first listed task of that kind with a
 * matching acid. A task lists itself only when its input is usable and removes itself on its final
 * callback; unusable input gets an error code at once. onCreate must run before any task, because
 * it sets the static action, directories and shared cache that the tasks use.
 */
package cn.garmevio.storagesystemlibs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;
import cn.garmevio.tianutils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

public abstract class AbsStorageService extends Service
{
	/**
	 * A folder per package under StoragePaths.cacheRoot; getTempDir is the same path plus a temp
	 * child.
	 */
	protected String getPocoDir(){
		return StoragePaths.cacheRoot + File.separator + ".POCO" + File.separator + this.getApplicationContext().getPackageName();
	}
	
	protected String getTempDir(){
		return StoragePaths.cacheRoot + File.separator + ".POCO" + File.separator + this.getApplicationContext().getPackageName()+File.separator+"temp";
	}
	
	public abstract StorageBackend getStorage();
	/**
	 * Hook for subclasses to supply another uploader; UploadTask passes its ServiceStruct in as
	 * the params.
	 */
	protected AliyunStorage createStorage(Context context, UploadParams params, AliyunStorage.UploadCallback callback, StorageBackend storage){
		return new AliyunStorage(context, params, callback, storage);
	}
	
	/**
	 * These statics are shared by all instances and are read by StorageRes and StorageCache; each
	 * stays null until onCreate sets it.
	 */
	public static String broadcastAction = null;
	protected static String cacheDir = null;
	protected static String tempDir = null;
	protected static StorageCache resourceCache = null;
	
	/**
	 * setPackage limits the broadcast to this app; "type", "str" and "progress" are the keys
	 * AbsStorageReceiver reads.
	 */
	protected void sendStatus(int status, ServiceStruct serviceStruct){
		Intent veneerBroadcast = new Intent(AbsStorageService.broadcastAction);
		veneerBroadcast.setPackage(this.getPackageName());
		veneerBroadcast.putExtra("type", status);
		veneerBroadcast.putExtra("str", serviceStruct);
		this.sendBroadcast(veneerBroadcast);
	}
	/**
	 * Same extras as sendStatus, but on a fixed action string, so receivers registered only for
	 * broadcastAction do not get it.
	 */
	protected void sendStatusLegacy(int status, ServiceStruct serviceStruct){
		Intent veneerBroadcast = new Intent("cn.garmevio.storagesystem2016.MSG2");
		veneerBroadcast.setPackage(this.getPackageName());
		veneerBroadcast.putExtra("type", status);
		veneerBroadcast.putExtra("str", serviceStruct);
		this.sendBroadcast(veneerBroadcast);
	}
	protected void sendStatusAlt(int status, ServiceStruct serviceStruct){
		Intent veneerBroadcast = new Intent(AbsStorageService.broadcastAction);
		veneerBroadcast.setPackage(this.getPackageName());
		veneerBroadcast.putExtra("type", status);
		veneerBroadcast.putExtra("str", serviceStruct);
		this.sendBroadcast(veneerBroadcast);
	}
	protected void sendProgress(int status, ServiceStruct serviceStruct, int progress){
		Intent veneerBroadcast = new Intent(AbsStorageService.broadcastAction);
		veneerBroadcast.setPackage(this.getPackageName());
		veneerBroadcast.putExtra("type", status);
		veneerBroadcast.putExtra("str", serviceStruct);
		veneerBroadcast.putExtra("progress", progress);
		this.sendBroadcast(veneerBroadcast);
	}
	
	@Override
	public void onCreate()
	{
		broadcastAction = this.getApplicationContext().getPackageName() + ".MYMSG2";
		
		cacheDir = getPocoDir();
		tempDir = getTempDir();
		FileUtils2.makeDirs(cacheDir);
		FileUtils2.makeDirs(tempDir);
		
		// The cache is static, so it is built once per process; its constructor reads tempDir,
		// which is why tempDir is assigned first.
		if(resourceCache == null){
			resourceCache = new StorageCache(this.getApplicationContext());
		}
		
		super.onCreate();
	}
	
	/**
	 * Holds started uploads so a cancel intent can find them by acid; the task's own callbacks or
	 * the cancel case remove them.
	 */
	protected ArrayList<UploadTask> uploadTasks = new ArrayList<>();
	
	protected class UploadTask{
		public final ServiceStruct struct;
		public final StorageBackend storage;
		public AliyunStorage uploader;
		public UploadTask(Context context, ServiceStruct serviceStruct, StorageBackend storage){
			this.struct = serviceStruct;
			this.storage = storage;
			// Both objectKey and filePath are needed; otherwise 0x1000 is sent at once and the
			// task is never listed, so no cancel can reach it.
			if(serviceStruct.objectKey != null && serviceStruct.filePath != null){
				this.uploader = AbsStorageService.this.createStorage(context, serviceStruct,
					new AliyunStorage.UploadCallback()
					{
						@Override
						public void onFinish(UploadParams params){
							// onFinish goes through onSuccess, so the finish message also sends
							// the success code and removes the task.
							this.onSuccess(params);
						}
						@Override
						public void onSuccess(UploadParams params)
						{
							UploadTask.this.getService().sendStatusAlt(0x00000800, UploadTask.this.struct);
							this.removeTask();
						}

						@Override
						public void onFailure(UploadParams params)
						{
							UploadTask.this.getService().sendStatus(0x00000400, UploadTask.this.struct);
							this.removeTask();
						}

						@Override
						public void onProgress(int currentSize, int totalSize, UploadParams params)
						{
							float current = currentSize;
							float total = totalSize;
							// Float division gives the percent: 512 of 2048 bytes is 0.25 * 100 =
							// 25, where int division would give 0 for any partial size.
							int percent = (int)((current / total) * 100.0f);
							UploadTask.this.getService().sendProgress(0x00000200, UploadTask.this.struct, percent);
						}
						
						public void removeTask(){
							UploadTask.this.getService().uploadTasks.remove(UploadTask.this);
						}
					},
					storage);

				AbsStorageService.this.uploadTasks.add(this);
			}else{
				AbsStorageService.this.sendStatus(0x00001000, serviceStruct);
			}
		}
		public void cancel(){
			this.uploader.cancel();
		}
		final AbsStorageService getService(){
			return AbsStorageService.this;
		}
	}
	
	protected ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
	
	protected class DownloadTask{
		public final ServiceStruct struct;
		public final StorageBackend storage;
		public int downloadId;
		public DownloadTask(ServiceStruct serviceStruct, StorageBackend storage){
			this.struct = serviceStruct;
			this.storage = storage;
			// Without an endpoint nothing is downloaded: 0x100000 is sent and the task is not
			// listed.
			if(serviceStruct.endpoint != null){
				StorageRes res = new StorageRes();
				// The endpoint becomes the resource's URL and acid its id; StorageRes.OnBuildPath
				// takes the saved file name from that URL.
				res.m_type = 4;
				res.url_thumb = serviceStruct.endpoint;
				res.m_id = serviceStruct.acid;
				this.downloadId = resourceCache.DownloadRes(res, false, new AbsDownloadMgr.Callback(){
    						@Override
    						public void OnProgress(int index, IDownload item, int progress){
    							AbsStorageService.this.sendProgress(0x00020000, DownloadTask.this.struct, progress);
    						}
    						@Override
    						public void OnComplete(int index, IDownload res){
    							// The finished resource's m_thumb is copied into objectKey before
    							// the broadcast, so receivers get it inside the struct.
    							DownloadTask.this.struct.objectKey = ((BaseRes)res).m_thumb.toString();
    							AbsStorageService.this.sendStatus(0x00080000, DownloadTask.this.struct);
    							AbsStorageService.this.downloadTasks.remove(DownloadTask.this);
    						}
	
    						@Override
    						public void OnFail(int index, IDownload item){
								AbsStorageService.this.sendStatusAlt(0x00040000, DownloadTask.this.struct);
								AbsStorageService.this.downloadTasks.remove(DownloadTask.this);
    						}
						});
				AbsStorageService.this.downloadTasks.add(this);
			}else{
				AbsStorageService.this.sendStatus(0x00100000, serviceStruct);
			}
		}
		public void cancel(){
			// Cancels in the shared cache by the id that DownloadRes returned; the caller in
			// onStartCommand removes the list entry.
			AbsStorageService.resourceCache.CancelDownload(this.downloadId);
		}
		final AbsStorageService getService(){
			return AbsStorageService.this;
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The platform can pass a null intent when it restarts a service; that case is skipped.
		if(intent != null){
			int type = intent.getIntExtra("type", 0);
			switch(type){
				case 0x00010000:{
					ServiceStruct serviceStruct = intent.getParcelableExtra("str");
					DownloadTask task = new DownloadTask(serviceStruct, this.getStorage());
				}break;
					
				case 0x00000100:{
					ServiceStruct serviceStruct = intent.getParcelableExtra("str");
					UploadTask task = new UploadTask(this.getApplicationContext(), serviceStruct, this.getStorage());
				}break;
					
					
				case 0x00400000:{
					int acid = intent.getIntExtra("acid", 0);
					// Reading len once is enough, because the loop breaks right after its only
					// removal, so only the first match is cancelled. A missing acid extra reads as
					// 0.
					for(int i = 0, len = this.downloadTasks.size(); i < len; i++){
						DownloadTask task = this.downloadTasks.get(i);
						if(task.struct.acid == acid){
							task.cancel();
							this.downloadTasks.remove(i);
							break;
						}
					}
				}break;
					
				case 0x00200000:{
					int acid = intent.getIntExtra("acid", 0);
					for(int i = 0, len = this.uploadTasks.size(); i < len; i++){
						UploadTask task = this.uploadTasks.get(i);
						if(task.struct.acid == acid){
							task.cancel();
							this.uploadTasks.remove(i);
							break;
						}
					}
				}break;
					
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
