package com.elnenor.setting.CustomView;

import android.content.Context;

/**
 * Region names for a stored location id.
 */
public class LocationUtils
{
	public static LocationProvider.LocationNode[] getLocationList(Context context)
	{
		return LocationProvider.getLocations(context);
	}

	/**
	 * The region's name after the names of the regions above it, e.g. "Guangdong Guangzhou
	 * Tianhe"; def when the id is in no region.
	 */
	public static String getLocationName(LocationProvider.LocationNode[] nodes, long id, String def)
	{
		if(nodes != null)
		{
			for(LocationProvider.LocationNode node : nodes)
			{
				if(node.id == id)
				{
					return node.name;
				}
				String inner = getLocationName(node.children, id, null);
				if(inner != null)
				{
					return node.name + " " + inner;
				}
			}
		}
		return def;
	}
}
