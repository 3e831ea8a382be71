package com.elnenor.mediastore;

import androidx.annotation.Nullable;

/**
 * A load that runs on the background executor while its owner is active. A reload asked for while
 * inactive waits until setActive(true); reset forgets the last result so the next activation
 * loads again. onLoadFinished runs on the background thread.
 */
abstract class AsyncLoadTask<T>
{
	private boolean active;
	private boolean loaded;
	private boolean dirty;
	private volatile int generation;

	protected abstract T loadInBackground();

	protected abstract void onLoadFinished(@Nullable T result);

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
		if(active && (!loaded || dirty))
		{
			startLoad();
		}
	}

	/** Loads again now when active, else on the next activation. */
	public void reload()
	{
		if(active)
		{
			startLoad();
		}
		else
		{
			dirty = true;
		}
	}

	/** Drops the loaded state; a load still running delivers nothing. */
	protected void reset()
	{
		generation++;
		loaded = false;
		dirty = false;
	}

	private void startLoad()
	{
		loaded = true;
		dirty = false;
		final int gen = ++generation;
		AppExecutors.getBackgroundExecutor().execute(() -> {
			T result = loadInBackground();
			if(gen == generation)
			{
				onLoadFinished(result);
			}
		});
	}
}
