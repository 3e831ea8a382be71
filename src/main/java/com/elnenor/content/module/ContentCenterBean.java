/*
 * Holds one content-center item's fields in a plain bean, with a getter and setter for each.
 */
package com.elnenor.content.module;

public class ContentCenterBean {
    private String button;
    private String content_url;
    private String cover_url;
    private int id;
    private String material;
    /**
     * Read and written through getOlder and setOlder, which store the same value.
     */
    private int order;
    private String share_url;
    private String title;
    private String tj;
    /**
     * Exposed as isSocial and setSocial; false until set.
     */
    private boolean isSocial;

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public int getOlder() {
        return order;
    }

    public void setOlder(int older) {
        this.order = older;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public boolean isSocial() {
        return isSocial;
    }

    public void setSocial(boolean social) {
        isSocial = social;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTj() {
        return tj;
    }

    public void setTj(String tj) {
        this.tj = tj;
    }
}
