/*
 * Gson response wrapper that reads the list key into music groups, next to the fields of
 * BaseRespDetial.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicResDetialList extends BaseRespDetial {
    @SerializedName("list")
    public List<MusicResDetail> list;

    public List<MusicResDetail> getList() {
        return list;
    }

    public void setList(List<MusicResDetail> list) {
        this.list = list;
    }
}
