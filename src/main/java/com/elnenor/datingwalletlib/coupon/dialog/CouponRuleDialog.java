/*
 * A full-screen dialog that fetches the coupon rules text from the server and shows it under a
 * titled toolbar, whose back button closes the dialog. CouponLayoutManager switches state:
 * showChildFour when there is no network or the request reports an error, and showChildTwo once
 * the text has arrived. The POST to ApiUrls.couponAgreementUrl carries a map holding a timestamp
 * and a signature computed over it.
 */
package com.elnenor.datingwalletlib.coupon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.datingwalletlib.coupon.javabean.response.CouponRule;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class CouponRuleDialog extends Dialog
{
    private WalletToolbar toolbar;
    private CouponLayoutManager couponLayoutManager;
    private TextView ruleText;

    public CouponRuleDialog(Context context)
    {
        this(context, -1);
    }

    public CouponRuleDialog(Context context, int themeResId)
    {
        super(context, StyleIds.styleDialogFullscreen);
    }

    private void initViews()
    {
        toolbar = findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("规则说明");
        couponLayoutManager = findViewById(ViewIds.couponLayoutManager);
        ruleText = findViewById(ViewIds.ruleText);
        // The text is cleared before loading and stays empty unless a code 200 response with data
        // arrives.
        ruleText.setText("");

        toolbar.setBackImageClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // The rules are requested once, from onCreate by way of initViews.
        loadRule();
    }

    private void loadRule()
    {
        // Without a network, no request is made and the layout shows its fourth child.
        if (!NetworkUtils.isNetworkAvailable(getContext()))
        {
            couponLayoutManager.showChildFour();
            return;
        }

        HashMap<String, String> headerParams = new HashMap<>();
        // The signature is computed over a map that holds only the timestamp and is then added to
        // it. Adding "sign" before signing would change what is signed.
        headerParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = RequestSigner.sign(headerParams);
        headerParams.put("sign", sign);

        try
        {
            HttpClient.getInstance()
                    .post(ApiUrls.couponAgreementUrl
                            , headerParams
                            , new JsonCallback<CouponRule>()
                    {
                        @Override
                        public void onSuccess(CouponRule data)
                        {
                            if (data != null)
                            {
                                // Text is shown only for code 200 with non-null data. Any other
                                // response leaves the layout manager's current child
                                // in place.
                                if (data.getCode() == 200)
                                {
                                    if (data.getData() != null)
                                    {
                                        ruleText.setText(data.getData());
                                        couponLayoutManager.showChildTwo(null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e)
                        {
                            // A transport failure reported through the callback switches the
                            // layout to its fourth child, the same state as having no network.
                            couponLayoutManager.showChildFour();
                        }
                    });
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.ruleDialog);
        // 设置宽高
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is the display width in pixels, and height fills the parent.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        initViews();
    }
}
