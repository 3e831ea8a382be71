/*
 * Wraps a response whose list array Gson fills with ThemeResArticleDetial items, alongside any
 * fields inherited from BaseRespInfo.
 */
package com.elnenor.resource.gson;

import cn.garmevio.materialcenter.api.entity.base.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeResArticleDetialList extends BaseRespInfo
{
    /**
     * An absent list key leaves this null.
     */
    @SerializedName("list")
    public List<ThemeResArticleDetial> list;


    public List<ThemeResArticleDetial> getList()
    {
        return list;
    }

    public void setList(List<ThemeResArticleDetial> list)
    {
        this.list = list;
    }
}
