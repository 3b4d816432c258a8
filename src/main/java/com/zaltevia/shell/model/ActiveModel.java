/*
 * Serializable carrier of one activity's fields, with plain getters and setters and no logic, so
 * every value arrives exactly as the source set it.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Activity details (read by MerChantDtailActivity, passed as "activemodel" to the order confirmation);
 * price per unit, limitNumber per account (99999: no limit)
 */
public class ActiveModel implements Serializable {
    private String id;
    private String title;
    private String subtitle;
    private String showImage;
    private String ageGroup;
    /**
     * Boxed Double, unlike the primitive price in FindModel and HotActiveModel, so an unset price
     * stays null rather than 0.0.
     */
    private Double price;
    /**
     * Read by ListFragment, which prints it as stored after 限报人数.
     */
    private int limitNumber;
    /**
     * This and the two flags below are primitives, so unset values read as 0 and false.
     */
    private int commentQuantity;
    private boolean collection;
    private boolean pay;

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

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    /**
     * Callers doing arithmetic must handle null before unboxing, or a NullPointerException
     * follows.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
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

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }
}
