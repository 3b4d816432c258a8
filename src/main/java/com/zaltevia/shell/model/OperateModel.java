package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Home page category cell: name and local icon resource
 */
public class OperateModel implements Serializable {
    public OperateModel(String image, String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    private String title;
    /**
     * A local drawable resource id, which the home page category grid shows with setImageResource.
     */
    private int icon;

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
