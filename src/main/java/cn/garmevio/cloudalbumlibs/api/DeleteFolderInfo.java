package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

/** Answer to a folder delete: only the codes count. */
public class DeleteFolderInfo extends AbsBaseInfo
{
	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		return true;
	}
}
