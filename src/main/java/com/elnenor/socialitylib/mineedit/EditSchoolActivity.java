/*
 * Lets the user pick a school name by typing. The presenter delivers the full school list. Each
 * text change starts a background thread that filters that list by substring, and the UI thread
 * then swaps the matches into the list the adapter shows. The confirm button is turned on and off
 * by the search result, by list taps, by deletions and by an empty field. Confirming returns the
 * typed text as the "TYPE_NAME" extra with RESULT_OK. The list's version is kept in preferences
 * and sent on the next load.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.IdRes2;
import lib.social.app.LayoutRes2;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.mine.SchoolData;
import com.elnenor.socialitylib.mineedit.mvp.SchoolPresenter;
import com.elnenor.socialitylib.mineedit.mvp.SchoolView;
import com.elnenor.socialitylib.mineedit.adapter.EditSchoolAdapter;
import com.elnenor.socialitylib.mineedit.adapter.OnItemClickListener;

import java.util.ArrayList;

public class EditSchoolActivity extends BaseActivityV2 implements View.OnClickListener, SchoolView {

    /**
     * Created in loadSchools and detached in onDestroy, so onDestroy relies on onCreate having
     * reached loadSchools.
     */
    private SchoolPresenter presenter;

    private ImageView backButton;
    private EditText searchInput;
    private TextView confirmButton;
    private ImageView clearButton;
    private RecyclerView resultList;
    private LinearLayout emptyView;

    /**
     * allSchools is the full list the search thread scans, and showSchoolData replaces it
     * wholesale. filteredSchools is the same object the adapter holds, so it is only cleared and
     * refilled on the UI thread, never reassigned.
     */
    private ArrayList<String> allSchools, filteredSchools;
    private EditSchoolAdapter adapter;
    /**
     * Written on the UI thread in afterTextChanged and read by the search thread, which copies it
     * once at the start of each pass.
     */
    private String keyword;
    /**
     * Makes afterTextChanged start the thread already built in the searchThread field instead of a
     * new one; it flips to false on the first non-empty text.
     */
    private boolean firstSearch = true;
    /**
     * Set by a list tap just before it writes the picked name into the field. The next non-empty
     * afterTextChanged after the first search clears it and starts no search.
     */
    private boolean suppressSearch;

    private Context context;
    /**
     * Version passed to the presenter. initData reads it from preferences, where showSchoolData
     * stores the version of each loaded list.
     */
    private String schoolVersion;

    /**
     * Name passed in through the "DEFAULT" extra; tapping that same name in the list does not
     * enable confirm.
     */
    private String defaultSchool;

    @Override
    public void showSchoolData(SchoolData schoolData) {
        if (schoolData == null) {
            return;
        }
        allSchools = new ArrayList<>(schoolData.school_list);
        PrefsHelper.putPref(context, "school_version", schoolData.school_version);
    }

    /**
     * A Thread can be started only once: afterTextChanged starts a new one on this search for each
     * input.
     */
    private Runnable search = new Runnable() {
        @Override
        public void run() {
            // Each pass builds a new result list, keeping schools that contain the keyword as a
            // case-sensitive substring; the UI thread then copies it into filteredSchools.
            final String kw = keyword;
            final ArrayList<String> result = new ArrayList<>();
            for (String str : allSchools) {
                if (str.contains(kw)) {
                    result.add(str);
                }
            }
            // Filtering runs off the UI thread; the views and filteredSchools are only touched
            // inside this posted block.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A pass for text that has since changed is dropped.
                    if (!kw.equals(searchInput.getText().toString())) {
                        return;
                    }
                    filteredSchools.clear();
                    filteredSchools.addAll(result);
                    // Confirm is switched off when no match equals the whole text: "Ox" matches
                    // "Oxford" but is not in the list, so it is disabled. A match never switches
                    // it on; that is left to list taps and to emptying the field.
                    if (!filteredSchools.contains(searchInput.getText().toString())) {
                        confirmButton.setEnabled(false);
                        confirmButton.setTextColor(getResources().getColor(ColorRes2.disabledText));
                    }
                    resultList.getAdapter().notifyDataSetChanged();
                    // An empty match list shows the empty view in place of the list.
                    if (filteredSchools.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };
    /**
     * Built once here and started by the first search. Every later search replaces this field with
     * a new Thread, so the field always holds the latest one.
     */
    private Thread searchThread = new Thread(search);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activityEditSchool);
        context = this;
        StatusBarUtil.fitStatusBarLight(this);
        // initData needs the views found here, bindListeners needs the adapter from initData, and
        // loadSchools needs schoolVersion from initData.
        initViews();
        initData();
        bindListeners();
        loadSchools();
    }

    private void initData() {

        // The literal is the version sent when preferences hold none, as on a first launch.
        schoolVersion = (String) PrefsHelper.getPref(context, "school_version", "20187181359");
        filteredSchools = new ArrayList<>();
        allSchools = new ArrayList<>();
        defaultSchool = getIntent().getStringExtra("DEFAULT");
        // This runs before bindListeners adds the text watcher, so the default name starts no
        // search and confirm stays disabled; the selection puts the cursor at the end.
        if (!TextUtils.isEmpty(defaultSchool)) {
            searchInput.setText(defaultSchool);
            searchInput.setSelection(searchInput.getText().length());
        }
        adapter = new EditSchoolAdapter(context, filteredSchools);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setAdapter(adapter);
    }

    public void bindListeners() {

        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8F));
        confirmButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8F));

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(textWatcher);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // When the text changes, the next afterTextChanged will skip filtering, so the
                // list is not narrowed to the picked name.
                String school = filteredSchools.get(position);
                if (!school.equals(searchInput.getText().toString())) {
                    suppressSearch = true;
                    searchInput.setText(school);
                    searchInput.setSelection(searchInput.getText().length());
                }
                // Picking the school that came in as the default leaves confirm as it is. When no
                // default was passed, every pick enables it.
                if (TextUtils.isEmpty(defaultSchool) || !defaultSchool.equals(school)) {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(getResources().getColor(ColorRes2.enabledText));
                }
            }
        });

        searchInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // A deletion arrives with an empty source, so any deletion disables
                        // confirm. When the field ends up empty, afterTextChanged then enables it
                        // again.
                        if (source.length() <= 0) {
                            confirmButton.setEnabled(false);
                            confirmButton.setTextColor(getResources().getColor(ColorRes2.disabledText));
                        }
                        return null;//不使用过滤器，直接return null
                    }
                },
                new InputFilter.LengthFilter(60)
        });

    }

    public void loadSchools() {

        // A new presenter is attached on each create and detached in onDestroy.
        presenter = new SchoolPresenter(context);
        presenter.attachView(this);
        presenter.loadSchoolData(schoolVersion);
    }

    public void initViews() {

        backButton = (ImageView) findViewById(IdRes2.ivBack);
        clearButton = (ImageView) findViewById(IdRes2.ivClear);
        confirmButton = (TextView) findViewById(IdRes2.tvRight);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        ((TextView) findViewById(IdRes2.tvTitle)).setText("搜索你的毕业院校");

        searchInput = (EditText) findViewById(IdRes2.etSearch);
        searchInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the first character of an insertion into an empty field is checked.
                // Returning "" drops the whole insertion, so pasting " abc" into an empty field
                // inserts nothing.
                if (dest.length() == 0 && (source.charAt(start) == ' ' || source.charAt(start) == '\n')) {
                    //开始输入空格或换行符，不显示
                    return "";
                }
                return null;//不使用过滤器，直接return null
            }
        }, new InputFilter.LengthFilter(60)});
        resultList = (RecyclerView) findViewById(IdRes2.rvSchool);
        emptyView = (LinearLayout) findViewById(IdRes2.llEmpty);

        // Opens the keyboard on the search field 50 ms later, after this setup, rather than at
        // once.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showSoftInput(searchInput);
            }
        }, 50);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While firstSearch is true, every non-empty change goes to start() so the thread runs
            // once. Later changes each start a new thread.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                keyword = s.toString();
                if (firstSearch) {
                    firstSearch = false;
                    searchThread.start();
                } else {
                    // Skips exactly one search after a list tap and clears the flag so the next
                    // change searches again.
                    if (suppressSearch) {
                        suppressSearch = false;
                    } else {
                        (searchThread = new Thread(search)).start();
                    }
                }
            } else {
                // Emptying the field enables confirm and clears the shown list without a search;
                // the empty view keeps whatever visibility the last search gave it.
                if (s.length() == 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(getResources().getColor(ColorRes2.enabledText));
                    filteredSchools.clear();
                    resultList.getAdapter().notifyDataSetChanged();
                }
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {

            onBackPressed();
        } else if (v == clearButton) {
            // setText("") runs afterTextChanged, which enables confirm as well as clearing the
            // list.
            searchInput.setText("");
            filteredSchools.clear();
            resultList.getAdapter().notifyDataSetChanged();
        } else if (v == confirmButton) {
            // Returns the raw field text, which need not be a listed school, on the launching
            // intent.
            setResult(RESULT_OK, getIntent().putExtra("TYPE_NAME", searchInput.getText().toString()));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchThread always holds a Thread, started or not, so the interrupt has a target even
        // if no search ran.
        searchThread.interrupt();
        searchThread = null;
        presenter.detachView();
        context = null;
    }

}
