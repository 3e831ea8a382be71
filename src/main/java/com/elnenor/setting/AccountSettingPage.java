/*
 * Shows the signed-in user's account details and runs the account deletion request flow against
 * the login server. Construction inflates the layout, lays a LoadingView over it and at once asks
 * the server for the deletion status. The response sets logoutStatus and the text and colour of
 * the logout row. Clicking that row either opens a confirmation dialog that submits a request with
 * flag "0", or, when a request is pending, withdraws it with flag "1"; each success callback
 * updates logoutStatus and the row on the UI thread via post. onEnter fills the login-type rows,
 * and onPageResult refreshes the phone row for result id 0xFF01.
 */
package com.elnenor.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.setting.CustomView.LoadingView;
import com.elnenor.setting.dialog.LogoutAccountDialog;
import com.elnenor.setting.site.AccountSettingSite;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 账号设置
 */
@SuppressLint("ViewConstructor")
public class AccountSettingPage extends IPage
{
    /**
     * Looked up once in initView and updated later from onEnter, onPageResult and the request
     * callbacks.
     */
    TextView            accountTypeView;
    TextView            phoneNumberView;
    TextView            phoneTypeView;
    TextView            logoutView;

    /**
     * onItemClick tells rows apart by comparing the clicked view against these references by
     * identity.
     */
    RelativeLayout      phoneTypeLayout;
    RelativeLayout      modifyPwdLayout;
    RelativeLayout      logoutLayout;

    /**
     * Set in onEnter and possibly replaced in onPageResult; while it is null, clicks on the phone
     * and password rows do nothing, and only the logout row still acts.
     */
    SettingInfo.LoginType loginType;

    AccountSettingSite    accountSite;

    /**
     * Created lazily by showLogoutDialog and then reused; onPagePause dismisses it and drops the
     * reference, so the next click builds a fresh dialog and listener.
     */
    private LogoutAccountDialog confirmDialog;
    /**
     * Deletion state: -1 when unknown or unparsable, 0 when a deletion request is pending (the row
     * offers cancelling), 1 after it was withdrawn. Only 0 makes a logout-row click call
     * deleteAccount; -1 and 1 open the confirmation dialog.
     */
    private int           logoutStatus = -1;
    private LoadingView   loadingView;

    public AccountSettingPage(Context context, BaseSite site)
    {
        super(context, site);
        // The cast requires the framework to pass an AccountSettingSite; accountSite carries all
        // navigation in onItemClick and onBack.
        accountSite = (AccountSettingSite) site;
        // initView ends by starting the status request, so it must run after accountSite is set
        // and after the fields above are initialised.
        initView();
    }

    /**
     * 撤销注销申请
     */
    private void deleteAccount()
    {
        // Shows the overlay and posts to DEL_ACCOUNT with flag "1". On success it sets
        // logoutStatus to 1 and restores the plain logout label; both callbacks hide the overlay.
        loadingView.show();
        // Same endpoint and argument layout as the submit call in showLogoutDialog; only the last
        // argument differs ("1" here, "0" there). Long.valueOf needs the stored user id to be a
        // numeric string.
        String data = RequestParam.delAccount(Long.valueOf(SettingStorage.getSettings().getUserId(true)), SettingStorage.getSettings().getToken(true), "", "1");
        HttpRequest.getInstance().postRequest(LoginConstant.DEL_ACCOUNT, data, new CallbackListener()
        {
            @Override
            public void failure(int code, String msg, String tag)
            {
                // View work is posted to the view's queue, so it runs on the UI thread whatever
                // thread delivers the callback; the null checks guard the fields before use.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (loadingView != null)
                        {
                            loadingView.hide();
                        }
                        AccountHelper.notifyNetworkError(getContext());
                    }
                });
            }

            @Override
            public void success(JSONObject jsonObject, String tag)
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The withdrawal succeeded, so the page goes back to the state that offers
                        // a new deletion request.
                        logoutStatus = 1;
                        if (logoutView != null)
                        {
                            logoutView.setText(R.string.logoutAccount);
                            logoutView.setTextColor(0xFF222222);
                        }

                        if (loadingView != null)
                        {
                            loadingView.hide();
                        }
                        Toast.makeText(getContext(), "取消成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "delAccount");
    }


