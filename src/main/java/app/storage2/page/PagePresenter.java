package app.storage2.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Presenter behind one album page. Views talk to it with requests: a command name and its data,
 * handled on the main thread by the subclass. Presenters are found through {@link PageRegistry}.
 */
public abstract class PagePresenter
{
	/** A request to a presenter: the command (a String name) and its argument. */
	public static class PresenterRequest
	{
		public Object command;
		public Object data;

		public void reset()
		{
			command = null;
			data = null;
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private final int id;
	private boolean released;

	public PagePresenter(Context context, int id)
	{
		this.context = context;
		this.id = id;
		init(context);
	}

	/** Called once from the constructor. */
	protected abstract void init(Context context);

	protected abstract void handleRequest(PresenterRequest request);

	public Context getContext()
	{
		return context;
	}

	public int getId()
	{
		return id;
	}

	public PresenterRequest createRequest()
	{
		return new PresenterRequest();
	}

	/**
	 * Handles the request now when called on the main thread, else posts it there. Requests after
	 * release are dropped.
	 */
	public void sendRequest(final PresenterRequest request)
	{
		if(released || request == null)
		{
			return;
		}
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			handleRequest(request);
		}
		else
		{
			mainHandler.post(() -> {
				if(!released)
				{
					handleRequest(request);
				}
			});
		}
	}

	/** Drops requests posted from other threads that have not run yet. */
	public void cancel()
	{
		mainHandler.removeCallbacksAndMessages(null);
	}

	public void release()
	{
		released = true;
		mainHandler.removeCallbacksAndMessages(null);
	}
}
