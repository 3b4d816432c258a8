package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 首页分类格子：名称和本地图标资源
 */
public class OperateModel implements Serializable {
    public OperateModel(String image, String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
