/*
 * Lists the cartoon avatar options: selectable parts for head, hat, glasses, body and texture,
 * backgrounds as both strings and color entries, and the current ConfigBean selection. BodyBeanX
 * describes one part option with local select and download flags. ConfigBean holds one chosen
 * BodyBeanX per part plus a background string. Background wraps one int color with its own select
 * flag.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：卡通形象全新配置
 */
public class RegisterAvatarInfo implements Serializable {

    private List<BodyBeanX> head;
    private List<BodyBeanX> hat;
    private List<BodyBeanX> glasses;
    private List<BodyBeanX> body;
    /**
     * Reached only through getBackground and setBackground; no accessor uses the name bg.
     */
    private List<String> bg;
    /**
     * Holds color backgrounds and is independent of the bg string list; the two are set through
     * different accessors.
     */
    private List<Background> bgs;
    private List<BodyBeanX> texture;
    private ConfigBean config;

    public List<String> getBackground() {
        return bg;
    }

    public List<Background> getBgs() {
        return bgs;
    }

    public void setBgs(List<Background> bgs) {
        this.bgs = bgs;
    }


    public List<BodyBeanX> getBody() {
        return body;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public List<BodyBeanX> getHat() {
        return hat;
    }

    public List<BodyBeanX> getHead() {
        return head;
    }

    public List<BodyBeanX> getTexture() {
        return texture;
    }

    public void setBackground(List<String> background) {
        this.bg = background;
    }

    public void setBody(List<BodyBeanX> body) {
        this.body = body;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setHat(List<BodyBeanX> hat) {
        this.hat = hat;
    }

    public void setHead(List<BodyBeanX> head) {
        this.head = head;
    }

    public List<BodyBeanX> getGlasses() {
        return glasses;
    }

    public void setGlasses(List<BodyBeanX> glasses) {
        this.glasses = glasses;
    }

    public void setTexture(List<BodyBeanX> texture) {
        this.texture = texture;
    }

    public static class BodyBeanX implements Serializable {

        /**
         * isSelect and isDownload are local state. The constructors and clone never touch them, so
         * they keep false or whatever was set before.
         */
        public boolean isSelect;
        /**
         * thumb：url加载失败的话用这个url
         */

        public int id;
        /**
         * The URL and thumb fields are typed Object, so they can hold whatever the caller or
         * parser puts there. Readers should check the runtime type before treating one as a
         * String.
         */
        public Object url;
        public Object head_with_hat_url;
        public Object hand_url;
        public Object thumb;

        public boolean isDownload;

        public BodyBeanX() {
        }

        /**
         * Leaves head_with_hat_url and hand_url null.
         */
        public BodyBeanX(int id, Object url, Object thumb) {
            this.id = id;
            this.url = url;
            this.thumb = thumb;
        }

        /**
         * Sets every content field; only the two flags keep their defaults.
         */
        public BodyBeanX(int id, Object url, Object head_with_hat_url, Object hand_url, Object thumb) {
            this.id = id;
            this.url = url;
            this.head_with_hat_url = head_with_hat_url;
            this.hand_url = hand_url;
            this.thumb = thumb;
        }

        /**
         * Copies id and the four image fields from info into this object by reference, so both
         * objects then share the same url objects. The flags stay as they were. This overloads the
         * name rather than overriding Object.clone, and a null info throws NullPointerException.
         */
        public void clone(BodyBeanX info) {
            this.id = info.id;
            this.url = info.url;
            this.hand_url = info.hand_url;
            this.head_with_hat_url = info.head_with_hat_url;
            this.thumb = info.thumb;
        }

        public Object getHand_url() {
            return hand_url;
        }

        public void setHand_url(Object hand_url) {
            this.hand_url = hand_url;
        }

        public Object getHead_with_hat_url() {
            return head_with_hat_url;
        }

        public void setHead_with_hat_url(Object head_with_hat_url) {
            this.head_with_hat_url = head_with_hat_url;
        }

        public int getId() {
            return id;
        }

        public Object getThumb() {
            return thumb;
        }

        public Object getUrl() {
            return url;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Takes a String although getThumb returns Object and the constructors accept any Object.
         */
        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setUrl(Object url) {
            this.url = url;
        }
    }

    /**
     * Holds one chosen option per avatar part, each a full BodyBeanX, with the background as a
     * single string. MineInfo.CartoonInfo reuses this type for a saved look, and any part left
     * unset is null.
     */
    public static class ConfigBean implements Serializable {
        private BodyBeanX hat;
        private BodyBeanX texture;
        private BodyBeanX head;
        private BodyBeanX glasses;
        private BodyBeanX body;
        private String bg;

        public String getBg() {
            return bg;
        }

        public BodyBeanX getBody() {
            return body;
        }

        public BodyBeanX getGlasses() {
            return glasses;
        }

        public BodyBeanX getHat() {
            return hat;
        }

        public BodyBeanX getHead() {
            return head;
        }

        public BodyBeanX getTexture() {
            return texture;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setBody(BodyBeanX body) {
            this.body = body;
        }

        public void setGlasses(BodyBeanX glasses) {
            this.glasses = glasses;
        }

        public void setHat(BodyBeanX hat) {
            this.hat = hat;
        }

        public void setHead(BodyBeanX head) {
            this.head = head;
        }

        public void setTexture(BodyBeanX texture) {
            this.texture = texture;
        }
    }

    /**
     * One color background option. color is a private int behind accessors, and isSelect is a
     * public flag kept apart from it.
     */
    public static class Background implements Serializable {

        public boolean isSelect;

        private int color;

        public Background() {
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
        /**
         * Sets the color directly; the no-argument constructor leaves it at 0.
         */
        public Background(int color) {
            this.color = color;
        }
    }
}
