/*
 * Shows the social complete-user-info page. On completion inside SocialBindPhoneActivity, it hands
 * off to that activity's site, which finishes the activity with the user id result. In any other
 * context completion does nothing, and outputParam is not read.
 */
package com.elnenor.sociality.bindPhone.site;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.framework.IPage;

import com.elnenor.account.sites.CompleteUserInfoSite;
import com.elnenor.sociality.bindPhone.SocialBindPhoneActivity;
import com.elnenor.sociality.bindPhone.SocialCompleteUserInfoPage;

import java.util.HashMap;

public class SocialCompleteUserInfoSite extends CompleteUserInfoSite {
    @Override
    public IPage createPage(Context context) {
        return new SocialCompleteUserInfoPage(context,this);
    }

    @Override
    public void onComplete(Context context, HashMap<String, Object> outputParam) {
        if (context instanceof SocialBindPhoneActivity){
            ((SocialBindPhoneActivity)context).getSite().onComplete((Activity)context);
        }
    }
}
