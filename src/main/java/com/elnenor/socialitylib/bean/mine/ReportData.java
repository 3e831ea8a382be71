package com.elnenor.socialitylib.bean.mine;

/**
 * 描述:举报的信息
 */

public class ReportData {
    /**
     * All three fields are strings, including the type and the user id.
     */
    public String type;//类型
    public String reportUserId;//被举报人id
    public String content;//内容
}
