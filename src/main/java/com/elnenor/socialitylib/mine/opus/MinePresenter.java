/*
 * Drives the user's own profile screen. It loads pages of the user's opus list, publishes, deletes
 * a voice entry, saves info attributes and registers uploaded media, and reports each result to a
 * MineView. Every request has the same shape: build JSON, append auth params from the context,
 * wrap the body as multipart, subscribe on the io scheduler and observe on the main thread, so
 * view callbacks run on the UI thread. Media takes two stages: uploadMedia uploads on a new
 * thread, and on success UploadSuccessRunnable calls saveMedia on the main thread.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePresenter extends MinePresenterBase {

    public MinePresenter(Context context) {
        super(context);
    }

    /**
     * Registers an already uploaded file with the server. The recognition flag is passed through
     * unchanged to onLocalPhotoSaved. Here the try covers only the puts, so if one throws, the
     * request is still sent with the fields put before the failure.
     */
    public void saveMedia(final MediaData info, final boolean recognition) {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("type", info.type);
            rootObject.put("recognition_status", info.recognition_status);
            rootObject.put("photo_url", info.photo_url);
            rootObject.put("width", info.width);
            rootObject.put("height", info.height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getDataManager().saveMedia(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, getContext())))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {
                    @Override
                    protected void onSuccess(BaseModel<Object> model) throws Exception {
                        // Reports the local path rather than photo_url, so the view can match the
                        // result to the file it picked.
                        getView().onLocalPhotoSaved(info.local_photo_url, recognition);
                    }

                    @Override
                    protected void onFailure(Object data, int code, String msg) {
                        getView().onMediaSaveFailed();
                    }
                });
    }

    /**
     * Same request as PublishPresenter.publishOpus, with type fixed at 1. On failure the server's
     * msg is ignored and a fixed retry text is shown.
     */
    public void publishOpus() {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("type", 1);
            getDataManager().publish(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            getView().showMessage("发布成功");
                            getView().onPublished(model);
                        }

                        @Override
                        protected void onFailure(Object data, int code, String msg) {
                            getView().showMessage("发布失败, 请重试");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread, so repeated calls upload at the same time. Results come
     * back through MediaUploadCallback.
     */
    public void uploadMedia(AliyunUploader.UploadBatch batch, String localUrl) {
        Thread uploadThread = new Thread(new MediaUploadTask(this, batch, localUrl));
        uploadThread.start();
    }

    public void deleteVoice(int voice_id) {
        // An id of 0 is rejected locally with code -1, and no request is made.
        if (voice_id == 0) {
            getView().onVoiceError(-1, "Voice id is null!");
            return;
        }

        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("voice_id", voice_id);
            getDataManager().deleteVoice(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            getView().onVoiceDeleted();
                        }

                        @Override
                        protected void onFailure(Object data, int code, String msg) {
                            getView().onVoiceError(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the fields in list order as a JSON array under info_attr, so an empty list sends an
     * empty array. A null list throws from size(), and the JSONException handler does not catch
     * that.
     */
    public void saveInfoAttributes(final ArrayList<String> fields) {
        JSONObject rootObject = new JSONObject();
        try {
            JSONArray infoAttr = new JSONArray();
            for (int i = 0; i < fields.size(); i++) {
                infoAttr.put(fields.get(i));
            }
            rootObject.put("info_attr", infoAttr);
            getDataManager().updateInfoAttr(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MineInfo>() {
                        // Supplies the view as the observer's host. This is the only observer in
                        // this class that overrides getHost.
                        @Override
                        protected Object getHost() {
                            return getView();
                        }

                        @Override
                        protected void onSuccess(BaseModel<MineInfo> model) throws Exception {
                            // setLoading gets 0 after saving attributes, while loadOpusPage passes
                            // 1. The view decides what each value means.
                            getView().setLoading(0);
                            getView().showMineInfo(model.getData(), false);
                        }

                        @Override
                        protected void onFailure(MineInfo data, int code, String msg) {
                            getView().setLoading(0);
                            getView().showMessage(msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests 20 items of the current user's opus list, reading the user id from UserPrefs rather
     * than taking a parameter.
     */
    public void loadOpusPage(int pageId, boolean isLoadNew) {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("art_user_id", UserPrefs.getUserId(context));
            rootObject.put("page_size", 20);

            // Only one anchor is sent. For example, isLoadNew false with pageId 120 gives
            // {art_user_id, page_size 20, last_id 120}.
            if (isLoadNew) {
                rootObject.put("first_id", pageId);
            } else {
                rootObject.put("last_id", pageId);
            }

            getDataManager().getOpusList(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<List<OpusDetailInfo>>() {
                        @Override
                        protected void onSuccess(BaseModel<List<OpusDetailInfo>> model) throws Exception {
                            getView().showOpusList(model.getData());
                            // On success the list is shown before the loading flag is set. On
                            // failure the flag is set before the message.
                            getView().setLoading(1);
                        }

                        @Override
                        protected void onFailure(List<OpusDetailInfo> data, int code, String msg) {
                            getView().setLoading(1);
                            getView().showMessage(msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
