/*
 * Serializable activity summary for list rows, with plain accessors and no computation; price and
 * distance are primitive doubles.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Activity on the discover page; distance in meters
 */
public class FindModel implements Serializable {
    private String id;
    private String title;
    private String subtitle;
    private String showImage;
    private String statusStr;
    /**
     * Primitive, so a missing price reads as 0.0 rather than null, unlike ActiveModel's boxed
     * Double.
     */
    private double price;
    /**
     * Meters as a double; a caller showing 1500.0 in kilometers divides by 1000 to get 1.5.
     */
    private double distance;
    private long timer;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getShowImage() {
        return showImage;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    /**
     * Status as ready-made text, not a code, so it can be shown without mapping.
     */
    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }
}
