// Stand-in for the AMap (Gaode) POI search SDK (com.amap.api): its searches answer from the platform's Geocoder, near a point or by a keyword.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * No search service of its own: a search around a point answers the page asked for of the places
 * that the platform's geocoder names there; a search without a point, of the places that it finds
 * by the keyword.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return keyword;
        }

        public void setCityLimit(boolean limit) {
        }

        public void requireSubPois(boolean require) {
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private OnPoiSearchListener listener;
    private final Context context;
    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        int count = Math.max(query.pageNum, 1) * query.pageSize;
        if (bound == null) { // a keyword search: the geocoder's listener form (its blocking form waits for a service)
            AMapLocationClient.geocoder(context).getFromLocationName(query.keyword, count, places -> new Handler(Looper.getMainLooper()).post(() -> answer(places)));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> answer(AMapLocationClient.addresses(context, bound.center.getLatitude(), bound.center.getLongitude(), count)));
    }

    /** Hands the listener the page asked for of these places, each a PoiItem. */
    private void answer(List<Address> places) {
        PoiResult result = new PoiResult();
        result.query = query;
        for (int i = (Math.max(query.pageNum, 1) - 1) * query.pageSize; i < places.size(); i++) {
            Address a = places.get(i);
            PoiItem item = new PoiItem(String.valueOf(i), a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : bound == null ? null : bound.center,
                    a.getFeatureName() == null ? "" : a.getFeatureName(), a.getAddressLine(0) == null ? "" : a.getAddressLine(0));
            item.setCityName(a.getLocality());
            item.setAdName(a.getSubLocality());
            result.getPois().add(item);
        }
        if (listener != null) listener.onPoiSearched(result, 1000);
    }
}
