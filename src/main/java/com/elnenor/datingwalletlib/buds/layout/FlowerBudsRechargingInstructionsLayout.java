/*
 * Shows recharge instructions: a toolbar and a page-state switcher that shows loading while a
 * background task fetches an HTML snippet, then swaps in a content view whose WebView renders it.
 * The request URL is the instructions endpoint plus a signed query string. The task parses the
 * JSON reply and hands data.entity back to the main thread, where success shows the page and
 * failure returns to showLoading(0). Toolbar back clicks go to the IndexCallback by view id.
 */
package com.elnenor.datingwalletlib.buds.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;

import com.elnenor.datingwalletlib.buds.customview.PageStatesSwitchLayout;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

public class FlowerBudsRechargingInstructionsLayout extends LinearLayout implements View.OnClickListener {

    private WalletToolbar toolbar;
    private WebView webView;
    private View contentView;
    private IndexCallback viewClickListener;
    private PageStatesSwitchLayout pageSwitcher;

    public FlowerBudsRechargingInstructionsLayout(@NonNull Context context) {
        this(context, null);
    }

    public FlowerBudsRechargingInstructionsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The header is inflated into this view before the switcher is added, so the toolbar exists
     * when init looks it up.
     */
    public FlowerBudsRechargingInstructionsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, ResourceIds2.rechargeInstructionsLayout, this);
        pageSwitcher = new PageStatesSwitchLayout(getContext());
        addView(pageSwitcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pageSwitcher.showAnimatedLoading();
        init();
    }

    /**
     * contentView is inflated before bindViews, which takes the WebView from it; it stays detached
     * until the fetch succeeds.
     */
    private void init() {
        contentView = LayoutInflater.from(getContext()).inflate(ResourceIds2.rechargeInstructionsContentLayout, this, false);
        bindViews();

        setupToolbar();
        loadOrShowError();
    }

    /**
     * Offline, it shows showLoading(0) and starts no task.
     */
    private void loadOrShowError() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            requestInstructions();
        } else {
            pageSwitcher.showLoading(0);
        }
    }

    private void setupToolbar() {
        toolbar.setBackImageClick(this);
    }

    private void bindViews() {
        toolbar = (WalletToolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle("充值说明");
        webView = (WebView) contentView.findViewById(ViewIds.webView);
    }

    /**
     * Signs timestamp, name and channel, then appends sign. The query follows HashMap iteration
     * order, which is unspecified, so the field order in the URL can vary.
     */
    private void requestInstructions() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("name", "android");
        paramsMap.put("channel", SwitchConfig.appName);
        String sign = RequestSigner.sign(paramsMap);
        paramsMap.put("sign", sign);
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        Set<String> paramsKeySet = paramsMap.keySet();
        for (String key : paramsKeySet) {
            String paramsValue = paramsMap.get(key);
            sb.append(key + "=" + paramsValue + "&");
        }
        String substringSb = sb.toString();
        // Drops the trailing ampersand, so "?a=1&b=2&" becomes "?a=1&b=2". The map always holds
        // four entries here, so there is always one to drop.
        substringSb = substringSb.substring(0, substringSb.length() - 1);
        String api = ApiUrls.socialInstructionsUrl + substringSb;
        Logger2.logError("FlowerBudsRechargingIns", "reqDataFromNet: " + api);
        new LoadInstructionsTask().execute(api);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (viewClickListener != null) {
            viewClickListener.onIndexChanged(id);
        }
    }
    /**
     * Runs the GET off the main thread and returns the HTML, or null, to onPostExecute on the main
     * thread.
     */
    private class LoadInstructionsTask extends AsyncTask<String, Integer, String> {

        public LoadInstructionsTask() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String api = strings[0];
            Request request = new Request.Builder().url(app.config.BackendConfig.url(api)).build();
            // try-with-resources closes the response on every path, including the early return
            // with the entity.
            try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = JSON.parseObject(response.body().string());
                        if (jsonObject != null) {
                            Integer code = jsonObject.getInteger("code");
                            // Only an HTTP success whose JSON code is 200 yields data. Any other
                            // reply, or an IOException, falls through to null.
                            if (code != null && code == 200) {
                                JSONObject dataJsonOb = jsonObject.getJSONObject("data");
                                return dataJsonOb != null ? dataJsonOb.getString("entity") : null;
                            }
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Null and empty text are treated alike: a toast, then the switcher goes back to its
            // showLoading(0) state.
            if(TextUtils.isEmpty(data)){
                Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                pageSwitcher.showLoading(0);
            }else {
                Logger2.logError("FlowerBudsRechargingIns", "onPostExecute: " + data);
                pageSwitcher.showContent(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Loads the snippet as UTF-8 HTML with a null base URL after the content view is
                // shown.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Receives the clicked view's id for each toolbar back click.
     */
    public void setIViewOnClickListener(IndexCallback callback) {
        this.viewClickListener = callback;
    }


}
