package com.elnenor.socialitylib.bean.chatmodel;

import com.elnenor.socialitylib.bean.BaseInfo;

/**
 * The greeting text the chat offers to send first.
 */
public class UserGreetMsgModel extends BaseInfo {
    public String greeting_content;
}
