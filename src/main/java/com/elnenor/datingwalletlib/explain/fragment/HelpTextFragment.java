/*
 * Lists help entries in a RecyclerView and opens a detail page for the one tapped.
 * onActivityCreated finds the views, shows a loading view and builds the list on an empty backing
 * list. It then requests the entries after a 300 ms delay when the network is up, or shows an
 * offline view with a retry. The result callback removes the loading view and hands the returned
 * list to the adapter, or shows an empty view on failure. A tapped row with a non-empty title and
 * code replaces this fragment with HelpTextDetialFragment, passing both in a Bundle.
 */
package com.elnenor.datingwalletlib.explain.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.explain.adapter.WalletHelpTextAdapter;
import com.elnenor.datingwalletlib.explain.customview.LineItemDividerDecoration;
import com.elnenor.datingwalletlib.explain.data.HelpTextData;
import com.elnenor.datingwalletlib.explain.data.HelpTextResultBean;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

import java.util.ArrayList;
import java.util.List;

public class HelpTextFragment extends HallBaseFragment implements View.OnClickListener, WalletHelpTextAdapter.OnItemClickListener, WalletManager.PageExitTouchListener {
    private View rootView;
    private WalletToolbar toolbar;
    private RecyclerView recyclerView;
    private WalletHelpTextAdapter adapter;
    private RelativeLayout contentLayout;
    private List<HelpTextResultBean.DataBean> helpTextList;

    /**
     * Needs recyclerView found first, so initViews calls it last; the adapter starts with an empty
     * list that loadHelpText later replaces.
     */
    private void initRecyclerView() {
        helpTextList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new LineItemDividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 1.0F, 0xffebebeb));
        adapter = new WalletHelpTextAdapter(helpTextList, getContext());
        recyclerView.setAdapter(adapter);
    }

    private void loadHelpText() {
        HelpTextData.getHelpTextData(new HelpTextData.OnHelpTextData() {
            @Override
            public void OnHelpText(HelpTextResultBean resultBean) {
                removeLoadingView(contentLayout);
                // Success needs a non-null bean, non-null data and a 200 code; a successful but
                // empty list is still passed to the adapter, so no empty view appears in that
                // case.
                if (resultBean != null && resultBean.getData() != null && resultBean.getCode() == 200) {
                    // The field is pointed at the returned list instead of filling the list the
                    // adapter was built with, so the new rows reach the adapter only through
                    // setData.
                    helpTextList = resultBean.getData();
                    if (adapter != null) {
                        adapter.setData(helpTextList);
                    }
                } else {
                    showEmptyView(contentLayout);
                }
            }
        });
    }

    private void openDetail(String title, String code) {
        Bundle bundle = new Bundle();
        // Empty values are left out of the Bundle, so the detail page would read null for them;
        // onItemClick already filters such rows out.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        if (!TextUtils.isEmpty(code)) {
            bundle.putString("code", code);
        }
        HelpTextDetialFragment detialFragment = new HelpTextDetialFragment();
        detialFragment.setArguments(bundle);
        // The new fragment takes fragmentContainer under the tag HelpTextDetialFragment, and 6661
        // is passed through to replaceFragment as is.
        replaceFragment(ViewIds.fragmentContainer, detialFragment, 6661, "HelpTextDetialFragment");
    }

    @Override
    public void onItemClick(String title, String code) {
        // Rows missing either value do nothing when tapped.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(code)) {
            openDetail(title, code);
        }
    }

    /**
     * From the list, exit leaves through finishWithAnimation, while the detail page only pops back.
     */
    @Override
    public void onPageExitTouch(boolean isExit) {
        Logger2.log("isExit", "HelpTextFragment    :    " + isExit);
        if (isExit) {
            finishWithAnimation();
        }
    }

    /**
     * On retry, only the loading view is shown again; the list, its divider and the adapter stay
     * as initViews built them.
     */
    protected void requestData() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            //延时300ms后请求数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHelpText();
                }
            }, 300L);
        } else {
            showNetOffView(contentLayout);
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    showLoadingView(contentLayout);
                    // bindListeners runs again on each retry, registering the toolbar, adapter
                    // click and WalletManager listeners once more.
                    requestData();
                    bindListeners();
                }
            });
        }

    }

    protected void bindListeners() {
        toolbar.setBackImageClick(this);
        // adapter must exist here, so bindListeners only works after initViews has run
        // initRecyclerView.
        adapter.setOnItemClickListener(this);
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    protected void initViews() {
        toolbar = rootView.findViewById(ViewIds.walletToolbar);
        // The title is fixed here rather than read from arguments as the detail page does.
        toolbar.setTitle("\u5e2e\u52a9\u8bf4\u660e");
        contentLayout = rootView.findViewById(ViewIds.helpContainer);
        recyclerView = rootView.findViewById(ViewIds.helpRecyclerView);
        // The loading view is shown before the list is built and stays until the result callback
        // removes it.
        showLoadingView(contentLayout);
        initRecyclerView();
    }

    /**
     * rootView comes from onCreateView, which runs before this. The retry click shows the loading
     * view again, then runs requestData and bindListeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        requestData();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.toolbarBack) {
            // Same outcome as a true exit signal in onPageExitTouch.
            finishWithAnimation();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.fragmentHelpText, container, false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }
}
