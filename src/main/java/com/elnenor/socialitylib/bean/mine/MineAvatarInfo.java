/*
 * Describes a cartoon avatar: its URL, a variant without background, and a Config that holds the
 * chosen head, hat, glasses, body, texture and background. Fields are private behind getters and
 * setters. Only the nested Config implements Serializable; the outer class does not.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

public class MineAvatarInfo {
    private Config config;
    /**
     * Has a getter and setter like url, but no constructor fills either field, so both stay null
     * until set.
     */
    private String without_bg;
    private String url;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUrl() {
        return url;
    }

    public String getWithout_bg() {
        return without_bg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWithout_bg(String without_bg) {
        this.without_bg = without_bg;
    }

    /**
     * Picks one option per avatar part as an int for head, hat, glasses, body and texture. The
     * background alone is a String. A fresh Config has every int at 0 and bg null.
     */
    public static class Config implements Serializable {
        private int head;
        private int hat;
        private int glasses;
        private int body;
        /**
         * A String, unlike the int part fields beside it, so code that reads parts generically
         * must handle it on its own.
         */
        private String bg;
        private int texture;

        public String getBg() {
            return bg;
        }

        public int getBody() {
            return body;
        }

        public int getGlasses() {
            return glasses;
        }

        public int getHat() {
            return hat;
        }

        public int getHead() {
            return head;
        }

        public int getTexture() {
            return texture;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setBody(int body) {
            this.body = body;
        }

        public void setGlasses(int glasses) {
            this.glasses = glasses;
        }

        public void setHat(int hat) {
            this.hat = hat;
        }

        public void setHead(int head) {
            this.head = head;
        }

        public void setTexture(int texture) {
            this.texture = texture;
        }
    }
}
