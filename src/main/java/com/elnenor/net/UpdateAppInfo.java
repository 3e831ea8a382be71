/*
 * Turns an update-check JSON reply into a tree of plain beans: UpdateAppInfo holds the top-level
 * code, message, client_code and ver, DataBean holds the ret_* fields, and RetDataBean holds
 * update_type, pop_version and six nested objects, each mapped to its own small bean class. The
 * static parse method builds the whole tree in one pass and reads a key only when has() reports
 * it. Absent keys therefore keep Java defaults: 0 for ints and longs, null for strings, lists and
 * beans. The toString methods call into one another to print the whole tree under the JSON key
 * names.
 */
package com.elnenor.net;

import android.text.TextUtils;

import com.elnenor.net.UpdateAppInfo.DataBean.RetDataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppInfo {

    /**
     * Set from code when present; otherwise it keeps the int default 0, so a missing code reads
     * the same as a reply carrying 0.
     */
    private int code;
    private String message;
    private DataBean data;
    /**
     * Filled from client_code; it has only a setter, so outside parse its value shows up only
     * through toString.
     */
    private int clientCode;
    private String ver;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Builds the bean tree from a JSON string. Returns null for null or empty input and for text
     * that is not a JSON object. Otherwise the result object exists before any key is read, so a
     * JSONException thrown part way, such as a key holding the wrong type, is caught and a partly
     * filled object comes back instead of null.
     */
    public static UpdateAppInfo parse(String json) {
        UpdateAppInfo appInfo = null;
        // isEmpty covers both null and zero-length input; either returns null at once without
        // touching the JSON parser.
        if(TextUtils.isEmpty(json)){
            return appInfo;
        }
        try {
            // Text that is not a JSON object throws here, before appInfo exists, so the method
            // returns null for it.
            JSONObject jsonObject = new JSONObject(json);
            appInfo = new UpdateAppInfo();
            if (jsonObject.has("code")){
                // getInt throws JSONException when the value cannot be read as a number; the catch
                // then abandons every key not yet read.
                appInfo.setCode(jsonObject.getInt("code"));
            }
            if (jsonObject.has("message")){
                appInfo.setMessage(jsonObject.getString("message"));
            }
            if (jsonObject.has("data")){
                // Unlike ret_data below, data is fetched with getJSONObject, which throws when the
                // value is not an object. For example, "data": [] ends parsing here and leaves
                // data, client_code and ver all unset.
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null){
                    DataBean dataBean = new DataBean();
                    if (data.has("ret_code")){
                        dataBean.setRetCode(data.getInt("ret_code"));
                    }
                    if (data.has("ret_data")){
                        // ret_data is fetched as a plain Object and kept only if it is a
                        // JSONObject. A string, an array or a JSON null here is skipped without an
                        // exception, so retData stays null while ret_msg and ret_notice are still
                        // read.
                        Object objData = data.get("ret_data");
                        JSONObject retData = null;
                        if (objData instanceof JSONObject){
                            retData = (JSONObject) objData;
                        }
                        if (retData != null){
                            RetDataBean retDataBean = new RetDataBean();
                            // An absent update_type leaves 0; callers can't tell that apart from
                            // an explicit 0 in the reply.
                            if (retData.has("update_type")){
                                retDataBean.setUpdateType(retData.getInt("update_type"));
                            }
                            if (retData.has("title")){
                                // Every nested object below follows the same steps: build its
                                // bean, copy the keys that are present, then attach it. A key that
                                // is present but holds a non-object value throws and stops the
                                // rest of the parse.
                                JSONObject title = retData.getJSONObject("title");
                                if (title != null){
                                    RetDataBean.TitleBean titleBean = new RetDataBean.TitleBean();
                                    if (title.has("val")){
                                        titleBean.setVal(title.getString("val"));
                                    }
                                    if (title.has("is_show")){
                                        titleBean.setIsShow(title.getInt("is_show"));
                                    }
                                    // Attached even when neither val nor is_show was present, so
                                    // an empty title object yields a TitleBean whose val is null.
                                    retDataBean.setTitle(titleBean);
                                }
                            }
                            if (retData.has("version")){
                                JSONObject version = retData.getJSONObject("version");
                                if (version != null){
                                    RetDataBean.VersionBean versionBean = new RetDataBean.VersionBean();
                                    if (version.has("val")){
                                        versionBean.setVal(version.getString("val"));
                                    }
                                    if (version.has("is_show")){
                                      versionBean.setIsShow(version.getInt("is_show"));
                                    }
                                    retDataBean.setVersion(versionBean);
                                }
                            }
                            // details differs from the other nested objects because its val is a
                            // JSON array, read with getJSONArray, which throws if val is not an
                            // array.
                            if (retData.has("details")){
                                JSONObject details = retData.getJSONObject("details");
                                if (details != null){
                                    RetDataBean.DetailsBean detailsBean = new RetDataBean.DetailsBean();
                                    if (details.has("val")){
                                        // Each element is read with getString, so a number or
                                        // object element is kept as its text form.
                                        JSONArray array = details.getJSONArray("val");
                                        // An empty array skips setVal, so the bean's val stays
                                        // null rather than becoming an empty list; callers see
                                        // null for both a missing and an empty val.
                                        if (array != null && array.length() > 0){
                                            ArrayList<String> strings = new ArrayList<>();
                                            // Keeps array order: index 0 becomes the first list
                                            // element.
                                            for (int i = 0 ;i < array.length() ;i++){
                                                strings.add(array.getString(i));
                                            }
                                            detailsBean.setVal(strings);
                                        }
                                    }
                                    if (details.has("is_show")){
                                        detailsBean.setIsShow(details.getInt("is_show"));
                                    }
                                    retDataBean.setDetails(detailsBean);
                                }
                            }

                            if (retData.has("details_url_btn")){
                                JSONObject detailsUrlBtn = retData.getJSONObject("details_url_btn");
                                if (detailsUrlBtn != null){
                                    RetDataBean.DetailsUrlBtnBean detailsUrlBtnBean = new RetDataBean.DetailsUrlBtnBean();
                                    if (detailsUrlBtn.has("val")){
                                        // val and name are read with getString, so a numeric value
                                        // is kept as its text form.
                                        detailsUrlBtnBean.setVal(detailsUrlBtn.getString("val"));
                                    }
                                    if (detailsUrlBtn.has("name")){
                                        detailsUrlBtnBean.setName(detailsUrlBtn.getString("name"));
                                    }
                                    if (detailsUrlBtn.has("is_show")){
                                        detailsUrlBtnBean.setIsShow(detailsUrlBtn.getInt("is_show"));
                                    }
                                    // details_tj here and download_tj below are optional ints;
                                    // when absent they stay 0.
                                    if (detailsUrlBtn.has("details_tj")){
                                        detailsUrlBtnBean.setDetailsTj(detailsUrlBtn.getInt("details_tj"));
                                    }
                                    retDataBean.setDetailsUrlBtn(detailsUrlBtnBean);
                                }
                            }

                            if (retData.has("download_url_btn")){
                                JSONObject downloadUrlBtn = retData.getJSONObject("download_url_btn");
                                if (downloadUrlBtn != null){
                                    RetDataBean.DownloadUrlBtnBean downloadUrlBtnBean = new RetDataBean.DownloadUrlBtnBean();
                                    if (downloadUrlBtn.has("val")){
                                        downloadUrlBtnBean.setVal(downloadUrlBtn.getString("val"));
                                    }
                                    if (downloadUrlBtn.has("name")){
                                        downloadUrlBtnBean.setName(downloadUrlBtn.getString("name"));
                                    }
                                    if (downloadUrlBtn.has("is_show")){
                                        downloadUrlBtnBean.setIsShow(downloadUrlBtn.getInt("is_show"));
                                    }
                                    if (downloadUrlBtn.has("download_tj")){
                                        downloadUrlBtnBean.setDownloadTj(downloadUrlBtn.getInt("download_tj"));
                                    }
                                    retDataBean.setDownloadUrlBtn(downloadUrlBtnBean);
                                }
                            }

                            // is_ignore carries no val key; only name, is_show and ignore_tj are
                            // copied.
                            if (retData.has("is_ignore")){
                                JSONObject isIgnore = retData.getJSONObject("is_ignore");
                                if (isIgnore != null){
                                    RetDataBean.IsIgnoreBean isIgnoreBean = new RetDataBean.IsIgnoreBean();
                                    if (isIgnore.has("name")){
                                    isIgnoreBean.setName(isIgnore.getString("name"));
                                    }
                                    if (isIgnore.has("is_show")){
                                        isIgnoreBean.setIsShow(isIgnore.getInt("is_show"));
                                    }
                                    if (isIgnore.has("ignore_tj")){
                                        isIgnoreBean.setIgnoreTj(isIgnore.getInt("ignore_tj"));
                                    }
                                    retDataBean.setIsIgnore(isIgnoreBean);
                                }
                            }

                            // An absent pop_version leaves popVersion at 0, the same as an
                            // explicit 0.
                            if (retData.has("pop_version")){
                                // getLong reads the full 64-bit value into the long field.
                                retDataBean.setPopVersion(retData.getLong("pop_version"));
                            }
                            dataBean.setRetData(retDataBean);
                        }
                    }
                    // ret_msg and ret_notice are read after ret_data, so any throw inside ret_data
                    // skips them.
                    if (data.has("ret_msg")){
                        dataBean.setRetMsg(data.getString("ret_msg"));
                    }
                    if (data.has("ret_notice")){
                        dataBean.setRetNotice(data.getString("ret_notice"));
                    }
                    // setData runs only after every data key has been read, so any JSONException
                    // inside this block leaves getData() returning null rather than a half-built
                    // DataBean.
                    appInfo.setData(dataBean);
                }
            }
            // client_code and ver are read after data, so a failure anywhere in the data block
            // leaves them at 0 and null even when they are present in the reply.
            if (jsonObject.has("client_code")){
                appInfo.setClientCode(jsonObject.getInt("client_code"));
            }
            if (jsonObject.has("ver")){
                appInfo.setVer(jsonObject.getString("ver"));
            }
        } catch (JSONException e) {
            // The error is only printed; the caller gets either null or a partly filled object and
            // never sees an exception.
            e.printStackTrace();
        }
        // Example: {"code":200,"ver":"2"} returns code 200, data null, client_code 0 and ver "2".
        return appInfo;
    }

    /**
     * Strings are wrapped in single quotes and absent ones print as null; data expands through the
     * nested toString methods.
     */
    @Override
    public String toString() {
        return "UpdateAppInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + clientCode +
                ", ver='" + ver + '\'' +
                '}';
    }

    /**
     * Holds the ret_* part of data; retData is its only getter, while the other fields surface
     * only through toString.
     */
    public static class DataBean {

        private int retCode;
        /**
         * Null when ret_data is missing or is not a JSON object.
         */
        private RetDataBean retData;
        private String retMsg;
        private String retNotice;

        public RetDataBean getRetData() {
            return retData;
        }

        public void setRetCode(int retCode) {
            this.retCode = retCode;
        }

        public void setRetData(RetDataBean retData) {
            this.retData = retData;
        }

        public void setRetMsg(String retMsg) {
            this.retMsg = retMsg;
        }

        public void setRetNotice(String retNotice) {
            this.retNotice = retNotice;
        }

        @Override
        public String toString() {
            // ret_msg and ret_notice print in single quotes, as null when absent.
            return "DataBean{" +
                    "ret_code=" + retCode +
                    ", ret_data=" + retData +
                    ", ret_msg='" + retMsg + '\'' +
                    ", ret_notice='" + retNotice + '\'' +
                    '}';
        }

        /**
         * popVersion is a long and is filled through getLong.
         */
        public static class RetDataBean {

            private int updateType;
            /**
             * Each bean field is null when its key is absent and otherwise holds a bean whose own
             * absent keys keep their defaults.
             */
            private TitleBean title;
            private VersionBean version;
            private DetailsBean details;
            private DetailsUrlBtnBean detailsUrlBtn;
            private DownloadUrlBtnBean downloadUrlBtn;
            private IsIgnoreBean isIgnore;
            private long popVersion;

            public int getUpdateType() {
                return updateType;
            }

            public TitleBean getTitle() {
                return title;
            }

            public VersionBean getVersion() {
                return version;
            }

            public DetailsBean getDetails() {
                return details;
            }

            public DetailsUrlBtnBean getDetailsUrlBtn() {
                return detailsUrlBtn;
            }

            public DownloadUrlBtnBean getDownloadUrlBtn() {
                return downloadUrlBtn;
            }

            public void setUpdateType(int updateType) {
                this.updateType = updateType;
            }

            public void setTitle(TitleBean title) {
                this.title = title;
            }

            public void setVersion(VersionBean version) {
                this.version = version;
            }

            public void setDetails(DetailsBean details) {
                this.details = details;
            }

            public void setDetailsUrlBtn(DetailsUrlBtnBean detailsUrlBtn) {
                this.detailsUrlBtn = detailsUrlBtn;
            }

            public void setDownloadUrlBtn(DownloadUrlBtnBean downloadUrlBtn) {
                this.downloadUrlBtn = downloadUrlBtn;
            }

            public void setIsIgnore(IsIgnoreBean isIgnore) {
                this.isIgnore = isIgnore;
            }

            public void setPopVersion(long popVersion) {
                this.popVersion = popVersion;
            }

            @Override
            public String toString() {
                // Nested beans print through their own toString; missing ones appear as null.
                return "RetDataBean{" +
                        "update_type=" + updateType +
                        ", title=" + title +
                        ", version=" + version +
                        ", details=" + details +
                        ", details_url_btn=" + detailsUrlBtn +
                        ", download_url_btn=" + downloadUrlBtn +
                        ", is_ignore=" + isIgnore +
                        ", pop_version=" + popVersion +
                        '}';
            }

            /**
             * Text plus a show flag from the title object; only val has a getter, and isShow is
             * set by parse and printed by toString.
             */
            public static class TitleBean {

                private String val;
                /**
                 * Holds is_show as the raw int from JSON; no mapping to a boolean is done here.
                 */
                private int isShow;

                public String getVal() {
                    return val;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                @Override
                public String toString() {
                    return "TitleBean{" +
                            "val='" + val + '\'' +
                            ", is_show=" + isShow +
                            '}';
                }
            }

            /**
             * Same shape as TitleBean, filled from the version object.
             */
            public static class VersionBean {

                private String val;
                private int isShow;

                public String getVal() {
                    return val;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                @Override
                public String toString() {
                    return "VersionBean{" +
                            "val='" + val + '\'' +
                            ", is_show=" + isShow +
                            '}';
                }
            }

            /**
             * Holds details.val as a list of strings together with its show flag.
             */
            public static class DetailsBean {

                private int isShow;
                /**
                 * Null when val is absent or an empty array; otherwise an ArrayList in array
                 * order. The getter hands out this same list, so changes a caller makes to it are
                 * visible here.
                 */
                private List<String> val;

                public List<String> getVal() {
                    return val;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setVal(List<String> val) {
                    this.val = val;
                }

                @Override
                public String toString() {
                    return "DetailsBean{" +
                            "is_show=" + isShow +
                            ", val=" + val +
                            '}';
                }
            }

            /**
             * Filled from details_url_btn: val and name have getters, while isShow and detailsTj
             * are only set and printed.
             */
            public static class DetailsUrlBtnBean {
                public String getName() {
                    return name;
                }

                public String getVal() {
                    return val;
                }


                private String val;
                private String name;
                private int isShow;
                private int detailsTj;

                public void setDetailsTj(int detailsTj) {
                    this.detailsTj = detailsTj;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                @Override
                public String toString() {
                    return "DetailsUrlBtnBean{" +
                            "val='" + val + '\'' +
                            ", name='" + name + '\'' +
                            ", is_show=" + isShow +
                            ", details_tj=" + detailsTj +
                            '}';
                }
            }

            /**
             * Mirrors DetailsUrlBtnBean for download_url_btn, with download_tj in place of
             * details_tj.
             */
            public static class DownloadUrlBtnBean {

                private String val;
                private String name;
                private int isShow;
                private int downloadTj;

                public String getName() {
                    return name;
                }

                public String getVal() {
                    return val;
                }

                public void setDownloadTj(int downloadTj) {
                    this.downloadTj = downloadTj;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                @Override
                public String toString() {
                    return "DownloadUrlBtnBean{" +
                            "val='" + val + '\'' +
                            ", name='" + name + '\'' +
                            ", is_show=" + isShow +
                            ", download_tj=" + downloadTj +
                            '}';
                }
            }

            /**
             * Filled from is_ignore; it has no val and no getters, so outside parse its values are
             * seen only through toString.
             */
            public static class IsIgnoreBean {

                private int ignoreTj;
                private int isShow;
                private String name;

                public void setIgnoreTj(int ignoreTj) {
                    this.ignoreTj = ignoreTj;
                }

                public void setIsShow(int isShow) {
                    this.isShow = isShow;
                }

                public void setName(String name) {
                    this.name = name;
                }

                @Override
                public String toString() {
                    return "IsIgnoreBean{" +
                            "is_show=" + isShow +
                            ", name='" + name + '\'' +
                            ", ignore_tj=" + ignoreTj +
                            '}';
                }
            }
        }
    }
}
