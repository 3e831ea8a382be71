/*
 * Opens a login screen in bind mode for a given user and reports failure with a toast. The intent
 * action is chosen by the wallet type currently set in WalletTheme.
 */
package com.elnenor.datingwalletlib.wallet.api.account;

import android.app.Activity;
import android.content.Intent;

import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;

public class BindPhoneLauncher {
    /**
     * Starts the screen with request code 100, so the calling activity receives the outcome in
     * onActivityResult under that code. The type argument is passed through unchanged as the
     * bind_phone_page extra.
     */
    public void startBindPhone(Activity ac, int type, String uId) {
        Intent intent;
        try {
            // The action is picked from the static WalletTheme.currentType, so that field must be
            // set before this method is called.
            if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
                intent = new Intent("com.elnenor.21.action.LOGIN");
            } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
                intent = new Intent("com.elnenor.camhomme.action.LOGIN");
            } else if (WalletTheme.currentType == WalletType.BEAUTY) {
                intent = new Intent("my.beautyCamera.action.LOGIN");
            } else if (WalletTheme.currentType == WalletType.JANE) {
                intent = new Intent("com.elnenor.jane.action.LOGIN");
            } else if (WalletTheme.currentType == WalletType.ARTCAMERA) {
                intent = new Intent("com.elnenor.pMix.action.LOGIN");
            } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
                intent = new Intent("my.interphoto.action.LOGIN");
            } else {
                intent = null;
            }
            intent.putExtra("bind_phone_page", type);
            intent.putExtra("type", "bind");
            intent.putExtra("userId", uId);
            intent.putExtra("accessToken", "");
            ac.startActivityForResult(intent, 100);
        } catch (Exception e) {
            ToastHelper.showToast(ac.getApplicationContext(), "");
        }
    }
}
