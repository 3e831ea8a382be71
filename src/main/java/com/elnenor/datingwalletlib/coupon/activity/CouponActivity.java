/*
 * Hosts the coupon screen. onCreate inflates the layout, paints the status bar white, reads the
 * user id from the launching intent, and then places one CouponBasicFragment in the container.
 * Because the fragment is looked up by tag first, the instance the FragmentManager restores after
 * recreation is reused rather than a second copy being created.
 */
package com.elnenor.datingwalletlib.coupon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.fragment.CouponBasicFragment;
import com.elnenor.datingwalletlib.frame.activity.BaseAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;

public class CouponActivity extends BaseAppCompatActivity
{
    /**
     * Assigned in init, either to the fragment found under the tag or to a new one.
     */
    private CouponBasicFragment basicFragment;

    private String userId;

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    private void parseIntentData(Intent intent)
    {
        if(intent!=null)
        {
            Bundle bundle = intent.getBundleExtra("data");
            // The id is read from a Bundle stored under the "data" extra, so the launching code
            // has to supply both that bundle and its "userId" key.
            userId = bundle.getString("userId");
            Logger2.error("coupon","getIntentData: "+userId);
            setUserId(userId);
        }
    }

    private void init()
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // This tag must match the tag passed to replace below, or every recreation would build a
        // fresh fragment.
        Fragment fragment = manager.findFragmentByTag("CouponBasicFragment");
        if(fragment==null)
        {
            basicFragment = new CouponBasicFragment();
        }
        else
        {
            basicFragment = (CouponBasicFragment) fragment;
        }
        transaction.replace(ViewIds.couponFragmentContainer,basicFragment,"CouponBasicFragment");
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activityCoupon);
        StatusBarHelper.setStatusBarColor(this,Color.WHITE);
        // The intent is parsed before init, so userId is already set when the fragment transaction
        // is committed.
        parseIntentData(getIntent());
        init();
    }
}
