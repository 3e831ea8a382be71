package cn.garmevio.resource;

/** The download queue of the storage service; its item lists the files of one resource. */
public class DownloadQueue {

    public static class DownloadItem {
        public String[] urls;
        public String[] paths;
        /** Set when every file arrived. */
        public boolean complete;
    }
}
