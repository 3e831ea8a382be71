package cn.garmevio.resource;

/** The building of resources: the information one resource's download is built on. */
public class ResourceBuilder {

    public static class BuildInfo {
        public int id;
        /** The resource's own address (when it has one). */
        public String url;
        /** Files to fetch and where they go (filled by OnBuildPath). */
        public String[] urls;
        public String[] paths;
        /** Set by a resource whose files are already there. */
        public boolean skipDownload;
        /** Set when a file could not be fetched. */
        public boolean failed;
        /** Settings of the manager for this resource. */
        public Object config;
    }
}
