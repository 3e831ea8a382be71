/*
 * Full-screen view that lets the user pick a nearby place. On construction it inflates its layout,
 * sets up the list through a composite adapter around one POI adapter, and requests the device
 * location. The location result starts a paged POI search within 5000 metres of the fix, and each
 * later pull-up on the list fetches the next page. All rows come from one shared list whose first
 * entry is a no-location placeholder. Tapping a row, or a result from the keyword-search overlay,
 * reports a location to the callback listener and finishes the hosting Activity.
 */
package com.elnenor.socialitylib.publish.addr;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

public class SearchNearPage extends RelativeLayout implements PoiSearch.OnPoiSearchListener {
    private RelativeLayout headerLayout;
    private RelativeLayout searchBar;
    private LinearLayout contentLayout;
    private TextView titleView;
    private PullupRefreshListview listView;
    /**
     * Wraps poiAdapter as its only child and is the adapter the list is given.
     */
    private CompositeAdapter adapter;
    private PoiAdapter poiAdapter;

    private FrameLayout searchButton;
    private TextView backButton;
    private double latitude;
    private double longitude;
    /**
     * Point set through setSelectedPoi. It is added as a row and used to mark rows with the check
     * icon.
     */
    private double markLatitude = 0.00;
    private double markLongitude = 0.00;
    private String selectedTitle = "";
    private String selectedSnippet = "";
    /**
     * When false, setSelectedPoi stores nothing and no selected-point row is added.
     */
    private boolean hasSelection = false;
    private LayoutInflater inflater;
    private LocationClient.OnLocationListener callBackListener;
    private SearchKeyWordPage keyWordPage;
    /**
     * When true, load-more requests and arriving search results are ignored.
     */
    private boolean stopped = false;
    /**
     * Pipe-separated POI category names used as the type filter of every query.
     */
    private String searchTypes = "地名地址信息|餐饮服务|生活服务|商务住宅";
    /**
     * City taken from the location fix, empty until the fix arrives. It is used both as the
     * query's city and as the title of the city row.
     */
    private String city = "";
    private PoiSearch poiSearch;
    /**
     * Page to request next. It starts at 1 and grows only after a non-empty page.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Stops a second search from starting while one is running. It is set before searchPoi and
     * cleared in onPoiSearched.
     */
    private boolean isLoading = false;
    /**
     * Backs PoiAdapter and the row clicks, so a list position equals an index in this list.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<>();

    public SearchNearPage(Context context) {
        super(context);
        // Placeholder at index 0, titled with the no-location string, present before any search.
        poiItems.add(new PoiItem("", null, getContext().getString(StringRes2.no_location), ""));
        // initView also starts the location request, so loading begins as soon as the page is
        // built.
        initView();
    }

    /**
     * Uses a fresh client on each call. On success the fix goes to onLocationResult. On failure a
     * toast is shown and load-more is turned off so the list stops asking.
     */
    private void requestLocation() {
        LocationClient locationClient = new LocationClient();
        locationClient.location(getContext(), new LocationClient.OnLocationListener() {
            @Override
            public boolean isPrivacyAgree() {
                // Lets the location client check the stored privacy consent.
                return FileUtils2.isPrivacyAgree();
            }

            @Override
            public void onComplete(LocationBean bean, int errorCode) {
                if (bean != null) {
                    onLocationResult(bean.getLongitude(), bean.getLatitude(), bean.getCity());
                } else {
                    Log.i("getLocation", "errorCode:" + errorCode);
                    ToastUtils.showToast(getContext(), getContext().getString(StringRes2.location_failed), Toast.LENGTH_SHORT);
                    listView.setHasMore(false);
                }
            }
        });
    }

