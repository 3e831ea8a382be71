/*
 * Runs on the executor to request the next batch of recommended voices, then posts the result to
 * the main thread as a ResultTask. The request carries the user id, a location when one is stored,
 * and the art_id of the last queued voice. It resets AudioFloatManager.fetching at the end,
 * whether the call succeeded or threw.
 */
package com.elnenor.socialitylib.floatview;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.UserPrefs;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceListInfo;

import org.json.JSONObject;

import retrofit2.Call;

class FetchTask implements Runnable {
    final AudioFloatManager manager;
    final Context context;

    FetchTask(AudioFloatManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            String userId = UserPrefs.getUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("user_id", userId);
            }
            String longitude = UserPrefs.getLongitude(context);
            if (!TextUtils.isEmpty(longitude)) {
                jsonObject.put("longitude", longitude);
                // Latitude is sent only when a longitude is stored.
                jsonObject.put("latitude", UserPrefs.getLatitude(context));
            }
            int lastId = 0;
            // last_id is the art_id of the queue's tail, or 0 for an empty queue.
            if (AudioFloatManager.playlist != null && AudioFloatManager.playlist.size() > 0) {
                lastId = AudioFloatManager.playlist.get(AudioFloatManager.playlist.size() - 1).art_id;
            }
            jsonObject.put("last_id", lastId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<BaseModel<RecommandVoiceListInfo>> call = RetrofitClient.getInstance2(context).getApi()
                .getRecommendVoiceList(ApiConfig.sign(jsonObject));
        try {
            BaseModel<RecommandVoiceListInfo> result = call.execute().body();
            AudioFloatManager.mainHandler.post(new ResultTask(this, result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on the worker thread right after posting, so a new fetch can begin before the
        // posted ResultTask has run.
        AudioFloatManager.fetching = false;
    }
}
