/*
 * Subclasses ResetPasswordSite so that, after a successful login, a LoginActivity context is
 * handed to its activity site's onLogin; any other context is ignored.
 */
package com.elnenor.account.site;

import android.app.Activity;
import android.content.Context;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.sites.ResetPasswordSite;

import java.util.HashMap;

public class ResetPasswordPageSite100 extends ResetPasswordSite{

    @Override
    public void onLoginSuccess(Context context ,HashMap<String, Object> params){

        if (context != null && context instanceof LoginActivity) {
            ((LoginActivity) context).getActivitySite().onLogin((Activity) context);
        }
    }

}
