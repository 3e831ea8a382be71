package com.elnenor.specialActivity.net;

/**
 * What a topic/activity request reports on the handler's thread: it starts, its decoded answer,
 * a failed transfer, a server error code, an expired login, or no network.
 */
public abstract class SpecialNetCallback<T> implements ReqListener<T>
{
	public void onPreRequest()
	{
	}

	public abstract void onSuccess(T data);

	public void onFailure()
	{
	}

	public void onException(int code, String msg)
	{
	}

	public void onExpire()
	{
	}

	/** the request was not sent: no network */
	public void networkInvalid()
	{
	}
}
