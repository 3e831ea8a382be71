package com.elnenor.socialitylib.publish.upload;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.elnenor.socialitylib.publish.upload.PostOpusManagerV2.PostOpusInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the publish result for posts that had no files to upload.
 */
class PublishResponseCallback implements Callback<BaseModel<PublishInfo>> {

    final PostOpusHandler handler;
    final PostOpusInfo postInfo;


    PublishResponseCallback(PostOpusHandler handler, PostOpusInfo postInfo) {
        this.handler = handler;
        this.postInfo = postInfo;
    }

    @Override
    public void onFailure(Call<BaseModel<PublishInfo>> call, Throwable t) {
        System.out.println("ellis-----"+"onFailure");
        // Cancelled posts are dropped from the list without notifying listeners.
        if (postInfo.cancelled || postInfo.mListenerList == null) {
            handler.outer.removeInfo(postInfo.id);
        } else {
            // Failed posts stay in the list with state 3, so a later startPost with the same id
            // finds them.
            postInfo.mState = 3;
            for (int i = 0; i < postInfo.mListenerList.size(); i++) {
                postInfo.mListenerList.get(i).onFail();
            }
        }
        handler.outer.releaseScreenOnIfIdle();
    }

    @Override
    public void onResponse(Call<BaseModel<PublishInfo>> call, Response<BaseModel<PublishInfo>> response) {
        System.out.println("ellis-----"+"onResponse");
        // Success needs a body, non-null data and code 0. Anything else counts as failure.
        if (!postInfo.cancelled && postInfo.mListenerList != null && response.body() != null && response.body().getData() != null && response.body().getCode() == 0) {
            postInfo.mState = 1;
            // The entry is removed before listeners run, so the screen-on check below no longer
            // counts it.
            handler.outer.removeInfo(postInfo.id);
            for (int i = 0; i < postInfo.mListenerList.size(); i++) {
                postInfo.mListenerList.get(i).onSuccess(response.body().getData());
            }
        } else if (!postInfo.cancelled && postInfo.mListenerList != null) {
            postInfo.mState = 3;
            for (int i = 0; i < postInfo.mListenerList.size(); i++) {
                postInfo.mListenerList.get(i).onFail();
            }
        }
        handler.outer.releaseScreenOnIfIdle();
    }
}
