/*
 * Collects profile edits into one JSON request body and saves it, and also uploads media files for
 * the edit screen. Each setter writes one section of the shared params object. Setters that touch
 * the nested userInfo object (jobs, trade, pet info and free keys) put it back under "userInfo".
 * Calling a setter again replaces its section, so the last call wins. Setters must run before
 * submitInfo, which sends whatever params holds at that moment. uploadMedia does not use params
 * and reports through the view.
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
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatPostParams;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.TradeInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MineEditPresenter extends MineEditBasePresenter {
    /**
     * Context used for auth parameters and error toasts.
     */
    private Context context16;
    /**
     * Request body built up by the setters and sent as a whole by submitInfo.
     */
    private JSONObject params = new JSONObject();
    /**
     * Nested profile object shared by setJobs, setTrade, putUserInfo and setPets; each of them
     * stores it again under "userInfo" after writing its own key.
     */
    private JSONObject userInfo;
    /**
     * Category lists kept per caller-chosen index, so setTags can rebuild the tags array from
     * every index set so far.
     */
    private HashMap<Integer, ArrayList<MineCatInfo>> catsByIndex;

    public MineEditPresenter(Context context) {
        super(context);
        this.context16 = context;
        userInfo = new JSONObject();
        catsByIndex = new HashMap<>();
    }


    public void submitInfo() {
        // Unlike the list loaders, the body goes through ApiConfig.buildMultipartBody instead of
        // ApiConfig.sign, and auth parameters are appended to the accumulated params object.
        getDataManager().saveUserData(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, context16))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<Object>() {
            @Override
            protected void onFailure(Object datas, int code, String errMsg) {
                // Only the failure path hides the loading indicator here; on success the view gets
                // the whole BaseModel through onSaveSuccess.
                getView().hideLoading();
                ToastUtils.showToast(context16, errMsg, Toast.LENGTH_SHORT, 0);
            }

            @Override
            protected void onSuccess(BaseModel<Object> t) throws Exception {
                getView().onSaveSuccess(t);
            }

        }));
    }

    public void setJobs(JobsInfo info) {
        try {
            JSONObject jobsInfo = new JSONObject();
            // A null info or an empty job name writes jobs_id 0 and jobs_name "". For example,
            // passing null stores {"jobs_id":0,"jobs_name":""}, which replaces any job set
            // earlier.
            if (info != null && !TextUtils.isEmpty(info.jobs_name)) {
                jobsInfo.put("jobs_id", info.jobs_id);
                jobsInfo.put("jobs_name", info.jobs_name);
            } else {
                jobsInfo.put("jobs_id", 0);
                jobsInfo.put("jobs_name", "");
            }

            userInfo.put("jobs", jobsInfo);
            params.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();


        }
    }

    public void setTrade(TradeInfo info) {
        try {
            JSONObject tradeInfo = new JSONObject();
            // Same rule as setJobs: trade_id 0 and an empty trade_name unless a non-empty name is
            // given.
            if (info != null && !TextUtils.isEmpty(info.trade_name)) {
                tradeInfo.put("trade_name", info.trade_name);
                tradeInfo.put("trade_id", info.trade_id);
            } else {
                tradeInfo.put("trade_id", 0);
                tradeInfo.put("trade_name", "");
            }

            userInfo.put("trade", tradeInfo);
            params.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();


        }
    }

    /**
     * Writes any key into userInfo. A key already present, such as "jobs" or "trade", is
     * overwritten by the value given here.
     */
    public void putUserInfo(String tag, Object tagId) {
        try {
            userInfo.put(tag, tagId);
            params.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTags(ArrayList<MineCatInfo> datas, int index) {
        // A later call with the same index replaces that index's list, and the tags array is then
        // rebuilt from every stored index. Key order follows HashMap iteration, not insertion
        // order, and every stored list and its sub_tag_list must be non-null.
        catsByIndex.put(index, datas);
        try {
            JSONArray tags = new JSONArray();
            for (Integer key : catsByIndex.keySet()) {
                ArrayList<MineCatInfo> arrayList = catsByIndex.get(key);
                for (int i = 0; i < arrayList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray tagIds = new JSONArray();
                    JSONArray privateTags = new JSONArray();
                    MineCatInfo info = arrayList.get(i);
                    jsonObject.put("cat_id", info.cat_id);
                    // Each sub tag is sorted by is_private. For example, sub tags {is_private 1,
                    // tag_name "x"} and {is_private 0, tag_id 7} give private_tag_name ["x"] and
                    // common_tag_ids [7] for that cat_id.
                    for (int j = 0; j < info.sub_tag_list.size(); j++) {
                        if (info.sub_tag_list.get(j).is_private == 1) {
                            privateTags.put(info.sub_tag_list.get(j).tag_name);
                        } else {
                            tagIds.put(info.sub_tag_list.get(j).tag_id);
                        }
                    }
                    jsonObject.put("private_tag_name", privateTags);
                    jsonObject.put("common_tag_ids", tagIds);
                    tags.put(jsonObject);
                }
            }
            params.put("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFrontNotice(MineInfo.DisplayConfig displayConfig) {
        // A null config leaves params untouched, so any earlier frontNotice stays.
        if (displayConfig == null) {
            return;
        }
        try {
            JSONObject frontNotice = new JSONObject();
            frontNotice.put("is_perfect", displayConfig.infoPerfectDisplay);
            params.put("frontNotice", frontNotice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole hotTopic section: free-text topics go to private_topic_list and chosen
     * topic ids go to common_topic_ids. postParams and both of its lists must be non-null.
     */
    public void setHotChatTopics(HotChatPostParams postParams) {
        JSONObject hotTopic = new JSONObject();
        try {
            JSONArray privateTopics = new JSONArray();
            JSONArray commonTopics = new JSONArray();
            for (String str : postParams.private_topic_list) {
                privateTopics.put(str);
            }
            for (Integer integer : postParams.common_topic_ids) {
                commonTopics.put(integer);
            }
            hotTopic.put("private_topic_list", privateTopics);
            hotTopic.put("common_topic_ids", commonTopics);
            params.put("hotTopic", hotTopic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detachView() {
        // Clears the per-index category cache. A "tags" array already written into params stays
        // there.
        super.detachView();
        if (catsByIndex != null) {
            catsByIndex.clear();
        }
    }


    /**
     * Rebuilds the full media array from the list each call. Every item gets type,
     * recognition_status, photo_url, width, height and is_icon; only items with type 2 also get
     * video_url, raw_photo_url, ratio_w and ratio_h.
     */
    public void setMedia(ArrayList<MediaData> datas) {
        try {
            JSONArray mediaData = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", datas.get(i).type);
                jsonObject.put("recognition_status", datas.get(i).recognition_status);
                jsonObject.put("photo_url", datas.get(i).photo_url);
                if (datas.get(i).type == 2) {
                    jsonObject.put("video_url", datas.get(i).video_url);
                    jsonObject.put("raw_photo_url", datas.get(i).raw_photo_url);
                    jsonObject.put("ratio_w", datas.get(i).ratio_w);
                    jsonObject.put("ratio_h", datas.get(i).ratio_h);
                }
                jsonObject.put("width", datas.get(i).width);
                jsonObject.put("height", datas.get(i).height);
                jsonObject.put("is_icon", datas.get(i).is_icon);
                mediaData.put(jsonObject);
            }

            params.put("media", mediaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPets(ArrayList<EditPetList> datas) {
        try {
            JSONObject petInfo = new JSONObject();
            JSONArray privatePets = new JSONArray();
            JSONArray petIds = new JSONArray();
            // Items whose is_private is the string "1" contribute pet_name to private_pet_list;
            // all others contribute pet_id to common_pet_ids. An empty or null list yields two
            // empty arrays.
            if (datas != null && datas.size() > 0) {
                for (EditPetList info : datas) {
                    if ("1".equals(info.is_private)) {
                        privatePets.put(info.pet_name);
                    } else {
                        petIds.put(info.pet_id);
                    }
                }
                // petInfo is stored in userInfo before its arrays are added; org.json keeps the
                // object reference, so the arrays put afterwards still appear in the sent body.
                userInfo.put("pet_info", petInfo);
            } else {
                userInfo.put("pet_info", petInfo);
            }
            petInfo.put("private_pet_list", privatePets);
            petInfo.put("common_pet_ids", petIds);
            params.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadMedia(AliyunUploader.UploadBatch batch) {
        // Wraps the callback-based AliyunUploader.uploadFiles in a Flowable. Because of
        // subscribeOn, the upload starts from an IO thread, and because of observeOn, the results
        // are handled on the main thread.
        Flowable.create(new FlowableOnSubscribe<AliyunUploader.UploadBatch>() {
            @Override
            public void subscribe(FlowableEmitter<AliyunUploader.UploadBatch> e) throws Exception {
                AliyunUploader.uploadFiles(MineEditPresenter.this.context, batch, new AliyunUploader.UploadCallback() {
                    @Override
                    public void onProgress(long current, long total, int completed, int failed) {

                    }

                    @Override
                    public void onSuccess() {
                        // Success emits the batch only if it is non-null, then completes. A null
                        // batch therefore ends without calling onUploadSuccess.
                        if (batch != null) {
                            e.onNext(batch);
                        }
                        e.onComplete();
                    }

                    @Override
                    public void onFail() {
                        // Any upload failure becomes an error with an empty message; the
                        // subscriber turns it into onUploadFailed.
                        e.onError(new Throwable(""));
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AliyunUploader.UploadBatch>() {
            @Override
            public void onSubscribe(Subscription s) {
                // An unbounded request lets the BUFFER strategy pass the single item straight
                // through.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(AliyunUploader.UploadBatch mBatch) {
                if (getView() != null) {
                    // Passes the batch captured by uploadMedia, which is the same object that was
                    // emitted. The null check skips the callback once the view is detached.
                    getView().onUploadSuccess(batch);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (getView() != null) {
                    getView().onUploadFailed();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The stored flag is inverted: showAge true writes show_age 0, and false writes show_age 1.
     */
    public void setShowAge(boolean showAge) {
        JSONObject intercalate = new JSONObject();
        try {
            intercalate.put("show_age", showAge ? 0 : 1);
            params.put("intercalate", intercalate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
