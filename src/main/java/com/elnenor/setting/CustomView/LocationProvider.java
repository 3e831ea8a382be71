package com.elnenor.setting.CustomView;

import android.content.Context;

import com.elnenor.socialitylib.bean.mine.LocationInfo;
import com.elnenor.socialitylib.mineedit.mvp.LocationLoader;

import java.util.ArrayList;

/**
 * The region tree (province, city, district) of the location setting, read from the app's city
 * list (LocationLoader).
 */
public class LocationProvider
{
	public static class LocationNode
	{
		public long id;
		public String name;
		/** null or empty for a region with no subregions */
		public LocationNode[] children;
	}

	/** The top regions, or null when the city list cannot be read. */
	public static LocationNode[] getLocations(Context context)
	{
		return toNodes(new LocationLoader(context).loadCities());
	}

	private static LocationNode[] toNodes(ArrayList<LocationInfo> infos)
	{
		if(infos == null)
		{
			return null;
		}
		LocationNode[] nodes = new LocationNode[infos.size()];
		for(int i = 0; i < nodes.length; i++)
		{
			LocationInfo info = infos.get(i);
			LocationNode node = new LocationNode();
			node.id = Long.parseLong(info.location_id);
			node.name = info.location_name;
			node.children = toNodes(info.child);
			nodes[i] = node;
		}
		return nodes;
	}

	/** The node with that id anywhere in the tree, or null. */
	public static LocationNode findNode(LocationNode[] nodes, long id)
	{
		if(nodes != null)
		{
			for(LocationNode node : nodes)
			{
				if(node.id == id)
				{
					return node;
				}
				LocationNode found = findNode(node.children, id);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
