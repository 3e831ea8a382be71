package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * Camera-app statistics event.
 */
public class MHSensorToji extends BaseEvent
{
}
