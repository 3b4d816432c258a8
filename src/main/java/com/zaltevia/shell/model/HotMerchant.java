/*
 * One response wrapper shared by several shop endpoints. Each response fills only the fields it
 * returns and leaves the rest null or false, so a caller reads just the fields its endpoint
 * supplies. Two nested types come with it: ShopListModel wraps a page of shops, and CommentModel
 * holds a comment with an optional shop reply. All members are plain getters and setters.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * data of the shop APIs: bannerList/hotPicList/shopList (home page), shop and userCollection (shop details),
 * list (more shops)
 */
public class HotMerchant implements Serializable {
    /**
     * Both lists use BannerModel, so items of either carry the same image, type and url fields.
     */
    private List<BannerModel> bannerList;
    private List<BannerModel> hotPicList;
    /**
     * Nested one level deeper than list, so reading it takes getShopList().getList(), and either
     * level may be null.
     */
    private ShopListModel shopList;
    private List<HotModel> list;
    /**
     * ListFragment uses the shop branch only when this is non-null; with it null and no activity,
     * the summary's text rows are left unset.
     */
    private HotModel shop;
    /**
     * Primitive, so it reads false whenever the response leaves it out.
     */
    private boolean userCollection;

    public List<BannerModel> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerModel> bannerList) {
        this.bannerList = bannerList;
    }

    public List<BannerModel> getHotPicList() {
        return hotPicList;
    }

    public void setHotPicList(List<BannerModel> hotPicList) {
        this.hotPicList = hotPicList;
    }

    public ShopListModel getShopList() {
        return shopList;
    }

    public void setShopList(ShopListModel shopList) {
        this.shopList = shopList;
    }

    public List<HotModel> getList() {
        return list;
    }

    public void setList(List<HotModel> list) {
        this.list = list;
    }

    public HotModel getShop() {
        return shop;
    }

    public void setShop(HotModel shop) {
        this.shop = shop;
    }

    public boolean isUserCollection() {
        return userCollection;
    }

    public void setUserCollection(boolean userCollection) {
        this.userCollection = userCollection;
    }

    /**
     * A page of shops (list)
     */
    public static class ShopListModel implements Serializable {
        /**
         * The getter returns this list itself, null until setList is called.
         */
        private List<HotModel> list;

        public List<HotModel> getList() {
            return list;
        }

        public void setList(List<HotModel> list) {
            this.list = list;
        }
    }

    /**
     * Comment or message: score in stars, image comma-separated, reply from the shop (isReply when there is one),
     * createdAt in ms
     */
    public static class CommentModel implements Serializable {
        private String shopId;
        private String activityId;
        private String userName;
        private String userAvatar;
        private String userSex;
        private String content;
        /**
         * Comma-joined urls like "a.jpg,b.jpg"; callers split them.
         */
        private String image;
        /**
         * Text of the shop's reply; it is set separately from the isReply flag.
         */
        private String reply;
        /**
         * Plain int star count; no range is enforced here.
         */
        private int score;
        private long createdAt;
        /**
         * Public, so it can be written directly as well as through setIsReply; both paths change
         * the same field.
         */
        public boolean isReply;

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public String getUserSex() {
            return userSex;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        /**
         * The accessor shares the field's name, which Java allows because methods and fields live
         * in separate namespaces.
         */
        public boolean isReply() {
            return isReply;
        }

        public void setIsReply(boolean isReply) {
            this.isReply = isReply;
        }
    }
}
