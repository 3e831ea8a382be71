package com.elnenor.socialitylib.publish.upload;

import android.text.TextUtils;

import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.UserPrefs;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.elnenor.socialitylib.publish.upload.PostOpusManagerV2.PostOpusInfo;

import retrofit2.Call;

/**
 * Receives file upload events for one post. On success it sends the publish request with the
 * uploaded file names.
 */
class OssUploadListener implements AliyunUploader.UploadCallback {

    final PostOpusHandler handler;
    final PostOpusInfo postInfo;


    OssUploadListener(PostOpusHandler handler, PostOpusInfo postInfo) {
        this.handler = handler;
        this.postInfo = postInfo;
    }

    @Override
    public void onProgress(long current, long total, int index, int size) {
        postInfo.mState = 5;
        // Maps upload progress onto the second half of the bar. Example: compTotalSize 100, 30 of
        // 60 bytes uploaded: 50 + 100 = 150 of 200.
        postInfo.m_currentSize = ((int) (((float) current / total) * postInfo.compTotalSize)) + postInfo.compTotalSize;
        postInfo.m_totalSize = 2 * postInfo.compTotalSize;

        for (int i = 0; i < postInfo.mListenerList.size(); i++) {
            if (!postInfo.cancelled) {
                postInfo.mListenerList.get(i).onProgress(postInfo.m_currentSize, postInfo.m_totalSize);
            }
        }

    }

    @Override
    public void onFail() {
        // The state is set even for cancelled posts, but their listeners are not called.
        postInfo.mState = 3;
        if (!postInfo.cancelled && postInfo.mListenerList != null) {
            for (int i = 0; i < postInfo.mListenerList.size(); i++) {
                postInfo.mListenerList.get(i).onFail();
            }
        }
        handler.outer.releaseScreenOnIfIdle();
    }

    @Override
    public void onSuccess() {
        // Setting state 8 first keeps this entry counted as busy by releaseScreenOnIfIdle.
        postInfo.mState = 8;
        try {
            /*视频 或者语音*/
            for (int j = 0; j < postInfo.uploadData.files.size(); j++) {
                // A file with no returned name counts as a failed upload, and the post is not
                // published.
                if (TextUtils.isEmpty(postInfo.uploadData.files.get(j).fileName)) {
                    onFail();
                    return;
                }
            }
            handler.outer.releaseScreenOnIfIdle();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // retrofit2 网络请求方式

        Call<BaseModel<PublishInfo>> call = RetrofitClient.getInstance().getApi().createArticleCall(
               ApiConfig.buildMultipartBody(PostOpusManagerV2.buildPublishJson(postInfo.info,postInfo.uploadData.files, UserPrefs.getUserId(handler.outer.context), UserPrefs.getToken(handler.outer.context), postInfo.isPublishByApp))
        );

        try {
            call.enqueue(new PublishUploadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            if (!postInfo.cancelled && postInfo.mListenerList != null) {
                postInfo.mState = 3;
                for (int i = 0; i < postInfo.mListenerList.size(); i++) {
                    postInfo.mListenerList.get(i).onFail();
                }
            }
            handler.outer.releaseScreenOnIfIdle();
        }
    }

}
