package app.storage2.page;

import android.util.SparseArray;

/**
 * Presenters of the pages on screen, by page id (the album page registers each tab's presenter
 * under the tab view's hash code).
 */
public class PageRegistry
{
	private static final SparseArray<PagePresenter> presenters = new SparseArray<>();

	public static synchronized void init()
	{
		presenters.clear();
	}

	public static synchronized void register(int id, PagePresenter presenter)
	{
		presenters.put(id, presenter);
	}

	public static synchronized void unregister(int id)
	{
		presenters.remove(id);
	}

	public static synchronized PagePresenter get(int id)
	{
		return presenters.get(id);
	}
}
