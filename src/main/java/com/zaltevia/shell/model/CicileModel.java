/*
 * Serializable model shared by circle posts and comments. It holds author details, text, an image
 * list, a time, counters, flags and a nested reply list, all reached through plain getters and
 * setters without logic.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * Circle post or comment; id/cpId is the post id (passed as int "circle_id"), images comma-separated urls,
 * createdAt in ms
 */
public class CicileModel implements Serializable {
    /**
     * Both ids are ints, unlike the String ids of the shop and activity models, so they fit an int
     * extra directly.
     */
    private int id;
    private int cpId;
    private String userId;
    private String nickname;
    private String avatar;
    private String sex;
    private String childAge;
    private String content;
    /**
     * Raw comma-joined text: "a.jpg,b.jpg" holds two urls, and splitting is left to the caller.
     */
    private String images;
    /**
     * Stored in a long, since millisecond timestamps overflow an int.
     */
    private long createdAt;
    /**
     * Three separate counters, none derived from another or from the reply list's size.
     */
    private int likeQuantity;
    private int replyQuantity;
    private int rpCount;
    /**
     * Both flags default to false when never set.
     */
    private boolean likes;
    private boolean read;
    /**
     * May be null when the source has no replies; the getter returns the stored list itself, so
     * changes a caller makes to it show up in this model.
     */
    private List<CicileReplayModel> circleUserReplyList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getChildAge() {
        return childAge;
    }

    public void setChildAge(String childAge) {
        this.childAge = childAge;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikeQuantity() {
        return likeQuantity;
    }

    public void setLikeQuantity(int likeQuantity) {
        this.likeQuantity = likeQuantity;
    }

    public int getReplyQuantity() {
        return replyQuantity;
    }

    public void setReplyQuantity(int replyQuantity) {
        this.replyQuantity = replyQuantity;
    }

    public int getRpCount() {
        return rpCount;
    }

    public void setRpCount(int rpCount) {
        this.rpCount = rpCount;
    }

    public boolean isLikes() {
        return likes;
    }

    public void setLikes(boolean likes) {
        this.likes = likes;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<CicileReplayModel> getCircleUserReplyList() {
        return circleUserReplyList;
    }

    public void setCircleUserReplyList(List<CicileReplayModel> circleUserReplyList) {
        this.circleUserReplyList = circleUserReplyList;
    }
}
