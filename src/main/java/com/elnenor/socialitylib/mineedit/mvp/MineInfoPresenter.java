/*
 * Collects edits to the user's profile and sends them to the server. params is one JSONObject that
 * lasts as long as the presenter. saveConfig, saveBaseInfo, setShowAge, saveMedia and submitAvatar
 * each add their own keys to it, and saveInfo sends everything gathered as a multipart
 * updateUserInfo request, so those setters must run before saveInfo. submitAvatar sends the same
 * object to saveCartoonIcon, uploadMedia wraps the callback-based AliyunUploader in a Flowable,
 * and the remaining methods are direct fetches. All results reach MineInfoView2 on the main
 * thread.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineAvatarInfo;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MineInfoPresenter extends MineInfoPresenterBase {
    private Context context9;
    /**
     * Holds the keys url, without_bg, config, userInfo, intercalate and media. JSONObject.put
     * replaces an existing key, so the latest call to each setter wins. Nothing here removes keys
     * after a request, so later requests send earlier values again.
     */
    private JSONObject params;

    public MineInfoPresenter(Context context) {
        super(context);
        this.context9 = context;
        this.params = new JSONObject();
    }

    public void uploadMedia(AliyunUploader.UploadBatch uploadBatch){
        // Flowable.create turns the uploader's success and fail callbacks into emitter events,
        // whichever thread those callbacks run on.
        Flowable.create(new FlowableOnSubscribe<AliyunUploader.UploadBatch>() {
                    @Override
                    public void subscribe(final FlowableEmitter<AliyunUploader.UploadBatch> emitter) throws Exception {
                        AliyunUploader.uploadFiles(context, uploadBatch, new AliyunUploader.UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // A null batch produces no onNext and only completes the stream,
                                // so the view receives no onUploadSuccess.
                                if(uploadBatch!=null){
                                    emitter.onNext(uploadBatch);
                                }
                                emitter.onComplete();
                            }

                            @Override
                            public void onFail() {
                                // The error carries an empty message, and the subscriber uses it
                                // only to call onLoadFailed.
                                emitter.onError(new Throwable(""));
                            }

                            @Override
                            public void onProgress(final long uploadedSize, final long totalSize, final int finishedCount, final int totalCount) {
                            }
                        });
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AliyunUploader.UploadBatch>() {
                    @Override
                    public void onNext(AliyunUploader.UploadBatch integer) {
                        // Uses the captured uploadBatch rather than the emitted value, which is
                        // the same object; the null check skips the call when no view is attached.
                        if(uploadBatch!=null && getView()!=null){
                            getView().onUploadSuccess(uploadBatch);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if(getView()!=null){
                            getView().onLoadFailed();
                        }
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without limit, so each buffered item is delivered as soon as it
                        // arrives.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the whole params object, so any config, userInfo, media or intercalate already added
     * goes along with url and without_bg.
     */
    public void submitAvatar(MineAvatarInfo mineAvatarInfo){
        try {
            // A null url or without_bg leaves any earlier value for that key in params.
            if(mineAvatarInfo.getUrl()!=null){
                params.put("url", mineAvatarInfo.getUrl());
            }
            if(mineAvatarInfo.getWithout_bg()!=null){
                params.put("without_bg", mineAvatarInfo.getWithout_bg());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().saveCartoonIcon(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, context9)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {
                    @Override
                    protected void onSuccess(BaseModel<Object> data) throws Exception {
                        getView().onAvatarSaved(data);
                    }

                    @Override
                    protected void onFailure(Object data, int code, String msg) {
                        // Only a success reaches onAvatarSaved; a failure hides the loading state
                        // and shows the server message instead.
                        getView().dismissLoading();
                        ToastUtils.showToast(context9, msg, Toast.LENGTH_SHORT, 0);
                    }
                });
    }

    /**
     * Stores only the non-default avatar parts under "config"; nothing is sent until saveInfo or
     * submitAvatar runs.
     */
    public void saveConfig(MineAvatarInfo.Config config){
        JSONObject jsonObject = new JSONObject();

        try {
            // A zero value means the part is unset, so it is left out; for example, head 3, body
            // 0, hat 0, glasses 5, texture 0 and a null bg give {"head":3,"glasses":5}.
            if(config.getHead()!=0){
                jsonObject.put("head", config.getHead());
            }
            if(config.getBody()!=0){
                jsonObject.put("body", config.getBody());
            }
            if(config.getHat()!=0){
                jsonObject.put("hat", config.getHat());
            }
            if(config.getGlasses()!=0){
                jsonObject.put("glasses", config.getGlasses());
            }
            if(config.getTexture()!=0){
                jsonObject.put("texture", config.getTexture());
            }

            if(config.getBg()!=null){
                jsonObject.put("bg", config.getBg());
            }

            // Replaces any config from an earlier call as a whole.
            params.put("config", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the profile fields under "userInfo". A null or empty nickname skips everything and
     * leaves any earlier userInfo in place.
     */
    public void saveBaseInfo(MineBaseInfo mineBaseInfo){
        JSONObject userInfo = new JSONObject();

        try {
            if(!TextUtils.isEmpty(mineBaseInfo.nickname)){
                userInfo.put("nickname", mineBaseInfo.nickname);

                // Each optional string is added only when it is non-empty, so empty fields are
                // left out rather than sent blank.
                if(!TextUtils.isEmpty(mineBaseInfo.realname)){
                    userInfo.put("realname", mineBaseInfo.realname);
                }
                if(mineBaseInfo.sex!=0){
                    // The sex field is sent under the key "sexual", and only when it is non-zero.
                    userInfo.put("sexual", mineBaseInfo.sex);
                }

                if(!TextUtils.isEmpty(mineBaseInfo.location_id)){
                    userInfo.put("location_id", mineBaseInfo.location_id);
                }
                if(!TextUtils.isEmpty(mineBaseInfo.birthday_year)){
                    userInfo.put("birthday_year", mineBaseInfo.birthday_year);
                }
                if(!TextUtils.isEmpty(mineBaseInfo.birthday_month)){
                    userInfo.put("birthday_month", mineBaseInfo.birthday_month);
                }
                if(!TextUtils.isEmpty(mineBaseInfo.birthday_day)){
                    userInfo.put("birthday_day", mineBaseInfo.birthday_day);
                }
                if(!TextUtils.isEmpty(mineBaseInfo.constellation)){
                    userInfo.put("constellation", mineBaseInfo.constellation);
                }
                // Added without an emptiness check whenever a nickname is present.
                userInfo.put("sex_orientation", mineBaseInfo.favorite_object);
                if(!TextUtils.isEmpty(mineBaseInfo.intended_use_id)){
                    userInfo.put("intended_use_id", mineBaseInfo.intended_use_id);
                }
                if(!TextUtils.isEmpty(mineBaseInfo.emotion_id)){
                    userInfo.put("emotion_id", mineBaseInfo.emotion_id);
                }

                // Replaces any userInfo from an earlier call.
                params.put("userInfo", userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShowAge(boolean selected){
        JSONObject intercalate = new JSONObject();
        try {
            // The mapping is inverted: selected true sends show_age 0, and false sends 1.
            intercalate.put("show_age", selected ? 0 : 1);
            params.put("intercalate", intercalate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces "media" with an array built in list order; an empty list sends an empty array.
     */
    public void saveMedia(ArrayList<MediaData> mediaDatas){
        try {
            JSONArray mediaArr = new JSONArray();
            for (int i=0; i<mediaDatas.size(); i++){
                JSONObject mediaObj = new JSONObject();
                mediaObj.put("type", mediaDatas.get(i).type);
                mediaObj.put("recognition_status",mediaDatas.get(i).recognition_status);
                mediaObj.put("photo_url", mediaDatas.get(i).photo_url);
                // Type 2 entries also carry video_url, raw_photo_url, ratio_w and ratio_h. Other
                // types send only type, recognition_status, photo_url, width and height.
                if(mediaDatas.get(i).type==2){
                    mediaObj.put("video_url", mediaDatas.get(i).video_url);
                    mediaObj.put("raw_photo_url", mediaDatas.get(i).raw_photo_url);
                    mediaObj.put("ratio_w", mediaDatas.get(i).ratio_w);

                    mediaObj.put("ratio_h", mediaDatas.get(i).ratio_h);
                }
                mediaObj.put("width", mediaDatas.get(i).width);
                mediaObj.put("height", mediaDatas.get(i).height);
                mediaArr.put(mediaObj);
            }

            params.put("media", mediaArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds an info_attr array from the names and fetches the profile, passing the result to
     * showMineInfo. It leaves params untouched.
     */
    public void updateInfoAttrs(ArrayList<String> infoAttrs){
        JSONObject jsonObject = new JSONObject();
        JSONArray infoAttrArr = new JSONArray();
        for (int i=0; i<infoAttrs.size(); i++){
            infoAttrArr.put(infoAttrs.get(i));
        }

        try {
            jsonObject.put("info_attr", infoAttrArr);
            getDataManager().getMineInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context9)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MineInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<MineInfo> data) throws Exception {
                            getView().showMineInfo(data.getData());
                        }
                        @Override
                        protected void onFailure(MineInfo data, int code, String msg) {
                            Toast.makeText(context9, msg, Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the emotion list with only the signed auth parameters, and leaves params untouched.
     */
    public void loadEmotions(){
        JSONObject jsonObject = new JSONObject();

        getDataManager().getEmotionList(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context9)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<ArrayList<Emotion>>() {
                    @Override
                    protected void onSuccess(BaseModel<ArrayList<Emotion>> data) throws Exception {
                        getView().showEmotions(data.getData());
                    }
                    @Override
                    protected void onFailure(ArrayList<Emotion> data, int code, String msg) {
                        ToastUtils.showToast(context9, msg,  Toast.LENGTH_SHORT, 0);
                    }
                });
    }
    /**
     * Sends the gathered params as a multipart body. params is not cleared, so a second call sends
     * the same data again.
     */
    public void saveInfo(){
        getDataManager().updateUserInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, context9)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {
                    @Override
                    protected void onSuccess(BaseModel<Object> data) throws Exception {
                        getView().onSaveResult(data);
                    }
                    @Override
                    protected void onFailure(Object data, int code, String msg) {
                        // On failure the view hides its loading state and the server message is
                        // shown as a toast.
                        getView().dismissLoading();
                        ToastUtils.showToast(context9, msg, Toast.LENGTH_SHORT, 0);
                    }
                });
    }

    /**
     * Only passes the call on to the base class.
     */
    @Override
    public void detachView() {
        super.detachView();
    }
}
