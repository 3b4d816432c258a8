/*
 * Mutable, Serializable record of one order with eleven private fields. Each field has a plain
 * getter and setter that store and return the value unchanged. Nothing here validates values or
 * sets defaults beyond Java's own: strings start as null, and status and creation time start as 0.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Order (passed as "orderInfo" to payment and refund); type is "shop" or "activity", order_create_at in ms
 */
public class Order implements Serializable {
    private String order_id;
    private String shop_id;
    private String activity_id;
    private String tradeNo;
    private String name;
    private String showImage;
    /**
     * The amount is kept as text. Nothing here parses or rounds it, so its format is exactly what
     * the setter was given.
     */
    private String money;
    private String type;
    private String vcode;
    /**
     * A plain int status code. This class defines no named values for it, and an order whose
     * status was never set reads as 0.
     */
    private int status;
    /**
     * Epoch milliseconds, so the value can go straight to a millisecond formatter such as
     * DateUtils.timess; it is 0 when never set.
     */
    private long order_create_at;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOrder_create_at() {
        return order_create_at;
    }

    public void setOrder_create_at(long order_create_at) {
        this.order_create_at = order_create_at;
    }
}
