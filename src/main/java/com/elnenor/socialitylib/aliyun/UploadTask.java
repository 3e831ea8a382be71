/*
 * Mutable holder for one file upload: paths, key, size, retry settings, tag, cancel flag and
 * listener.
 */
package com.elnenor.socialitylib.aliyun;

public class UploadTask {
    public AliyunUploader.UploadTarget progressListener;
    public String filePath, fileName, fileKey;
    public int retryCount = 1;
    public long retryDelay = 1L;
    public long fileSize;
    public Object tag;
    public boolean cancelled = false;
}
