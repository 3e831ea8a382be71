/*
 * Sends VIP order and subscription requests through the data manager and reports the results to a
 * VipOrderView. Each method builds a JSON object and adds auth params through ViewUtils. ApiConfig
 * then wraps it, as a multipart body for orders and as signed params for subscription info. The
 * call runs on the RxJava IO scheduler and is observed on the Android main thread, so the
 * ModelObserver callbacks can update the view directly.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Context;
import android.util.Log;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.pay.CreateOrderInfo;
import com.elnenor.socialitylib.bean.vip.VipSubscribeInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class VipOrderPresenter extends BaseVipOrderPresenter {
    public VipOrderPresenter(Context context) {
        super(context);
    }

    /**
     * Puts goods_id and pay_way before the auth params are added; for example, "12" and 2 become
     * goods_id "12" and pay_way 2. A JSONException is only printed, and the request is still sent
     * with whatever fields were already put.
     */
    public void createOrder(String goodsId, int payWayId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goods_id", goodsId);
            jsonObject.put("pay_way", payWayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager()
                .createOrder(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, getContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<CreateOrderInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<CreateOrderInfo> baseModel) throws Exception {
                        CreateOrderInfo orderInfo = baseModel.getData();
                        getView().onOrderCreated(orderInfo);
                    }

                    @Override
                    protected void onFailure(CreateOrderInfo orderInfo, int errorCode, String errorMsg) {
                        // Failure details go to the view unchanged, together with whatever order
                        // object the response held.
                        getView().onOrderFailed(orderInfo,errorCode,errorMsg);
                    }
                });
    }

    /**
     * The body starts empty, so only the auth params added by ViewUtils are signed and sent.
     */
    public void loadSubscribeInfo() {
        JSONObject jsonObject = new JSONObject();
        getDataManager()
                .getSubscribeInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VipSubscribeInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<VipSubscribeInfo> baseModel) throws Exception {
                        getView().onSubscribeInfoLoaded(baseModel.getData());
                    }

                    @Override
                    protected void onFailure(VipSubscribeInfo subscribeInfo, int errorCode, String errorMsg) {
                        // A failure is only logged; the view gets no callback.
                        Log.d("xh_tag", "onFailure: ");
                    }
                });
    }
}
