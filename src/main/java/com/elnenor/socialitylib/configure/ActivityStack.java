/*
 * Keeps one shared static list of Activity instances, filled by push and emptied by remove, and
 * answers finish and liveness queries over it. Lookups by class use exact getClass() equality, so
 * a subclass of the given class never matches. The isActive checks also require the matching
 * activity to be a BaseActivity that is not paused, while isAliveOfClass only requires it to be
 * neither finishing nor destroyed.
 */
package com.elnenor.socialitylib.configure;

import android.app.Activity;
import android.content.Context;

import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.socialcenter.SocialCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈
 */

public class ActivityStack
{
    //所有的Activity
    public static List<Activity> activities = new ArrayList<Activity>();

    //压入
    public static void push(Activity a) {
        activities.add(a);
    }

    //移除
    public static void remove(Activity a) {
        activities.remove(a);
    }

    // 关闭除AppointmentActivity和SocialCenterActivity以外的页面
    public static void finishExceptMainScreens() {
        // Only calls finish(); this loop does not take any entry out of the list.
        for (Activity a : activities) {
            if(!a.isFinishing() && !(a instanceof AppointmentActivity) && !(a instanceof SocialCenterActivity)) {
                a.finish();
            }
        }
    }

    //关闭指定类型的所有Activity
    public static void finishActivitiesOf(Class cls) {
        try {
            // Matches are gathered first and removed after the loop, because removing from the
            // list inside the for-each would make its iterator throw
            // ConcurrentModificationException.
            List<Activity> tempList = new ArrayList<>();
            for(Activity a : activities) {
                if(a.getClass() == cls && !a.isFinishing() && !a.isDestroyed()) {
                    tempList.add(a);
                    a.finish();
                }
            }
            activities.removeAll(tempList);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //关闭全部Activities
    public static void finishAll() {
        // Like finishExceptMainScreens, this leaves every entry in the list.
        for(Activity a : activities) {
            if(!a.isFinishing()) {
                a.finish();
            }
        }
    }

    //判断Context是否仍为被栈引用且处于活动状态的Activity
    public static boolean isActiveActivity(Context context) {
        try {
            if(!(context instanceof Activity)) {
                return false;
            }
            for(Activity a : activities) {
                if(a == context && !a.isFinishing() && !a.isDestroyed()) {
                    // A matching activity that is not a BaseActivity makes this cast throw, and
                    // the catch below then makes the method return false.
                    if(((BaseActivity)a).isPaused()) {
                        continue;
                    }
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //判断指定类型的某个Activity是否仍为活动状态，即onResume()和onPause()中间的状态
    public static boolean isActiveOfClass(Class cls) {
        try {
            for(Activity a : activities) {
                if(a.getClass() == cls && !a.isFinishing() && !a.isDestroyed()) {
                    if(((BaseActivity)a).isPaused()) {
                        continue;
                    }
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //判断指定类型的某个Activity是否存活
    public static boolean isAliveOfClass(Class cls) {
        // Unlike isActiveOfClass, the paused state is ignored here, so a paused activity that is
        // not finishing still counts as alive.
        for(Activity a : activities) {
            if(a.getClass() == cls && !a.isFinishing() && !a.isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
