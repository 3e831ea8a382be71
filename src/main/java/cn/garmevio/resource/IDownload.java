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

    default void OnBuildPath(DownloadTaskThread.DownloadItem item) {
    }

    default void OnBuildData(DownloadTaskThread.DownloadItem item) {
    }

    default void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNew) {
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
