/*
 * Uploads a batch of local image files to an object-storage bucket through the OSS client and
 * reports progress and results to a listener. uploadFileAsync first checks the network and login,
 * then requestUploadToken posts the file count and user credentials to a server and parses
 * temporary keys, the bucket, endpoints and one base object name per file. Each existing file is
 * then sent as an asynchronous put whose object key is its base name plus ".jpg", and the
 * callbacks map keys back to indexes with indexOfObjectKey. Per-file byte counts in an
 * AtomicLongArray, summed against getFileLengths, drive the byte-weighted group progress, while a
 * shared counter of finished uploads drives the count-based one.
 */
package com.elnenor.specialActivity.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;

import com.elnenor.account.util.AccountUtils;
import com.elnenor.setting.SettingInfoMgr;
import com.elnenor.system.AppInterface;
import com.elnenor.utils.ServerJsonUtil;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliYunStore {

    /**
     * Holds the parsed token response; code stays -1 unless the server data carries ret_code, and
     * uploadFileAsync goes on only when it is 0.
     */
    private static class AliYunTokenInfo {
        public String access_key_id;
        public String access_key_secret;
        public String security_token;
        public String bucket_name;
        public String expire_in;
        public String bt_endpoint;
        public String endpoint;
        public String img_endpoint;
        public String[] file_base_name_arr;
        public String[] file_base_name_url_arr;
        public int code = -1;
        public String msg;
    }
    /**
     * Returns silently, with no listener call, on a null context, a null listener or a null or
     * empty path array. The token request runs on the calling thread before any upload starts;
     * after that each file's outcome arrives through the callbacks.
     */
    public void uploadFileAsync(Context context, String[] filePaths, final OnUploadListener listener){
        if(context == null || filePaths == null || filePaths.length == 0 || listener == null){
            return;
        }
        // Without a connection or a logged-in user the whole group fails before any request is
        // sent.
        boolean is = (NetWorkUtils.isNetworkConnected(context) && AccountUtils.isUserLogin(context));
        if(!is){
            listener.onGroupFail();
            return;
        }
        // A JSONException here is only printed, so the request goes out with whatever fields were
        // put before it.
        JSONObject param = new JSONObject();
        try {
            param.put("file_ext","jpg");
            // count asks the server for one base name per path; the loop later reads
            // file_base_name_arr by the same index.
            param.put("count",filePaths.length);
            param.put("https","1");
            param.put("user_id", SettingInfoMgr.GetSettingInfo(context).GetPoco2Id(true));
            param.put("access_token",SettingInfoMgr.GetSettingInfo(context).GetPoco2Token(true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // urls is filled by index as uploads finish, so the array passed to onGroupComplete keeps
        // the order of filePaths.
        final String[] urls = new String[filePaths.length];
        final AtomicInteger atomicInt = new AtomicInteger(0);
        final int count = filePaths.length;
        final AliYunTokenInfo tokenInfo = requestUploadToken(context,param);
        // Covers a failed post (null) and any response where ret_code was missing or not 0.
        if(tokenInfo == null || tokenInfo.code != 0){
            listener.onGroupFail();
            return;
        }
        final AtomicLongArray progressArray = new AtomicLongArray(filePaths.length);
        // Lengths come from File.length(), which is 0 for a missing file, so skipped files add
        // nothing to the total.
        final long[] fileLengths = getFileLengths(filePaths);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(20); // 失败后最大重试次数20次

        // Credentials come from the fetched token; the provider gives the current time in seconds
        // as the expiration string whenever it is called.
        OSS oss = new OSSClient(context, "https://" + tokenInfo.endpoint, new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                String ex_time = "" + (System.currentTimeMillis()/1000);
                return new OSSFederationToken(tokenInfo.access_key_id, tokenInfo.access_key_secret, tokenInfo.security_token, ex_time);
            }
        }, conf);

        // One callback object is shared by every put, so results are told apart only by their
        // object key.
        OSSCompletedCallback myCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String uploadRet = null;
                String uploadFilePath = request.getUploadFilePath();
                    // The returned URL is built on bt_endpoint over plain http, not on the upload
                    // endpoint.
                    String url = "http://"+tokenInfo.bt_endpoint +"/" + request.getObjectKey();
                    uploadRet = url;
                int index = indexOfObjectKey(tokenInfo.file_base_name_arr, request.getObjectKey());
                urls[index] = uploadRet;
                listener.onComplete(index,uploadRet,uploadFilePath);
                // incrementAndGet gives each success its own count; for 3 files the group progress
                // goes 1/3, 2/3, 1, and onGroupComplete fires after the third success. Failures do
                // not increment it.
                int done = atomicInt.incrementAndGet();
                float percent = done * 1.0f/ count;
                listener.onGroupProgress(percent);
                if(done == count)
                    listener.onGroupComplete(urls);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Only the per-file onFail is reported here; onGroupFail is not called and the
                // success counter does not move.
                int index = indexOfObjectKey(tokenInfo.file_base_name_arr, request.getObjectKey());
                listener.onFail(index,request.getUploadFilePath());
            }
        };

        PutObjectRequest[] put = new PutObjectRequest[filePaths.length];
        // Reported before any put so the listener starts its count-based progress at zero.
        listener.onGroupProgress(0f);
        for(int i =0; i< filePaths.length; i++) {
            String file = filePaths[i];
            File target = new File(file);
            // Missing files are skipped with no callback; their put slot and their url stay null.
            if(!target.exists())
                continue;
            // 创建PutObjectRequest对象。
            put[i] = new PutObjectRequest(tokenInfo.bucket_name, tokenInfo.file_base_name_arr[i] + ".jpg", file);
            // Copy of i captured by the progress callback so it writes its own slot.
            final int index = i;
            put[i].setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    String uploadFilePath = request.getUploadFilePath();
                    // Stores this file's latest byte count; the group figure sums every slot.
                    // Files of 100 and 300 bytes with 50 and 150 bytes sent give 200 / 400 = 0.5.
                    progressArray.getAndSet(index,currentSize);
                    float percent = currentSize * 1.0f / totalSize;
                    listener.onProgress(index, uploadFilePath, percent);
                    float GlobalPercent = sumProgress(progressArray) * 1.0f / sumLengths(fileLengths);
                    listener.onNewGroupProgress(GlobalPercent);
                }
            });
            oss.asyncPutObject(put[i], myCallback);
        }
    }

    /**
     * Linear search comparing the key with name + ".jpg", the same suffix used to build keys;
     * returns -1 when no name matches.
     */
    private int indexOfObjectKey(String[] names, String objectKey){
        for(int i = 0; i < names.length; i++){
            if(objectKey.equals(names[i] + ".jpg"))
                return i;
        }
        return -1;
    }

    /**
     * Total bytes of all paths, the denominator of the byte-weighted group progress.
     */
    private long sumLengths(long[] arr){
        long sum = 0L;
        for(int i =0; i< arr.length; i++){
            long f = arr[i];
            sum += f;
        }
        return sum ;
    }

    /**
     * Reads each slot separately, so while uploads run the sum is not one atomic snapshot.
     */
    private long sumProgress(AtomicLongArray arr){
        long sum = 0L;
        int cout= arr.length();
        for(int i =0; i< cout; i++){
            long f = arr.get(i);
            sum = sum + f ;
        }
        return sum ;
    }
    private long[] getFileLengths(String[] arr){
        long [] fileLengths = new long[arr.length];
        for(int i = 0;i< arr.length; i++){
            File tg = new File(arr[i]);
            long len = tg.length();
            fileLengths[i] = len;
        }
        return fileLengths;
    }

    /**
     * Returns null when the response is empty or has no data field, and a tokenInfo with code -1
     * when the outer code is missing or not 200 or data is empty. A parse error partway through
     * returns the object as filled so far.
     */
    private AliYunTokenInfo requestUploadToken(Context context,JSONObject param){
        AppInterface interFace = AppInterface.GetInstance(context);

        String url = interFace.getAliYunToKen();
        String response = ServerJsonUtil.post(url , interFace.GetAppVer(), interFace.GetAppName(), param);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        AliYunTokenInfo tokenInfo = new AliYunTokenInfo();
        try {
            JSONObject json = new JSONObject(response);
            // Two status codes are checked: the outer code must be 200, and ret_code inside data
            // is what uploadFileAsync tests.
            if(!json.has("code") || json.getInt("code") != 200)
                return tokenInfo;
            if(!json.has("data"))
                return null;
            // data is read as a string and parsed again, so it can arrive either as a nested
            // object or as JSON text.
            String data = json.getString("data");
            if(TextUtils.isEmpty(data))
                return tokenInfo;
            JSONObject dataJo = new JSONObject(data);
            if(dataJo.has("ret_code")){
                tokenInfo.code = dataJo.getInt("ret_code");
            }
            if(dataJo.has("ret_msg")){
                tokenInfo.msg = dataJo.getString("ret_msg");
            }
            if(dataJo.has("ret_data")){
                // Every key in ret_data is optional; an absent key leaves its field null.
                JSONObject ret_data_jo = dataJo.getJSONObject("ret_data");
                if(ret_data_jo.has("access_key_id")){
                    tokenInfo.access_key_id = ret_data_jo.getString("access_key_id");
                }
                if(ret_data_jo.has("access_key_secret")){
                    tokenInfo.access_key_secret = ret_data_jo.getString("access_key_secret");
                }
                if(ret_data_jo.has("security_token")){
                    tokenInfo.security_token = ret_data_jo.getString("security_token");
                }
                if(ret_data_jo.has("bucket_name")){
                    tokenInfo.bucket_name = ret_data_jo.getString("bucket_name");
                }
                if(ret_data_jo.has("expire_in")){
                    tokenInfo.expire_in = ret_data_jo.getString("expire_in");
                }
                if(ret_data_jo.has("bt_endpoint")){
                    tokenInfo.bt_endpoint = ret_data_jo.getString("bt_endpoint");
                }
                if(ret_data_jo.has("endpoint")){
                    tokenInfo.endpoint = ret_data_jo.getString("endpoint");
                }
                if(ret_data_jo.has("img_endpoint")){
                    tokenInfo.img_endpoint = ret_data_jo.getString("img_endpoint");
                }
                if(ret_data_jo.has("file_base_name_arr")){
                    JSONArray nameArrJsonArray = ret_data_jo.getJSONArray("file_base_name_arr");
                    int len = nameArrJsonArray.length();
                    // An empty array leaves file_base_name_arr null.
                    if(len >0){
                        tokenInfo.file_base_name_arr = new String[len];
                        for(int i = 0; i< len; i ++){
                            String name = nameArrJsonArray.getString(i);
                            tokenInfo.file_base_name_arr[i] = name;
                        }
                    }
                }
                if(ret_data_jo.has("file_base_name_url_arr")){
                    JSONArray nameArrJsonArray = ret_data_jo.getJSONArray("file_base_name_url_arr");
                    int len = nameArrJsonArray.length();
                    if(len >0){
                        tokenInfo.file_base_name_url_arr = new String[len];
                        for (int i = 0; i< len; i ++){
                            String url_name = nameArrJsonArray.getString(i);
                            tokenInfo.file_base_name_url_arr[i] = url_name;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenInfo;
    }





    /**
     * Receives per-file and group events from uploadFileAsync; apart from the early failures and
     * the first zero progress, calls come from the asyncPutObject callbacks.
     */
    public interface OnUploadListener {
        void onProgress(int index, String path, float percent);
        /**
         * Byte-weighted fraction across all files, from 0 to 1.
         */
        void onNewGroupProgress(float percent);
        /**
         * Fraction of files finished successfully, counted by file.
         */
        void onGroupProgress(float percent);
        void onComplete(int index,String url,String path);
        void onFail(int index, String path);
        void onGroupComplete(String[] urls);
        void onGroupFail();
    }
}
