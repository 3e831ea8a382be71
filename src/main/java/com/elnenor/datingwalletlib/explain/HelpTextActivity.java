/*
 * Shows the help text screen: onCreate inflates the activity layout, tints the status bar white,
 * then places a HelpTextFragment into the fragment container under the tag "HelpTextFragment".
 */
package com.elnenor.datingwalletlib.explain;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.explain.fragment.HelpTextFragment;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;

public class HelpTextActivity extends BaseWalletAppCompatActivity {
    /**
     * Set only when this instance creates the fragment; after a restore it stays null because the
     * existing fragment is reused.
     */
    private HelpTextFragment helpTextFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_help_text);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE);
        addHelpTextFragment();
    }

    private void addHelpTextFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // A restored fragment is already attached; only add a new one when none exists
        if (supportFragmentManager.findFragmentByTag("HelpTextFragment") == null) {
            helpTextFragment = new HelpTextFragment();
            transaction.add(ViewIds.fragmentContainer, helpTextFragment, "HelpTextFragment");
        }
        // Committed even when nothing was added, in which case the transaction is empty.
        transaction.commit();
    }
}
