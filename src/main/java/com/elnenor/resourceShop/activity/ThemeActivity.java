/*
 * Hosts a ThemePage full-screen in a FrameLayout and relays the activity lifecycle to it. The
 * HashMap under "extra_data" in the starting intent is copied into the callback's inParams and
 * handed to onEnter. When the page calls start or startWithParams, the activity returns those
 * params under "extra_data" with RESULT_OK and finishes. Back presses are passed to the page
 * instead of closing the activity directly.
 */
package com.elnenor.resourceShop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import cn.garmevio.framework.IPage;

import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.resourceShop.ThemePage;
import com.elnenor.resourceShop.site.ThemePageSite;

import java.io.Serializable;
import java.util.HashMap;

public class ThemeActivity extends ModuleBaseActivity {

    ThemePage themePage;

    int requestCode = 0;
    /**
     * Both methods end the activity the same way. Every value in params must be Serializable, or
     * the result intent cannot be marshalled.
     */
    private ThemeCallback callback = new ThemeCallback() {

        @Override
        public IPage createPage(Context context) {
            return super.createPage(context);
        }

        @Override
        public void start(Context context, HashMap<String, Object> params) {
            Intent data = new Intent();
            data.putExtra("extra_data", params);
            ThemeActivity.this.setResult(RESULT_OK, data);
            ThemeActivity.this.finish();
        }

        @Override
        public void startWithParams(Context context, HashMap<String, Object> params) {
            Intent data = new Intent();
            data.putExtra("extra_data", params);
            ThemeActivity.this.setResult(RESULT_OK, data);
            ThemeActivity.this.finish();
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if the page ends it.
        themePage.onBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedRefresh(true);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page is built before inParams is filled, but onEnter runs last, after the params are
        // complete.
        themePage = new ThemePage(this, callback);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(themePage, flp);
        // Created unconditionally, so onEnter gets an empty map rather than null when the intent
        // has no extra.
        callback.inParams = new HashMap<>();
        Intent intent = getIntent();
        if (intent != null) {
            Serializable ex_object = intent.getSerializableExtra("extra_data");
            // Only a HashMap is accepted, and the raw cast is unchecked. Any other extra leaves
            // inParams empty.
            if (ex_object instanceof HashMap) {
                callback.inParams.putAll((HashMap) ex_object);
                Object obj = ((HashMap) ex_object).get("request_code");
                // Anything other than an Integer under "request_code" leaves requestCode at 0.
                if(obj instanceof Integer){
                    requestCode = (int) obj;
                }
            }
        }
        themePage.onEnter(callback.inParams);
    }

    @Override
    protected void onDestroy() {
        themePage.onPageClose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        themePage.onPagePause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        themePage.onPageRestart();
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        themePage.onPageRestoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // onResume calls super first, so the page resumes after the activity, while the other
        // hooks notify the page before super.
        super.onResume();
        themePage.onPageResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        themePage.onPageSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        themePage.onPageStart();
        super.onStart();
    }

    /**
     * Gives the page site somewhere to hold the start params, which onCreate fills before onEnter.
     */
    private static abstract class ThemeCallback extends ThemePageSite{
        /** The params the activity was started with (its "extra_data"), handed to the page. */
        HashMap<String, Object> inParams;
    }
}
