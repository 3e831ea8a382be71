/*
 * Plain holder that AliyunStorage fills from UploadParams for StorageBackend.buildCallbackBody;
 * parseData returns false without reading anything.
 */
package cn.garmevio.storagesystemlibs;

import app.response.BaseResponse;

public class CallbackParams extends BaseResponse
{
	@Override
	protected boolean parseData(Object data) throws Throwable
	{
		return false;
	}
	public String filePath;
	
	public String bucketName;
	
	public String objectKey;
	
	public int sizeLimit;
	
	public String endpoint;
}
