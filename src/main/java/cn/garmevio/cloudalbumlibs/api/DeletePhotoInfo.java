package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

/** Answer to a photo delete: only the codes count. */
public class DeletePhotoInfo extends AbsBaseInfo
{
	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		return true;
	}
}
