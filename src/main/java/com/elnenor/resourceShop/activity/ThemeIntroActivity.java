/*
 * Shows a ThemeIntroPage as the whole content view and relays the activity lifecycle to it,
 * including onStop. onCreate copies the HashMap under "extra_data" from the starting intent into
 * the callback's inParams and passes it to onEnter. When the page calls start or startWithParams,
 * the activity returns those params under "extra_data" with RESULT_OK and finishes. Back presses
 * go to the page, which decides whether to close.
 */
package com.elnenor.resourceShop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.garmevio.framework.IPage;

import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.resourceShop.ThemeIntroPage;
import com.elnenor.resourceShop.site.ThemeIntroSite;

import java.io.Serializable;
import java.util.HashMap;

public class ThemeIntroActivity extends ModuleBaseActivity {

    ThemeIntroPage introPage;

    int requestCode = 0;

    /**
     * Both methods return the params the same way. Their values must be Serializable for the
     * result intent to be delivered.
     */
    ThemeIntroCallback callback = new ThemeIntroCallback() {

        @Override
        public IPage createPage(Context context) {
            return super.createPage(context);
        }

        @Override
        public void start(Context context, HashMap<String, Object> params) {
            Intent data = new Intent();
            data.putExtra("extra_data", params);
            ThemeIntroActivity.this.setResult(RESULT_OK, data);
            ThemeIntroActivity.this.finish();
        }

        @Override
        public void startWithParams(Context context, HashMap<String, Object> params) {
            Intent data = new Intent();
            data.putExtra("extra_data", params);
            ThemeIntroActivity.this.setResult(RESULT_OK, data);
            ThemeIntroActivity.this.finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The page handles back entirely, because super.onBackPressed is never called.
        introPage.onBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedRefresh(true);
        // The page is created and attached before the params are read, and onEnter is called only
        // after inParams is complete.
        introPage = new ThemeIntroPage(this, callback);
        setContentView(introPage);
        Intent intent = getIntent();
        // Always allocated, so onEnter receives an empty map when there is no usable extra.
        callback.inParams = new HashMap<>();
        if (intent != null) {
            Serializable ex_object = intent.getSerializableExtra("extra_data");
            // Non-HashMap extras are ignored. The raw cast copies entries without type checks.
            if (ex_object instanceof HashMap) {
                callback.inParams.putAll((HashMap) ex_object);
                Object obj = ((HashMap) ex_object).get("request_code");
                // requestCode stays 0 unless "request_code" holds an Integer.
                if(obj instanceof Integer){
                    requestCode = (int) obj;
                }
            }
        }
        introPage.onEnter(callback.inParams);
    }

    @Override
    protected void onDestroy() {
        introPage.onPageClose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        introPage.onPagePause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // onRestart, onStart and onResume call super before the page. The teardown and state hooks
        // call the page first.
        super.onRestart();
        introPage.onPageRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        introPage.onPageRestoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        introPage.onPageResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        introPage.onPageSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        introPage.onPageStart();
    }

    @Override
    protected void onStop() {
        // The page stops before the activity's own onStop runs.
        introPage.onPageStop();
        super.onStop();
    }

    /**
     * Carries the start params from onCreate to the page alongside the site methods.
     */
    private static abstract class ThemeIntroCallback extends ThemeIntroSite{
        /** The params the activity was started with (its "extra_data"), handed to the page. */
        HashMap<String, Object> inParams;
    }
}
