/*
 * Builds JSON request parameters from device state and stored match preferences, appends auth
 * fields with ViewUtils.appendAuthParams, and sends them through getDataManager() either as a
 * multipart body (ApiConfig.buildMultipartBody) or as a signed payload (ApiConfig.sign). Every
 * request is subscribed on the io scheduler and observed on the Android main thread, so the
 * ModelObserver callbacks that touch getView() run on the UI thread. Three methods load a
 * MatchOppSexInfo list into the same view and differ only in the second argument they pass to
 * showOppSexInfo: 0, 1 or 2. A failure while filling the JSON is only printed, and the request is
 * still sent with whatever keys were already put.
 */
package com.elnenor.socialitylib.appointment;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import app.api.AppConfig;
import app.api.ApiConfig;
import app.social.common.dialog.DeviceInfo;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchLikeInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentPresenter2 extends AppointmentPresenter
{
    public AppointmentPresenter2(Context context)
    {
        super(context);
    }

    @Override
    public void detachView()
    {
        super.detachView();
    }

    /**
     * Sends a one-off report of device details to addFacilityInfo rather than fetching a list. On
     * success it ends the request indicator and then shows loading. On failure it ends the
     * indicator and shows the server code and message.
     */
    @Override
    void loadOppSexList() //上报设备信息
    {
        final JSONObject jsonObject = new JSONObject();
        // The catch is for Exception, not only JSONException, so a failing device lookup also
        // lands here and the remaining keys are simply left out.
        try
        {
            jsonObject.put("uid", DeviceInfo.getDeviceId(context));
            jsonObject.put("phone_type", DeviceInfo.getPhoneModel());
            jsonObject.put("client_ver", AppConfig.version);
            // getScreenSize is read twice and joined with an x, so a result of [1080, 2340] is
            // sent as 1080x2340.
            jsonObject.put("screen", DeviceInfo.getScreenSize(context)[0] + "x" + DeviceInfo.getScreenSize(context)[1]);
            jsonObject.put("os", "Android");
            // Multiplying by 1.0f makes the division floating point, so 3758096384 bytes gives
            // 3.5GB instead of being truncated to 3.
            jsonObject.put("memory", (1.0f * DeviceInfo.getTotalMemory(context)) / (1024 * 1024 * 1024) + "GB");
            jsonObject.put("os_ver", DeviceInfo.getOsVersion());
            jsonObject.put("client_ip", DeviceInfo.getIpAddress(context));
            // Epoch milliseconds taken on the device clock at the time the report is built.
            jsonObject.put("client_time", System.currentTimeMillis());
            // Sent as 1 when the app may post notifications and 0 otherwise.
            jsonObject.put("inform_set", NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        getDataManager().addFacilityInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>()
                {
                    @Override
                    protected void onFailure(Object model, int code, String msg)
                    {
                        getView().finishRequest();
                        getView().showError(code, msg);
                    }

                    @Override
                    protected void onSuccess(BaseModel<Object> baseModel) throws Exception
                    {
                        getView().finishRequest();
                        getView().showLoading();
                    }
                });
    }

    /**
     * Reloads the match list with type sent as the sex filter and every other filter read from
     * UserPrefs. A successful result is shown with source 2.
     */
    @Override
    void switchMatchType(int type)
    {
        //创建获取异性列表参数
        final JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("mode", UserPrefs.getMatchPriorMode(getContext()));
            jsonObject.put("auth_status", UserPrefs.getOnlyMatchIdentify(getContext()));
            jsonObject.put("sex", type);
            jsonObject.put("min_age", UserPrefs.getMinAge(getContext()));
            jsonObject.put("max_age", UserPrefs.getMaxAge(getContext()));
            jsonObject.put("location_limit", UserPrefs.isMatchSameLocation(getContext()) ? 1 : 0);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        //请求刷新列表
        getDataManager().switchMatchSex(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MatchOppSexInfo>()
                {
                    @Override
                    protected void onSuccess(BaseModel<MatchOppSexInfo> baseModel) throws Exception
                    {
                        // The view always gets the list, then showEmpty, then finishRequest, in
                        // that order. loadMineInfo and saveMatchSettings use the same sequence.
                        MatchOppSexInfo data = baseModel.getData();
                        getView().showOppSexInfo(data, 2);
                        getView().showEmpty();
                        getView().finishRequest();
                    }

                    @Override
                    protected void onFailure(MatchOppSexInfo data, int code, String msg)
                    {
                        getView().finishRequest();

                        // data is null-checked first because a failure may carry no body, and a
                        // non-empty empty_msg from the server is preferred over the generic
                        // message.
                        if (data != null && !TextUtils.isEmpty(data.empty_msg))
                            getView().showError(code, data.empty_msg);
                        else
                            getView().showError(code, msg);
                    }
                });
    }

    /**
     * Sends a like or choice for one user as a multipart body. A null or empty oppId returns
     * before any request or view callback, so finishRequest is not called on that path.
     */
    @Override
    void requestOppSex(final int type, String oppId, int like) //点赞，传递id
    {
        if (TextUtils.isEmpty(oppId))
            return;

        //创建参数
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("choice", oppId);
            jsonObject.put("like", like);
            jsonObject.put("type", type);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //点赞
        getDataManager().selectMatch(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MatchLikeInfo>()
                {
                    @Override
                    protected void onSuccess(BaseModel<MatchLikeInfo> baseModel) throws Exception
                    {
                        MatchLikeInfo data = baseModel.getData();
                        // Unlike the list loaders, neither callback here calls finishRequest.
                        getView().showLikeInfo(data);
                    }

                    @Override
                    protected void onFailure(MatchLikeInfo data, int code, String msg)
                    {
                        // Code 16009 is routed to showRemaining with the limit from data.extra,
                        // and every other code goes to showError.
                        if (code == 16009)
                        {
                            getView().showRemaining(data.extra.limit);
                        }
                        else
                            getView().showError(code, msg);
                    }
                });

    }

    /**
     * Fetches the user's own profile through getMineInfo. It sends ten attribute names as a JSON
     * array under info_attr.
     */
    @Override
    void loadMatchLikes()
    {
        try
        {
            //创建获取我的信息参数
            JSONObject jsonObject = new JSONObject();
            // Parsing the array literal can throw JSONException, and the outer catch then ends the
            // request indicator without any request being sent.
            jsonObject.put("info_attr", new JSONArray("['user_info','vip','media_images','remainder','match','displayConfig','datingField','intercalate','cartoonIcon','ban_talk']"));
            //拉取我的信息
            getDataManager().getMineInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MineInfo>()
                    {
                        @Override
                        protected void onSuccess(BaseModel<MineInfo> baseModel) throws Exception
                        {
                            getView().finishRequest();
                            MineInfo data = baseModel.getData();
                            getView().showMineInfo(data);
                        }

                        @Override
                        protected void onFailure(MineInfo data, int code, String msg)
                        {
                            // A failure only ends the indicator and shows no error.
                            getView().finishRequest();
                        }
                    });
        } catch (JSONException e)
        {
            e.printStackTrace();
            getView().finishRequest();
        }
    }

    /**
     * Requests the match user list with a fixed type of 2 and the stored sex filter, and shows the
     * result with source 0.
     */
    @Override
    void loadMineInfo()
    {
        //创建参数
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("type", 2);
            int sex = UserPrefs.getMatchSex(getContext());
            // A stored sex of -1 is sent as 0, and any other stored value, for example 1, is sent
            // unchanged.
            jsonObject.put("select_sex",  sex == -1 ? 0 : sex);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        //请求
        getDataManager().getMatchUsers(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MatchOppSexInfo>()
                {
                    @Override
                    protected void onSuccess(BaseModel<MatchOppSexInfo> baseModel) throws Exception
                    {
                        MatchOppSexInfo data = baseModel.getData();
                        getView().showOppSexInfo(data, 0);
                        getView().showEmpty();
                        getView().finishRequest();
                    }

                    @Override
                    protected void onFailure(MatchOppSexInfo data, int code, String msg)
                    {
                        getView().finishRequest();
                        if (data != null && !TextUtils.isEmpty(data.empty_msg))
                            getView().showError(code, data.empty_msg);
                        else
                            getView().showError(code, msg);
                    }
                });

    }

    /**
     * Saves the same filters as switchMatchType, without sex. Its response is a MatchOppSexInfo
     * list, so a save also refreshes the list on screen, with source 1.
     */
    @Override
    void saveMatchSettings()//更新到服务器
    {
        //匹配设置参数
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("mode", UserPrefs.getMatchPriorMode(getContext()));
            jsonObject.put("auth_status", UserPrefs.getOnlyMatchIdentify(getContext()));
            jsonObject.put("min_age", UserPrefs.getMinAge(getContext()));
            jsonObject.put("max_age", UserPrefs.getMaxAge(getContext()));
            jsonObject.put("location_limit", UserPrefs.isMatchSameLocation(getContext()) ? 1 : 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        getDataManager().saveMatchSetting(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MatchOppSexInfo>()
                {
                    @Override
                    protected void onSuccess(BaseModel<MatchOppSexInfo> baseModel) throws Exception
                    {
                        MatchOppSexInfo data = baseModel.getData();
                        getView().showOppSexInfo(data, 1);
                        getView().showEmpty();
                        getView().finishRequest();
                    }

                    @Override
                    protected void onFailure(MatchOppSexInfo data, int code, String msg)
                    {
                        getView().finishRequest();
                        if (data != null && !TextUtils.isEmpty(data.empty_msg))
                            getView().showError(code, data.empty_msg);
                        else
                            getView().showError(code, msg);
                    }
                });
    }

    /**
     * Posts longitude and latitude, both as strings, in a multipart body to postCoordinates.
     */
    @Override
    void sendLike(String longitude,String latitude)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("longitude",longitude);
            jsonObject.put("latitude",latitude);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //上报位置
        getDataManager().postCoordinates(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>()
                {
                    @Override
                    protected void onFailure(Object model, int code, String msg)
                    {
                        // Here the error is shown before the indicator is ended, the reverse of
                        // the order used in the other failure handlers.
                        getView().showError(code, msg);
                        getView().finishRequest();
                    }

                    @Override
                    protected void onSuccess(BaseModel<Object> baseModel) throws Exception
                    {
                        getView().finishRequest();
                        // Refreshing is switched on only when the returned code is 0. Any other
                        // code on this path just ends the indicator.
                        if (baseModel.getCode() == 0)
                            getView().setRefreshing(true);
                    }
                });
    }
}
