/*
 * Site that creates SocialLoginPage and gives it three exits: closing the login, finishing it with
 * the avatar and nickname, and opening the user-info page. Each forwards to the site of the
 * hosting LoginActivity, and does nothing when the context is any other kind.
 */
package com.elnenor.sociality.login.contract;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.sociality.login.SocialLoginPage;

public class LoginSite extends BaseSite {

    public LoginSite() {
        super(22);
    }

    @Override
    public IPage createPage(Context context) {
        return new SocialLoginPage(context, this);
    }

    /**
     * 关闭登录页
     *
     * @param context context
     */
    public void closeLogin(Context context) {
        if (context instanceof LoginActivity) {
            ((LoginActivity) context).getSite().closeSocialLogin((Activity) context, null);
        }
    }

    /**
     * 登录完成
     *
     * @param context context
     */
    public void finishLogin(Context context, String avatar, String nickName) {
        if (context instanceof LoginActivity) {
            ((LoginActivity) context).getSite().finishSocialLogin((Activity) context, null, avatar, nickName);
        }
    }

    /**
     * 跳转至用户信息填写页
     *
     * @param context context
     * @param avatar  头像
     */
    public void openUserInfo(Context context, Bitmap avatar, String openId, String unionId) {
        if (context instanceof LoginActivity) {
            ((LoginActivity) context).getSite().openSocialUserInfoPage(context, avatar, openId, unionId);
        }
    }


}
