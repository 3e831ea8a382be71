/*
 * Sends one material-centre GET per call of get on a new thread and reports the outcome to a
 * ReqListener through a handler on the main looper. get calls onPreRequest on the caller's thread
 * and then checks the network. It then builds the query from the action, the caller's params and
 * the three come_from settings of MaterialCenterApiConfiguration, and runs it on a shared
 * OkHttpClient. The body is checked twice, first the outer code through RespInfoWrapper.convert,
 * then the inner ret_code after Gson parses ret_data. Each path posts one outcome callback.
 */
package cn.garmevio.materialcenter.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.BackendConfig;

import cn.garmevio.materialcenter.api.entity.base.BaseRespInfo;
import cn.garmevio.materialcenter.api.entity.base.RespInfoWrapper;
import cn.garmevio.materialcenter.api.listener.ReqListener;

import com.elnenor.utils.NetworkUtils;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Requests of the material centre (template lists, article details): a GET of the resources
 * API ("r" = action, the params and come_from as query parameters) on the backend the setting
 * names; the answer's ret_data is parsed into the given class and handed to the listener on the
 * main thread.
 */
public final class ApiReq {
    /**
     * Posting through this handler moves every callback onto the main thread, whichever thread ran
     * get.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    /**
     * One client serves all requests, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private ApiReq() {
    }

    /**
     * The debug-data flag is read on every call, so a later Builder.build switches later requests
     * to the other address passed to BackendConfig.url.
     */
    public static String getUrl() {
        return BackendConfig.url(MaterialCenterApiConfiguration.getInstance().isDebugData()
                ? "http://test.example/beauty/app/api/app_source/biz/beta/api/public/index.php"
                : "http://prod.example/app_source/biz/prod/api/public/index.php");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void get(final Context context, final String action, final Map<String, String> params,
                           final ReqListener listener, final Class<? extends BaseRespInfo> clazz) {
        if (listener != null) {
            listener.onPreRequest();
        }
        // A null context skips the check and the request is sent anyway. With no network, only
        // networkInvalid is posted and no thread starts.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.networkInvalid();
                    }
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MaterialCenterApiConfiguration conf = MaterialCenterApiConfiguration.getInstance();
                    // The action always comes first as r. For action "list" and params {page=2},
                    // the query starts ?r=list&page=2.
                    StringBuilder url = new StringBuilder(getUrl()).append("?r=").append(URLEncoder.encode(action, "UTF-8"));
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            // A null value is sent as an empty string.
                            url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                        }
                    }
                    // The come_from triple goes after the caller's params, so a caller param of
                    // the same name appears twice. A null app version is sent empty, while a null
                    // app name or project name makes URLEncoder throw, which ends in onFailure.
                    url.append("&app_name=").append(URLEncoder.encode(conf.getAppName4ComeFrom(), "UTF-8"))
                            .append("&version=").append(URLEncoder.encode(conf.getAppVer4ComeFrom() == null ? "" : conf.getAppVer4ComeFrom(), "UTF-8"))
                            .append("&project_name=").append(URLEncoder.encode(conf.getPrjName4ComeFrom(), "UTF-8"));
                    Request request = new Request.Builder().url(url.toString()).get().build();
                    String body;
                    // The body is read in full before try-with-resources closes the response. A
                    // missing body leaves null, which convert turns into the bad-answer branch.
                    try (Response response = sClient.newCall(request).execute()) {
                        body = response.body() != null ? response.body().string() : null;
                    }
                    RespInfoWrapper wrapper = RespInfoWrapper.convert(body);
                    // This outer check runs before ret_data is parsed. Code 205 counts as success
                    // with no data, so onSuccess may receive null. An unparsable body reports code
                    // -1 with "bad answer".
                    if (wrapper == null || wrapper.getCode() != 200 || wrapper.getData() == null) {
                        final int code = wrapper != null ? wrapper.getCode() : -1;
                        final String msg = wrapper != null ? wrapper.getMessage() : "bad answer";
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    if (code == 205) {
                                        listener.onSuccess(null);
                                    } else {
                                        listener.onException(code, msg);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    JSONObject data = new JSONObject(wrapper.getData());
                    JSONObject retData = data.optJSONObject("ret_data");
                    // A missing ret_data parses as an empty object, so the listener still gets an
                    // instance of clazz with default fields.
                    final BaseRespInfo info = new Gson().fromJson(retData != null ? retData.toString() : "{}", clazz);
                    // ret_code, ret_msg and ret_notice are copied from data, beside ret_data, over
                    // whatever Gson set. An absent ret_code becomes -1 and is reported through
                    // onException.
                    info.setRetCode(data.optInt("ret_code", -1));
                    info.setRetMsg(data.optString("ret_msg", null));
                    info.setRetNotice(data.optString("ret_notice", null));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Only ret_code 0 counts as success. Any other value goes to
                                // onException with ret_msg.
                                if (info.getRetCode() == 0) {
                                    listener.onSuccess(info);
                                } else {
                                    listener.onException(info.getRetCode(), info.getRetMsg());
                                }
                            }
                        }
                    });
                } catch (final Throwable t) {
                    // Catching Throwable sends transport, JSON and encoding errors alike to
                    // onFailure, with a null Call because no retrofit call exists here.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(null, t);
                            }
                        }
                    });
                }
            }
        }, "material-req").start();
    }

    private static void post(Runnable r) {
        sMain.post(r);
    }
}
