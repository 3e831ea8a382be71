/*
 * Counts the items of a batch up to a fixed maximum and keeps the path and URL of each item added
 * with data. Callers poll IsFinish, and any add past the maximum is ignored.
 */
package cn.garmevio.storagesystemlibs;

import java.util.ArrayList;

public class CloudTask
{
	protected int m_max;
	protected int m_current;
	protected ArrayList<String> m_paths = new ArrayList<String>();
	protected ArrayList<String> m_urls = new ArrayList<String>();

	public CloudTask(int max)
	{
		m_max = max;
	}

	/**
	 * Paths and URLs stay index-aligned because both lists grow together.
	 */
	public void AddData(String path, String url)
	{
		if(m_current < m_max)
		{
			m_current++;
			m_paths.add(path);
			m_urls.add(url);
		}
	}

	/**
	 * Counts an item without recording it, so with max 3, two data adds plus this one finish the
	 * task with two paths.
	 */
	public void AddData()
	{
		if(m_current < m_max)
		{
			m_current++;
		}
	}
	
	public boolean IsFinish()
	{
		return (m_current == m_max);
	}
	
	/**
	 * Returns null, not an empty array, when nothing was recorded.
	 */
	public String[] GetPaths()
	{
		String[] paths = null;

		if(m_paths.size() > 0)
		{
			paths = new String[m_paths.size()];
			m_paths.toArray(paths);
		}
		
		return paths;
	}
	
	public String[] GetUrls()
	{
		String[] urls  = null;

		if(m_urls.size() > 0)
		{
			urls = new String[m_urls.size()];
			m_urls.toArray(urls);
		}
		
		return urls;
	}
	
	public int GetProgress()
	{
		return m_current;
	}
}
