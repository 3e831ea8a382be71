/*
 * Shows one kind of points log, chosen by the subclass through logType, in a vertical list.
 * onBaseCreateView builds the list with an empty DetailIntegrationAdapterSticky, makes it the root
 * view and starts loadData. The success callback of loadData fills the adapter with the response's
 * data list.
 */
package com.elnenor.datingwalletlib.integration.displayfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.integration.WalletIntegrationActivity;
import com.elnenor.datingwalletlib.integration.WalletIntegrationBaseFragment;
import com.elnenor.datingwalletlib.integration.adapter.DetailIntegrationAdapterSticky;
import com.elnenor.datingwalletlib.integration.data.DetailIntegrationBean;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * One tab of the points page: the user's points log of one kind (0 all, 1 income, 2 spent,
 * 3 expired), newest first, in the sticky-header list.
 */
public abstract class WalletIntegrationListFragment extends WalletIntegrationBaseFragment {

    /**
     * Assigned in onBaseCreateView before loadData, the only caller of the request, so the
     * callback finds it set.
     */
    private DetailIntegrationAdapterSticky adapter;

    /** The kind of points log this tab shows. */
    protected abstract int logType();

    @Override
    protected void onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Starts with null data, so rows appear only after a successful request.
        adapter = new DetailIntegrationAdapterSticky(inflater.getContext(), null);
        recyclerView.setAdapter(adapter);
        setRootView(recyclerView);
        loadData();
    }

    private void loadData() {
        // The user id comes only from a WalletIntegrationActivity host; under any other activity
        // the request leaves the userId field out.
        String userId = getActivity() instanceof WalletIntegrationActivity ? ((WalletIntegrationActivity) getActivity()).getWalletUserId() : null;
        HashMap<String, String> params = new HashMap<>();
        if (userId != null) params.put("userId", userId);
        params.put("type", String.valueOf(logType()));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Signed last, over userId (when present), type and timestamp. Any new parameter must be
        // put before this line to be covered by the sign.
        params.put("sign", RequestSigner.sign(params));
        try {
            HttpClient.getInstance().postForm(ApiUrls.userCreditLogByDaysUrl, params, new JsonCallback<DetailIntegrationBean>() {
                @Override
                public void onSuccess(DetailIntegrationBean result) {
                    // isAdded skips a response that arrives after the fragment has left its
                    // activity. An absent data list also leaves the rows as they were.
                    if (result != null && result.getData() != null && isAdded()) {
                        adapter.setData(result.getData());
                    }
                }
    
                @Override
                public void onError(Call call, IOException e) {
                    // A failed request is only logged; the list keeps its rows, and no retry
                    // happens.
                    Logger2.e("WalletIntegrationList", "loadData: " + e);
                }
            });
        } catch (IOException e) {
            Logger2.e("WalletIntegrationListFragment", "request: " + e);
        }
    }
}
