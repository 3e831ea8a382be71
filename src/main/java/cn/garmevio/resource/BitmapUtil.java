package cn.garmevio.resource;

/**
 * Callbacks of a resource download: its progress, completion or failure, per item index.
 */
public class BitmapUtil
{
	public interface ResCallback
	{
		void onProgress(int index, ResItem res, int progress);

		void onComplete(int index, ResItem res);

		void onFail(int index, ResItem res);
	}
}
