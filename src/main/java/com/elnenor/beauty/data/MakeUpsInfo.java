/*
 * One makeup set: the BaseInfo id and flags plus its MakeUpsData2.
 */
package com.elnenor.beauty.data;

/**
 * 一套美妆及其数据
 */
public class MakeUpsInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    private MakeUpsData2 data;

    public MakeUpsData2 getData() {
        return data;
    }

    public void setData(MakeUpsData2 data) {
        this.data = data;
    }

    @Override
    public MakeUpsInfo clone() {
        try {
            MakeUpsInfo info = (MakeUpsInfo) super.clone();
            if (data != null) {
                // Deep-copies the data, so editing the copy leaves this set as it is; null data
                // stays null. Returns null if cloning fails.
                info.data = data.Clone();
            }
            return info;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
