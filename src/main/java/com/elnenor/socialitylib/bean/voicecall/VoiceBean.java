/*
 * Holds a client id and a DataBean with channel, app id, token and appCet strings, all reached
 * through getters and setters.
 */
package com.elnenor.socialitylib.bean.voicecall;

public class VoiceBean {

    private String client_id;
    /**
     * Null until setData runs; getData returns this same DataBean instance, so changes made
     * through it show in this bean.
     */
    private DataBean data;

    public String getClient_id() {
        return client_id;
    }

    public DataBean getData() {
        return data;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Not Serializable, unlike the other voice call beans here, so it cannot go through Java
     * serialization as it stands.
     */
    public static class DataBean {

        private String channel;
        private String appId;
        private String token;
        private String appCet;

        public String getChannel() {
            return channel;
        }

        public String getAppId() {
            return appId;
        }

        public String getToken() {
            return token;
        }

        public String getAppCet() {
            return appCet;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setAppCet(String appCet) {
            this.appCet = appCet;
        }
    }
}
