/*
 * Uploads a local file to OSS with the SDK's resumable upload, which records progress in a
 * directory under the app's storage root so an interrupted upload can continue. upload makes sure
 * that directory exists, builds the request with it, and starts the upload asynchronously,
 * returning the handle. Progress, success and failure are logged and then passed to the
 * UploadListener stored by the latest upload call. Unlike PutObjectTask, this class keeps no state
 * of its own, and an exception thrown by the listener is not caught here.
 */
package com.elnenor.socialitylib.aliyun;

import android.util.Log;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.configure.PathConfig;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;

public class ResumableUploadTask {
    private String bucket, objectKey, filePath;
    private OSS ossClient;
    /**
     * Replaced on each upload call; the callbacks read it when they fire, not when they are
     * created.
     */
    private UploadListener listener;

    public ResumableUploadTask(OSS ossClient, String bucket, String objectKey, String filePath) {
        this.ossClient = ossClient;
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.filePath = filePath;
    }

    public OSSAsyncTask upload(UploadListener listener) {
        this.listener = listener;
        // The record directory is the storage root plus a configured subpath. Because the same
        // path is built on every call, a later upload of the same file can find the record left by
        // an earlier one.
        String recordDirectory = ViewUtils.getStorageRoot() + PathConfig.aliyunUploadDirPath;
        File recordDir = new File(recordDirectory);
        // 要保证目录存在，如果不存在则主动创建
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        // The fourth argument is where the SDK keeps its resume record, so that directory must
        // exist before the request is built.
        ResumableUploadRequest request = new ResumableUploadRequest(bucket, objectKey, filePath, recordDirectory);
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                if (ResumableUploadTask.this.listener != null) {
                    // There is no try/catch around this call, so an exception from the listener
                    // propagates out of the SDK's progress callback.
                    ResumableUploadTask.this.listener.onProgress(request, currentSize, totalSize);
                }
            }
        });
        OSSAsyncTask resumableTask = ossClient.asyncResumableUpload(request, new
                OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                        Log.d("resumableUpload", "success!");
                        if (ResumableUploadTask.this.listener != null) {
                            ResumableUploadTask.this.listener.onSuccess(request, result);
                        }
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        // Each service error field is logged with its own name as the log tag.
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                        if (ResumableUploadTask.this.listener != null) {
                            ResumableUploadTask.this.listener.onFailure(request, clientException, serviceException);
                        }
                    }
                });
        return resumableTask;
    }
}
