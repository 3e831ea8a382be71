/*
 * Callback for taps on an opus item, which receive the view and its OpusDetailInfo, and for long
 * presses, which receive only the view.
 */
package com.elnenor.socialitylib.ui.widget.listener;

import android.view.View;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

public interface OpusDetailListener {
    void onOpusClick(View v, OpusDetailInfo info);

    void onOpusLongClick(View v);
}
