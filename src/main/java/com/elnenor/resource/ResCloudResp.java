/*
 * Contract for turning a raw server payload into a typed response and then applying it.
 */
package com.elnenor.resource;

import android.content.Context;

import com.elnenor.resourcelibs.DataFilter;

public interface ResCloudResp<ResRespResp> {
    /**数据转换*/
    ResRespResp Convert(Context context, DataFilter datafilter, Object user_object_events);

    void Transform(Context context, ResRespResp resp);
}
