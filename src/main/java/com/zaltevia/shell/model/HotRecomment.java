package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 热门推荐项：id 为图片资源 id
 */
public class HotRecomment implements Serializable {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
