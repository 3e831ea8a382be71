// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, Object> selfProfile = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callBack) {
        synchronized (selfProfile) {
            selfProfile.putAll(profile);
        }
        if (callBack != null) TIMManager.getInstance().post(callBack::onSuccess);
    }
}
