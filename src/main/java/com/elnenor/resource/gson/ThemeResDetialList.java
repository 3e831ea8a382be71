/*
 * Wraps a response whose JSON list array Gson fills with ThemeResDetial items, beside any fields
 * inherited from BaseRespDetial.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeResDetialList extends BaseRespDetial
{
    @SerializedName("list")
    public List<ThemeResDetial> list;


    public List<ThemeResDetial> getList()
    {
        return list;
    }

    public void setList(List<ThemeResDetial> list)
    {
        this.list = list;
    }
}
