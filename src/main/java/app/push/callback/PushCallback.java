package app.push.callback;

/**
 * Result of the offline-push registration.
 */
public interface PushCallback
{
	void onSuccess(String token);

	void onError(int errorCode, String errorMsg);
}
