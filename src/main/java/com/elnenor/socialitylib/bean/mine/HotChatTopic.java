/*
 * One hot chat topic. The id, time, creator id and is_private flag are all kept as strings.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

/**
 * 描述：热聊
 */

public class HotChatTopic implements Serializable {
    public String topic_id;
    public String topic_content;
    public String add_time;
    public String admin_user_id;
    public String is_private;
}
