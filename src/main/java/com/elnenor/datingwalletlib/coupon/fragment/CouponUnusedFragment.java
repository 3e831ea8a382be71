/*
 * Shows the user's unused coupons and lets them redeem a coupon code. onCreate reads the arguments
 * written by newInstance, onCreateView inflates the layout, and onViewCreated finds the views,
 * installs the list's layout manager and decoration, wires the input listeners, starts couponList
 * empty and reports readiness to CouponEventManager. A caller then drives the CouponView methods:
 * showCoupons fills or empties the list, showLoading and hideLoading slide each row's check area
 * in or out, and setRefreshing selects or clears all rows. Redeeming posts a signed request, shows
 * a dialog, appends the coupon locally and then reloads the whole list, so setUserId must already
 * hold a numeric id.
 */
package com.elnenor.datingwalletlib.coupon.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.CouponLinearLayoutManager;
import com.elnenor.datingwalletlib.coupon.CouponRVItemDecoration;
import com.elnenor.datingwalletlib.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.datingwalletlib.coupon.RVAdapter.CouponRVAdapterUnused;
import com.elnenor.datingwalletlib.coupon.callback.CouponEventManager;
import com.elnenor.datingwalletlib.coupon.callback.CouponView;
import com.elnenor.datingwalletlib.coupon.dialog.CouponDialogCouponConvert;
import com.elnenor.datingwalletlib.coupon.javabean.request.JBCouponConvertJson;
import com.elnenor.datingwalletlib.coupon.javabean.request.JBCouponsJson;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCouponConvert;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCoupons;
import com.elnenor.datingwalletlib.coupon.views.CouponRecyclerView;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 未使用优惠券界面
 */
public class CouponUnusedFragment extends Fragment implements CouponView {
    /**
     * Read from the arguments in onCreate; no other shown code reads it.
     */
    private String title;
    /**
     * Read from the "someInt" argument in onCreate, defaulting to 0; no other shown code reads it.
     */
    private int someIndex;
    /**
     * Current rows for the adapter: replaced by showCoupons and by the reload after a redemption,
     * appended to by showConvertSuccess, and set to an empty list in onViewCreated.
     */
    private List<JBCoupons.DataBean.AvailableListBean> couponList;
    private CouponRecyclerView recyclerView;
    /**
     * A view found in the layout, not the RecyclerView's layout manager; it switches the page
     * between its list, empty and error states.
     */
    private CouponLayoutManager layoutManager;
    /**
     * Created in onViewCreated but only attached to recyclerView once data arrives, because each
     * data change calls setData and then setAdapter again.
     */
    private CouponRVAdapterUnused adapter;
    private View emptyView;
    private EditText searchEdit;
    private Button submitButton;
    private ImageView clearButton;
    private View rootView;
    /**
     * Sent in both request bodies and passed to the adapter with the data; it stays null until
     * setUserId is called.
     */
    private String userId;


    /**
     * The two argument keys written here must match the keys onCreate reads back.
     */
    public static CouponUnusedFragment newInstance(int someInt, String someTitle) {
        CouponUnusedFragment fragment = new CouponUnusedFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not built by newInstance, so this line needs the
        // fragment to come from that factory.
        someIndex = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
        
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View sContainerView = inflater.inflate(ResourceIds2.fragmentCouponUnused, container,false);

        rootView = sContainerView;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up on rootView, which onCreateView has already set by the time this
        // runs.
        layoutManager = rootView.findViewById(ViewIds.couponLayoutManager);
        recyclerView = rootView.findViewById(ViewIds.couponRecyclerView);

        CouponLinearLayoutManager couponLinearLayoutManager=new CouponLinearLayoutManager(getActivity());
        // The visibility loops in showLoading and hideLoading cast recyclerView's layout manager
        // to LinearLayoutManager, so the one installed here must be of that type.
        recyclerView.setLayoutManager(couponLinearLayoutManager);
        recyclerView.addItemDecoration(new CouponRVItemDecoration());

        adapter = new CouponRVAdapterUnused(this,layoutManager);

        // 空View
        emptyView = rootView.findViewById(ViewIds.emptyView);

        searchEdit = rootView.findViewById(ViewIds.couponCodeEdit);
        ThemeApplier.styleCursor(searchEdit);
        submitButton = rootView.findViewById(ViewIds.convertButton);
        ThemeApplier.styleButtonTone(submitButton);
        clearButton = rootView.findViewById(ViewIds.clearButton);

        // Must run after searchEdit, submitButton and clearButton are found, since it reads and
        // changes all three.
        bindListeners();

        // init 时 先写一个 空 的数据
        couponList=new ArrayList<>();

        // 通知 状态监听 页面已就绪
        if (CouponEventManager.getInstance()!=null && CouponEventManager.getInstance().getStateListener()!=null){
            // Both levels are null-checked, so a missing event manager or listener just skips the
            // notice.
            CouponEventManager.getInstance().getStateListener().onFirstStateChanged(true);
        }

    }

