/*
 * Builds a scrolling white page with one padded dark-grey TextView. It then posts a signed request
 * that carries only a timestamp and fills the text from the response's data.content. Both steps
 * run in onBaseCreateView, so each new view sends a new request.
 */
package com.elnenor.datingwalletlib.integration.displayfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.integration.WalletIntegrationBaseFragment;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/** The points rules (text of data.content from the credit rule API); back returns to the points page. */
public class WalletIntegrationRuleFragment extends WalletIntegrationBaseFragment {

    /**
     * Assigned before the request starts, so the success callback can write to it.
     */
    private TextView ruleText;

    @Override
    protected void onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        ruleText = new TextView(inflater.getContext());
        // Gives 16 dp of padding, for example 48 px at density 3.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        ruleText.setPadding(pad, pad, pad, pad);
        ruleText.setTextColor(0xFF333333);
        // A ScrollView takes a single child, here the rule text.
        scrollView.addView(ruleText);
        setRootView(scrollView);
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The sign covers the timestamp alone.
        params.put("sign", RequestSigner.sign(params));
        try {
            HttpClient.getInstance().postForm(ApiUrls.creditRuleUrl, params, new JsonCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    // A missing or non-object data, or a data without content, leaves the text
                    // empty.
                    if (result != null && result.has("data") && result.get("data").isJsonObject()) {
                        JsonObject data = result.getAsJsonObject("data");
                        if (data.has("content")) ruleText.setText(data.get("content").getAsString());
                    }
                }
    
                @Override
                public void onError(Call call, IOException e) {
                    // Errors are only logged, and the page stays blank.
                    Logger2.e("WalletIntegrationRule", "load: " + e);
                }
            });
        } catch (IOException e) {
            Logger2.e("WalletIntegrationRuleFragment", "request: " + e);
        }
    }
}
