/*
 * Gson model for one entry of the extension filter list: an id, a name and the file name of its
 * filter package under "res".
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ColorFilterListItemData implements Serializable {
    private static final long serialVersionUID = -6200981776037886185L;

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    /**
     * Asset file name of a zip; ColorFilterManager copies it into a per-id folder and reads the
     * filter.json unpacked from it.
     */
    @SerializedName("res")
    private String mRes;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getRes() {
        return mRes;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRes(String res) {
        mRes = res;
    }
}
