/*
 * Serializable activity record with plain accessors and no logic. It covers both list entries and
 * the full details view, and unset fields stay null, 0 or false.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Collected activity / activity details; createdAt in ms
 */
public class HotActiveModel implements Serializable {
    /**
     * String id, unlike the int ids of circle posts.
     */
    private String id;
    private String title;
    private String showImage;
    /**
     * Unlike ActiveModel, this model carries an address.
     */
    private String address;
    private String ageGroup;
    /**
     * This and the next four fields are free text blocks stored as received, with no parsing here.
     */
    private String activityHours;
    private String businessHours;
    private String importantClause;
    private String priceInclude;
    private String usageRules;
    /**
     * Ready-made status text rather than a numeric code.
     */
    private String statusStr;
    /**
     * Primitive double, so an absent price reads as 0.0.
     */
    private double price;
    /**
     * Primitive int; an unset value reads as 0.
     */
    private int limitNumber;
    /**
     * Stored in a long, since millisecond timestamps overflow an int.
     */
    private long createdAt;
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
     * A single image url here, while HotModel also carries a comma-joined images list.
     */
    public String getShowImage() {
        return showImage;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getActivityHours() {
        return activityHours;
    }

    public void setActivityHours(String activityHours) {
        this.activityHours = activityHours;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getImportantClause() {
        return importantClause;
    }

    public void setImportantClause(String importantClause) {
        this.importantClause = importantClause;
    }

    public String getPriceInclude() {
        return priceInclude;
    }

    public void setPriceInclude(String priceInclude) {
        this.priceInclude = priceInclude;
    }

    public String getUsageRules() {
        return usageRules;
    }

    public void setUsageRules(String usageRules) {
        this.usageRules = usageRules;
    }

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

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
