/*
 * Holds three enums of fixed labels for statistics records; the class itself keeps no state.
 */
package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.artCamera;

public class MHStatisticEvent {


    public enum MHStatisticsFlag {
        Event,
        Page
    }

    public enum PageAction {
        start,
        end
    }

    public enum SensorsAction {
        ACTION,
        FUNCTION
    }



}
