/*
 * Base activity for this module that fixes the order of setup steps in onCreate and sends the back
 * key to two subclass hooks. It also adds register and unregister helpers for the default EventBus
 * that check the current state first, so repeated calls do nothing.
 */
package com.elnenor.vlog.previewedit.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.elnenor.framework.ModuleBaseActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class VLogBaseActivity extends ModuleBaseActivity {

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The steps run in this order: the intent is parsed and its arguments are read before any
        // view exists. Views and listeners are built next, and applyIntentData runs last so it can
        // fill the ready views.
        super.onCreate(savedInstanceState);
        setNeedRefresh(true);
        parseIntent(getIntent());
        readIntentArgs(getIntent());
        initViews();
        initListeners();
        applyIntentData(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and never reaches super. onBack runs only when
        // interceptBack returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!interceptBack()) {
                onBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void parseIntent(Intent intent);
    public abstract void readIntentArgs(Intent intent);
    public abstract void applyIntentData(Intent intent);
    public abstract void initViews();
    public abstract void initListeners();
    public abstract void onBack();
    public abstract boolean interceptBack();
}
