package cn.garmevio.resource;

/**
 * A downloadable resource: where its files go (GetSaveParentPath), which files it needs
 * (OnBuildPath fills the item's urls and paths), reading them once there (OnBuildData) and the
 * end of a download (OnDownloadComplete). The managers of each generation hand their own kind
 * of item (DownloadTaskThread.DownloadItem, ResourceDownloader.DownloadItem, ResourceBuilder
 * .BuildInfo, DownloadQueue.DownloadItem); a resource implements the forms its manager calls.
 */
public interface IDownload {

    String GetSaveParentPath();

    /** A resource written for the BuildInfo forms fills and reads the thread's item through them. */
    default void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        ResourceDownloader.DownloadItem info = new ResourceDownloader.DownloadItem();
        OnBuildPath(info);
        item.m_urls = info.urls;
        item.m_paths = info.paths;
    }

    default void OnBuildData(DownloadTaskThread.DownloadItem item) {
        OnBuildData(infoOf(item));
    }

    default void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNew) {
        OnDownloadComplete(infoOf(item), isNew);
    }

    static ResourceDownloader.DownloadItem infoOf(DownloadTaskThread.DownloadItem item) {
        ResourceDownloader.DownloadItem info = new ResourceDownloader.DownloadItem();
        info.urls = item.m_urls;
        info.paths = item.m_paths;
        return info;
    }

    default void OnBuildPath(ResourceBuilder.BuildInfo info) {
    }

    default void OnBuildData(ResourceBuilder.BuildInfo info) {
    }

    default void OnDownloadComplete(ResourceBuilder.BuildInfo info, boolean isNew) {
    }

    default void OnBuildPath(ResourceDownloader.DownloadItem info) {
        OnBuildPath((ResourceBuilder.BuildInfo) info);
    }

    default void OnBuildData(ResourceDownloader.DownloadItem info) {
        OnBuildData((ResourceBuilder.BuildInfo) info);
    }

    default void OnDownloadComplete(ResourceDownloader.DownloadItem info, boolean isNew) {
        OnDownloadComplete((ResourceBuilder.BuildInfo) info, isNew);
    }

    default void OnBuildPath(DownloadQueue.DownloadItem item) {
    }

    default void OnDownloadComplete(DownloadQueue.DownloadItem item, boolean isComplete) {
    }
}
