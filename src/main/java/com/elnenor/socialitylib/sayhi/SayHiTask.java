/*
 * Runs one say-hi request on SayHiManager's pool. It builds JSON with choice and type, adds auth
 * params, and sends a multipart body through a blocking Retrofit call. It then posts the result
 * code and data to the main thread as a SayHiResultRunnable.
 */
package com.elnenor.socialitylib.sayhi;

import android.content.Context;

import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

class SayHiTask implements Runnable {
    final String choice;
    final SayHiManager manager;
    final int type;
    final Context context;

    SayHiTask(SayHiManager manager, String choice, int type, Context context) {
        this.manager = manager;
        this.choice = choice;
        this.type = type;
        this.context = context;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            json.put("choice", choice);
            json.put("type", type);
            Call<BaseModel<SayHiInfo>> model = RetrofitClient.getInstance2(context)
                    .getApi().autoMatchCall(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(json, context)));
            Response<BaseModel<SayHiInfo>> response = model.execute();
            // After an auth error response the task stops and nothing is posted.
            if (ViewUtils.handleAuthError(response.code())) {
                return;
            }
            BaseModel<SayHiInfo> modelBack = response.body();

            // 数据非空校验
            if (modelBack == null || !(modelBack.getData() instanceof SayHiInfo)) {
                // A null body or data that is not a SayHiInfo ends the task silently, so a null
                // info never reaches handleResult from here.
                return;
            }
            // 结果解析是否正确
            int resultCode = modelBack.getCode();
            SayHiInfo info = modelBack.getData();

            // mainHandler becomes null after SayHiManager.reset, and the result is then dropped.
            if (context == null || manager.mainHandler == null) {
                return;
            }
          manager.mainHandler.post(new SayHiResultRunnable(this,resultCode, info));
        } catch (Exception e) {
            // Network and JSON failures are only printed, and the manager gets no result.
            e.printStackTrace();
        }
    }
}
