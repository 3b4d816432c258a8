package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 轮播图/热点图：type 2 打开 url 网页，3 为商家 id，4 为活动 id（都放在 url 里）
 */
public class BannerModel implements Serializable {
    private String image;
    private int type;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
