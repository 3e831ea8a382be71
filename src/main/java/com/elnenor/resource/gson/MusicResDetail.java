/*
 * Gson model for a music group with an id, name, statistic id and its tracks as Content entries.
 */
package com.elnenor.resource.gson;

import java.util.List;

public class MusicResDetail {


    public String id;
    public String name;
    public String stat_id;
    public List<Content> content;

    public static class Content {
        public String name;
        public String music_id;
        public String copyright;
        public String cover;
        public String download_url;
        public String stat_id;
        /**
         * 音乐时长
         */
        public String duration;

        /**
         * Integer flags here, unlike the booleans MusicRes2 keeps.
         */
        public int is_node_music;
        public int is_script;

        public String desc;
    }
}
