/*
 * Loads and saves a user's dating fields for FriendFieldView. Each request signs or wraps
 * parameters that ViewUtils.appendAuthParams extends with auth data. Each request runs on the io
 * scheduler and delivers its result on the main thread. The data goes from loadFieldList to
 * showFieldList, from loadMineInfo to onMineInfoLoaded, and from submitFields to onSaveSuccess or
 * showError.
 */
package com.elnenor.socialitylib.friendfield;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.base.ModelObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领域
 */

public class FriendFieldPresenter extends BaseFriendFieldPresenter {
    public FriendFieldPresenter(Context context) {
        super(context);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * 加载个人资料
     */
    public void loadMineInfo() {
        JSONObject params = new JSONObject();
        try {
            // Only the datingField attribute of the profile is requested.
            JSONArray infoArr = new JSONArray();
            infoArr.put("datingField");
            params.put("info_attr", infoArr);
            getDataManager()
                    .getMineInfo(ApiConfig.sign(ViewUtils.appendAuthParams(params, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MineInfo>() {
                        @Override
                        protected Object getHost() {
                            return getView();
                        }

                        @Override
                        protected void onSuccess(BaseModel<MineInfo> model) throws Exception {
                            getView().onMineInfoLoaded(model.getData());
                        }

                        // A failure is ignored, so the view keeps having no recorded fields and
                        // shows no prior selection.
                        @Override
                        protected void onFailure(MineInfo data, int err, String msg) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交领域结果
     *
     * @param fields
     */
    void submitFields(ArrayList<FriendFieldInfo> fields) {
        StringBuilder builder = new StringBuilder();
        if (fields != null && fields.size() > 0) {
            builder.append("[");
            for (int i = 0; i < fields.size(); i++) {
                // Ids are quoted so the array holds strings. For example, ids 12 and 7 produce
                // ['12','7'], which org.json reads as ["12","7"].
                builder.append("'" + fields.get(i).dating_field_id + "'");
                if (i < fields.size() - 1) {
                    builder.append(",");
                }
            }
            builder.append("]");
        }
        JSONObject params = new JSONObject();
        try {
            // For a null or empty list the builder is empty, the parse throws and is caught, and
            // the request is sent without dating_field_ids.
            JSONArray infoArr = new JSONArray(builder.toString());
            params.put("dating_field_ids", infoArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the two load requests, this one is sent as a multipart body instead of being
        // signed.
        getDataManager()
                .addUserDatingField(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, getContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {
                    @Override
                    protected void onFailure(Object data, int err, String msg) {
                        getView().showError(err, msg);
                    }

                    @Override
                    protected void onSuccess(BaseModel<Object> model) throws Exception {
                        getView().onSaveSuccess();
                    }
                });
    }

    /**
     * 加载所有领域
     */
    void loadFieldList() {
        JSONObject params = new JSONObject();
        // The request sends no fields of its own beyond the appended auth parameters.
        getDataManager().getDatingFieldList(ApiConfig.sign(ViewUtils.appendAuthParams(params, getContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<ArrayList<FriendFieldInfo>>() {
                    @Override
                    protected void onSuccess(BaseModel<ArrayList<FriendFieldInfo>> model)
                            throws Exception {
                        ArrayList<FriendFieldInfo> data = model.getData();
                        getView().showFieldList(data);
                    }

                    @Override
                    protected void onFailure(ArrayList<FriendFieldInfo> data, int err, String msg) {
                        // A failure reports only the error code.
                        getView().onLoadError(err);
                    }
                });
    }
}
