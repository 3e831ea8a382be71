/*
 * Holds one BeautyData and a flag marking it as default data, for the beauty page. clone gives the
 * copy its own cloned BeautyData rather than sharing the original's, and copyAllData passes the
 * given data and the held data to BeautyShapeDataUtils.UpdateAllBeautyData.
 */
package com.elnenor.beauty.data;

/**
 *  美颜页内使用的BeautyDataInfo，封装用于美颜页内的操作...
 */

public class BeautyInfo extends BaseInfo
{
    public boolean isDefaultData = false;
    public BeautyData data = new BeautyData();

    public BeautyData getData()
    {
        return data;
    }

    public void setData(BeautyData data)
    {
        this.data = data;
    }

    public void copyAllData(BeautyData data_)
    {
        BeautyShapeDataUtils.UpdateAllBeautyData(data_, data);
    }

    public void setDefaultData(boolean isDefaultData)
    {
        this.isDefaultData = isDefaultData;
    }

    public boolean isDefaultData(){
        return isDefaultData;
    }

    @Override
    public BeautyInfo clone()
    {
        // Stays null and is returned as null if either clone throws. The data is cloned first so
        // the shallow copy's shared reference can be replaced.
        BeautyInfo beautyInfo = null;
        try
        {
            BeautyData beautyData = getData().clone();
            beautyInfo = (BeautyInfo) super.clone();
            if(beautyInfo != null)
            {
                beautyInfo.setData(beautyData);
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return beautyInfo;
    }

}
