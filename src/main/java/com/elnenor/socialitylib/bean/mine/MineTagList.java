package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;
import java.util.ArrayList;

public class MineTagList implements Serializable {
    public int common_tag_count;
    /**
     * my and my_interests are separate lists of the same category type.
     */
    public ArrayList<MineCatInfo> my;
    public ArrayList<MineCatInfo> my_interests;
}
