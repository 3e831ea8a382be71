/*
 * Gson model for one music node: its length, its second as a string, and its timed tip items.
 */
package com.elnenor.resource.gson;

import java.util.List;

public class MusicNodeResDetail {
    public int node_length;
    public String second;
    public List<NodeItem> node_item;

    public static class NodeItem {
        public float delay_time;
        public String start_time;
        public String tips;
    }
}
