/*
 * Typing in the single-line field runs an asynchronous POI keyword search limited to the city set
 * through setCity, and the answers fill a list whose adapter reads the shared results list. Each
 * text change starts a new query. onPoiSearched ignores any answer whose query string no longer
 * matches the trimmed text, so only the newest keyword is shown. Tapping a row turns that PoiItem
 * into a LocationBean with LocationClient.poiItem2LocationBean and hands it to the callback
 * listener. The city is read when each query is built, and the listeners are read when a tap
 * happens.
 */
package com.elnenor.socialitylib.publish.addr;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elnenor.maplib.LocationClient;

import java.util.ArrayList;

/**
 * Laid over SearchNearPage: searches places by the typed keyword in the current city and hands
 * the tapped one to the callback as a LocationBean; "Cancel" closes it (PageCloseListener).
 */
public class SearchKeyWordPage extends LinearLayout implements PoiSearch.OnPoiSearchListener {
    private final EditText keywordEdit;
    /**
     * Shared by the row click handler, the adapter and onPoiSearched; it is refilled on each
     * accepted answer and cleared for an empty keyword.
     */
    private final ArrayList<PoiItem> results = new ArrayList<>();
    private final ResultAdapter adapter = new ResultAdapter();
    /**
     * Passed as the city of every query; setCity turns null into "" so the query never receives
     * null.
     */
    private String city = "";
    private LocationClient.OnLocationListener callBackListener;
    private PageCloseListener pageCloseListener;

    public SearchKeyWordPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        // A clickable root consumes touches on blank areas of this full-screen page, so they do
        // not reach views beneath it.
        setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp converted to pixels for the screen density, e.g. 36 px at density 3.0; the same
        // value is reused for the cancel text's left gap.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        bar.setPadding(pad, pad, pad, pad);
        keywordEdit = new EditText(context);
        keywordEdit.setSingleLine(true);
        // Width 0 with weight 1 gives the field all the width the cancel text leaves free.
        bar.addView(keywordEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, 0, 0, 0);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null is passed, so the close listener receives no place from a cancel.
                if (pageCloseListener != null) pageCloseListener.close(null);
            }
        });
        bar.addView(cancel);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check keeps results.get from throwing if the list was cleared before
                // the ListView caught up; every pick is reported with code 0.
                if (callBackListener != null && position < results.size()) {
                    callBackListener.onComplete(LocationClient.poiItem2LocationBean(results.get(position)), 0);
                }
            }
        });
        // Height 0 with weight 1 lets the list fill everything below the bar.
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, each keystroke included, searches the trimmed text: "  cafe "
                // searches "cafe", and text of only spaces clears the list.
                search(s.toString().trim());
            }
        });
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public void setCallBackListener(LocationClient.OnLocationListener listener) {
        this.callBackListener = listener;
    }

    public void setPageCloseListener(PageCloseListener listener) {
        this.pageCloseListener = listener;
    }

    private void search(String keyword) {
        // An empty keyword clears the list at once without a query, so no stale rows stay visible.
        if (TextUtils.isEmpty(keyword)) {
            results.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        try {
            // An empty category leaves the search unrestricted by category.
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
            // Only the first page of up to 20 places is ever requested.
            query.setPageSize(20);
            query.setPageNum(1);
            // A new PoiSearch per keystroke means several queries can be in flight at once, which
            // is why onPoiSearched compares query strings.
            PoiSearch search = new PoiSearch(getContext(), query);
            search.setOnPoiSearchListener(this);
            search.searchPOIAsyn();
        } catch (AMapException e) {
            // A failure to build the query is only logged, and the list keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Example: the user types "caf" then "cafe"; if the answer for "caf" arrives late, its
        // query string does not equal "cafe" and it is dropped. A null result, or one without a
        // query, passes this check and empties the list.
        if (result != null && result.getQuery() != null && !TextUtils.equals(result.getQuery().getQueryString(), keywordEdit.getText().toString().trim())) return;
        results.clear();
        if (result != null && result.getPois() != null) results.addAll(result.getPois());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, which change whenever a new answer replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, so a recycled view is reused and otherwise a new one is
            // made.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            PoiItem item = results.get(position);
            // Example: title "Station", snippet "" shows "Station"; with snippet "Main St" it
            // shows both on two lines.
            view.setText(item.getSnippet() == null || item.getSnippet().isEmpty() ? item.getTitle() : item.getTitle() + "\n" + item.getSnippet());
            return view;
        }
    }
}
