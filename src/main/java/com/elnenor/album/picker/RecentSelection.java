/*
 * Static paging state for the photo grid: page offset, page count and page size, which defaults to
 * 100 and is grown by ImageGridPlugin paging. It also keeps a duplicate-free id list, most recent
 * last, and a ScrollPosition snapshot for saving and restoring.
 */
package com.elnenor.album.picker;

import java.util.ArrayList;

public class RecentSelection
{
	public volatile static int pageCount;
	public volatile static int pageOffset;
	public volatile static int pageSize = 100;
	private static volatile ArrayList<Integer> recentIds = new ArrayList<>();

	private static ScrollPosition state;

	/**
	 * An id already in the list is moved to the end rather than added twice.
	 */
	public static void pushRecentId(int id)
	{
		if(recentIds != null)
		{
			if(recentIds.contains(id))
			{
				removeRecentId(id);
			}
			recentIds.add(id);
		}
	}

	/**
	 * Leaves the recent ids untouched and sets the page size back to 100.
	 */
	public static void resetState()
	{
		pageOffset = 0;
		pageCount = 0;
		pageSize = 100;
	}

	/**
	 * Returns -1 when the list is empty.
	 */
	public static int lastRecentId()
	{
		if(recentIds != null && recentIds.size() > 0)
		{
			return recentIds.get(recentIds.size() - 1);
		}
		return -1;
	}

	public static void removeRecentId(int targetId)
	{
		if(recentIds != null)
		{
			int targetIndex = recentIds.indexOf(targetId);
			if(targetIndex >= 0 && targetIndex < recentIds.size())
			{
				recentIds.remove(targetIndex);
			}
		}
	}

	/**
	 * Does nothing before the first saveState.
	 */
	public static void restoreState()
	{
		if(state == null)
		{
			return;
		}
		pageOffset = state.getOffset();
		pageCount = state.getCount();
		pageSize = state.getPageSize();
	}

	public static void saveState()
	{
		if(state == null)
		{
			state = new ScrollPosition();
		}
		state.setOffset(pageOffset);
		state.setCount(pageCount);
		state.setPageSize(pageSize);
	}
}
