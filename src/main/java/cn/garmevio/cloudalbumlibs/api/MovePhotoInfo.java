package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

/** Answer to a photo move: only the codes count. */
public class MovePhotoInfo extends AbsBaseInfo
{
	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		return true;
	}
}