    // 初始化 事件
    private void bindListeners() {
        // Syncs the button and clear icon with the text already in the box before any edit fires
        // the watcher below.
        if (TextUtils.isEmpty(searchEdit.getText().toString())){
            submitButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }else{
            submitButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a truly empty string disables submit; "  " enables it, and submitConvert
                // then trims it and sends an empty couponCode.
                if(TextUtils.isEmpty(s.toString())){
                    CouponUnusedFragment.this.submitButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                }else{
                    CouponUnusedFragment.this.submitButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event is recorded before the request is built, so it fires whether
                // or not the redemption succeeds.
                EventTracker.track(TrackingKeys.level9Feature1Id);
                submitConvert();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit!=null){
                    // Setting empty text fires onTextChanged, which disables submit and hides this
                    // clear button.
                    searchEdit.setText("");
                }
            }
        });
    }

    @Override
    public void showCoupons(JBCoupons coupons) {
        // Each null level (response, data, list) and an empty list all lead to the same empty
        // state; only a non-empty list reaches the adapter.
        if (coupons!=null){
            if (coupons.getData() != null){
                if (coupons.getData().getAvailableList() != null){
                    // 刷新数据
                    couponList=coupons.getData().getAvailableList();

                    // couponList has already been replaced even when it is empty, so a later
                    // redemption appends to this new list.
                    if (couponList.size() == 0){
                        // 无数据
                        layoutManager.showEmptyState(CouponLayoutManager.CouponType.unused);
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        // 有数据
                        layoutManager.showChildTwo(CouponLayoutManager.CouponType.unused);
                        emptyView.setVisibility(View.GONE);
                        Log.i("CouponUnusedFragment", "initListData: "+couponList.size()+couponList.toString());
                        if (adapter!=null && recyclerView!=null){
                            adapter.setData(couponList,userId);
                            // Setting the adapter again after setData makes the list rebind every
                            // row from the new data.
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }else{
                    // 无数据
                    layoutManager.showEmptyState(CouponLayoutManager.CouponType.unused);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }else{
                // 无数据
                layoutManager.showEmptyState(CouponLayoutManager.CouponType.unused);
                emptyView.setVisibility(View.VISIBLE);
            }
        }else{
            // 无数据
            layoutManager.showEmptyState(CouponLayoutManager.CouponType.unused);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // Reveals the check area on visible rows by moving the child views directly. For example,
        // with a check area 60 wide and content 300 wide: check spans 0 to 60, content starts at
        // 60, and the right part starts at 360.
        if (recyclerView!=null) {
            // Swiping is turned off while the check area is shown; hideLoading turns it back on.
            recyclerView.swipeEnabled=false;
            // 标记为 编辑模式
            adapter.editMode=true;
            // 遍历 可见条目
            LinearLayoutManager uLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no items both positions are RecyclerView.NO_POSITION (-1), so the loop runs
            // once with -1, finds no holder and changes nothing.
            int first = uLayoutManager.findFirstVisibleItemPosition();
            int last = uLayoutManager.findLastVisibleItemPosition();

            // Only rows from first to last are moved; rows outside that range are not touched
            // here.
            for (int zIndex = first; zIndex <= last; zIndex++) {
                RecyclerView.ViewHolder zSV = recyclerView.findViewHolderForAdapterPosition(zIndex);

                if (zSV != null) {
                    if (zSV.itemView != null) {
                        View zCheckArea = zSV.itemView.findViewById(ViewIds.itemCheckArea);
                        View zContent = zSV.itemView.findViewById(ViewIds.itemContent);
                        View zRight = zSV.itemView.findViewById(ViewIds.itemRight);

                        // 露出 左侧 选择区域
                        zCheckArea.setLeft(0);
                        // Measured widths are used because the check area may be placed
                        // off-screen, where its current bounds would not give its real width.
                        zCheckArea.setRight(zCheckArea.getMeasuredWidth());
                        zContent.setLeft(zCheckArea.getMeasuredWidth());
                        zRight.setLeft(zCheckArea.getMeasuredWidth() + zContent.getMeasuredWidth());
                    }
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        // Reverses showLoading. With the same 60 and 300 widths: check spans -60 to 0, content
        // starts at 0, and the right part starts at 300.
        if (recyclerView!=null) {
            recyclerView.swipeEnabled=true;
            // 标记为 非 编辑模式
            adapter.editMode=false;

            // 遍历 可见条目
            LinearLayoutManager uLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = uLayoutManager.findFirstVisibleItemPosition();
            int last = uLayoutManager.findLastVisibleItemPosition();

            for (int zIndex = first; zIndex <= last; zIndex++) {
                RecyclerView.ViewHolder zSV = recyclerView.findViewHolderForAdapterPosition(zIndex);

                if (zSV != null) {
                    if (zSV.itemView != null) {
                        View zCheckArea = zSV.itemView.findViewById(ViewIds.itemCheckArea);
                        View zContent = zSV.itemView.findViewById(ViewIds.itemContent);
                        View zRight = zSV.itemView.findViewById(ViewIds.itemRight);

                        // 隐藏 左侧 选择区域
                        zCheckArea.setLeft(-zCheckArea.getMeasuredWidth());
                        // The check area ends at 0, so its whole measured width sits left of the
                        // row and out of view.
                        zCheckArea.setRight(0);
                        zContent.setLeft(0);
                        zRight.setLeft(zContent.getMeasuredWidth());
                    }
                }
            }

        }
    }

    /**
     * Always puts the adapter in edit mode first; true then selects every coupon and false clears
     * every selection.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        // 修改 适配器 数据（全选优惠卷）
        adapter.editMode=true;
        if (refreshing){
            // 全选
            adapter.selectAll(true);
        }else{
            // 全不选
            adapter.selectAll(false);
        }
    }

    @Override
    public void showEmptyView() {
        // Switches the state view to its list child.
        layoutManager.showListView();
    }

    /**
     * 网络状态异常时 显示对应状态
     */
    @Override
    public void showNoMore() {
        // Looks the state view up again if it is not set yet; rootView must already exist for this
        // lookup.
        if (layoutManager==null){
            layoutManager = rootView.findViewById(ViewIds.couponLayoutManager);
        }
        if (layoutManager!=null){
            // Shows the fourth child, the network-error state in the method comment.
            layoutManager.showChildFour();
        }else{
            Logger2.debug("CouponUnusedFragment", "networkStatusBad: couponLayoutManager 是 null");
        }
    }

    @Override
    public void showError() {
        // Delegates to the adapter to leave edit mode.
        adapter.finishEditing();
    }

    /**
     * Must be called with a decimal id before a redemption succeeds, since showConvertSuccess
     * parses it with Long.valueOf.
     */
    public void setUserId(String userId){
        this.userId=userId;
    }

    // 领取优惠券
    private void submitConvert() {

        // 检查 搜索框中 的文字
        String zText = searchEdit.getText().toString().trim();

        // 下面进行 网络请求 把 这个 码 指定 给 服务器
        HashMap<String, String> map = new HashMap<>();
        // One timestamp string goes into both the signed map and the request bean, so the
        // signature covers the exact values sent.
        String timestamp=String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("userId", userId);
        map.put("appChannel", WalletTheme.skinName);
        map.put("couponCode", zText);
        // Signs timestamp, userId, appChannel and couponCode; the bean below carries the same four
        // values plus this signature.
        String signature = RequestSigner.sign(map);

        JBCouponConvertJson sJBCouponConvertJson=new JBCouponConvertJson(timestamp,userId,WalletTheme.skinName,zText,signature);
        Gson gson=new Gson();
        String convertJson = gson.toJson(sJBCouponConvertJson);
        Logger2.debug("CouponUnusedFragment", "onClick: convertJson = "+convertJson);

        // If there is no HttpClient instance nothing is sent and the user gets no message.
        if(HttpClient.getInstance()!=null) {
            try {
                HttpClient.getInstance().post(ApiUrls.receiveCouponUrl, convertJson, new JsonCallback<JBCouponConvert>() {
                    @Override
                    public void onSuccess(JBCouponConvert result) {
                        if (result!=null){
                            // Only 200 with non-null data counts as success; the listed error
                            // codes each show a toast, and any other code is ignored with no
                            // message.
                            switch (result.getCode()){
                                case 200:
                                    // 成功
                                    if (result.getData()!=null){
                                        JBCouponConvert.DataBean.CouponVOBean couponVO = result.getData().getCouponVO();
                                        showConvertSuccess(couponVO);

                                        // 清空 输入内容
                                        searchEdit.setText("");
                                    }
                                    break;
                                case 149017:
                                    // 优惠码错误
                                    ToastHelper.showToast(getContext(), "输入的优惠码错误");
                                    break;
                                case 149018:
                                    // 优惠码已被使用
                                    ToastHelper.showToast(getContext(), "该优惠码已被使用");
                                    break;
                                case 149021:
                                    // 已兑换该优惠券
                                    ToastHelper.showToast(getContext(), "您已兑换此优惠券");
                                    break;
                                case 149022:
                                case 149023:
                                    // 优惠券无效
                                    ToastHelper.showToast(getContext(), "该优惠码已失效");
                                    break;
                                case 149024:
                                    // 到达兑换上限
                                    ToastHelper.showToast(getContext(), "您已到达本优惠券最大可兑换次数\n试试其他优惠券吧");
                                    break;
                            }


                        }else{
                            ToastHelper.showToast(getContext(), "抱歉，优惠券兑换失败");
                            Logger2.debug("CouponUnusedFragment", "onSuccess: 优惠码兑换失败 因为 result 未被 实例化");
                        }
                    }

                    @Override
                    public void onError(Call request, IOException e) {
                        // Both network failures and failed parsing land here, with the same toast
                        // as a null result.
                        ToastHelper.showToast(getContext(), "抱歉，优惠券兑换失败");
                        Log.d("CouponUnusedFragment", "onError: 优惠码兑换失败 是 因为 走了 onerror ， 可能是  json 解析异常导致的");
                    }
                });
            }catch (Exception e){
                // Exceptions thrown while sending are printed only; the user sees no toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * 优惠码兑换成功 做什么
     * @param couponVO
     * 把返回的实体类 插入到本地数据
     */
    private void showConvertSuccess(JBCouponConvert.DataBean.CouponVOBean couponVO) {
        // 弹窗显示
        if (couponVO!=null) {
            // 显示 兑换 成功 的 弹窗
            CouponDialogCouponConvert sCouponDialogCouponConvert = new CouponDialogCouponConvert(getActivity());
            // The type is set before show so the dialog opens in its success layout.
            sCouponDialogCouponConvert.setConvertType(CouponDialogCouponConvert.ECouponConvertType.success);
            sCouponDialogCouponConvert.setCouponVO(couponVO);
            sCouponDialogCouponConvert.show();
            // The blur is applied after show, using the activity's decor view as the background
            // source.
            sCouponDialogCouponConvert.setBlurBackground(getActivity().getWindow().getDecorView(), getActivity());

            // 把数据添加到 当前列表 之中
            Gson zGson = new Gson();
            // Turns the redeemed coupon into a list row by a JSON round trip: Gson copies fields
            // whose names match the row class, ignores the rest, and leaves unmatched row fields
            // at their defaults.
            String s = zGson.toJson(couponVO);
            Logger2.debug("CouponUnusedFragment", "onSuccess: json = "+s);
            JBCoupons.DataBean.AvailableListBean sAvailableListBean = zGson.fromJson(s, JBCoupons.DataBean.AvailableListBean.class);
            if (couponList!=null) {
                // Appending here makes the new coupon visible right away, before the reload below
                // returns.
                couponList.add(sAvailableListBean);
                layoutManager.showChildTwo(CouponLayoutManager.CouponType.unused);
                // 再把  添加好的 列表  交给  适配器
                if (adapter!=null && recyclerView!=null) {
                    adapter.setData(couponList, userId);
                    recyclerView.setAdapter(adapter);
                    if (CouponEventManager.getInstance()!=null && CouponEventManager.getInstance().selectionListener!=null){
                        // Reports the local row count for now; the reload replaces it with the
                        // server's availableNum.
                        CouponEventManager.getInstance().selectionListener.onFirstSelected(couponList.size());
                    }
                }
            }

            // 这里再执行一次 我们的 网络请求，把 界面数据 刷新
            HashMap<String, String> map = new HashMap<>();
            // The reload signs only timestamp, userId and appChannel, the fields this request
            // sends.
            long longTimestamp = System.currentTimeMillis();
            map.put("timestamp", String.valueOf(longTimestamp));
            map.put("userId", userId);
            map.put("appChannel", WalletTheme.skinName);
            // 生成签名
            String zSignature = RequestSigner.sign(map);
            // Long.valueOf throws NumberFormatException for a null or non-numeric userId, here
            // before the reload is sent.
            JBCouponsJson sJBCouponsJson = new JBCouponsJson(zSignature, String.valueOf(longTimestamp), WalletTheme.skinName,Long.valueOf(userId).longValue());

            // The bean is serialized with fastjson, while the redeem request used Gson.
            String jsonString = JSON.toJSONString(sJBCouponsJson);
            Logger2.debug("CouponUnusedFragment", "initMyData: jsonString = " +jsonString);
            Logger2.debug("CouponUnusedFragment", "initMyData: url = " +ApiUrls.findCouponListInCashUrl);

            if(HttpClient.getInstance()!=null) {
                try {
                    HttpClient.getInstance().post(ApiUrls.findCouponListInCashUrl, jsonString, new JsonCallback<JBCoupons>() {
                        @Override
                        public void onSuccess(JBCoupons result) {
                            if (result!=null){
                                // Checks isSuccess rather than a numeric code; any other outcome
                                // leaves the locally appended list in place.
                                if (result.isSuccess()){
                                    JBCoupons.DataBean data = result.getData();
                                    if (data!=null){
                                        int sAvailableNum = data.getAvailableNum();
                                        // 设置 优惠券 数量
                                        if (CouponEventManager.getInstance()!=null && CouponEventManager.getInstance().selectionListener!=null){
                                            CouponEventManager.getInstance().selectionListener.onFirstSelected(sAvailableNum);
                                        }

                                        // If availableList is null the count is still updated but
                                        // the rows are not replaced.
                                        List<JBCoupons.DataBean.AvailableListBean> availableList = data.getAvailableList();
                                        if (availableList!=null){
                                            // 刷新数据
                                            couponList=availableList;
                                            adapter.setData(couponList,userId);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call request, IOException e) {
                            // A failed reload is only logged; the list keeps the locally appended
                            // coupon.
                            Logger2.debug("CouponUnusedFragment", "onError: 兑换优惠券  刷新整个页面的数据失败啦 ");
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


        }else{
            // Reached when the response had data but no coupon inside it.
            ToastHelper.showToast(getContext(), "抱歉，优惠券兑换失败");
            Logger2.debug("CouponUnusedFragment", "onCouponConvertSuccess: 优惠券兑换失败 是 因为 后台没返回 对应的 优惠券实例");
        }
    }
}
