package com.elnenor.hzbeautycommonlib.Statistics.BeautyMall;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * Mall statistics event.
 */
public class BMSensorToji extends BaseEvent
{
}
