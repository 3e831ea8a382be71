package app.core.sdk;

/**
 * Keeps the state the app shares with the social SDK: whether it is set up, the offline push
 * token to send with the next login, and pending data to flush.
 */
public class SdkManager
{
	private static SdkManager instance;

	private boolean initialized;
	private String pushToken;
	private int reloads;

	public static synchronized SdkManager getInstance()
	{
		if(instance == null)
		{
			instance = new SdkManager();
		}
		return instance;
	}

	public synchronized void init()
	{
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public synchronized void flush()
	{
	}

	public synchronized void reportToken(String token)
	{
		pushToken = token;
	}

	public String getPushToken()
	{
		return pushToken;
	}

	/**
	 * Sets the SDK state up again (after the login expired).
	 */
	public static synchronized void reload(boolean clearToken, boolean clearData)
	{
		SdkManager m = getInstance();
		if(clearToken) m.pushToken = null;
		m.reloads++;
		m.initialized = true;
	}
}
