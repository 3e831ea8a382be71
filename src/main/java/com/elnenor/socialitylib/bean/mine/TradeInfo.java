/*
 * One trade entry. The id, name, user id, time and privacy flag are all strings.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

/**
 * 描述：行业
 */

public class TradeInfo implements Serializable {
    public String trade_id;
    public String trade_name;
    public String user_id;
    public String add_time;
    public String is_private;
}
