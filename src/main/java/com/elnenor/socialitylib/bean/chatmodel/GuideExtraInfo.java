/*
 * Holds a title and a list of GuideInfo entries; GuideInfo is a non-static inner class, so code
 * that builds one needs an enclosing GuideExtraInfo, as in outer.new GuideInfo().
 */
package com.elnenor.socialitylib.bean.chatmodel;

import java.util.ArrayList;

public class GuideExtraInfo {
    public String title;
    public ArrayList<GuideInfo> list;

    public class GuideInfo {
        public int id;
        public String name;
        public String url;
    }
}
