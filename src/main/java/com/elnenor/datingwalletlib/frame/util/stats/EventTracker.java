/*
 * Every method only writes one Log.d line under the tag WalletEvent. The id forms log the word
 * event with the id and an optional name or map. The four-argument page and fragment forms log the
 * word page with action, name and property.
 */
package com.elnenor.datingwalletlib.frame.util.stats;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The wallet's behaviour statistics (page ids and click ids from TrackingKeys). No analytics
 * SDK runs here, so each event is only written to the log.
 */
public class EventTracker {

    private static final String TAG = "WalletEvent";

    public static void trackEvent(String id) {
        Log.d(TAG, "event " + id);
    }

    public static void trackEvent(String id, String name) {
        Log.d(TAG, "event " + id + " " + name);
    }

    public static void trackEvent(String id, Map<String, Object> params) {
        // The map prints through its toString, so entry order follows the map's own order.
        Log.d(TAG, "event " + id + " " + params);
    }

    public static void trackEventWithParams(String id, Map<String, Object> params) {
        trackEvent(id, params);
    }

    public static void trackSensorEvent(String id, String name) {
        trackEvent(id, name);
    }

    public static void onEvent(String id) {
        trackEvent(id);
    }

    public static void track(String id) {
        trackEvent(id);
    }

    /**
     * Arguments are swapped: the element is logged as the id and the page as the name.
     */
    public static void track(String page, String element) {
        trackEvent(element, page);
    }

    public static void trackClick(String id) {
        trackEvent(id);
    }

    public static void trackAppear(String id) {
        trackEvent(id);
    }

    public static void trackPage(String id) {
        trackEvent(id);
    }

    /**
     * Likewise logs the id first and the key second.
     */
    public static void trackPage(String key, String id) {
        trackEvent(id, key);
    }

    public static void trackPageShow(String id) {
        trackEvent(id);
    }

    public static void trackPageStart(String id) {
        trackEvent(id);
    }

    public static void trackPageView(String id) {
        trackEvent(id);
    }

    public static void onPageStart(String id) {
        trackEvent(id);
    }

    /**
     * context is never used, so a null context is accepted.
     */
    public static void trackPage(Object action, String name, Context context, Object property) {
        Log.d(TAG, "page " + action + " " + name + " " + property);
    }

    public static void trackFragment(Object action, String name, Context context, Object property) {
        trackPage(action, name, context, property);
    }
}
