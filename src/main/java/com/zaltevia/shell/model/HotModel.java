/*
 * Serializable shop record reused for list rows, the shop page and bookings, so each source fills
 * only the fields it has and the rest stay null, 0 or false. ListFragment reads name, address,
 * contact1, images, showImage and two count fields from it. All members are plain accessors with
 * no parsing; images and location stay raw strings.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop (list rows, shop details, bookings); location is "longitude,latitude", images comma-separated,
 * distance in meters; isCall 1 lets a booking be swiped away
 */
public class HotModel implements Serializable {
    /**
     * String id, unlike the int ids used for circle posts.
     */
    private String id;
    private String userId;
    private String name;
    private String address;
    /**
     * ListFragment shows this as the phone row and passes it to ToastUtil.intentToCall on tap.
     */
    private String contact1;
    /**
     * ListFragment shows the first url of this list and falls back to showImage when it is null or
     * empty.
     */
    private String images;
    /**
     * Splitting "116.4,39.9" on "," gives the longitude first and the latitude second.
     */
    private String location;
    private String showImage;
    private String shopGift;
    private String orderGift;
    private String reservationId;
    /**
     * Stored as an int, not a boolean, so callers compare it against 1 rather than testing truth.
     */
    private int isCall;
    /**
     * Meters as a double; 2500.0 is 2.5 km.
     */
    private double distance;
    /**
     * ListFragment prints this and leavingMessageQuantity in its info row, e.g. "评论 12  留言 3" for
     * 12 and 3.
     */
    private int commentQuantity;
    private int enrollQuantity;
    private int leavingMessageQuantity;
    /**
     * Stored in a long, since millisecond timestamps overflow an int.
     */
    private long reservationCreatedAt;
    private boolean apply;
    /**
     * May be null; the getter returns the stored list itself, so changes a caller makes to it show
     * up here.
     */
    private List<InterestModel> shopICTList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact1() {
        return contact1;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getShowImage() {
        return showImage;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    public String getShopGift() {
        return shopGift;
    }

    public void setShopGift(String shopGift) {
        this.shopGift = shopGift;
    }

    public String getOrderGift() {
        return orderGift;
    }

    public void setOrderGift(String orderGift) {
        this.orderGift = orderGift;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getCommentQuantity() {
        return commentQuantity;
    }

    public void setCommentQuantity(int commentQuantity) {
        this.commentQuantity = commentQuantity;
    }

    public int getEnrollQuantity() {
        return enrollQuantity;
    }

    public void setEnrollQuantity(int enrollQuantity) {
        this.enrollQuantity = enrollQuantity;
    }

    public int getLeavingMessageQuantity() {
        return leavingMessageQuantity;
    }

    public void setLeavingMessageQuantity(int leavingMessageQuantity) {
        this.leavingMessageQuantity = leavingMessageQuantity;
    }

    public long getReservationCreatedAt() {
        return reservationCreatedAt;
    }

    public void setReservationCreatedAt(long reservationCreatedAt) {
        this.reservationCreatedAt = reservationCreatedAt;
    }

    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public List<InterestModel> getShopICTList() {
        return shopICTList;
    }

    public void setShopICTList(List<InterestModel> shopICTList) {
        this.shopICTList = shopICTList;
    }
}
