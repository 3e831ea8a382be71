/*
 * Shows a title bar with a back control, a list of countries loaded from a string array and sorted
 * once in the constructor, and a letter side bar that scrolls the list. A tap on a row goes
 * through nameOf to choose, and the back control goes to onBack. Both report to the listener if
 * one is set, and otherwise to the site when it is a ChooseCountryAreaCodeSite. The listener and
 * the list are shared by the click paths, and release clears both.
 */
package com.elnenor.account;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.framework.BaseSite;

import com.elnenor.account.sites.ChooseCountryAreaCodeSite;
import com.elnenor.account.util.NameComparator;
import com.elnenor.account.util.SideBar;
import com.elnenor.account.util.SortEntry;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.sociality.login.ChooseCountryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Country / area code picker. Opened as a page through ChooseCountryAreaCodeSite (the choice goes
 * back as "key_country_code" and "key_country_name"), or laid over the login and bind-phone pages
 * as a view, which then get the choice through CountryAreaCodeListener (a null area code when
 * the user backs out).
 */
public class ChooseCountryAreaCodePage extends IPageImpl<BaseSite> {

    /**
     * Called both for a choice and for backing out, so implementations must treat a null areaCode
     * as a cancel rather than as a country.
     */
    public interface CountryAreaCodeListener {
        void onCountrySelected(String countryName, String areaCode);
    }

    /**
     * Filled and sorted once in the constructor; the adapter and nameOf read this same list
     * object.
     */
    private final ArrayList<SortEntry> countries = new ArrayList<>();
    /**
     * When set, it takes precedence over the site in both choose and onBack.
     */
    private CountryAreaCodeListener listener;
    private RecyclerView listView;
    private ChooseCountryAdapter adapter;

    public ChooseCountryAreaCodePage(Context context) {
        this(context, null);
    }

    public ChooseCountryAreaCodePage(Context context, BaseSite site) {
        super(context, site);
        // Must run before buildLayout, which hands this list to the adapter; nothing here notifies
        // the adapter of later additions.
        loadCountries();
        buildLayout();
    }

    public void setCountryAreaCodeListener(CountryAreaCodeListener listener) {
        this.listener = listener;
    }

    /** Entries of R.array.country_area_codes are "name,code"; the list is sorted by name. */
    private void loadCountries() {
        String[] items = getResources().getStringArray(R.array.country_area_codes);
        for (String item : items) {
            // The last comma splits the entry, so a name that itself contains commas stays whole:
            // "A, B,44" gives name "A, B" and area code "44".
            int comma = item.lastIndexOf(',');
            // Skips entries with no comma (-1) and those starting with one (0), which would have
            // no name.
            if (comma <= 0) {
                continue;
            }
            String name = item.substring(0, comma).trim();
            SortEntry entry = new SortEntry();
            entry.setTitle(name);
            // For "A, B,44" this stores title and pinyin "A, B", letter "44" and code "A".
            entry.setPinyin(name);
            entry.setLetter(item.substring(comma + 1).trim());
            entry.setCode(name.substring(0, 1).toUpperCase());
            countries.add(entry);
        }
        // The sorted order is the order the adapter shows the rows in.
        Collections.sort(countries, new NameComparator());
    }

    private void buildLayout() {
        setBackgroundColor(Color.WHITE);
        // A clickable root consumes touches on its empty areas, so taps don't reach views beneath
        // it when it is laid over another page.
        setClickable(true);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout titleBar = new FrameLayout(getContext());
        // 48 dp in pixels, e.g. 144 px at a density of 3; it is used for both the bar height and
        // the square back button.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        column.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

        ImageView back = new ImageView(getContext());
        back.setImageResource(R.drawable.login_dialogfragment_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setContentDescription(getContext().getString(R.string.chooseCountryCode));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The icon sits centred in a barHeight square, so its right edge lies at (barHeight + icon
        // width) / 2, e.g. (144 + 60) / 2 = 102 px; the label margin below relies on this.
        titleBar.addView(back, new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));
        TextView backWord = com.elnenor.view.IconWord.beside(back, R.string.back);
        ((FrameLayout.LayoutParams) backWord.getLayoutParams()).leftMargin = (barHeight + back.getDrawable().getIntrinsicWidth()) / 2; // right of the icon, clear of the centred title
        titleBar.addView(backWord);

        TextView title = new TextView(getContext());
        title.setText(R.string.chooseCountryCode);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleBar.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout body = new FrameLayout(getContext());
        // Height 0 with weight 1 makes the list area fill whatever the 48 dp title bar leaves.
        column.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        listView = new RecyclerView(getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        adapter = new ChooseCountryAdapter(countries, true);
        adapter.setOnItemClickListener(new ChooseCountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String code) {
                // The adapter passes one string, and the name shown to the caller is looked up
                // from it in the shared list.
                choose(nameOf(code), code);
            }
        });
        listView.setAdapter(adapter);
        body.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        SideBar sideBar = new SideBar(getContext());
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Ignores touches that report no letter; charAt(0) below needs at least one
                // character.
                if (s == null || s.isEmpty()) {
                    return;
                }
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row matches that letter, so the list stays put; an offset of 0 puts
                // the matching row at the top.
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // 24 dp wide and pinned to the end edge, so it lies over the right side of the list.
        int sideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        body.addView(sideBar, new FrameLayout.LayoutParams(sideWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /**
     * Returns getTitle2 of the first entry whose title equals code, or null for a null code or
     * when nothing matches.
     */
    private String nameOf(String code) {
        for (SortEntry entry : countries) {
            if (code != null && code.equals(entry.getTitle())) {
                return entry.getTitle2();
            }
        }
        return null;
    }

    private void choose(String countryName, String areaCode) {
        // If neither a listener nor a ChooseCountryAreaCodeSite is present, the choice is dropped.
        if (listener != null) {
            listener.onCountrySelected(countryName, areaCode);
            return;
        }
        if (site instanceof ChooseCountryAreaCodeSite) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_country_code", areaCode);
            params.put("key_country_name", countryName);
            ((ChooseCountryAreaCodeSite) site).onChooseFinish(getContext(), params);
        }
    }

    /** Drops the listener and the list once the picker is taken off the screen. */
    public void release() {
        // After this, choose and onBack fall back to the site, and detaching the adapter stops
        // further row taps.
        listener = null;
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    /**
     * Nothing is read from params; the list was already built in the constructor.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
    }

    @Override
    public void onBack() {
        // Sends (null, null) so an overlaying caller can dismiss the picker without a choice.
        if (listener != null) {
            listener.onCountrySelected(null, null);
            return;
        }
        if (site instanceof ChooseCountryAreaCodeSite) {
            ((ChooseCountryAreaCodeSite) site).onChooseCancel(getContext(), null);
        }
    }
}
