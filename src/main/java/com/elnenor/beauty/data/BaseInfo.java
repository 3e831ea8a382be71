/*
 * Common base of the beauty, shape and makeup resource records: a resource id, whether the entry
 * is default data and whether it is saved. Subclasses make clone public and deep-copy the data
 * they add.
 */
package com.elnenor.beauty.data;

import java.io.Serializable;

/**
 * 美颜/美型/美妆资源信息的基类：资源 id、是否默认数据、是否已保存
 */
public class BaseInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public int id;
    protected boolean isDefaultData;
    protected boolean isSaved;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDefaultData() {
        return isDefaultData;
    }

    public void setDefaultData(boolean defaultData) {
        isDefaultData = defaultData;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
