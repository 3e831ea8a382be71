/*
 * A total count with a list of OpusDetailInfo.OpusUserinfo entries; total is held separately and
 * need not equal list.size().
 */
package com.elnenor.socialitylib.bean.discovery;

import java.util.ArrayList;

public class MeetMeInfo {
    public int total;
    public ArrayList<OpusDetailInfo.OpusUserinfo> list;

    public MeetMeInfo() {
    }
}
