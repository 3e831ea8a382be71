package com.elnenor.resourceShop.entity;

import com.elnenor.resource.ResType;

/** Sent with event 101 when a theme's resources finished downloading: which kind, and refresh or not. */
public class ResDownMsg {
    private boolean need_refresh;
    private ResType resType;

    public boolean isNeed_refresh() {
        return need_refresh;
    }

    public void setNeed_refresh(boolean need_refresh) {
        this.need_refresh = need_refresh;
    }

    public ResType getResType() {
        return resType;
    }

    public void setResType(ResType resType) {
        this.resType = resType;
    }
}
