package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Home page category cell: image url, name and local icon resource
 */
public class OperateModel implements Serializable {
    public OperateModel() {
    }

    public OperateModel(String image, String title, int icon) {
        this.image = image;
        this.title = title;
        this.icon = icon;
    }

    private String image;
    private String title;
    private int icon;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
