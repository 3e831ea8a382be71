/*
 * Request body that pairs common topic ids, given as integers, with private topics given as free
 * text.
 */
package com.elnenor.socialitylib.bean.mine;

import java.util.ArrayList;

public class HotChatPostParams {

    public ArrayList<Integer> common_topic_ids;
    public ArrayList<String> private_topic_list;
}
