package com.elnenor.socialitylib.bean.engagemntmodel;

import com.elnenor.socialitylib.bean.BaseInfo;

/**
 * One reason offered for ending a match.
 */
public class EngagementDropReasons extends BaseInfo {
    public String drop_id;
    public String drop_reason;
}
