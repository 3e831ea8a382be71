/*
 * Narrows start to act only when the context is the main activity, and does nothing for any other
 * context. Opening the album is inherited unchanged.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import com.elnenor.camera21.SocialGoMainActivity;

import java.util.HashMap;

public class SocialGoBackSite extends SocialGoAlbumSite
{
    @Override
    public void start(Context context, HashMap<String, Object> params) {
        if(context instanceof SocialGoMainActivity){
            ((SocialGoMainActivity)context).getSite().SiteBack(context);
        }
    }
}
