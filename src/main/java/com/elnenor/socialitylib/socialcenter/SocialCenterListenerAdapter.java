/*
 * Implements every SocialCenterListener callback as an empty method. A listener can then override
 * just the events it cares about and ignore the rest.
 */
package com.elnenor.socialitylib.socialcenter;

import android.content.Context;

import com.elnenor.socialitylib.bean.mine.MineInfo;

/**
 * SocialCenterListener with empty callbacks; override the ones needed.
 */
public class SocialCenterListenerAdapter implements SocialCenterListener {
    @Override
    public void onExitApp(Context context) {
    }

    @Override
    public void onDataReceived(Object data) {
    }

    @Override
    public void onLoginExpired() {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onCodeReceived(int code) {
    }

    @Override
    public void onGetCacheSize() {
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void onPrepare(Context context) {
    }

    @Override
    public void onMineInfoUpdated(MineInfo info) {
    }
}
