/*
 * Listener methods that AbsStorageReceiver calls, each given the broadcast's type code so an
 * implementation can tell the events apart.
 */
package cn.garmevio.storagesystemlibs;

public interface StorageEventListener
{
	public void onProgress(int type, ServiceStruct ss, int progress);
	
	public void onSuccess(int type, ServiceStruct ss);
	
	public void onError(int type, ServiceStruct ss);
	
	public void onFailure(int type, ServiceStruct ss);
}
