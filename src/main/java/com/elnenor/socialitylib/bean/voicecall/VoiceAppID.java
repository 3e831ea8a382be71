package com.elnenor.socialitylib.bean.voicecall;

import com.elnenor.socialitylib.bean.BaseInfo;

/**
 * The voice-call app id the social API gives (common/agora/config).
 */
public class VoiceAppID extends BaseInfo {
    private String app_id;

    public String getAppID() {
        return app_id;
    }

    public void setAppID(String appId) {
        this.app_id = appId;
    }
}
