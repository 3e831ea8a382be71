/*
 * Plain holder pairing a MusicRes with a start value, a selected duration and a list position, all
 * stored as ints. The no-argument constructor leaves res null and every number 0.
 */
package com.elnenor.vlog.previewedit.data;

import com.elnenor.resource2.MusicRes;

public class MusicSegment {
    private MusicRes res;
    private int startSecond;
    private int selectDuration;
    private int position;

    public MusicSegment() {}

    public int getPosition() {
        return position;
    }

    public int getSelectDuration() {
        return selectDuration;
    }

    public MusicRes getRes() {
        return res;
    }

    public int getStartSecond() {
        return startSecond;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelectDuration(int selectDuration) {
        this.selectDuration = selectDuration;
    }

    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }

    /**
     * Position is not set here and stays 0 until setPosition is called.
     */
    public MusicSegment(int startSecond, int selectDuration, MusicRes res) {
        this.startSecond = startSecond;
        this.selectDuration = selectDuration;
        this.res = res;
    }
}
