/*
 * Groups five sections that share one shape: each wraps an Items holding a single txt_content
 * string. Reading any text means going through model, section and items, checking null at each
 * step, because references that are never set stay null.
 */
package com.elnenor.socialitylib.bean.chatmodel;

public class OfficialIntroMsgModel {

    public ArtCamera art_camera;
    public Camhomme camhomme;
    public Jianpin jianpin;
    public Other other;
    public TwentyOne twenty_one;

    public class Items {
        public String txt_content;
    }

    public class Other {

        public Items items;
    }

    public class ArtCamera {

        public Items items;
    }

    public class Jianpin {

        public Items items;
    }

    public class Camhomme {

        public Items items;
    }

    public class TwentyOne {

        public Items items;
    }
}
