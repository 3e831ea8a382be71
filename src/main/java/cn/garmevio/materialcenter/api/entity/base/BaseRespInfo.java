/*
 * Is the base type that ApiReq has Gson fill from ret_data, so the clazz passed to get must extend
 * it. ApiReq then overwrites the three envelope fields from the surrounding data object.
 */
package cn.garmevio.materialcenter.api.entity.base;

import com.google.gson.annotations.SerializedName;

/** The inner envelope of a material-centre answer: ret_code (0 = success), ret_msg, ret_notice. */
public class BaseRespInfo {
    @SerializedName("ret_code")
    public int ret_code;
    @SerializedName("ret_msg")
    public String ret_msg;
    @SerializedName("ret_notice")
    public String ret_notice;

    public int getRetCode() {
        return ret_code;
    }

    public void setRetCode(int retCode) {
        ret_code = retCode;
    }

    public String getRetMsg() {
        return ret_msg;
    }

    public void setRetMsg(String retMsg) {
        ret_msg = retMsg;
    }

    public String getRetNotice() {
        return ret_notice;
    }

    public void setRetNotice(String retNotice) {
        ret_notice = retNotice;
    }
}
