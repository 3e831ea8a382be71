/*
 * Wraps an external payment library behind a singleton that runs one payment at a time and reports
 * its outcome through one stored callback. pay stores the caller's callback, claims the paying
 * flag, maps the integer pay way to a library PayType, starts the payment and passes this object
 * to the library's query call. The library's callback methods onSuccess, cancel and onResult each
 * clear the flag and then forward a code: 0 for success, -1 for cancel, and -2 with a message for
 * other results. init builds the library options from the app's channel and a debug flag. release
 * drops the callback and clears the flag.
 */
package app.pay;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.beautypaylibrary.PayType;
import com.elnenor.beautypaylibrary.PayOptions;

import java.util.concurrent.atomic.AtomicBoolean;

public class PayManager implements com.elnenor.beautypaylibrary.callback.PayCallback {

    /**
     * Only one callback is kept, and every pay call overwrites it, even when a payment is already
     * running and the new call starts nothing.
     */
    private PayCallback callback;

    public interface PayCallback {
        /**
         * @param code {@code !0 -> fail}
         * @param msg  when fail, fail msg.
         */
        void onFinished(int code, @Nullable String msg);
    }

    /**
     * Declared volatile so the double-checked locking in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                // Second check inside the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps 1 to Alipay and 2 to WeChat. Any other value throws, which is how the non-null return
     * is kept.
     */
    @NonNull
    private static PayType toPayType(int payWay) {
        PayType type = null;
        switch (payWay) {
            case 1:
                type = PayType.ALIPAY;
                break;
            case 2:
                type = PayType.WEICAHT;
                break;
        }
        if (type == null) {
            throw new RuntimeException("the payWay is error.");
        }
        return type;
    }

    private void resetPaying() {
        paying.set(false);
    }

    /**
     * Set while a payment is in flight. compareAndSet in pay lets only one caller start a payment
     * until a result, a cancel or release clears it.
     */
    private AtomicBoolean paying = new AtomicBoolean(false);

    /**
     * Clears the in-progress flag and drops the stored callback.
     */
    public void release() {
        callback = null;
        resetPaying();
    }

    /**
     * 用户取消支付
     */
    @Override
    public void cancel() {
        resetPaying();
        if (callback != null) {
            callback.onFinished(-1, null);
        }
    }

    /**
     * The debug flag selects the library's test environment, and the channel is read from the
     * application.
     */
    public void init(Application context, boolean isDebug) {
        String channelId = FileUtils2.getChannel(context);
        new PayOptions.Builder()
                .setSourceApp("twenty_one")
                .setChannel(channelId)
                .setTestEnv(isDebug)
                .build();
    }

    public void pay(@NonNull Activity activity,
                    @NonNull String notifyUrl,
                    @NonNull String tradNo, @NonNull String productName, @NonNull String token,
                    int payWay,
                    @NonNull PayCallback callback
    ) {

        this.callback = callback;
        // When a payment is already running, the call does nothing beyond replacing the callback.
        if (paying.compareAndSet(false, true)) {
            // The flag is already set here; if payWay is not 1 or 2, the flag is cleared and the
            // exception is rethrown.
            PayType payType;
            try {
                payType = toPayType(payWay);
            } catch (RuntimeException e) {
                resetPaying();
                throw e;
            }
            com.elnenor.beautypaylibrary.PayManager.getInstance().startPay(
                    productName, notifyUrl, activity.getPackageName(), activity, token, tradNo, payType);
            if (payWay != 6) {
                // Passes this object, which implements the library's PayCallback, so the library's
                // result calls come back to the overrides in this class.
                com.elnenor.beautypaylibrary.PayManager.getInstance().queryPay(this, payType);
            }
        }
    }

    /**
     * Reports success (code 0) to the callback.
     */
    @Override
    public void onSuccess() {
        // The flag is cleared before the callback runs, so the callback can start a new payment
        // right away.
        resetPaying();
        if (callback != null) {
            callback.onFinished(0, null);
        }
    }

    /**
     * Maps the result code to a message and reports it with code -2.
     *
     * @param code    int pay code
     * @param payType form {@link PayType}
     */
    @Override
    public void onResult(int code, PayType payType) {
        // Example: Alipay code 6001 becomes the user-cancelled text. A WeChat code other than 0,
        // -1 or -2 gives null from weixinMessage and is sent as an empty string.
        String msg = null;
        if (payType == PayType.ALIPAY) {
            msg = alipayMessage(code);
        } else if (payType == PayType.WEICAHT) {
            msg = weixinMessage(code);
        }
        if (msg == null) {
            msg = "";
        }
        resetPaying();
        if (callback != null) {
            callback.onFinished(-2, msg);
        }
    }

    @NonNull
    private String alipayMessage(int code) {
        // Every code gets a message, because unlisted codes fall to the default generic error
        // text, so this never returns null.
        String msg;
        switch (code) {
            case 9000:
                msg = "订单支付成功";
                break;
            case 8000:
                msg = "正在处理中，支付结果未知";
                break;
            case 4000:
                msg = "订单支付失败";
                break;
            case 5000:
                msg = "重复请求";
                break;
            case 6001:
                msg = "用户中途取消";
                break;
            case 6002:
                msg = "网络连接出错";
                break;
            case 6004:
                msg = "支付结果未知";
                break;
            default:
                msg = "其他支付错误";
                break;
        }
        return msg;
    }

    @Nullable
    private String weixinMessage(int code) {
        // Returns null for any code other than 0, -1 and -2. onResult turns that null into an
        // empty string.
        String msg = null;
        switch (code) {
            case 0:
                msg = "成功";
                break;
            case -1:
                msg = "错误";
                break;
            case -2:
                msg = "用户取消";
                break;
        }
        return msg;
    }
}
