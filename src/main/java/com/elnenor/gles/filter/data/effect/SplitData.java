/*
 * Plain data for laying content out as a grid: row and column counts, spacing and a reference
 * size. Gson fills it from the JSON keys named in the annotations.
 */
package com.elnenor.gles.filter.data.effect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 拼接数据
 *
 */

public class SplitData implements Serializable {
    /**
     * Changing the fields without changing this id can break reading objects that were serialized
     * earlier.
     */
    private static final long serialVersionUID = -770118624156665991L;

    /**
     * Any key absent from the JSON leaves its field at 0.
     */
    @SerializedName("row")
    private int mRow;//行数
    @SerializedName("column")
    private int mColumn;//列数
    /**
     * Stored as a float even though it is named a type; Gson parses whole numbers into it as well.
     */
    @SerializedName("spaceType")
    private float mSpaceType;//间距类型
    @SerializedName("rowSpace")
    private float mRowSpace;//行间距
    @SerializedName("columnSpace")
    private float mColumnSpace;//列间距
    @SerializedName("refWidth")
    private float mRefWidth;//参照宽
    @SerializedName("refHeight")
    private float mRefHeight; //参照高

    public int getColumn() {
        return mColumn;
    }

    public float getColumnSpace() {
        return mColumnSpace;
    }

    public float getRefHeight() {
        return mRefHeight;
    }

    public float getRefWidth() {
        return mRefWidth;
    }

    public int getRow() {
        return mRow;
    }

    public float getRowSpace() {
        return mRowSpace;
    }

    public float getSpaceType() {
        return mSpaceType;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public void setColumnSpace(float columnSpace) {
        mColumnSpace = columnSpace;
    }

    public void setRefHeight(float refHeight) {
        mRefHeight = refHeight;
    }

    public void setRefWidth(float refWidth) {
        mRefWidth = refWidth;
    }

    public void setRow(int row) {
        mRow = row;
    }

    public void setRowSpace(float rowSpace) {
        mRowSpace = rowSpace;
    }

    public void setSpaceType(float spaceType) {
        mSpaceType = spaceType;
    }
}
