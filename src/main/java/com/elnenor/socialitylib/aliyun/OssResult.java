/*
 * Extends the parsed result with upload fields. The shown parsing fills none of them, so they keep
 * their defaults.
 */
package com.elnenor.socialitylib.aliyun;

public class OssResult extends BaseOssResult {
    public String token;

    public String bucketName;

    public String endpoint2;

    public AliyunUploadInfo callback;

    public String accessUrl;

    public String objectKey;

    public String remark = "";

    public OssResult(String data) {
        super(data);
    }
}
