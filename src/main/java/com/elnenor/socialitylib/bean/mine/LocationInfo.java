/*
 * One node of a region tree. The child list nests further LocationInfo nodes and stays null unless
 * set; parent_id and root_id are plain string ids.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * description：地区
 */

public class LocationInfo implements Serializable {
    public String location_id;
    public String location_name;
    public String parent_id;
    public String root_id;
    public ArrayList<LocationInfo> child;
}
