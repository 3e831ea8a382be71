/*
 * Turns a server JSON reply into its outer code and message, plus the inner ret_code and ret_msg
 * found under data. Decoding yields an object only when the outer code is 200 or 205. A 205 reply
 * keeps just the code and message.
 */
package com.elnenor.net;

import org.json.JSONObject;

public class ManBaseResInfo
{
    public static class ManBaseResEntry
    {
        public static final String CODE = "code";
        public static final String MSG = "message";
        public static final String DATA = "data";

        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_DATA = "ret_data";
    }

    /**
     * These stay -1 when the reply lacks them; for example, a 200 reply without data leaves
     * mRec_Code at -1.
     */
    public int mCode = -1;
    public String mMsg;
    public int mRec_Code = -1;
    public String mRec_Msg;

    /**
     * Returns null for null input, text that is not JSON, a missing code, or any code other than
     * 200 and 205. Exceptions are printed and swallowed, so a throw after the object is assigned,
     * such as a missing message, returns it partly filled.
     */
    public static ManBaseResInfo decodeBaseResInfo(String data)
    {
        ManBaseResInfo resInfo = null;
        if(data != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getInt(ManBaseResEntry.CODE) == 200)
                {
                    resInfo = new ManBaseResInfo();
                    resInfo.mCode = jsonObject.getInt(ManBaseResEntry.CODE);
                    resInfo.mMsg = jsonObject.getString(ManBaseResEntry.MSG);
                    // The data object and both of its ret keys are optional, and an absent key
                    // leaves the default.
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
                    }
                }
                else if(jsonObject.getInt(ManBaseResEntry.CODE) == 205)
                {
                    resInfo = new ManBaseResInfo();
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
