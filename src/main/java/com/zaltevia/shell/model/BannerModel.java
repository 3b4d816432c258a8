package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Banner / hot picture: type 2 opens url as a web page, 3 is a shop id, 4 an activity id (both in url)
 */
public class BannerModel implements Serializable {
    private String image;
    /**
     * url is read according to type: a page address for 2, an id for 3 and 4. Change the two
     * together.
     */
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
