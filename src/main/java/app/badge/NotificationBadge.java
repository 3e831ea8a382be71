/*
 * Routes notification badge counts to a vendor-specific strategy chosen once, when the class
 * loads, from the device's manufacturer string. Instances made by create only hold a Context and a
 * Notification. updateCount passes both, with the count, to the one static strategy. A device
 * matching none of the three listed manufacturers gets a strategy that ignores the count.
 */
package app.badge;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationBadge {

    interface BadgeStrategy {
        void applyCount(Context context, Notification notification, int count);
    }

    static class HuaweiBadge implements BadgeStrategy {
        @Override
        public void applyCount(Context context, Notification notification, int count) {
            HuaweiBadgeUtil.setCount(context, count);
        }
    }

    /**
     * Works on the notification rather than the context, so a null notification leaves the badge
     * untouched; its helper returns early on null.
     */
    static class XiaomiBadge implements BadgeStrategy {
        @Override
        public void applyCount(Context context, Notification notification, int count) {
            XiaomiBadgeUtil.setCount(notification, count);
        }
    }

    static class OppoBadge implements BadgeStrategy {
        @Override
        public void applyCount(Context context, Notification notification, int count) {
            OppoBadgeUtil.setCount(context, count);
        }
    }

    static class NoOpBadge implements BadgeStrategy {
        @Override
        public void applyCount(Context context, Notification notification, int count) {
            // no-op for unsupported devices
        }
    }

    private Context context;
    private Notification notification;
    /**
     * Static, so every instance shares one strategy, fixed for as long as the class stays loaded.
     */
    private static BadgeStrategy strategy;

    static {
        String manufacturer = Build.MANUFACTURER;
        // Matching ignores case and the first match wins; any other manufacturer falls through to
        // the no-op strategy.
        if (manufacturer.equalsIgnoreCase("Huawei")) {
            strategy = new HuaweiBadge();
        } else if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            strategy = new XiaomiBadge();
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            strategy = new OppoBadge();
        } else {
            strategy = new NoOpBadge();
        }
    }

    private NotificationBadge(Context ctx, Notification n) {
        this.context = ctx;
        this.notification = n;
    }

    public static NotificationBadge create(Context ctx, Notification n) {
        return new NotificationBadge(ctx, n);
    }

    public void updateCount(int count) {
        strategy.applyCount(context, notification, count);
    }
}
