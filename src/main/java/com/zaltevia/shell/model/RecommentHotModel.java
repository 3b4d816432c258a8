/*
 * Mutable, Serializable record of one product of a shop. It holds an id, name, image, age group,
 * two prices as doubles and a minimum purchase count. Each field has a getter and setter that
 * store the value unchanged.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * A shop's product (passed as "shopmodel"); minBuy is the minimum purchase (99999: no limit)
 */
public class RecommentHotModel implements Serializable {
    private String id;
    private String name;
    private String showImage;
    private String ageGroup;
    /**
     * Both prices are doubles, so shown amounts may need rounding first, e.g.
     * DateUtils.roundDouble(money, 2).
     */
    private double money;
    private double shopMoney;
    /**
     * This is 0 when unset. The no-limit value is only a number here, and this class never checks
     * for it.
     */
    private int minBuy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getShopMoney() {
        return shopMoney;
    }

    public void setShopMoney(double shopMoney) {
        this.shopMoney = shopMoney;
    }

    public int getMinBuy() {
        return minBuy;
    }

    public void setMinBuy(int minBuy) {
        this.minBuy = minBuy;
    }
}
