/*
 * Runs the social bind-phone page on the forget-password site flow, with its own page class. Back
 * is passed to the hosting activity's site, which closes the activity as cancelled. Next opens the
 * complete-user-info site and passes the output parameters along.
 */
package com.elnenor.sociality.bindPhone.site;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.framework.IPage;

import com.elnenor.account.sites.ForgetPasswordSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.sociality.bindPhone.SocialBindPhoneActivity;
import com.elnenor.sociality.bindPhone.SocialBindPhonePage;

import java.util.HashMap;

public class SocialBindPhoneSite extends ForgetPasswordSite {
    @Override
    public IPage createPage(Context context) {
        return new SocialBindPhonePage(context,this);
    }

    @Override
    public void onBack(Context context, HashMap<String, Object> outputParam) {
        // Outside SocialBindPhoneActivity, back does nothing.
        if (context instanceof SocialBindPhoneActivity){
            ((SocialBindPhoneActivity)context).getSite().onBack((Activity) context);
        }
    }

    @Override
    public void onNext(Context context, HashMap<String, Object> outputParam) {
        ActivityProvider.openPage(context,SocialCompleteUserInfoSite.class,outputParam,1);
    }
}
