package cn.garmevio.resource;

/** A resource the resource managers load and download (see {@link IDownload}). */
public interface ResItem extends IDownload {
}
