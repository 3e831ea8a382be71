/*
 * Static paging state for the album list, shared across the picker: folder index, photo offset and
 * index, and page size. One ScrollPosition snapshot is written by saveState and copied back by
 * restoreState. It also keeps a list of folder ids, most recent last.
 */
package com.elnenor.album.picker;

import java.util.ArrayList;

public class FolderState
{
	public volatile static int photoOffset;
	public volatile static int folderIndex;
	public volatile static int photoIndex;
	public volatile static int pageSize = 100;
	private static volatile ArrayList<Integer> recentFolders = new ArrayList<>();

	private static ScrollPosition state;

	/**
	 * Moves an existing id to the end instead of duplicating it: pushing 3 onto [3, 7] gives [7,
	 * 3].
	 */
	public static void pushRecentFolder(int id)
	{
		if(recentFolders != null)
		{
			if(recentFolders.contains(id))
			{
				removeRecentFolder(id);
			}
			recentFolders.add(id);
		}
	}

	public static void resetState()
	{
		folderIndex = 0;
		photoOffset = 0;
		photoIndex = 0;
		pageSize = 100;
	}

	/**
	 * Returns -1 when no folder has been pushed.
	 */
	public static int lastRecentFolder()
	{
		if(recentFolders != null && recentFolders.size() > 0)
		{
			return recentFolders.get(recentFolders.size() - 1);
		}

		return -1;
	}

	public static void removeRecentFolder(int recentId)
	{
		if(recentFolders != null)
		{
			int index = recentFolders.indexOf(recentId);
			if(index >= 0 && index < recentFolders.size())
			{
				recentFolders.remove(index);
			}
		}
	}

	/**
	 * Does nothing until saveState has run at least once.
	 */
	public static void restoreState()
	{
		if(state == null)
		{
			return;
		}
		folderIndex = state.getPosition();
		photoOffset = state.getOffset();
		photoIndex = state.getCount();
		pageSize = state.getPageSize();
	}

	public static void saveState()
	{
		if(state == null)
		{
			state = new ScrollPosition();
		}
		state.setPosition(folderIndex);
		state.setOffset(photoOffset);
		state.setCount(photoIndex);
		state.setPageSize(pageSize);
	}
}
