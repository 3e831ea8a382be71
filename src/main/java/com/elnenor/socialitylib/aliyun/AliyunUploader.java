/*
 * Uploads a batch of local files to Alibaba Cloud OSS and reports byte and file progress through a
 * callback. It also has helpers that copy an uploaded file into a local cache and sign a
 * short-lived download URL. Each upload method first sums file lengths and returns at once if
 * every entry already has a remote name. Otherwise it fetches an OssResult config through
 * AliyunApi, builds one OSSClient from it and starts one asynchronous task per file not yet
 * uploaded. The listener bodies and the task-list append share the task list, result list, batch
 * flags and UploadTask entries under the client's monitor. The first failure cancels every task
 * and reports onFail; onSuccess comes once every entry has a remote name, and then each collected
 * record goes to AliyunApi.reserved.
 */
package com.elnenor.socialitylib.aliyun;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.api.AliyunApi;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.configure.PathConfig;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and nested types, with no instance state. Each upload call keeps its
 * own client, task list and result list, captured by that call's listeners.
 */
public class AliyunUploader {

    /**
     * Returns before any upload finishes; later outcomes arrive through callback from the
     * listeners. Requires a non-null batch whose entries give a local path in fileKey. Calls
     * onFail synchronously for a null or empty list, and onSuccess synchronously when every entry
     * already has a fileName.
     */
    public static void uploadFiles(Context context, UploadBatch batch, final UploadCallback callback){
        if (batch.files == null || batch.files.size()<=0) {
            if (callback != null)
                callback.onFail();
            return;
        }
        // This is the batch's own list, so listeners write progress and remote names straight into
        // the caller's UploadTask objects.
        final ArrayList<UploadTask> files = batch.files;
        // Reset because the field defaults to 1. It becomes the sum of every file's length,
        // including files already uploaded, so the progress total covers the whole batch.
        batch.totalBytes = 0;
        boolean fileUploadSuccess = true;
        for (UploadTask task : files) {
            try {
                // retryDelay receives the file length in bytes; File.length gives 0 for a missing
                // file. A null fileKey makes the File constructor throw, and the call then ends
                // with onFail.
                task.retryDelay = new File(task.fileKey).length();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) callback.onFail();
                return;
            }
            batch.totalBytes += task.retryDelay;
            // A non-empty fileName marks an entry as already uploaded, so its full length counts
            // as sent. Example: lengths 100 and 200 with the first named give totalBytes 300 and a
            // starting sent total of 100.
            if (TextUtils.isEmpty(task.fileName)) {
                task.fileSize = 0;
                fileUploadSuccess = false;
            } else {
                task.fileSize = task.retryDelay;
            }
        }

