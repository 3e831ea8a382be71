/*
 * Wraps one user-info view as a RecyclerView row: binding passes the page context and user data to
 * the view, and release has the view cancel its callbacks when the row is discarded.
 */
package com.elnenor.socialitylib.discovery.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.discovery.view.OpusUserinfoView;

public class OpusUserinfoHolder extends RecyclerView.ViewHolder {
    public OpusUserinfoView userinfoView;

    public OpusUserinfoHolder(OpusUserinfoView contentView) {
        super(contentView);
        this.userinfoView = contentView;
    }

    public void release() {
        userinfoView.cancelCallbacks();
    }

    public void bindUserinfo(OpusPageIn pageIn, OpusDetailInfo.OpusUserinfo userinfo) {
        userinfoView.setData(pageIn, userinfo);
    }
}
