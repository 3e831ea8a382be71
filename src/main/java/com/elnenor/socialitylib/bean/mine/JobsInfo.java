/*
 * One job entry. The id, user id, time, privacy flag and sort order are all held as strings.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

/**
 * 描述：工作类
 */

public class JobsInfo implements Serializable {
    public String jobs_id;
    public String jobs_name;
    public String user_id;
    public String add_time;
    public String is_private;
    public String sort;
}
