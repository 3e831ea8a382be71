/*
 * Backend for uploads: prepareUpload supplies the upload data, and the two build methods supply
 * the callback URL and the callback body.
 */
package cn.garmevio.storagesystemlibs;

import app.response.ClientInfo;

public interface StorageBackend extends ClientInfo{
	public UploadResult prepareUpload(UploadParams params, int token_check_sum);
	
	public String buildCallbackBody(CallbackParams params);
	public String buildCallbackUrl();
}
