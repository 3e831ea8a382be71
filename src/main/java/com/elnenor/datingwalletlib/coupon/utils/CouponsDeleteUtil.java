/*
 * Sends a coupon-delete request and reports the result to a listener. The single instance is
 * created lazily with double-checked locking on a volatile field. deleteCoupons posts the given
 * JSON to the delete URL, and on success, failure or a thrown IOException it calls the one
 * listener method that matches couponType. On success that call carries the response and a null
 * message; on failure it carries null and the error message. When HttpClient.getInstance() returns
 * null, nothing is sent and the listener is never called.
 */
package com.elnenor.datingwalletlib.coupon.utils;

import androidx.annotation.NonNull;

import com.elnenor.datingwalletlib.coupon.javabean.response.JBCouponsDelete;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import java.io.IOException;

import okhttp3.Call;

/**
 * 删除优惠券
 */
public class CouponsDeleteUtil {
    /**
     * volatile makes sure a thread that sees a non-null instance also sees it fully built, which
     * the unlocked first check in getInstance relies on.
     */
    private static volatile CouponsDeleteUtil instance;
    /**
     * Chooses only which listener method receives the result; it does not change the request that
     * is sent.
     */
    public enum CouponType{
        unused, used, expired
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static CouponsDeleteUtil getInstance(){
        if(instance == null){
            synchronized (CouponsDeleteUtil.class){
                if(instance == null){
                    instance = new CouponsDeleteUtil();
                }
            }
        }
        return instance;
    }

    public void deleteCoupons(@NonNull final CouponType couponType, @NonNull String jsonString, @NonNull final DeleteResultListener listener){
        Logger2.log("CouponsDeleteUtil", "deleteCoupons: url = " + ApiUrls.deleteCouponListInCashUrl);
        Logger2.log("CouponsDeleteUtil", "deleteCoupons: json = " + jsonString);
        // With no client, the method returns without a request and without any callback.
        if(HttpClient.getInstance()!=null){
            try {
                HttpClient.getInstance().postJson(ApiUrls.deleteCouponListInCashUrl, jsonString, new JsonCallback<JBCouponsDelete>() {
                    @Override
                    public void onSuccess(JBCouponsDelete jbCouponsDelete) {
                        // Any other couponType value reaches no branch, so no callback is made.
                        if(couponType == CouponType.unused){
                            if(listener!=null){
                                listener.onUnused(jbCouponsDelete, null);
                            }
                        }else if(couponType == CouponType.used){
                            if(listener!=null){
                                listener.onUsed(jbCouponsDelete, null);
                            }
                        }else if( couponType == CouponType.expired){
                            if(listener!=null){
                                listener.onExpired(jbCouponsDelete, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // getMessage() can be null, so the listener may receive null for both the
                        // response and the message.
                        notifyError(couponType, listener, e.getMessage());
                    }
                });
            } catch (IOException e) {
                // An IOException thrown by postJson itself is printed and passed to the listener
                // the same way as in onError.
                e.printStackTrace();
                notifyError(couponType, listener, e.getMessage());
            }
        }
    }

    /**
     * Follows the same dispatch as onSuccess but passes a null response, so a listener can tell
     * failure from success by the first argument.
     */
    private static void notifyError(CouponType couponType, DeleteResultListener listener, String errorMsg) {
        if(couponType == CouponType.unused){
            if(listener!=null){
                listener.onUnused(null, errorMsg);
            }
        }else if(couponType == CouponType.used){
            if(listener!=null){
                listener.onUsed(null, errorMsg);
            }
        }else if( couponType == CouponType.expired){
            if(listener!=null){
                listener.onExpired(null, errorMsg);
            }
        }
    }

    /**
     * For each deleteCoupons that sends a request, one of these is called, chosen by couponType.
     */
    public interface DeleteResultListener{
        void onUnused(JBCouponsDelete jbCouponsDelete, String errorMsg);
        void onUsed(JBCouponsDelete jbCouponsDelete, String errorMsg);
        void onExpired(JBCouponsDelete jbCouponsDelete, String errorMsg);
    }
}
