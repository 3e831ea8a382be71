/*
 * Wraps a response whose JSON list array Gson fills with FilterThemeResDetial items, beside any
 * fields inherited from BaseRespDetial.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterResDetialList extends BaseRespDetial
{
    @SerializedName("list")
    public List<FilterThemeResDetial> list;

    public List<FilterThemeResDetial> getList()
    {
        return list;
    }

    public void setList(List<FilterThemeResDetial> list)
    {
        this.list = list;
    }
}
