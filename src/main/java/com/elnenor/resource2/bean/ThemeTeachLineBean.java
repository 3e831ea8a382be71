/*
 * Gson fills this bean from a teach-line theme's JSON through the four @SerializedName keys. It
 * holds data only, and each accessor reads or writes its field with no checks. art_id and stat_id
 * stay strings; nothing here turns them into numbers.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A teach-line theme as the resources API lists it: its lines in group. */
public class ThemeTeachLineBean {
    @SerializedName("art_id")
    private String artId;
    @SerializedName("stat_id")
    private String statId;
    @SerializedName("name")
    private String name;
    /**
     * This is null when the JSON has no group key. An empty array gives an empty list.
     */
    @SerializedName("group")
    private List<TeachLineBean> group;

    public String getArtId() {
        return artId;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public String getStatId() {
        return statId;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TeachLineBean> getGroup() {
        return group;
    }

    public void setGroup(List<TeachLineBean> group) {
        this.group = group;
    }
}