    private void initView() {
        ViewUtils.initScreenInfo(getContext());
        inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then added with match-parent params so it fills this view.
        contentLayout = (LinearLayout) inflater.inflate(ResourceIds.search_near_page, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, lp);
        ButtonClickListener buttonClickListener = new ButtonClickListener();

        headerLayout = contentLayout.findViewById(IdRes2.search_near_header);
        titleView = contentLayout.findViewById(IdRes2.search_near_title);
        listView = contentLayout.findViewById(IdRes2.search_near_list);
        adapter = new CompositeAdapter();
        searchBar = contentLayout.findViewById(IdRes2.search_near_bar);
        poiAdapter = new PoiAdapter();
        // The POI adapter is the only child, so composite positions equal indexes in poiItems.
        adapter.addAdapter(poiAdapter);
        listView.setAdapter(adapter);

        backButton = contentLayout.findViewById(IdRes2.back_btn);
        backButton.setOnClickListener(buttonClickListener);
        searchButton = searchBar.findViewById(IdRes2.search_near_search_btn);
        searchButton.setOnClickListener(buttonClickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bound on i keeps poiItems.get from being called for any row beyond the
                // backing list.
                if (callBackListener == null || poiItems.size() <= 0 || i >= poiItems.size()) {
                    return;
                }
                // the first row is the option without a location
                if (i == 0) {
                    callBackListener.onComplete(null, -100);
                } else {
                    // Other rows are converted from their PoiItem, including the city and
                    // selected-point rows built in onPoiSearched.
                    LocationBean bean = LocationClient.poiItem2LocationBean(poiItems.get(i));
                    callBackListener.onComplete(bean, 0);
                }
                // Every handled tap finishes the Activity after the callback has run.
                closePage();
            }
        });

        requestLocation();

    }

    /**
     * Removes at most the first result titled like the selected point, so that point does not
     * appear twice next to its own row. The same list is changed and returned.
     */
    private ArrayList<PoiItem> removeSelected(ArrayList<PoiItem> arr) {
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).getTitle().equals(selectedTitle)) {
                arr.remove(i);
                break;
            }
        }
        return arr;
    }


    private void searchPoi() {
        // Passes the current privacy consent to the service before each query.
        LocationClient.updateServicePrivacy(getContext(), FileUtils2.isPrivacyAgree());
        try {
            // The keyword is empty, so only the category filter, the city and the bound set below
            // narrow the results.
            PoiSearch.Query query = new PoiSearch.Query("", searchTypes, city);
            query.setPageSize(pageSize);
            query.setPageNum(pageNum);
            query.requireSubPois(true);
            poiSearch = new PoiSearch(getContext(), query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        if (poiSearch != null) {
            // Limits results to a 5000-metre circle around the last fix. The listener is set again
            // on each new PoiSearch object.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000));
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Stores the fix and starts the first page unless a search is running. Only then does it
     * install the pull-up listener, so load-more cannot start before the coordinates and city are
     * known.
     */
    private void onLocationResult(double lng, double lat, String cityName) {
        longitude = lng;
        latitude = lat;
        city = cityName;

        if (!isLoading) {
            isLoading = true;
            searchPoi();
        }

        listView.setPullupRefreshListener(new PullupRefreshListview.RefreshListener() {
            @Override
            public void onLoadMore() {
                if (!isLoading && !stopped) {
                    isLoading = true;
                    searchPoi();
                    // Paired with endLoading in onPoiSearched.
                    listView.beginLoading();
                }
            }
        });
    }


    /**
     * Casts the context, so the page must be created with an Activity context.
     */
    public void closePage() {
        ((Activity) getContext()).finish();
    }

    /**
     * On the first non-empty page, rows are appended after the placeholder in this order: the
     * city, then the selected point if it differs from the city, then the results. pageNum
     * advances only on a non-empty page; an empty page ends the loading (each layout of the list
     * asks for more, so asking again would search, and redo the footer, for ever).
     * isLoading is cleared either way.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Results that arrive after stopping are dropped before any change to the list.
        if (stopped) return;
        listView.endLoading();

        if (result != null && result.getPois() != null && result.getPois().size() > 0) {
            // The city and selected-point rows are added only once, on page one, and only when the
            // fix gave a city name.
            if (pageNum == 1 && !TextUtils.isEmpty(city)) {
                PoiItem city_item = new PoiItem("190104", new LatLonPoint(latitude, longitude), city, "");
                poiItems.add(city_item);
                // Skipped when the selected point is the city itself, because the city row already
                // shows it.
                if (hasSelection && !city.equals(selectedTitle)) {
                    PoiItem mark_item = new PoiItem("", new LatLonPoint(markLatitude, markLongitude), selectedTitle, selectedSnippet);
                    poiItems.add(mark_item);
                }
            }

            poiItems.addAll(removeSelected(result.getPois()));
            pageNum++;

            // Only the composite is notified. poiAdapter reads poiItems directly, so it needs no
            // separate notice.
            adapter.notifyDataSetChanged();
        } else {
            listView.setHasMore(false);
        }
        isLoading = false;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * Reverses animateCollapse. One shared animation slides the header, list and search bar down
     * 96 scaled units into place over 300 ms, and the list is then given full height again.
     */
    void animateExpand() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -ViewUtils.scaleToScreenWidth(96), 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        headerLayout.startAnimation(translateAnimation);
        listView.startAnimation(translateAnimation);
        searchBar.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                listView.setLayoutParams(listParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fixes the list height at 1280 scaled units first, then slides the header, list and bar up 96
     * units over 300 ms. setFillAfter keeps them shifted while the keyword overlay is shown.
     */
    void animateCollapse() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        lp.height = ViewUtils.scaleToScreenWidth(1280);
        listView.setLayoutParams(lp);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -ViewUtils.scaleToScreenWidth(96));
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        listView.startAnimation(translateAnimation);
        headerLayout.startAnimation(translateAnimation);
        searchBar.startAnimation(translateAnimation);
    }


    /**
     * Receives the chosen location. A row gives a bean with code 0, the placeholder gives null
     * with code -100, and the keyword page passes its own result through.
     */
    public void setCallBackListener(LocationClient.OnLocationListener listener) {
        callBackListener = listener;
    }

    /**
     * When hasSelection is false, the earlier mark and texts are left untouched, and a null title
     * or snippet keeps its previous value. For the selected row to be added, this must run before
     * the first page arrives.
     */
    public void setSelectedPoi(double lat, double lng, String title, String snippet, boolean hasSelection) {
        this.hasSelection = hasSelection;
        if (!this.hasSelection) return;
        this.markLatitude = lat;
        this.markLongitude = lng;
        if (title != null) this.selectedTitle = title;
        if (snippet != null) selectedSnippet = snippet;

    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == IdRes2.back_btn) {
                closePage();
            } else if (id == IdRes2.search_near_search_btn) {
                // Creates a new keyword page on each tap, gives it the city from the fix (empty if
                // there is no fix yet), and adds it over this view.
                keyWordPage = new SearchKeyWordPage(getContext());
                keyWordPage.setCity(city);
                keyWordPage.setCallBackListener(new LocationClient.OnLocationListener() {
                    @Override
                    public boolean isPrivacyAgree() {
                        return FileUtils2.isPrivacyAgree();
                    }

                    @Override
                    public void onComplete(LocationBean bean, int errorCode) {
                        // A keyword result is passed through to the listener, and this page closes
                        // as well.
                        if (callBackListener != null) {
                            callBackListener.onComplete(bean, errorCode);
                        }
                        closePage();
                    }
                });
                keyWordPage.setPageCloseListener(new PageCloseListener() {
                    @Override
                    public void close(Object params) {
                        // Closing the overlay removes it and plays the expand animation to bring
                        // the list back.
                        removeView(keyWordPage);
                        ViewUtils.initScreenInfo(getContext());
                        animateExpand();
                    }
                });
                addView(keyWordPage);
                animateCollapse();

            }
        }
    }

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    class ViewHolder2 {
        TextView titleView;
        TextView snippetView;
        ImageView checkView;
    }

    class PoiAdapter extends BaseAdapter {
        /**
         * Holds the holder of the row being bound and is replaced on every getView call.
         */
        ViewHolder2 holder;

        @Override
        public int getCount() {
            return poiItems.size();
        }

        /**
         * Items and ids are not used here, because clicks read poiItems by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(ResourceIds.search_near_item, null);
                holder = new ViewHolder2();
                holder.titleView = view.findViewById(IdRes2.poi_title);
                holder.snippetView = view.findViewById(IdRes2.poi_snippet);
                holder.checkView = view.findViewById(IdRes2.poi_check);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }
            // The check icon shows on rows titled like the selected point.
            holder.titleView.setText(poiItems.get(i).getTitle());
            if (selectedTitle.equals(poiItems.get(i).getTitle())) {
                holder.checkView.setVisibility(VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }

            // When there is no selected title, the placeholder row is the one that gets checked.
            if (TextUtils.isEmpty(selectedTitle)) {
                if (getContext().getString(StringRes2.no_location).equals(poiItems.get(i).getTitle())) {
                    holder.checkView.setVisibility(VISIBLE);
                }
            }

            // A zero-length snippet hides the line. The placeholder and city rows are created with
            // empty snippets, so they hide it.
            if (poiItems.get(i).getSnippet().length() > 0) {
                holder.snippetView.setText(poiItems.get(i).getSnippet());
                holder.snippetView.setVisibility(VISIBLE);
            } else {
                holder.snippetView.setVisibility(GONE);
            }
            return view;
        }
    }
}
