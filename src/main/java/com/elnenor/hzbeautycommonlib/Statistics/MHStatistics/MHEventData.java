/*
 * Holds an event name and a JSON object of its properties, as public fields with plain getters.
 */
package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics;

import org.json.JSONObject;

/**
 * 事件数据：事件名与属性
 */
public class MHEventData
{
    public String eventName;
    public JSONObject properties;

    public String getEventName()
    {
        return eventName;
    }

    public JSONObject getProperties()
    {
        return properties;
    }
}
