/*
 * Decodes the share-settings reply. It reads the same outer code and message and inner ret_code
 * and ret_msg as ManBaseResInfo, plus four share strings (title, content, url, image) from
 * data.ret_data. The result fields are inherited from the base class, but the parsing is repeated
 * here rather than delegated to decodeBaseResInfo.
 */
package com.elnenor.net;

import org.json.JSONObject;

public class SettingShareInfo extends ManBaseResInfo
{
    public static class SettingShareInfoEntry
    {
        public static final String SHARE_TITLE = "share_title";
        public static final String SHARE_CONTENT = "share_content";
        public static final String SHARE_URL = "share_url";
        public static final String SHARE_IMG = "share_img";
    }

    /**
     * Each stays null when ret_data or its own key is absent, and always when the code is 205.
     */
    public String mShare_title;
    public String mShare_content;
    public String mShare_url;
    public String mShare_img;

    /**
     * For {code:200, message:"ok", data:{ret_code:0, ret_data:{share_url:"u"}}} the result has
     * mCode 200, mRec_Code 0 and mShare_url "u". mRec_Msg and the other share fields stay null.
     * Null input returns null.
     */
    public static SettingShareInfo decodeSettingShareInfo(String data)
    {
        SettingShareInfo resInfo = null;
        if(data != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                // Codes other than 200 and 205 give null. A missing or non-integer code throws, is
                // caught, and also gives null.
                if(jsonObject.getInt(ManBaseResEntry.CODE) == 200)
                {
                    resInfo = new SettingShareInfo();
                    resInfo.mCode = jsonObject.getInt(ManBaseResEntry.CODE);
                    resInfo.mMsg = jsonObject.getString(ManBaseResEntry.MSG);
                    if(jsonObject.has(ManBaseResEntry.DATA))
                    {
                        JSONObject obj = jsonObject.getJSONObject(ManBaseResEntry.DATA);
                        if(obj.has(ManBaseResEntry.RET_CODE))
                        {
                            resInfo.mRec_Code = obj.getInt(ManBaseResEntry.RET_CODE);
                        }
                        if(obj.has(ManBaseResEntry.RET_MSG))
                        {
                            resInfo.mRec_Msg = obj.getString(ManBaseResEntry.RET_MSG);
                        }
                        // ret_data must be a JSON object when present; any other type throws, and
                        // the partly filled resInfo is still returned because it was assigned
                        // first.
                        if(obj.has(ManBaseResEntry.RET_DATA))
                        {
                            JSONObject retData = obj.getJSONObject(ManBaseResEntry.RET_DATA);
                            if(retData.has(SettingShareInfoEntry.SHARE_TITLE))
                            {
                                resInfo.mShare_title = retData.getString(SettingShareInfoEntry.SHARE_TITLE);
                            }
                            if(retData.has(SettingShareInfoEntry.SHARE_CONTENT))
                            {
                                resInfo.mShare_content = retData.getString(SettingShareInfoEntry.SHARE_CONTENT);
                            }
                            if(retData.has(SettingShareInfoEntry.SHARE_URL))
                            {
                                resInfo.mShare_url = retData.getString(SettingShareInfoEntry.SHARE_URL);
                            }
                            if(retData.has(SettingShareInfoEntry.SHARE_IMG))
                            {
                                resInfo.mShare_img = retData.getString(SettingShareInfoEntry.SHARE_IMG);
                            }
                        }
                    }
                }
                else if(jsonObject.getInt(ManBaseResEntry.CODE) == 205)
                {
                    resInfo = new SettingShareInfo();
                    resInfo.mCode = jsonObject.getInt(ManBaseResEntry.CODE);
                    resInfo.mMsg = jsonObject.getString(ManBaseResEntry.MSG);
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return resInfo;
    }
}