    private void checkAccountStatus()
    {
        loadingView.show();
        // Defaults to 0 when no user id is stored, so the request is still sent rather than
        // parsing an empty string.
        long userId = 0;
        String user = SettingStorage.getSettings().getUserId(true);
        if (!TextUtils.isEmpty(user))
        {
            userId = Long.parseLong(user);
        }
        String data = RequestParam.checkAccountStatus(userId, SettingStorage.getSettings().getToken(true));
        HttpRequest.getInstance().postRequest(LoginConstant.DEL_ACCOUNT_STATUS, data, new CallbackListener()
        {
            @Override
            public void failure(int code, String msg, String tag)
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (loadingView != null)
                        {
                            loadingView.hide();
                        }
                        AccountHelper.notifyNetworkError(getContext());
                    }
                });
            }

            @Override
            public void success(JSONObject jsonObject, String tag)
            {
                // An empty body sets -1 here; the lookup below then gets null, unboxing it throws,
                // and the catch sets -1 again.
                if (jsonObject.isEmpty()){
                    logoutStatus = -1;
                }
                try
                {
                    Integer status = (Integer) jsonObject.get("status");
                    // Example: {"status":0} gives 0 and {"status":1} gives 1, while {"status":2}
                    // matches neither branch and keeps the previous value. A value that is not an
                    // Integer fails the cast and lands in the catch.
                    if (status == 0)
                    {
                        logoutStatus = 0;
                    }
                    else if (status == 1)
                    {
                        logoutStatus = 1;
                    }
                }
                catch (Exception e)
                {
                    logoutStatus = -1;
                }

                // logoutStatus is settled before posting, so the runnable reads the final value.
                // The row is made visible only here, after a successful response, so a failed
                // check leaves it as inflated.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (logoutView != null && logoutLayout != null)
                        {
                            // Only a pending request (0) shows the cancel label in 0xFFFA2626; -1
                            // and 1 both show the normal logout label in 0xFF222222.
                            if (logoutStatus == 0)
                            {
                                logoutView.setText(R.string.cancelLogoutAccount);
                                logoutView.setTextColor(0xFFFA2626);
                            }
                            else
                            {
                                logoutView.setText(R.string.logoutAccount);
                                logoutView.setTextColor(0xFF222222);
                            }
                            logoutLayout.setVisibility(VISIBLE);
                        }

                        if (loadingView != null)
                        {
                            loadingView.hide();
                        }
                    }
                });


            }
        }, "checkAccountStatus");
    }

    private void initView()
    {
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this page.
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.page_account_setting_main, null, false);
        addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.findViewById(R.id.ic_back).setOnClickListener(v -> onBackClick(v));

        TextView title = (TextView) pageView.findViewById(R.id.tv_title);
        title.setText(R.string.accountManager);
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#222222"));

        accountTypeView = (TextView) pageView.findViewById(R.id.tv_account_type);
        phoneNumberView = (TextView) pageView.findViewById(R.id.tv_phone_number);
        phoneTypeView = (TextView) pageView.findViewById(R.id.tv_phone_type);
        logoutView = (TextView) pageView.findViewById(R.id.tv_logout_account);

        phoneTypeLayout = (RelativeLayout) pageView.findViewById(R.id.rl_phone_type);
        modifyPwdLayout = (RelativeLayout) pageView.findViewById(R.id.rl_modify_pwd);
        logoutLayout = (RelativeLayout) pageView.findViewById(R.id.rl_logout_account);

        // All three rows share one listener, which dispatches in onItemClick.
        phoneTypeLayout.setOnClickListener(this.clickListener);
        modifyPwdLayout.setOnClickListener(this.clickListener);
        logoutLayout.setOnClickListener(this.clickListener);

        // Added after the page content, so as the later FrameLayout child it draws on top and
        // covers the rows while a request runs.
        loadingView = new LoadingView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(loadingView, layoutParams);

        // Called during construction, before onEnter, so the status request starts as soon as the
        // page exists.
        checkAccountStatus();
    }


    private void onBackClick(View v)
    {
        onBack();
    }

    private void onItemClick(View v)
    {
        if (v == phoneTypeLayout)
        {
            // onEnter and onPageResult make this row non-clickable once an APP login has a phone;
            // only WX and SINA logins open the bind flow.
            if (v.isClickable())
            {
                if (loginType == SettingInfo.LoginType.WX || loginType == SettingInfo.LoginType.SINA)
                {
                    accountSite.openLoginForBind(getContext());
                }
            }
        }
        else if (v == modifyPwdLayout)
        {
            // The password row works only for APP logins; onEnter hides it for the others.
            if (loginType == SettingInfo.LoginType.APP)
            {
                accountSite.openResetPassword(getContext());
            }
        }
        else if (v == logoutLayout)
        {
            // -1 is treated like 1, so a failed or unparsable status check still lets the user
            // submit a request.
            if (logoutStatus == -1 || logoutStatus == 1)
            {
                showLogoutDialog();
            }
            else
            {
                deleteAccount();
            }
        }
    }

    private void showLogoutDialog()
    {
        // The listener is attached only when the dialog is built; a reused dialog keeps the same
        // listener.
        if (confirmDialog == null)
        {
            confirmDialog = new LogoutAccountDialog(getContext());
            confirmDialog.setOnLogoutListener(new LogoutAccountDialog.OnLogoutListener()
            {
                // Declining changes no state here.
                @Override
                public void onThinkAgain()
                {

                }

                @Override
                public void onLogout()
                {
                    // Submits the deletion request with flag "0". Unlike deleteAccount, no loading
                    // overlay is shown, and a failure only reports a network error.
                    String data = RequestParam.delAccount(Long.valueOf(SettingStorage.getSettings().getUserId(true)), SettingStorage.getSettings().getToken(true), "", "0");
                    HttpRequest.getInstance().postRequest(LoginConstant.DEL_ACCOUNT, data, new CallbackListener()
                    {
                        @Override
                        public void failure(int code, String msg, String tag)
                        {
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AccountHelper.notifyNetworkError(getContext());
                                }
                            });
                        }

                        @Override
                        public void success(JSONObject jsonObject, String tag)
                        {
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The submission succeeded; the row switches to the cancel
                                    // label, so the next click withdraws the request through
                                    // deleteAccount.
                                    logoutStatus = 0;
                                    if (logoutView != null)
                                    {
                                        logoutView.setText(R.string.cancelLogoutAccount);
                                        logoutView.setTextColor(0xFFFA2626);
                                    }
                                    Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }, "delAccount");
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private View.OnClickListener clickListener = v -> onItemClick(v);

    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////生命周期 start/////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPagePause()
    {
        super.onPagePause();
        // 关闭弹窗
        if (confirmDialog != null)
        {
            // Dropping the reference makes showLogoutDialog build a new dialog on the next click.
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (loadingView != null)
        {
            loadingView.hide();
        }
    }

    @Override
    public void onPageDestroy()
    {
        super.onPageDestroy();
    }

    @Override
    public void onPageShow()
    {
        super.onPageShow();
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        // 登录类型(手机号登录或微信登录)
        loginType = AccountHelper.getLoginType(getContext());
        // A null login type leaves every row as inflated.
        if (loginType != null)
        {
            switch (loginType)
            {
                // APP login shows the stored number with no drawable and makes the phone row
                // non-clickable. Because this runs after initView attached the listener, the false
                // setting sticks.
                case APP:
                    accountTypeView.setText(R.string.loginWithBeautyAccount);
                    phoneTypeView.setText(R.string.phoneNumber);
                    phoneTypeLayout.setClickable(false);
                    phoneNumberView.setCompoundDrawables(null, null, null, null);
                    phoneNumberView.setCompoundDrawablePadding(0);
                    //手机号
                    String phone = SettingStorage.getSettingsCompat(super.getContext()).getPhoneNumber();
                    // An empty stored number keeps the text from the layout.
                    if (!TextUtils.isEmpty(phone))
                    {
                        phoneNumberView.setText(phone);
                    }
                    break;
                case WX:
                    phoneTypeView.setText(R.string.bindPhone);
                    accountTypeView.setText(R.string.loginWithWXAccount);
                    // Changing the password applies only to APP logins, so the row is hidden.
                    modifyPwdLayout.setVisibility(View.GONE);
                    break;
                // Any login type other than APP and WX is labelled with the loginWithSinaAccount
                // string.
                default:
                    phoneTypeView.setText(R.string.bindPhone);
                    accountTypeView.setText(R.string.loginWithSinaAccount);
                    modifyPwdLayout.setVisibility(View.GONE);
                    break;
            }
        }

    }

    @Override
    public void onBack()
    {
        // Navigation is delegated to the site; the hardware and toolbar back both end here.
        accountSite.goBack(getContext());
    }

    @Override
    public void onEvent(int eventId, HashMap<String, Object> params)
    {
        super.onEvent(eventId, params);
    }

    @Override
    public void onNotify(int nID, HashMap<String, Object> params)
    {
        super.onNotify(nID, params);
    }

    @Override
    public boolean onPageResult(int id, int ret, Intent params)
    {
        // Only result id 0xFF01 is handled; all other results go straight to the base class.
        if (id == 0xFF01)
        {
            String phone = SettingStorage.getSettingsCompat(getContext()).getPhoneNumber();
            SettingInfo.LoginType type = AccountHelper.getLoginType(getContext());
            // Needs a non-empty phone that is not the string "0" and an APP login type. For
            // example, phone "0" with APP, or a real number with WX, leaves the rows unchanged.
            if (!TextUtils.isEmpty(phone) && !phone.equals("0") && type == SettingInfo.LoginType.APP)
            {
                loginType = type;
                phoneNumberView.setText(phone);
                // Unlike onEnter, the number gets the right arrow drawable and 16 dp of padding,
                // converted to pixels for the current density (32 px at density 2.0).
                phoneNumberView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.setting_right_push), null);
                phoneNumberView
                        .setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                // loginType now reads APP, so the phone row stays non-clickable and the password
                // row is shown again.
                phoneTypeLayout.setClickable(false);
                modifyPwdLayout.setVisibility(VISIBLE);
            }
        }
        // The result is passed to the base class whether or not it was handled above.
        return super.onPageResult(id, ret, params);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////生命周期 end///////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
}
