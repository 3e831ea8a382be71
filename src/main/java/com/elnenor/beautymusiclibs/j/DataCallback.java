/*
 * Single-method callback that delivers one RestoreBean once its data is ready.
 */
package com.elnenor.beautymusiclibs.j;

import com.elnenor.beautymusiclibs.bean.RestoreBean;

public interface DataCallback {
    void onDataReady(RestoreBean listBean);
}
