/*
 * Keeps one process-wide manager, created lazily with double-checked locking, that subscribes
 * itself to the default EventBus and handles posted events on the main thread. Callers obtain it
 * with getInstance and then call register once; until register runs, no events reach the handlers.
 * EventBus picks the handler by the posted object's type. BaseEvent subtypes go to the first
 * handler, which branches on instanceof. MHEventData goes to its own overload.
 */
package com.elnenor.hzbeautycommonlib.events;

import android.app.Application;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyLogin.BeautyLoginTjEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.BMSensorToji;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHEventData;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHSensorToji;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全局管理器
 */
public class EventBusManager {
    //=====================单例模块====================================

    private Application application;

    private EventBusManager(Application application) {
        this.application = application;
    }

    /**
     * volatile makes a thread that reads a non-null instance outside the lock see a fully
     * constructed object.
     */
    private static volatile EventBusManager instance;

    /**
     * Only the first call's application is stored; later calls return the existing instance and
     * ignore their argument.
     */
    public static EventBusManager getInstance(Application application) {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                if (instance == null) {
                    instance = new EventBusManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * 注册到默认的EventBus，已注册时不会重复注册
     */
    public void register() {
        // EventBus throws if the same subscriber registers twice, so the check makes repeated
        // register calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    //====================接收响应模块====================================




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        if (baseEvent instanceof BMSensorToji) {
            BMSensorToji sensorToji = (BMSensorToji) baseEvent;
            sensorToji.getDistinct_id();
            sensorToji.getProperties();
        } else if (baseEvent instanceof BeautyLoginTjEvent) {
            BeautyLoginTjEvent loginTjEvent = (BeautyLoginTjEvent) baseEvent;
            loginTjEvent.getDistinct_id();
            if (loginTjEvent.sensorAction == BeautyLoginTjEvent.SensorAction.LOGIN_ID) {

            } else if (loginTjEvent.sensorAction == BeautyLoginTjEvent.SensorAction.NORMAL) {
                loginTjEvent.getProperties();
            }
        } else if (baseEvent instanceof MHSensorToji) {
            MHSensorToji sensorToji = (MHSensorToji) baseEvent;
            sensorToji.getDistinct_id();
            sensorToji.getProperties();
        }
    }

    /**
     * This is a separate overload because EventBus dispatches by parameter type. MHEventData does
     * not extend BaseEvent here, so it arrives only at this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHEventData toji) {
        toji.getEventName();
        toji.getProperties();
    }

}
