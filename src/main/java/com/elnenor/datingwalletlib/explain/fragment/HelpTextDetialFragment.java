/*
 * Shows one help entry as HTML in a WebView, fetched by the code passed in its arguments.
 * onActivityCreated reads the title and code, finds the views and shows a loading view. It then
 * requests the detail after a 300 ms delay when the network is up, or shows an offline view whose
 * click rebuilds the views and retries. The result callback removes the loading view and either
 * loads the returned HTML or shows an empty view. The back button and a true exit signal from
 * WalletManager both pop this page off the back stack.
 */
package com.elnenor.datingwalletlib.explain.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.explain.data.HelpTextDetailData;
import com.elnenor.datingwalletlib.explain.data.HelpTextDetailResultBean;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

/**
 * 帮助详情页
 */
public class HelpTextDetialFragment extends HallBaseFragment implements View.OnClickListener, WalletManager.PageExitTouchListener {
    private View rootView;
    private WalletToolbar toolbar;
    private WebView webView;
    private RelativeLayout contentLayout;
    private String title;
    private String code;

    /**
     * The keys match those HelpTextFragment.openDetail writes, and a key it left out reads as null
     * here.
     */
    private void readArguments(Bundle bundle) {
        title = bundle.getString("title");
        code = bundle.getString("code");
    }

    private void loadDetail() {
        // Both values must be non-empty; otherwise no request is made, the toolbar title is not
        // set and the views stay as initViews left them.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(code)) {
            toolbar.setTitle(title);
            HelpTextDetailData.getHelpTextDetailData(code, new HelpTextDetailData.OnHelpTextDetailData() {
                @Override
                public void onHelpTextDetail(HelpTextDetailResultBean detailResultBean) {
                    removeLoadingView(contentLayout);
                    // Success needs a 200 code, a data object and a non-null entity; any other
                    // result, including a null bean, shows the empty view.
                    if (detailResultBean != null && detailResultBean.getData() != null && detailResultBean.getCode() == 200
                            && detailResultBean.getData().getEntity() != null) {
                        // The entity is loaded as an HTML string with no base URL and rendered as
                        // text/html in UTF-8.
                        webView.loadDataWithBaseURL(null, detailResultBean.getData().getEntity(), "text/html", "utf-8", null);
                    } else {
                        showEmptyView(contentLayout);
                    }
                }
            });
        }
    }

    @Override
    public void onPageExitTouch(boolean isExit) {
        Logger2.log("isExit", "HelpTextDetialFragment    :    " + isExit);
        if (isExit) {
            popBackStackSafely();
        }
    }

    protected void requestData() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            //延时300ms后请求数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDetail();
                }
            }, 300L);
        } else {
            showNetOffView(contentLayout);
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    // Unlike the list page, a retry here runs initViews again, finding the views
                    // afresh and showing the loading view, before requesting and rebinding.
                    initViews();
                    requestData();
                    bindListeners();
                }
            });
        }
    }

    protected void bindListeners() {
        // toolbar must already be set by initViews, so this has to run after it.
        toolbar.setBackImageClick(this);
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    protected void initViews() {
        toolbar = rootView.findViewById(ViewIds.walletToolbar);
        contentLayout = rootView.findViewById(ViewIds.helpDetailContainer);
        webView = rootView.findViewById(ViewIds.helpDetailWebView);
        showLoadingView(contentLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read first because loadDetail, reached through requestData, relies on
        // title and code.
        readArguments(getArguments());
        initViews();
        requestData();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.toolbarBack) {
            popBackStackSafely();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.fragmentHelpTextDetail, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }
}
