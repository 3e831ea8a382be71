/*
 * Uploads one local file to an OSS bucket as a single put that cannot resume, asking for a CRC64
 * check and attaching a base64 MD5 of the file. upload builds the request, hooks up a progress
 * callback and a completion callback, starts the put through the OSS client and returns the async
 * handle at once. Both callbacks update this object's state, progress and size fields before
 * passing the event on to the UploadListener given to upload. Exceptions thrown by that listener
 * are caught, and only the failure path prints them.
 */
package com.elnenor.socialitylib.aliyun;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.IOException;

/**
 * Description:阿里云对象存储上传类
 */

public class PutObjectTask {
    /**
     * Log tag for the service error fields written in onFailure.
     */
    private String tag = PutObjectTask.class.getSimpleName();
    private String bucket,
            objectKey,
            filePath;
    // 0 未开始, 1 上传中, 2 失败, 3 成功
    private int state = 0;
    /**
     * Percent from 0 to 100, computed in onProgress, forced to 100 on success and reset to 0 on
     * failure.
     */
    private int progress = 0;
    private OSS ossClient;
    /**
     * Byte counts from the latest progress event; failure resets currentSize to 0 but leaves
     * totalSize as it was.
     */
    private long currentSize = 0L, totalSize = 0L;
    /**
     * Listener from the most recent upload call; the callbacks read this field when they fire, so
     * calling upload again sends events from an earlier upload to the new listener too.
     */
    private UploadListener tag2;

    public PutObjectTask(OSS ossClient, String bucket, String objectKey, String filePath) {
        this.ossClient = ossClient;
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.filePath = filePath;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so tasks with the same null fields match; a null
     * obj fails the instanceof check and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PutObjectTask) {
            PutObjectTask task = (PutObjectTask) obj;
            if (task != null
                    && TextUtils.equals(task.getBucket(), bucket)
                    && TextUtils.equals(task.getObjectKey(), objectKey)
                    && TextUtils.equals(task.getFilePath(), filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 标准的文件上传方式，不能断点续传
     *
     * @param listener
     * @return
     */
    public OSSAsyncTask upload(UploadListener listener) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
        this.tag2 = listener;
        // 设置是否需要返回CRC校验
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 添加MD5，OSS会校验MD5，避免网络等问题造成的数据不一致
        ObjectMetadata metadata = new ObjectMetadata();
        try {
            // If reading the file throws IOException, the trace is printed and the request goes
            // out with metadata that has no Content-MD5 set.
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Every progress event marks the task as uploading (1), even one that arrives
                // after an earlier failure.
                state = 1;
                // The float cast avoids integer division: 512 of 2048 bytes gives 0.25 * 100 = 25.
                // With totalSize 0, 0/0 is NaN and casts to 0, while n/0 is Infinity, casts to
                // Integer.MAX_VALUE and is clamped to 100.
                int val = (int) ((float) currentSize / totalSize * 100);
                val = val >= 100 ? 100 : val;
                progress = val;
                PutObjectTask.this.currentSize = currentSize;
                PutObjectTask.this.totalSize = totalSize;
                if (tag2 != null) {
                    try {
                        tag2.onProgress(request, currentSize, totalSize);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The put runs asynchronously; the returned handle is the caller's only link to the
        // running request.
        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Success sets 100 even if the last progress event reported less.
                progress = 100;
                state = 3;
                if (tag2 != null) {
                    try {
                        tag2.onSuccess(request, result);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Request exception
                if (clientExcepion != null) {
                    // Local exception, such as a network exception
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // Service exception
                    Log.e(tag, "onFailure.ErrorCode=>" + serviceException.getErrorCode());
                    Log.e(tag, "onFailure.RequestId=>" + serviceException.getRequestId());
                    Log.e(tag, "onFailure.HostId=>" + serviceException.getHostId());
                    Log.e(tag, "onFailure.RawMessage=>" + serviceException.getRawMessage());
                }
                // Failure state is 2; totalSize keeps its last value, so it still shows the file
                // size after the reset.
                progress = 0;
                currentSize = 0;
                state = 2;
                if (tag2 != null) {
                    try {
                        tag2.onFailure(request, clientExcepion, serviceException);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return task;
    }

    /**
     * Getters used by equals to compare another task's key fields.
     */
    public String getBucket() {
        return bucket;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getFilePath() {
        return filePath;
    }
}
