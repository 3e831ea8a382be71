/*
 * Parses a server reply into two lists of entries and a red dot tutorial string. DecodeMyData
 * overrides a hook of AbsBaseInfo and reads everything under "ret_data", but only once the
 * inherited mCode is zero. The "sidebar" and "other" arrays go through the same field-by-field
 * copy, and OtherInfo adds no fields of its own. A list is created only when its key is present,
 * so a missing key leaves that field null rather than empty.
 */
package com.elnenor.net;

import android.text.TextUtils;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateSwitchInitDataInfo extends AbsBaseInfo {

    /**
     * Stays null when the reply has no "sidebar" key; otherwise holds one entry per non-null
     * object in the array, in array order.
     */
    public ArrayList<SideBarInfo> sidebar;
    public ArrayList<OtherInfo> other;

    //红点教程
    public String mRedDotTutorial;

    @Override
    protected boolean DecodeMyData(Object object) throws Throwable {
        // A nonzero mCode makes decoding fail before the payload is read at all.
        if (object == null || mCode != 0) {
            return false;
        }
        JSONObject json = ((JSONObject) object).getJSONObject("ret_data");
        if (json == null) {
            return false;
        }
        if (json.has("sidebar")) {
            JSONArray array = json.getJSONArray("sidebar");
            if (array != null) {
                // The list is created only if absent, so decoding twice into one instance appends
                // to the earlier entries instead of replacing them.
                if (sidebar == null) {
                    sidebar = new ArrayList<>();
                }
                for (int i = 0, l = array.length(); i < l; i += 1) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        SideBarInfo sideBarInfo = new SideBarInfo();
                        // Each key is optional; a missing key leaves that field null.
                        if (obj.has("title")) {
                            sideBarInfo.title = obj.getString("title");
                        }
                        if (obj.has("describe")) {
                            sideBarInfo.describe = obj.getString("describe");
                        }
                        if (obj.has("id")) {
                            sideBarInfo.id = obj.getString("id");
                        }
                        if (obj.has("tips")) {
                            sideBarInfo.tips = obj.getString("tips");
                        }
                        if (obj.has("time")) {
                            sideBarInfo.time = obj.getString("time");
                        }
                        if (obj.has("unlock")) {
                            String unlock = obj.getString("unlock");
                            // Only the exact lowercase "yes" unlocks, so "Yes", "true" or an empty
                            // value all give false; a missing key keeps the boolean default of
                            // false.
                            sideBarInfo.unlock = !TextUtils.isEmpty(unlock) && "yes".equals(unlock);
                        }
                        sidebar.add(sideBarInfo);
                    }
                }
            }
        }
        if (json.has("other")) {
            JSONArray array = json.getJSONArray("other");
            if (array != null) {
                if (other == null) {
                    other = new ArrayList<>();
                }
                for (int i = 0, l = array.length(); i < l; i += 1) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        // Parsed exactly like a sidebar entry; only the target list differs.
                        OtherInfo sideBarInfo = new OtherInfo();
                        if (obj.has("title")) {
                            sideBarInfo.title = obj.getString("title");
                        }
                        if (obj.has("describe")) {
                            sideBarInfo.describe = obj.getString("describe");
                        }
                        if (obj.has("id")) {
                            sideBarInfo.id = obj.getString("id");
                        }
                        if (obj.has("tips")) {
                            sideBarInfo.tips = obj.getString("tips");
                        }
                        if (obj.has("time")) {
                            sideBarInfo.time = obj.getString("time");
                        }
                        if (obj.has("unlock")) {
                            String unlock = obj.getString("unlock");
                            sideBarInfo.unlock = !TextUtils.isEmpty(unlock) && "yes".equals(unlock);
                        }
                        other.add(sideBarInfo);
                    }
                }
            }
        }
        if (json.has("red_dot")) {
            mRedDotTutorial = json.getString("red_dot");
        }
        // Returns true even when none of the three keys was present, leaving every field at its
        // default.
        return true;
    }

    /**
     * Holder for one entry; every value is kept as a string apart from unlock.
     */
    public static class SideBarInfo {

        public String title;
        public String describe;
        public String id;
        public String tips;
        public String time;
        public boolean unlock;

    }

    public static class OtherInfo extends SideBarInfo {

    }

}
