/*
 * Mutable fields for one upload; AliyunStorage reads them and copies some into CallbackParams.
 */
package cn.garmevio.storagesystemlibs;

public class UploadParams
{
	public String filePath;
	public String url;
	
	public String objectKey;
	
	public String bucketName;
	
	public String endpoint;
	
	public int sizeLimit;
	
	public boolean overwrite;
}
