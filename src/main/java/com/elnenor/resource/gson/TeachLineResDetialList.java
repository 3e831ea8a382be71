/*
 * Gson response wrapper that reads the list key into storyboard categories, next to the fields of
 * BaseRespDetial.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeachLineResDetialList extends BaseRespDetial {
    @SerializedName("list")
    public List<TeachLineResDetial> list;

    public List<TeachLineResDetial> getList() {
        return list;
    }

    public void setList(List<TeachLineResDetial> list) {
        this.list = list;
    }
}
