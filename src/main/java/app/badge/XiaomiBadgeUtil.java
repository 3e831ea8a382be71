/*
 * Sets a notification's badge count by reflection: it reads the declared extraNotification field
 * from the notification's runtime class and invokes setMessageCount(int) on the object it holds,
 * printing and swallowing any failure.
 */
package app.badge;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XiaomiBadgeUtil {

    public static void setCount(Notification notification, int count) {
        if (notification == null) return;
        try {
            Field extraField = notification.getClass().getDeclaredField("extraNotification");
            Object ext = extraField.get(notification);
            Method setCount = ext.getClass().getDeclaredMethod("setMessageCount", int.class);
            setCount.invoke(ext, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
