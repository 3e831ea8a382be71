package com.elnenor.socialitylib.publish.upload;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.publish.data.PublishInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the publish result for posts whose files were uploaded. Its rules are the same as
 * PublishResponseCallback.
 */
class PublishUploadCallback implements Callback<BaseModel<PublishInfo>> {
    
    final OssUploadListener listener;
    
    PublishUploadCallback(OssUploadListener listener){
        this.listener =  listener;
    }
    @Override
    public void onFailure(Call<BaseModel<PublishInfo>> call, Throwable t) {
        System.out.println("ellis-----"+"onFailure");
        // Cancelled posts are dropped silently. Other failures stay listed with state 3 so they
        // can be retried.
        if (listener.postInfo.cancelled || listener.postInfo.mListenerList == null) {
            listener.handler.outer.removeInfo(listener.postInfo.id);
        } else {
            listener.postInfo.mState = 3;
            for (int i = 0; i < listener.postInfo.mListenerList.size(); i++) {
                listener.postInfo.mListenerList.get(i).onFail();
            }
        }
        listener.handler.outer.releaseScreenOnIfIdle();
    }

    @Override
    public void onResponse(Call<BaseModel<PublishInfo>> call, Response<BaseModel<PublishInfo>> response) {
        System.out.println("ellis-----"+"onResponse");
        // Success needs a body, non-null data and code 0.
        if (!listener.postInfo.cancelled && listener.postInfo.mListenerList != null && response.body() != null && response.body().getData() != null && response.body().getCode() == 0) {
            listener.postInfo.mState = 1;
            // The entry is removed before listeners run, so the screen-on check below sees it
            // gone.
            listener.handler.outer.removeInfo(listener.postInfo.id);
            for (int i = 0; i < listener.postInfo.mListenerList.size(); i++) {
                listener.postInfo.mListenerList.get(i).onSuccess(response.body().getData());
            }
        } else if (!listener.postInfo.cancelled && listener.postInfo.mListenerList != null) {
            listener.postInfo.mState = 3;
            for (int i = 0; i < listener.postInfo.mListenerList.size(); i++) {
                listener.postInfo.mListenerList.get(i).onFail();
            }
        }
        listener.handler.outer.releaseScreenOnIfIdle();
    }
}
