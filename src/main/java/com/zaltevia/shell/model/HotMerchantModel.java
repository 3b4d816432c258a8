/*
 * Mutable holder of four strings, all set together by the constructor and then read or replaced
 * one at a time, either through the public fields or the matching getters and setters.
 */
package com.zaltevia.shell.model;

public class HotMerchantModel {
    public String img;
    public String tv_title;
    /**
     * browse and comments are kept as text rather than numbers, so ModelUtil passes values such as
     * "60" and "100" as strings and any arithmetic needs parsing first.
     */
    public String browse;
    public String comments;

    public HotMerchantModel(String img, String tv_title, String browse, String comments) {
        this.img = img;
        this.tv_title = tv_title;
        this.browse = browse;
        this.comments = comments;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTv_title() {
        return tv_title;
    }

    public void setTv_title(String tv_title) {
        this.tv_title = tv_title;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
