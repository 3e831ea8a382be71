/*
 * Callback contract that both upload tasks forward to: bytes sent so far and the total, a failure
 * carrying a client and a service exception (the tasks check each one for null), and success with
 * the SDK result.
 */
package com.elnenor.socialitylib.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

public interface UploadListener {
    void onProgress(OSSRequest request, long currentSize, long totalSize);

    void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException);

    void onSuccess(OSSRequest request, OSSResult result);
}
