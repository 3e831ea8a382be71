/*
 * Hosts BillRecordFragment in the layout's container. onCreate first reads userId from the
 * intent's "data" bundle and then adds the fragment under a fixed tag, unless a fragment with that
 * tag is already present. getWalletUserId exposes the stored id.
 */
package com.elnenor.datingwalletlib.accountbill.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.accountbill.fragment.BillRecordFragment;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;

/**
 * 账户流水展示页面
 */

public class BillRecordActivity extends BaseWalletAppCompatActivity {

    /**
     * Stays null when a fragment with the tag already exists, because initFragment then creates
     * nothing.
     */
    private BillRecordFragment fragment;


    /**
     * Null when the intent had no non-empty "data" bundle.
     */
    private String userId;


    private void loadIntentParams(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null && bundle.size() > 0) {
                userId = bundle.getString("userId");
            }
        }
    }




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityBillRecord);
        loadIntentParams(getIntent());
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // a restored fragment is already attached and must not be added again
        if (fragmentManager.findFragmentByTag("BillRecordFragment") == null) {
            this.fragment = new BillRecordFragment();
            ft.add(ViewIds.billRecordContainer, this.fragment, "BillRecordFragment").commit();
        }
    }

    /**
     * Returns the id read in onCreate, or null if none was passed.
     */
    public String getWalletUserId() {
        return userId;
    }

}
