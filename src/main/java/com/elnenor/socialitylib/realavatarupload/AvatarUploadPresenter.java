/*
 * Runs the avatar upload in two steps. uploadFile pushes the local image to Aliyun storage on a
 * new thread. When the callback chain reports success, uploadMedia sends the image's metadata to
 * the server through saveCartoonIcon. Both outcomes reach AvatarUploadView on the main thread.
 */
package com.elnenor.socialitylib.realavatarupload;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.MediaData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class AvatarUploadPresenter extends BaseAvatarPresenter {
    public AvatarUploadPresenter(Context context) {
        super(context);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void uploadMedia(final MediaData tempData) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException on any put is only logged, and the request is still sent with the fields
        // added before it.
        try {
            jsonObject.put("type", tempData.type);
            jsonObject.put("recognition_status", tempData.recognition_status);
            jsonObject.put("photo_url", tempData.photo_url);
            jsonObject.put("width", tempData.width);
            jsonObject.put("height", tempData.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler, and results are observed on the main thread so the
        // view callbacks can update UI.
        getDataManager().saveCartoonIcon(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, getContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {
                    @Override
                    protected void onFailure(Object dataModel, int status, String msg) {
                        getView().onUploadFailed();
                    }

                    @Override
                    protected void onSuccess(BaseModel<Object> dataModel) throws Exception {
                        // The view gets the local file path, not photo_url, so it shows and stores
                        // the picture it already has.
                        getView().onUploadSuccess(tempData.local_photo_url);
                    }
                });
    }

    void uploadFile(AliyunUploader.UploadBatch batch, String video_url) {
        // Each call starts a new plain thread that only runs the Aliyun upload; results come back
        // through AvatarUploadCallback.
        new Thread(new UploadStartRunnable(this, batch, video_url)).start();

    }

}
