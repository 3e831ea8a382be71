/*
 * Gson response wrapper that reads the list key into ThemeResDetial entries, next to the fields of
 * BaseRespDetial.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LightEffectResDetialList extends BaseRespDetial {
    @SerializedName("list")
    public List<ThemeResDetial> list;

    public List<ThemeResDetial> getList() {
        return list;
    }

    public void setList(List<ThemeResDetial> list) {
        this.list = list;
    }
}
