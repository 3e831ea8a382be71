/*
 * Wraps a result code and a list of DataBean entries, each with an image URL, a type, a URL and a
 * topic id. Unlike several other wallet beans it has no isSuccess, so callers test getCode
 * themselves.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class RecommendResultBean {
    private java.util.List<RecommendResultBean.DataBean> data;
    private int code;

    /**
     * Returns the same list that was set, and null until then; callers handle both null and an
     * empty list.
     */
    public java.util.List<RecommendResultBean.DataBean> getData() {
        return data;
    }

    public void setData(java.util.List<RecommendResultBean.DataBean> data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static class DataBean {
        private String imgUrl;
        /**
         * Type is a String here, while topicId is an int that defaults to 0.
         */
        private String type;
        private String url;
        private int topicId;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }
    }
}
