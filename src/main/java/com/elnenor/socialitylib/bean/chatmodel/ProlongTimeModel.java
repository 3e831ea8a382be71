package com.elnenor.socialitylib.bean.chatmodel;

import com.elnenor.socialitylib.bean.BaseInfo;

/**
 * Answer to prolonging a match chat: the time left.
 */
public class ProlongTimeModel extends BaseInfo {
    public String leave_time;
}
