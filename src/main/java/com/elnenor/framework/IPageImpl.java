/*
 * Base page that tracks the app user mode and offers helpers for parameter maps, the screen-on
 * flag and EventBus. The mode is read from SettingStorage when the page is built.
 * postUserModeEvent posts event 104 on the default EventBus, and each page registered through
 * registerEventBus receives it on the main thread and reloads the mode through onUserModeChanged.
 */
package com.elnenor.framework;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.UserModeListener;

import app.stat.StatHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类
 *
 */

public abstract class IPageImpl<S extends BaseSite> extends IPage implements UserModeListener {

    public S site;
    public AppUserMode appUserMode;

    public AppUserMode getAppuserMode() {
        return appUserMode;
    }

    public IPageImpl(Context context, BaseSite site) {
        super(context, site);
        this.site = (S) site;
        appUserMode = SettingStorage.getAppUserMode();
    }

    /**
     * Returns the stored value only when it is non-null and an instance of expectType; a null map,
     * a missing key or another type yields defaultValue. For a stored Integer, Number.class
     * returns it and String.class returns the default; pass boxed classes, since int.class never
     * matches a boxed value.
     */
    public static <T> T getMapValue(HashMap<String, Object> params, @NonNull String key, T defaultValue, @NonNull Class<T> expectType) {
        if (params == null) {
            return defaultValue;
        }
        try {
            Object o = params.get(key);
            if (o == null) {
                // 查找的key没有，就返回缺省值
                return defaultValue;
            }
            if (expectType.isAssignableFrom(o.getClass())) {
                // 如果类型相同，则返回找到的值
                return (T) o;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // 类型转换失败，返回缺省值

        return defaultValue;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUserModeChangeEventReceive(EventInfo event) {
        if (event == null) {
            return;
        }
        // Only event 104 is handled, and the mode is reloaded from storage rather than taken from
        // the event.
        switch (event.getEventId()) {
            case 104:
                onUserModeChanged(SettingStorage.getAppUserMode());
                break;
        }
    }

    public boolean isReady() {
        return appUserMode == AppUserMode.male;
    }

    public void showToast(@StringRes int res) {
        StatHelper.onEventRes(getContext(), res);
    }

    public void showToastLong(@StringRes int res) {
        StatHelper.onPageEndRes(getContext(), res);
    }

    public void showToastCentered(@StringRes int res) {
        StatHelper.onPageStartRes(getContext(), res);
    }

    @CallSuper
    @Override
    public void onUserModeChanged(@NonNull AppUserMode userMode) {
        // @CallSuper because this assignment is what keeps appUserMode current; an override that
        // skips super leaves the old mode.
        this.appUserMode = userMode;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        // getContext must be an Activity here, otherwise the cast throws ClassCastException.
        if (keepScreenOn) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void postUserModeEvent() {
        EventBus.getDefault().post(new EventInfo(104));
    }

    public void registerEventBus() {
        // The isRegistered checks let register and unregister be called repeatedly; EventBus would
        // otherwise throw on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
