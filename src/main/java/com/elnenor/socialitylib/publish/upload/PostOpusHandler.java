package com.elnenor.socialitylib.publish.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.publish.data.PublishInfo;

import retrofit2.Call;

/**
 * Runs on the manager's work thread. It handles only message 17, which starts the
 * upload-and-publish step for one post.
 */
class PostOpusHandler extends Handler {

    final PostOpusManagerV2 outer ;
    final Context context;
    PostOpusHandler(PostOpusManagerV2 manager, Looper looper, Context context) {
        super(looper);
        this.outer = manager;
        this.context = context;
    }



    @Override

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 17) {

            PostOpusManagerV2.PostOpusInfo info = (PostOpusManagerV2.PostOpusInfo) msg.obj;

            if (info == null) {
                return;
            }

            // A failed compression stops the post before the network check. The entry stays in the
            // list with state 3.
            if (info.compState == 0) {//压缩失败
                info.mState = 3;
                if (!info.cancelled && info.mListenerList != null) {
                    for (int i = 0; i < info.mListenerList.size(); i++) {
                        info.mListenerList.get(i).onFail();
                        outer.releaseScreenOnIfIdle();
                    }
                }
                return;
            }

            // With no network the post fails at once, and no upload is attempted.
            if (!ViewUtils.isNetworkAvailable(context)) {
                info.mState = 3;
                if (!info.cancelled && info.mListenerList != null) {
                    for (int i = 0; i < info.mListenerList.size(); i++) {
                        info.mListenerList.get(i).onFail();
                        outer.releaseScreenOnIfIdle();
                    }
                }
                return;
            }
            // A post without an upload batch has no files. It is published directly, and the JSON
            // is built from a null file list.
            if (info.uploadData == null) {
                info.mState = 8;
                // retrofit2 网络请求方式

                Call<BaseModel<PublishInfo>> call = RetrofitClient.getInstance().getApi().createArticleCall(
                        ApiConfig.buildMultipartBody(PostOpusManagerV2.buildPublishJson(info.info,null, UserPrefs.getUserId(outer.context),UserPrefs.getToken(outer.context), info.isPublishByApp))
                );
                
                try {
                    
                    // The network call is asynchronous. Only errors thrown while queuing it are
                    // handled here.
                    call.enqueue(new PublishResponseCallback(this, info));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!info.cancelled && info.mListenerList != null) {
                        info.mState = 3;
                        for (int i = 0; i < info.mListenerList.size(); i++) {
                            info.mListenerList.get(i).onFail();
                        }
                    }
                    outer.releaseScreenOnIfIdle();
                }
                
                
            } else {
                // Files are uploaded first, and OssUploadListener sends the publish request when
                // they are done.
                AliyunUploader.uploadFiles(outer.context, info.uploadData, new OssUploadListener(this, info));
            }
        }
    }
}
