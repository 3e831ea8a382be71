package com.elnenor.socialitylib.socialcenter;

import android.content.Context;

import com.elnenor.socialitylib.bean.mine.MineInfo;

/**
 * Callbacks from the social centre to the app (set with SocialCenterManager.setListener) and to
 * pages inside it (added with addListener).
 */
public interface SocialCenterListener {
    void onExitApp(Context context);

    void onDataReceived(Object data);

    void onLoginExpired();

    void onLogin();

    void onLogout();

    void onAccountChanged();

    void onStatusChanged(int status);

    void onCodeReceived(int code);

    void onGetCacheSize();

    void onIndexChanged(int index);

    void onPrepare(Context context);

    void onMineInfoUpdated(MineInfo info);
}
