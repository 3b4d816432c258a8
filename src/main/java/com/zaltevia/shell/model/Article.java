/*
 * Serializable article record with plain getters and setters; nothing here splits titleImage or
 * checks articleUrl, so callers do both.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Hot article; titleImage may hold several comma-separated image urls
 */
public class Article implements Serializable {
    private String id;
    private String title;
    private String titleImage;
    private String articleUrl;
    private String from;
    /**
     * Counters are primitive ints and read as 0 when never set.
     */
    private int browseQuantity;
    private int commentQuantity;
    /**
     * Defaults to false until setCollection is called.
     */
    private boolean collection;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the raw joined string; splitting "a.jpg,b.jpg" on "," gives two urls, and a value
     * with no comma gives one.
     */
    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    /**
     * Returns the stored url unchanged; the caller decides how to open it.
     */
    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getBrowseQuantity() {
        return browseQuantity;
    }

    public void setBrowseQuantity(int browseQuantity) {
        this.browseQuantity = browseQuantity;
    }

    public int getCommentQuantity() {
        return commentQuantity;
    }

    public void setCommentQuantity(int commentQuantity) {
        this.commentQuantity = commentQuantity;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