        // The flag stays true only when every entry has a fileName; then nothing is uploaded and
        // no config is requested.
        if (fileUploadSuccess) {
            if (callback != null) callback.onSuccess();
            return;
        }
        final int length = files.size();
        {
            // extension of the first file, not used further
            String oldlink = files.get(0).fileKey;
            oldlink.substring(oldlink.lastIndexOf('.') + 1, oldlink.length()).toLowerCase();
        }
        // The request body gives the file count and the batch scene; a JSONException is only
        // logged and the request goes ahead with whatever was put.
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("count", files.size());
            postObject.put("scene", batch.scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result supplies the credentials, endpoint and bucket, plus one key prefix and one
        // key directory per file index.
        final OssResult ossResult = AliyunApi.getAliyunConfig(postObject, context);
        // Both lists are read with get(i) for each file position, so each needs at least one
        // element per file. If the caller already canceled the batch, this failure makes no
        // callback.
        if (ossResult == null
                || TextUtils.isEmpty(ossResult.bucketName)
                || TextUtils.isEmpty(ossResult.objectKey)
                || TextUtils.isEmpty(ossResult.endpoint2)
                || TextUtils.isEmpty(ossResult.accessUrl)
                || ossResult.callback.keyPrefixes.size() < length
                || ossResult.callback.keyDirs.size() < length) {
            if (callback != null && !batch.canceled) callback.onFail();
            return;
        }

        //授权
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken token = new OSSFederationToken(ossResult.bucketName, ossResult.objectKey,
                        ossResult.endpoint2, ossResult.remark);
                return token;
            }
        };
        //配置
        ClientConfiguration conf = new ClientConfiguration();
        // Values are milliseconds, so both timeouts are 60 s; the client runs at most 5 requests
        // at once and retries a failed one up to twice.
        conf.setConnectionTimeout(60 * 1000); // connection timeout
        conf.setSocketTimeout(60 * 1000); // socket timeout
        conf.setMaxConcurrentRequest(5); // synchronous request number
        conf.setMaxErrorRetry(2); // retry

        //打开调试日志
        OSSLog.enableLog();

        //获得客户端
        final OSSClient client = new OSSClient(context.getApplicationContext(), ossResult.token, credentialProvider, conf);

        // tasks is filled by the start loop and read by listeners to cancel everything.
        // uploadResults gets one JSON record per finished or failed task, and the records are
        // reported together at the end.
        final ArrayList<OSSAsyncTask> tasks = new ArrayList<>();
        final ArrayList<JSONObject> uploadResults = new ArrayList<>();
        // Cleared per call so a flag left by an earlier run of the same batch neither blocks nor
        // cancels this run.
        batch.tasksCancelled = false;
        // Stops starting tasks once the caller sets canceled; tasks already running are cancelled
        // at the next listener callback.
        for (int i = 0; i < length && !batch.canceled; i++) {
            //已经上传过就不重复上传了
            if (!TextUtils.isEmpty(files.get(i).fileName)
                    && files.get(i).fileName.startsWith("http")) {
                continue;
            }
            final String filePath = files.get(i).fileKey;
            // The extension keeps its dot and is lowercased, e.g. "/sd/pic.JPG" gives ".jpg"; a
            // path without a dot gives "".
            String fileExtension = filePath.lastIndexOf('.') != -1 ? filePath.substring(filePath.lastIndexOf('.'), filePath.length()).toLowerCase() : "";
            // The key is the server prefix for this index plus the extension, e.g. prefix "p1" and
            // ".jpg" give "p1.jpg".
            String objectKey = ossResult.callback.keyPrefixes.get(i) + fileExtension;
            // Reached only when the prefix is the empty string and the extension is empty. The key
            // then becomes a 14-digit local timestamp followed by a number from 0 to 9999.
            if (TextUtils.isEmpty(objectKey)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String timestamp = formatter.format(new Date());
                String rm = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));//生成0-9999的随机数
                //有扩展名的话，延用原来的扩展名
                if (filePath.lastIndexOf('.') != -1) {
                    objectKey = timestamp + rm + fileExtension;
                } else {
                    objectKey = timestamp + rm;
                }
            }

            // Copied into finals so each listener keeps its own file position and extension.
            final int index = i;
            final String finalFileExtensionForRequest = fileExtension;
            // One listener per file. Its callbacks may run on SDK threads, so each body holds the
            // client's lock while touching the shared lists and batch fields.
            final UploadListener myListener = new UploadListener() {
                @Override
                public void onProgress(OSSRequest request, long currentSize, long totalSize) {
                    synchronized (client) {
                        // This is where a caller cancel takes effect: the first callback to see
                        // canceled sets tasksCancelled and cancels every started task once.
                        if (batch.canceled && !batch.tasksCancelled) {
                            batch.tasksCancelled = true;
                            for (OSSAsyncTask task : tasks) {
                                if (!task.isCanceled()) {
                                    task.cancel();
                                }
                            }
                        }
                        // Stores this file's live byte counts. The sum adds full lengths for named
                        // files and partial progress for the rest. Example: files of 100 (done)
                        // and 200 with 50 sent give onProgress(150, 300, 1, 2).
                        files.get(index).retryDelay = totalSize;
                        files.get(index).fileSize = currentSize;
                        final int length = files.size();
                        long totalUpload = 0;
                        int doneCount = 0;
                        for (UploadTask task : files) {
                            if (!TextUtils.isEmpty(task.fileName)) {
                                doneCount++;
                            }
                            totalUpload += task.fileSize;
                        }
                        if (callback != null) {
                            callback.onProgress(totalUpload, batch.totalBytes, doneCount, length);
                        }
                    }
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    synchronized (client) {
                        Log.v("aliyunuploadtag", "index success--->" + index);
                        // State 1 marks success. The record carries the config url, the user id,
                        // endpoint2 under "token" and the SDK's request id.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", 1);
                            jsonObject.put("url", ossResult.callback.url);
                            jsonObject.put("user_id", UserPrefs.getUserId(context));
                            jsonObject.put("token", ossResult.endpoint2);
                            jsonObject.put("request_id", result.getRequestId());
                            jsonObject.put("common", "success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadResults.add(jsonObject);

                        // Repeats the cancel-once check, so a success that arrives after a caller
                        // cancel still stops the remaining tasks.
                        if (batch.canceled && !batch.tasksCancelled) {
                            batch.tasksCancelled = true;
                            for (OSSAsyncTask task : tasks) {
                                if (!task.isCanceled()) {
                                    task.cancel();
                                }
                            }
                        }
                        // A resumable upload takes its stored target url for both fields. A plain
                        // upload gets keyDirs[index] plus the extension, and its filePath also
                        // gets urlSuffix appended.
                        if (files.get(index).cancelled && files.get(index).progressListener != null) {
                            files.get(index).fileName = files.get(index).progressListener.getUrl();
                            files.get(index).filePath = files.get(index).progressListener.getUrl();
                        } else {
                            files.get(index).fileName = ossResult.callback.keyDirs.get(index) + finalFileExtensionForRequest;
                            files.get(index).filePath = ossResult.callback.keyDirs.get(index) + finalFileExtensionForRequest + ossResult.callback.urlSuffix;
                        }
                        // The extension was lowercased, so ".MP4" files also go to the video
                        // cache.
                        saveFile(files.get(index).fileKey, files.get(index).fileName, ".mp4".equals(finalFileExtensionForRequest));
                        // On a caller cancel, the name is still stored and the file cached, but no
                        // callback is made.
                        if (callback == null || batch.canceled)
                            return;
                        long totalUpload = 0;
                        boolean taskFinish = true;
                        int doneCount = 0;
                        // The batch counts as finished only when every entry has a fileName,
                        // including skipped and previously named entries.
                        for (UploadTask task : files) {
                            totalUpload += task.fileSize;
                            if (TextUtils.isEmpty(task.fileName)) {
                                taskFinish = false;
                            } else {
                                doneCount++;
                            }
                        }
                        // Records are reported only after onSuccess. uploadResults holds records
                        // from this call only, not from entries that were skipped or already
                        // named.
                        if (taskFinish) {
                            callback.onSuccess();
                            final int resultCount = uploadResults.size();
                            for (int j = 0; j < resultCount; ++j) {
                                AliyunApi.reserved(uploadResults.get(j));
                            }
                        } else {
                            if (callback != null) {
                                callback.onProgress(totalUpload, batch.totalBytes, doneCount, files.size());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                    synchronized (client) {
                        if (batch.tasksCancelled) {
                            Log.v("aliyunuploadtag", "on failure after task canceled");
                            return;
                        }
                        Log.v("aliyunuploadtag", "index failure--->" + index);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // State 2 marks failure. "common" joins both exception messages with a
                            // space, using "" for a missing one.
                            jsonObject.put("state", 2);
                            jsonObject.put("url", ossResult.callback.url);
                            jsonObject.put("user_id", UserPrefs.getUserId(context));
                            jsonObject.put("token", ossResult.endpoint2);
                            jsonObject.put("request_id", "no request_id when upload failed");
                            Log.d("aliyuntag", "failed--->"
                                    + (clientException != null ? clientException.getMessage() : "")
                                    + " "
                                    + (serviceException != null ? serviceException.getMessage() : ""));
                            jsonObject.put("common", (clientException != null ? clientException.getMessage() : "")
                                    + " "
                                    + (serviceException != null ? serviceException.getMessage() : ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadResults.add(jsonObject);
                        // Cancels every started task. A task the loop starts after this point is
                        // cancelled right after it is added.
                        batch.tasksCancelled = true;
                        for (OSSAsyncTask task : tasks) {
                            if (!task.isCanceled()) {
                                task.cancel();
                            }
                        }
                        // After a caller cancel, no onFail is made and the collected records are
                        // not reported.
                        if (callback != null && !batch.canceled) {
                            callback.onFail();
                            final int resultCount = uploadResults.size();
                            for (int j = 0; j < resultCount; ++j) {
                                AliyunApi.reserved(uploadResults.get(j));
                            }
                        }
                    }
                }
            };
            OSSAsyncTask ossAsyncTask;
            // The cancelled flag selects a resumable upload. Its target is reused from
            // progressListener when bucket, key and url are all non-empty; otherwise it is rebuilt
            // from this config.
            if (files.get(i).cancelled) {
                UploadTarget target = new UploadTarget();
                if (files.get(i).progressListener != null) {
                    target.setBucket(files.get(i).progressListener.getBucket());
                    target.setObjectKey(files.get(i).progressListener.getObjectKey());
                    target.setUrl(files.get(i).progressListener.getUrl());
                    target.setExtUrl(files.get(i).progressListener.getExtUrl());
                }
                if (TextUtils.isEmpty(target.getBucket())
                        || TextUtils.isEmpty(target.getObjectKey())
                        || TextUtils.isEmpty(target.getUrl())) {
                    // All four values are replaced together, so a partly filled stored target
                    // never mixes with this config.
                    target.setBucket(ossResult.accessUrl);
                    target.setObjectKey(objectKey);
                    target.setUrl(ossResult.callback.keyDirs.get(i) + fileExtension);
                    target.setExtUrl(ossResult.callback.keyDirs.get(i) + fileExtension + ossResult.callback.urlSuffix);
                }
                // Stored on the entry so a later run resumes to the same bucket and key, and so
                // onSuccess can read the target's url.
                files.get(i).progressListener = target;
                ResumableUploadTask resumableTask = new ResumableUploadTask(client, target.getBucket(), target.getObjectKey(), filePath);
                ossAsyncTask = resumableTask.upload(myListener);
            } else {
                PutObjectTask task = new PutObjectTask(client, ossResult.accessUrl, objectKey, filePath);
                ossAsyncTask = task.upload(myListener);
            }
            // A listener may fire before this add runs. Checking tasksCancelled after the add,
            // under the same lock, cancels a task started after a failure or caller cancel was
            // already handled.
            synchronized (client) {
                tasks.add(ossAsyncTask);
                if (batch.tasksCancelled && !ossAsyncTask.isCanceled()) {
                    ossAsyncTask.cancel();
                }
            }
        }
    }

    // Same as uploadFiles, but takes the config from getMqttAliyunConfig and does not catch errors while reading file sizes.
    public static void uploadFilesUnchecked(Context context, UploadBatch batch, final UploadCallback callback){
        // Early exits match uploadFiles: onFail for an empty list, onSuccess when every entry
        // already has a fileName.
        if (batch.files == null || batch.files.size()<=0) {
            if (callback != null)
                callback.onFail();
            return;
        }
        final ArrayList<UploadTask> files = batch.files;
        batch.totalBytes = 0;
        boolean fileUploadSuccess = true;
        for (UploadTask task : files) {
            // A null fileKey makes the File constructor throw NullPointerException out of this
            // method after totalBytes was reset, and no callback is made.
            task.retryDelay = new File(task.fileKey).length();
            batch.totalBytes += task.retryDelay;
            if (TextUtils.isEmpty(task.fileName)) {
                task.fileSize = 0;
                fileUploadSuccess = false;
            } else {
                task.fileSize = task.retryDelay;
            }
        }

        if (fileUploadSuccess) {
            if (callback != null) callback.onSuccess();
            return;
        }
        final int length = files.size();
        {
            // extension of the first file, not used further
            String oldlink = files.get(0).fileKey;
            oldlink.substring(oldlink.lastIndexOf('.') + 1, oldlink.length()).toLowerCase();
        }
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("count", files.size());
            postObject.put("scene", batch.scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The checks below are the same as in uploadFiles, so this config must carry the same
        // fields and per-index lists.
        final OssResult ossResult = AliyunApi.getMqttAliyunConfig(postObject, context);
        if (ossResult == null
                || TextUtils.isEmpty(ossResult.bucketName)
                || TextUtils.isEmpty(ossResult.objectKey)
                || TextUtils.isEmpty(ossResult.endpoint2)
                || TextUtils.isEmpty(ossResult.accessUrl)
                || ossResult.callback.keyPrefixes.size() < length
                || ossResult.callback.keyDirs.size() < length) {
            if (callback != null && !batch.canceled) callback.onFail();
            return;
        }

        //授权
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken token = new OSSFederationToken(ossResult.bucketName, ossResult.objectKey,
                        ossResult.endpoint2, ossResult.remark);
                return token;
            }
        };
        //配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000); // connection timeout
        conf.setSocketTimeout(60 * 1000); // socket timeout
        conf.setMaxConcurrentRequest(5); // synchronous request number
        conf.setMaxErrorRetry(2); // retry

        //打开调试日志
        OSSLog.enableLog();

        //获得客户端
        final OSSClient client = new OSSClient(context.getApplicationContext(), ossResult.token, credentialProvider, conf);

        final ArrayList<OSSAsyncTask> tasks = new ArrayList<>();
        final ArrayList<JSONObject> uploadResults = new ArrayList<>();
        batch.tasksCancelled = false;
        // From here on, starting tasks and handling their callbacks follows uploadFiles step for
        // step, with the same shared lists, lock and batch flags.
        for (int i = 0; i < length && !batch.canceled; i++) {
            //已经上传过就不重复上传了
            if (!TextUtils.isEmpty(files.get(i).fileName)
                    && files.get(i).fileName.startsWith("http")) {
                continue;
            }
            final String filePath = files.get(i).fileKey;
            String fileExtension = filePath.lastIndexOf('.') != -1 ? filePath.substring(filePath.lastIndexOf('.'), filePath.length()).toLowerCase() : "";
            String objectKey = ossResult.callback.keyPrefixes.get(i) + fileExtension;
            if (TextUtils.isEmpty(objectKey)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String timestamp = formatter.format(new Date());
                String rm = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));//生成0-9999的随机数
                //有扩展名的话，延用原来的扩展名
                if (filePath.lastIndexOf('.') != -1) {
                    objectKey = timestamp + rm + fileExtension;
                } else {
                    objectKey = timestamp + rm;
                }
            }

            final int index = i;
            final String finalFileExtensionForRequest = fileExtension;
            // Each listener follows its uploadFiles counterpart: progress sums under the lock,
            // success stores names and maybe finishes, and only the first failure acts.
            final UploadListener myListener = new UploadListener() {
                @Override
                public void onProgress(OSSRequest request, long currentSize, long totalSize) {
                    synchronized (client) {
                        if (batch.canceled && !batch.tasksCancelled) {
                            batch.tasksCancelled = true;
                            for (OSSAsyncTask task : tasks) {
                                if (!task.isCanceled()) {
                                    task.cancel();
                                }
                            }
                        }
                        files.get(index).retryDelay = totalSize;
                        files.get(index).fileSize = currentSize;
                        final int length = files.size();
                        long totalUpload = 0;
                        int doneCount = 0;
                        for (UploadTask task : files) {
                            if (!TextUtils.isEmpty(task.fileName)) {
                                doneCount++;
                            }
                            totalUpload += task.fileSize;
                        }
                        if (callback != null) {
                            callback.onProgress(totalUpload, batch.totalBytes, doneCount, length);
                        }
                    }
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    synchronized (client) {
                        Log.v("aliyunuploadtag", "index success--->" + index);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", 1);
                            jsonObject.put("url", ossResult.callback.url);
                            jsonObject.put("user_id", UserPrefs.getUserId(context));
                            jsonObject.put("token", ossResult.endpoint2);
                            jsonObject.put("request_id", result.getRequestId());
                            jsonObject.put("common", "success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadResults.add(jsonObject);

                        if (batch.canceled && !batch.tasksCancelled) {
                            batch.tasksCancelled = true;
                            for (OSSAsyncTask task : tasks) {
                                if (!task.isCanceled()) {
                                    task.cancel();
                                }
                            }
                        }
                        // A resumable entry takes its target url here; a plain entry takes
                        // keyDirs[index] plus the extension.
                        if (files.get(index).cancelled && files.get(index).progressListener != null) {
                            files.get(index).fileName = files.get(index).progressListener.getUrl();
                            files.get(index).filePath = files.get(index).progressListener.getUrl();
                        } else {
                            files.get(index).fileName = ossResult.callback.keyDirs.get(index) + finalFileExtensionForRequest;
                            files.get(index).filePath = ossResult.callback.keyDirs.get(index) + finalFileExtensionForRequest + ossResult.callback.urlSuffix;
                        }
                        saveFile(files.get(index).fileKey, files.get(index).fileName, ".mp4".equals(finalFileExtensionForRequest));
                        if (callback == null || batch.canceled)
                            return;
                        long totalUpload = 0;
                        boolean taskFinish = true;
                        int doneCount = 0;
                        for (UploadTask task : files) {
                            totalUpload += task.fileSize;
                            if (TextUtils.isEmpty(task.fileName)) {
                                taskFinish = false;
                            } else {
                                doneCount++;
                            }
                        }
                        if (taskFinish) {
                            callback.onSuccess();
                            final int resultCount = uploadResults.size();
                            for (int j = 0; j < resultCount; ++j) {
                                AliyunApi.reserved(uploadResults.get(j));
                            }
                        } else {
                            if (callback != null) {
                                callback.onProgress(totalUpload, batch.totalBytes, doneCount, files.size());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                    synchronized (client) {
                        // Failures after a cancellation are dropped, so onFail comes at most once
                        // from the listeners.
                        if (batch.tasksCancelled) {
                            Log.v("aliyunuploadtag", "on failure after task canceled");
                            return;
                        }
                        Log.v("aliyunuploadtag", "index failure--->" + index);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", 2);
                            jsonObject.put("url", ossResult.callback.url);
                            jsonObject.put("user_id", UserPrefs.getUserId(context));
                            jsonObject.put("token", ossResult.endpoint2);
                            jsonObject.put("request_id", "no request_id when upload failed");
                            Log.d("aliyuntag", "failed--->"
                                    + (clientException != null ? clientException.getMessage() : "")
                                    + " "
                                    + (serviceException != null ? serviceException.getMessage() : ""));
                            jsonObject.put("common", (clientException != null ? clientException.getMessage() : "")
                                    + " "
                                    + (serviceException != null ? serviceException.getMessage() : ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadResults.add(jsonObject);
                        batch.tasksCancelled = true;
                        for (OSSAsyncTask task : tasks) {
                            if (!task.isCanceled()) {
                                task.cancel();
                            }
                        }
                        if (callback != null && !batch.canceled) {
                            callback.onFail();
                            final int resultCount = uploadResults.size();
                            for (int j = 0; j < resultCount; ++j) {
                                AliyunApi.reserved(uploadResults.get(j));
                            }
                        }
                    }
                }
            };
            OSSAsyncTask ossAsyncTask;
            if (files.get(i).cancelled) {
                UploadTarget target = new UploadTarget();
                if (files.get(i).progressListener != null) {
                    target.setBucket(files.get(i).progressListener.getBucket());
                    target.setObjectKey(files.get(i).progressListener.getObjectKey());
                    target.setUrl(files.get(i).progressListener.getUrl());
                    target.setExtUrl(files.get(i).progressListener.getExtUrl());
                }
                if (TextUtils.isEmpty(target.getBucket())
                        || TextUtils.isEmpty(target.getObjectKey())
                        || TextUtils.isEmpty(target.getUrl())) {
                    target.setBucket(ossResult.accessUrl);
                    target.setObjectKey(objectKey);
                    target.setUrl(ossResult.callback.keyDirs.get(i) + fileExtension);
                    target.setExtUrl(ossResult.callback.keyDirs.get(i) + fileExtension + ossResult.callback.urlSuffix);
                }
                files.get(i).progressListener = target;
                ResumableUploadTask resumableTask = new ResumableUploadTask(client, target.getBucket(), target.getObjectKey(), filePath);
                ossAsyncTask = resumableTask.upload(myListener);
            } else {
                PutObjectTask task = new PutObjectTask(client, ossResult.accessUrl, objectKey, filePath);
                ossAsyncTask = task.upload(myListener);
            }
            // Adds the task and, under the lock, cancels it at once if a failure or caller cancel
            // was already handled.
            synchronized (client) {
                tasks.add(ossAsyncTask);
                if (batch.tasksCancelled && !ossAsyncTask.isCanceled()) {
                    ossAsyncTask.cancel();
                }
            }
        }
    }

    /**
     * Copies the local file into the cache at a path derived from the remote name. Does nothing
     * when either path is empty, and only logs copy errors, so a cache error never reaches the
     * upload listener.
     */
    public static void saveFile(String oldPath, String urlPath, boolean isVideo) {
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(urlPath)) {
            try {
                String newPath = buildCachePath(urlPath, isVideo);
                ViewUtils.copyFile(oldPath, newPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs synchronously. Returns a signed URL for the object named in url, or null for empty
     * input, an incomplete config or a signing error. Unlike the upload path, remark must be
     * non-empty.
     */
    public static String getPresignedUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null)
            return null;
        String objectKey = extractObjectKey(url);
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("user_id", UserPrefs.getUserId(context));
            postObject.put("access_token", UserPrefs.getToken(context));
            // 聊天内容
            postObject.put("scene", "chat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses a config already held via the MQTT path when hasMqttAliyunConfig says so; otherwise
        // it requests one with the body built above.
        OssResult config = AliyunApi.hasMqttAliyunConfig(context) ? AliyunApi.getAliyunConfigFromMqtt(context) : AliyunApi.requestMqttAliyunConfig(postObject, context);
        if (config == null
                || TextUtils.isEmpty(config.bucketName)
                || TextUtils.isEmpty(config.objectKey)
                || TextUtils.isEmpty(config.endpoint2)
                || TextUtils.isEmpty(config.remark)) {
            return null;
        }

        final OssResult ossResult = config;

        //授权
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken token = new OSSFederationToken(ossResult.bucketName, ossResult.objectKey,
                        ossResult.endpoint2, ossResult.remark);
                return token;
            }
        };
        //配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000); // connection timeout
        conf.setSocketTimeout(60 * 1000); // socket timeout
        conf.setMaxConcurrentRequest(5); // synchronous request number
        conf.setMaxErrorRetry(2); // retry

        //打开调试日志
        OSSLog.enableLog();

        //获得客户端
        String orginUrl = config.token;
        if (!orginUrl.startsWith("http")) {
            orginUrl = (url.startsWith("https") ? "https://" : "http://") + orginUrl;
        }

        OSSClient client = new OSSClient(context.getApplicationContext(), orginUrl, credentialProvider, conf);
        try {
            // accessUrl is passed as the bucket name. The last argument is the lifetime in
            // seconds, so the URL expires 10 s after signing.
            return client.presignConstrainedObjectURL(config.accessUrl, objectKey, 10);
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Videos and other files go under separate PathConfig directories below the storage root; the
     * directory is created if missing. Returns null for a null url.
     */
    protected static String buildCachePath(String url, boolean isLocalVideo) {
        if (url == null) {
            return null;
        }
        String root = ViewUtils.getStorageRoot();
        File dir = new File(root + (isLocalVideo ? PathConfig.localPageVideoCachePath : PathConfig.imageCachePath));
        if (!dir.exists())
            dir.mkdirs();
        String name;
        if (isLocalVideo) {
            // A video's name is "/" plus buildCacheKey(url), and the path ends in ".cmp4".
            name = "/" + ViewUtils.buildCacheKey(url);
        } else {
            // Takes the text from the last '/', keeping it as a leading slash, then strips ?, &,
            // =, . and : and appends url.hashCode(). Example: "d/a.jpg?x=1" gives "/ajpgx1" plus
            // the hash and ".img". A url without '/' gets no leading slash.
            int pos = url.lastIndexOf('/');
            String originFileName = pos == -1 ? url : url.substring(pos);
            name = originFileName.replace("?", "").replace("&", "").replace("=", "").replace(".", "").replace(":", "") + url.hashCode();
        }
        String ext = isLocalVideo ? ".cmp4" : ".img";
        return root + (isLocalVideo ? PathConfig.localPageVideoCachePath : PathConfig.imageCachePath) + name + ext;
    }

    private static String extractObjectKey(String origin) {
        String host_Obj = origin.substring(origin.indexOf("//") + 2);
        String objectKey = host_Obj.substring(host_Obj.indexOf("/") + 1);
        Log.v("secretUrl", "getUrlObjectKey--->" + objectKey);
        return objectKey;
    }

    /**
     * Caller-owned state for one upload run. files and scene are inputs and the caller sets
     * canceled; the upload methods and listeners write totalBytes and tasksCancelled.
     */
    public static class UploadBatch {
        public ArrayList<UploadTask> files;
        public int doneCount;
        public int errorCount;
        /**
         * Overwritten with the summed file lengths at the start of each upload call.
         */
        public long totalBytes = 1;
        /**
         * Read by the start loop and by listener callbacks. Setting it stops new tasks, cancels
         * running ones at the next callback and suppresses the final callbacks.
         */
        public boolean canceled = false;
        /**
         * Set once the running tasks were cancelled, either after the first failure or by the
         * first callback that saw canceled. While it is true, later failures are ignored.
         */
        public boolean tasksCancelled = false;
        /**
         * Sent as "scene" in the config request.
         */
        public String scene = "common";

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    /**
     * Early outcomes are called on the upload method's thread. All other calls come from listener
     * callbacks while the client lock is held.
     */
    public interface UploadCallback {
        /**
         * @param uploadedBytes 已经上传的byte数
         * @param totalBytes    总共要上传的byte数
         * @param doneCount     已上传好的文件数
         * @param totalCount    总共要上传的文件数
         */
        void onProgress(long uploadedBytes, long totalBytes, int doneCount, int totalCount);

        // 都成功
        void onSuccess();

        // 只要上传失败就返回
        void onFail();
    }

    /**
     * Destination of a resumable upload. Bucket and objectKey go to the SDK call, url becomes the
     * entry's remote name, and extUrl is the url plus urlSuffix. Kept on the UploadTask so
     * repeated runs reuse it.
     */
    public static class UploadTarget {
        String bucket;
        String objectKey;
        String extUrl;
        String url;

        /**
         * Package-private, so only this package creates targets. All fields start null, which
         * TextUtils.isEmpty treats as empty.
         */
        UploadTarget() {
        }

        public String getBucket() {
            return bucket;
        }

        public String getObjectKey() {
            return objectKey;
        }

        public String getExtUrl() {
            return extUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setObjectKey(String objectKey) {
            this.objectKey = objectKey;
        }

        public void setExtUrl(String extUrl) {
            this.extUrl = extUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
