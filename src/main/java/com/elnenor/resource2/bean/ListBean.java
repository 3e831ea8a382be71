package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A list answer of the resources API. */
public class ListBean<T> {
    @SerializedName("list")
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
