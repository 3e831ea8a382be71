/*
 * The type that StorageBackend.prepareUpload returns; parseData always throws AbstractMethodError.
 */
package cn.garmevio.storagesystemlibs;

import app.response.BaseResponse;

public class UploadResult extends BaseResponse
{

	@Override
	protected boolean parseData(Object data)
	{
		throw new AbstractMethodError();
	}

}
