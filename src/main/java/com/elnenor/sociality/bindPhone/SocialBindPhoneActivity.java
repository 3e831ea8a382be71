/*
 * Hosts the bind-phone flow as a page activity with a SocialBindPhoneActivitySite. It reads the
 * requested bind-phone page from the launching intent. On restore it either rebuilds the saved
 * page stack or starts fresh on SocialBindPhoneSite. Destroying the activity clears the shared
 * ValueHolder value.
 */
package com.elnenor.sociality.bindPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.dialog.ValueHolder;

import cn.garmevio.framework.BaseSite;

import com.elnenor.framework.BaseFwActivity;
import com.elnenor.sociality.bindPhone.site.SocialBindPhoneActivitySite;
import com.elnenor.sociality.bindPhone.site.SocialBindPhoneSite;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialBindPhoneActivity extends BaseFwActivity<SocialBindPhoneActivitySite> {

    /**
     * -1 means no page was given; it stays -1 when there is no intent or the bind_phone_page extra
     * is absent.
     */
    private int bindPhonePage = -1;

    @Override
    protected void initSite(@Nullable Bundle savedInstanceState) {
        super.initSite(savedInstanceState);
        // A new site is created only when the superclass call left site null.
        if (site == null) {
            site = new SocialBindPhoneActivitySite();
        }
    }

    @Override
    protected void restorePages(Context sharedCxt, Bundle savedInstanceState, boolean isRestore) {
        Intent intent = getIntent();
        if (intent != null) {
            bindPhonePage = intent.getIntExtra("bind_phone_page",-1);
        }

        // With no saved sites, a fresh SocialBindPhoneSite is opened flagged with
        // key_page_bind_phone; when isRestore is false this method adds no page.
        if (isRestore) {
            ArrayList<BaseSite> siteList = pageManager.getSiteList();
            if (siteList != null && siteList.size() > 0) {
                pageManager.restoreState(sharedCxt, savedInstanceState);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("key_page_bind_phone", true);
                replacePage(sharedCxt, true, SocialBindPhoneSite.class, params, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ValueHolder.getInstance().clearValue();
    }

    public int getBindPhonePage() {
        return bindPhonePage;
    }


}
