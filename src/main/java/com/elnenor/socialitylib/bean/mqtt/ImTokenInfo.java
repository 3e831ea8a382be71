/*
 * Carries an access-token reply as four strings, each bound to its JSON key by @SerializedName, so
 * renaming a Java field leaves the Gson mapping unchanged.
 */
package com.elnenor.socialitylib.bean.mqtt;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.google.gson.annotations.SerializedName;

public class ImTokenInfo extends BaseInfo {
    @SerializedName("access_token")
    public String access_token;

    @SerializedName("access_key")
    public String access_key;

    @SerializedName("identify")
    public String identify;

    @SerializedName("expire_in")
    public String expire_in;
}
