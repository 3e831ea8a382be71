/*
 * Runs the say-hi (greeting) flow through one lazily built singleton whose state is all static and
 * shared across instances. sayHi may first show a one-time limit dialog, then requestSayHi hands a
 * SayHiTask to a three-thread pool. The task posts its result back through mainHandler, so
 * handleResult runs on the main thread. handleResult stores the server's remainder and share
 * count, tells listeners about a match, and picks a route, dialog or toast by result code.
 * getInstance must run before any request, and reset tears everything down so that the next
 * getInstance rebuilds the pool, handler and listener list.
 */
package com.elnenor.socialitylib.sayhi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.stats.StatsReporter;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class SayHiManager {
    /**
     * Created in getInstance and shut down and nulled in reset; each sayHi request runs on one of
     * its three threads.
     */
    static ExecutorService executor;
    /**
     * Bound to the main looper; SayHiTask reads it to post results, and a null value after reset
     * makes the task drop its result.
     */
    static Handler mainHandler;
    private static volatile SayHiManager instance;
    /**
     * Set through setSayHiCount and passed to the first-time limit dialog in sayHi.
     */
    private static int sayHiCount;//打招呼上限数量
    private static boolean tipsShown;
    /**
     * Overwritten from each server result in handleResult and raised by one in
     * notifyRemainderChanged after a successful share.
     */
    private static int remainder;//打招呼剩余次数
    /**
     * Overwritten from each server result; in the VIP 16022 branch it decides between the share
     * dialog and the tips dialog.
     */
    private static int shareNum;//分享次数
    /**
     * Created in getInstance or addListener; reset clears it and sets it to null.
     */
    private static ArrayList<SayHiListener> listeners;

    private SayHiManager() {
    }

    /**
     * Collects the stats parameters from the nested user and choice info. Any exception, for
     * example from a missing nested object, is caught and printed, so a reporting failure does not
     * stop handleResult.
     */
    private void reportSayHi(Context context, SayHiInfo info) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("pair_goal", info.userInfo.intended_use);
            params.put("interested_sex", getSexLabel(info.choiceInfo.sexual));
            params.put("user_sex", getSexLabel(info.userInfo.sexual));
            params.put("sexual_orientation", getOrientationLabel(info.userInfo.sex_orientation, info.userInfo.sexual));

            StatsReporter.reportSayHi(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result code 0 reaches listeners, through onMatchResult; no other code is forwarded to
     * them.
     */
    private void notifyListeners(int resultCode, SayHiInfo info) {
        for (SayHiListener listener : listeners) {
            if (resultCode == 0) {
                listener.onMatchResult(info);
            }
        }
    }

    /**
     * 具体的网络交互
     *
     * @param context Context
     * @param choice  被打招呼的用户ID
     */
   private void requestSayHi(final Context context, final String choice, final int type) {
        executor.execute(new SayHiTask(this, choice, type, context));
    }

    /**
     * Double-checked locking: instance is volatile and assigned last inside the lock, so any
     * thread that sees it non-null also sees the pool, handler and list built before it.
     */
    public static SayHiManager getInstance() {
        if (instance == null) {
            synchronized (SayHiManager.class) {
                if (instance == null) {
                    executor = Executors.newFixedThreadPool(3);
                    mainHandler = new Handler(Looper.getMainLooper());
                    listeners = new ArrayList<>();
                    instance = new SayHiManager();
                }
            }
        }
        return instance;
    }

   /**
    * Runs on the main thread, posted by SayHiResultRunnable. The dialog branches cast context to
    * Activity, so context must be an Activity or the cast throws ClassCastException.
    */
   final  void handleResult(Context context, int resultCode, SayHiInfo info, String choice) {
        if (info != null) {
            // The counters update only when the server sent data; the branches below then test the
            // fresh values.
            remainder = info.remainder;
            shareNum = info.share_num;
        }
        notifyListeners(resultCode, info);
        // 解析结果
        if (resultCode == 0) {// success(匹配成功)
            reportSayHi(context, info);
            // The EventBus subscribers receive MATCH_SUCCESS carrying the is_friend value from the
            // result.
            EventBus.getDefault().post(new EventMessage(EventId.MATCH_SUCCESS, info.is_friend));
            // The route receives a Bundle with the greeted user_id (choice) and is_new=1, wrapped
            // under "key".
            Bundle expMap = new Bundle();
            expMap.putString("user_id", choice);
            expMap.putInt("is_new", 1);
            HashMap<String, Object> exp = new HashMap<>();
            exp.put("key", expMap);
            ActivityRouter.open(context, ActivityRoutes.routeKeySmallV, exp, 1);
        } else if (resultCode == 16022) {
            if (UserPrefs.isVip(context)) {
                // Reached only for VIP users. The share dialog appears only when the remainder is
                // used up and shares are left; with a positive remainder, neither dialog is shown.
                if (remainder <= 0 && shareNum > 0) {
                    DialogUtils.showSayHiDialog(context, ((Activity) context).getWindow().getDecorView(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The share screen launches 300 ms after the dialog button is
                                    // clicked, and it is posted on the main handler.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            StatHelper.onEventRes(context, StringRes2.statOpenShareForMatch);
                                            ShareForMatchActivity.launch(context);
                                        }
                                    }, 300);
                                }
                            });
                } else if (remainder <= 0 && shareNum <= 0) {
                    DialogUtils.showSayHiTipsDialog(context, ((Activity) context).getWindow().getDecorView());
                }
            } else {
                // Non-VIP users are sent to the VIP route with sort 4 and request code 0x1111; the
                // 16031 branch uses sort 5.
                HashMap<String, Object> exp = new HashMap<>();
                exp.put("sort", 4);
                ActivityRouter.openForResult(context, ActivityRoutes.routeKeyOpenVip, exp, 0x1111, -1);
            }
        } else if (resultCode == 16031) {
            if (UserPrefs.isVip(context)) {
                DialogUtils.showNoMatchUserTips(context, ((Activity) context).getWindow().getDecorView());
            } else {
                HashMap<String, Object> exp = new HashMap<>();
                exp.put("sort", 5);
                ActivityRouter.openForResult(context, ActivityRoutes.routeKeyOpenVip, exp, 0x1111, -1);
            }
        } else if (resultCode == 16009) {// 该用户打招呼时间间隔较短
            showCountdownDialog(context,info.extra.limit);
        } else {
            // Every other code, including unknown ones, ends in the same network toast.
            ToastUtils.showToast(context, "网络不佳，请检查网络状况", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Because instance is nulled, the next getInstance builds a new pool, handler and list.
     * shutdownNow interrupts running tasks, and a task that still finishes sees a null mainHandler
     * and posts nothing.
     */
    public static void reset() {
        remainder = 0;
        shareNum = 0;
        instance = null;

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * Safe to call before getInstance or after reset, since a null list simply returns.
     */
    public static void removeListener(SayHiListener listener) {
        if (listeners == null) {
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 展示倒计时 dialog
     *
     * @param context      Context
     * @param timeInSecond 倒计时读秒
     */
    private void showCountdownDialog(final Context context, final int timeInSecond) {
        // Splits the seconds for the dialog: 125 seconds gives minute 2 and second 5.
        final int minute = timeInSecond / 60;
        final int second = timeInSecond % 60;
        DialogUtils.showRelaxDialog(context, ((Activity)context).getWindow().getDecorView(),
                minute, second, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share screen opens 450 ms after the dialog button is clicked.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShareForMatchActivity.launch(context);
                            }
                        }, 450);
                    }
                });
    }

    /**
     * Adds each listener at most once; the list is created again if reset nulled it.
     */
    public void addListener(SayHiListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getSayHiCount(){
        return sayHiCount;
    }

    /**
     * 打招呼
     *
     * @param context Context
     * @param choice  被打招呼的用户ID
     */
    public void sayHi(final Context context, final String choice, final int type) {
        // The first time the help flag is missing, the flag is stored before the dialog, so the
        // dialog appears at most once. The request is then sent only if the user clicks in the
        // dialog; later calls send it directly.
        if (UserPrefs.isHelpNotShown(context, "sayHiFlag")) {
            UserPrefs.addHelpFlag(context, "sayHiFlag");
            ((DialogUtils) null).showLimitDialog(context, ((Activity) context).getWindow().getDecorView(),sayHiCount,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSayHi(context, choice, type);
                        }
                    });
        } else {
            requestSayHi(context, choice, type);
        }
    }

    /** The say-hi tips have been shown to the user. */
    public void markTipsShown() {
        tipsShown = true;
    }

    public void setSayHiCount(int sayHiCount) {
        this.sayHiCount = sayHiCount;
    }



    /**
     * Called from ShareForMatchActivity.onShareFinished. Each listener gets the remainder raised
     * by one, for example 0 becomes 1.
     */
    public void notifyRemainderChanged() {
        ++remainder;
        for(SayHiListener listener : listeners) {
            listener.onRemainderChanged(remainder);
        }
    }

    /**
     * The label is 同性恋 when the two values are equal (both 1 or both 2) and 异性恋 when one is 1 and
     * the other 2. Any other value of either argument keeps 未知.
     */
    private String getOrientationLabel(int sex_orientation, int sexual) {
        String label = "未知";
        switch (sex_orientation) {
            case 1:
                if (sexual == 1) {
                    label = "同性恋";
                } else if (sexual == 2) {
                    label = "异性恋";
                }
                break;
            case 2:
                if (sexual == 2) {
                    label = "同性恋";
                } else if (sexual == 1) {
                    label = "异性恋";
                }
                break;
        }

        return label;
    }

    /**
     * Maps 1 to 男 and 2 to 女; any other value gives 未知.
     */
    private String getSexLabel(int sexual) {
        String label = "未知";
        if (sexual == 1) {
            label = "男";
        } else if (sexual == 2) {
            label = "女";
        }
        return label;
    }
}
