/*
 * Gson fills this bean from one music theme of the resources API; the annotations map art_id and
 * stat_id onto the camel-case fields.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A music theme as the resources API lists it: its music in contents. */
public class ThemeMusicBean {
    @SerializedName("art_id")
    private String artId;
    @SerializedName("stat_id")
    private String statId;
    @SerializedName("name")
    private String name;
    /**
     * The key is contents, plural, unlike the content key of ThemeLocalResDetial; null when
     * absent.
     */
    @SerializedName("contents")
    private List<MusicBean> contents;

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

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MusicBean> getContents() {
        return contents;
    }

    public void setContents(List<MusicBean> contents) {
        this.contents = contents;
    }
}
