/*
 * Hosts the points screen. It sets the layout and a white status bar, then reads the user id, app
 * name and app version from a Bundle stored under "data" in the launching Intent. It then adds
 * MyWalletIntegrationFragment to the container, and that fragment reads the user id back through
 * getWalletUserId.
 */
package com.elnenor.datingwalletlib.integration;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;

/**
 * <b>描述</b>：钱包积分activity<br/><br/>
 */

public class WalletIntegrationActivity extends BaseWalletAppCompatActivity {
    private String userId;
    private String appName;
    private String appVersion;
    private MyWalletIntegrationFragment integrationFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activityWalletIntegration);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE);
        // The fields are filled here, before the fragment's view is created and calls
        // getWalletUserId.
        readIntent(getIntent());
        showIntegrationFragment();
    }

    private void readIntent(Intent intent) {
        // A missing intent or bundle leaves all three fields null, and any missing key also yields
        // null.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                userId = bundle.getString("userId");
                appName = bundle.getString("appName");
                appVersion = bundle.getString("appVersion");
            }
        }
    }

    private void showIntegrationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment, so this check avoids
        // adding a second copy. In that case integrationFragment stays null.
        if (fragmentManager.findFragmentByTag("MyWalletIntegrationFragment") == null) {
            integrationFragment = new MyWalletIntegrationFragment();
            fragmentManager.beginTransaction().add(ViewIds.fragmentContainer, integrationFragment, "MyWalletIntegrationFragment").commit();
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getWalletUserId() {
        return userId;
    }
}
