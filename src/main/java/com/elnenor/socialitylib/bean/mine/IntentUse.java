package com.elnenor.socialitylib.bean.mine;

/**
 * description：使用意向
 */

public class IntentUse {
    /** 使用意向名称 */
    public String intended_use;
    /** 使用意向id */
    public int intended_use_id;
}
