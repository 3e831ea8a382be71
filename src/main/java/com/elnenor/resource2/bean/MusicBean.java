/*
 * Holds one music entry read from JSON by Gson, and each @SerializedName ties a field to its
 * snake_case key, so the JSON keys stay fixed even if the Java fields are renamed. Every value,
 * including the id and the length, is kept as a String with no parsing or checks, so a key missing
 * from the JSON leaves its field null. The getters and setters only read and write the fields.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

public class MusicBean {
    @SerializedName("copyright")
    private String copyright;
    @SerializedName("cover")
    private String cover;
    @SerializedName("desc")
    private String desc;
    /**
     * The id is text, not a number, so ids with leading zeros or letters survive unchanged.
     */
    @SerializedName("music_id")
    private String musicId;
    @SerializedName("music_res")
    private String musicRes;
    @SerializedName("music_url")
    private String musicUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("search_key")
    private String searchKey;
    /**
     * The JSON key "duration" fills the field named seconds; it stays text, so a caller needing a
     * number must parse it and handle null or bad input.
     */
    @SerializedName("duration")
    private String seconds;
    @SerializedName("stat_id")
    private String statId;

    public String getCopyright() {
        return copyright;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicRes() {
        return musicRes;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getName() {
        return name;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getStatId() {
        return statId;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicRes(String musicRes) {
        this.musicRes = musicRes;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }
}
