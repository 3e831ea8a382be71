/*
 * Holder for one saved paging snapshot: page size (default 100), offset, count and position, read
 * and written by the static state classes.
 */
package com.elnenor.album.picker;

public class ScrollPosition
{
	private int pageSize = 100;
	private int offset;
	private int count;
	private int position;

	public int getPageSize()
	{
		return pageSize;
	}

	public int getCount()
	{
		return count;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPageSize(int value)
	{
		pageSize = value;
	}

	public void setCount(int value)
	{
		count = value;
	}

	public void setOffset(int value)
	{
		offset = value;
	}

	public void setPosition(int value)
	{
		position = value;
	}
}
