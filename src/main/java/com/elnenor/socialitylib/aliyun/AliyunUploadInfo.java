package com.elnenor.socialitylib.aliyun;

import com.elnenor.socialitylib.bean.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Upload token answer of the social API (common/aliyun/*): the raw data, the bucket domain,
 * thumbnail sizes, and for each file its key prefix, directory and URL.
 */
public class AliyunUploadInfo extends BaseInfo {
    public String data;
    public String domain;
    public String url;
    public String urlSuffix = ""; // none unless the answer gives one
    public String thumbSizeA;
    public String thumbSizeB;
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayList<String> fileUrls = new ArrayList<>();
    // the uploader reads the parsed names as object keys and the parsed URLs as their addresses
    public ArrayList<String> keyPrefixes = fileNames;
    public ArrayList<String> keyDirs = fileUrls;

    public AliyunUploadInfo() {
    }

    /**
     * From the API's answer text: data holds its "data" object as text (null when the answer
     * is not JSON or has none).
     */
    public AliyunUploadInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("data") && !object.isNull("data")) {
                data = object.get("data").toString();
            }
        } catch (JSONException e) {
            data = null;
        }
    }
}
