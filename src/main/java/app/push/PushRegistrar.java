package app.push;

import android.content.Context;

import app.push.callback.PushCallback;

/**
 * Registers the device for offline push and hands back the push token. No push service runs
 * here (the vendor push SDKs are stand-ins), so registration reports an error and no token.
 */
public class PushRegistrar
{
	public static final int ERROR_NO_SERVICE = -1;

	private static PushRegistrar instance;
	private String token;

	public static synchronized PushRegistrar getInstance()
	{
		if(instance == null)
		{
			instance = new PushRegistrar();
		}
		return instance;
	}

	public void register(Context context, PushCallback callback)
	{
		if(callback == null) return;
		if(token != null)
		{
			callback.onSuccess(token);
		}
		else
		{
			callback.onError(ERROR_NO_SERVICE, "no push service");
		}
	}

	public String getToken()
	{
		return token;
	}
}
