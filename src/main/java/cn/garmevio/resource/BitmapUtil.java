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

	/** Events of a group download (save/load of several resources): per item and for all. */
	public interface ResEventListener
	{
		void onItemStart(int total, ResItem res);

		void onItemLoaded(int total, ResItem res);

		void onProgress(int total, ResItem[] res, int progress);

		void onAllFailed(int total, ResItem[] res);

		void onAllLoaded(int total, ResItem[] res);

		void onItemError(int total, ResItem res, int resultCode);
	}

	/**
	 * Takes a resource's files that are already on the device (its paths built, its data read)
	 * without downloading anything; false when some file still has to be fetched.
	 */
	public static boolean applyResource(IDownload res, boolean onlyThumb)
	{
		return res != null && AbsDownloadMgr.FastDownloadRes(res, onlyThumb);
	}
}
