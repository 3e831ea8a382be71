/*
 * Builds the parameter object for a GET request that fetches competition data for a user, then
 * passes it with values from the app configuration to a shared request helper and returns that
 * helper's string result.
 */
package app.server.competition;

import android.content.Context;

import app.config.AppConfig;

import com.elnenor.utils.ServerJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动数据接口
 * 请求方式:
 *  get
 *
 */
public class CompetitionApi {
    /**
     * 参数：user_id、access_token、cmp_type、cmp_content_id
     */

    public static String fetchCompetitionData(Context context, String userId, String accessToken, String cmpType,String cmpContentId) {
        JSONObject json = new JSONObject();
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric userId, and
            // the JSONException handler below does not catch it.
            json.put("user_id", Integer.parseInt(userId));
            json.put("access_token", accessToken);
            json.put("cmp_type", cmpType);
            json.put("cmp_content_id", cmpContentId);
        } catch (JSONException e) {
            // A JSONException is only logged, so the request still goes out with whichever fields
            // were added before the failure.
            e.printStackTrace();
        }
        AppConfig appConfig = AppConfig.getInstance(context);
        // Three configured values (the report wap URL, version name and API URL) go to the helper
        // along with the parameters.
        return ServerJsonUtil.buildRequestDefault(ServerJsonUtil.HttpMethod.GET, appConfig.getReportWapUrl(), appConfig.getVersionName(), appConfig.getApiUrl(), json);
    }
}
