/*
 * Keeps SpecifiedTabSite's editing routes, but back finishes the site and returns home. This
 * happens only when the context is a SocialGoMainActivity; with any other context, back does
 * nothing.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.camera21.SocialGoMainActivity;

import java.util.HashMap;

/**
 * 跳转回home
 */

public class BackHomeSite extends SpecifiedTabSite {
    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        if (context instanceof SocialGoMainActivity) {
            ((SocialGoMainActivity) context).getSite().SiteFinishAndBackHome(context);
        }
    }
}
